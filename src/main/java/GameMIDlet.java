/*
 * Runs the MIDlet lifecycle and holds the static state and helpers that the rest of the game
 * shares. startApp builds the GameCanvas once, and later lifecycle calls only pass resume, pause
 * and shutdown on to it. Start-up data comes from resources: initLanguages reads the language list
 * with its portal and demo keys and picks a language, then loadLocalizedText loads that language's
 * two string tables into texts and refreshes the portal flags from what initLanguages stored.
 * drawFrame, drawNumber and fillBackground paint through the static graphics, and readFrames
 * decodes patched frame sets into image arrays that the caller supplies.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    /**
     * Set by the first startApp call; initLanguages and loadSounds reach the MIDlet through it.
     */
    public static GameMIDlet instance;

    public Display display = Display.getDisplay(this);

    public static GameCanvas screen;

    /**
     * drawFrame and fillBackground draw through this without a null check, so it must be set
     * before they run.
     */
    public static Graphics graphics;

    /**
     * The first table from the text resource followed by the second, joined by loadText.
     */
    public static String[] texts;

    private final Object lock = new Object();

    /**
     * Stays -1 until initLanguages runs; after that it is the number of leading languageCodes
     * entries whose text resource exists.
     */
    public static int validLanguageCount = -1;

    /**
     * -1 means no language is chosen yet; initLanguages keeps any value already below
     * validLanguageCount and otherwise picks one from the device locale.
     */
    public static int languageIndex = -1;

    public static boolean started = false;

    /**
     * After initLanguages compacts the list, only the first validLanguageCount entries count; the
     * array is null when the language list resource is missing.
     */
    public static String[] languageCodes;

    public static Image[] languageImages;

    public static Image okImage;

    public static boolean loaded = false;

    public static boolean bonusEnabled = false;

    public static String portalUrl;

    public static boolean hasDemoUrl;

    public static boolean demoMode;

    /**
     * demoMessages and demoUrls have one slot per valid language, indexed like languageCodes and
     * filled from demoMsg__ and demoURL__ keys.
     */
    public static String[] demoMessages;

    public static String[] demoUrls;

    public static Image lowTimeDigits;

    public static Image timerDigits;

    /**
     * setFlag writes these bits and treats the low two together; the initial value 7 sets bits 0
     * to 2.
     */
    public static byte flags = 7;

    public static int[] counters = new int[5];


    public final void startApp() {
        // The first call builds and shows the canvas; later calls, such as a resume after
        // pauseApp, only notify the existing canvas.
        if (screen == null) {
            GameMIDlet.instance = this;
            GameMIDlet.screen = new GameCanvas(this);
            this.display.setCurrent(GameMIDlet.screen);
            return;
        }
        GameMIDlet.screen.showNotify();
    }

    public final void pauseApp() {
        if (GameMIDlet.screen != null) {
            GameMIDlet.screen.hideNotify();
        }
    }

    public final void destroyApp(boolean unconditional) {
        // Sound is stopped before the canvas shuts down, and notifyDestroyed runs whatever the
        // argument.
        releaseResources();
        if (GameMIDlet.screen != null) {
            GameMIDlet.screen.shutdown();
        }
        notifyDestroyed();
    }

    public static final void releaseResources() {
        // Each step catches its own exception, so a failure in the first stop still lets the yield
        // and the second stop run.
        try {
            SoundPlayer.stopAll();
        } catch (Exception ignored) {
        }
        try {
            Thread.yield();
        } catch (Exception ignored) {
        }
        try {
            SoundPlayer.stopAll();
        } catch (Exception ignored) {
        }
    }

    // Reads a frame set: one base image followed by per-frame byte patches.
    public static final void readFrames(DataInputStream in, Image[] imgs, byte[] info, int start, int selectedFrame, boolean extraImage) throws IOException {
        short flags = 0;
        byte header = in.readByte();
        short count = in.readShort();
        boolean singleFrame = false;
        // When header bit 0x02 is clear, the set holds only the base image: no frame count or
        // patches follow, and frame 0 is built whatever selectedFrame was passed.
        boolean fullLoad = (header & 0x02) == 0;
        int imgPos = start;
        if (fullLoad) {
            singleFrame = true;
            selectedFrame = 0;
        }
        // An empty base returns before info is written, so info[start] keeps its previous value.
        if (count == 0) {
            return;
        }
        byte[] baseData = new byte[count];
        in.readFully(baseData);
        short frameCount = 1;
        if (!singleFrame) {
            frameCount = in.readShort();
        }
        // A negative selectedFrame decodes every frame into consecutive slots from start;
        // otherwise only one frame is built and the rest are skipped.
        if (selectedFrame < 0) {
            int workPos = imgPos;
            byte[] pixelBuffer = new byte[count];
            for (int i = 0; i < frameCount; i++) {
                flags |= 1 << (8 + i);
                // Each frame starts again from a copy of the base, so patches apply to the base
                // image, not to the previous frame.
                System.arraycopy(baseData, 0, pixelBuffer, 0, baseData.length);
                if (i > 0) {
                    // The patch count is an unsigned byte, and 0 means a short count follows; each
                    // patch is a short offset plus a byte value, three bytes in all.
                    int patchCount = in.readByte() & 0xFF;
                    if (patchCount == 0) {
                        patchCount = in.readShort();
                    }
                    for (int p = 0; p < patchCount; p++) {
                        pixelBuffer[in.readShort()] = in.readByte();
                    }
                }
                // A slot that already holds an image is left alone, but its patches have still
                // been read, which keeps the stream in step.
                if (imgs[workPos] == null) {
                    imgs[workPos] = Image.createImage(pixelBuffer, 0, pixelBuffer.length);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }
                }
                workPos++;
            }
        } else {
            int currentFrame = 0;
            if (selectedFrame > 0) {
                // Frames before the selected one are skipped at three bytes per patch; e.g.
                // selectedFrame 3 skips frames 1 and 2 and then applies frame 3's patches straight
                // onto baseData.
                while (++currentFrame < selectedFrame) {
                    int patchCount = in.readByte() & 0xFF;
                    if (patchCount == 0) {
                        patchCount = in.readShort();
                    }
                    in.skipBytes(patchCount * 3);
                }
                int patchCount = in.readByte() & 0xFF;
                if (patchCount == 0) {
                    patchCount = in.readShort();
                }
                for (int p = 0; p < patchCount; p++) {
                    baseData[in.readShort()] = in.readByte();
                }
            }
            flags = (short)(flags | 1 << (8 + selectedFrame));
            // With extraImage each frame gets its own slot, start plus selectedFrame; without it
            // every selected frame goes to slot start.
            if ((extraImage && imgs[imgPos + selectedFrame] == null) || (!extraImage && imgs[imgPos] == null)) {
                Image createdImage = Image.createImage(baseData, 0, baseData.length);
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ignored) {
                }
                if (extraImage) {
                    imgs[imgPos + selectedFrame] = createdImage;
                } else {
                    imgs[imgPos] = createdImage;
                }
            }
            // The remaining frames are skipped, so the stream ends past the whole set, just as in
            // the decode-all branch.
            while (++currentFrame < frameCount) {
                int patchCount = in.readByte() & 0xFF;
                if (patchCount == 0) {
                    patchCount = in.readShort();
                }
                in.skipBytes(patchCount * 3);
            }
        }
        // info[start] receives the frame count, with the top bit set when header bit 0x04 is set.
        info[start] = (byte)frameCount;
        info[start] = (byte)(info[start] | flags);
        if ((header & 0x04) != 0) {
            info[start] = (byte)(info[start] | 0x80);
        }
    }

    public static final void drawText(int font, String str, int x, int y, short anchor) {
        Font.drawString(font, str, x, y, anchor);
    }

    /**
     * Reads one string table. With a null existing array the new array is returned; otherwise its
     * entries overwrite existing from index 0 and existing is returned.
     */
    public static final String[] mergeStrings(String[] existing, DataInputStream in) throws Exception {
        String[] loaded = readStringArray(in);
        if (existing == null) {
            existing = loaded;
        } else {
            for (int i = 0; i < loaded.length; i++) {
                existing[i] = loaded[i];
            }
        }
        return existing;
    }

    /**
     * Expects two string tables back to back and replaces texts with their concatenation; e.g.
     * tables of 3 and 2 entries give 5, with the second table starting at index 3.
     */
    public final void loadText(DataInputStream in) throws Exception {
        String[] part1 = null;
        String[] part2 = null;
        String[] first = mergeStrings(part1, in);
        String[] second = mergeStrings(part2, in);
        texts = new String[first.length + second.length];
        int pos = 0;
        System.arraycopy(first, 0, texts, pos, first.length);
        pos += first.length;
        System.arraycopy(second, 0, texts, pos, second.length);
    }

    /**
     * When languageCodes is set, languageIndex must index it, as initLanguages arranges; without a
     * language list the plain text resource is read.
     */
    public final void loadLocalizedText() {
        String path = "/text.txt";
        if (languageCodes != null) {
            path = "/text__".concat(languageCodes[languageIndex]).concat(".txt");
        }
        InputStream is = getClass().getResourceAsStream(path);
        // A missing resource or a read error is swallowed and texts stays as it was;
        // updatePortalState still runs afterwards.
        try {
            synchronized (lock) {
                loadText(new DataInputStream(is));
            }
        } catch (Exception ignored) {
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
        updatePortalState();
    }

    /**
     * The format is a short count followed by that many strings in the modified UTF-8 form that
     * DataOutputStream.writeUTF produces.
     */
    public static final String[] readStringArray(DataInputStream in) throws IOException {
        short count = in.readShort();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = in.readUTF();
        }
        return items;
    }

    // Resolves "jad:" references to JAD properties; a non-empty "|suffix" is prefixed
    // to the URL-encoded property value unless the result exceeds 128 characters.
    private String resolveUrl(String s) {
        if (!s.startsWith("jad:")) {
            return s;
        }

        int pipe;
        s = s.substring(4);
        String value;
        // Example: jad:Key|pre, with property Key set to a b, yields pre&url=a+b; a blank or
        // missing suffix returns the property named before the pipe, or null if that property is
        // absent.
        if ((pipe = s.lastIndexOf(124)) != -1 && s.substring(pipe + 1).trim().length() != 0) {
            value = s.substring(0, pipe);
            String prefix = s.substring(pipe + 1);
            String property;
            if ((property = getAppProperty(value)) == null) {
                return null;
            } else {
                value = prefix + "&url=" + urlEncode(property);
                return value.length() > 128 ? property : value;
            }
        } else {
            value = getAppProperty(pipe == -1 ? s : s.substring(0, pipe));
            return value;
        }
    }

    /**
     * Spaces become '+'; ASCII letters, digits, '-', '_' and '.' pass through; any other char
     * becomes '%' plus its code in unpadded uppercase hex, so '/' (47) gives %2F.
     */
    private static String urlEncode(String s) {
        StringBuffer stringBuffer = new StringBuffer();
        char ch;
        String encoded;

        for(int i = 0; i < s.length(); ++i) {
            if ((ch = s.charAt(i)) == ' ') {
                stringBuffer.append("+");
            } else if ((ch < '0' || ch > '9') && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')) {
                if (ch != '-' && ch != '_' && ch != '.') {
                    stringBuffer.append("%");
                    stringBuffer.append(Integer.toHexString(ch).toUpperCase());
                } else {
                    stringBuffer.append(ch);
                }
            } else {
                stringBuffer.append(ch);
            }
        }

        encoded = stringBuffer.toString();
        return encoded;
    }

    // Reads the language list and portal/demo settings until the stream ends,
    // then picks the language matching the device locale.
    public final boolean initLanguages() {
        InputStream stream = getClass().getResourceAsStream("/lang");
        try {
            // Without the list resource no language is available; returning here skips the locale
            // choice below.
            if (stream == null) {
                validLanguageCount = 0;
                languageCodes = null;
                return false;
            } else {
                DataInputStream dis = new DataInputStream(stream);
                languageCodes = readStringArray(dis);
                validLanguageCount = 0;

                // Languages whose text resource is missing are dropped and the rest move to the
                // front in order; e.g. en, xx, fr with xx missing leaves en and fr in the first
                // two slots and validLanguageCount at 2.
                for(int i = 0; i < languageCodes.length; ++i) {
                    String resPath = ("/text__").concat(languageCodes[i]).concat(".txt");
                    InputStream textStream = getClass().getResourceAsStream(resPath);
                    if (textStream == null) {
                        languageCodes[i] = null;
                    } else {
                        textStream.close();
                        languageCodes[validLanguageCount] = languageCodes[i];
                        ++validLanguageCount;
                    }
                }

                demoUrls = new String[validLanguageCount];
                demoMessages = new String[validLanguageCount];

                // Entries are read until the stream runs out; the EOFException this raises is
                // caught below and ends the loop.
                while(true) {
                    String key = dis.readUTF();
                    // A demo key carries no value string.
                    if ("demo".equals(key)) {
                        demoMode = true;
                    } else {
                        String value = dis.readUTF();
                        int keyLength = key.length();
                        // A portalJadURL entry takes one more string, which names the JAD property
                        // used as portalUrl.
                        if ("portalJadURL".equals(key)) {
                            portalUrl = instance.getAppProperty(dis.readUTF());
                        } else if ("portalURL".equals(key)) {
                            portalUrl = this.resolveUrl(value);
                        }

                        if ("bonusURL".equals(key)) {
                            this.resolveUrl(value);
                        }

                        int i;
                        // Only keys with a two-character suffix are used, and the suffix is
                        // compared with each valid code, so demoURL__fr fills the slot for code
                        // fr.
                        if (key.startsWith("demoURL__") && keyLength == "demoURL__".length() + 2) {
                            for(i = 0; i < validLanguageCount; ++i) {
                                if (key.startsWith(languageCodes[i], keyLength - 2)) {
                                    demoUrls[i] = this.resolveUrl(value);
                                }
                            }
                        }

                        if (key.startsWith("demoMsg__") && keyLength == "demoMsg__".length() + 2) {
                            for(i = 0; i < validLanguageCount; ++i) {
                                if (key.startsWith(languageCodes[i], keyLength - 2)) {
                                    demoMessages[i] = value;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }

        }

        // A language already in range is kept and false is returned; true means a language was
        // chosen here.
        if (languageIndex >= 0 && languageIndex < validLanguageCount) {
            return false;
        } else {
            String sys;
            if ((sys = System.getProperty("microedition.locale")) == null) {
                languageIndex = 0;
            } else {
                // Picks the first code that is a prefix of the locale, e.g. locale de-DE matches
                // code de; with no match, or no locale at all, index 0 is used.
                for(languageIndex = 0; languageIndex < validLanguageCount && !sys.startsWith(languageCodes[languageIndex]); ++languageIndex) {
                }

                if (languageIndex >= validLanguageCount) {
                    languageIndex = 0;
                }
            }

            return true;
        }
    }

    /**
     * Every delimiter ends a field, so empty fields are kept and the result has one more element
     * than there are delimiters; e.g. a,,b gives a, an empty string and b, and an empty input
     * gives one empty string.
     */
    public static final String[] split(String input, char delimiter) {
        String current = "";
        Vector result = new Vector();
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == delimiter) {
                result.addElement(current);
                current = "";
            } else {
                current += input.charAt(i);
            }
        }
        result.addElement(current);
        String[] output = new String[result.size()];
        result.copyInto(output);
        return output;
    }

    // Breaks text into lines no wider than width; '|' forces a line break.
    public static final String[] wrapText(int font, String text, int width) {
        int pos = 0;
        Vector lines = new Vector();
        while (pos < text.length()) {
            int start = pos;
            // Leading spaces, and a '|' directly after a space, are dropped from the start of each
            // line; a remainder of only these ends the text.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
                if (start < text.length() && text.charAt(start) == '|') {
                    start++;
                }
            }
            if (start == text.length()) {
                break;
            }
            pos = findBreak(font, text, start, width);
            lines.addElement(text.substring(start, pos));
            // A '|' at the break is consumed so the next line starts after it; "a||b" gives the
            // lines a, an empty line, and b.
            if (pos < text.length() && text.charAt(pos) == '|') {
                pos++;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String)lines.elementAt(i);
        }
        return result;
    }

    /**
     * Returns the end index of the line that begins at start. A pipe before any space ends the
     * line there; otherwise words are added while the text up to the next space, pipe or end stays
     * narrower than width; with neither spaces nor pipes the rest of the text is one line.
     */
    private static int findBreak(int font, String text, int start, int width) {
        int end = start;
        int pipeIdx = text.indexOf('|', start);
        int spaceIdx = text.indexOf(' ', start);
        if (pipeIdx != -1 && (pipeIdx < spaceIdx || spaceIdx == -1)) {
            end = pipeIdx;
        } else if (spaceIdx != -1) {
            while (true) {
                String chunk = text.substring(start, spaceIdx);
                // E.g. if "aa bb" fits but "aa bb cc" does not, the line ends at the space after
                // bb.
                if (Font.stringWidth(font, chunk) >= width) {
                    break;
                }
                end = spaceIdx;
                if (spaceIdx == pipeIdx || spaceIdx == text.length()) {
                    break;
                }
                spaceIdx = text.indexOf(' ', spaceIdx + 1);
                if (pipeIdx != -1 && (pipeIdx < spaceIdx || spaceIdx == -1)) {
                    spaceIdx = pipeIdx;
                } else if (spaceIdx == -1) {
                    spaceIdx = text.length();
                }
            }
        } else {
            end = text.length();
        }
        // A first word already wider than width would give an empty line, so the line runs to the
        // first space instead; an empty line is kept only when a pipe sits at start.
        if (start == end && text.substring(start, end + 1).indexOf('|') == -1) {
            end = spaceIdx;
        }
        return end;
    }

    public static final void drawCentered(int font, String text, int y, short anchor) {
        // If the text is wider than the screen and holds a space, only the first two
        // space-separated words are drawn, on two lines centred around y.
        int w = (GameCanvas.screenWidth - Font.stringWidth(font, text)) >> 1;
        if (Font.stringWidth(font, text) > GameCanvas.screenWidth && text.indexOf(' ') != -1) {
            String[] words = split(text, ' ');
            int x = (GameCanvas.screenWidth - Font.stringWidth(font, words[0])) >> 1;
            drawText(font, words[0], x, y - (Font.getHeight(font) >> 1), anchor);
            x = (GameCanvas.screenWidth - Font.stringWidth(font, words[1])) >> 1;
            drawText(font, words[1], x, y + (Font.getHeight(font) >> 1), anchor);
        } else {
            drawText(font, text, w, y, anchor);
        }
    }

    // Draws the number right-aligned at x using a strip of digit frames.
    public static final int drawNumber(Image img, int value, int digits, int x, int y, int space, int columns, boolean leadingZeros) {
        int index = 0;
        // Each cell is the strip width divided by columns; the first, least significant digit is
        // drawn with its left edge w pixels left of x.
        int w = img.getWidth() / columns;
        int xPos = x - w;
        for (int i = 0; i < digits; i++) {
            // Zero draws a 0 only in the first place or when leadingZeros is set; a negative value
            // picks cell |value|+9, e.g. -1 uses cell 10, and value then becomes 0.
            if (value > 0) {
                index = value % 10;
            } else if (value == 0 && (leadingZeros || i == 0)) {
                index = 0;
            } else if (value < 0) {
                index = Math.abs(value) + 9;
            } else {
                // The places left of the number stay blank.
                break;
            }
            drawFrame(img, xPos, y, columns, 1, index, 0);
            // After a 1 is drawn, the step to the next place grows by space.
            xPos -= w + (index == 1 ? space : 0);
            value /= 10;
        }
        // Returns the left edge of the last cell drawn, moved a further space to the left if that
        // cell was a 1. With value 12, x 100, w 8, space 2 and three places, 2 is drawn at 92 and
        // 1 at 84, and the call returns 82.
        return xPos + w;
    }

    /**
     * The image is split into a grid of equal cells, columns by rows, and cell (col, row) is
     * copied without a transform; integer division drops any leftover pixels.
     */
    public static final void drawFrame(Image img, int x, int y, int columns, int rows, int col, int row) {
        int w = img.getWidth() / columns;
        int h = img.getHeight() / rows;
        // x,y is the cell's top-left corner.
        graphics.drawRegion(img, col * w, row * h, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps to 0 on reaching max, e.g. nextIndex(4, 5) is 0.
     */
    public static final int nextIndex(int curr, int max) {
        if (curr + 1 >= max) {
            return 0;
        }
        return curr + 1;
    }

    /**
     * Mask 3 writes value into the low two bits as given; any other mask sets all of its bits for
     * a nonzero value and clears them for zero.
     */
    public static final void setFlag(int mask, int value) {
        boolean wasOff = (flags & 3) == 0;
        if (mask != 3 && value != 0) {
            value = -1;
        }
        flags = (byte)(~mask & flags | mask & value);
        // Under mask 3, a zero value stops all sound, and a nonzero value when both low bits were
        // clear before plays sound 5.
        if (mask == 3) {
            if (value == 0) {
                SoundPlayer.stopAll();
            } else if (wasOff) {
                SoundPlayer.play(5);
            }
        }
    }

    public static final void loadSounds() {
        // Any exception while opening or loading is swallowed; after a successful open the stream
        // is closed whether or not load succeeds.
        try {
            DataInputStream dis = new DataInputStream(instance.getClass().getResourceAsStream("/l"));
            try {
                SoundPlayer.load(dis);
            } finally {
                dis.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static final int getExtraHeight() {
        // The height beyond the 204-pixel base layout, negative on shorter screens; StageScreen
        // shifts its bands down by half of it.
        return GameCanvas.screenHeight - 204;
    }

    public static final int getExtraWidth() {
        // The width beyond the 176-pixel base layout, negative on narrower screens.
        return GameCanvas.screenWidth - 176;
    }

    public static final boolean isTallScreen() {
        if (GameCanvas.screenHeight > 204) {
            return true;
        }
        return false;
    }

    public static final void fillBackground(int color) {
        // Paints only on screens taller than 204 pixels, filling the strip from row 204 to the
        // bottom.
        if (isTallScreen()) {
            graphics.setColor(color);
            graphics.fillRect(0, 204, GameCanvas.screenWidth, GameCanvas.screenHeight - 204);
        }
    }

    public static final LevelData getLevelData() {
        return GameMIDlet.screen.gameScreen.getPlayer();
    }

    public static final void setCounter(int idx, int value) {
        counters[idx] = value;
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public static final void updatePortalState() {
        // extendedMenu is on only for a non-null, non-empty portalUrl; when demoUrls exists,
        // languageIndex must fall within it.
        String url = portalUrl;
        if (url == null) {
            GameCanvas.extendedMenu = false;
        } else if (url.equals("")) {
            GameCanvas.extendedMenu = false;
        } else {
            GameCanvas.extendedMenu = true;
        }
        if (demoUrls == null) {
            hasDemoUrl = false;
        } else if (demoUrls[languageIndex] == null) {
            hasDemoUrl = false;
        } else {
            hasDemoUrl = true;
        }
    }
}
