/*
 * In demo mode with buy URLs and messages set, choosing the game above the first map spot opens
 * buy dialog 10 instead of starting it. A long message scrolls with DOWN; yes hands the first URL
 * to platformRequest, which Harness records, and the first game still starts normally.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DemoTest {
    @Test
    public void demoBuildOffersTheBuyPageForEveryGameButTheFirst() throws Exception {
        Harness.boot();
        Harness.toMainMenu();
        GameMIDlet.demoMode = true;
        GameMIDlet.demoUrls = new String[] {"http://localhost/buy", "http://localhost/kaufen"};
        GameMIDlet.demoMessages = new String[] {"Buy the full game?", "Vollversion kaufen?"};
        GameMIDlet.updatePortalState();
        Harness.press(Harness.FIRE);
        Harness.until(5, 200);
        Harness.dismissInfo();

        Harness.press(Harness.UP);
        String offer = "Buy the full game?";
        StringBuffer longOffer = new StringBuffer(offer);
        // Thirteen copies of the offer make the message long enough to need scrolling.
        for (int i = 0; i < 12; i++) {
            longOffer.append(' ').append(offer);
        }
        GameMIDlet.demoMessages[0] = longOffer.toString();
        Harness.press(Harness.FIRE);
        Harness.ticks(10);
        for (int i = 0; i < 10; i++) {
            Harness.press(Harness.DOWN);
        }
        assertTrue(MenuScreen.messageScroll > 0);
        Harness.answer(false);
        GameMIDlet.demoMessages[0] = offer;
        Harness.press(Harness.FIRE);
        assertEquals(10, MenuScreen.dialogId);
        assertEquals("Buy the full game?", MenuScreen.message);
        // Yes passes the first URL to platformRequest and the screen stays on the map, state 5.
        Harness.answer(true);
        assertEquals("http://localhost/buy", Harness.requests.get(0));
        assertEquals(5, GameScreen.instance.state);

        Harness.press(Harness.DOWN);
        // FIRE on this spot reaches the briefing, state 6, with no buy dialog.
        Harness.press(Harness.FIRE);
        assertEquals(6, GameScreen.instance.state);
    }
}
