/*
 * Runs the main menu in one of two modes, chosen by GameState.isActivated. Before activation,
 * paint shows wrapped red text and two soft-key labels, and update only sets activationRequested
 * or destroys the MIDlet. After activation, update moves a six-entry selection and on confirm
 * changes state or opens a sub-screen, while paint draws the labels and an animated cursor sprite.
 * The sprite, selection and cursor position are static and shared by all instances. The
 * constructor loads UI resource group 0 and builds the sprite, and onExit releases both, so a new
 * instance is needed before paint runs again.
 */
package game.screen;

import game.CMIDlet;
import game.CollisionChecker;
import game.GameState;
import game.ui.Theme;
import game.ui.MenuText;
import game.input.KeyInput;
import game.save.SaveData;
import app.sound.SoundManager;
import app.sprite.Tile;
import app.sprite.AnimData;
import app.sprite.Sprite;
import app.ui.res.UiResources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Screen {
    private Image backgroundImage;
    private Screen subScreen;
    private static int selectedIndex;
    private static String[] helpLines;
    private static Sprite sprite;
    /**
     * paint places the cursor sprite at cursorX and cursorY, and update sets cursorY from itemYs
     * on every activated frame.
     */
    private static int cursorY = 100;
    private static int cursorX = 165;
    /**
     * Holds the cursor y for each of the six menu indices, so selectedIndex must stay within 0..5.
     */
    private static int[] itemYs = new int[]{80, 110, 140, 170, 205, 235};

    public MainMenuScreen() {
        UiResources.load(new int[]{0});
        sprite = new Sprite(UiResources.resourceTable[0]);
        sprite.setAnimation(0);
        sprite.setSpeed(8);
        sprite.setPosition(cursorX, cursorY);
        sprite.advance();
    }

    public final void update() {
        if (GameState.isActivated) {
            // moveSelection returns the new index, and the cursor follows in the same update; for
            // example, index 3 puts the cursor at y 170.
            selectedIndex = GameState.moveSelection(selectedIndex);
            cursorY = itemYs[selectedIndex];
            if (KeyInput.isJustPressed(20480)) {
                switch (selectedIndex) {
                    case 0:
                        // Index 0 loads the saved record before switching to state 31,
                        // LevelSelectScreen.
                        SaveData.load("KINGOFHADES_GAME", 1);
                        GameState.setState(31);
                        break;
                    case 1:
                        GameState.setState(25);
                        break;
                    case 2:
                        // Indices 2 to 5 work the same way: they store the current state in
                        // prevState, set state directly, build and enter the screen for ids 9, 21,
                        // 10 or 8 through ScreenRecord.create, and then call setState with that
                        // id. SettingsScreen (21) reads prevState to decide where its back key
                        // leads.
                        GameState.prevState = GameState.state;
                        GameState.state = 9;
                        subScreen = ScreenRecord.create((byte) 9);
                        subScreen.onEnter();
                        GameState.setState(9);
                        break;
                    case 3:
                        GameState.prevState = GameState.state;
                        GameState.state = 21;
                        subScreen = ScreenRecord.create((byte) 21);
                        subScreen.onEnter();
                        GameState.setState(21);
                        break;
                    case 4:
                        GameState.prevState = GameState.state;
                        GameState.state = 10;
                        subScreen = ScreenRecord.create((byte) 10);
                        subScreen.onEnter();
                        GameState.setState(10);
                        break;
                    case 5:
                        GameState.prevState = GameState.state;
                        GameState.state = 8;
                        subScreen = ScreenRecord.create((byte) 8);
                        subScreen.onEnter();
                        GameState.setState(8);
                        break;
                    default:
                        break;
                }
            }
            // Key 3 re-places the cursor and restarts animation 0 at speed 8, the same setup the
            // constructor does.
            if (KeyInput.isJustPressed(3)) {
                sprite.setPosition(cursorX, cursorY);
                sprite.setAnimation(0);
                sprite.setSpeed(8);
            }
            // Runs once per activated update, after every key has been checked.
            KeyInput.reset();
        } else {
            // Not activated yet: OK requests activation, back quits the application.
            if (KeyInput.isJustPressed(4096)) {
                GameState.activationRequested = true;
                return;
            }
            if (KeyInput.isJustPressed(8192)) {
                CMIDlet.midlet.destroyApp(true);
                return;
            }
            return;
        }
    }

    @Override
    public final void onExit() {
        backgroundImage = null;
        UiResources.parse(new int[]{0});
        SoundManager.stop(0);
        sprite = null;
    }

    @Override
    public final void onEnter() {
        backgroundImage = CollisionChecker.loadImage("mainMenu");
        // Registers the label array and its length with GameState.setMenu before update calls
        // moveSelection.
        GameState.menuItems = MenuText.mainMenuItems;
        GameState.setMenu((byte) 6, (byte) GameState.menuItems.length);
        if (SoundManager.enabled) {
            // onExit calls SoundManager.stop with the same id 0.
            SoundManager.play(0, -1);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        if (!GameState.isActivated) {
            // Only region[3] is read here, as the wrap width of 220 pixels.
            int[] region = new int[] { 20, 0, 180, 220, 300 };
            String helpText = "\u6d82\u9e26\u4e16\u754c|\u60ca\u9669\u523a\u6fc0|\u7ade\u901f\u95ef\u5173 |\u65e0\u4eba\u80fd\u53ca|8\u5143\u6c38\u4e45\u6fc0\u6d3b|\u6d82\u9e26\u5927\u5192\u9669|\u5ba2\u670d\uff1a00000000000-0000";
            // The wrapped lines are cached in a static field on the first paint, so later frames
            // and later instances reuse them.
            if (helpLines == null) {
                helpLines = CollisionChecker.wrapText(helpText, Theme.smallFont, region[3]);
            }

            graphics.setColor(0xff0000);
            for (int i = 0; i < helpLines.length; i++) {
                // Lines are bottom-anchored, starting at y 100 and stepping by the small font
                // height, plus 2 pixels. With a height of 16, the third line (i = 2) ends at y
                // 134.
                graphics.drawString(helpLines[i], 120, 100 + i * Theme.smallFontHeight + 2, Graphics.HCENTER | Graphics.BOTTOM);
            }

            graphics.drawString("\u786e\u5b9a", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("\u8fd4\u56de", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
            // Returns before the labels and cursor are drawn, so this mode never touches the
            // sprite.
            return;
        }
        GameState.font.drawText(graphics, "\u5f00\u59cb\u6e38\u620f", 130, 140, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u6392\u884c\u699c", 130, 170, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u5e2e\u52a9", 130, 200, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u8bbe\u7f6e", 130, 230, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u5173\u4e8e", 130, 260, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        GameState.font.drawText(graphics, "\u9000\u51fa", 130, 290, Graphics.HCENTER | Graphics.VCENTER, 0, -1, (byte)0);
        // Draw the cursor with the UI tile set, then restore the previous one.
        Tile[] savedTiles = AnimData.tiles;
        AnimData.tiles = UiResources.imageTable;
        sprite.paint(graphics);
        sprite.advance();
        // A position set here takes effect on the next paint, one frame after cursorY changes.
        sprite.setPosition(cursorX, cursorY);
        AnimData.tiles = savedTiles;
        GameState.drawOverlay(graphics);
    }

}
