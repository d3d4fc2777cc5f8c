/*
 * Test harness shared by all tests. It boots the Start MIDlet once in headless MicroEmulator,
 * keeps the Runko2 canvas in the static runko, and every later test reuses that one running game.
 * Input goes through serially, which queues the work on the display's event thread and blocks
 * until it is done, so it never interleaves with a paint. Private statics of Runko2 and GameScreen
 * are read and written by reflection through get and set. waitFor polls a Condition every 10 ms
 * until it holds or the time runs out.
 */
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game in MicroEmulator without a window, as PROJECT.md describes, and drives it
 * through Runko2's own key and pointer handlers.
 */
public class Phone {
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static Runko2 runko;

    /** Starts the MIDlet, which shows its logo for two seconds. */
    public static void launch() {
        System.setProperty("java.awt.headless", "true");
        // The options ask for record stores held in memory and the system class loader, and name
        // Start as the MIDlet class to run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Start"});
    }

    public static Runko2 start() throws Exception {
        // Only the first call boots. Later calls return the same canvas in whatever state the
        // previous test left it.
        if (runko == null) {
            if (MIDletBridge.getCurrentMIDlet() == null) launch();
            waitFor(new Condition() {
                public boolean holds() throws Exception {
                    // State 20 is the main menu, reached once the logo has passed.
                    return Start.canvas != null && state() == 20;
                }
            }, 10000);
            runko = (Runko2) Start.canvas;
        }
        return runko;
    }

    /**
     * The game screen in the given mode, taking keys as in play, with no game loop running: the
     * test steps the game itself.
     */
    public static GameScreen stillGame(int mode) throws Exception {
        start();
        // Only the flag is set and no loop thread is started, so nothing changes except through
        // the test's own calls.
        GameScreen.mode = mode;
        set(GameScreen.class, "running", Boolean.TRUE);
        return GameScreen.instance;
    }

    public static void waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            // fail throws, which ends the loop on timeout. A condition that already holds returns
            // without sleeping.
            if (System.currentTimeMillis() > end) fail("timed out after " + ms + " ms");
            Thread.sleep(10);
        }
    }

    public static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The null receiver means get and set work on static fields only.
        return f.get(null);
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static int state() throws Exception {
        // States used by the tests include 2 in play, 20 main menu, 21 high-score submenu, 24
        // pause, 26 quit prompt, 27 score table, 30 help and 31 about.
        return ((Integer) get(Runko2.class, "state")).intValue();
    }

    public static int selection() throws Exception {
        return ((Integer) get(Runko2.class, "currentSelection")).intValue();
    }

    public static Object menu() throws Exception {
        return get(Runko2.class, "currentMenu");
    }

    /** A key press and release, on the thread that the phone sends them and paints on. */
    public static void key(final int code) {
        serially(new Runnable() {
            public void run() {
                // Press then release, so keys that act while held, such as walking, stop again at
                // once.
                runko.keyPressed(code);
                runko.keyReleased(code);
            }
        });
    }

    /** Runs r on the phone's event thread, between two paints, and waits for it. */
    public static void serially(Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        final Runnable job = r;
        // The countDown sits in finally, so the caller is freed even when job throws.
        Start.display.callSerially(new Runnable() {
            public void run() {
                try {
                    job.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // If the job has not run within 10 s, the test fails instead of hanging. An exception
            // from job stays on the event thread and is not rethrown here.
            if (!done.await(10, TimeUnit.SECONDS)) fail("the event thread is stuck");
        } catch (InterruptedException e) {
            fail("interrupted");
        }
    }

    /** The key code of a game action such as Canvas.UP or Canvas.FIRE. */
    public static int game(int action) {
        // Key codes depend on the emulated device, so they are looked up instead of written in.
        return runko.getKeyCode(action);
    }

    /** Moves the highlight to entry i of the current menu and selects it with FIRE. */
    public static void choose(int i) throws Exception {
        while (selection() != i) key(game(Canvas.DOWN));
        // FIRE selects the highlighted entry.
        key(game(Canvas.FIRE));
    }

    /** Waits for state s, with the game screen shown only in play (state 2). */
    public static void waitState(final int s) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Only a state with gameDisplay true in play and false elsewhere counts.
                return state() == s && ((Boolean) get(Runko2.class, "gameDisplay")).booleanValue() == (s == 2);
            }
        }, 10000);
    }

    /** From the main menu: 开始, then entry i of the mode menu; the intro text is passed. */
    public static void startGame(int i) throws Exception {
        set(GameScreen.class, "level_loaded", Boolean.FALSE);
        // level_loaded was cleared just before, so the wait below sees this game's load and not a
        // previous one.
        choose(0);
        choose(i);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // While bgImage is set, key 1 is sent on each poll to pass the intro, until
                // loading ends.
                if (GameScreen.bgImage != null) key(Canvas.KEY_NUM1);
                return ((Boolean) get(GameScreen.class, "level_loaded")).booleanValue();
            }
        }, 10000);
    }

    public static Character enemy() throws Exception {
        return (Character) get(GameScreen.class, "currentEnemy");
    }
}
