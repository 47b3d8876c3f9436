/*
 * Static state and routines that drive the menu layer. They load the menu art, draw the main
 * panel, the level picker, the bonus carousel, scrolling text, popups, a curtain, a roof and a
 * jittering flash sprite, and animate their positions each frame. Motion comes from three kinds of
 * helper: easeToward takes a fraction of the remaining distance, moveToward takes fixed steps, and
 * easeWithMomentum/easeState act as a spring with a decaying velocity. Popups run through the
 * shared state field: showMessage or openInfoBox set it and popupOpen, updateState slides the
 * popup and reads input, and once the popup is hidden again the state is reset and
 * GameScreen.instance is notified. loadImages, loadUiSprites and loadMenuSprites must run before
 * the draw methods, and most of those methods use the loaded fields without null checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is a single shared menu state, and each method reads and writes
 * these fields directly.
 */
public final class MenuScreen {
	public static AnimationData uiAnim;
	public static AnimationData menuAnim;

	public static InfoBox infoBox;

	/**
	 * Highlight coordinates used by paintMenu, indexed by selectedLevel. There are six rows, which
	 * match the six sprites built in loadMenuSprites, so selectLevel needs an index from 0 to 5.
	 */
	public static short[][] menuPositions = {
		{15, 112},
		{14, 41},
		{59, 13},
		{122, 21},
		{145, 64},
		{106, 118}};

	public static Sprite currentSprite;

	public static Sprite highlightSprite;
	public static Sprite flashSprite;

	public static Image ticketImage;
	public static Image titleImage;
	public static int titleY;
	public static int titleTarget;

	/**
	 * -1 means no popup, 0 is the info box popup, and 1 and 2 are message popups that differ in
	 * their key codes and button layout. openDialog uses 2 only for dialog 11.
	 */
	public static int state = -1;

	/**
	 * Fixed-point vertical centre of the popup when fully out of view above the screen.
	 * updateState fires its close callback only when popupY equals this value exactly.
	 */
	public static int hiddenY = MathUtil.toFixed(-48); // not visible
	public static int shownY = MathUtil.toFixed(GameCanvas.screenHeight / 2 + 20); // visible
	public static int centerX = MathUtil.toFixed(GameCanvas.screenWidth >> 1);

	/**
	 * setState returns popupY here each time a popup opens, so every popup enters from above.
	 */
	public static int popupY = hiddenY;
	public static boolean popupOpen;

	public static Sprite messageSprite;
	public static Sprite overlaySprite;
	public static int dialogId = -1;
	public static String message;
	public static boolean messageDismissable;
	public static boolean confirmed;
	/**
	 * Number of pixels the cursor sits to the left of the chosen button or message row.
	 */
	public static int messageGap = 10;
	/**
	 * Index of the first wrapped line shown. scrollMessageLines keeps it between 0 and
	 * messageLines.length - visibleLines.
	 */
	public static int messageScroll = 0;
	public static int visibleLines;
	/**
	 * Cached wrap of message, built the first time drawMessage runs. resetState clears it so the
	 * next message is wrapped again.
	 */
	public static String[] messageLines = null;

	public static Image panelImage;
	public static boolean panelRaised;
	public static int panelY = GameCanvas.screenHeight;
	public static int selectedItem;
	/**
	 * Assigned only in drawMenu, so updateMenu and getMenuItemCount depend on drawMenu having run
	 * at least once.
	 */
	public static int[][] itemPositions;

	public static int listTop = 40;
	public static int listTextWidth = GameCanvas.screenWidth * 3 / 4 + 20;
	/**
	 * Leaves a margin of listTop both above and below the text list.
	 */
	public static int listHeight = GameCanvas.screenHeight - listTop * 2;
	public static int listTextScroll = 0;
	public static int listTextCount;
	public static String[] listText = null;
	public static int lineSpacing = 2;

	public static Image roofImage;
	public static Image curtainImage;
	public static int roofY;
	/**
	 * Width in pixels that each curtain half has slid in from its screen edge. The curtain is
	 * closed when this equals half the screen width.
	 */
	public static int curtainX;
	public static int defaultSpeed = 30;
	public static boolean overlayActive;
	public static Image neonImage;
	public static int neonY = GameCanvas.screenHeight;
	public static int neonScroll = 0;
	public static int carouselIndex;
	public static Sprite carouselSprite;
	/**
	 * Spacing between neighbouring carousel sprites, and also the starting offset after a shift,
	 * which then eases back to 0. For example, a width of 176 gives 88 + 30 = 118.
	 */
	public static final int carouselStep = GameCanvas.screenWidth / 2 + 30;
	public static int carouselOffset;
	/**
	 * Largest horizontal or vertical jitter, in pixels, that advanceFlash applies to the flash
	 * sprite in either direction.
	 */
	public static int flashRange = 0x1E;
	public static int flashTimer;
	public static int flashX;
	public static int flashY;

	public static Sprite rowSprite;

	public static int listSelected;
	public static String[] listItems;
	/**
	 * rowY holds the fixed-point top of each list row and rowVelocity its spring velocity.
	 * easeState advances the two together.
	 */
	public static int[] rowY;
	public static int[] rowVelocity;
	public static int rowSpacing = 5;
	public static int listStartY;

	public static Image landscapeImage;

	public static int separatorOffset = 51;

	public static Sprite[] menuButtons;
	public static Sprite[] messageButtons;
	/**
	 * -1 means no press is pending. Otherwise the value is the index of the button whose press
	 * animation plays before the choice takes effect.
	 */
	public static int pressedButton = -1;
	public static int pressedMessageButton = -1;

	public static Sprite cursorSprite;
	public static int cursorY = GameCanvas.screenHeight;

	public static Sprite markerSprite;
	/**
	 * Drawn position of the blinking marker. updateCursorPos eases it toward cursorPos.
	 */
	public static int[] markerPos = Vec2.zero();

	public static int[] cursorPos = Vec2.zero();
	public static boolean cursorAligned;
	public static Image arrowVerImage;
	public static Image arrowHorImage;
	public static int neonLimitY;
	/**
	 * A single velocity shared by every easeWithMomentum call, used for both titleY and popupY.
	 * setState sets it back to 0.
	 */
	public static int momentum;

