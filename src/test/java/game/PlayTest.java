/*
 * Plays levels 0 and 15 through the phone's keys and checks movement, combat, items, the pause
 * menu, level end and camera rules against GameState and actor fields. Positions are fixed point
 * with 8 fraction bits, so the tests write pixels << 8 and read >> 8; tiles are 16 pixels wide.
 * Scene changes go through paused(), which opens the pause menu, applies the change, and then
 * continues, so the loop never runs while actors are being moved. actor() finds live actors by
 * class id on the linked actor list, and shot() writes painted frames to disk.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import app.map.render.TileMap;
import game.actor.Actor;
import game.actor.PlayerCharacter;
import game.screen.PlayScreen;
import game.view.Camera;

/**
 * Playing level 0 (80 columns: hero at x=48 on ground whose top is y=288, small enemy at column 20, pit at
 * columns 30-32, slope at 52-53 onto a step at 54-59, one-way platform at 62-67, big enemy, shoes, shield and
 * ink at columns 12, 24, 26, goal at x=1216) with the phone's keys. A test may move actors while the game is
 * paused; what the test checks then runs in the game's own loop.
 */
public class PlayTest {
	/**
	 * Class ids compared with Actor.classId: the small enemy, the big enemy and the pickup items.
	 */
	private static final int SMALL = 1, BIG = 2, ITEM = 3;

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	// ---- jobs ----

	@Test
	public void levelScrollsAsHeroWalks() throws Exception {
		play(0);
		assertEquals(0, Camera.cameraX);
		shot("start");
		Phone.hold(Phone.RIGHT, 2000);
		// Two seconds of walking right from x=48 must pass x=110.
		assertTrue(hero().xPos >> 8 > 110);
		Phone.waitFor("scroll", () -> Camera.cameraX > 20);
		shot("scrolled");
	}

	@Test
	public void heroJumpsFromStepOntoPlatform() throws Exception {
		play(0);
		// Puts the hero near the right end of the step (columns 54-59, pixels 864-959); standing
		// heights are y=287 on the ground and y=255 on the step.
		paused(() -> hero().setPosition(950, 255));
		Phone.press(Phone.UP);
		// The right key is held down directly, not through press, so it stays down until the
		// landing.
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("landing", () -> hero().hitFloor && hero().yPos >> 8 == 223);
		Phone.display().keyReleased(Phone.RIGHT);
		Thread.sleep(300);
		assertEquals(223, hero().yPos >> 8);
		// The platform covers columns 62-67, that is pixels 992-1087; the range allows a few
		// pixels either way.
		assertTrue(hero().xPos >> 8 >= 986 && hero().xPos >> 8 < 1094);
		shot("platform");
	}

	@Test
	public void attackDefeatsSmallEnemyForItsScore() throws Exception {
		play(0);
		Actor enemy = actor(SMALL);
		// Twenty-five pixels to the enemy's left keeps it within reach of the attack.
		paused(() -> hero().xPos = enemy.xPos - (25 << 8));
		Phone.press(Phone.SELECT);
		Phone.waitFor("enemy removed", () -> actor(SMALL) == null);
		assertEquals(100, GameState.score);
		// stats[1] is the hero's hit points; staying at 100 shows the hero took no hit.
		assertEquals(100, hero().stats[1]);
	}

	@Test
	public void stompDefeatsSmallEnemyAndBouncesBackToGround() throws Exception {
		play(0);
		Actor enemy = actor(SMALL);
		jumpOnto(enemy);
		// Action 4 is the enemy's dying action; the hero is asserted to be in action 12, its
		// bounce.
		Phone.waitFor("stomp", () -> enemy.action == 4);
		assertEquals(12, hero().action);
		shot("stomp");
		Phone.waitFor("enemy removed", () -> actor(SMALL) == null);
		assertEquals(100, GameState.score);
		// The bounce ends standing on the ground: y=287 and action 0.
		Phone.waitFor("back on ground", () -> hero().yPos >> 8 == 287 && hero().action == 0);
		assertEquals(100, hero().stats[1]);
	}

