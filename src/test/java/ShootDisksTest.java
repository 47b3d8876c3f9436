/*
 * Plays the disk round reached by UP then RIGHT from the map with a simple aiming bot. Each frame
 * the bot steers the crosshair toward where the tracked disk should be when a shot lands, and
 * fires when close with no shot in flight. It checks disk motion, a forced prize frame and
 * crosshair speed. It then shoots the pickup, checks the bonus and its length, and finishes the
 * round on shots. Round 2 is left to run out of time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShootDisksTest {
    /**
     * The disk and location seen by the previous aim call, used to estimate the disk's per-frame
     * velocity.
     */
    private static Actor lastDisk;
    private static int[] last;

    private static GameController game() {
        return GameController.instance;
    }

    private static void key(int code) {
        GameMIDlet.screen.keyPressed(code);
    }

    /** One frame: the crosshair moves to where the disk will be when a shot lands; fire when on it and no shot flies. */
    private static void aim(DiskActor d) {
        GameCanvas.clearKeys();
        GameMode m = game().mode;
        // Lead in frames is the larger axis distance from shot origin to crosshair, divided by 4
        // and by the flight step, plus one; 3200 with flightStep 100 gives 3200 / 4 / 100 + 1 = 9.
        int lead = Math.max(Math.abs(m.origin[0] - m.target[0]), Math.abs(m.origin[1] - m.target[1])) / 4 / GameMode.flightStep + 1;
        int vx = 0, vy = 0;
        // Velocity is used only for the same disk moving less than 16 pixels, in fixed point,
        // since last frame; otherwise it stays zero and no lead is added.
        if (d == lastDisk && Vec2.length(d.location[0] - last[0], d.location[1] - last[1]) < MathUtil.toFixed(16)) {
            vx = d.location[0] - last[0];
            vy = d.location[1] - last[1];
        }
        lastDisk = d;
        last = Vec2.copy(d.location);
        // Pixel offsets of the predicted disk from the crosshair: the bot moves only on an axis
        // more than 2 pixels off, and fires when the summed offset is under 6.
        int x = MathUtil.fromFixed(d.location[0] + vx * lead - m.target[0]);
        int y = MathUtil.fromFixed(d.location[1] + vy * lead - m.target[1]);
        if (x < -2) key(Harness.LEFT);
        if (x > 2) key(Harness.RIGHT);
        if (y < -2) key(Harness.UP);
        if (y > 2) key(Harness.DOWN);
        if (Math.abs(x) + Math.abs(y) < 6 && game().view.isIdle()) key(Harness.FIRE);
        Harness.tick();
        GameCanvas.clearKeys();
    }

    /**
     * Aims for at most 200 frames and requires the disk to be knocked inactive.
     */
    private static void shoot(DiskActor d) {
        for (int i = 0; i < 200 && d.active; i++) aim(d);
        assertFalse(d.active);
    }

    /**
     * Returns the active disk nearest the crosshair by summed axis distance in pixels, counting
     * only disks strictly inside 0..176 by 0..204; it returns null when none qualifies and skips
     * layers without parts.
     */
    private static DiskActor nearest() {
        DiskActor best = null;
        int bd = Integer.MAX_VALUE;
        Layer[] layers = ShootDisksScreen.instance.actors;
        for (int i = 0; i < layers.length; i++)
            for (int j = 0; layers[i].parts != null && j < layers[i].parts.length; j++) {
                DiskActor d = (DiskActor) layers[i].parts[j];
                int[] p = Vec2.toPixels(d.location), t = Vec2.toPixels(game().mode.target);
                int dist = Math.abs(p[0] - t[0]) + Math.abs(p[1] - t[1]);
                if (d.active && p[0] > 0 && p[0] < 176 && p[1] > 0 && p[1] < 204 && dist < bd) {
                    bd = dist;
                    best = d;
                }
            }
        return best;
    }

    @Test
    public void playsRoundsFromTheMapWithBonusResultsAndNextRound() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        Harness.toRound(Harness.UP, Harness.RIGHT);
        assertEquals(4, GameController.levelIndex);
        assertEquals(0, game().levelData.currentLevel);
        ShootDisksScreen view = (ShootDisksScreen) game().view;
        assertEquals(20, game().mode.ammo);

        // A left-launcher disk rises to the right along its path at its layer's speed.
        Harness.ticks(2);
        // Takes part 0 of layer 0 if active, else part 1.
        DiskActor disk = (DiskActor) view.actors[0].parts[view.actors[0].parts[0].active ? 0 : 1];
        int[] was = Vec2.copy(disk.location);
        Harness.tick();
        // Distance moved in one frame must match the layer's slot speed within 2.
        assertEquals(view.actors[0].getSlotSpeed(), Vec2.length(disk.location[0] - was[0], disk.location[1] - was[1]), 2);
        assertTrue(disk.location[0] > was[0] && disk.location[1] < was[1]);

        game().levelData.setFlag(8, (byte) 2);
        boolean prize8 = false;
        // Calls findFrame repeatedly, up to 500 times, until it yields frame 28 while flag 8 is 2.
        for (int i = 0; i < 500 && !prize8; i++) prize8 = disk.getFrameAt(disk.findFrame()) == 28;
        assertTrue(prize8);
        game().levelData.setFlag(8, (byte) 0);

        // Five frames of RIGHT move the crosshair 20 pixels in fixed point, 4 per frame.
        int x = game().mode.target[0];
        key(Harness.RIGHT);
        Harness.ticks(5);
        GameCanvas.clearKeys();
        assertEquals(x + MathUtil.toFixed(20), game().mode.target[0]);

        // The pickup (code 49) starts the bonus: hit disks are launched again at once.
        DiskActor pickup = (DiskActor) view.actors[2].parts[0];
        assertEquals(49, pickup.getCurrentFrame());
        shoot(pickup);
        int bonusTick = view.tick;
        assertTrue(view.bonus);
        assertTrue(game().isMode(9));
        assertEquals(0, game().scores[0]);

        // During the bonus a hit disk scores its frame's points and adds a ScoreEffect of that
        // type. By the next frame it is active again at path index 0.
        disk = nearest();
        int code = disk.getCurrentFrame();
        shoot(disk);
        assertEquals(ScoreEffect.pointsFor(code), game().scores[0]);
        assertEquals(code, ((ScoreEffect) game().effects.lastElement()).type);
        Harness.tick();
        assertTrue(disk.active);
        assertEquals(0, disk.pathIndex);

        while (view.bonus && view.tick < bonusTick + 400) Harness.tick();
        assertEquals(300, view.tick - bonusTick, 2);
        assertFalse(game().isMode(9));

        // The round ends on shots; passed, it goes on to round 2.
        for (int i = 0; i < 3000 && GameScreen.instance.state == 7; i++) {
            DiskActor d = nearest();
            if (d != null) aim(d); else Harness.tick();
        }
        assertEquals(9, GameScreen.instance.state);
        assertEquals(0, game().mode.ammo);
        assertFalse(game().levelTimer.isExpired());
        assertTrue(game().scores[0] >= game().levelData.goalScores[0]);
        assertTrue(game().starRating > 0);
        Harness.nextRound();
        assertEquals(1, game().levelData.currentLevel);
        assertEquals(game().levelData.shotCounts[1], game().mode.ammo);
        assertFalse(ShootDisksScreen.instance.bonus);

        // Without shooting, round 2 ends on time and fails.
        Harness.until(9, 1000);
        assertTrue(game().levelTimer.isExpired());
        assertEquals(game().levelData.shotCounts[1], game().mode.ammo);
        assertEquals(0, game().starRating);
    }
}
