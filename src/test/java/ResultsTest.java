/*
 * Wins the first round and checks the results payout, the round's prize flag and the skip of the
 * count-up. It then fails round 2 twice, once retrying and once returning to the map. Finally, in
 * debug mode it plays rounds 0 to 11 in a row, checking the current level and which rounds are
 * bonus ones.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultsTest {
    @Test
    public void resultsCountUpPayClaimTheRoundsPrizeRetryAndLeadToTheNextRounds() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        LevelData player = GameController.instance.levelData;
        // Flag 7 is set to 1 by the first win; later the test sets it to 2 and expects it kept
        // through all rounds.
        int reward = 7;
        int score = EggTossTest.playFirstRound();
        GameController game = GameController.instance;
        assertEquals(9, GameScreen.instance.state);
        assertTrue(game.starRating > 0);
        int tickets = player.tickets;
        // Tickets are 14, the 15 less the one taken at start, plus one per full 1000 points; a
        // score of 2500 gives 14 + 2 = 16.
        assertEquals(14 + score / 1000, tickets);
        assertEquals(score, player.highScores[0]);
        assertEquals(1, player.getFlag(reward));
        // One frame into the results the shown score is still counting up; SOFT_LEFT jumps to the
        // full score and subState 4.
        Harness.tick();
        assertTrue(game.scores[1] < score);
        Harness.press(Harness.SOFT_LEFT);
        assertEquals(score, game.scores[1]);
        assertEquals(4, GameScreen.instance.subState);
        Harness.press(Harness.FIRE);
        Harness.dismissInfo();
        Harness.press(Harness.FIRE);
        Harness.until(7, 300);
        assertEquals(1, player.currentLevel);
        assertEquals(score, player.highScores[0]);
        Harness.dismissInfo();

        // Throwing every shot away fails the round with tickets unchanged. Yes retries round 1
        // with its full shot count, and no returns to the map.
        EggTossTest.throwAllAway();
        assertEquals(tickets, player.tickets);
        Harness.answer(true);
        Harness.until(7, 300);
        assertEquals(1, player.currentLevel);
        assertEquals(player.shotCounts[1], game.mode.ammo);
        Harness.dismissInfo();
        EggTossTest.throwAllAway();
        Harness.answer(false);
        Harness.until(5, 300);
        Harness.dismissInfo();

        player.setFlag(reward, (byte) 2);
        player.currentLevel = 0;
        // With debugMode set, key code 35 leads to results within 100 frames, so every round is
        // reached quickly; rounds 5 and 11 must be bonus rounds.
        GameCanvas.debugMode = true;
        for (int round = 0; round <= 11; round++) {
            Harness.press(Harness.FIRE);
            // Only the first start from the map passes through state 6 and needs a second FIRE.
            if (round == 0) {
                Harness.until(6, 10);
                Harness.ticks(20);
                Harness.press(Harness.FIRE);
            }
            Harness.until(7, 300);
            assertEquals(round, player.currentLevel);
            assertEquals(round == 5 || round == 11, player.isBonusLevel());
            Harness.dismissInfo();
            Harness.press(35);
            Harness.until(9, 100);
            Harness.press(Harness.FIRE);
            Harness.press(Harness.FIRE);
            Harness.dismissInfo();
        }
        Harness.until(5, 300);
        assertEquals(2, player.getFlag(reward));
    }
}
