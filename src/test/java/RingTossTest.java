/*
 * Plays the ring toss round reached by UP from the map, as a player would. It waits for a thrower
 * in given slots to aim, waits for the swinging aim to point at it, holds FIRE until the power
 * matches the distance, and releases. Slots 2 and 3 are hit first to check the countdown of
 * remaining hits, which scores nothing. Slots 0 and 1 then take the rest of the shots, each adding
 * points for the thrower's frame. The round must end at 100 percent and lead to round 2 with 10
 * shots and a zero score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RingTossTest {
    private static GameController game() {
        return GameController.instance;
    }

    /** Waits for a thrower in slots lo..hi (of the round's one layer) that aims for more than time ticks. */
    private static ThrowerActor aiming(int lo, int hi, int time) {
        // Checks every frame for up to 400 frames; slots are scanned from lo upward, so the lowest
        // qualifying slot wins.
        for (int i = 0; i < 400; i++) {
            Actor[] parts = game().view.actors[0].parts;
            for (int j = lo; j <= hi; j++) {
                ThrowerActor t = (ThrowerActor) parts[j];
                if (t.state == 2 && t.delay > time) {
                    return t;
                }
            }
            Harness.tick();
        }
        throw new AssertionError("no thrower aims");
    }

    /** Runs frames while the thrower stays in the state, at most 15 seconds. */
    private static void during(ThrowerActor t, int state) {
        for (int i = 0; i < 300 && t.state == state; i++) {
            Harness.tick();
        }
    }

    /** As a player: waits for the swing to point at the thrower, holds fire to its distance, lets go. */
    private static void throwAt(ThrowerActor t, boolean overcharge) {
        RingTossMode aim = (RingTossMode) game().mode;
        int[] p = t.getPosition();
        // The target point is the thrower's position raised by its height, relative to the aim
        // origin; d is that distance, which the power is later matched against.
        int dx = p[0] - aim.origin[0], dy = p[1] - t.getHeight() - aim.origin[1], d = Vec2.length(dx, dy);
        // atan2(dx, -dy) gives the angle from straight up toward +x: a target level with the
        // origin on the right (dx > 0, dy = 0) gives 90, and one straight above gives 0.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        // Waits up to 60 frames for the swing to come within 2 degrees of the target.
        for (int i = 0; i < 60 && Math.abs(aim.swingAngle - angle) > 2; i++) {
            Harness.tick();
        }
        // Shot count and swing are kept to check that one shot is used and that holding fire
        // freezes the swing.
        int shots = aim.ammo, swing = aim.swingAngle;
        GameMIDlet.screen.keyPressed(Harness.FIRE);
        Harness.tick();
        if (overcharge) {
            // Overcharging drives power up to maxPower; one frame later it has dropped below
            // maxPower but stays above minPower.
            for (int i = 0; i < 30 && aim.power < RingTossMode.maxPower; i++) {
                Harness.tick();
            }
            assertEquals(RingTossMode.maxPower, aim.power);
            Harness.tick();
            assertTrue(aim.power < RingTossMode.maxPower && aim.power > aim.minPower);
        }
        // Then holds until the power is within 5, in fixed point, of the distance d.
        for (int i = 0; i < 50 && Math.abs(aim.power - d) > MathUtil.toFixed(5); i++) {
            Harness.tick();
        }
        assertEquals(swing, aim.swingAngle);
        GameMIDlet.screen.keyReleased(Harness.FIRE);
        GameCanvas.clearKeys();
        Harness.tick();
        assertEquals(shots - 1, aim.ammo);
        // The release must start exactly one flight effect; the loop then waits up to 40 frames
        // for the view to go idle.
        assertEquals(1, game().view.effects.size());
        for (int i = 0; i < 40 && !game().view.isIdle(); i++) {
            Harness.tick();
        }
    }

    @Test
    public void ringTossRoundFromTheMapToTheNextRound() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound(Harness.UP);
        LevelData player = game().levelData;
        assertEquals(1, GameController.levelIndex);
        RingTossMode aim = (RingTossMode) game().mode;
        assertEquals(10, aim.ammo);
        // The speed prizes (targets 20..22) do nothing in ring toss, so none of its targets is one.
        for (int i = 0; i < player.objectFlags.length; i++)
            for (int j = 0; j < player.objectFlags[i].length; j++)
                assertFalse(Constants.isTargetFrame(player.objectFlags[i][j]) && player.objectFlags[i][j] <= 22);

        // Over 50 idle frames the aim vector's x must reach both sides of zero, while power stays
        // at its minimum.
        int left = 0, right = 0;
        for (int i = 0; i < 50; i++) {
            Harness.tick();
            left = Math.min(left, aim.aimVector[0]);
            right = Math.max(right, aim.aimVector[0]);
        }
        assertTrue(left < 0 && right > 0);
        assertEquals(aim.minPower, aim.power);

        ThrowerActor t = null;
        // Slot s starts with s hits remaining, and slot 2 takes an overcharged throw. Each hit
        // lowers the count by one and puts the thrower in state 3, then back to aiming (state 2)
        // without being released.
        for (int slot = 2; slot <= 3; slot++) {
            t = aiming(slot, slot, 135);
            assertEquals(slot, t.remaining);
            throwAt(t, slot == 2);
            assertEquals(slot - 1, t.remaining);
            assertEquals(3, t.state);
            during(t, 3);
            assertEquals(2, t.state);
            assertFalse(t.released);
        }
        // With its last hit taken, the slot 3 thrower goes from aiming to state 4 and then 0.
        during(t, 2);
        assertEquals(4, t.state);
        during(t, 4);
        assertEquals(0, t.state);
        assertEquals(0, game().scores[0]);

        // Each remaining shot aims at slot 0 or 1. Such a thrower is released, passes through
        // state 3 to 5, and adds ScoreEffect.pointsFor of its frame.
        while (aim.ammo > 0) {
            t = aiming(0, 1, 100);
            int score = game().scores[0];
            throwAt(t, false);
            assertEquals(3, t.state);
            assertTrue(t.released);
            during(t, 3);
            assertEquals(5, t.state);
            assertEquals(score + ScoreEffect.pointsFor(t.getCurrentFrame()), game().scores[0]);
        }
        // The round must not end while the last released thrower is still leaving; it finishes in
        // state 4, above the top of the screen.
        for (int i = 0; i < 100 && t.released; i++) {
            assertFalse(game().isRoundOver());
            Harness.tick();
        }
        assertEquals(4, t.state);
        assertTrue(t.offsetY < MathUtil.toFixed(-BaseScreen.height));
        assertEquals(10, game().view.hits);
        assertEquals(100, game().view.getPercent());
        int score = game().scores[0];
        Harness.until(9, 100);
        assertTrue(score >= 8 * 400 && game().starRating > 0);

        // Presses FIRE every 20 frames, at most 10 times, until the results close.
        for (int i = 0; i < 10 && GameScreen.instance.state == 9; i++) {
            Harness.ticks(20);
            Harness.press(Harness.FIRE);
        }
        Harness.until(7, 200);
        assertEquals(1, player.currentLevel);
        assertEquals(10, game().mode.ammo);
        assertEquals(0, game().scores[0]);
        assertEquals(1, game().view.actors[0].parts[0].itemCode);
    }
}
