/**
 * Map 1 of GameScreen.level: drawn as Level1, with the g images.
 */
public class Level2 extends Level1 {
	public void init() {
		// Loads g0 to g9 and rolls fresh ground and random tables.
		loadImages(10, 'g');
	}
}
