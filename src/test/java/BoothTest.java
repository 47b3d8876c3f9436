/*
 * Opens the prize booth (state 12) from the map with RIGHT and FIRE. With items 0 and 3 unlocked
 * and tickets set to prize 0's price plus three, it buys item 0, leaving three tickets, then is
 * refused item 3, which costs more than three.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoothTest {
    @Test
    public void browsesPrizesBuysAnUnlockedOneAndRefusesWhenShort() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        LevelData player = GameController.instance.levelData;
        Harness.press(Harness.FIRE);
        Harness.until(5, 200);
        Harness.dismissInfo();
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.until(12, 10);
        Harness.ticks(20);

        player.setFlag(0, (byte) 1);
        player.setFlag(3, (byte) 1);
        player.tickets = player.bonusPrices[0] + 3;
        assertTrue(player.bonusPrices[3] > 3);
        // The carousel wraps: LEFT from 0 goes to 19 and RIGHT comes back to 0.
        Harness.press(Harness.LEFT);
        assertEquals(19, MenuScreen.carouselIndex);
        Harness.press(Harness.RIGHT);
        assertEquals(0, MenuScreen.carouselIndex);

        assertEquals("Power-ups", Strings.get(51));
        assertEquals("Prizes", Strings.get(52));
        Harness.ticks(20);
        // SOFT_LEFT opens purchase dialog 5; yes spends the price and turns flag 0 from 1 to 2.
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(5, MenuScreen.dialogId);
        Harness.answer(true);
        assertEquals(3, player.tickets);
        assertEquals(2, player.getFlag(0));
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        assertEquals(-1, MenuScreen.state);

        Sprite sprite = MenuScreen.getCarouselSprite(0);
        assertEquals(0, sprite.frame);
        // The selected item's sprite is on frame 0, item 1 on the second to last frame, item 3 on
        // the last.
        assertEquals(sprite.frameCount() - 2, MenuScreen.getCarouselSprite(1).frame);
        assertEquals(sprite.frameCount() - 1, MenuScreen.getCarouselSprite(3).frame);

        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.RIGHT);
        }
        Harness.ticks(20);
        Harness.press(Harness.FIRE);
        // Dialog 4 opens instead, and answering yes changes neither tickets nor flag 3.
        assertEquals(4, MenuScreen.dialogId);
        Harness.answer(true);
        assertEquals(3, player.tickets);
        assertEquals(1, player.getFlag(3));

        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(5, 100);
    }
}
