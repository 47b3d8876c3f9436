/*
 * Drives the app from the main menu into the list-text screen two items down. It checks that the
 * wrapped lines fit the width and that the scroll offset stays between 0 and length minus visible
 * count. It then backs out and opens the screen one item down, whose joined text must contain
 * "1.0.0". Both screens return to state 4 on the right soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpScrollsItsWrappedTextAndAboutShowsTheVersion() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.until(11, 60);
        // The text must be longer than the visible line count, or the scroll checks below could
        // not move at all.
        assertTrue(MenuScreen.listText.length > MenuScreen.listTextCount);
        for (int i = 0; i < MenuScreen.listText.length; i++) {
            assertTrue(Font.stringWidth(1, MenuScreen.listText[i]) <= MenuScreen.listTextWidth);
        }
        // A trailing separator followed by spaces must not yield an extra line.
        assertArrayEquals(new String[] {"Help"}, GameMIDlet.wrapText(1, "Help|  ", MenuScreen.listTextWidth));
        // Centring a string wider than 50 is only run here, to see that it returns without an
        // exception.
        GameMIDlet.drawCentered(0, "Helpmehelpmehelpmehelpmehelpmehelpme", 50, (short) 0);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        assertEquals(2, MenuScreen.listTextScroll);
        Harness.press(Harness.UP);
        assertEquals(1, MenuScreen.listTextScroll);
        // Pressing DOWN once per line overshoots on purpose, so the scroll must clamp at length
        // minus visible count.
        for (int i = 0; i < MenuScreen.listText.length; i++) {
            Harness.press(Harness.DOWN);
        }
        assertEquals(MenuScreen.listText.length - MenuScreen.listTextCount, MenuScreen.listTextScroll);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(4, GameScreen.instance.state);

        Harness.ticks(20);
        Harness.press(Harness.DOWN);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.until(10, 60);
        StringBuffer about = new StringBuffer();
        for (int i = 0; i < MenuScreen.listText.length; i++) {
            about.append(MenuScreen.listText[i]).append(' ');
        }
        assertTrue(about.toString(), about.toString().indexOf("1.0.0") >= 0);
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(4, GameScreen.instance.state);
    }
}
