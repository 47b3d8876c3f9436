import javax.microedition.lcdui.Graphics;

/**
 * The info box: text paragraphs and hints wrapped into lines and shown a page at a time. Hints
 * are texts 102..140; unlocked records which were shown.
 */
public final class InfoBox {
	/**
	 * One flag per hint, for texts 102..140.
	 */
	public final boolean[] unlocked = new boolean[39];
	// The last hint added since clear(), -1 for none.
	public int lastHint = -1;
	private final int font;
	private final int width;
	private final int height;
	private final StringBuffer text = new StringBuffer();
	private String[] lines = new String[0];
	private int scroll;

	public InfoBox(int font, int width, int height) {
		this.font = font;
		this.width = width;
		this.height = height;
	}

	public static final int introHint(int level) {
		return 4 + level;
	}

	public static final int retryHint(int level) {
		return 9 + level;
	}

	public static final int resultHint(int level, int stars) {
		// Four ids per level, one per star count, so stars must stay within 0..3 or levels
		// overlap.
		return 14 + 4 * level + stars;
	}

	public static final int finalHint(int level) {
		return 34 + level;
	}

	public final void clear() {
		text.setLength(0);
		lines = new String[0];
		scroll = 0;
		lastHint = -1;
	}

	// Each text starts on a new line; '|' inside it breaks the line.
	public final void addText(String s) {
		if (text.length() > 0) {
			// The '|' separator starts the new text on its own line.
			text.append('|');
		}
		text.append(s);
		// The whole text is wrapped again on every add.
		lines = GameMIDlet.wrapText(font, text.toString(), width);
	}

	public final void addHint(int id) {
		addText(Strings.get(102 + id));
		// unlocked survives clear(); only lastHint is reset.
		unlocked[id] = true;
		lastHint = id;
	}

	public final boolean wasHintShown(int id) {
		return unlocked[id];
	}

	public final boolean hasText() {
		return text.length() > 0;
	}

	public final void reset() {
		scroll = 0;
	}

	private int getPageLines() {
		return height / (Font.getHeight(font) + MenuScreen.lineSpacing);
	}

	/**
	 * Up and down scroll a line; fire or the left soft key turn the page, and on the last page
	 * close the box.
	 */
	public final boolean isDismissed() {
		// Until the message is ready, keys are neither handled nor consumed.
		if (!MenuScreen.isMessageReady()) {
			return false;
		}
		// true while lines remain below the current page.
		boolean more = scroll + getPageLines() < lines.length;
		boolean done = false;
		if (GameCanvas.isKeyDown(1)) {
			if (scroll > 0) {
				scroll--;
			}
		} else if (GameCanvas.isKeyDown(2)) {
			if (more) {
				scroll++;
			}
		} else if (GameCanvas.isConfirmPressed(true)) {
			if (more) {
				scroll += getPageLines();
			} else {
				done = true;
			}
		} else {
			// Other keys are left for other handlers and not cleared.
			return false;
		}
		// Cleared so one press acts once.
		GameCanvas.clearKeys();
		return done;
	}

	public final void paint(Graphics g, int x, int y) {
		g.setClip(x, y, width, height);
		int lineHeight = Font.getHeight(font) + MenuScreen.lineSpacing;
		for (int i = 0; i < getPageLines() && scroll + i < lines.length; i++) {
			GameMIDlet.drawText(font, lines[scroll + i], x, y + i * lineHeight, (short) 0);
		}
		GameCanvas.resetClip(g);
	}

	public final Sprite getBackground() {
		return MenuScreen.messageSprite;
	}
}
