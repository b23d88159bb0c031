/*
 * Checks level select, the one-time story screen and level loading by pressing the phone's keys
 * and reading private screen fields by reflection. Progress is set in GameState and written with
 * SaveData.save before level select opens, so the screens find it whether they read memory or the
 * store. playLevel compares the loaded map's size with the header read directly from map.bin. It
 * then walks GameState's linked actor list to check where each actor was placed and how many there
 * are.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import game.actor.Actor;
import game.actor.PlayerCharacter;
import game.data.GameData;
import game.level.LevelData;
import game.save.SaveData;
import game.screen.LevelSelectScreen;
import game.screen.StoryScreen;

/** Level select, the story, and loading a level. */
public class LevelTest {

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	/** From the unlocked main menu to level select, through the story the first time. */
	private static void toLevelSelect() throws Exception {
		// State 27 is the story screen; pressing select there leads to level select, state 31.
		Phone.press(Phone.SELECT);
		Phone.waitForState(27);
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
	}

	private static int selected() throws Exception {
		Field field = LevelSelectScreen.class.getDeclaredField("selectedLevel");
		field.setAccessible(true);
		// selectedLevel is an instance field of the screen being shown, so this only gives a valid
		// answer while level select is showing.
		return field.getInt(GameState.currentScreen);
	}

	@Test
	public void levelSelectMovesWithinTheUnlockedLevelsAndWraps() throws Exception {
		Phone.startActivated();
		GameState.maxUnlockedLevel = 2;
		// Progress goes to the store as well as memory, so level select sees it whichever one it
		// reads.
		SaveData.save("KINGOFHADES_GAME", 1);
		toLevelSelect();
		// Trace with levels 0 to 2 unlocked: start at 0, down gives 1, two more downs give 2 and
		// then wrap to 0, and up wraps back to 2.
		assertEquals(0, selected());
		Phone.press(Phone.DOWN);
		assertEquals(1, selected());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(0, selected());
		Phone.press(Phone.UP);
		assertEquals(2, selected());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
	}

	@Test
	public void storyComesOnlyBeforeTheFirstLevelSelect() throws Exception {
		Phone.startActivated();
		Phone.press(Phone.SELECT);
		Phone.waitForState(27);
		Field image = StoryScreen.class.getDeclaredField("storyImage");
		image.setAccessible(true);
		// Clearing the image checks that the story screen still paints and still takes select
		// without it; Phone.screen forces that paint.
		image.set(GameState.currentScreen, null); // as when story.png cannot be read
		Phone.screen();
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
		// Back from level select returns to the main menu, and opening it again lands straight in
		// state 31, so the story does not come a second time.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
	}

	@Test
	public void loadingTheFirstLevelPutsItsMapAndActorsInPlay() throws Exception {
		playLevel(0);
	}

	@Test
	public void loadingTheLastLevelPutsItsMapAndActorsInPlay() throws Exception {
		playLevel(15);
	}

	private static void playLevel(int level) throws Exception {
		Phone.startActivated();
		GameState.maxUnlockedLevel = level;
		GameState.level = level;
		SaveData.save("KINGOFHADES_GAME", 1);
		toLevelSelect();
		Phone.press(Phone.SELECT);
		// State 3 comes between select and play in state 7; waiting for both makes sure loading
		// has finished before anything is read.
		Phone.waitForState(3);
		Phone.waitForState(7);
		assertEquals(level, GameState.level);
		int[] size = mapSize(level);
		assertEquals(size[0], GameState.tileMap.columns);
		assertEquals(size[1], GameState.tileMap.rows);
		int placed = 0;
		// Actors form a linked list through nextIndex, starting at firstIndex and ending at a
		// negative index.
		for (int i = GameState.firstIndex; i >= 0; i = GameState.nextIndex[i]) {
			Actor actor = GameState.actors[i];
			// xPos holds pixels shifted left by 8, so shifting right by 8 gives whole pixels,
			// which must equal the value at offset 8 of the actor's slot data.
			assertEquals(GameData.slotValues[GameData.slotBases[actor.actorId] + 8], actor.xPos >> 8);
			placed++;
		}
		// The list holds one actor fewer than the level's record count.
		assertEquals(LevelData.recordCounts[level] - 1, placed);
		assertNotNull(GameState.hero);
		assertTrue(GameState.actors[GameState.idToIndex[0]] instanceof PlayerCharacter);
	}

	/** Columns and rows of the level's map, as map.bin holds them. */
	private static int[] mapSize(int level) throws Exception {
		DataInputStream in = new DataInputStream(LevelTest.class.getResourceAsStream("/bin/map.bin"));
		// The first byte is a count n, and 4*(n+1) bytes are skipped, which passes n+1 ints; for
		// n=15 that is 64 bytes.
		in.skipBytes(4 * (in.readByte() + 1));
		// Next comes a byte m followed by m+1 int offsets, one for each level.
		int[] offsets = new int[in.readByte() + 1];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = in.readInt();
		}
		// Offsets count from just after the offset table; the level's record begins with its
		// columns and rows as unsigned bytes, for example 80 columns for level 0.
		in.skipBytes(offsets[level]);
		return new int[] { in.readUnsignedByte(), in.readUnsignedByte() };
	}
}
