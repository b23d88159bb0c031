/*
 * Loads an image strip from a stream and draws its frames. load reads the frame rectangles into a
 * flat array of four shorts per frame (x, y, w, h), then decodes the PNG bytes when their length
 * is positive. drawFrame draws a rectangle through drawRegion, mapping the transform code through
 * TRANSFORMS. drawTile instead passes the rectangle and the raw 3-bit code to RegionRenderer.
 * applyVariant lets a tile without an image borrow the image of a base tile, and that tile's
 * frames too when it has none.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;
import game.RegionRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip: one image and the rectangles of its frames (or map cells).
 * Stream: u16 frameCount, frameCount x (s16 x, s16 y, s16 w, s16 h), s32 pngLength, PNG bytes.
 */
public class Tile {
    /**
     * Indexed by the low three bits of the caller's transform code, so code 4 draws mirrored and
     * code 9 also picks entry 1 (ROT270).
     */
    private static final int[] TRANSFORMS = {
            javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT270,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT90,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270 };
    private Image image;
    private short[] frames;

    public static Tile load(DataInputStream din) throws IOException {
        final Tile tile = new Tile();
        // The frame count is multiplied by four because each frame takes four shorts. A count of 0
        // gives an empty array, and every draw then returns early.
        tile.frames = new short[din.readUnsignedShort() << 2];
        for (int i = 0; i < tile.frames.length; ++i) {
            tile.frames[i] = din.readShort();
        }
        final int length = din.readInt();
        // With a length of zero or less no image is made, and both draw methods draw nothing until
        // applyVariant supplies one.
        if (length > 0) {
            final byte[] png = new byte[length];
            din.readFully(png);
            tile.image = Image.createImage(png, 0, length);
        }
        return tile;
    }

    public final void free() {
        this.image = null;
    }

    /**
     * A palette variant without an image of its own draws with the image of its base.
     */
    public final void applyVariant(Tile base, int paletteIndex) {
        if (this.image == null && base != null && base != this) {
            this.image = base.image;
            // The base's frames array is shared, not copied, so both tiles use the same
            // rectangles.
            if (this.frames.length == 0) {
                this.frames = base.frames;
            }
        }
    }

    public final int getFrameWidth(int frameId) {
        // For frame 2 the width is at index 2*4+2 = 10. frameId must be below the frame count.
        return this.frames[(frameId << 2) + 2];
    }

    public final int getFrameHeight(int frameId) {
        return this.frames[(frameId << 2) + 3];
    }

    /** Draws a map cell into the map's buffer. */
    public final void drawTile(Graphics g, int cell, int x, int y, int anchor, int transform) {
        final int i = cell << 2;
        // Out-of-range cells return without drawing. For example, cell 3 of a two-frame strip
        // gives i = 12, which is at or past the length of 8.
        if (this.image == null || i < 0 || i >= this.frames.length) {
            return;
        }
        RegionRenderer.getInstance().draw(g, this.image, this.frames[i], this.frames[i + 1], this.frames[i + 2],
                this.frames[i + 3], x, y, anchor, transform & 7);
    }

    public final void drawFrame(Graphics g, int frameId, int x, int y, int anchor, int transform) {
        final int i = frameId << 2;
        if (this.image == null || i < 0 || i >= this.frames.length) {
            return;
        }
        g.drawRegion(this.image, this.frames[i], this.frames[i + 1], this.frames[i + 2], this.frames[i + 3],
                TRANSFORMS[transform & 7], x, y, anchor);
    }
}
