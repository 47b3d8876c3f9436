/*
 * Plays a first start and picks the second language. It sets tickets, a high score and flag 6,
 * then exits with save. It then clears the statics that mark the app as started and calls startApp
 * again, so the values checked afterwards must come from what was saved. Only hint 0 has been
 * shown before exit, and the reload must report exactly that.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void exitSavesAndTheNextStartRestoresProgressAndLanguage() throws Exception {
        Harness.boot();
        Harness.until(20, 200);
        Harness.ticks(20);
        // On the language screen DOWN picks the second language, and the sound question is
        // answered no.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SOFT_LEFT);
        Harness.answer(false);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.until(4, 10);
        Harness.press(Harness.FIRE);
        Harness.until(5, 200);
        Harness.dismissInfo();
        LevelData player = GameController.instance.levelData;
        player.tickets = 37;
        player.highScores[3] = 1234;
        player.setFlag(6, (byte) 2);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(4, 100);
        Harness.ticks(20);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.answer(true);

        // Clearing these statics sends startApp down the first-start path again, so screen,
        // language and info box are rebuilt from storage.
        GameMIDlet.screen = null;
        GameMIDlet.languageIndex = -1;
        GameMIDlet.started = false;
        MenuScreen.infoBox = null;
        GameMIDlet.instance.startApp();
        Thread.sleep(500);
        GameMIDlet.screen.hideNotify();
        Thread.sleep(200);
        Harness.until(2, 200);
        player = GameController.instance.levelData;
        assertEquals(1, GameMIDlet.languageIndex);
        assertEquals(37, player.tickets);
        assertEquals(1234, player.highScores[3]);
        assertEquals(2, player.getFlag(6));
        assertTrue(MenuScreen.infoBox.wasHintShown(0));
        assertFalse(MenuScreen.infoBox.wasHintShown(1));
    }
}
