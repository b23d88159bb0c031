/*
 * Shows the logo centred on a white screen for a fixed number of updates, then moves to state 22,
 * which ScreenRecord.create maps to MusicConfirmScreen. Both onEnter and onExit reset the tick
 * counter, so every visit starts from zero.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Screen {
    private Image logoImage;
    private int elapsedTicks;

    public final void update() {
        elapsedTicks++;
        // The counter is raised before the test, so the screen leaves on the 31st update.
        if (elapsedTicks > 30) {
            GameState.setState(22);
        }
    }

    @Override public final void onExit() {
        logoImage = null;
        elapsedTicks = 0;
    }

    @Override public final void onEnter() {
        elapsedTicks = 0;
        logoImage = CollisionChecker.loadImage("logo");
    }

    public final void paint(Graphics graphics) {
        GameState.clearScreen(graphics, 0xffffff);
        graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

}
