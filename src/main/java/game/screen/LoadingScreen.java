/*
 * Loads a level in the background while showing the chapter name, its number and a shrinking line.
 * onEnter resets the counters, stops sound 0 and starts a LoadingThread that calls step
 * repeatedly. Each step call bumps progress and does work only at the values 1, 25, 59, 80 and 90,
 * which fixes the order of unloading, id collection, animation loading, level setup and map
 * loading. update counts frames and starts the level once progress reaches 100.
 */
package game.screen;

import engine.core.entity.EntityManager;
import app.sprite.AnimData;
import app.map.render.MapRenderer;
import app.map.render.TileMap;
import app.sound.SoundManager;
import game.GameState;
import game.data.ResourceCache;
import game.level.LevelData;
import game.ui.MenuText;
import javax.microedition.lcdui.Graphics;

/**
 * 加载界面
 */
public final class LoadingScreen implements Screen {
    private int progress;                // 加载进度
    /**
     * This counter gives both the minimum display time and the line length.
     */
    private int animationFrame;          // 动画帧计数
    private int progressBarY;            // 进度条Y坐标

    public void update() {
        animationFrame++;
        // Requiring both conditions keeps the screen up for at least 100 updates even when loading
        // finishes sooner.
        if (animationFrame >= 100 && progress >= 100) {
            animationFrame = 0;
            GameState.startLevel();
        }
    }

    public void onExit() {
        ResourceCache.clear();
    }

    public void onEnter() {
        progress = 0;
        animationFrame = 0;
        progressBarY = 290;
        SoundManager.stop(0);
        new LoadingThread(this).start();
    }

    public void paint(Graphics g) {
        GameState.clearScreen(g, 0xffffff);
        GameState.font.drawText(g, MenuText.chapterNames[GameState.level], 
                120, 160,
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        // The number shown is level % 4 + 1; for example, level 6 shows 3.
        GameState.font.drawText(g, String.valueOf(GameState.level % 4 + 1),
                120, 180,
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        // The line runs from progressLength to x 240, so it shortens from the left. At frame 50 it
        // spans x 120 to 240.
        int progressLength = animationFrame * 240 / 100;
        g.setColor(0);
        g.drawLine(progressLength, progressBarY, 240, progressBarY);
    }

    // 辅助方法
    static int getProgress(LoadingScreen loadingScreen) {
        return loadingScreen.progress;
    }

    /**
     * This is called by LoadingThread only. Each call adds one to progress and returns the new
     * value.
     */
    static int step(LoadingScreen loadingScreen) {
        loadingScreen.progress++;
        // At step 1, if a previous level exists, its unique animation ids are collected in
        // ascending order and passed to AnimData.unload.
        if (loadingScreen.progress == 1) {
            GameState.setLevelReady(false);
            if (GameState.previousLevel != -1) {
                int currentLevel = GameState.previousLevel;
                int[] allowedAnimations = null;
                if (currentLevel != -1) {
                    // Each 64-bit word holds one bit per animation id, so duplicates collapse and
                    // a scan in bit order gives sorted ids. For example, ids {70, 3, 70} set bit 3
                    // of word 0 and bit 6 of word 1, which yields [3, 70].
                    long[] animBitmap = new long[LevelData.animationCount / 64 + 1];
                    for (int i = LevelData.levelAnimations[currentLevel].length - 1; i >= 0; i--) {
                        short animationId = LevelData.levelAnimations[currentLevel][i];
                        animBitmap[animationId / 64] |= 1L << (animationId % 64);
                    }
                    // The array is sized for every possible id and then trimmed to animCount by
                    // arraycopy.
                    int[] tempAnims = new int[LevelData.animationCount];
                    int animCount = 0;
                    for (int i = 0; i < LevelData.animationCount; i++) {
                        if ((animBitmap[i / 64] & (1L << (i % 64))) != 0L) {
                            tempAnims[animCount] = i;
                            animCount++;
                        }
                    }
                    allowedAnimations = new int[animCount];
                    System.arraycopy(tempAnims, 0, allowedAnimations, 0, animCount);
                }
                GameState.previousAnimationIds = allowedAnimations;
                AnimData.unload(allowedAnimations, LevelData.animations, LevelData.spriteSheets);
            }
        } else if (loadingScreen.progress == 25) {
            int subLevel = GameState.level;
            long[] tileBitmap = new long[LevelData.animationCount / 64 + 1];
            for (int i = LevelData.levelAnimations[subLevel].length - 1; i >= 0; i--) {
                short tileId = LevelData.levelAnimations[subLevel][i];
                tileBitmap[tileId / 64] |= 1L << (tileId % 64);
            }
            int validTiles = 0;
            for (int i = 0; i < LevelData.animationCount; i++) {
                if ((tileBitmap[i / 64] & (1L << (i % 64))) != 0L) validTiles++;
            }
            int[] tempTiles = new int[validTiles];
            int tileCount = 0;
            for (int i = 0; i < LevelData.animationCount; i++) {
                if ((tileBitmap[i / 64] & (1L << (i % 64))) != 0L) {
                    tempTiles[tileCount] = i;
                    tileCount++;
                }
            }
            GameState.levelAnimationIds = tempTiles;
        } else if (loadingScreen.progress == 59) {
            // This reads the levelAnimationIds stored at step 25, so it must come after it.
            AnimData.load("/bin/animation.bin", GameState.levelAnimationIds, LevelData.animations, LevelData.spriteSheets);
            AnimData.spriteSheets = LevelData.spriteSheets;
        } else if (loadingScreen.progress == 80) {
            EntityManager.prepare(GameState.level);
            GameState.levelData.loadLevel(GameState.level);
            MapRenderer.setStage(GameState.level);
        } else if (loadingScreen.progress == 90) {
            // At step 90, the tile map is loaded and wrapped in a new MapRenderer kept in
            // GameState.
            TileMap map = TileMap.getInstance();
            map.load(GameState.level, "/bin/map.bin");
            GameState.mapRenderer = new MapRenderer(map);
        }
        return loadingScreen.progress;
    }
}
