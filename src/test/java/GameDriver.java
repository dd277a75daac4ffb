/*
 * Launches the game through MicroEmulator's headless launcher and waits for the canvas to be
 * current. It then sets the canvas's pausedLoop flag, so the real loop stops painting and tests
 * run frames themselves through frames, press and runToState. Every later helper works on the
 * static canvas and an off-screen 240x320 Graphics, so start must run first; toTitle and
 * toMainMenu chain on it. get, set and call reach GameCanvas's private statics and static methods
 * by reflection.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game as the phone does (the MIDlet under MicroEmulator's headless device), then lets
 * a test stop the game loop and run its frames itself, press keys and read or set GameCanvas's
 * private statics.
 */
public final class GameDriver {
    /**
     * Negative codes for the arrows, fire and the two soft keys; digit keys are passed as their
     * character codes instead, as the tests do with press('2').
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static GameCanvas canvas;
    /**
     * Target of every driven paint, an image's Graphics made once in start after the loop is
     * paused, so driven frames draw nothing on the device.
     */
    private static Graphics graphics;

    /**
     * Starts the MIDlet once per JVM and takes the game loop over: from here on only frames()
     * paints.
     */
    public static void start() throws Exception {
        // A later call from another test class in the same JVM returns at once, so the game keeps
        // whatever state an earlier test left.
        if (canvas != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                "--appclassloader", "system", "--propertiesjad", "football.jad", "GloftRF24"});
        // Polls every 10 ms, for at most ten seconds, until startApp has set the instance and a
        // displayable is current.
        long end = System.currentTimeMillis() + 10000;
        while ((GloftRF24.instance == null || Display.getDisplay(GloftRF24.instance).getCurrent() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas = (GameCanvas) Display.getDisplay(GloftRF24.instance).getCurrent();
        set("pausedLoop", Boolean.TRUE);
        // let a frame that the loop may be painting finish
        Thread.sleep(300);
        graphics = Image.createImage(240, 320).getGraphics();
    }

    /** Starts the game and answers the sound prompt with fire (sound off): the title follows. */
    public static void toTitle() throws Exception {
        start();
        // State 9 must come within 3000 frames; five more frames pass before fire answers the
        // prompt.
        runToState(9, 3000);
        frames(5);
        press(FIRE);
        runToState(8, 100);
    }

    /** From the start to the main menu (screen 101): the title takes any key. */
    public static void toMainMenu() throws Exception {
        toTitle();
        frames(5);
        press(FIRE);
        frames(5);
    }

    /** Runs n frames of the game loop's work: one paint each. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics);
            // Counted here because the paused loop no longer advances it; PauseResumeTest reads
            // the same counter to measure the loop's own frames.
            GameCanvas.totalFrames++;
        }
    }

    /** Runs frames until the state (GameCanvas.mode) is the one given, at most limit frames. */
    public static boolean runToState(int state, int limit) {
        // The state is checked before each frame, so a state already reached costs no frame; the
        // result says whether the limit ran out first, and toTitle ignores it.
        for (int i = 0; i < limit && GameCanvas.mode != state; i++) {
            frames(1);
        }
        return GameCanvas.mode == state;
    }

    /** Presses and releases a key, with a frame between, as a player does. */
    public static void press(int key) {
        // The frame between press and release lets the game see the key held for at least one
        // paint.
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    public static Object get(String name) {
        try {
            return field(name).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(String name, Object value) {
        try {
            field(name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a static GameCanvas method by name with the given parameter types and arguments. */
    public static Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** The thread running the game loop (GameCanvas.run), or null once it has ended. */
    public static Thread loopThread() {
        // Searches every live thread's stack for a GameCanvas.run frame, so the loop thread is
        // found whatever its name; the first match is returned.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().equals("GameCanvas") && f.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * getDeclaredField sees only fields declared in GameCanvas itself; a wrong name throws, and
     * get and set wrap that in a RuntimeException.
     */
    private static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
