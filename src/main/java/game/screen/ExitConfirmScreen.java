package game.screen;

import game.GameCanvas;
import game.Utils;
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
            GameCanvas.running = false;
        } else if (KeyInput.isJustPressed(8192)) {
            GameCanvas.changeState(2);
        }
    }

    public void exit() {
        backgroundImage = null;
    }

    public void enter() {
        backgroundImage = Utils.loadImage("bg");
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER);
        GameCanvas.fillBackground(g, 0xffffff);
        GameCanvas.paintSoftKeys(g);
        GameCanvas.paintDialog(g);
        GameCanvas.textRenderer.drawText(g, "是否退出游戏?", 
                120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
    }
}
