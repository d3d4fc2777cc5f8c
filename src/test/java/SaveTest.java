/*
 * Walks the story modes through the running MIDlet. Training and the next mode each skip a level
 * with five presses of 0 and then 5, which must save the new level in options[3]. The load entry
 * then resumes with the same level, score and lives. Quitting the MIDlet writes the options to the
 * record "ropt", so a later loadOptions reads them back. quitToMainMenu and noTextBox make each
 * step start from a known screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class SaveTest {
    private static void quitToMainMenu() throws Exception {
        noTextBox();
        Phone.key(-7);
        Phone.choose(0);
        Phone.choose(0);
        Phone.waitState(20);
    }

    /** A text box takes the next key, so each is dismissed first. */
    private static void noTextBox() throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                if (GameScreen.bigText[0] != null) Phone.key(Canvas.KEY_NUM1);
                // The wait also requires framenum past 20, as well as no box showing.
                return GameScreen.bigText[0] == null && GameScreen.framenum > 20;
            }
        }, 5000);
    }

    /** Five presses of 0, then 5. */
    private static void skipLevel() throws Exception {
        final int level = GameScreen.level_number;
        noTextBox();
        // Each key is a full press and release.
        for (int i = 0; i < 5; i++) Phone.key(Canvas.KEY_NUM0);
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(level + 1, GameScreen.level_number);
        assertEquals(level + 1, Runko2.options[3]);
    }

    @Test
    public void storyModesSkipSaveResumeAndExit() throws Exception {
        Phone.start();
        Phone.choose(0);
        // UP from entry 0 wraps to the last shown entry, 3, so the load entry is absent before
        // anything is saved.
        Phone.key(Phone.game(Canvas.UP));
        assertEquals("加载 hidden", 3, Phone.selection());
        // -7 backs out of the mode menu.
        Phone.key(-7);

        Phone.startGame(0); // 训练
        assertEquals(1, GameScreen.mode);
        assertEquals(1, GameScreen.level_number);
        skipLevel();
        assertEquals(1, Runko2.options[7]);
        quitToMainMenu();

        Phone.startGame(1); // 冒险
        assertEquals(2, GameScreen.mode);
        assertEquals(2, GameScreen.level_number);
        skipLevel();
        assertEquals(3, Runko2.options[5]);
        assertEquals(2, Runko2.options[7]);
        // The saved score is kept to compare after loading.
        int score = Runko2.options[4];
        quitToMainMenu();

        // Entry 4 is now shown, since options[3] holds a saved level.
        Phone.startGame(4); // 加载
        assertEquals(2, GameScreen.mode);
        assertEquals(3, GameScreen.level_number);
        assertEquals(score, GameScreen.score);
        assertEquals(3, ((Integer) Phone.get(GameScreen.class, "laiffit")).intValue());
        quitToMainMenu();

        // 退出游戏 → 是: the options go to "ropt" and the MIDlet ends
        Field exit = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        // The emulator is told not to exit the JVM when the MIDlet is destroyed, so the test can
        // go on.
        exit.setBoolean(MIDletBridge.getMicroEmulator(), false);
        Phone.choose(4);
        // the ended MIDlet repaints no more, so the answer is given on a thread of its own
        Thread yes = new Thread() {
            public void run() {
                try {
                    Phone.choose(0);
                } catch (Exception e) {}
            }
        };
        yes.setDaemon(true);
        // As a daemon, a choose that never returns cannot keep the JVM alive.
        yes.start();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // The MIDlet has ended once the emulator no longer reports Start.midlet as
                // current.
                return MIDletBridge.getCurrentMIDlet() != Start.midlet;
            }
        }, 10000);
        DataInputStream ropt = new DataInputStream(new ByteArrayInputStream(Runko2.loadData("ropt")));
        // The first three ints are skipped, and the fourth must hold 3, the value options[3] had.
        for (int i = 0; i < 3; i++) ropt.readInt();
        assertEquals(3, ropt.readInt());

        // the next start reads it back, so 加载 shows again
        Runko2.options[3] = 0;
        // loadOptions is private, so it is called by reflection with a null receiver, as a static
        // method.
        Method load = Runko2.class.getDeclaredMethod("loadOptions");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(3, Runko2.options[3]);
    }
}
