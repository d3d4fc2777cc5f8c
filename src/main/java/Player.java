/**
 * The human's fighter: PlayerEnemy's fighter facing right, its portrait on the left of the HUD,
 * driven by the keys instead of an AI.
 */
public class Player extends PlayerEnemy {
	public void init(int xpos, int ypos, int facedir) {
		super.init(xpos, ypos, facedir);
		flip = false;
		menu_xpos = 2;
	}

	public void runAI(int t, Character target) {
	}
}
