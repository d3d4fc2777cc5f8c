/*
 * Steps combat by hand with no game loop. Each test starts from level 1 loaded in mode 1 and feeds
 * keys through GameScreen.keyPressed and keyReleased. Time advances in 16 ms frames of t, so
 * results never depend on the wall clock. step moves one fighter against a still target; fight
 * moves both and also applies the flying-star collision. The tests cover walking, jumping, hits in
 * and out of reach, ducking under kicks and the head, death blocking further actions, and the
 * enemy's reaction delay. t is one clock shared across calls, and actions must be started at its
 * current value.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fighters, driven through GameScreen's own key handler and stepped with their own
 * calculateMovement, in 16 ms frames of a clock of the test's own.
 */
public class FightTest {
    private GameScreen gs;
    private Player player;
    private int t;

    @Before
    public void level() throws Exception {
        gs = Phone.stillGame(1);
        GameScreen.level_number = 1;
        gs.loadLevel();
        player = GameScreen.player;
        // t and smoothtime start together and are kept equal.
        t = 1000;
        GameScreen.smoothtime = t;
    }

    /** Frames in which only one fighter moves, against a target that stands still. */
    private void step(Character mover, Character target, int ms) {
        // t only grows in whole frames, so it can pass end by up to 15. For example, ms 500 runs
        // 32 frames and moves t by 512.
        for (int end = t + ms; t < end; ) {
            t += 16;
            // GameScreen.smoothtime follows t, as the game's own frame loop would keep it.
            GameScreen.smoothtime = t;
            mover.calculateMovement(t, 16, target);
        }
    }

    /** Frames as GameScreen.paint runs them: both fighters move, and the stars fly. */
    private void fight(Character enemy, int ms) {
        for (int end = t + ms; t < end; ) {
            t += 16;
            GameScreen.smoothtime = t;
            player.calculateMovement(t, 16, enemy);
            enemy.calculateMovement(t, 16, player);
            // >>8 turns the fixed-point position into whole pixels for the star check; a hit costs
            // 10*256 energy.
            if (GameScreen.tryCollision(player.xpos >> 8, player.ypos >> 8, player.currentAction.actionID))
                player.doDamage(6, t, 10 * 256);
        }
    }

    private Character enemyAt(int type, int distance) throws Exception {
        gs.newEnemy(type, 1);
        Character enemy = Phone.enemy();
        // Distances are fixed point: 30<<8 is 30 pixels.
        enemy.xpos = player.xpos + distance;
        return enemy;
    }

    @Test
    public void keysMoveJumpAndReleaseStops() {
        int x = player.xpos;
        gs.keyPressed(Canvas.KEY_NUM6);
        step(player, null, 500);
        assertEquals(2, player.currentAction.actionID);
        assertTrue(player.xpos > x);
        gs.keyReleased(Canvas.KEY_NUM6);
        // Release stops the walk at once, without waiting for a frame.
        assertEquals(0, player.currentAction.actionID);
        x = player.xpos;
        step(player, null, 200);
        assertEquals(x, player.xpos);

        // Press and release come before any frame, yet the jump (action 1) still starts, so a tap
        // is enough.
        gs.keyPressed(Canvas.KEY_NUM2);
        gs.keyReleased(Canvas.KEY_NUM2);
        assertEquals(1, player.currentAction.actionID);
        step(player, null, 300);
        assertTrue(player.ypos > 0);
        step(player, null, 1500);
        // 1.8 s in all lets the jump land back at ypos 0 and return to standing.
        assertEquals(0, player.ypos);
        assertEquals(0, player.currentAction.actionID);
    }

