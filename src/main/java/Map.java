/*
 * Base for the game's maps. A subclass's init calls loadImages, which fills im with that map's art
 * and rolls groundTiles and randomTable from GameScreen.random. The abstract d_bg1, d_bg2 and d_fg
 * draw the layers, and isShadow answers for an x position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map: its images, and random tables that pick ground tiles (groundTiles), lifts, stairs and
 * particle positions (randomTable).
 */
public abstract class Map {
	public boolean showParticles; // drawn by d_fg
	public int b;
	public Image[] im;
	public int[] groundTiles = new int[32]; // ground tile, 0..3
	public int[][] randomTable = new int[20][3]; // 0..511, under 256 counts as "level height"

	public abstract void init();

	/**
	 * Loads the images c0 .. c(n-1) and fills the random tables.
	 */
	public void loadImages(int n, char c) {
		im = new Image[n];
		for (int k=0;k<n;k++) {
			im[k] = Runko2.loadImage(new StringBuffer().append(c).append(k).toString());
		}
		for (int k=0;k<32;k++) {
			// The mask keeps the low two bits, so even a negative nextInt gives 0..3. The & 511
			// below likewise gives 0..511.
			groundTiles[k] = GameScreen.random.nextInt() & 3;
		}
		for (int k=0;k<20;k++) {
			for (int j=0;j<3;j++) {
				randomTable[k][j] = GameScreen.random.nextInt() & 511;
			}
		}
	}

	public abstract void d_bg1(Graphics g);

	public abstract void d_bg2(Graphics g);

	public abstract void d_fg(Graphics g);

	public abstract int isShadow(int x);
}
