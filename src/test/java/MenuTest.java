/*
 * Drives the main menu (state 20) of the running MIDlet with key codes and pointer events on the
 * event thread. The highlight wraps past either end, LEFT and key -7 go back, help and about open,
 * touches select on release, and the high-score tables show their defaults and are restored by
 * clear. The @Before check requires every test to end at the main menu, because the same canvas is
 * reused.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Before
    public void mainMenu() throws Exception {
        Phone.start();
        assertEquals(20, Phone.state());
    }

    @Test
    public void keysWrapSelectAndGoBack() throws Exception {
        while (Phone.selection() != 0) Phone.key(Phone.game(Canvas.UP));
        // UP from entry 0 wraps to 4, the last of five entries.
        Phone.key(Phone.game(Canvas.UP));
        assertEquals(4, Phone.selection());
        Phone.key(Phone.game(Canvas.DOWN));
        assertEquals(0, Phone.selection());

        Phone.choose(2); // 帮助
        assertEquals(30, Phone.state());
        Phone.key(Phone.game(Canvas.LEFT));
        assertEquals(20, Phone.state());
        // Going back keeps the highlight on the entry that was chosen.
        assertEquals(2, Phone.selection());

        Phone.key(Phone.game(Canvas.DOWN));
        // RIGHT from entry 3 opens the about screen (state 31), so RIGHT also selects.
        Phone.key(Phone.game(Canvas.RIGHT)); // 关于
        assertEquals(31, Phone.state());
        // the about lines cycle while the screen repaints
        final int first = ((Integer) Phone.get(Runko2.class, "aboutCounter")).intValue() / 50;
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Phone.get(Runko2.class, "aboutCounter")).intValue() / 50 > first + 2;
            }
        }, 5000);
        Phone.key(-7);
        assertEquals(20, Phone.state());
        // Back from about returns to the main menu with entry 3 still highlighted.
        assertEquals(3, Phone.selection());
    }

    private static void touch(final int x, final int y, final boolean release) {
        Phone.serially(new Runnable() {
            public void run() {
                if (release) Phone.runko.pointerReleased(x, y);
                else Phone.runko.pointerPressed(x, y);
            }
        });
    }

    @Test
    public void touchSelectsOnRelease() throws Exception {
        // The press only moves the highlight; the state stays 20 until release.
        touch(120, 140, false); // 高分
        assertEquals(1, Phone.selection());
        assertEquals(20, Phone.state());
        touch(120, 140, true);
        assertEquals(21, Phone.state());
        // In the high-score submenu (state 21), y 215 lands on entry 2.
        touch(120, 215, false); // 清除
        assertEquals(2, Phone.selection());
        Phone.key(-7);
        assertEquals(20, Phone.state());
    }

    @Test
    public void highScoreTablesAndClear() throws Exception {
        Phone.choose(1);
        Phone.choose(0); // 冒险模式
        assertEquals(27, Phone.state());
        String[] table = (String[]) Phone.menu();
        assertEquals("1: Mr.G 5500", table[0]);
        assertEquals("6: Mr.G 1500", table[5]);
        Phone.key(-7);
        assertEquals(21, Phone.state());

        // Raising and saving the top score makes the stored table differ from the defaults, so
        // clear has something to undo.
        GameScreen.hScoreI[0] = 9000;
        GameScreen.saveHighScores();
        // Zeroing currentHighScore before each getHighScore call is what the following asserts
        // rely on.
        GameScreen.currentHighScore = 0;
        assertNotEquals("1: Mr.G 5500", GameScreen.getHighScore(1)[0]);
        Phone.choose(2); // 清除
        GameScreen.currentHighScore = 0;
        assertEquals("1: Mr.G 5500", GameScreen.getHighScore(1)[0]);

        Phone.choose(1); // 竞技模式
        assertEquals(27, Phone.state());
        assertTrue(((String[]) Phone.menu())[0].endsWith("5500"));
        // LEFT goes back to 21, and -7 from there to 20.
        Phone.key(Phone.game(Canvas.LEFT));
        Phone.key(-7);
        assertEquals(20, Phone.state());
    }
}
