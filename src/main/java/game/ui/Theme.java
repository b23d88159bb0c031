package game.ui;

import javax.microedition.lcdui.Font;

public final class Theme {
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font mediumFont = Font.getFont(0, 0, 0);
 	public static final Font largeFont = Font.getFont(0, 0, 16);
	public static final int smallFontHeight = smallFont.getHeight() - 1;
	private static final int baseline = smallFont.getBaselinePosition() ;

	public static final int[] palette = {
			65535, 0, 255, 16711935, 8421504, 32768, 65280, 0x800000, 128,
			8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960 };

	static {
		smallFont.stringWidth("\u5bbd");
		int[] anchors = { 20, 33, 17 };
	}
}