	public static final void loadImages() {
		landscapeImage = GameCanvas.loadImage("/map_landscape.png");
		titleImage = GameCanvas.loadImage("/title.png");
		// The extended menu uses a different panel, and it also needs the six-entry layout chosen
		// in drawMenu.
		panelImage = GameCanvas.loadImage(GameCanvas.extendedMenu ?
				"/main_menu2.png" :
				"/main_menu1.png");
		arrowVerImage = GameCanvas.loadImage("/arrow_ver.png");
		arrowHorImage = GameCanvas.loadImage("/arrow_hor.png");

		roofImage = GameCanvas.loadImage("/roof.png");
		Image repeatable = GameCanvas.loadImage("/curtain.png");
		// Builds a mutable image half the screen wide by tiling the curtain strip. The tile count
		// adds one so that the last partial tile is covered. For example, a half width of 88 with
		// a 20-pixel tile gives 88/20 + 1 = 5 tiles, and the image bounds cut off the excess.
		curtainImage = Image.createImage(GameCanvas.screenWidth / 2, repeatable.getHeight());
		for (int i = 0; i < (GameCanvas.screenWidth / 2) / repeatable.getWidth() + 1; i++) {
			curtainImage.getGraphics().drawImage(repeatable, repeatable.getWidth() * i, 0, Graphics.TOP | Graphics.LEFT);
		}

		ticketImage = GameCanvas.loadImage("/ticket.png");
		neonImage = GameCanvas.loadImage("/neon_light.png");

		// The digit images are stored on GameMIDlet for the timer display.
		GameMIDlet.lowTimeDigits = GameCanvas.loadImage("/font_number-0.png");
		GameMIDlet.timerDigits = GameCanvas.loadImage("/font_number-1.png");
	}

	public static final Sprite createSprite(int animationId) {
		return new Sprite(uiAnim, animationId);
	}

	public static final void loadUiSprites() {
		uiAnim = GameCanvas.loadAnimation("/ui.ani");
		markerSprite = createSprite(7);

		// Two sets of the six button animations, 0 to 5. The first six serve the main menu and
		// list rows, and drawListContent indexes them by row. They are made non-looping so that
		// finished becomes true when a press animation ends, which updateButtons relies on.
		menuButtons = new Sprite[12];
		for (int i = 0; i < 6; i++) {
			menuButtons[i] = createSprite(0+i);
			menuButtons[i].loop = false;
		}
		for (int i = 0; i < 6; i++) {
			menuButtons[i+6] = createSprite(0+i);
			menuButtons[i+6].loop = false;
		}

		// The popup buttons reuse button animations 0 and 1 as separate, non-looping sprites.
		messageButtons = new Sprite[2];
		for (int i = 0; i < messageButtons.length; i++) {
			messageButtons[i] = createSprite(0+i);
			messageButtons[i].loop = false;
		}

		cursorSprite = createSprite(6);
		messageSprite = createSprite(14);
		overlaySprite = createSprite(15);
		rowSprite = createSprite(13);
		flashSprite = createSprite(16);
	}

	public static final void loadMenuSprites() {
		menuAnim = GameCanvas.loadAnimation("/menu.ani");
		// Maps each level index to its animation id in menu.ani, so menuSprites[i] shows animation
		// order[i].
		byte[] order = {4, 0, 1, 2, 5, 3};
		menuSprites = new Sprite[order.length];
		for (int i = 0; i < menuSprites.length; i++) {
			menuSprites[i] = new Sprite(menuAnim, order[i]);
		}
		highlightSprite = new Sprite(menuAnim, 6);
		carouselSprite = new Sprite(menuAnim, 7);
	}

	public static final void releaseMenuSprites() {
		// Returns early when nothing is loaded, so a second call after a release does nothing.
		if (menuAnim == null) 
			return;

		menuSprites = null;
		highlightSprite = null;
		carouselSprite = null;

		if (menuAnim != null) {
			menuAnim.release();
			menuAnim = null;
		}
	}

	public static Sprite[] menuSprites;

	public static final void computeLayout() {
		// Bottom limit for the neon strip: the height of one font-1 line plus one pixel above the
		// bottom of the screen.
		neonLimitY = GameCanvas.screenHeight - Font.getHeight(1)-1;
	}

	/**
	 * Once the info box has text it is rewound and its popup (state 0) is opened.
	 */
	public static final void openInfoBox() {
		if (infoBox.hasText()) {
			infoBox.reset();

			// setState moves popupY back to hiddenY and clears momentum before the popup is
			// opened, so it springs in from above.
			setState(0);
			setPopupOpen(true);
		}
	}

	public static int selectedLevel;

	/**
	 * count is an index into both menuSprites and menuPositions, and it sets the sprite that
	 * paintMenu draws.
	 */
	public static final void selectLevel(int count) {
		selectedLevel = count;
		currentSprite = menuSprites[selectedLevel];
	}

	/**
	 * Each call draws the level picture at the origin, then the highlight at that level's
	 * position. It also advances both animations, so their speed depends on how often this is
	 * painted.
	 */
	public static final void paintMenu(Graphics g) {
		GameCanvas.resetClip(g);
		currentSprite.draw(g, 0, 0); // always top-left corner
		currentSprite.nextFrame();

		highlightSprite.draw(g,
				menuPositions[selectedLevel][0],
				menuPositions[selectedLevel][1]);
		highlightSprite.nextFrame();

		int offsetX = 0;
		// Shifts the origin left by half the extra width before the level title is drawn centred
		// 15 pixels from the top.
		g.translate(
				-(GameMIDlet.getExtraWidth() >> 1),
				0
				);

		GameMIDlet.drawCentered(0, Strings.getMenuTitle(selectedLevel), 15, (short) 0);

		g.translate(0, -(GameMIDlet.getExtraHeight() >> 1));
	}

	/**
	 * Draws the ticket image with its label 2 pixels to its right, vertically centred on the
	 * ticket. For example, a 20-pixel ticket and a 12-pixel font place the text (20 - 12) >> 1 = 4
	 * pixels down.
	 */
	public static final void drawTicketLabel(Graphics g, int targetX, int targetY, int font, String label) {
		GameCanvas.resetClip(g);
		g.drawImage(ticketImage,
				targetX,
				targetY,
				Graphics.TOP | Graphics.LEFT);
		int textX = 2;
		GameMIDlet.drawText(font,
				label,
				targetX + ticketImage.getWidth() + textX,
				targetY + (ticketImage.getHeight() - Font.getHeight(font) >> 1),
				(short) 0);
	}

	public static final void setTitleTarget(int y) {
		// The target is stored in fixed point because updateTitle springs titleY toward it with
		// easeWithMomentum.
		titleTarget = MathUtil.toFixed(y);
	}

	public static final void updateTitle() {
		titleY = easeWithMomentum(titleY, titleTarget);
	}

	public static final void drawTitle(Graphics g) {
		// titleY is the fixed-point bottom edge of the title. Nothing is drawn until it has moved
		// below the top of the screen.
		if (titleImage != null && titleY > 0) {
			GameCanvas.resetClip(g);
			int targetX = (GameCanvas.screenWidth - titleImage.getWidth()) >> 1;
			int targetY = MathUtil.fromFixed(titleY) - titleImage.getHeight();

			g.drawImage(titleImage, targetX, targetY,
					Graphics.TOP | Graphics.LEFT);

			// separator
			drawSeparator(g, GameCanvas.screenWidth / 2 - 30, 0, targetY);
			drawSeparator(g, GameCanvas.screenWidth / 2 + 30, 0, targetY);
		}
	}

