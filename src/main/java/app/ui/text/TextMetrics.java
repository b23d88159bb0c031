package app.ui.text;

import game.ui.Theme;

/** Text widths of the game's text renderer (the phone's small font). */
public final class TextMetrics {

	public static int stringWidth(String text) {
		return Theme.smallFont.stringWidth(text);
	}

	public static int charWidth() {
		// Gives the width of one fixed character, not of any given text.
		return Theme.smallFont.charWidth('\u5bbd');
	}
}
