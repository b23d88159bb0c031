/*
 * Shows one story image from the top-left corner with a wipe, and waits for key mask 20480 to go
 * to state 31, LevelSelectScreen in ScreenRecord.create. onExit drops the image and calls
 * GameState.onStoryFinished, so that hook runs on whatever state change leaves this screen.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.input.KeyInput;
import game.view.ScreenEffects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen implements Screen {
    private Image storyImage;

    public final void update() {
        if (KeyInput.isJustPressed(20480)) {
            GameState.setState(31);
        }
    }

    @Override public final void onExit() {
        storyImage = null;
        GameState.onStoryFinished();
    }

    @Override public final void onEnter() {
        storyImage = CollisionChecker.loadImage("story");
        // If loadImage returns null, the wipe is skipped because its height comes from the image.
        // paint then shows only the black clear and any running transitions.
        if (storyImage != null) {
            ScreenEffects.startWipe(0, 0, 240, storyImage.getHeight(), 16, false);
            ScreenEffects.setWipeDirection((byte) 0);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        GameState.clearScreen(graphics, 0);
        if (storyImage != null) {
            graphics.drawImage(storyImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        ScreenEffects.renderTransitions(graphics);
    }
}
