/*
 * Runs and draws the level in play. start resets the camera, the power-up timers and the progress,
 * places the level's actors and points the camera at the hero, so the map and hero data must
 * already be loaded. Each update does one of three things: it waits on the death dialog (stage
 * 23), drives the pause menu, or steps every actor in the linked actor list and then moves the
 * camera and records the furthest x the hero has reached. paint draws the map, then the other
 * visible actors and the hero on top in world coordinates, then the HUD and any pause menu or
 * failure dialog.
 */
package game.screen;

import game.GameState;
import game.actor.Actor;
import game.actor.PlayerCharacter;
import game.input.KeyInput;
import game.ui.MenuText;
import game.view.Camera;
import game.view.ScreenEffects;

import javax.microedition.lcdui.Graphics;

/**
 * The level in play (state 7): the actors, the camera, the map, the HUD, the
 * pause menu and the hero's death.
 */
public final class PlayScreen implements Screen {
	private boolean paused;
	private int pauseSelection;
	private int deadFrames;
	private boolean firstView;

	/** Readies the loaded level for play. */
	public void start() {
		paused = false;
		deadFrames = 0;
		// Makes the first paint pass true to updateView; paint then clears it.
		firstView = true;
		Camera.useMapBounds = false;
		Camera.useLockBounds = false;
		Camera.mapLayer = null;
		GameState.frameTick = 0;
		// The power-ups of an earlier play end with it.
		PlayerCharacter.comboTimer = PlayerCharacter.flashTimer = PlayerCharacter.pushTimer = 0;
		PlayerCharacter.hudSprite = null;
		GameState.progress[1] = 0;
		// The map's pixel width is the cap that the covered distance in progress[1] can reach.
		GameState.progress[2] = (short) GameState.tileMap.pixelWidth;
		GameState.levelData.placeActors(GameState.level);
		// placeActors must have created a PlayerCharacter; otherwise hero is null and this call
		// throws.
		GameState.hero.clearStats();
		GameState.hero.updateCamera();
		Camera.updateCamera(false);
	}

	public void onEnter() {
		GameState.menuItems = MenuText.pauseMenuItems;
		GameState.setMenu((byte) 4, (byte) GameState.menuItems.length);
	}

	public void onExit() {
	}

	public void update() {
		if (GameState.stage == 23) {
			// The hero is dead: the level is lost, nothing is unlocked or kept.
			deadFrames++;
			// Keys are ignored for the first 15 frames of the dialog. State 31 is turned into 27
			// by setState until the story has been shown.
			if (deadFrames > 15 && KeyInput.isJustPressed(20480 | 8192)) {
				GameState.setStage(0);
				GameState.setState(31);
			}
			return;
		}
		if (paused) {
			updatePauseMenu();
			return;
		}
		if (KeyInput.isJustPressed(4096)) {
			paused = true;
			pauseSelection = 0;
			return;
		}
		GameState.frameTick++;
		// savedIndex is a shared field that code run from an actor's update may reassign. The loop
		// moves it to the next slot only if it still points at the current one.
		GameState.savedIndex = GameState.firstIndex;
		while (GameState.savedIndex >= 0) {
			int current = GameState.savedIndex;
			Actor actor = GameState.actors[current];
			actor.update();
			if (actor.cooldown > 0) {
				actor.decrementCooldown();
			}
			actor.updateAnimation();
			if (GameState.savedIndex == current) {
				GameState.savedIndex = GameState.nextIndex[current];
			}
		}
		if (GameState.hero != null) {
			GameState.hero.updateCamera();
			// xPos >> 8 drops eight fraction bits, so xPos 5120 gives pixel 20. Progress only
			// grows and never passes progress[2].
			int covered = GameState.hero.xPos >> 8;
			if (covered > GameState.progress[1]) {
				GameState.progress[1] = (short) Math.min(covered, GameState.progress[2]);
			}
		}
		Camera.updateCamera(true);
		ScreenEffects.stepShake();
	}

