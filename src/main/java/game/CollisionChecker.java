/*
 * Static helpers shared by the game: image loading, random ranges, overlap tests on [left, top,
 * right, bottom] short arrays, movement toward a target, and a line-of-sight test against
 * GameState.tileMap. It also holds byte and stream decoding and text drawing on a 240 by 320
 * screen. The marquee keeps a single offset and text in static fields, so only one scrolling
 * string animates at a time.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import app.ui.text.TextMetrics;
import game.actor.Actor;
import game.ui.Theme;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CollisionChecker {
	private static Random random = new Random();
	private static int scrollOffset = 0;
	private static String scrollText = "";

	/**
	 * Loads /bin/<id>.png. On failure it prints the stack trace and returns null, so callers must
	 * check the result.
	 */
	public static final Image loadImage(String aResId) {
		Image imag = null;
		try {
			imag = Image.createImage("/bin/" + aResId + ".png");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return imag;
	}

	/**
	 * The range is inclusive: for 10 and 20 the modulus is 11, the absolute remainder is 0 to 10,
	 * and the result is 10 to 20.
	 */
	public static int randomPercent(int minVal, int maxVal) {
		return minVal + Math.abs(random.nextInt() % (maxVal - minVal + 1));
	}

	/**
	 * Edges are inclusive. A rect whose left equals its right counts as empty and never overlaps
	 * anything.
	 */
	public static boolean rectsOverlap(short[] rectA, short[] rectB) {
		return (rectA[0] != rectA[2]) && (rectB[0] != rectB[2])
				&& (rectA[0] <= rectB[2]) && (rectA[2] >= rectB[0])
				&& (rectA[1] <= rectB[3]) && (rectA[3] >= rectB[1]);
	}

	public static final void offsetRect(short[] rect, int dx, int dy) {
		rect[0] = (short) (rect[0] + dx);
		rect[2] = (short) (rect[2] + dx);
		rect[1] = (short) (rect[1] + dy);
		rect[3] = (short) (rect[3] + dy);
	}

	public static void clearScreen(Graphics gfx, int x, int y, int color) {
		gfx.setClip(0, 0, 240, 320);
		gfx.setColor(color);
		gfx.fillRect(0, 0, 240, 320);
		gfx.setClip(0, 0, 240, 320);
	}

	public static final void fillBand(Graphics gfx, int left, int top,
			int right, int height, int color) {
		int[] x = { 0, 240, 240, 0 };
		int[] y = { top, top, top + height, top + height };
		DirectGraphics directGfx = DirectUtils.getDirectGraphics(gfx);
		directGfx.fillPolygon(x, 0, y, 0, 4, color);
	}

	/** Sets count entries of the table, from the given one on, to the value. */
	public static final void fillRegion(int[] table, int value, int from, int count) {
		for (int i = from; i < from + count && i < table.length; i++) {
			table[i] = value;
		}
	}

	/**
	 * Reads byteCount bytes big-endian. For bytes 1 and 2, i=1 adds 2 and i=0 adds 1 shifted by 8,
	 * giving 258. One byte returns as a signed byte and two are sign-extended as a short; other
	 * counts keep the assembled bits.
	 */
	public static final int readInt(byte[] data, int offset,
			int byteCount) {
		int readValue = 0;
		for (int i = byteCount - 1; i >= 0; i--) {
			int shift = ((byteCount - i - 1) << 3);
			readValue = readValue | (data[offset + i] << shift & (255 << shift));
		}
		switch (byteCount) {
		case 1:
			readValue = data[offset];
			break;
		case 2:
			readValue = (short) readValue;
			break;
		case 3:
		case 5:
		}
		return readValue;
	}

	public static final void drawScrollingText(Graphics gfx, String text,
			int x, int y, int maxWidth, int height, int color, int anchor) {
		if ((text == null) || (text == "")) {
			return;
		}
		if (!scrollText.equals(text)) {
			scrollOffset = 0;
			scrollText = text;
		}
		gfx.setClip(x, y, maxWidth - 3, height);
		drawText(gfx, text, x - scrollOffset, y, Graphics.LEFT | Graphics.TOP, color);
		// The text advances 6 pixels per call. Once it has moved past the full text width, it
		// restarts at -maxWidth so it re-enters from the clip's right side.
		scrollOffset += 6;
		if (scrollOffset > Theme.smallFont.stringWidth(text)) {
			scrollOffset = -maxWidth;
		}
		gfx.setClip(0, 0, 240, 320);
	}

	public static final void drawDigits(Graphics gfx, Image digitImg,
			String text, int[] layout, int anchor) {
		int digitWidth = digitImg.getWidth() / 11;
		int digitHeight = digitImg.getHeight();
		int clipX = layout[1];
		int clipY = layout[2];
		for (int i = 0; i < text.length(); i++) {
			int digitIdx;
			switch (text.charAt(i)) {
			case '-':
				digitIdx = 10;
				break;
			default:
				digitIdx = text.charAt(i) - 48;
			}
			// The strip holds 11 equal frames: 0 to 9, then minus at index 10. Each glyph is
			// clipped to one frame and the strip is shifted left by its index, so '7' shows only
			// frame 7.
			gfx.setClip(clipX + i * digitWidth, clipY, digitWidth, digitHeight);
			gfx.drawImage(digitImg, clipX + i * digitWidth - digitIdx
					* digitWidth, clipY, Graphics.LEFT | Graphics.TOP);
		}
		gfx.setClip(0, 0, 240, 320);
	}

	/**
	 * The length is written as a 16-bit prefix that readShortArray reads back, so round trips hold
	 * for up to 32767 entries.
	 */
	public static final void writeShortArray(short[] arr,
			DataOutputStream stream) throws IOException {
		int len = arr.length;
		stream.writeShort(len);
		for (int i = 0; i < len; i++) {
			stream.writeShort(arr[i]);
		}
	}

	public static final short[] readShortArray(
			DataInputStream stream) throws IOException {
		short[] resultArr = new short[stream.readShort()];
		for (int i = 0; i < resultArr.length; i++) {
			resultArr[i] = stream.readShort();
		}
		return resultArr;
	}

	public static short bytesToShort(byte highByte, byte lowByte) {
		// Masking the low byte stops sign extension: high 1 and low -1 give 256 + 255 = 511.
		return (short) ((highByte << 8) | (lowByte & 255));
	}

	public static void drawText(Graphics gfx, String text, int x, int y,
			int anchor, int color) {
		if (x == -1) {
			x = (240 - Theme.smallFont.stringWidth(text))/2;
		}
		gfx.setFont(Theme.smallFont);
		gfx.setColor(color);
		gfx.drawString(text, x, y, anchor);
	}

	public static boolean isLineClear(int startX, int startY, int endX,
			int endY) {
		int diffX = endX - startX;
		int diffY = endY - startY;
		// Samples the segment in 8.8 fixed point, two samples per 16-pixel tile on the longer
		// axis. From (0,0) to (64,0) this gives 8 steps of 8 pixels, checking x = 8 to 64 but not
		// the start point. A zero step count is forced to 1, and any cell of kind 10 blocks the
		// line.
		int steps = Math.max(Math.abs(diffX / 16), Math.abs(diffY / 16)) << 1;
		if (steps <= 0) {
			steps = 1;
		}
		int stepX = (diffX << 8) / steps;
		int stepY = (diffY << 8) / steps;
		int currX = startX << 8;
		int currY = startY << 8;
		for (int i = 0; i < steps; i++) {
			currX += stepX;
			currY += stepY;
			int tileId = GameState.tileMap.getCellKind((currX >> 8) / 16,
					(currY >> 8) / 16);

			if (tileId == 10) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Breaks per character, not per word, whenever the next character would pass maxWidth; '|'
	 * forces a break and can add an empty line. Widths come from TextMetrics when
	 * GameState.textMetrics is set. Returns null when no lines result.
	 */
	public static String[] wrapText(String text, Font font, int maxWidth) {
		Vector vector = new Vector(10, 5);
		StringBuffer lineBuffer = new StringBuffer();
		int len = text.length();
		int i = 0;
		for (i = 0; i < len; i++) {
			char arg = text.charAt(i);
			if (arg == '|') {
				vector.addElement(lineBuffer.toString());
				lineBuffer.delete(0, lineBuffer.length());
			} else {
				int lineWidth;
				int charWidth;
				if (GameState.textMetrics == null) {
					lineWidth = font.stringWidth(lineBuffer.toString());
					charWidth = font.charWidth(arg);
				} else {
					lineWidth = TextMetrics.stringWidth(lineBuffer.toString());
					charWidth = TextMetrics.charWidth();
				}
				if (lineWidth + charWidth > maxWidth) {
					vector.addElement(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
				}
				lineBuffer.append(arg);
			}
		}
		if ((i == len) && (lineBuffer.length() > 0)) {
			vector.addElement(lineBuffer.toString());
		}
		len = vector.size();
		if (len > 0) {
			String[] result = new String[len];
			for (int j = 0; j < len; j++) {
				result[j] = ((String) vector.elementAt(j));
			}
			return result;
		}
		return null;
	}

	public static void drawTextLines(Graphics gfx, String[] lines,
			int x, int y, int color, int outline, int anchor) {
		// Each line is drawn centred at x 120, starting at y 80 and one small-font line height
		// apart.
		for (int i = 0; i < lines.length; i++) {
			drawText(gfx, lines[i], 120, 80
					+ i * Theme.smallFontHeight, Graphics.HCENTER | Graphics.TOP, 0);
		}
	}

	/**
	 * Distance is approximated as max plus three eighths of min: differences of 3000 and 4000 give
	 * 7000 - 1500 - 750 + 375 = 5125. Returns true, leaving speeds untouched, when the target is
	 * reached, lies within speed << 8, or speed is 0. Otherwise speed 2 gives 6000/5125 = 1 and
	 * 8000/5125 = 1, stored shifted left by 8 as 256.
	 */
	public static final boolean stepToward(Actor sprite, int targetX,
			int targetY, int speed) {
		int currX = sprite.xPos;
		int currY = sprite.yPos;
		int diffX = targetX - currX;
		int diffY = targetY - currY;
		int absX = diffX >= 0 ? diffX : -diffX;
		int absY = diffY >= 0 ? diffY : -diffY;
		int minVal = absX > absY ? absY : absX;
		int distance = absX + absY - (minVal >> 1) - (minVal >> 2)
				+ (minVal >> 3);
		if (distance == 0) {
			return true;
		}
		if ((speed << 8) >= distance) {
			return true;
		}
		if (speed == 0) {
			return true;
		}
		int stepX = speed * (targetX - currX) / distance;
		int stepY = speed * (targetY - currY) / distance;
		sprite.xSpeed = stepX << 8;
		sprite.ySpeed = stepY << 8;
		return false;
	}

}