	@Test
	public void bigEnemyCannotBeStompedButFallsToAttacks() throws Exception {
		play(0);
		Actor big = actor(BIG);
		jumpOnto(big);
		Phone.waitFor("landing", () -> hero().yPos >> 8 == 287);
		Thread.sleep(300);
		// The stomp left the big enemy at 4 and cost the hero one hit point instead.
		assertEquals(4, big.stats[1]);
		assertEquals(99, hero().stats[1]);
		// Up to four attacks from 25 pixels to the left, stopping early once the enemy is removed
		// or dying.
		for (int i = 0; i < 4 && actor(BIG) != null && big.action != 4; i++) {
			paused(() -> hero().xPos = big.xPos - (25 << 8));
			Phone.press(Phone.SELECT);
			Thread.sleep(600);
		}
		Phone.waitFor("enemy removed", () -> actor(BIG) == null);
		// Defeating the big enemy scores 300.
		assertEquals(300, GameState.score);
	}

	@Test
	public void touchingEnemyCostsOneHitPointAndBlinks() throws Exception {
		play(0);
		Actor big = actor(BIG);
		// One pixel closer than the attack distance, so walking right touches the enemy.
		paused(() -> hero().xPos = big.xPos - (24 << 8));
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("hit", () -> hero().stats[1] < 100);
		Phone.display().keyReleased(Phone.RIGHT);
		assertEquals(99, hero().stats[1]);
		// A hit sets a blink cooldown of at most 20 frames, which then counts down to 0.
		assertTrue(hero().cooldown > 0 && hero().cooldown <= 20);
		shot("hit");
		Phone.waitFor("blink ends", () -> hero().cooldown == 0);
	}

	@Test
	public void shoesSpeedHeroUp() throws Exception {
		play(0);
		// Starts just left of the shoes at column 12 (x=192), so walking right picks them up.
		paused(() -> hero().xPos = 170 << 8);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("walk", () -> hero().action == 1 && hero().xSpeed != 0);
		int walk = hero().xSpeed;
		Phone.waitFor("shoes", () -> hero().action == 2);
		// With the shoes, the hero runs (action 2) at twice the walking speed.
		assertEquals(2 * walk, hero().xSpeed);
		int timer = PlayerCharacter.comboTimer;
		assertTrue(timer > 90);
		Thread.sleep(500);
		Phone.display().keyReleased(Phone.RIGHT);
		// comboTimer starts above 90 and has fallen after half a second.
		assertTrue(PlayerCharacter.comboTimer < timer);
		assertEquals(1, GameState.itemCount);
		shot("shoes");
	}

	@Test
	public void shieldMakesHeroInvincible() throws Exception {
		play(0);
		paused(() -> {
			// Places the hero just left of the shield at column 24 (x=384), with the small enemy
			// moved out of the way.
			hero().xPos = 366 << 8;
			actor(SMALL).xPos = 700 << 8;
		});
		Phone.display().keyPressed(Phone.RIGHT);
		// Picking up the shield sets the cooldown above 50, beyond the 20-frame limit of a hit
		// blink.
		Phone.waitFor("shield", () -> hero().cooldown > 50);
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(PlayerCharacter.flashTimer > 0);
		Actor big = actor(BIG);
		// Putting the big enemy on top of the hero must cost nothing while the shield holds.
		paused(() -> big.xPos = hero().xPos);
		Thread.sleep(700);
		assertEquals(100, hero().stats[1]);
		assertTrue(hero().cooldown > 0);
		shot("shield");
	}

	@Test
	public void inkKillsSmallEnemyItTouches() throws Exception {
		play(0);
		paused(() -> {
			// Starts just left of the ink at column 26 (x=416).
			hero().xPos = 400 << 8;
			actor(SMALL).xPos = 700 << 8;
		});
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("ink", () -> PlayerCharacter.pushTimer > 0);
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(PlayerCharacter.comboTimer > 0);
		Actor enemy = actor(SMALL);
		Actor big = actor(BIG);
		paused(() -> {
			// The small enemy is 20 pixels ahead and the big one right on the hero; the ink must
			// kill only the small one and leave the big one at 4.
			enemy.xPos = hero().xPos + (20 << 8);
			big.xPos = hero().xPos;
		});
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("enemy dies", () -> enemy.action == 4);
		Phone.display().keyReleased(Phone.RIGHT);
		Phone.waitFor("enemy removed", () -> actor(SMALL) == null);
		assertEquals(100, GameState.score);
		assertEquals(100, hero().stats[1]);
		assertTrue(actor(BIG) != null && big.stats[1] == 4);
	}

