/*
 * Shared system fonts, a text line height, and a 16-entry table of packed RGB colours.
 */
package game.ui;

import javax.microedition.lcdui.Font;

public final class Theme {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
 	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * One pixel less than the small font height, used as the line spacing in drawTextLines.
	 */
	public static final int smallFontHeight = smallFont.getHeight() - 1;

	public static final int[] palette = {
			65535, 0, 255, 16711935, 8421504, 32768, 65280, 0x800000, 128,
			8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960 };
}
