/*
 * Launches the game MIDlet on an emulated phone and destroys it while the logo still shows, then
 * starts it again. The test checks that it reaches the main menu and that the game screen loaded
 * its images and level script.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void logoThenLoadingThenMainMenu() throws Exception {
        Phone.launch();
        // the phone may end the MIDlet while the logo still shows
        MIDlet logoShowing = MIDletBridge.getCurrentMIDlet();
        assertNull(Start.canvas);
        ((Start) logoShowing).destroyApp(true);
        Phone.start();
        assertEquals(20, Phone.state());
        String[] menu = (String[]) Phone.menu();
        // assertSame requires the menu shown to be the very array held in Runko2's menu1 field,
        // not an equal copy.
        assertSame(Phone.get(Runko2.class, "menu1"), menu);
        assertEquals("开始 高分 帮助 关于 退出游戏", String.join(" ", menu));
        // GameScreen.init loaded the HUD images, the maps' images and the level script
        for (int i = 0; i < 4; i++) assertNotNull(GameScreen.images[i]);
        Map[] maps = (Map[]) Phone.get(GameScreen.class, "level");
        for (int i = 0; i < 3; i++) assertNotNull(maps[i].im[9]);
        assertTrue(GameScreen.instance.dataLoaded);
        // Passing means the level script contains its -2 end marker.
        assertEquals(-2, GameScreen.tempData[indexOfEnd()]);
    }

    /**
     * Scans tempData from index 0 up to the first -2; if there is none, indexing runs past the end
     * and throws ArrayIndexOutOfBoundsException.
     */
    private static int indexOfEnd() {
        int i = 0;
        while (GameScreen.tempData[i] != -2) i++;
        return i;
    }
}
