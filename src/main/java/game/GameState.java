package game;

import app.map.render.MapRenderer;
import app.map.render.TileMap;
import app.payment.core.PaymentItem;
import app.payment.ui.PaymentController;
import app.payment.ui.PaymentServiceHolder;
import app.sound.SoundManager;
import app.sprite.Sprite;
import app.ui.res.UiResources;
import app.ui.text.BitmapFont;
import app.ui.text.TextMetrics;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import game.actor.Actor;
import game.actor.PlayerCharacter;
import game.data.GameData;
import game.input.KeyInput;
import game.level.LevelData;
import game.save.SaveData;
import game.screen.PlayScreen;
import game.screen.Screen;
import game.screen.ScreenRecord;
import game.view.ScreenEffects;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: the game loop, the key input, the screen state machine,
 * the drawing helpers the screens share, the player's progress and the world
 * of the level in play.
 */
public final class GameState extends Canvas implements Runnable {
	/** Milliseconds of one frame. */
	private static final int FRAME_TIME = 70;
	/** Price of the permanent activation, as the offer on the main menu says. */
	private static final int ACTIVATION_PRICE = 8;

	// State machine
	public static int state = -1;
	public static int prevState;
	public static boolean running;
	public static Screen currentScreen;
	public static Screen gameScreen = new PlayScreen();
	private static int releasedKeys;

	// Drawing
	public static BitmapFont font = new BitmapFont();
	/** Measures text for wrapping; null while the phone font does that. */
	public static TextMetrics textMetrics;
	public static DirectGraphics renderer;
	public static String[] menuItems;
	private static int menuCount;

	// Purchase check
	public static boolean isActivated;
	public static boolean activationRequested;
	private static PaymentItem activationItem;

	// Progress
	public static int level;
	public static int maxUnlockedLevel;
	public static int[] bestScores = new int[16];
	public static int totalScore;
	public static int itemCount;
	public static int levelScore;
	public static int score;
	public static int frameCount;
	/** Share of the level covered: [1] of [2]. */
	public static short[] progress = { 0, 0, 1 };
	private static boolean storyShown;
	public static Image scoreLabelImage;
	public static Image progressLabelImage;
	public static Image itemLabelImage;
	public static Image progressBarImage;
	public static Image bestScoreImage;
	public static Image digitsImage;

	// The world of the level in play
	public static LevelData levelData = new LevelData();
	public static TileMap tileMap = TileMap.getInstance();
	public static MapRenderer mapRenderer;
	public static Actor[] actors = new Actor[0];
	public static int[] nextIndex = new int[0];
	public static int[] idToIndex = new int[0];
	public static int firstIndex = -1;
	public static int savedIndex = -1;
	public static PlayerCharacter hero;
	/** Sub-state of the level in play: 0 playing, 23 the hero is dead. */
	public static int stage;
	public static int mode;
	public static boolean toggleFlag;
	public static int[] flagTable = new int[320];
	public static Actor focusActor;
	public static int focusId = -1;
	public static int activeSet = -1;
	public static int frameCursor;
	public static int frameTick;
	private static int templateId = -1;

	// Level loading
	public static int previousLevel = -1;
	public static int[] levelAnimationIds;
	public static int[] previousAnimationIds;
	private static boolean levelReady;

	public GameState() {
		setFullScreenMode(true);
		UiResources.getInstance();
		SoundManager.loadAll();
		SaveData.load("KINGOFHADES_GAME", 1);
		scoreLabelImage = CollisionChecker.loadImage("score");
		progressLabelImage = CollisionChecker.loadImage("progress");
		itemLabelImage = CollisionChecker.loadImage("item");
		progressBarImage = CollisionChecker.loadImage("bar");
		digitsImage = CollisionChecker.loadImage("digits");
		MapRenderer.createBuffer();
		running = true;
		setState(0);
		new Thread(this).start();
	}

