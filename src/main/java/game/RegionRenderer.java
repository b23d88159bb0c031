/*
 * A lazily created single ImageDrawer that draws an image region with one of eight Sprite
 * transforms. It clamps the source rectangle to the image and clips drawing to the map buffer
 * size.
 */
package game;

import app.map.render.MapRenderer;
import app.ui.res.ImageDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RegionRenderer implements ImageDrawer {

	private static ImageDrawer instance;

	private static int[] transformCodes = {
			Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270 };

	private RegionRenderer() {
	}

	public static ImageDrawer getInstance() {
		if (instance == null) {
			instance = new RegionRenderer();
		}
		return instance;
	}

	public final void draw(Graphics gfx, Image image, int srcX, int srcY,
			int width, int height, int posX, int posY, int anchor,
			int flipIndex) {
		// flipIndex must be 0 to 7 to index the transform table.
		int transMode = transformCodes[flipIndex];
		if (srcX < 0) {
			srcX = 0;
		}
		if (srcY < 0) {
			srcY = 0;
		}
		// Clamping trims any overrun: an image 100 wide with srcX 90 and width 20 leaves width 10.
		if (srcX + width > image.getWidth()) {
			width -= (srcX + width - image.getWidth());
		}
		if (srcY + height > image.getHeight()) {
			height -= (srcY + height - image.getHeight());
		}
		gfx.setClip(0, 0, MapRenderer.bufferWidth,
				MapRenderer.bufferHeight);
		gfx.drawRegion(image, srcX, srcY, width, height, transMode, posX, posY,
				anchor);
	}
}
