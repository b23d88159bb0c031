/*
 * Drives the phone through its start path in tests: each test starts it, waits for GameState.state
 * to reach given values, presses soft keys and checks activation and SoundManager flags, and the
 * @After hook stops it again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.sound.SoundManager;

/** The start path: logo, music prompt, main menu. */
public class StartTest {

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	@Test
	public void startShowsLogoThenMusicPromptThenLockedMainMenu() throws Exception {
		Phone.start();
		assertEquals(0, GameState.state);
		Phone.waitForState(22);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForState(2);
		assertFalse(GameState.isActivated);
	}

	@Test
	public void musicPromptOkTurnsSoundOnAndBackTurnsItOff() throws Exception {
		Phone.start();
		Phone.waitForState(22);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForState(2);
		assertTrue(SoundManager.enabled);
		assertTrue(SoundManager.effectsEnabled);
		// Stopping and restarting makes the second run reach the music prompt again.
		Phone.stop();

		Phone.start();
		Phone.waitForState(22);
		// The right soft key answers the prompt the other way, so both sound flags end false.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
		assertFalse(SoundManager.enabled);
		assertFalse(SoundManager.effectsEnabled);
	}
}