	@Test
	public void pauseMenuContinuesAndHelpAndSettingsReturnToGame() throws Exception {
		play(0);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(paused());
		int tick = GameState.frameTick;
		Thread.sleep(300);
		// While paused, frameTick does not advance.
		assertEquals(tick, GameState.frameTick);
		shot("pause");
		// One row down from continue is help, state 9; prevState 7 records where to return.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForState(9);
		assertEquals(7, GameState.prevState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(7);
		// The pause menu kept its cursor on help, so one more down reaches settings, state 21.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitForState(21);
		assertEquals(7, GameState.prevState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(7);
		// Two ups bring the cursor back to continue.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertTrue(!paused());
		Phone.waitFor("play goes on", () -> GameState.frameTick > tick + 3);
	}

	@Test
	public void fallingIntoPitFailsLevelUnlocksNothingAndLevelCanBeReplayed() throws Exception {
		play(0);
		// Starts short of the shoes at x=192 so they are picked up; then the hero is put over the
		// pit (columns 30-32, x=480-527) with a score of 300 that failing must not keep.
		paused(() -> hero().xPos = 180 << 8);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("shoes", () -> PlayerCharacter.comboTimer > 0);
		Phone.display().keyReleased(Phone.RIGHT);
		paused(() -> {
			hero().setPosition(484, 287);
			GameState.score = 300;
		});
		Phone.press(Phone.RIGHT);
		// Stage 23 follows the fall, with the hero in action 4.
		Phone.waitFor("death", () -> GameState.stage == 23);
		assertEquals(4, hero().action);
		shot("failed");
		// Gives the failure sequence time to pass before select is pressed.
		Thread.sleep(1600);
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
		assertEquals(0, GameState.maxUnlockedLevel);
		assertEquals(0, GameState.level);
		assertEquals(0, GameState.bestScores[0]);
		assertEquals(0, GameState.totalScore);
		Phone.press(Phone.SELECT);
		Phone.waitForState(3);
		Phone.waitForState(7);
		// Replaying reloads the level from scratch: start position, full hit points, stage 0 and
		// no shoes timer.
		assertEquals(48, hero().xPos >> 8);
		assertEquals(100, hero().stats[1]);
		assertEquals(0, GameState.stage);
		assertEquals(0, PlayerCharacter.comboTimer);
	}

	@Test
	public void goalShowsResultKeepsBestScoreAndUnlocksNextLevel() throws Exception {
		play(0);
		Phone.hold(Phone.RIGHT, 2200);
		// Walking past the start picks up a coin worth 10.
		Phone.waitFor("coin counted", () -> GameState.score == 10);
		// The goal is at (columns-4)*16, which is 1216 for 80 columns; x=1190 puts the hero 26
		// pixels before it.
		paused(() -> hero().xPos = 1190 << 8);
		Phone.hold(Phone.RIGHT, 600);
		// State 24 is the result screen; the level's 10 points become the total and the best
		// score.
		Phone.waitForState(24);
		assertEquals(10, GameState.levelScore);
		assertEquals(10, GameState.totalScore);
		assertEquals(1, GameState.itemCount);
		assertEquals(10, GameState.bestScores[0]);
		assertTrue(GameState.progress[1] > 1180);
		Thread.sleep(800);
		shot("result");
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
		assertEquals(1, GameState.maxUnlockedLevel);
		assertEquals(1, GameState.level);
		// Stop and restart prove that the best score and the unlock were saved.
		Phone.stop();
		Phone.restart();
		Phone.waitForState(22);
		assertEquals(10, GameState.bestScores[0]);
		assertEquals(1, GameState.maxUnlockedLevel);
	}

	@Test
	public void lastLevelGoalShowsCongratulationsThenMainMenu() throws Exception {
		play(15);
		// Same rule for 140 columns: (140-4)*16-26 = 2150, which is 26 pixels before the goal.
		paused(() -> hero().xPos = ((140 - 4) * 16 - 26) << 8);
		Phone.hold(Phone.RIGHT, 600);
		Phone.waitForState(24);
		Thread.sleep(500);
		Phone.press(Phone.SELECT);
		// Select on the last level's result leads to state 6 instead of level select, and the next
		// select returns to the main menu.
		Phone.waitForState(6);
		Thread.sleep(1500);
		shot("congratulations");
		Phone.press(Phone.SELECT);
		Phone.waitForState(2);
	}

	// ---- rules ----

	@Test
	public void groundCarriesHeroAndWallStopsIt() throws Exception {
		play(0);
		Phone.press(Phone.UP);
		Phone.waitFor("jump", () -> hero().yPos >> 8 < 260);
		Phone.waitFor("landing", () -> hero().yPos >> 8 == 287 && hero().hitFloor);
		Phone.hold(Phone.LEFT, 1500);
		// Walking left stops against the wall at x=22, on the ground and facing left.
		assertEquals(22, hero().xPos >> 8);
		assertEquals(287, hero().yPos >> 8);
		assertEquals(-1, hero().facingDir());
	}

	@Test
	public void upAndForwardPressedTogetherWhileStandingJump() throws Exception {
		play(0);
		Phone.waitFor("standing", () -> hero().action == 0);
		Phone.display().keyPressed(Phone.UP);
		Phone.display().keyPressed(Phone.RIGHT);
		boolean walked = false;
		// Polls every 2 ms until the hero rises above y=270 or 3 s pass, noting whether any frame
		// showed walking.
		for (long end = System.currentTimeMillis() + 3000; hero().yPos >> 8 > 270
				&& System.currentTimeMillis() < end; Thread.sleep(2)) {
			walked |= hero().action == 1;
		}
		Phone.display().keyReleased(Phone.UP);
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(hero().yPos >> 8 <= 270);
		assertFalse("the jump was turned into a walk", walked);
	}

	@Test
	public void cameraLeavesTheLockedRegionWhenTheLockEnds() throws Exception {
		play(0);
		paused(() -> {
			// Arrays are x, y, width, height. With the 400-wide lock and a 240-wide screen, the
			// camera clamps to 400-240-1=159; without the lock it centres on x=900 and gives
			// 900-120=780.
			short[] map = { 0, 0, 1200, 352 }, lock = { 0, 0, 400, 352 };
			System.arraycopy(map, 0, Camera.mapBounds, 0, 4);
			System.arraycopy(lock, 0, Camera.lockBounds, 0, 4);
			Camera.useMapBounds = Camera.useLockBounds = true;
			Camera.viewX = 900;
			Camera.updateCamera(false);
			assertEquals(400 - 240 - 1, Camera.cameraX);
			Camera.useLockBounds = false;
			Camera.viewX = 900;
			Camera.updateCamera(false);
			assertEquals(900 - 120, Camera.cameraX);
			// Turns the test bounds off again so they do not clamp the rest of the run.
			Camera.useMapBounds = false;
		});
	}

	@Test
	public void mapLoadedAgainAfterFreeingItsTilesHasThemAgain() throws Exception {
		play(0);
		paused(() -> {
			// clear(true) frees the tiles; loading again must bring back TileMap.tiles[0] and let
			// the level scroll.
			GameState.tileMap.clear(true);
			GameState.tileMap.load(0, "/bin/map.bin");
		});
		assertNotNull(TileMap.tiles[0]);
		Phone.hold(Phone.RIGHT, 2000);
		Phone.waitFor("scroll", () -> Camera.cameraX > 20);
	}

	@Test
	public void slopeRaisesHeroOntoStep() throws Exception {
		play(0);
		// Starts left of the slope at columns 52-53 (x=832-863); x=846 is on the slope and x=880
		// is on the step.
		paused(() -> hero().xPos = 816 << 8);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("on slope", () -> hero().xPos >> 8 >= 846);
		int y = hero().yPos >> 8;
		Phone.waitFor("on step", () -> hero().xPos >> 8 >= 880);
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue("y on slope " + y, y > 256 && y < 284);
		// Partway up the slope y lies between the ground and the step; on the step the hero stands
		// at y=255.
		assertEquals(255, hero().yPos >> 8);
	}

	@Test
	public void powerUpTimersRunOut() throws Exception {
		play(0);
		paused(() -> {
			// Sets cooldowns[1] to 12 on every item actor before any of them is picked up.
			for (int i = GameState.firstIndex; i >= 0; i = GameState.nextIndex[i]) {
				if (GameState.actors[i].classId == ITEM) {
					GameState.actors[i].cooldowns[1] = 12;
				}
			}
			// Right of the shoes at x=192, so walking left picks them up.
			hero().xPos = 224 << 8;
			actor(SMALL).xPos = 700 << 8;
		});
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("shoes", () -> hero().action == 2);
		Phone.waitFor("run ends", () -> hero().action == 1);
		assertTrue(PlayerCharacter.comboTimer <= 0);
		// When the run ends, the speed goes back to walking: -768 >> 8 is 3 pixels to the left.
		assertEquals(-768, hero().xSpeed);
		Phone.display().keyReleased(Phone.LEFT);
		// Short of the shield (x=384) and the ink (x=416), so walking right takes both.
		paused(() -> hero().xPos = 370 << 8);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("shield", () -> hero().cooldown > 0 && PlayerCharacter.flashTimer > 0);
		Phone.waitFor("ink", () -> PlayerCharacter.pushTimer > 0);
		Phone.display().keyReleased(Phone.RIGHT);
		Phone.display().keyPressed(Phone.LEFT);
		// Every power-up timer must reach zero and the HUD sprite must be cleared.
		Phone.waitFor("timers end", () -> hero().cooldown == 0 && PlayerCharacter.pushTimer == 0
				&& PlayerCharacter.comboTimer <= 0 && PlayerCharacter.flashTimer == 0
				&& PlayerCharacter.hudSprite == null);
		Phone.display().keyReleased(Phone.LEFT);
	}

	// ---- helpers ----

	/** From the unlocked main menu through the story and level select into the level. */
	private static void play(int level) throws Exception {
		Phone.startActivated();
		Phone.press(Phone.SELECT);
		Phone.waitForState(27);
		// Set while the story is showing, so level select opens on this level, already unlocked.
		GameState.level = GameState.maxUnlockedLevel = level;
		Phone.press(Phone.SELECT);
		Phone.waitForState(31);
		Phone.press(Phone.SELECT);
		Phone.waitForState(3);
		Phone.waitForState(7);
		Thread.sleep(200);
	}

	/** Jumps beside the actor with the up key and, at the top of the jump, moves the hero over it. */
	private static void jumpOnto(Actor target) throws Exception {
		paused(() -> hero().xPos = target.xPos - (40 << 8));
		Phone.press(Phone.UP);
		// Action 6 with a non-negative vertical speed marks the top of the jump.
		Phone.waitFor("top of the jump", () -> hero().action == 6 && hero().ySpeed >= 0);
		// Puts the hero 4 pixels past the target's centre, on the side it faces.
		paused(() -> hero().xPos = target.xPos + (4 << 8) * target.facingDir());
	}

	interface Scene {
		void set() throws Exception;
	}

	/** Sets the scene while the pause menu holds the game, then continues. */
	private static void paused(Scene scene) throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("pause", PlayTest::paused);
		scene.set();
		// The pause menu opens on continue, so select resumes play.
		Phone.press(Phone.SELECT);
		Phone.waitFor("continue", () -> !paused());
	}

	private static boolean paused() {
		try {
			Field paused = PlayScreen.class.getDeclaredField("paused");
			paused.setAccessible(true);
			// paused is an instance field of the play screen held in gameScreen.
			return paused.getBoolean(GameState.gameScreen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static PlayerCharacter hero() {
		return GameState.hero;
	}

	/** The live actor of the class; null when there is none. */
	private static Actor actor(int classId) {
		for (int i = GameState.firstIndex; i >= 0; i = GameState.nextIndex[i]) {
			// A negative state marks a removed actor, which is skipped.
			if (GameState.actors[i].classId == classId && GameState.actors[i].state >= 0) {
				return GameState.actors[i];
			}
		}
		return null;
	}

	/** Saves what the screen shows, once the camera has stopped, into the shots folder of the temporary directory. */
	private static void shot(String name) throws Exception {
		// Up to 80 checks 100 ms apart, ending once cameraX stays the same across one interval.
		for (int i = 0, x = -1; i < 80 && x != Camera.cameraX; i++) {
			x = Camera.cameraX;
			Thread.sleep(100);
		}
		int[] rgb = Phone.screen();
		BufferedImage out = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		// TYPE_INT_RGB drops the alpha byte of each pixel.
		out.setRGB(0, 0, 240, 320, rgb, 0, 240);
		File dir = new File(System.getProperty("java.io.tmpdir"), "shots");
		dir.mkdirs();
		ImageIO.write(out, "png", new File(dir, "play-" + name + ".png"));
	}
}
