/*
 * Lets the player choose any level from 0 to maxUnlockedLevel on a map and start it. onEnter loads
 * one marker image per unlocked level, a map sprite and an animated cursor sprite from UI resource
 * group 2, and the selection frame, and starts on GameState.level. update moves selectedLevel with
 * wrap-around, and either starts the chosen level or saves and returns to the main menu.
 * levelPositions holds 16 pairs, so selectedLevel and maxUnlockedLevel must stay at most 15.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.ui.MenuText;
import game.input.KeyInput;
import game.save.SaveData;
import app.sprite.Tile;
import app.sprite.AnimData;
import app.sprite.Sprite;
import app.ui.res.UiResources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen implements Screen {
    private Image[] levelImages;
    private Image selectorImage;
    private Sprite levelSprite;
    private Sprite cursorSprite;
    private int selectedLevel;
    // x, y pairs of each level marker on the map
    private int[] levelPositions = new int[]{
            59, 52, 95, 61, 125, 54, 162, 60,
            208, 76, 187, 124, 149, 125, 100, 114,
            66, 135, 45, 173, 82, 187, 124, 195,
            192, 185, 183, 241, 105, 246, 50, 248
    };

    public final void update() {
        // Key 8192 saves and returns to state 2 (the main menu in ScreenRecord.create) without
        // starting a level.
        if (KeyInput.isJustPressed(8192)) {
            SaveData.save("KINGOFHADES_GAME", 1);
            GameState.setState(2);
        } else {
            // Key 1 steps back and key 2 steps forward, each wrapping within 0..maxUnlockedLevel.
            // Example: with maxUnlockedLevel 4, stepping back from 0 gives 4, and stepping forward
            // from 4 gives 0.
            if (KeyInput.isJustPressed(1) || KeyInput.isHeld(1)) {
                selectedLevel--;
                if (selectedLevel < 0) {
                    selectedLevel = GameState.maxUnlockedLevel;
                }
                KeyInput.reset();
            } else if (KeyInput.isJustPressed(2) || KeyInput.isHeld(2)) {
                selectedLevel++;
                if (selectedLevel > GameState.maxUnlockedLevel) {
                    selectedLevel = 0;
                }
                KeyInput.reset();
            }
            if (KeyInput.isJustPressed(20480)) {
                GameState.resetGame();
                GameState.frameCount = 0;
                // GameState.level is assigned inside the argument, so it already holds the choice
                // when startLevel runs and when the save that follows is written.
                GameState.startLevel(GameState.level = selectedLevel);
                SaveData.save("KINGOFHADES_GAME", 1);
                return;
            }
        }
    }

    @Override public final void onExit() {
        UiResources.parse(new int[]{2});
    }

    @Override
    public final void onEnter() {
        // The array is sized to the unlocked count, and paint loops to the same bound, so
        // maxUnlockedLevel must not grow while this screen is active.
        levelImages = new Image[GameState.maxUnlockedLevel + 1];
        for (int i = 0; i < GameState.maxUnlockedLevel + 1; i++) {
            levelImages[i] = CollisionChecker.loadImage("opened");
        }
        UiResources.load(new int[]{2});
        levelSprite = new Sprite(UiResources.resourceTable[2]);
        levelSprite.setPosition(120, 160);
        cursorSprite = new Sprite(UiResources.resourceTable[2]);
        cursorSprite.setAnimation(1);
        selectorImage = CollisionChecker.loadImage("select");
        selectedLevel = GameState.level;
    }

    public final void paint(Graphics graphics) {
        Tile[] savedTiles = AnimData.tiles;
        AnimData.tiles = UiResources.imageTable;
        levelSprite.paint(graphics);
        cursorSprite.paint(graphics);
        cursorSprite.advance();
        // The cursor is moved after it is painted, so a new selection shows up one frame later. It
        // sits 10 pixels above its marker: level 2 reads entries 4 and 5, (125, 54), and goes to
        // (125, 44).
        cursorSprite.setPosition(levelPositions[selectedLevel << 1], levelPositions[(selectedLevel << 1) + 1] - 10);
        AnimData.tiles = savedTiles;
        for (int i = 0; i < GameState.maxUnlockedLevel + 1; i++) {
            graphics.drawImage(levelImages[i], levelPositions[i << 1], levelPositions[(i << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.drawImage(selectorImage, levelPositions[selectedLevel << 1], levelPositions[(selectedLevel << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
        GameState.font.drawText(graphics, MenuText.chapterNames[selectedLevel], 120, 270, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u5173\u5361:", 100, 10, Graphics.LEFT | Graphics.TOP, 0, -1, (byte)0);
        // Shows the level number 1-based, so selectedLevel 0 is shown as 1.
        GameState.font.drawText(graphics, String.valueOf(selectedLevel + 1), 160, 10, Graphics.LEFT | Graphics.TOP, 0, -1, (byte)0);
    }
}
