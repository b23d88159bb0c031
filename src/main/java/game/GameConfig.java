package game;

public final class GameConfig {
	/** Prints the classes whose animation is missing while loading actors. */
	public static boolean debugAnims = false;

	public static void check(boolean condition, String message) {
		// Only prints, so a failed check never stops the game.
		if (!condition) {
			System.out.println(message);
		}
	}
}
