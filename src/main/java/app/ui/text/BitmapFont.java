package app.ui.text;

import game.CollisionChecker;
import game.ui.Theme;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text renderer. No font image ships with the game, so the text is
 * drawn with the phone's small font.
 */
public final class BitmapFont {

	public static int lineHeight() {
		// Leaves two pixels between lines.
		return Theme.smallFontHeight + 2;
	}

	/** Draws text at the anchor; VCENTER, which drawString refuses, centres it on y. */
	public void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline, byte style) {
		if ((anchor & Graphics.VCENTER) != 0) {
			// Moves up half the font height and anchors at TOP, which drawString accepts.
			y -= Theme.smallFont.getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		// A missing vertical part defaults to TOP and a missing horizontal one to LEFT, so both
		// are always set.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}
		CollisionChecker.drawText(g, text, x, y, anchor, color);
	}
}