    @Test
    public void hitLandsInReachAndCrouchMakesAKickMiss() throws Exception {
        Character enemy = enemyAt(2, 30 << 8);
        // Key 9 starts an attack that reaches an enemy 30 pixels away within a second.
        gs.keyPressed(Canvas.KEY_NUM9);
        step(player, enemy, 1000);
        assertTrue(enemy.energy < enemy.maxenergy);

        // Holding 8 crouches (action 4), and the kick below passes over without harm.
        gs.keyPressed(Canvas.KEY_NUM8);
        assertEquals(4, player.currentAction.actionID);
        // init restores full energy and resets the position, so the enemy is placed 30 pixels away
        // again.
        enemy.init(0, 0, 1);
        enemy.xpos = player.xpos + (30 << 8);
        enemy.doAction(enemy.a_kick1, t, 1);
        step(enemy, player, 600);
        assertEquals("ducked", player.maxenergy, player.energy);
        gs.keyReleased(Canvas.KEY_NUM8);
        assertEquals(0, player.currentAction.actionID);
        // 200 ms gives the first kick time to end before the next one starts.
        step(enemy, player, 200);
        enemy.doAction(enemy.a_kick1, t, 1);
        step(enemy, player, 600);
        assertTrue(player.energy < player.maxenergy);

        // A blow of all the remaining energy kills: action 11 is death, and doAction must not
        // replace it.
        enemy.doDamage(2, t, enemy.energy);
        assertEquals(11, enemy.currentAction.actionID);
        enemy.doAction(enemy.a_hit1, t, 1);
        assertEquals("no action after death", 11, enemy.currentAction.actionID);
    }

    @Test
    public void eachEnemyTypeHurtsAPlayerInReach() throws Exception {
        for (int type = 0; type < 3; type++) {
            gs.loadLevel();
            Character enemy = enemyAt(type, 35 << 8);
            // Up to 200 rounds of 100 ms each, stopping at the first damage, since each type
            // attacks on its own timing.
            for (int i = 0; i < 200 && player.energy == player.maxenergy; i++) fight(enemy, 100);
            assertTrue("enemy type " + type, player.energy < player.maxenergy);
        }
    }

    @Test
    public void petteriHeadOutreachesAKickAndMissesACrouch() throws Exception {
        // 12000 is about 46.9 pixels (12000/256). A kick from the player misses at this distance,
        // but it lies within the head reach computed in runAI.
        Petteri petteri = (Petteri) enemyAt(0, 12000);
        petteri.doAction(petteri.a_petteri_head, t, 1);
        step(petteri, player, 1200);
        assertTrue(petteri.clipPetteriHead && petteri.petteriHeadPos > 40);
        assertTrue("head lands", player.energy < player.maxenergy);

        // Rerunning level() restores the player's full energy and gives a fresh Petteri.
        level();
        petteri = (Petteri) enemyAt(0, 12000);
        gs.keyPressed(Canvas.KEY_NUM7);
        step(player, petteri, 700);
        assertEquals("a kick from here misses", petteri.maxenergy, petteri.energy);

        gs.keyPressed(Canvas.KEY_NUM8);
        petteri.doAction(petteri.a_petteri_head, t, 1);
        step(petteri, player, 1200);
        assertEquals("ducked", player.maxenergy, player.energy);
    }

    @Test
    public void enemyReactsAfterHalfItsReactionTimeAndToAnEndedMoveToo() throws Exception {
        Character enemy = enemyAt(2, 30 << 8);
        for (int i = 0; i < 50; i++) {
            // Restarting a_hit1 each round samples the reaction check at half the enemy's reaction
            // time 50 times, and it must fail every time.
            player.a_hit1.init(player.getSpeed(t), t);
            assertFalse("reacted at once", player.a_hit1.testReaction(enemy.reaction, t + enemy.reaction / 2));
        }
        player.currentAction = player.a_hit1;
        // At t + 100000 the hit has long ended, so doFrame returns -1. runAI must then handle the
        // ended move without throwing.
        assertEquals(-1, player.a_hit1.doFrame(player.getSpeed(t + 100000)));
        enemy.runAI(t + 100000, player);
    }
}
