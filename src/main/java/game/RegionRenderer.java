package game;

import app.map.render.MapRenderer;
import app.ui.res.ImageDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionRenderer implements ImageDrawer {

	private static ImageDrawer instance;

	private static int[] transformCodes = {
			javax.microedition.lcdui.game.Sprite.TRANS_NONE, 6, 3, 5, 2, 1, 7,
			4 };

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
		int transMode = transformCodes[flipIndex];
		if (srcX < 0) {
			srcX = 0;
		}
		if (srcY < 0) {
			srcY = 0;
		}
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
