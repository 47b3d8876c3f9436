/*
 * Plays egg toss, the first map spot. The helpers hold direction keys to steer the crosshair onto
 * a raised target and throw, repeating until the eggs run out; then score, hits and hit percent
 * are checked. With debug mode on, key 35 ends the second round early, and in the third round the
 * pickup target is hit to check that it switches the game mode, changing speed or stopping the
 * clock, without adding points.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class EggTossTest {
    static GameController game() {
        return GameController.instance;
    }

    static void hold(int key, int frames) {
        GameMIDlet.screen.keyPressed(key);
        Harness.ticks(frames);
        GameMIDlet.screen.keyReleased(key);
        GameCanvas.clearKeys();
    }

    static void aimAt(GunPart part) {
        int[] box = part.getBounds();
        int[] aim = game().mode.target;
        int dx = MathUtil.fromFixed(box[0] + box[2] / 2 - aim[0]);
        int dy = MathUtil.fromFixed(box[1] + box[3] / 2 - aim[1]);
        // Holds each key for a quarter of the pixel gap in frames, so a gap of 50 pixels gives 12
        // frames.
        hold(dx > 0 ? Harness.RIGHT : Harness.LEFT, Math.abs(dx) / 4);
        hold(dy > 0 ? Harness.DOWN : Harness.UP, Math.abs(dy) / 4);
    }

    static void aimAndThrow() {
        Layer[] layers = game().view.actors;
        for (int i = 0; i < layers.length; i++) {
            for (int j = 0; layers[i].parts != null && j < layers[i].parts.length; j++) {
                GunPart part = (GunPart) layers[i].parts[j];
                // A target is used only in state 2 with delay at least 40, and thrown at only if
                // after aiming it is still in state 2 with delay above 15.
                if (part.state == 2 && part.delay >= 40 && game().mode.ammo > 0) {
                    aimAt(part);
                    if (part.state == 2 && part.delay > 15) {
                        int ammo = game().mode.ammo;
                        Harness.press(Harness.FIRE);
                        assertEquals(ammo - 1, game().mode.ammo);
                    }
                    return;
                }
            }
        }
        // With no target ready, one frame passes.
        Harness.tick();
    }

    /** Throws every egg at the sky, so the round is failed, and skips the results to the retry dialog. */
    static void throwAllAway() {
        // Forty frames of UP take the crosshair off the targets, so every throw misses.
        hold(Harness.UP, 40);
        while (game().mode.ammo > 0) {
            Harness.press(Harness.FIRE);
        }
        Harness.until(9, 200);
        assertEquals(0, game().starRating);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.dismissInfo();
        assertEquals(6, MenuScreen.dialogId);
    }

    /** Plays round 0 from the map until the results open; returns the score. */
    static int playFirstRound() {
        Harness.toRound();
        while (GameScreen.instance.state == 7) {
            aimAndThrow();
        }
        return game().scores[0];
    }

    /** The pixels where the shots left are written, beside the launcher. */
    static int[] shotsShown() {
        GameMode m = game().mode;
        // A strip 30 pixels wide and one font line high, starting 12 pixels right of the launcher
        // and ending at its top.
        int w = 30, h = Font.getHeight(0), rgb[] = new int[w * h];
        Harness.frame.getRGB(rgb, 0, w, MathUtil.fromFixed(m.origin[0]) + 12, MathUtil.fromFixed(m.origin[1]) - h, w, h);
        return rgb;
    }

    @Test
    public void throwsAtRaisedTargetsUntilTheRoundEnds() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound();
        assertEquals(0, GameController.levelIndex);
        int[] shots = shotsShown();
        Harness.press(Harness.FIRE);
        // One throw changes that strip, since the shots left go down.
        assertFalse(Arrays.equals(shots, shotsShown()));
        boolean banner = false;
        while (GameScreen.instance.state == 7) {
            aimAndThrow();
            banner |= game().isRoundOver();
        }
        assertTrue(banner);
        assertEquals(0, game().mode.ammo);
        // The round must have hits, at least 1000 points and a hit percent of at least 20.
        assertTrue(game().view.hits > 0 && game().scores[0] >= 1000 && game().view.getPercent() >= 20);

        // Round 2 holds a zero-point pickup: speed x2 or x3 (modes 0, 1), or the clock stopped (mode 3).
        GameCanvas.debugMode = true;
        for (int round = 1; round <= 2; round++) {
            Harness.nextRound();
            if (round == 1) {
                // With debug mode on, key 35 ends the second round, which must reach results
                // within 100 frames.
                Harness.press(35);
                Harness.until(9, 100);
            }
        }
        Layer[] layers = game().view.actors;
        // Layers 4 to 6 have a sprite but no parts.
        assertEquals(7, layers.length);
        for (int i = 4; i < 7; i++) {
            assertNotNull(layers[i].sprite);
            assertNull(layers[i].parts);
        }
        GunPart pickup = (GunPart) layers[2].parts[0];
        aimAt(pickup);
        while (pickup.state != 2) {
            Harness.tick();
        }
        int score = game().scores[0];
        Harness.press(Harness.FIRE);
        Harness.ticks(20);
        // The pickup's frame minus 40 is the mode it sets; modes 0 to 3 give speeds 2, 3, 1 and 1.
        int mode = pickup.getCurrentFrame() - 40;
        assertEquals(score, game().scores[0]);
        assertTrue(game().isMode(mode));
        assertEquals(new int[] {2, 3, 1, 1}[mode], game().speed);
        int seconds = game().levelTimer.getTotalSeconds();
        Harness.ticks(40);
        // Over 40 ticks the clock's total seconds stay the same only in mode 3.
        assertEquals(mode == 3, seconds == game().levelTimer.getTotalSeconds());
    }
}
