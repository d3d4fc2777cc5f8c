/**
 * The human's fighter: PlayerEnemy's fighter facing right, its portrait on the left of the HUD,
 * driven by the keys instead of an AI.
 */
public class Player extends PlayerEnemy {
	/**
	 * Set after super.init, so these values override whatever it chose.
	 */
	public void init(int xpos, int ypos, int level) {
		super.init(xpos, ypos, level);
		flip = false;
		menu_xpos = 2;
	}

	/**
	 * Left empty, so this fighter makes no automatic moves.
	 */
	public void runAI(int t, Character target) {
	}
}
