/*
 * Asks whether to turn sound on. Key 4096 sets both SoundManager.enabled and effectsEnabled, key
 * 8192 clears both, and either one goes to state 2, the main menu in ScreenRecord.create. It keeps
 * no state, so onEnter and onExit do nothing.
 */
package game.screen;

import game.GameState;
import game.input.KeyInput;
import app.sound.SoundManager;

import javax.microedition.lcdui.Graphics;

public final class MusicConfirmScreen implements Screen {
    public final void update() {
        if (KeyInput.isJustPressed(4096)) {
            SoundManager.enabled = true;
            SoundManager.effectsEnabled = true;
            GameState.setState(2);
            // The return keeps one update from handling both keys, so 4096 wins if both are
            // pressed together.
            return;
        }
        if (KeyInput.isJustPressed(8192)) {
            SoundManager.enabled = false;
            SoundManager.effectsEnabled = false;
            GameState.setState(2);
        }
    }

    @Override public final void onExit() {}

    @Override public final void onEnter() {}

    public final void paint(Graphics graphics) {
        GameState.clearScreen(graphics, 0xffffff);
        GameState.drawSoftKeys(graphics);
        GameState.drawOverlay(graphics);
        GameState.font.drawText(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50?", 120, 160, Graphics.HCENTER | Graphics.BOTTOM, 0, -1, (byte)0);
    }

}
