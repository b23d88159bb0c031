/*
 * Toggles music and sound effects, with a cursor sprite marking one of two rows. onEnter stops
 * sound 0, loads the background and UI resource group 0, builds the cursor and registers a
 * two-entry menu. update moves the selection, flips the chosen SoundManager flag on confirm, and
 * on key 8192 picks the next state from GameState.prevState. paint shows each flag as on or off
 * and draws the cursor, and onExit releases the image, sprite and resource group.
 */
package game.screen;

import game.CollisionChecker;
import game.GameState;
import game.input.KeyInput;
import app.sound.SoundManager;
import app.sprite.Tile;
import app.sprite.AnimData;
import app.sprite.Sprite;
import app.ui.res.UiResources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen implements Screen {
    private Image backgroundImage;
    /**
     * This field is static, so the selected row survives leaving and re-entering the screen.
     */
    private static int selectedIndex;
    private static Sprite sprite;
    private static int cursorX = 200;
    private static int cursorY = 100;
    /**
     * Holds the cursor y for row 0 (SoundManager.enabled) and row 1 (effectsEnabled), so
     * selectedIndex must stay 0 or 1.
     */
    private static int[] itemYs = new int[]{110, 190};

    public final void update() {
        // The bound of 2 comes from setMenu in onEnter, and cursorY follows the index in the same
        // update.
        selectedIndex = GameState.moveSelection(selectedIndex);
        cursorY = itemYs[selectedIndex];
        if (KeyInput.isJustPressed(3)) {
            sprite.setPosition(cursorX, cursorY);
            sprite.setAnimation(0);
            sprite.setSpeed(8);
        }
        if (KeyInput.isJustPressed(20480)) {
            // Turning a flag on plays sound 1 once, while turning it off plays nothing.
            if (selectedIndex == 0) {
                if (SoundManager.enabled) {
                    SoundManager.enabled = false;
                } else {
                    SoundManager.enabled = true;
                    SoundManager.play(1, 1);
                }
            } else if (selectedIndex == 1) {
                if (SoundManager.effectsEnabled) {
                    SoundManager.effectsEnabled = false;
                } else {
                    SoundManager.effectsEnabled = true;
                    SoundManager.play(1, 1);
                }
            }
        } else if (KeyInput.isJustPressed(8192)) {
            // Back: return to the game, to the menu, or swap the state history and go to the menu.
            int previous = GameState.prevState;
            // With prevState P and state S, the last branch leaves prevState S and state P before
            // setState(2). Values 7 and 0 return right away instead.
            if (previous == 7) {
                GameState.setState(7);
                return;
            } else if (previous == 0) {
                GameState.setState(2);
                return;
            } else {
                GameState.prevState = GameState.state;
                GameState.state = previous;
                GameState.setState(2);
            }
        }
        // Skipped when a back branch returns early, but reached after a toggle and in the swap
        // case.
        KeyInput.reset();
    }

    @Override
    public final void onExit() {
        backgroundImage = null;
        sprite = null;
        UiResources.parse(new int[]{0});
    }

    @Override
    public final void onEnter() {
        // Stops sound 0, which MainMenuScreen.onEnter starts.
        SoundManager.stop(0);
        backgroundImage = CollisionChecker.loadImage("bg");
        UiResources.load(new int[]{0});
        sprite = new Sprite(UiResources.resourceTable[0]);
        sprite.setAnimation(0);
        sprite.setSpeed(8);
        sprite.setPosition(cursorX, cursorY);
        sprite.advance();
        // These labels are not drawn here; setMenu only uses the two-entry count.
        GameState.menuItems = new String[]{"yes", "no"};
        GameState.setMenu((byte) 2, (byte) GameState.menuItems.length);
    }

    public final void paint(Graphics graphics) {
        // Clears to black first, so any area the background image does not cover stays black.
        GameState.clearScreen(graphics, 0);
        graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        GameState.font.drawText(graphics, "\u8bbe\u7f6e", 120, 80, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u97f3\u4e50", 60, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u97f3\u6548", 60, 240, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        if (SoundManager.enabled) {
            GameState.font.drawText(graphics, "\u5f00", 180, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        } else {
            GameState.font.drawText(graphics, "\u5173", 180, 160, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        }
        if (SoundManager.effectsEnabled) {
            GameState.font.drawText(graphics, "\u5f00", 180, 240, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        } else {
            GameState.font.drawText(graphics, "\u5173", 180, 240, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        }
        GameState.drawSoftKeys(graphics);
        // Draw the cursor with the UI tile set, then restore the previous one.
        Tile[] savedTiles = AnimData.tiles;
        AnimData.tiles = UiResources.imageTable;
        sprite.paint(graphics);
        sprite.advance();
        // The position set after painting takes effect on the next frame.
        sprite.setPosition(cursorX, cursorY);
        AnimData.tiles = savedTiles;
    }
}
