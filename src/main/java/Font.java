import javax.microedition.lcdui.Graphics;

/**
 * The device's fonts: 0 the larger title font, 1 the small one.
 */
public final class Font {
	private static javax.microedition.lcdui.Font[] fonts;

	public static final void load(Class cls) {
		// Index 0 is the title font and 1 the small one; the other methods need load() to have run
		// first.
		fonts = new javax.microedition.lcdui.Font[] {
				javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
						javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM),
				javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL,
						javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL) };
	}

	public static final int getHeight(int font) {
		return fonts[font].getHeight();
	}

	public static final int stringWidth(int font, String text) {
		return fonts[font].stringWidth(text);
	}

	// (x, y) is the top-left corner; every caller passes anchor 0. Text is drawn whatever clip the
	// caller left, as the loading screen draws its caption after the progress bar's clip.
	public static final void drawString(int font, String text, int x, int y, short anchor) {
		Graphics g = GameMIDlet.graphics;
		GameCanvas.resetClip(g);
		g.setFont(fonts[font]);
		g.setColor(0xFFFFFF);
		// The anchor argument is not passed on: text is always placed by its top-left corner, in
		// white.
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
