/*
 * Starts a round, opens the pause list with the right soft key and works every item. The level
 * timer must hold while the list or its help screen is open and run again after resume. Items 3
 * and 4 confirm through dialogs 3 and 7: declining keeps the round, confirming item 3 returns to
 * the map, and confirming item 4 returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    /**
     * Steps DOWN to the list item, waits 10 ticks, confirms with FIRE and lets 20 ticks pass.
     */
    private static void pick(int item) {
        while (MenuScreen.listSelected != item) {
            Harness.press(Harness.DOWN);
        }
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.ticks(20);
    }

    @Test
    public void pauseListResumesTogglesSoundHelpsAndQuits() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound();
        GameController game = GameController.instance;
        Harness.ticks(30);
        Harness.press(Harness.SOFT_RIGHT);
        assertTrue(game.pauseMenuOpen);
        // While paused, the level timer must not count down over 100 frames.
        int seconds = game.levelTimer.getTotalSeconds();
        Harness.ticks(100);
        assertEquals(seconds, game.levelTimer.getTotalSeconds());

        String sound = MenuScreen.listItems[1];
        pick(1);
        assertNotSame(sound, MenuScreen.listItems[1]);
        pick(2);
        Harness.until(11, 50);
        Harness.press(Harness.SOFT_RIGHT);
        // Leaving help returns to the round (state 7) with the pause list still open and the timer
        // unchanged.
        assertTrue(GameScreen.instance.state == 7 && game.pauseMenuOpen);
        assertEquals(seconds, game.levelTimer.getTotalSeconds());

        pick(4);
        assertEquals(7, MenuScreen.dialogId);
        Harness.answer(false);
        pick(3);
        assertEquals(3, MenuScreen.dialogId);
        Harness.answer(false);
        pick(0);
        assertFalse(game.pauseMenuOpen);
        // Two seconds of frames after resuming must lower the timer.
        Harness.ticks(2 * GameCanvas.FPS);
        assertTrue(game.levelTimer.getTotalSeconds() < seconds);

        // Confirming item 3 leads to the map. The round is then started again through state 6, so
        // item 4 can be confirmed from a fresh pause list.
        Harness.press(Harness.SOFT_RIGHT);
        pick(3);
        Harness.answer(true);
        Harness.until(5, 300);
        Harness.dismissInfo();
        Harness.press(Harness.FIRE);
        Harness.until(6, 10);
        Harness.ticks(20);
        Harness.press(Harness.FIRE);
        Harness.until(7, 300);
        Harness.dismissInfo();
        Harness.press(Harness.SOFT_RIGHT);
        pick(4);
        Harness.answer(true);
        Harness.until(4, 100);
    }
}
