import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the MIDlet on MicroEmulator's headless J2SE device in this JVM (system class loader, memory RMS), stops
 * the canvas thread and lets a test drive GameScreen.tick() and the canvas paint with the device's key codes.
 */
public final class Harness {
    /**
     * Key codes of the default emulator device for the arrows, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Static, and platformRequest fills it in order. Nothing shown clears it, so it keeps its
     * entries across tests run in the same JVM.
     */
    public static final List requests = new ArrayList();
    /**
     * Off-screen image the canvas paints into on every tick. Tests read its pixels.
     */
    public static Image frame;

    private Harness() {
    }

    public static void boot() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            // Records the URL instead of opening anything.
            public boolean platformRequest(String url) { requests.add(url); return false; }
        };
        Common common = new Common(context);
        List params = new ArrayList();
        // The system class loader lets tests reach the MIDlet's statics directly. Memory RMS keeps
        // record stores only inside this JVM.
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add("Program.jad");
        params.add("GameMIDlet");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        // Polls for up to 200 × 20 ms = 4 s until the MIDlet has built its screen and GameScreen
        // instance.
        for (int i = 0; i < 200 && (GameMIDlet.screen == null || GameScreen.instance == null); i++) {
            Thread.sleep(20);
        }
        // The sleeps let the canvas thread start and then stop after hideNotify. Otherwise it
        // would tick alongside the test.
        Thread.sleep(500);
        GameMIDlet.screen.hideNotify();
        Thread.sleep(200);
        GameCanvas.clearKeys();
        // Created only after boot, when the screen size is known.
        frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /** One frame: the state's tick, then the canvas paints it. */
    public static void tick() {
        // The tick runs before the paint, so each frame shows the state it just produced.
        GameScreen.instance.tick();
        Graphics g = frame.getGraphics();
        GameMIDlet.screen.paint(g);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Holds the key for one frame, then lets it go and runs a few frames. */
    public static void press(int keyCode) {
        // Exactly one frame sees the key down. Three more frames follow so the reaction can show.
        GameMIDlet.screen.keyPressed(keyCode);
        tick();
        GameMIDlet.screen.keyReleased(keyCode);
        GameCanvas.clearKeys();
        ticks(3);
    }

    /** Runs frames until the screen is in the state, or fails after max frames. */
    public static void until(int state, int max) {
        // With max 0 it only checks the state. On failure, the message names the state actually
        // reached.
        for (int i = 0; i < max && GameScreen.instance.state != state; i++) {
            tick();
        }
        if (GameScreen.instance.state != state) {
            throw new AssertionError("state " + GameScreen.instance.state + " instead of " + state);
        }
    }

    /** Runs frames until no popup is moving or open. */
    public static void settle() {
        // Gives up silently after 200 frames. Callers assert afterwards if it matters.
        for (int i = 0; i < 200 && MenuScreen.state != -1; i++) {
            tick();
        }
    }

    /** Turns the info box's pages with fire until it closes. */
    public static void dismissInfo() {
        // At most 10 pages, with 10 frames before each fire so the page is ready to turn.
        for (int i = 0; i < 10 && MenuScreen.popupOpen; i++) {
            ticks(10);
            press(FIRE);
        }
        settle();
    }

    /** From the main menu over the map (the keys lead to the game's spot) through Start, loading and the briefing. */
    public static void toRound(int... keys) {
        press(FIRE);
        until(5, 400);
        dismissInfo();
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        press(FIRE);
        until(6, 100);
        ticks(20);
        press(FIRE);
        until(7, 300);
        dismissInfo();
    }

    /** From the results: fire skips the count-up, fire again shows the info box, then continue to the next round's play. */
    public static void nextRound() {
        press(FIRE);
        press(FIRE);
        dismissInfo();
        press(FIRE);
        until(7, 300);
        dismissInfo();
    }

    /** Answers the open dialog: yes with fire, no with the right soft key, then lets it close. */
    public static void answer(boolean yes) {
        ticks(10);
        press(yes ? FIRE : SOFT_RIGHT);
        // Same wait as settle. Tests check the dialog's outcome right after.
        for (int i = 0; i < 200 && MenuScreen.state != -1; i++) {
            tick();
        }
    }

    /** From the start to the main menu on a first start: language list, sound question, title. */
    public static void toMainMenu() {
        // State 20 is the language list and 2 the sound question, which is answered no. State 3 is
        // the title, and 4 the main menu.
        until(20, 200);
        ticks(20);
        press(SOFT_LEFT);
        until(2, 50);
        answer(false);
        until(3, 50);
        ticks(10);
        press(FIRE);
        until(4, 10);
        ticks(20);
    }
}
