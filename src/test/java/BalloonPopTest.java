/*
 * Plays balloon pop end to end through Harness, reaching it from the map with two UP presses. In
 * the first round it shoots the balloon nearest the crosshair until the darts run out, checking
 * that each pop adds its points and leaves a matching popup. In the second round it shoots the
 * special balloon to check the speed boost and its 15 second limit, then lets the clock run out,
 * fails the round and declines the retry dialog. The helpers pick a target and lead the crosshair
 * to where the balloon will be when the dart lands.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BalloonPopTest {
    @Test
    public void playsBalloonPopRoundsFromTheMap() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound(Harness.UP, Harness.UP);
        assertEquals(2, GameController.levelIndex);
        GameController gc = GameController.instance;
        assertEquals(20, gc.mode.ammo);

        // Every hit pops its balloon with a popup of the points it adds.
        int hits = 0;
        // State 7 is play; when no balloon is in the window, one frame passes so the rows can
        // scroll new ones in.
        while (GameScreen.instance.state == 7 && gc.mode.ammo > 0) {
            BalloonActor a = pick(0);
            if (a == null) {
                Harness.tick();
                continue;
            }
            int score = gc.scores[0];
            if (shoot(a)) {
                hits++;
                // The score grows by exactly pointsFor of the balloon's frame, and the newest
                // effect is a ScoreEffect of that same frame type.
                assertEquals(score + ScoreEffect.pointsFor(a.getCurrentFrame()), gc.scores[0]);
                assertEquals(a.getCurrentFrame(), ((ScoreEffect) gc.effects.lastElement()).type);
                assertFalse(a.active);
            }
        }
        assertTrue(hits >= 15);
        // The results (state 9) open while the timer still runs, so this round ended because the
        // 20 darts were used up.
        Harness.until(9, 60);
        assertFalse(gc.levelTimer.isExpired());
        assertTrue(gc.starRating > 0);

        // Results, then the next round, which ends on time and fails.
        Harness.nextRound();
        assertEquals(1, gc.levelData.currentLevel);
        assertEquals(20, gc.mode.ammo);
        // The special balloon is a speed pickup: the rows then move speed times as far, for 15 s.
        BalloonActor pickup = null;
        while (GameScreen.instance.state == 7 && (pickup == null || !pickup.popping)) {
            Harness.tick();
            if ((pickup = pick(2)) != null) {
                shoot(pickup);
            }
        }
        assertEquals(0, gc.scores[0]);
        // The pickup scores nothing; frame 40 gives speed 2 and the other pickup frame gives 3.
        assertEquals(pickup.getCurrentFrame() == 40 ? 2 : 3, gc.speed);
        assertRowMoves((BalloonPopLayer) gc.view.actors[0], gc.speed);
        Harness.ticks(GameCanvas.toTicks(15));
        assertEquals(1, gc.speed);
        assertRowMoves((BalloonPopLayer) gc.view.actors[1], 1);

        // From here nothing is shot, so the 60 second clock expires with no points and no stars,
        // and dialog 6 is answered no, which leads back to the map.
        Harness.until(9, GameCanvas.toTicks(60));
        assertTrue(gc.levelTimer.isExpired());
        assertEquals(0, gc.starRating);
        assertEquals(0, gc.scores[0]);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.dismissInfo();
        assertEquals(6, MenuScreen.dialogId);
        Harness.answer(false);
        Harness.until(5, 300);
    }

    /**
     * One tick must move the row's scroll by slot speed times speed. floorMod compares both values
     * modulo the frame width, so wrapping and negative speeds still match: with width 100, slot
     * speed -2 and speed 3, both sides are 94.
     */
    private static void assertRowMoves(BalloonPopLayer row, int speed) {
        int width = row.getFrameWidth();
        int scroll = row.scroll;
        Harness.tick();
        assertEquals(Math.floorMod(row.getSlotSpeed() * speed, width), Math.floorMod(row.scroll - scroll, width));
    }

    /** The active balloon of layer 2 (or else of rows 0 and 1) inside the screen nearest the crosshair. */
    private static BalloonActor pick(int layer) {
        BalloonActor best = null;
        int bestDistance = Integer.MAX_VALUE;
        // With layer 2 only i = 2 runs; with layer 0, rows 0 and 1 are searched.
        for (int i = layer; i < 2 || i == layer; i++) {
            Actor[] parts = GameController.instance.view.actors[i].parts;
            for (int j = 0; j < parts.length; j++) {
                int[] c = Vec2.add(parts[j].getAbsPosition(), parts[j].getOffset());
                int d = Math.abs(c[0] - GameController.instance.mode.target[0]) + Math.abs(c[1] - GameController.instance.mode.target[1]);
                // Positions are fixed point, so 30 << 8 and 146 << 8 are the pixel window the
                // balloon centre must lie in; distance is Manhattan.
                if (parts[j].active && c[0] > 30 << 8 && c[0] < 146 << 8 && d < bestDistance) {
                    best = (BalloonActor) parts[j];
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    /** Steers the crosshair to where the balloon will be when the dart lands, throws and waits for it. */
    private static boolean shoot(BalloonActor a) {
        GameMode m = GameController.instance.mode;
        for (int i = 0; i < 100 && a.active; i++) {
            int[] c = Vec2.add(a.getAbsPosition(), a.getOffset());
            // The dart's flight is estimated as the larger axis distance from the launcher divided
            // by flightStep, plus 2 frames, and the aim leads along x by slot speed times game
            // speed times that many frames.
            int flight = Math.max(Math.abs(c[0] - m.origin[0]), Math.abs(c[1] - m.origin[1])) / GameMode.flightStep + 2;
            int dx = c[0] + a.owner.getSlotSpeed() * GameController.instance.speed * flight - m.target[0];
            int dy = c[1] - m.target[1];
            // Fires once the lead point is within 1024 (4 pixels) on both axes, otherwise steps
            // toward it along the axis with the larger gap.
            int key = Math.abs(dx) <= 1024 && Math.abs(dy) <= 1024 ? Harness.FIRE
                    : Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? Harness.LEFT : Harness.RIGHT) : (dy < 0 ? Harness.UP : Harness.DOWN);
            GameMIDlet.screen.keyPressed(key);
            Harness.tick();
            GameMIDlet.screen.keyReleased(key);
            GameCanvas.clearKeys();
            if (key == Harness.FIRE) {
                // Waits up to 40 frames for the view to go idle before reporting whether the
                // balloon started popping.
                for (int k = 0; k < 40 && !GameController.instance.view.isIdle(); k++) {
                    Harness.tick();
                }
                return a.popping;
            }
        }
        return false;
    }
}
