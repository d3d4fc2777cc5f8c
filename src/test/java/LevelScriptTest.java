/*
 * Replays the level script, held in GameScreen.levelData with ldata_pos as its cursor, one
 * parseScript call at a time. play advances smoothtime and framenum, sets the player's xpos from a
 * type-5 command's argument, kills any live enemy outright and dismisses any text box. It also
 * records which commands, maps and enemy types it meets. The tests check that levels 1 to 9 all
 * finish and end in the game-end outro, that a level end pays the perfect bonus, extra life and
 * level score in that order, and that losing the last life ends the game. Each test starts from
 * storyMode's reset of score, lives and intro text.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the level script /l through GameScreen's own loadLevel and parseScript, stepping time as
 * the game loop does, with no game loop of its own running.
 */
public class LevelScriptTest {
    private GameScreen gs;
    private boolean[] commands = new boolean[16];
    private boolean[] enemyType = new boolean[3];

    @Before
    public void storyMode() throws Exception {
        gs = Phone.stillGame(2);
        GameScreen.score = 0;
        Phone.set(GameScreen.class, "laiffit", Integer.valueOf(3));
        // An introtext of -1 means no intro or outro is showing, and play stops when it changes.
        GameScreen.introtext = -1;
    }

    private void load(int level) {
        GameScreen.level_number = level;
        gs.loadLevel();
        GameScreen.smoothtime = 1;
    }

    /** Plays on until the level changes or the game ends, or the script stops at level end. */
    private void play(boolean atLevelEndOnly) throws Exception {
        int level = GameScreen.level_number;
        // 500 steps bound each level, so a script that never ends fails instead of hanging.
        for (int step = 0; step < 500; step++) {
            if (GameScreen.level_number != level || GameScreen.introtext != -1) return;
            int command = GameScreen.levelData[GameScreen.ldata_pos];
            if (atLevelEndOnly && command == 7) return;
            commands[command] = true;
            // <<14 scales the argument. For example, 10 gives 163840, which is 640 pixels once the
            // 8 fraction bits are dropped, so each unit is 64 pixels.
            if (command == 5) GameScreen.player.xpos = GameScreen.levelData[GameScreen.ldata_pos + 1] << 14;
            // Large steps in time and framenum make timed waits and text-box delays in the script
            // run out quickly.
            GameScreen.smoothtime += 500;
            GameScreen.framenum += 10;
            gs.parseScript();
            if (command == 9) {
                // the box colours are read as the big-endian ints they were written as
                assertEquals(0xFFFFFF, GameScreen.bigTextColor1);
                assertEquals(0xD3AA82, GameScreen.bigTextColor2);
            }
            Character enemy = Phone.enemy();
            // A dead enemy (action 11) is left alone. A live one has its class recorded before it
            // is killed with a blow of all its energy.
            if (enemy != null && enemy.currentAction.actionID != 11) {
                enemyType[enemy instanceof Petteri ? 0 : enemy instanceof VihreeSumo ? 1 : 2] = true;
                enemy.doDamage(2, GameScreen.smoothtime, enemy.energy);
            }
            // A shown box holds the script until a key clears it.
            if (GameScreen.bigText[0] != null) dismiss();
        }
        throw new AssertionError("level " + level + " did not end");
    }

    /** A key dismisses a text box once it has shown for a few frames. */
    private void dismiss() {
        // framenum is moved on first so the key is not taken as coming too early.
        GameScreen.framenum += 10;
        gs.keyPressed(Canvas.KEY_NUM1);
    }

    @Test
    public void everyLevelRunsToItsEndThenTheGameEnds() throws Exception {
        Map[] maps = (Map[]) Phone.get(GameScreen.class, "level");
        boolean[] mapUsed = new boolean[3];
        // Mode 1 starts at level 1 and then plays the story levels through 9.
        GameScreen.mode = 1;
        load(1);
        // A nonzero score lets the assertion show that finishing level 1 resets it to 0.
        GameScreen.score = 500;
        for (int level = 1; level <= 9; level++) {
            assertEquals(level, GameScreen.level_number);
            // Each finished level is saved as options[3].
            if (level > 1) assertEquals("saved game", level, Runko2.options[3]);
            Object map = Phone.get(GameScreen.class, "map");
            for (int m = 0; m < 3; m++) if (map == maps[m]) mapUsed[m] = true;
            play(false);
            if (level == 1) assertEquals("training ends at score 0", 0, GameScreen.score);
        }
        assertEquals("game-end outro", 3, GameScreen.introtext);
        // Commands the script must use at least once across the nine levels.
        int[] all = {3, 5, 6, 7, 8, 9, 10, 11, 13, 14};
        for (int i = 0; i < all.length; i++) assertTrue("command " + all[i], commands[all[i]]);
        for (int i = 0; i < 3; i++) assertTrue("map " + i, mapUsed[i]);
        for (int i = 0; i < 3; i++) assertTrue("enemy type " + i, enemyType[i]);
    }

    @Test
    public void levelEndPaysPerfectBonusExtraLifeAndLevelScore() throws Exception {
        load(2);
        play(true);
        // extralifegiven is reset by reflection so that crossing 10000 below can award its life.
        java.lang.reflect.Field given = GameScreen.class.getDeclaredField("extralifegiven");
        given.setAccessible(true);
        given.setBoolean(gs, false);
        // 9500 plus the 1000 perfect bonus crosses 10000 for the extra life.
        GameScreen.score = 9500;
        gs.parseScript();
        assertEquals("perfect bonus", 10500, GameScreen.score);
        assertEquals("\u5956\u52B1!!", GameScreen.bigText[0]);
        gs.parseScript();
        assertEquals("a shown box stops the script", 10500, GameScreen.score);
        dismiss();
        gs.parseScript();
        assertEquals("extra life at 10000", 4, ((Integer) Phone.get(GameScreen.class, "laiffit")).intValue());
        dismiss();
        gs.parseScript();
        assertEquals(3, GameScreen.level_number);
        assertEquals("level score 3*3*25", 10500 + 225, GameScreen.score);

        // a hurt player gets no perfect bonus, and the life comes only once
        play(true);
        // Losing a single point of energy is enough to lose the perfect bonus.
        GameScreen.player.energy--;
        gs.parseScript();
        assertNull(GameScreen.bigText[0]);
        assertEquals(4, GameScreen.level_number);
        // No box is shown, and the level moves straight on to 4, with 4*4*25 = 400 added.
        assertEquals(10725 + 400, GameScreen.score);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        load(4);
        // While lives remain, a restart costs one, going from 3 to 2.
        gs.restartLevel();
        assertEquals(2, ((Integer) Phone.get(GameScreen.class, "laiffit")).intValue());
        assertEquals(-1, GameScreen.introtext);
        // With 0 lives, the next restart shows the game-over outro and stops the game running.
        Phone.set(GameScreen.class, "laiffit", Integer.valueOf(0));
        gs.restartLevel();
        assertEquals("game-over outro", 1, GameScreen.introtext);
        assertFalse((Boolean) Phone.get(GameScreen.class, "running"));
    }
}
