/*
 * Lists the best score for each level. onEnter loads the background and reads the saved record,
 * and paint then shows the scores from GameState.bestScores. Key 8192 returns to state 2, the main
 * menu in ScreenRecord.create.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.input.KeyInput;
import game.save.SaveData;
import app.ui.text.BitmapFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankingScreen implements Screen {
    /**
     * This field is static, so all instances share it and any instance's onExit clears it.
     */
    private static Image backgroundImage;

    public final void update() {
        if (KeyInput.isJustPressed(8192)) {
            GameState.setState(2);
        }
    }

    @Override public final void onExit() {
        backgroundImage = null;
    }

    @Override public final void onEnter() {
        backgroundImage = CollisionChecker.loadImage("bg");
        SaveData.load("KINGOFHADES_GAME", 1);
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        GameState.font.drawText(graphics, "\u6392\u884c\u699c", 120, 10, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u5173\u5361:", 60, 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u9ad8\u5206", 180, 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        // Rows 1 to 16 show level numbers 1-based and read bestScores[i - 1], so the array needs
        // at least 16 entries. Row i sits at y 30 plus i line heights; with a 20-pixel line, row 3
        // is at y 90.
        for (int i = 1; i <= 16; i++) {
            int lineHeight = BitmapFont.lineHeight();
            GameState.font.drawText(graphics, String.valueOf(i), 60, lineHeight * i + 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
            GameState.font.drawText(graphics, String.valueOf(GameState.bestScores[i - 1]), 180, lineHeight * i + 30, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        }
        GameState.drawSoftKeys(graphics);
    }

}