	/**
	 * Each call resets the slide, so the new popup starts above the screen with no leftover
	 * velocity.
	 */
	public static final void setState(int targetState) {
		state = targetState;
		popupY = hiddenY;
		momentum = 0;
	}

	public static final void setPopupOpen(boolean value) {
		popupOpen = value;
	}

	public static final void resetState() {
		// Clearing messageLines makes the next message be re-wrapped.
		state = -1;
		MenuScreen.messageLines = null;
	}

	/**
	 * Returns whether a popup is still active. While popupOpen the popup springs down to shownY;
	 * otherwise keys are cleared each frame so input cannot leak through, and the popup slides up
	 * at constant speed. Only when it reaches hiddenY exactly is the state reset and the
	 * GameScreen callback run, chosen by the state it had before the reset.
	 */
	public static final boolean updateState() {
		if (state == -1)
			return false;

		if (popupOpen) {
			popupY = easeWithMomentum(popupY, shownY);
		} else {
			GameCanvas.clearKeys();
			if (popupY > hiddenY) {
				// Sliding out uses moveToward with the step GameCanvas.perFrame gives for a
				// fixed-point 35. moveToward snaps to the target once the step would overshoot, so
				// popupY can reach hiddenY exactly.
				popupY = moveToward(popupY, hiddenY, GameCanvas.perFrame(MathUtil.toFixed(35)));

				if (popupY == hiddenY) {
					int currentState = state;
					resetState();

					if (currentState == 0) {
						GameScreen.instance.onInfoBoxClosed();
					} else if (currentState == 1 || currentState == 2) {
						GameScreen.instance.onDialogClosed();
					}
				}
			}
		}

		// After a reset in this same call, state is -1, so the switch does nothing and the method
		// returns false.
		switch (state) {
			case 0: {
				// State 0 closes once the info box reports that it has been dismissed.
				if (infoBox != null && infoBox.isDismissed()) {
					setPopupOpen(false);
				}
				break;
			}
			case 1:
			case 2: {
				// updateMessage returns true once a choice has been made, and closing popupOpen
				// starts the slide out on the next call.
				if (updateMessage()) {
					setPopupOpen(false);
				}
				break;
			}
		}

		return state != -1;
	}

	public static final void drawPopup(Graphics g) {
		// Nothing is drawn unless the UI sprites are loaded and a popup state is active.
		if (messageSprite == null || state == -1) return;

		int posX = MathUtil.fromFixed(centerX);
		int posY = getPopupY();

		if (messageSprite != null && popupY > hiddenY) {
			GameCanvas.resetClip(g);
			// Vertical dividers run from the top of the screen to 20 pixels below the popup's top
			// edge, joining the popup to the top of the screen.
			drawDividers(g, 0, posY + 20);
			drawDividers(g, 0, posY + 20);
		}

		switch (state) {
			case 0: {
				infoBox.getBackground().draw(g, posX, posY);
				overlaySprite.draw(g, posX, posY);

				// The popup is 150 pixels wide, so moving 75 pixels left from its centre lets the
				// 150x82 text box line up with it, 14 pixels below the popup's top.
				posX -= 75;
				posY += 14;

				int darkGray = 0x028ED7;
				g.setColor(darkGray);
				g.fillRoundRect(posX, posY, 150, 82, 4, 4);
				infoBox.paint(g, posX+2, posY+2);
				break;
			}
			case 1:
			case 2: {
				messageSprite.draw(g, posX, posY);
				drawMessage(g, state);
				break;
			}
		}
	}

	/**
	 * Clips drawing to the 150x110 popup box centred on centerX and the current popupY.
	 */
	public static final void setPopupClip(Graphics g) {
		g.setClip(
				getPopupX(),
				getPopupY(),
				getPopupWidth(),
				getPopupHeight()
				);
	}

	public static final int getPopupX() {
		return MathUtil.fromFixed(centerX) - (getPopupWidth() >> 1);
	}

	public static final int getPopupY() {
		// Converts the fixed-point centre to a top edge. For example, a centre of 100 pixels gives
		// 100 - 55 = 45.
		return MathUtil.fromFixed(popupY) - (getPopupHeight()>> 1);
	}

	public static final int getPopupWidth() {
		return 150;
	}

	public static final int getPopupHeight() {
		return 110;
	}

	public static final void showMessage(String text, boolean dismissable, int targetState) {
		message = text;
		messageScroll = 0;
		confirmed = false;
		messageDismissable = dismissable;
		// Clears any previous popup button press and sends the cursor below the screen before the
		// popup opens.
		resetButtons(true);

		setState(targetState);
		setPopupOpen(true);
	}

	public static final void showMessage(String text, boolean dismissable) {
		showMessage(text, dismissable, 1);
	}

	/**
	 * dialogId is kept so that updateMessage can treat dialog 10 differently. A false dismissable
	 * flag means key 2048 cannot close that message. Dialog 10 outside demo mode leaves the state
	 * unchanged, and unknown ids do nothing.
	 */
	public static final void openDialog(int id) {
		dialogId = id;

		switch (id) {
			case 0: showMessage(Strings.get(37), true); break;
			case 1: showMessage(Strings.get(58), true); break;
			case 2: showMessage(Strings.get(54), true); break;
			case 3: showMessage(Strings.get(59), true); break;
			case 4: showMessage(Strings.get(56), false); break;
			case 5: showMessage(Strings.get(55), true); break;
			case 6: showMessage(Strings.get(96), true); break;
			case 7: showMessage(Strings.get(59), true); break;
			case 8: showMessage(Strings.get(92), false); break;
			case 9: showMessage(Strings.get(93), false); break;
			case 10: if (GameMIDlet.demoMode) {
						 showMessage(GameMIDlet.demoMessages[GameMIDlet.languageIndex], true);
					 }
					 break;
			case 11: showMessage(Strings.get(0xA), true, 2); break;
			default: break;
		}
	}

	/**
	 * Input is accepted only after the popup is open, its fixed-point centre is below zero, and
	 * GameScreen has run more than four frames. This keeps a key held while the popup opens from
	 * answering it.
	 */
	public static final boolean isMessageReady() {
		if (popupOpen && popupY > 0
				&& GameScreen.instance.frameCounter > 4) {
			return true;
		}

		return false;
	}