	private void updatePauseMenu() {
		pauseSelection = GameState.moveSelection(pauseSelection);
		// This key closes the menu without acting on the selection.
		if (KeyInput.isJustPressed(8192)) {
			paused = false;
		} else if (KeyInput.isJustPressed(20480)) {
			// Item 0 resumes play. Items 1 and 2 record prevState 7 and switch to states 9 and 21.
			// Any other index unpauses, records prevState 0 and switches to state 2.
			switch (pauseSelection) {
			case 0:
				paused = false;
				break;
			case 1:
				GameState.prevState = 7;
				GameState.setState(9);
				break;
			case 2:
				GameState.prevState = 7;
				GameState.setState(21);
				break;
			default:
				paused = false;
				GameState.prevState = 0;
				GameState.setState(2);
				break;
			}
		}
	}

	public void paint(Graphics g) {
		GameState.clearScreen(g, 0xd8e8f8);
		if (GameState.mapRenderer != null) {
			GameState.mapRenderer.updateView(Camera.cameraX, Camera.cameraY, firstView);
			firstView = false;
			GameState.mapRenderer.paint(g, Camera.cameraX, Camera.cameraY);
		}
		g.setClip(0, 0, 240, 320);
		// Shifting by the negative camera position lets actors draw at world coordinates. The
		// matching translate below restores screen coordinates for the HUD.
		g.translate(-Camera.cameraX, -Camera.cameraY);
		for (int i = GameState.firstIndex; i >= 0; i = GameState.nextIndex[i]) {
			Actor actor = GameState.actors[i];
			// Only actors with the tested flag bits are drawn here. The hero is left out and drawn
			// after the loop, so it appears over the rest.
			if (actor.hasFlag(-2147483640) && actor != GameState.hero) {
				actor.render(g);
			}
		}
		if (GameState.hero != null) {
			GameState.hero.render(g);
		}
		g.translate(Camera.cameraX, Camera.cameraY);
		g.setClip(0, 0, 240, 320);
		GameState.drawOverlay(g);
		paintHud(g);
		if (paused) {
			paintPauseMenu(g);
		} else if (GameState.stage == 23) {
			GameState.paintDialog(g);
			GameState.font.drawText(g, "\u4efb\u52a1\u5931\u8d25", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1,
					(byte) 0);
		}
	}

	/** Hit points, score and items. */
	private void paintHud(Graphics g) {
		if (GameState.hero == null) {
			return;
		}
		g.setColor(0xffffff);
		// A white strip 18 pixels high across the top sits behind the HUD text.
		g.fillRect(0, 0, 240, 18);
		GameState.font.drawText(g, "HP " + GameState.hero.stats[1] + "/" + GameState.hero.stats[2], 4, 2,
				Graphics.LEFT | Graphics.TOP, 0xc00000, -1, (byte) 0);
		GameState.font.drawText(g, "\u5206\u6570 " + GameState.score, 120, 2, Graphics.HCENTER | Graphics.TOP, 0,
				-1, (byte) 0);
		GameState.font.drawText(g, "\u9053\u5177 " + GameState.itemCount, 236, 2, Graphics.RIGHT | Graphics.TOP, 0,
				-1, (byte) 0);
		if (!paused && GameState.stage != 23) {
			GameState.font.drawText(g, "\u83dc\u5355", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0, -1, (byte) 0);
		}
	}

	private void paintPauseMenu(Graphics g) {
		g.setColor(0xfff8dc);
		g.fillRoundRect(50, 90, 140, 140, 12, 12);
		g.setColor(0);
		g.drawRoundRect(50, 90, 140, 140, 12, 12);
		// Items are placed 30 pixels apart starting at y 110, with the selected one in red.
		for (int i = 0; i < MenuText.pauseMenuItems.length; i++) {
			GameState.font.drawText(g, MenuText.pauseMenuItems[i], 120, 110 + i * 30, Graphics.HCENTER | Graphics.TOP,
					i == pauseSelection ? 0xff0000 : 0, -1, (byte) 0);
		}
		GameState.drawSoftKeys(g);
	}
}
