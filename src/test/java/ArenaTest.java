/*
 * Plays arena mode (GameScreen.mode 3) end to end in the running MIDlet. Each fighter is felled
 * with one blow of all its energy, and the test waits for the game loop to load the next level. It
 * checks that a win raises the level and score and a loss steps back, that winning at level 10
 * shows the outro, and that the name entered for a high score comes first in the table and is read
 * back after a reset. It also checks that a loss at level 5 steps back. The steps share one
 * running game and must run in this order.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ArenaTest {
    /** Waits for the level to load with a new enemy in place of the old one. */
    private static void waitLevel(final int level, final Character old) throws Exception {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                // A new enemy object shows that the level was actually loaded, not just
                // renumbered.
                return GameScreen.level_number == level && Phone.enemy() != null && Phone.enemy() != old;
            }
        }, 10000);
    }

    /** A blow that takes all the fighter's energy, between two frames of the game. */
    private static void fell(final Character fighter) {
        Phone.serially(new Runnable() {
            public void run() {
                // Damage equal to the remaining energy leaves exactly zero. Running it on the
                // event thread keeps it between frames.
                fighter.doDamage(2, GameScreen.smoothtime, fighter.energy);
            }
        });
    }

    @Test
    public void winRaisesLossStepsBackOutroThenHighScore() throws Exception {
        Phone.start();
        Phone.startGame(2); // 竞技1级
        assertEquals(3, GameScreen.mode);
        assertEquals(1, GameScreen.level_number);
        assertSame(((Map[]) Phone.get(GameScreen.class, "level"))[2], Phone.get(GameScreen.class, "map"));
        Character enemy = Phone.enemy();
        assertSame(PlayerEnemy.class, enemy.getClass());
        assertEquals(1, enemy.level);

        fell(enemy);
        waitLevel(2, enemy);
        assertTrue(GameScreen.score > 0 && GameScreen.score <= 1000);
        assertEquals(2, Phone.enemy().level);

        enemy = Phone.enemy();
        fell(GameScreen.player);
        waitLevel(1, enemy);

        // Setting level 10 makes the next win the last one, which shows the outro instead of
        // another level.
        GameScreen.level_number = 10;
        fell(Phone.enemy());
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameScreen.bgImage != null;
            }
        }, 10000);
        assertEquals("arena outro", 2, GameScreen.introtext);
        // Key 1 dismisses the outro so the high-score entry follows.
        Phone.key(javax.microedition.lcdui.Canvas.KEY_NUM1);

        // a score above the sixth entry asks for a name
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Start.display.getCurrent() instanceof Form;
            }
        }, 10000);
        Form form = (Form) Start.display.getCurrent();
        ((TextField) form.get(0)).setString("Tester");
        final Command ok = (Command) Phone.get(Runko2.class, "cOK");
        final Form named = form;
        Phone.serially(new Runnable() {
            public void run() {
                Phone.runko.commandAction(ok, named);
            }
        });
        // State 27 is the screen that shows a high-score table.
        Phone.waitState(27);
        assertEquals(0, GameScreen.highscorePosition);
        String row = ((String[]) Phone.menu())[0];
        assertTrue(row, row.startsWith("1: Tester ") && GameScreen.score >= 9000);
        assertTrue((Boolean) Phone.get(Runko2.class, "highscoreKikka"));
        Phone.key(javax.microedition.lcdui.Canvas.KEY_NUM3);
        assertEquals(20, Phone.state());

        // the table is read back from the record store
        GameScreen.clearHighScores(-2);
        GameScreen.currentHighScore = 0;
        assertEquals(row, GameScreen.getHighScore(2)[0]);

        // 竞技5级 after a story game lost with its last life: a loss still steps back a level
        Phone.set(GameScreen.class, "laiffit", Integer.valueOf(-1));
        // Arena entry 3 starts at level 5, whatever lives are left from story play.
        Phone.startGame(3);
        assertEquals(5, GameScreen.level_number);
        enemy = Phone.enemy();
        fell(GameScreen.player);
        waitLevel(4, enemy);
    }
}
