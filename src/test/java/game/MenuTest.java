/*
 * Exercises the main menu's items through the phone's keys: ranking, help paging, settings
 * toggles, about, exit, and the save record. openMenuItem moves the cursor down from where it is
 * and then waits for the item's state, so the tests rely on the cursor starting at index 0, which
 * Phone.stop resets. HelpScreen and SoundManager private fields are read or replaced by
 * reflection. The settings test puts a proxy in place of an effect player so it can count how many
 * effects start. assertArrowBeside finds the menu cursor by its colours in a painted frame.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import app.sound.SoundManager;
import game.save.SaveData;
import game.screen.HelpScreen;
import game.ui.Theme;

/** The unlocked main menu and its screens. */
public class MenuTest {

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	@Test
	public void rankingShowsBestScoresSavedBeforeANewStart() throws Exception {
		Phone.startActivated();
		// Saved and then wiped from memory by stop, so restart must read these values back from
		// the store.
		GameState.bestScores[3] = 500;
		GameState.maxUnlockedLevel = 4;
		SaveData.save("KINGOFHADES_GAME", 1);
		Phone.stop();
		Phone.restart();
		Phone.waitForState(22);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		// Item 1 opens the ranking in state 25; the right soft key then returns to the menu.
		Phone.openMenuItem(1, 25);
		assertEquals(500, GameState.bestScores[3]);
		assertEquals(4, GameState.maxUnlockedLevel);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
	}

	@Test
	public void helpPagesForwardAndBackAndStopsAtBothEnds() throws Exception {
		Phone.startActivated();
		Phone.openMenuItem(2, 9);
		Field offset = HelpScreen.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		Field lines = HelpScreen.class.getDeclaredField("helpLines");
		lines.setAccessible(true);
		Field perPage = HelpScreen.class.getDeclaredField("linesPerPage");
		perPage.setAccessible(true);
		Phone.press(Phone.LEFT);
		// Left on the first page leaves the offset at 0; these fields are static, which is why
		// they are read with a null owner.
		assertEquals(0, ((Byte) offset.get(null)).intValue());
		int page = ((Short) perPage.get(null)).intValue();
		Field viewport = HelpScreen.class.getDeclaredField("viewportRect");
		viewport.setAccessible(true);
		// Index 3 of viewportRect is read as the text area's height.
		int height = ((short[]) viewport.get(null))[3];
		assertTrue("the page's last line ends inside the text area",
				(Theme.smallFontHeight + 2) * (page - 1) + Theme.smallFont.getHeight() <= height);
		Phone.press(Phone.RIGHT);
		assertEquals(page, ((Byte) offset.get(null)).intValue());
		int total = ((String[]) lines.get(null)).length;
		// Presses two more times than reaching the end needs, so the extra presses must be ignored
		// at the last page.
		for (int i = 0; i < total / page + 2; i++) {
			Phone.press(Phone.RIGHT);
		}
		int last = ((Byte) offset.get(null)).intValue();
		// With 25 lines and 10 per page, the offsets run 0, 10, 20; 20 is below 25 and 30 reaches
		// it, so 20 is the last page.
		assertTrue(last < total && last + page >= total);
		Phone.press(Phone.LEFT);
		assertEquals(last - page, ((Byte) offset.get(null)).intValue());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
	}

	@Test
	public void settingsToggleMusicAndEffectsAndBackReturnsToMenu() throws Exception {
		Phone.startActivated();
		boolean music = SoundManager.enabled;
		boolean effects = SoundManager.effectsEnabled;
		AtomicInteger effectStarts = new AtomicInteger();
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		((Player[]) players.get(null))[1] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class<?>[] { Player.class }, (player, method, args) -> {
					// Slot 1 of players becomes a proxy that counts start calls and reports
					// PREFETCHED from getState; every other call returns null.
					if (method.getName().equals("start")) {
						effectStarts.incrementAndGet();
					}
					return method.getName().equals("getState") ? Player.PREFETCHED : null;
				});
		Phone.openMenuItem(3, 21);
		// The cursor starts on the first row, so select toggles the music.
		Phone.press(Phone.SELECT);
		assertEquals(!music, SoundManager.enabled);
		// Toggling the music must not start the effect player.
		assertEquals("an effect played while effects are off", 0, effectStarts.get());
		Phone.press(Phone.DOWN);
		// After down, the cursor is on the second row, whose text is centred at y=240.
		assertArrowBeside(240);
		Phone.press(Phone.SELECT);
		assertEquals(!effects, SoundManager.effectsEnabled);
		// Toggling the effects plays exactly one effect.
		assertEquals(1, effectStarts.get());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		// The main menu kept its cursor on settings (item 3), so two ups bring it to item 1, whose
		// text sits at y=170.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertArrowBeside(170);
		// No moves are made, so select opens item 1, the ranking in state 25, which proves the
		// cursor really stood there.
		Phone.openMenuItem(0, 25);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		// The music setting survives leaving settings and the menu.
		assertEquals(!music, SoundManager.enabled);
	}

	/** Fails unless the rows of the menu cursor's arrow, as the screen shows it, hold the row of the text centred at y. */
	private static void assertArrowBeside(int y) {
		int[] rgb = Phone.screen();
		// top begins past the last row and bottom before the first, so a frame with no arrow
		// pixels gives top > bottom and fails.
		int top = 320, bottom = -1;
		for (int i = 0; i < rgb.length; i++) {
			int colour = rgb[i] & 0xFFFFFF;
			if (colour == 0xE06020 || colour == 0xF0B080) {
				// Rows are 240 pixels wide, so i/240 is the row; pixels are scanned in order, so
				// the last match sets bottom.
				top = Math.min(top, i / 240);
				bottom = i / 240;
			}
		}
		assertTrue("arrow on rows " + top + "-" + bottom + ", item text on row " + y, top <= y && y <= bottom);
	}

	@Test
	public void aboutOpensAndBackReturnsToMenu() throws Exception {
		Phone.startActivated();
		// Item 4 opens the about screen in state 10.
		Phone.openMenuItem(4, 10);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
	}

	@Test
	public void exitBackReturnsToMenuAndOkEndsTheGame() throws Exception {
		Phone.startActivated();
		Phone.openMenuItem(5, 8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		// The menu kept its cursor on exit, so no moves are needed to open the confirmation, state
		// 8, a second time.
		Phone.openMenuItem(0, 8);
		// The left soft key confirms the exit.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the game to end", () -> CMIDlet.midlet == null);
		assertFalse(GameState.running);
	}

	@Test
	public void firstStartHasNoRecordAndASavedRecordReadsBack() throws Exception {
		Phone.start();
		// Start deleted the stores, so loading finds no record and leaves the zeros that stop set.
		SaveData.load("KINGOFHADES_GAME", 1);
		assertEquals(0, GameState.maxUnlockedLevel);
		assertEquals(0, GameState.bestScores[15]);
		GameState.level = 2;
		GameState.maxUnlockedLevel = 5;
		GameState.bestScores[15] = 1234;
		SaveData.save("KINGOFHADES_GAME", 1);
		// Cleared in memory, so the load that follows has to restore every value from the record.
		GameState.level = 0;
		GameState.maxUnlockedLevel = 0;
		GameState.bestScores[15] = 0;
		SaveData.load("KINGOFHADES_GAME", 1);
		assertEquals(2, GameState.level);
		assertEquals(5, GameState.maxUnlockedLevel);
		assertEquals(1234, GameState.bestScores[15]);
	}
}
