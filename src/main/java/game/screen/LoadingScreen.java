package game.screen;

import engine.core.entity.EntityManager;
import app.sprite.AnimData;
import app.map.render.MapRenderer;
import app.map.render.TileMap;
import app.sound.SoundManager;
import game.GameCanvas;
import game.data.ResourceCache;
import game.level.LevelData;
import game.ui.MenuText;
import javax.microedition.lcdui.Graphics;

/**
 * 加载界面
 */
public final class LoadingScreen implements Screen {
    private int progress;                // 加载进度
    private int animationFrame;          // 动画帧计数
    private int progressBarY;            // 进度条Y坐标

    public void update() {
        animationFrame++;
        if (animationFrame >= 100 && progress >= 100) {
            animationFrame = 0;
            GameCanvas.startLevel();
        }
    }

    public void exit() {
        ResourceCache.clear();
    }

    public void enter() {
        progress = 0;
        animationFrame = 0;
        progressBarY = 290;
        SoundManager.stop(0);
        new LoadingThread(this).start();
    }

    public void paint(Graphics g) {
        GameCanvas.fillBackground(g, 0xffffff);
        GameCanvas.textRenderer.drawText(g, MenuText.chapterNames[GameCanvas.level], 
                120, 160,
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        GameCanvas.textRenderer.drawText(g, String.valueOf(GameCanvas.level % 4 + 1),
                120, 180,
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        int progressLength = animationFrame * 240 / 100;
        g.setColor(0);
        g.drawLine(progressLength, progressBarY, 240, progressBarY);
    }

    // 辅助方法
    static int getProgress(LoadingScreen loadingScreen) {
        return loadingScreen.progress;
    }

    static int step(LoadingScreen loadingScreen) {
        loadingScreen.progress++;
        if (loadingScreen.progress == 1) {
            if (loadingScreen.progress == 1) {
                GameCanvas.setLevelReady(false);
                if (GameCanvas.previousLevel != -1) {
                    int currentLevel = GameCanvas.previousLevel;
                    int[] allowedAnimations = null;
                    if (currentLevel != -1) {
                        long[] animBitmap = new long[LevelData.animationCount / 64 + 1];
                        for (int i = LevelData.levelAnimations[currentLevel].length - 1; i >= 0; i--) {
                            short animationId = LevelData.levelAnimations[currentLevel][i];
                            animBitmap[animationId / 64] |= 1L << (animationId % 64);
                        }
                        int[] tempAnims = new int[LevelData.animationCount];
                        int animCount = 0;
                        for (int i = 0; i < LevelData.animationCount; i++) {
                            int segmentIndex = i / 64;
                            int bitPosition = i % 64;
                            long segment = animBitmap[segmentIndex];
                            long bitMask = 1L << bitPosition;
                            if ((segment & bitMask) != 0L) {
                                tempAnims[animCount] = i;
                                animCount++;
                            }
                        }
                        allowedAnimations = new int[animCount];
                        System.arraycopy(tempAnims, 0, allowedAnimations, 0, animCount);
                    }
                    GameCanvas.previousAnimationIds = allowedAnimations;
                    AnimData.unload(allowedAnimations, LevelData.animations, LevelData.spriteSheets);
                }
            }
        } else if (loadingScreen.progress == 25) {
            int subLevel = GameCanvas.level;
            long[] tileBitmap = new long[LevelData.animationCount / 64 + 1];
            for (int i = 0; i < tileBitmap.length; i++) tileBitmap[i] = 0L;
            short levelState = LevelData.state;
            for (int i = LevelData.levelAnimations[subLevel].length - 1; i >= 0; i--) {
                short tileId = LevelData.levelAnimations[subLevel][i];
                tileBitmap[tileId / 64] |= 1L << (tileId % 64);
            }
            int validTiles = 0;
            for (int i = 0; i < LevelData.animationCount; i++) {
                if ((tileBitmap[i / 64] & (1L << (i % 64))) != 0L) validTiles++;
            }
            int[] tempTiles = null;
            tempTiles = new int[validTiles];
            int tileCount = 0;
            for (int i = 0; i < LevelData.animationCount; i++) {
                if ((tileBitmap[i / 64] & (1L << (i % 64))) != 0L) {
                    tempTiles[tileCount] = i;
                    tileCount++;
                }
            }
            GameCanvas.levelAnimationIds = tempTiles;
        } else if (loadingScreen.progress == 59) {
            AnimData.load("/bin/animation.bin", GameCanvas.levelAnimationIds, LevelData.animations, LevelData.spriteSheets);
            AnimData.spriteSheets = LevelData.spriteSheets;
        } else if (loadingScreen.progress == 80) {
            EntityManager.prepare(GameCanvas.level);
            GameCanvas.levelData.loadLevel(GameCanvas.level);
            MapRenderer.setLevel(GameCanvas.level);
        } else if (loadingScreen.progress == 90) {
            TileMap map = TileMap.getInstance();
            map.load(GameCanvas.level, "/bin/map.bin");
            GameCanvas.mapRenderer = new MapRenderer(map);
        }
        return loadingScreen.progress;
    }
}
