/*
 * Shows a fixed about page. onEnter loads the "bg" image; paint draws it centred, then the soft
 * keys, a title and the wrapped info text; update goes to state 2 when key code 8192 is first
 * pressed.
 */
package game.screen;

import game.GameState;
import game.CollisionChecker;
import game.input.KeyInput;
import game.ui.Theme;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关于界面
 */
public final class AboutScreen implements Screen {
    /**
     * Reloaded on every onEnter and not cleared in onExit, so it stays referenced between visits.
     */
    private Image backgroundImage;

    public void update() {
        if (KeyInput.isJustPressed(8192)) {
            GameState.setState(2);
        }
    }

    public void onExit() {
    }

    public void onEnter() {
        backgroundImage = CollisionChecker.loadImage("bg");
    }

    public void paint(Graphics g) {
        g.drawImage(backgroundImage, 120, 
                160, 
                Graphics.HCENTER | Graphics.VCENTER);
        GameState.drawSoftKeys(g);
        GameState.font.drawText(g, "关于", 
                120, 20, 
                Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte) 0);
        // The text, the small font and a 210-pixel limit go to wrapText; the returned lines are
        // drawn centred on x 120 from y 80 down.
        String[] phoneNumber = CollisionChecker.wrapText("客服电话：|010-55501234-0000", Theme.smallFont, 210);
        CollisionChecker.drawTextLines(g, phoneNumber, 120, 80, 
                0, 0xffffff, Graphics.HCENTER | Graphics.TOP);
    }
}
