/*
 * Plays a BB gun round reached with UP, UP, RIGHT. It checks crosshair speed, that a clip of ten
 * shots empties, refuses to fire and refills with key 48, then aims and fires automatically until
 * the clock ends the round. Along the way it checks that walkers move, popups appear and an item-2
 * walker is sent to a path point, then that the next round begins with a full clip and zero score.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class BbGunTest {
    @Test
    public void roundFromTheMapThroughClipReloadHitsResultsAndNextRound() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound(Harness.UP, Harness.UP, Harness.RIGHT);
        assertEquals(3, GameController.levelIndex);
        GameController c = GameController.instance;
        BbGunMode hud = (BbGunMode) c.mode;

        Harness.tick();

        int x = hud.target[0];
        GameMIDlet.screen.keyPressed(Harness.RIGHT);
        Harness.ticks(5);
        GameMIDlet.screen.keyReleased(Harness.RIGHT);
        // Five frames of RIGHT move the crosshair 20 pixels, 4 per frame.
        assertEquals(x + MathUtil.toFixed(20), hud.target[0]);

        // With nothing fired the picture is the same at frame counts 0 and 8; once ten shots are
        // out it differs.
        assertTrue(Arrays.equals(paintAt(0), paintAt(8)));
        for (int i = 10; i > 0; i--) {
            assertEquals(i, hud.shots);
            Harness.press(Harness.FIRE);
        }
        assertEquals(0, hud.shots);
        // Each of the ten shots is either still in flight or has become an effect.
        assertEquals(10, c.view.shots + c.view.effects.size());
        assertFalse(Arrays.equals(paintAt(0), paintAt(8)));
        Harness.press(Harness.FIRE);
        assertEquals(0, hud.shots);
        // Key 48 refills the empty clip to ten.
        Harness.press(48);
        assertEquals(10, hud.shots);

        boolean walked = false, popup = false, followed = false;
        for (int t = 0; t < 1500 && GameScreen.instance.state == 7; t++) {
            aimAndFire(hud, t);
            popup |= c.effects.size() > 0;
            for (int i = 0; i < c.view.actors.length; i++)
                for (int j = 0; c.view.actors[i].parts != null && j < c.view.actors[i].parts.length; j++) {
                    Npc npc = (Npc) c.view.actors[i].parts[j];
                    walked |= npc.offsetX != 0;
                    // Only the first active item-2 walker is checked, while the target layer's
                    // sprite is on frame 3.
                    if (npc.itemCode == 2 && npc.active && !followed) {
                        followed = true;
                        // sent to the x of the hit walker's path point (anchor 12 + 20 per point)
                        assertEquals(0, (MathUtil.fromFixed(npc.targetX) - 12) % 20);
                        assertEquals(3, c.view.actors[i].sprite.frame);
                    }
                }
        }
        // The loop ends only when play state 7 is left; here that is results state 9 with the
        // timer expired.
        assertEquals(9, GameScreen.instance.state);
        assertTrue(c.levelTimer.isExpired());
        assertTrue(walked);
        assertTrue(popup);
        assertTrue(followed);
        assertTrue(c.view.hits >= 10);
        int score = c.scores[0];
        assertTrue(score >= c.levelData.goalScores[0]);
        assertTrue(c.starRating > 0);

        // Up to 12 times, waits 20 frames and presses fire until play resumes in the second round.
        for (int i = 0; i < 12 && GameScreen.instance.state != 7; i++) {
            Harness.ticks(20);
            Harness.press(Harness.FIRE);
        }
        assertEquals(7, GameScreen.instance.state);
        assertEquals(1, c.levelData.currentLevel);
        Harness.dismissInfo();
        assertEquals(10, ((BbGunMode) c.mode).shots);
        assertEquals(0, c.scores[0]);
    }

    private static int[] paintAt(int frame) {
        // Sets the frame counter before painting so any frame-dependent drawing shows in the
        // returned pixels.
        GameCanvas.frameCount = frame;
        GameMIDlet.screen.paint(Harness.frame.getGraphics());
        int w = Harness.frame.getWidth(), h = Harness.frame.getHeight();
        int[] rgb = new int[w * h];
        Harness.frame.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /** Steers the crosshair onto the live target of the last layer and fires on it; reloads when empty. */
    private static void aimAndFire(BbGunMode hud, int t) {
        int[] keys = new int[3];
        int n = 0;
        int[] aim = null;
        Layer[] layers = GameController.instance.view.actors;
        // Searches layers from the last to the first and aims at the centre of the first active
        // part found.
        for (int i = layers.length - 1; aim == null && i >= 0; i--)
            for (int j = 0; aim == null && layers[i].parts != null && j < layers[i].parts.length; j++)
                if (layers[i].parts[j].active)
                    aim = layers[i].parts[j].getBounds();
        if (hud.shots == 0) {
            keys[n++] = 48;
        } else if (aim != null) {
            int dx = MathUtil.fromFixed(aim[0] + aim[2] / 2 - hud.target[0]);
            int dy = MathUtil.fromFixed(aim[1] + aim[3] / 2 - hud.target[1]);
            // A 2 pixel dead zone on each axis; fire is sent only when aligned, and then on one
            // frame in three.
            if (Math.abs(dx) > 2)
                keys[n++] = dx < 0 ? Harness.LEFT : Harness.RIGHT;
            if (Math.abs(dy) > 2)
                keys[n++] = dy < 0 ? Harness.UP : Harness.DOWN;
            if (n == 0 && t % 3 == 0)
                keys[n++] = Harness.FIRE;
        }
        for (int i = 0; i < n; i++)
            GameMIDlet.screen.keyPressed(keys[i]);
        Harness.tick();
        for (int i = 0; i < n; i++)
            GameMIDlet.screen.keyReleased(keys[i]);
        GameCanvas.clearKeys();
    }
}
