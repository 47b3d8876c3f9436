import static org.junit.Assert.*;

import org.junit.Test;

public class EggTossTest {
    private static GameController game() {
        return GameController.instance;
    }

    private static void key(int key) {
        Harness.press(key);
    }

    private static void fire() {
        Harness.press(Harness.FIRE);
    }

    private static void hold(int key, int frames) {
        GameMIDlet.screen.keyPressed(key);
        Harness.ticks(frames);
        GameMIDlet.screen.keyReleased(key);
        GameCanvas.clearKeys();
    }

    private static void dismissBox() {
        Harness.ticks(20);
        for (int i = 0; i < 10 && MenuScreen.state == 0; i++) {
            fire();
            Harness.ticks(10);
        }
    }

    private static void aimAt(GunPart part) {
        int[] box = part.getBounds();
        int[] aim = game().mode.target;
        int dx = MathUtil.fromFixed(box[0] + box[2] / 2 - aim[0]);
        int dy = MathUtil.fromFixed(box[1] + box[3] / 2 - aim[1]);
        hold(dx > 0 ? Harness.RIGHT : Harness.LEFT, Math.abs(dx) / 4);
        hold(dy > 0 ? Harness.DOWN : Harness.UP, Math.abs(dy) / 4);
    }

    private static void aimAndThrow() {
        Layer[] layers = game().view.actors;
        for (int i = 0; i < layers.length; i++) {
            for (int j = 0; j < layers[i].parts.length; j++) {
                GunPart part = (GunPart) layers[i].parts[j];
                if (part.state == 2 && part.delay >= 40 && game().mode.ammo > 0) {
                    aimAt(part);
                    if (part.state == 2 && part.delay > 15) {
                        int ammo = game().mode.ammo;
                        fire();
                        assertEquals(ammo - 1, game().mode.ammo);
                    }
                    return;
                }
            }
        }
        Harness.tick();
    }

    private static void throwAllAway() {
        hold(Harness.UP, 40);
        while (game().mode.ammo > 0) {
            fire();
        }
        Harness.until(9, 200);
        assertEquals(0, game().state);
        fire();
        fire();
        dismissBox();
        assertEquals(6, MenuScreen.dialogId);
    }

    @Test
    public void roundsArePlayedPausedPassedFailedAndFollowedToTheMap() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        fire();
        Harness.until(5, 200);
        dismissBox();
        fire();
        Harness.until(6, 50);
        Harness.ticks(30);
        int tickets = game().levelData.totalScore;
        fire();
        Harness.until(15, 50);
        assertEquals(tickets - 1, game().levelData.totalScore);
        Harness.until(7, 200);
        assertEquals(0, MenuScreen.state);
        dismissBox();
        boolean banner = false;
        while (GameScreen.instance.state == 7) {
            aimAndThrow();
            banner |= game().isPaused();
        }
        assertTrue(banner);
        int score = game().scores[0];
        assertTrue(game().view.kills > 0 && score >= 1000 && game().view.getPercent() >= 20 && game().state > 0);
        assertEquals(tickets - 1 + score / 1000, game().levelData.totalScore);
        assertTrue(score == game().levelData.highScores[0] && game().levelData.getFlag(7) == 1);
        fire();
        assertEquals(score, game().scores[1]);
        fire();
        dismissBox();
        fire();
        Harness.until(7, 200);
        assertEquals(1, game().levelData.currentLevel);
        dismissBox();

        Harness.ticks(30);
        key(Harness.SOFT_RIGHT);
        assertTrue(game().isLoading);
        int seconds = game().levelTimer.getTotalSeconds();
        String sound = MenuScreen.listItems[1];
        Harness.ticks(100);
        key(Harness.DOWN);
        fire();
        Harness.ticks(20);
        assertFalse(sound.equals(MenuScreen.listItems[1]));
        key(Harness.DOWN);
        fire();
        Harness.until(11, 50);
        key(Harness.SOFT_RIGHT);
        assertTrue(GameScreen.instance.state == 7 && game().isLoading);
        assertEquals(seconds, game().levelTimer.getTotalSeconds());
        Harness.ticks(20);
        for (int dialog = 7; dialog >= 3; dialog -= 4) {
            key(Harness.UP);
            fire();
            Harness.ticks(10);
            assertEquals(dialog, MenuScreen.dialogId);
            Harness.answer(false);
        }
        for (int i = 0; i < 3; i++) {
            key(Harness.UP);
        }
        fire();
        Harness.ticks(40);
        assertFalse(game().isLoading);
        assertTrue(game().levelTimer.getTotalSeconds() < seconds);

        throwAllAway();
        Harness.answer(true);
        Harness.until(7, 200);
        assertTrue(game().levelData.currentLevel == 1 && game().mode.ammo == 20);
        dismissBox();
        throwAllAway();
        Harness.answer(false);
        Harness.until(5, 300);

        GameCanvas.debugMode = true;
        dismissBox();
        for (int round = 0; round <= 11; round++) {
            fire();
            if (round == 0) {
                Harness.until(6, 50);
                Harness.ticks(30);
                fire();
            }
            Harness.until(7, 200);
            assertEquals(round, game().levelData.currentLevel);
            assertEquals(round == 5 || round == 11, game().levelData.isBonusLevel());
            dismissBox();
            if (round == 2) {
                GunPart pickup = (GunPart) game().view.actors[2].parts[0];
                aimAt(pickup);
                while (pickup.state != 2) {
                    Harness.tick();
                }
                fire();
                Harness.ticks(20);
                int mode = pickup.getCurrentFrame() - 40;
                assertTrue(game().isMode(mode) && game().speed == new int[] {2, 3, 1, 1}[mode]);
                seconds = game().levelTimer.getTotalSeconds();
                Harness.ticks(40);
                assertEquals(mode == 3, seconds == game().levelTimer.getTotalSeconds());
            }
            key(35);
            Harness.until(9, 100);
            fire();
            fire();
            dismissBox();
        }
        Harness.until(5, 300);
    }
}
