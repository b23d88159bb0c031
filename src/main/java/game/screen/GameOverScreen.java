/*
 * Shows the results after a level and then moves play on to the next level or to the finish
 * screen. onEnter builds a star field, loads the background, UI resource group 1 and a sprite from
 * it, starts a wipe, calls GameState.updateScores and loads the best-score label. paint draws the
 * total score, item count, level score and this level's best score beside their labels, plus a
 * partly clipped progress bar and the stars. onExit releases the images and the resource group and
 * zeroes levelScore, so the scores must be read before leaving.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.input.KeyInput;
import game.save.SaveData;
import game.view.ScreenEffects;
import game.view.StarField;
import app.sprite.Tile;
import app.sprite.AnimData;
import app.sprite.Sprite;
import app.ui.res.UiResources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameOverScreen implements Screen {
    private Image backgroundImage;
    private Sprite sprite;
    private StarField stars;

    @Override
    public final void update() {
        // On key mask 20480, levels below 15 go to state 31 (LevelSelectScreen in
        // ScreenRecord.create), and level 15 or higher goes to state 6 (CongratsScreen).
        if (KeyInput.isJustPressed(20480)) {
            if (GameState.level < 15) {
                // Unlocks and advances only when the finished level is the furthest one unlocked,
                // and then saves. Example: level 3 with maxUnlockedLevel 3 becomes level 4 and
                // maxUnlockedLevel 4, while with maxUnlockedLevel 7 replaying level 3 changes
                // neither value.
                if (GameState.maxUnlockedLevel <= GameState.level) {
                    GameState.maxUnlockedLevel++;
                    GameState.level++;
                    SaveData.save("KINGOFHADES_GAME", 1);
                }
                GameState.setState(31);
            } else {
                GameState.setState(6);
            }
        }
    }

    @Override
    public final void onExit() {
        GameState.bestScoreImage = null;
        backgroundImage = null;
        sprite = null;
        GameState.levelScore = 0;
        // Passes UiResources.parse the same resource group id that onEnter gave to
        // UiResources.load.
        UiResources.parse(new int[]{1});
    }

    @Override
    public final void onEnter() {
        stars = new StarField(10);
        stars.start(0, 0, true);
        backgroundImage = CollisionChecker.loadImage("bg");
        UiResources.load(new int[]{1});
        sprite = new Sprite(UiResources.resourceTable[1]);
        sprite.setPosition(120, 160);
        ScreenEffects.startWipe(0, 0, 240, 320, 16, false);
        ScreenEffects.setWipeDirection((byte) 0);
        // Runs once per entry, before the first paint reads the score fields.
        GameState.updateScores();
        GameState.bestScoreImage = CollisionChecker.loadImage("bestscore");
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // Sprite.paint draws from the shared AnimData.tiles, so the UI tile table is swapped in
        // only for this call and the previous table is put back right after; without that, later
        // sprites would draw with the UI tiles.
        Tile[] savedTiles = AnimData.tiles;
        AnimData.tiles = UiResources.imageTable;
        sprite.paint(graphics);
        AnimData.tiles = savedTiles;
        int imgW = GameState.progressBarImage.getWidth();
        int imgH = GameState.progressBarImage.getHeight();
        // progress[1] over progress[2] is the share of the bar's width that gets drawn. The
        // multiplication runs before the division, so the result is truncated once: a 100-pixel
        // bar at 1 of 3 gives a 33-pixel clip.
        short scaleNum = GameState.progress[1];
        short scaleDen = GameState.progress[2];
        GameState.drawNumber(graphics, String.valueOf(GameState.totalScore), 0, 103, 32, Graphics.LEFT | Graphics.TOP, 1, 15, false, 0, 0);
        GameState.drawNumber(graphics, String.valueOf(GameState.itemCount), 0, 103, 82, Graphics.LEFT | Graphics.TOP, 1, 15, false, 0, 0);
        GameState.drawNumber(graphics, String.valueOf(GameState.levelScore), 0, 106, 195, Graphics.LEFT | Graphics.TOP, 1, 15, false, 0, 0);
        GameState.drawNumber(graphics, String.valueOf(GameState.bestScores[GameState.level]), 0, 105, 252, Graphics.LEFT | Graphics.TOP, 1, 15, false, 0, 0);
        graphics.drawImage(GameState.scoreLabelImage, 40, 32, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(GameState.progressLabelImage, 40, 131, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(GameState.itemLabelImage, 40, 82, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(GameState.scoreLabelImage, 40, 195, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(GameState.bestScoreImage, 40, 248, Graphics.LEFT | Graphics.TOP);
        // Show only the completed share of the progress bar.
        graphics.setClip(93, 133, imgW * scaleNum / scaleDen, imgH);
        graphics.drawImage(GameState.progressBarImage, 93, 133, Graphics.LEFT | Graphics.TOP);
        // Restores the full 240x320 clip so the stars and transitions are not cut to the bar's
        // area.
        graphics.setClip(0, 0, 240, 320);
        stars.renderAll(graphics);
        ScreenEffects.renderTransitions(graphics);
    }
}
