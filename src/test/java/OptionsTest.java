/*
 * Opens the options list from the main menu and works its first three items. The first item
 * toggles the sound bits and swaps its label. The second switches language, which changes the
 * string under the same text index. The third resets progress only after a yes in dialog 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundFlipsLanguageSwitchesAndResetZeroesProgress() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        LevelData player = GameController.instance.levelData;
        Harness.press(Harness.DOWN);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.until(14, 60);
        Harness.ticks(20);

        // The low two bits of flags start clear; one FIRE on item 0 sets both and swaps its label
        // from text 47 to text 46.
        assertEquals(0, GameMIDlet.flags & 3);
        assertSame(Strings.get(47), MenuScreen.listItems[0]);
        Harness.press(Harness.FIRE);
        Harness.ticks(20);
        assertEquals(3, GameMIDlet.flags & 3);
        assertSame(Strings.get(46), MenuScreen.listItems[0]);

        // Text 3 is kept from before the switch, so the language change shows as a different
        // string under the same index.
        String english = Strings.get(3);
        Harness.press(Harness.DOWN);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.ticks(20);
        assertEquals(1, GameMIDlet.languageIndex);
        assertFalse(english.equals(Strings.get(3)));
        assertSame(Strings.get(0), MenuScreen.listItems[1]);

        // Progress is set to nonzero values so the reset can be seen. A no in dialog 2 leaves
        // tickets at 42, while a yes zeroes tickets, the score, flag 4 and the unlocked hint.
        player.tickets = 42;
        player.highScores[2] = 900;
        player.setFlag(4, (byte) 2);
        MenuScreen.infoBox.unlocked[7] = true;
        Harness.press(Harness.DOWN);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.ticks(10);
        assertEquals(2, MenuScreen.dialogId);
        Harness.answer(false);
        assertEquals(42, player.tickets);
        Harness.ticks(10);
        Harness.press(Harness.FIRE);
        Harness.answer(true);
        assertEquals(0, player.tickets);
        assertEquals(0, player.highScores[2]);
        assertEquals(0, player.getFlag(4));
        assertFalse(MenuScreen.infoBox.unlocked[7]);
    }
}
