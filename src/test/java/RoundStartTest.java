/*
 * Follows the start of round 0 from the map. Starting takes one ticket, then the round opens with
 * its intro hint and its shot count and time limit. The timer must hold while the hint shows and
 * run after it is dismissed. A last check draws the number 7 into a blank image and samples two
 * pixels on row 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RoundStartTest {
    @Test
    public void startTakesATicketLoadsAndBriefsTheRound() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.press(Harness.FIRE);
        Harness.until(5, 400);
        Harness.dismissInfo();
        LevelData player = GameController.instance.levelData;
        Harness.press(Harness.FIRE);
        // FIRE on the map opens state 6 for level index 0, whose first list item is text 41.
        Harness.until(6, 10);
        assertEquals(0, GameController.levelIndex);
        assertSame(Strings.get(41), MenuScreen.listItems[0]);
        Harness.ticks(20);
        int tickets = player.tickets;
        // Starting takes one ticket on the way through state 15, then reaches the round in state
        // 7.
        Harness.press(Harness.FIRE);
        Harness.until(15, 50);
        assertEquals(tickets - 1, player.tickets);
        Harness.until(7, 300);

        GameController game = GameController.instance;
        assertFalse(game.pauseMenuOpen);
        assertEquals(0, MenuScreen.state);
        assertEquals(InfoBox.introHint(0), MenuScreen.infoBox.lastHint);
        assertEquals(player.shotCounts[0], game.mode.ammo);
        int seconds = game.levelTimer.getTotalSeconds();
        assertEquals(player.timeLimits[0], seconds);
        // Sixty frames with the intro hint up must leave the timer where it started.
        Harness.ticks(60);
        assertEquals(seconds, game.levelTimer.getTotalSeconds());
        Harness.dismissInfo();
        Harness.ticks(2 * GameCanvas.FPS);
        assertTrue(game.levelTimer.getTotalSeconds() < seconds);

        // The image is as wide as the digit strip and filled opaque black before drawing.
        Image digits = GameMIDlet.timerDigits;
        Image number = Image.createImage(digits.getWidth(), digits.getHeight());
        Graphics g = number.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, number.getWidth(), number.getHeight());
        GameMIDlet.graphics = g;
        GameMIDlet.drawNumber(digits, 7, 3, number.getWidth(), 0, 0, 11, false);
        int[] pixel = new int[1];
        // The last pixel of row 0 must have changed, while the pixel digits.getWidth() / 11
        // further left stays black, so the single digit is drawn at the right edge within that
        // width.
        number.getRGB(pixel, 0, 1, number.getWidth() - 1, 0, 1, 1);
        assertTrue(pixel[0] != 0xff000000);
        number.getRGB(pixel, 0, 1, number.getWidth() - 1 - digits.getWidth() / 11, 0, 1, 1);
        assertEquals(0xff000000, pixel[0]);
    }
}