	public static final boolean updateMessage() {
		boolean response = false;

		if (isMessageReady()) {

			updateCursorPos();

			int cancel = -1;
			int pause = -1;

			// The cancel and pause key codes depend on the popup type. Later, a press of either is
			// swallowed without any other effect.
			if (state == 2) {
				cancel = 8;
				pause = 4;
			}
			if (state == 1) {
				cancel = 1;
				pause = 2;
			}

			if (pressedMessageButton == -1) {

				scrollMessageLines();

				if (GameCanvas.isKeyDown(cancel)) {
					GameCanvas.clearKeys();
				} else if (GameCanvas.isKeyDown(pause)) {
					GameCanvas.clearKeys();
				} else if (GameCanvas.isConfirmPressed(true)) {
					confirmed = true;
					response = dialogId == 10 && !GameMIDlet.hasDemoUrl
						? false
						: true;
					GameCanvas.clearKeys();
				} else if (GameCanvas.isKeyDown(2048) && messageDismissable) {
					confirmed = false;
					response = true;
					GameCanvas.clearKeys();
				}
			}

			// State 2 has its two buttons side by side on the getMessageY row, while state 1
			// stacks them at getMessageX. In both cases confirmed chooses which button the cursor
			// points at.
			if (state == 2) {
				Vec2.set(cursorPos, getMessageButtonX(confirmed)-messageGap, getMessageY());
			}
			if (state == 1) {
				Vec2.set(cursorPos, getMessageX()-messageGap, getMessageButtonY(confirmed));
			}
		}

		// once the button animation is over, the choice is taken
		if (updateButtons()) {
			resetButtons(false);
			response = true;
		}

		return response;
	}

	/**
	 * Key 1 scrolls back and key 2 scrolls forward, and each press is consumed. For example, 8
	 * lines with 5 visible let messageScroll run from 0 to 3.
	 */
	public static final void scrollMessageLines() {
		if (GameCanvas.isKeyDown(1)) {
			if (messageScroll > 0) messageScroll--;
			GameCanvas.clearKeys();
		} else if (GameCanvas.isKeyDown(2)) {
			if (messageScroll < (messageLines.length - visibleLines)) messageScroll++;
			GameCanvas.clearKeys();
		}
	}

	public static final void drawMessage(Graphics g, int type) {
		if (messageSprite == null || message == null) {
			return;
		}

		int posY = getPopupY();
		setPopupClip(g);

		// This is an identity comparison with string 37. When it matches, the text uses font 0 and
		// the no label becomes string 30 in getMessageButtonX.
		boolean centered = message == Strings.get(37);

		int centerX = MathUtil.fromFixed(MenuScreen.centerX);

		int font = centered ? 0 : 1;
		int w = getPopupWidth()-20;
		int h = getPopupHeight()-20;

		if (messageLines == null) {
			messageLines = GameMIDlet.wrapText(font, message, w);
			// Rows that fit in the inner height. For example, 90 / (12 + 2) = 6 rows for a
			// 12-pixel font.
			visibleLines = h / (Font.getHeight(font) + lineSpacing);
		}

		// visibleLines is clamped to the number of wrapped lines so the loop stays inside the
		// array. The value before clamping decides whether the text overflows and needs arrows.
		int originalVisibleLines = visibleLines;
		if (visibleLines > messageLines.length) 
			visibleLines = messageLines.length;

		for (int i = 0; i < visibleLines; i++) {
			GameMIDlet.drawCentered(font, messageLines[messageScroll+i], getPopupY()+14+i*(Font.getHeight(font)+lineSpacing), (short) 0);
		}

		int arrowY;
		if (messageLines.length > originalVisibleLines) {
			GameCanvas.resetClip(g);
			arrowY = getPopupY()+12-getArrowHeight()-lineSpacing;
			// The top arrow uses frame 0 at the first line and 2 otherwise. The bottom arrow uses
			// 1 at the last scroll position and 3 otherwise.
			drawVerticalArrow(g, messageScroll == 0 ? 0 : 2, GameCanvas.screenWidth >> 1, arrowY);

			arrowY = getPopupY()+getPopupHeight()-12+lineSpacing;
			drawVerticalArrow(g, messageScroll == (messageLines.length - visibleLines) ? 1 : 3, GameCanvas.screenWidth >> 1, arrowY);
		}
	}

	/**
	 * The yes button sits 25 pixels in from the popup's left edge. The no button is right-aligned
	 * 5 pixels from the right edge, measured with the width of the no label.
	 */
	public static final int getMessageButtonX(boolean yes) {
		String noLabel = Strings.get(26);
		if (message == Strings.get(37)) 
			noLabel = Strings.get(30);

		int pauseX = 0;
		int continueX = 0;
		return yes
			? getPopupX() + 5 + 20
			: getPopupX() + getPopupWidth() -
			Font.stringWidth(0, noLabel) - 5;
	}

	/**
	 * The upper button is 15 pixels above the popup bottom, and down adds one font-0 line plus 8
	 * pixels. For example, with a top of 45 and a 12-pixel font, the rows are at 140 and 120.
	 */
	public static final int getMessageButtonY(boolean down) {
		int pauseY = 15;
		if (down) pauseY += Font.getHeight(0) + 8;

		return getPopupY()+getPopupHeight()-pauseY;
	}

	public static final int getMessageY() {
		int pauseY = 0;

		return getPopupY()+getPopupHeight()-15; // cursor Y
	}

	/**
	 * Left edge of string 25 when it is centred on the popup centre, used as the cursor column for
	 * stacked buttons.
	 */
	public static final int getMessageX() {
		int buttonMiddleX = MathUtil.fromFixed(centerX);
		return buttonMiddleX - (Font.stringWidth(0, Strings.get(25))/2);
	}

	public static final void drawFlash(Graphics g, int posX, int posY) {
		GameCanvas.resetClip(g);
		flashSprite.draw(g,
				posX+flashX,
				posY+flashY);
	}

	public static final void drawSeparator(Graphics g, int posX, int posY, int targetY) {
		// No separator is drawn while GameScreen is in state 6.
		if (GameScreen.instance.state == 6) 
			return;

		GameCanvas.resetClip(g);
		g.setColor(0x000000);
		int separatorWidth = 2;
		g.fillRect(posX, posY, separatorWidth, targetY - posY);
	}

	public static final void drawDividers(Graphics g, int posY, int targetY) {
		// The dividers sit separatorOffset pixels either side of the screen centre.
		drawSeparator(g, GameCanvas.screenWidth / 2 - separatorOffset, posY, targetY);
		drawSeparator(g, GameCanvas.screenWidth / 2 + separatorOffset, posY, targetY);
	}

	public static final void startFlash(int duration) {
		flashTimer = duration;

		// The sprite is put on its last frame and stepped so that it ends up finished. Once it is,
		// updateFlash starts the first burst.
		flashSprite.loop = false;
		flashSprite.setFrame(flashSprite.frameCount()-1);
		flashSprite.nextFrame();
	}

	public static final void advanceFlash() {
		flashSprite.setFrame(0);
		// randomInt(0, 60) minus 30 centres each offset on zero. This holds for the default
		// flashRange of 30.
		flashX = DataReader.randomInt(0, flashRange << 1) - flashRange;
		flashY = DataReader.randomInt(0, flashRange << 1) - flashRange;

		flashTimer--;
	}

