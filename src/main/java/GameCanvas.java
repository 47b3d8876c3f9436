/*
 * The loop thread calls gameScreen.tick(), then repaint() and serviceRepaints(), so each frame is
 * drawn before the next tick starts. It then sleeps for the rest of a 1000 / FPS millisecond
 * frame. Key state lives in two static bit sets. keyPressed sets a key's bit in both sets,
 * keyReleased clears it only from held, and each tick ends by masking keys with held. Screen size,
 * key bits and the engine reference are static, so other classes read them without holding a
 * canvas.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas: it sizes the screen, creates the GameScreen and runs its tick() and
 * render() in a loop of its own thread, holds the key bits, and serves the game as engine for
 * loading, sound and platform requests.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * perFrame and toTicks scale by this, so speeds and timers follow it.
     */
    public static final int FPS = 20;

    public static int screenWidth;
    public static int screenHeight;
    public static int frameCount;
    public static GameCanvas engine;
    public static boolean extendedMenu;
    public static boolean debugMode = false;
    public static boolean slowEasing = false;
    public static int speedScale = 1;
    public static String appVersion;

    /**
     * keys holds the presses the game sees this tick; held holds the keys still down.
     */
    private static int keys;
    private static int held;

    public GameScreen gameScreen;
    private final GameMIDlet midlet;
    private Thread thread;
    private boolean running;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the size is read, so the width and height cover the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        engine = this;
        appVersion = midlet.getAppProperty("MIDlet-Version");
        this.gameScreen = new GameScreen();
    }

    public final void showNotify() {
        // The null check keeps a second showNotify from starting a second loop.
        if (this.thread == null) {
            this.running = true;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void hideNotify() {
        // Nulling the thread makes the loop test in run() fail, so the old thread exits. Clearing
        // the keys stops a press made before hiding from firing after the canvas shows again.
        this.running = false;
        this.thread = null;
        clearKeys();
    }

    /**
     * Ends the loop and keeps the player's progress for the next start.
     */
    public final void shutdown() {
        hideNotify();
        // Progress is saved only when a player exists and MenuScreen's info box has been created.
        if (this.gameScreen.getPlayer() != null && MenuScreen.infoBox != null) {
            this.gameScreen.getPlayer().saveProgress();
        }
    }

    public final void run() {
        Thread current = Thread.currentThread();
        // Checking the thread identity lets a thread from before a hide and show exit, even though
        // running was set true again for the new thread.
        while (this.running && this.thread == current) {
            long start = System.currentTimeMillis();
            this.gameScreen.tick();
            // A tap released before the tick still counts for that one tick. A key that is still
            // down keeps its bit, and a key that was released loses its bit.
            keys &= held;
            repaint();
            serviceRepaints();
            // Example: a 30 ms tick waits 50 - 30 = 20 ms. A tick over 50 ms still sleeps 1 ms so
            // other threads can run.
            long wait = 1000 / FPS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected final void paint(Graphics g) {
        // Static drawing code such as Font.drawString reads this Graphics.
        GameMIDlet.graphics = g;
        frameCount++;
        this.gameScreen.render(g);
    }

    protected final void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keys |= bit;
        held |= bit;
    }

    protected final void keyReleased(int keyCode) {
        held &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        // The raw codes are checked before game actions. Star and pound give bit 0 outside debug
        // mode, so they are ignored.
        switch (keyCode) {
            case -6:
                return 1024;
            case -7:
                return 2048;
            case KEY_NUM0:
                return 16384;
            case KEY_STAR:
                return debugMode ? 4096 : 0;
            case KEY_POUND:
                return debugMode ? 8192 : 0;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code it does not know, and that
            // is treated as no action.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ignored) {
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 256;
        }
        return 0;
    }

    public static final void clearKeys() {
        keys = 0;
        held = 0;
    }

    public static final boolean isKeyDown(int mask) {
        return (keys & mask) != 0;
    }

    public static final boolean anyKeyPressed() {
        return keys != 0;
    }

    public static final boolean firePressed() {
        return isConfirmPressed(true);
    }

    public static final boolean isConfirmPressed(boolean withSoftKey) {
        // With the soft key, fire (256) or the -6 key's bit (1024) confirms.
        return isKeyDown(withSoftKey ? 256 | 1024 : 256);
    }

    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static final void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static final DataInputStream openStream(String path) {
        return new DataInputStream(GameCanvas.class.getResourceAsStream(path));
    }

    public static final AnimationData loadAnimation(String path) {
        DataInputStream in = openStream(path);
        AnimationData animation = new AnimationData(in);
        // The stream is closed whether or not AnimationData read it fully, as that constructor
        // swallows read errors.
        DataReader.close(in);
        return animation;
    }

    /**
     * Speeds are tuned for 20 frames a second and rescaled to FPS.
     */
    public static final int perFrame(int value) {
        // At FPS 20 values pass through unchanged. At FPS 10, perFrame(512) would give 1024.
        return value * 20 / FPS;
    }

    public static final int toTicks(int seconds) {
        // Example: toTicks(3) is 60 frames at FPS 20.
        return seconds * FPS;
    }

    public static final void setSoundEnabled(boolean on) {
        GameMIDlet.setFlag(3, on ? 3 : 0);
    }

    public final void toggleSound() {
        // Sound is turned on when both low bits of GameMIDlet.flags are clear, and off otherwise.
        setSoundEnabled((GameMIDlet.flags & 3) == 0);
    }

    public final void playSound(int id, int channel, int loops) {
        // channel is not passed on to the player.
        SoundPlayer.play(id, loops);
    }

    public final void startMusic() {
        SoundPlayer.play(5);
    }

    public final void stopMusic() {
        SoundPlayer.stopAll();
    }

    public final void vibrate() {
        this.midlet.display.vibrate(40);
    }

    public final void openBuyPage() {
        request(GameMIDlet.demoUrls[GameMIDlet.languageIndex]);
    }

    public final void openMoreGames() {
        request(GameMIDlet.portalUrl);
    }

    private void request(String url) {
        try {
            // A failed platform request is ignored and the game goes on.
            this.midlet.platformRequest(url);
        } catch (Exception ignored) {
        }
    }

    public final void quit() {
        this.midlet.destroyApp(true);
    }
}
