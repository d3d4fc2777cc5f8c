/*
 * Draws each map's three layers, with particles on, into an off-screen 240x255 image at several
 * scroll positions, including large negative ones, and at several times, so the drawing must cope
 * with all of them. It also checks the ranges of the random tables and the shadow edge at x =
 * 7<<12. Finally it checks that the three maps load different art, by comparing the top-left pixel
 * of image 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapTest {
    @Test
    public void eachMapDrawsItsLayersAndShadow() throws Exception {
        Phone.start();
        Map[] maps = new Map[] {new Level1(), new Level2(), new Level3()};
        Graphics g = Image.createImage(240, 255).getGraphics();
        for (int m = 0; m < maps.length; m++) {
            maps[m].init();
            for (int k = 0; k < 32; k++) assertTrue(maps[m].groundTiles[k] >= 0 && maps[m].groundTiles[k] <= 3);
            for (int k = 0; k < 20; k++) assertTrue(maps[m].randomTable[k][0] >= 0 && maps[m].randomTable[k][2] < 512);
            maps[m].showParticles = true;
            int[] xs = {15, -1000, -123456, 777};
            for (int x = 0; x < xs.length; x++) {
                GameScreen.globalx = xs[x];
                GameScreen.smoothtime = 5000 * x;
                maps[m].d_bg1(g);
                maps[m].d_bg2(g);
                maps[m].d_fg(g);
            }
            // 7<<12 is 28672: the shadow begins exactly there, and one less gives 0.
            assertEquals(1, maps[m].isShadow(7 << 12));
            assertEquals(0, maps[m].isShadow((7 << 12) - 1));
        }
        // each map has its own art
        assertTrue(colour(maps[0]) != colour(maps[1]) && colour(maps[1]) != colour(maps[2]));
    }

    private static int colour(Map map) {
        int[] rgb = new int[1];
        map.im[3].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}