	public static final void updateFlash() {
		// Each time the animation ends and bursts remain, it restarts at a new random offset.
		// isFlashDone needs the animation to have ended with no bursts left.
		if (flashSprite.finished && flashTimer > 0) {
			advanceFlash();
		}

		flashSprite.nextFrame();
	}

	public static final boolean isFlashDone() {
		return (flashSprite.finished && flashTimer <= 0);
	}

	public static final void setListText(String text) {
		// Wraps the text with font 1 at listTextWidth, works out how many rows fit in listHeight,
		// and rewinds the scroll.
		listText = GameMIDlet.wrapText(1, text, listTextWidth);
		listTextCount = listHeight / (Font.getHeight(1) + lineSpacing);
		listTextScroll = 0;
	}

	public static final void scrollList() {
		if (GameCanvas.isKeyDown(1)) {
			if (listTextScroll > 0) listTextScroll--;
			GameCanvas.clearKeys();
		} else if (GameCanvas.isKeyDown(2)) {
			// The upper bound keeps a full page of listTextCount rows in view.
			if (listTextScroll < (listText.length - listTextCount)) listTextScroll++;
			GameCanvas.clearKeys();
		}
	}

	public static final void drawList(Graphics g) {
		for (int i=0; i<listTextCount; i++) {

			GameMIDlet.drawCentered(1,
					listText[listTextScroll+i],
					listTop+i*(Font.getHeight(1)+lineSpacing),
					(short) 0);
		}

		int arrowY;
		GameCanvas.resetClip(g);
		// Arrows are drawn above and below the list area whether or not the text overflows, using
		// the same frame choice as drawMessage.
		arrowY = listTop-getArrowHeight()-lineSpacing;
		drawVerticalArrow(g, listTextScroll == 0 ? 0 : 2, GameCanvas.screenWidth >> 1, arrowY);

		arrowY = listTop+listHeight+lineSpacing;
		drawVerticalArrow(g, listTextScroll == (listText.length - listTextCount) ? 1 : 3, GameCanvas.screenWidth >> 1, arrowY);
	}

