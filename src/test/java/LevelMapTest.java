/*
 * Walks the level map from the main menu. Each arrow press must move the selected spot to the
 * expected index and make the current sprite that spot's sprite. The info box on entering the map
 * must pick hint 0, 2, 1 or 3, depending on what came before. Tickets must stay at 15 on re-entry
 * and read 15 again after being set to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelMapTest {
    /**
     * Opens the map with FIRE from the main menu, waits for state 5, then lets 20 more ticks pass
     * before the next key.
     */
    private static void toMap() {
        Harness.press(Harness.FIRE);
        Harness.until(5, 200);
        Harness.ticks(20);
    }

    private static void move(int key, int spot) {
        Harness.press(key);
        assertEquals(spot, MenuScreen.selectedLevel);
        assertSame(MenuScreen.menuSprites[spot], MenuScreen.currentSprite);
    }

    @Test
    public void spotsFollowTheArrowTablesAndTheInfoBoxPicksItsHint() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        LevelData player = GameController.instance.levelData;
        toMap();
        assertEquals(0, MenuScreen.infoBox.lastHint);
        Harness.dismissInfo();
        assertEquals(15, player.tickets);

        // Traces the map's arrow tables spot by spot: UP from 0 reaches 1, RIGHT from 1 reaches 4,
        // and LEFT from 5 goes back to 0.
        move(Harness.UP, 1);
        move(Harness.RIGHT, 4);
        move(Harness.UP, 3);
        move(Harness.DOWN, 4);
        move(Harness.DOWN, 5);
        move(Harness.LEFT, 0);
        move(Harness.RIGHT, 5);
        // Opening state 12 and backing out to the map makes the box show hint 2 instead of 0.
        Harness.press(Harness.SOFT_LEFT);
        Harness.until(12, 10);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(5, 100);
        assertEquals(2, MenuScreen.infoBox.lastHint);
        Harness.dismissInfo();

        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(4, 100);
        Harness.ticks(20);
        toMap();
        assertEquals(1, MenuScreen.infoBox.lastHint);
        Harness.dismissInfo();
        assertEquals(15, player.tickets);

        // With no tickets left, entering the map shows hint 3 and the count reads 15 afterwards.
        player.tickets = 0;
        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(4, 100);
        Harness.ticks(20);
        toMap();
        assertEquals(3, MenuScreen.infoBox.lastHint);
        Harness.dismissInfo();
        assertEquals(15, player.tickets);
    }
}
