package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's headless phone and presses its keys. */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;
	private static boolean emulatorUp;

	/** Starts the game on a phone whose storage holds nothing of it yet. */
	public static void start() throws Exception {
		if (!emulatorUp) {
			emulatorUp = true;
			// With the system class loader, tests read the game's statics directly. Headless.main
			// also starts the MIDlet, so it is stopped at once.
			Headless.main(new String[] { "--usesystemclassloader", "game.CMIDlet" });
			stop();
		}
		// A store that does not exist throws, and counts as already empty.
		for (String store : new String[] { "KINGOFHADES_GAME", "PAYSTORE" }) {
			try {
				RecordStore.deleteRecordStore(store);
			} catch (RecordStoreException absent) {
			}
		}
		restart();
	}

	/** Starts the MIDlet again as the phone does, keeping what the phone has stored. */
	public static void restart() throws Exception {
		// This is cleared first so that the wait below sees the new canvas, not the last run's.
		CMIDlet.gameCanvas = null;
		// Common.instance is private and reached by name, so a rename in MicroEmulator breaks this
		// only at run time.
		Field instance = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
		instance.setAccessible(true);
		Object common = instance.get(null);
		Method init = common.getClass().getMethod("initMIDlet", boolean.class);
		init.invoke(common, true);
		waitFor("the game canvas", () -> CMIDlet.gameCanvas != null && CMIDlet.gameCanvas.isShown());
	}

	/** Stops the running game without a trace in memory: a later start begins from the phone's storage. */
	public static void stop() throws Exception {
		GameState.running = false;
		// This gives the game's loop time to see running false before destroyApp.
		Thread.sleep(300);
		if (CMIDlet.midlet != null) {
			CMIDlet.midlet.destroyApp(true);
		}
		// Every static the game keeps across MIDlet runs is reset here; a field left out carries
		// into the next test.
		GameState.isActivated = false;
		GameState.level = 0;
		GameState.maxUnlockedLevel = 0;
		java.util.Arrays.fill(GameState.bestScores, 0);
		GameState.totalScore = 0;
		GameState.previousLevel = -1;
		setStatic(GameState.class, "storyShown", false);
		setStatic(game.screen.MainMenuScreen.class, "selectedIndex", 0);
		setStatic(game.screen.SettingsScreen.class, "selectedIndex", 0);
		GameState.state = -1;
		GameState.currentScreen = null;
		setStatic(Class.forName("app.payment.ui.PaymentServiceHolder"), "service", null);
		setStatic(Class.forName("app.game.GameState"), "instance", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(CMIDlet.midlet).getDisplayAccess();
	}

	/** What the screen shows now: 240x320 pixels, row by row, as 0xAARRGGBB. */
	public static int[] screen() {
		Image image = Image.createImage(240, 320);
		synchronized (CMIDlet.gameCanvas) {
			CMIDlet.gameCanvas.paint(image.getGraphics());
		}
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** Presses and releases a key, as a player's thumb does. */
	public static void press(int keyCode) throws InterruptedException {
		// One press takes about 300 ms: 150 held, 100 after release, then 50 more.
		hold(keyCode, 150);
		Thread.sleep(50);
	}

	public static void hold(int keyCode, int millis) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Starts the game and buys the activation with the billing stand-in set paid: the unlocked main menu. */
	public static void startActivated() throws Exception {
		start();
		waitForState(22);
		press(SOFT_RIGHT);
		waitForState(2);
		// Charges count as paid only for this purchase; later charges answer unpaid again.
		app.game.DirectPayment.setPaidForTest(true);
		press(SOFT_LEFT);
		waitFor("activation", () -> GameState.isActivated);
		app.game.DirectPayment.setPaidForTest(false);
	}

	/** Opens the main menu's item: moves the cursor down to it and presses OK. */
	public static void openMenuItem(int item, int state) throws InterruptedException {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(SELECT);
		waitForState(state);
	}

	public static void waitForState(int state) throws InterruptedException {
		waitFor("state " + state, () -> GameState.state == state);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + GameState.state + ")");
			}
			Thread.sleep(20);
		}
	}
}
