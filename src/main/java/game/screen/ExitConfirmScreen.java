/*
 * Asks whether to quit the game. Key code 4096 clears GameState.running, key code 8192 returns to
 * state 2, and other keys leave the prompt showing. The static background is loaded in onEnter and
 * dropped in onExit, so it is held only while this screen is up.
 */
package game.screen;

import game.GameState;
import game.CollisionChecker;
import game.input.KeyInput;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 退出确认界面
 */
public final class ExitConfirmScreen implements Screen {
    private static Image backgroundImage;

    public void update() {
        if (KeyInput.isJustPressed(4096)) {
            GameState.running = false;
        } else if (KeyInput.isJustPressed(8192)) {
            GameState.setState(2);
        }
    }

    public void onExit() {
        backgroundImage = null;
    }

    public void onEnter() {
        backgroundImage = CollisionChecker.loadImage("bg");
    }

    public void paint(Graphics g) {
        // The white fill comes first, and each later call draws over the earlier ones, so the
        // question text ends up on top.
        GameState.clearScreen(g, 0xffffff);
        g.drawImage(backgroundImage, 120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER);
        GameState.drawSoftKeys(g);
        GameState.paintDialog(g);
        GameState.font.drawText(g, "是否退出游戏?", 
                120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
    }
}
