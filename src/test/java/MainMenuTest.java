/*
 * Opens each main menu item in turn and checks the screen state or dialog it leads to. Items 1 to
 * 3 open screens, item 4 asks before sending a request, and item 5 asks before leaving. Item 0
 * opens the map. The right soft key on the main menu opens the exit dialog, and confirming it must
 * write exactly one record store where none existed.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest {
    /**
     * Steps DOWN until the item is selected, relying on DOWN wrapping from item 5 to item 0 as
     * checked at the start. Then it waits and confirms with the left soft key.
     */
    private static void choose(int item) {
        while (MenuScreen.selectedItem != item) {
            Harness.press(Harness.DOWN);
        }
        Harness.ticks(10);
        Harness.press(Harness.SOFT_LEFT);
        Harness.ticks(30);
    }

    /**
     * Leaves a screen with the right soft key and waits for the main menu, state 4.
     */
    private static void back() {
        Harness.press(Harness.SOFT_RIGHT);
        Harness.until(4, 100);
        Harness.ticks(20);
    }

    @Test
    public void everyItemOpensItsScreenAndExitSavesAndEnds() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        assertEquals(6, MenuScreen.getMenuItemCount());
        Harness.press(Harness.UP);
        assertEquals(5, MenuScreen.selectedItem);
        Harness.press(Harness.DOWN);
        assertEquals(0, MenuScreen.selectedItem);

        choose(1);
        assertEquals(14, GameScreen.instance.state);
        back();
        choose(2);
        assertEquals(11, GameScreen.instance.state);
        back();
        choose(3);
        assertEquals(10, GameScreen.instance.state);
        back();

        choose(4);
        assertEquals(11, MenuScreen.dialogId);
        Harness.answer(true);
        // Answering yes to dialog 11 must issue a request for the games address, which Harness
        // collects.
        assertTrue(Harness.requests.contains("http://localhost/games"));

        choose(5);
        assertEquals(1, MenuScreen.dialogId);
        Harness.answer(false);
        assertEquals(4, GameScreen.instance.state);

        choose(0);
        Harness.until(5, 200);
        Harness.dismissInfo();
        back();

        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(1, MenuScreen.dialogId);
        // No record store exists before the exit dialog is confirmed; confirming creates one.
        assertNull(RecordStore.listRecordStores());
        Harness.answer(true);
        assertEquals(1, RecordStore.listRecordStores().length);
    }
}
