/*
 * Draws one level's scenery in three layers: d_bg1 paints two parallax strips and a row of 16px
 * ground tiles, d_bg2 adds stair and lift tiles placed by randomTable entries, and d_fg floats ten
 * particles. All layers read GameScreen.globalx, globaly and smoothtime, so they follow the shared
 * camera and clock. isShadow tells Character.draw where to draw a floor reflection.
 */
import javax.microedition.lcdui.Graphics;

public class Level1 extends Map {
	private int particleDrift = 0;
	
	public void init() {
		loadImages(10, 'f');
	}

	
	public void d_bg1(Graphics g) {
		int y;
		// Strips scroll at 4/16 and 7/16 of camera speed for parallax; +48000 keeps the value
		// positive before % 32, e.g. globalx -100 gives (-25+48000)%32 = 7.
		int x1 = ((GameScreen.globalx*4>>4)+48000) % 32;
		int x2 = ((GameScreen.globalx*7>>4)+48000) % 32;
		int tileOffset = (GameScreen.globalx & 15);
		int ytemp = GameScreen.globaly+16+25;

		int glob = GameScreen.globalx>>4; // /16
		for (int k=0;k<9;k++) {
			g.drawImage(im[3], k*32+x1-31,ytemp,0);
			g.drawImage(im[4], k*32+x2-31,73+ytemp,0);
		}

		for (int k=0;k<16;k++) {
			// y is the tile column relative to the camera; column 6 is the wavy edge and lower
			// columns are dark ground.
			y = k - glob;
			if (y == 6) {
				// white wavy ground
				g.drawImage(im[9], k*16+tileOffset-15,82+ytemp,0);
			} else if (y < 6) {
				// dark ground
				g.drawImage(im[8], k*16+tileOffset-15,82+ytemp,0);
			} else {
				g.drawImage(im[groundTiles[y&31]+6], k*16+tileOffset-15,82+ytemp,0);
			}
		}
	
	}
	
	
	public void d_bg2(Graphics g) {
		// periodic step
		int x1 = GameScreen.smoothtime / 31 - GameScreen.globalx;
		int tileOffset = (x1 & 15);

		int glob = GameScreen.globalx>>4;
		for (int k=0;k<16;k++) {
			int y = k - glob;
			if (y > 6) {
				// floating stair
				g.drawImage(im[1], k*16-tileOffset,82+GameScreen.globaly+16+25,0);
			} else if (y < 6) {
				// lift below the grass launchpad
				y &= 15;
				if (randomTable[y][0] < 256) { // level height
					g.drawImage(im[5], k*16-16+(GameScreen.globalx&15),82+GameScreen.globaly+16+25,0);
				}
			}
		}

		int x8 = GameScreen.globalx & 7;
		int bas = (GameScreen.globalx>>3); // /8
		for (int k=0;k<31;k++) {
			int y = k - bas;
			
			if (y < 6) {
				y = (y+5)&15;
				if (randomTable[y+4][0] < 256) { // level height
					// draw stair below line-gras
					for (int kk=0;kk<7;kk++) {
						g.drawImage(im[2], k*8+x8-7,GameScreen.globaly+kk*15-8+16+25,0);
					}
				}
			}
		}
	}
	
	
	public void d_fg(Graphics g) {
		int multi = (GameScreen.smoothtime>>11)+(GameScreen.smoothtime>>7);
		multi %= 140;
		if (showParticles)
		for (int i=0; i<10; i++) {
			int multi2 = (GameScreen.smoothtime>>10)+(GameScreen.smoothtime>>6)+randomTable[i+5][2];
			multi2 = multi2 % 60 - 46;
			if (multi2 < 0) multi2 = -multi2;
			
			if (GameScreen.actionmode)
				particleDrift += GameScreen.timedelta;
			// particleDrift grows only while GameScreen.actionmode is set, adding timedelta once
			// per particle each frame; >>8 scales it into pixels of leftward drift.
			multi2 -= particleDrift>>8;
			int y = (randomTable[i+10][2]+multi)%140+GameScreen.globaly-38;

			if (y > 42 && y < 147) {
			// +100000 keeps the sum positive so % 260 wraps particles across a 260px span starting
			// 10px left of the screen.
			g.drawImage(im[0],(randomTable[i][2]+multi2+GameScreen.globalx+100000)%260-10,y,0);
			}
		}
	}

	
	public int isShadow(int x) {
		// xpos is in 1/256 px, so >>12 gives 16px columns; e.g. xpos 28672 (112px) is column 7,
		// which gets a reflection.
		if ((x>>12) > 6)
			return 1;
		return 0;
	}
	
	
}
