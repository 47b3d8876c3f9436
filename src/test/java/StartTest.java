/*
 * Follows a first start: FIRE on state 13 leads to state 1, then to state 20, which offers two
 * languages. DOWN and the left soft key pick the second; the question that follows as dialog 0 is
 * answered yes. That sets the low two flag bits and reaches state 3, from which FIRE reaches state
 * 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartRunsSplashLoadingLanguageSoundTitleAndMenu() throws Exception {
        Harness.boot();
        assertEquals(13, GameScreen.instance.state);
        Harness.press(Harness.FIRE);
        assertEquals(1, GameScreen.instance.state);
        Harness.until(20, 60);
        assertEquals(2, GameMIDlet.validLanguageCount);
        Harness.ticks(20);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SOFT_LEFT);
        Harness.until(2, 50);
        assertEquals(1, GameMIDlet.languageIndex);
        assertEquals(0, MenuScreen.dialogId);
        Harness.answer(true);
        assertEquals(3, GameScreen.instance.state);
        assertTrue((GameMIDlet.flags & 3) != 0);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        assertEquals(4, GameScreen.instance.state);
    }
}
