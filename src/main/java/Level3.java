/**
 * Map 2 of GameScreen.level, also the arena's: drawn as Level1, with the h images.
 */
public class Level3 extends Level1 {
	public void init() {
		// Loads h0 to h9 and rolls fresh ground and random tables.
		loadImages(10, 'h');
	}
}
