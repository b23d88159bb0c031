/*
 * Shows a closing message over the "bg" image and waits for any new key press to go to state 2,
 * which ScreenRecord.create maps to MainMenuScreen. onEnter loads the image and starts a
 * full-screen wipe, paint draws that wipe each frame through ScreenEffects.renderTransitions, and
 * onExit drops the image.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.input.KeyInput;
import game.view.ScreenEffects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CongratsScreen implements Screen {
    private Image backgroundImage;

    public final void update() {
        if (KeyInput.hasNewPress()) {
            GameState.setState(2);
        }
    }

    @Override public final void onExit() {
        backgroundImage = null;
    }

    @Override public final void onEnter() {
        backgroundImage = CollisionChecker.loadImage("bg");
        // The wipe covers the whole 240x320 area, and paint draws it last, on top of the text and
        // soft keys.
        ScreenEffects.startWipe(0, 0, 240, 320, 16, false);
        ScreenEffects.setWipeDirection((byte) 0);
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        GameState.font.drawText(graphics, "\u606d\u559c\u5b8c\u6210\u6d82\u9e26\u4e16\u754c\u7684\u5192\u9669!", 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.drawSoftKeys(graphics);
        ScreenEffects.renderTransitions(graphics);
    }

}