	public static final void drawCurtain(Graphics g) {
		GameCanvas.resetClip(g);

		if (curtainX > 0) {

			// The right half starts at screenWidth - curtainX and the left half ends at curtainX,
			// so both meet in the middle when curtainX is half the width.
			int posX = curtainX;
			int posY = GameCanvas.screenHeight - curtainImage.getHeight();
			g.drawImage(curtainImage,
					GameCanvas.screenWidth-posX,
					posY,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(curtainImage,
					0+posX-curtainImage.getWidth(),
					posY,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0x000000);
			int offset = 0;

			int margin = GameMIDlet.getExtraHeight();

			// Black bands, as tall as the extra height, cover the top of the screen above each
			// curtain half.
			g.fillRect(offset, 0, offset+posX-curtainImage.getWidth()+curtainImage.getWidth(), margin);
			g.fillRect(GameCanvas.screenWidth-posX, 0, GameCanvas.screenWidth-posX+curtainImage.getWidth(), margin);
		}
	}

	public static final void drawRoof(Graphics g) {
		GameCanvas.resetClip(g);

		// roofY is the bottom edge of the roof. Tiles are drawn across the width only once it has
		// come into view.
		if (roofY > 0) {
			int roofWidth = roofImage.getWidth();
			for (int i = 0; i < GameCanvas.screenWidth / roofWidth + 1; i++) {
				g.drawImage(roofImage,
						roofWidth * i,
						roofY - roofImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static final void updateNeon() {
		// The neon strip settles with its bottom one pixel above neonLimitY.
		neonY = easeToward(neonY, neonLimitY-neonImage.getHeight()-1);
	}

	public static final void drawNeonSign(Graphics g, String text) {
		GameCanvas.resetClip(g);

		if (neonY < GameCanvas.screenHeight) {
			int neonWidth = neonImage.getWidth();
			int neonHeight = neonImage.getHeight();

			for (int i = 0; i < GameCanvas.screenWidth / neonWidth + 1; i++) {
				g.drawImage(neonImage,
						neonWidth * i,
						neonY,
						Graphics.TOP | Graphics.LEFT);
			}

			GameMIDlet.drawText(1, text,
					GameCanvas.screenWidth - neonScroll,
					neonY + ((neonHeight - Font.getHeight(1)) >> 1),
					(short) 0);

			// The text starts at the right edge and moves 2 pixels left per paint. It restarts
			// once it has travelled the screen width plus its own width, which is when it has
			// fully left on the left side.
			neonScroll += 2;

			if (neonScroll > GameCanvas.screenWidth + Font.stringWidth(1, text)) {
				neonScroll = 0;
			}
		}
	}

	public static final void updateCarousel() {
		// Key 4 steps back and key 8 forward through 20 slots, wrapping at both ends. The offset
		// places the new centre sprite where its neighbour was drawn, so it then eases back to the
		// centre. Restarting neonScroll shows the new label from the right edge.
		if (GameCanvas.isKeyDown(4)) {
			if (--carouselIndex < 0) {
				carouselIndex = 19;
			}
			carouselOffset = -carouselStep;
			neonScroll = 0;

			GameCanvas.clearKeys();
		} else if (GameCanvas.isKeyDown(8)) {
			if (++carouselIndex > 19) {
				carouselIndex = 0;
			}
			carouselOffset = carouselStep;
			neonScroll = 0;

			GameCanvas.clearKeys();
		}

		updateNeon();
	}

	public static final void drawCarousel(Graphics g) {
		GameCanvas.resetClip(g);

		boolean isScoreLabel = Constants.isScoreBonus(carouselIndex);

		int centerX = GameCanvas.screenWidth >> 1;
		int centerY = GameCanvas.screenHeight >> 1;
		int offsetY = 0;
		int labelY = 15;

		// Title
		GameMIDlet.drawCentered(0,
				Strings.get(isScoreLabel ? 52 : 51),
				labelY,
				(short) 0);

		// label
		labelY += Font.getHeight(0) + 15;

		// A flag of 0 means the bonus is locked. The name, the price and the neon label are then
		// replaced by strings 53 and 57 and "???".
		boolean isLockedBonus = 
			getPlayerStats().getFlag(carouselIndex) == 0;

		GameMIDlet.drawCentered(0, isLockedBonus
				? Strings.get(53)
				: getPlayerStats().getBonusName(carouselIndex),
				labelY,
				(short) 0);
		String ticketLabel = isLockedBonus 
			? "???"
			: ""+getPlayerStats().bonusPrices[carouselIndex];

		drawTicketLabel(g,
				centerX-ticketImage.getWidth(),
				centerY+30,
				0, ticketLabel);

		GameCanvas.resetClip(g);

		Sprite sprite;
		// All three positions share one carouselSprite, so each draw has to follow its own
		// getCarouselSprite call.
		sprite = getCarouselSprite(carouselIndex);
		sprite.draw(g,
				centerX + carouselOffset,
				centerY + offsetY);

		sprite = getCarouselSprite(carouselIndex-1);
		sprite.draw(g,
				centerX + carouselOffset - carouselStep,
				centerY + offsetY);

		sprite = getCarouselSprite(carouselIndex+1);
		sprite.draw(g,
				centerX + carouselOffset + carouselStep,
				centerY + offsetY);

		// The side arrows appear only after the slide has settled at offset 0.
		if (carouselOffset != 0) {
			carouselOffset = easeToward(carouselOffset, 0);
		} else {
			drawHorizontalArrow(g, 2, 2, centerY);
			drawHorizontalArrow(g, 3, GameCanvas.screenWidth-getHorizontalArrowWidth()-2, centerY);
		}

		String labelText = isLockedBonus
			? Strings.get(57)
			: getPlayerStats().getBonusLabel(carouselIndex);

		// Neon sign
		drawNeonSign(g, labelText);
	}

	public static final Sprite getCarouselSprite(int index) {
		// Adding 20 before the modulo wraps negative neighbours, so -1 becomes 19 and 20 becomes
		// 0.
		int slot = (index+20)%20;

		byte type = GameController.instance.levelData.getFlag(slot);
		// Flag 0 shows the second-to-last frame, flag 1 the last, and any other flag the frame
		// numbered after the slot.
		if (type == 0) {
			carouselSprite.setFrame(carouselSprite.frameCount()-2);
		} else if (type == 1) {
			carouselSprite.setFrame(carouselSprite.frameCount()-1);
		} else {
			carouselSprite.setFrame(slot);
		}

		return carouselSprite;
	}

	/**
	 * popup picks the popup buttons rather than the menu buttons. The cursor is moved below the
	 * screen (screenHeight + 20) so it slides back in from the bottom.
	 */
	public static final void resetButtons(boolean popup) {
		Sprite[] buttonSprites = popup ? messageButtons : menuButtons;
		for (int i = 0; i < buttonSprites.length; i++) {
			buttonSprites[i].setFrame(0);
		}

		if (popup) {
			pressedMessageButton = -1;
		} else {
			pressedButton = -1;
		}

		resetCursor();
		// Puts the moving cursor back at the bottom edge so that it slides up again.
		cursorY = GameCanvas.screenHeight;
	}

	public static final boolean updateButtons() {
		boolean response = false;

		// The choice of button set follows popupOpen, so the popup's buttons are used while it is
		// open and the menu's buttons otherwise.
		Sprite[] buttonSprites = popupOpen ? messageButtons : menuButtons;
		int current = popupOpen ? pressedMessageButton : pressedButton;

		if (current != -1) {

			// A press that has already finished reports true at once. Otherwise its animation
			// advances only after the cursor has reached the marker's row.
			if (buttonSprites[current].finished) {
				return true;
			}

			if (isCursorAligned()) {
				if (buttonSprites[current].finished) {
					response = true;
				} else {
					buttonSprites[current].nextFrame();
				}
			}
		}

		return response;
	}

	private static boolean isCursorAligned() {
		// Slides cursorY toward cursorPos by GameCanvas.perFrame(30) each call. It reports
		// alignment only when cursorY equals the marker's eased Y, and the two come together as
		// the marker settles.
		if (cursorY != markerPos[1]) {
			cursorY = moveToward(cursorY, cursorPos[1], GameCanvas.perFrame(30));
			return false;
		} 

		return true;
	}

	public static final void resetCursor() {
		// Centres both the marker and the target 20 pixels below the screen, so the next target
		// makes them rise into view.
		Vec2.set(markerPos, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight+20);
		Vec2.set(cursorPos, markerPos);
	}

	public static final void updateCursorPos() {
		// Each axis eases separately, so the marker may settle on one axis before the other.
		markerPos[0] = easeToward(markerPos[0], cursorPos[0]);
		markerPos[1] = easeToward(markerPos[1], cursorPos[1]);
	}

	public static final void drawCursor(Graphics g) {
		GameCanvas.resetClip(g);

		// The marker blinks, using frame 0 when frameCount % 10 is between 6 and 9 and frame 1
		// otherwise.
		markerSprite.setFrame((GameCanvas.frameCount % 10 > 5) ? 0 : 1);
		markerSprite.draw(g, markerPos[0], markerPos[1]);

		// move
		cursorSprite.draw(g, cursorPos[0], cursorY);
	}

	public static final void drawProgressBar(Graphics g, int progress, int posY) {
		GameCanvas.resetClip(g);
		int y = posY;
		int borderColor = 0x5A1005;
		int darkGray = 0xDD8B16;
		int lightGray = 0xB06B08;

		// The bar is 140 pixels wide and centred, with 2-pixel and 1-pixel borders around it. The
		// fill is progress * 140 / 100 - 1 wide, so 50 gives 69 pixels.
		int posXStart = GameCanvas.screenWidth-140>>1;
		int w = 140;
		int h = 10;

		int gy = y;

		g.setColor(borderColor);
		g.fillRect(posXStart-2, gy-2, w+4, h+4);

		g.setColor(darkGray);
		g.fillRect(posXStart-1, gy-1, w+2, h+2);

		g.setColor(lightGray);
		g.fillRect(posXStart, gy, w, h);

		g.setClip(posXStart+1, gy+1, w-1, h-1);

		int darkMenuColor = 0x046BC3;
		int lightMenuColor = 0xFDFA08;
		g.setColor(darkMenuColor);
		g.fillRect(posXStart+1, gy+1, w-1, h-1);

		g.setColor(lightMenuColor);
		g.fillRect(posXStart+1, gy+1, progress*w/100-1, h-1);
	}

	public static final void drawVerticalArrow(Graphics g, int frame,  int posX, int top) {
		// The sheet holds two columns. frame >> 1 picks the column, and odd frames pass 1 as the
		// drawRegion transform. The arrow is centred horizontally on posX.
		int w = arrowVerImage.getWidth()>>1;
		int h = arrowVerImage.getHeight();
		posX -= w>>1;
		g.setClip(posX, top, w, h);

		int xFrame = frame >> 1;
		int yFrame = (frame%2 == 0) ? 0 : 1;
		GameCanvas.drawRegion(
				g, arrowVerImage,
				xFrame*w, 0,
				w, h,
				yFrame,
				posX, top,
				Graphics.TOP | Graphics.LEFT);
	}

	public static final int getArrowHeight () {
		return arrowVerImage.getHeight();
	}

	public static final void drawHorizontalArrow(Graphics g, int frame, int left, int middle) {
		// Same layout as the vertical arrow, but odd frames pass transform 2, and the arrow is
		// centred vertically on middle.
		int w = arrowHorImage.getWidth()>>1;
		int h = arrowHorImage.getHeight();
		middle -= h>>1;
		g.setClip(left, middle, w, h);

		int xFrame = frame >> 1;
		int yFrame = (frame%2 == 0) ? 0 : 2;
		GameCanvas.drawRegion(
				g, arrowHorImage,
				xFrame*w, 0,
				w, h,
				yFrame,
				left, middle,
				Graphics.TOP | Graphics.LEFT);

	}

	public static final int getHorizontalArrowWidth() {
		return arrowHorImage.getWidth()>>1;
	}

	/**
	 * Moves a third of the distance when slowEasing is set, and three quarters otherwise. It snaps
	 * to the target once integer division makes the step 0. For example, 0 to 10 in fast mode goes
	 * 7, 9 (3*3/4 = 2), then 1*3/4 = 0, which snaps to 10.
	 */
	public static final int easeToward(int current, int target) {
		if (current != target) {
			int diff = target - current;
			int next;
			if (GameCanvas.slowEasing) {
				next = diff/3;
			} else {
				next = diff*3/4;
			}
			if (Math.abs(next) <= 0) {
				current = target;
			} else {
				current += next;
			}
		}

		return current;
	}

	/**
	 * Takes equal steps of speed toward the target and lands on it exactly once the distance is no
	 * more than one step. For example, 100 to 0 with a step of 30 goes 70, 40, 10, 0.
	 */
	public static final int moveToward(int current, int target, int speed) {
		if (current != target) {
			int diff = target-current;
			if (diff < 0) {
				speed *= -1;
			}

			if (diff != 0) {
				if (Math.abs(diff) <= Math.abs(speed)) {
					current = target;
				} else {
					current += speed;
				}
			}
		}

		return current;
	}

	public static final LevelData getPlayerStats() {
		return GameController.instance.levelData;
	}

	/**
	 * Adds half the remaining distance to the shared momentum, moves by it, and then damps it to
	 * 60 percent. It stops at the target once the momentum's size is at most toFixed(1)/5. For
	 * example, 0 to 100 gives momentum 50 and position 50, then momentum 30 + 25 = 55 and position
	 * 105.
	 */
	public static final int easeWithMomentum(int current, int target) {
		if (current != target) {
			int diff = target - current;
			momentum += diff/2;
			if (Math.abs(momentum) <= MathUtil.toFixed(1)/5) {
				current = target;
				momentum = 0;
			} else {
				current += momentum;
				momentum = momentum*6/10;
			}
		}

		return current;
	}

	/**
	 * Follows the same spring rule as easeWithMomentum, but state[0] is the position and state[1]
	 * its own velocity, so each list row moves on its own.
	 */
	public static final void easeState(int[] state, int target) {
		if (state[0] != target) {
			int diff = target-state[0];
			state[1] += diff/2;

			if (Math.abs(state[1]) <= MathUtil.toFixed(1)/5) {
				state[0] = target;
				state[1] = 0;
			} else {
				state[0] += state[1];

				state[1] = state[1]*6/10;
			}
		}
	}

	public static final void setListItems(String[] items, int posY, int selected) {
		listItems = items;
		rowY = new int[listItems.length];
		rowVelocity = new int[listItems.length];
		// Centres the block of rows vertically and then adds posY. For example, a height of 208
		// with 4 rows of 30 pixels gives (208 - 120) / 2 = 44, plus posY.
		listStartY = GameCanvas.screenHeight - (listItems.length * (getListItemHeight() + rowSpacing));

		listStartY >>= 1;
		listStartY += posY;
		listSelected = selected;
		// The new row arrays start at 0, so the rows spring down from the top. resetButtons(false)
		// clears pressedButton, and clearing cursorAligned blocks selection until the rows settle.
		resetButtons(false);
		cursorAligned = false;
	}

	public static final int getListItemY(int index) {
		return listStartY + index * (getListItemHeight() + rowSpacing);
	}

	public static final int getListItemHeight() {
		return 25;
	}

	public static final void updateListItems() {
		int length = rowY.length;
		for (int i = 0; i < length; i++) {
			// The position and velocity are copied into a pair because easeState works on a
			// two-element array, and the results are written back afterwards.
			int[] state = Vec2.create(rowY[i], rowVelocity[i]);
			easeState(state, MathUtil.toFixed(getListItemY(i)));
			rowY[i] = state[0];
			rowVelocity[i] = state[1];
		}
	}

	public static final boolean isListSettled() {
		// Only the first row's velocity is checked, and an integer velocity of up to 1 counts as
		// settled.
		if (Math.abs(MathUtil.fromFixed(rowVelocity[0])) <= 1) {
			return true;
		}

		return false;
	}

	public static final void updateListSelection() {
		if (pressedButton == -1) {
			if (GameCanvas.isKeyDown(2)) {
				if (++listSelected > listItems.length-1) {
					listSelected = 0;
				}
				GameCanvas.clearKeys();
			} else if (GameCanvas.isKeyDown(1)) {
				if (--listSelected < 0) {
					listSelected = listItems.length-1;
				}
				GameCanvas.clearKeys();
			} else if (GameCanvas.firePressed()) {
				// Fire is ignored until the rows have settled. Up and down still change the
				// selection in the meantime, wrapping at both ends.
				if (cursorAligned) {
					pressedButton = listSelected;
					GameCanvas.clearKeys();
				}
			}
		}

		if (isListSettled()) {
			cursorAligned = true;
		}

		if (cursorAligned) {
			// The cursor points at the vertical middle of the selected row, 6 pixels in from the
			// list's left edge.
			Vec2.set(cursorPos,
					getListX()+6,
					MathUtil.fromFixed(rowY[listSelected])+(getListItemHeight() / 2));

			updateCursorPos();
		}
	}

	public static final int getListX() {
		// Left edge of a column as wide as the popup, centred on the screen.
		return ((GameCanvas.screenWidth-getPopupWidth()) >> 1);
	}

	public static final void drawListItems(Graphics g) {
		drawListContent(g, false);
	}

	public static final void drawListContent(Graphics g, boolean highlight) {
		try {
			GameCanvas.resetClip(g);

			int shapeX = GameCanvas.screenWidth >> 1;
			
			for (int i = 0; i < listItems.length; i++) {
				GameCanvas.resetClip(g);
				rowSprite.draw(g,
						shapeX,
						MathUtil.fromFixed(rowY[i])
						);

				menuButtons[i].draw(g,
						getListX()+6,
						MathUtil.fromFixed(rowY[i])+(getListItemHeight() / 2));

				// highlight draws each language's image centred in its row in place of the item
				// text.
				if (highlight) {
					g.drawImage(GameMIDlet.languageImages[i],
							GameCanvas.screenWidth - GameMIDlet.languageImages[i].getWidth() >> 1,
							MathUtil.fromFixed(rowY[i]) + (getListItemHeight() - GameMIDlet.languageImages[i].getHeight() >> 1),
							0);
				} else {
					GameMIDlet.drawCentered(0, listItems[i],
							MathUtil.fromFixed(rowY[i]) + (getListItemHeight() - Font.getHeight(0) >> 1),
							(short) 0);
				}

				// Each row's dividers run from the bottom of the previous row, or from the top of
				// the screen for the first row, down to this row's top.
				int bs = i == 0 ? 0 : MathUtil.fromFixed(rowY[i-1])+getListItemHeight();
				drawDividers(g, bs, MathUtil.fromFixed(rowY[i]));
				drawDividers(g, bs, MathUtil.fromFixed(rowY[i]));
			}

			if (state == -1) {
				// The cursor is hidden while a popup is active.
				drawCursor(g);
			}
		} catch (Exception exception) {
			// painting errors are ignored
		}
	}

	public static final void drawCheckerBackground(Graphics g) {
		GameCanvas.resetClip(g);

		int squareSize = 0x16;
		g.setColor(0x0495E1);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		g.setColor(0x04BFE1);

		// Lighter squares go in every other column, shifting by one square on each row. For
		// example, a width of 176 gives 176 / 22 / 2 + 1 = 5 squares per row.
		int width = GameCanvas.screenWidth / squareSize / 2 + 1;
		int height = GameCanvas.screenHeight / squareSize + 1;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				g.fillRect(squareSize * (y % 2) + x * squareSize*2, y * squareSize, squareSize, squareSize);
			}
		}
	}

	public static final void updateMenu() {
		int padding = 0;

		if (panelRaised) {
			// The panel moves 30 pixels per call, to rest with its bottom on the screen bottom
			// when raised, or just below the screen otherwise.
			panelY = moveToward(panelY, GameCanvas.screenHeight-panelImage.getHeight(), 30);
		} else {
			panelY = moveToward(panelY, GameCanvas.screenHeight, 30);
		}

		int posX = GameCanvas.screenWidth-panelImage.getWidth() >> 1;

		// The cursor target moves with the panel, so it follows the panel while it slides.
		Vec2.set(cursorPos, posX + itemPositions[selectedItem][0], panelY + itemPositions[selectedItem][1]);

		if (pressedButton == -1) {
			// Key 2 moves down and key 1 up, wrapping at both ends. Fire records the press, and
			// the caller acts on it once updateButtons reports that the animation has finished.
			if (GameCanvas.isKeyDown(2)) {
				if (++selectedItem > getMenuItemCount()-1) {
					selectedItem = 0;
				}
				GameCanvas.clearKeys();
			} else if (GameCanvas.isKeyDown(1)) {
				if (--selectedItem < 0) {
					selectedItem = getMenuItemCount()-1;
				}
				GameCanvas.clearKeys();
			} else if (GameCanvas.firePressed()) {
				pressedButton = selectedItem;
				GameCanvas.clearKeys();
			}
		}

		updateCursorPos();
	}

	public static final int getMenuItemCount() {
		return itemPositions.length;
	}

	public static final void drawMenu(Graphics g) {
		GameCanvas.resetClip(g);

		if (GameMIDlet.demoMode) {
			int offsetX = 0;
			GameMIDlet.drawText(1, "DEMO", 1, 1, (short) 0);
		}

		int padding = 0;

		int posX = GameCanvas.screenWidth-panelImage.getWidth() >> 1;
		g.drawImage(panelImage, posX, panelY, Graphics.TOP | Graphics.LEFT);

		int around = 5;
		if (GameCanvas.extendedMenu) {
			around += 1;
		}
		int[] posY = new int[around];
		int[] posX2 = new int[around];
		String[] menuLabels = new String[around];

		int offsetY = panelY;

		if (GameCanvas.extendedMenu) {
			// Each label is centred on the screen and then moved by posX2, at posY below the
			// panel's top. The extended layout adds string 9 as a sixth entry.
			posY[0] = 18; posX2[0] = -5; menuLabels[0] = Strings.get(3);
			posY[1] = 44; posX2[1] = 0; menuLabels[1] = Strings.get(2);
			posY[2] = 67; posX2[2] = -4; menuLabels[2] = Strings.get(4);
			posY[3] = 95; posX2[3] = 2; menuLabels[3] = Strings.get(1);
			posY[4] = 123; posX2[4] = 0; menuLabels[4] = Strings.get(9);
			posY[5] = 146; posX2[5] = 0; menuLabels[5] = Strings.get(5);
		} else {
			posY[0] = 20; posX2[0] = -5; menuLabels[0] = Strings.get(3);
			posY[1] = 54; posX2[1] = 4; menuLabels[1] = Strings.get(2);
			posY[2] = 87; posX2[2] = -12; menuLabels[2] = Strings.get(4);
			posY[3] = 119; posX2[3] = 0; menuLabels[3] = Strings.get(1);
			posY[4] = 152; posX2[4] = -4; menuLabels[4] = Strings.get(5);
		}

		for (int i=0; i<menuLabels.length; i++) {

			GameMIDlet.drawText(0,
					menuLabels[i],
					posX2[i]+(GameCanvas.screenWidth-Font.stringWidth(0, menuLabels[i]))/2,
					offsetY+posY[i],
					(short) 0);
		}

		int buttonY = panelY;

		int[][] defaultPositions = {
			{110, 19},
			{14, 50},
			{110, 83},
			{10, 117},
			{115, 148}
		};

		int[][] vsPositions = {
			{110, 14},
			{24, 39},
			{122, 68},
			{28, 95},
			{131, 127},
			{35, 152}
		};

		// This is where itemPositions is set, and the extended menu switches to the six-button
		// layout.
		itemPositions = GameCanvas.extendedMenu ? vsPositions : defaultPositions;

		for (int i = 0; i < itemPositions.length; i++) {
			menuButtons[i].draw(g,
					posX + itemPositions[i][0],
					buttonY + itemPositions[i][1]);
		}

		if (state == -1) {
			drawCursor(g);
		}
	}
	
	public static final void updateCurtain() {
		// When overlayActive is set, the roof lowers fully into view and the curtain closes to
		// half the width from each side. When it is cleared, both go back to 0.
		if (overlayActive) {
			roofY = easeToward(roofY, roofImage.getHeight());
			curtainX = easeToward(curtainX, GameCanvas.screenWidth / 2);
		} else {
			roofY = easeToward(roofY, 0);
			curtainX = easeToward(curtainX, 0);
		} 
	}

	public static final boolean isCurtainClosed() {
		// This relies on easeToward snapping exactly to its target, so the equality is eventually
		// reached.
		return curtainX == GameCanvas.screenWidth / 2;
	}
}
