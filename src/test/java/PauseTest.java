/*
 * Starts a level-5 arena game and checks touch and pause. A press in the key-6 touch region walks,
 * and its release stops. Keys -7 and -6 open the pause menu (state 24, menu3). Both the 返回 command
 * and hideNotify followed by LEFT resume play. Quitting asks for confirmation (state 26): 否
 * returns to the pause menu, and 是 reaches the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PauseTest {
    @Test
    public void touchMovesThenPauseResumeAndQuitToMainMenu() throws Exception {
        Phone.start();
        Phone.startGame(3); // 竞技5级
        assertEquals(5, GameScreen.level_number);
        assertEquals(5, Phone.enemy().level);

        // in play, the touch region of key 6 walks forward until it is released
        final int[] action = new int[2];
        Phone.serially(new Runnable() {
            public void run() {
                Phone.runko.pointerPressed(150, 170);
                action[0] = GameScreen.player.currentAction.actionID;
                Phone.runko.pointerReleased(150, 170);
                action[1] = GameScreen.player.currentAction.actionID;
            }
        });
        assertEquals(2, action[0]);
        assertEquals(0, action[1]);

        Phone.key(-7);
        assertEquals(24, Phone.state());
        assertSame(Phone.get(Runko2.class, "menu3"), Phone.menu());
        // the 返回 command resumes, through the game loop
        final Command back = (Command) Phone.get(Runko2.class, "cSoftkey2");
        Phone.serially(new Runnable() {
            public void run() {
                Phone.runko.commandAction(back, Phone.runko);
            }
        });
        // waitState(2) also needs gameDisplay true, so play must really be back on screen.
        Phone.waitState(2);

        Phone.serially(new Runnable() {
            public void run() {
                // Losing the screen pauses the game without any key.
                Phone.runko.hideNotify();
            }
        });
        assertEquals(24, Phone.state());
        Phone.key(Phone.game(Canvas.LEFT));
        assertEquals(2, Phone.state());

        Phone.key(-6);
        assertEquals(24, Phone.state());
        Phone.choose(0); // 退出到主菜单
        assertEquals(26, Phone.state());
        Phone.choose(1); // 否
        assertEquals(24, Phone.state());
        Phone.choose(0);
        Phone.choose(0); // 是
        Phone.waitState(20);
    }
}