	public void run() {
		// The loop ends when running is cleared or when CMIDlet.midlet is gone. Each pass is one
		// frame of FRAME_TIME milliseconds.
		while (running && CMIDlet.midlet != null) {
			long start = System.currentTimeMillis();
			KeyInput.update();
			// Keys released since the last frame are cleared only here, after KeyInput.update has
			// seen them. It runs under the same lock as keyPressed and keyReleased, so a key event
			// cannot slip in between the clear and the reset.
			synchronized (this) {
				KeyInput.inputKeys &= ~releasedKeys;
				releasedKeys = 0;
			}
			// The purchase starts on the loop thread, one frame after a screen sets the request.
			if (activationRequested) {
				activationRequested = false;
				buyActivation();
			}
			// The item is polled every frame. Once finished it is dropped, paid or not, so an
			// unpaid purchase leaves the game locked and a later request starts a new item.
			if (activationItem != null && activationItem.isFinished()) {
				if (activationItem.isPaid()) {
					isActivated = true;
					// Saved at once so that the next start reads the activation back.
					SaveData.save("KINGOFHADES_GAME", 1);
				}
				activationItem = null;
			}
			if (currentScreen != null) {
				currentScreen.update();
			}
			frameCount++;
			repaint();
			// serviceRepaints waits for paint to finish, so a frame's update and paint never
			// overlap.
			serviceRepaints();
			// A frame that ran past FRAME_TIME is not made up; the next one starts at once.
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed < FRAME_TIME) {
				try {
					Thread.sleep(FRAME_TIME - elapsed);
				} catch (InterruptedException e) {
				}
			}
		}
		// The loop also ends when the midlet is already null, and then nothing is destroyed here.
		if (CMIDlet.midlet != null) {
			CMIDlet.midlet.destroyApp(true);
		}
	}

	/** Buys the permanent activation through the payment library; the loop reads the outcome. */
	private static void buyActivation() {
		PaymentController controller = (PaymentController) PaymentServiceHolder.getService();
		activationItem = new PaymentItem(ACTIVATION_PRICE, 1);
		controller.startPayment(controller, activationItem);
	}

	protected void paint(Graphics g) {
		renderer = DirectUtils.getDirectGraphics(g);
		// The screen is 240 by 320; every drawing helper puts the clip back to the whole of it.
		g.setClip(0, 0, 240, 320);
		if (currentScreen != null) {
			currentScreen.paint(g);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int mask = KeyInput.toKeyMask(keyCode);
		KeyInput.inputKeys |= mask;
		// A press after a release in the same frame cancels that release, so the key stays down.
		releasedKeys &= ~mask;
	}

	protected synchronized void keyReleased(int keyCode) {
		// Cleared after the next frame has read it, so that a short tap is not lost.
		releasedKeys |= KeyInput.toKeyMask(keyCode);
	}

	public void hideNotify() {
		// Keys held while the canvas was hidden would never get their release, so all keys are
		// dropped.
		KeyInput.reset();
		releasedKeys = 0;
	}

	// ---- state machine ----

	public static void setState(int next) {
		// The old screen's onExit runs before state changes, so it still sees its own state.
		if (currentScreen != null) {
			currentScreen.onExit();
		}
		// State 31 goes through state 27 until onStoryFinished is called. storyShown is not saved,
		// so each start shows the story once.
		if (next == 31 && !storyShown) {
			next = 27;
		}
		state = next;
		// With no screen for the state, nothing updates or paints until the next setState.
		currentScreen = ScreenRecord.create((byte) next);
		if (currentScreen != null) {
			currentScreen.onEnter();
		}
	}

	public static boolean isState(byte s) {
		return state == s;
	}

	public static void onStoryFinished() {
		storyShown = true;
	}

	// ---- drawing helpers ----

	public static void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/** The two soft-key labels: OK on the left, back on the right. */
	public static void drawSoftKeys(Graphics g) {
		g.setClip(0, 0, 240, 320);
		font.drawText(g, "\u786e\u5b9a", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0, -1, (byte) 0);
		font.drawText(g, "\u8fd4\u56de", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0, -1, (byte) 0);
	}

	/** The screen transitions running over the screen. */
	public static void drawOverlay(Graphics g) {
		ScreenEffects.renderTransitions(g);
		g.setClip(0, 0, 240, 320);
	}

	/** A dialog box in the middle of the screen. */
	public static void paintDialog(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0xfff8dc);
		g.fillRoundRect(20, 120, 200, 80, 12, 12);
		g.setColor(0);
		g.drawRoundRect(20, 120, 200, 80, 12, 12);
	}

	/** Draws a number with the digit strip, or as text where the strip is missing. */
	public static void drawNumber(Graphics g, String text, int image, int x, int y, int anchor, int spacing,
			int color, boolean centered, int width, int height) {
		if (digitsImage == null) {
			font.drawText(g, text, x, y, anchor, 0, -1, (byte) 0);
			return;
		}
		// Only image, x, y, spacing and color reach the digit strip.
		CollisionChecker.drawDigits(g, digitsImage, text, new int[] { image, x, y, spacing, color }, anchor);
	}

	/** Draws and steps a sprite; true once its animation has ended. */
	public static boolean drawSprite(Graphics g, Sprite sprite) {
		sprite.draw(g, null);
		sprite.updateAnimation();
		return sprite.hasFlag(4);
	}

	public static void setMenu(byte visible, byte count) {
		// Only the count is kept. moveSelection wraps on it, and with a count of 0 an up press
		// returns -1.
		menuCount = count;
	}

	/** Moves the selection up or down through the menu's items, wrapping round. */
	public static int moveSelection(int selected) {
		// With 3 items, up from 0 gives 2 and down from 2 gives 0.
		if (KeyInput.isJustPressed(1)) {
			selected--;
			if (selected < 0) {
				selected = menuCount - 1;
			}
		} else if (KeyInput.isJustPressed(2)) {
			selected++;
			if (selected >= menuCount) {
				selected = 0;
			}
		}
		return selected;
	}

	// ---- progress ----

	public static void resetGame() {
		totalScore = 0;
		itemCount = 0;
		levelScore = 0;
		score = 0;
	}

	/** Starts loading the level. */
	public static void startLevel(int newLevel) {
		level = newLevel;
		setState(3);
	}

	/** Puts the loaded level into play. */
	public static void startLevel() {
		// Called once the level is loaded, so previousLevel names the level whose data is now in
		// memory.
		previousLevel = level;
		score = 0;
		itemCount = 0;
		stage = 0;
		((PlayScreen) gameScreen).start();
		setState(7);
	}

	public static void setLevelReady(boolean ready) {
		levelReady = ready;
	}

	/** The level is won: its score counts and a new best score is kept. */
	public static void updateScores() {
		// bestScores has 16 entries, so level must be 0 to 15. Each call adds the score to
		// totalScore again.
		levelScore = score;
		totalScore += levelScore;
		if (levelScore > bestScores[level]) {
			bestScores[level] = levelScore;
		}
		SaveData.save("KINGOFHADES_GAME", 1);
	}

	public static void setStage(int newStage) {
		stage = newStage;
	}

	// ---- actors of the level in play ----

	/** Makes room for the level's actor records. */
	public static void clearActors(int recordCount, int slots) {
		actors = new Actor[slots];
		nextIndex = new int[slots];
		// Every record id starts with no slot. recordCount must cover every record id later passed
		// to acquireActor or prepareSlot.
		idToIndex = new int[recordCount];
		for (int i = 0; i < recordCount; i++) {
			idToIndex[i] = -1;
		}
		firstIndex = -1;
		savedIndex = -1;
		hero = null;
		focusActor = null;
		focusId = -1;
		activeSet = -1;
	}

	/** Readies the record that a spawned actor copies. */
	public static void prepareSlot(int recordId) {
		templateId = recordId;
		// A record already in a slot is not loaded a second time.
		if (recordId >= 0 && idToIndex[recordId] < 0) {
			acquireActor(recordId, true);
		}
	}

	/**
	 * Takes a free slot for the actor of a level record (id -1: a copy of the
	 * record last readied by prepareSlot), loads it and puts it in the actor list.
	 */
	public static Actor acquireActor(int recordId, boolean force) {
		// Id -1 takes the record set by prepareSlot. With neither set, no actor is made.
		int record = recordId >= 0 ? recordId : templateId;
		if (record < 0) {
			return null;
		}
		for (int slot = 0; slot < actors.length; slot++) {
			// A slot is free when it is empty or its actor's state is below 0, so dead actors'
			// slots are reused.
			if (actors[slot] == null || actors[slot].state < 0) {
				Actor actor = GameData.createActor(GameData.classOf(record));
				// A failed load leaves the slot, the list and idToIndex unchanged.
				if (!actor.load(slot, recordId, force)) {
					return null;
				}
				actors[slot] = actor;
				// A copy made with id -1 gets no idToIndex entry and no reset.
				if (recordId >= 0) {
					idToIndex[recordId] = slot;
				}
				nextIndex[slot] = -1;
				// The new slot goes at the tail, so actors update and draw in the order they were
				// added. Finding the tail walks the whole list.
				if (firstIndex < 0) {
					firstIndex = slot;
				} else {
					int last = firstIndex;
					while (nextIndex[last] >= 0) {
						last = nextIndex[last];
					}
					nextIndex[last] = slot;
				}
				if (actor instanceof PlayerCharacter) {
					// The last PlayerCharacter loaded becomes the hero.
					hero = (PlayerCharacter) actor;
				}
				if (recordId >= 0) {
					actor.reset();
				}
				return actor;
			}
		}
		return null;
	}

	/** Takes the actor of the slot out of the actor list; null when it is not in it. */
	public static Actor findActor(int slot) {
		int prev = -1;
		for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
			if (i == slot) {
				if (prev < 0) {
					firstIndex = nextIndex[i];
				} else {
					nextIndex[prev] = nextIndex[i];
				}
				Actor actor = actors[i];
				// Every id that maps to the slot is cleared, so the slot can take a new record.
				for (int id = 0; id < idToIndex.length; id++) {
					if (idToIndex[id] == slot) {
						idToIndex[id] = -1;
					}
				}
				// release runs after the actor is unlinked, so it is no longer in the list while
				// it runs.
				actor.release();
				return actor;
			}
			prev = i;
		}
		return null;
	}

	/** The cut-scene key-frame set of an actor record; -1 where it has none. */
	public static int setIndexFor(int recordId) {
		// The set index is the record id itself, when that record has a frame table.
		return GameData.frameTables == null || recordId < 0 || recordId >= GameData.frameTables.length
				|| GameData.frameTables[recordId] == null ? -1 : recordId;
	}

	/** An event actor's key frame: the cut-scene ends and play goes on. */
	public static void triggerEvent() {
		activeSet = -1;
		focusActor = null;
		focusId = -1;
	}
}
