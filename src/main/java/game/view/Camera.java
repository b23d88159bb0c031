/*
 * Computes the scroll position of a 240 by 320 view over the tile map from a focus point. Callers
 * set the focus through setViewOffset or the public viewX and viewY fields, then call updateCamera
 * each frame. updateCamera centres the view on the focus, clamps it to the optional map and lock
 * rectangles and then to the map's pixel size, and either snaps to that target or eases toward it.
 * The result is stored in cameraX and cameraY as the top-left corner, and in viewRect as left,
 * top, right, bottom. Other classes read this shared static state, and ScreenEffects also writes
 * to it when shaking.
 */
package game.view;

import game.GameState;
import game.actor.Actor;

public final class Camera {
    /**
     * Focus point in map pixels. The view's top-left is derived as viewX - 120 and viewY - 160, so
     * the focus sits at the centre of the view.
     */
    public static int viewX;
    public static int viewY;
    /**
     * Top-left of the view in map pixels, as last computed by updateCamera. In eased mode it lags
     * behind the clamped target.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Filled by updateCamera as left, top, right, bottom, narrowed to short, so coordinates above
     * 32767 wrap around.
     */
    public static short[] viewRect;
    /**
     * Both rectangles are read as left, top, right, bottom: entries 0 and 2 bound x, and entries 1
     * and 3 bound y.
     */
    public static short[] mapBounds;
    public static short[] lockBounds;
    /**
     * Select which rectangles constrain updateCamera. With neither set, only the map's pixel size
     * applies.
     */
    public static boolean useMapBounds;
    public static boolean useLockBounds;
    public static Actor mapLayer;

    /**
     * With deadband false, the camera snaps to the clamped target and viewX/viewY are rewritten to
     * its centre, so a focus outside the limits is pulled back. With deadband true, only
     * cameraX/cameraY move and the focus is left as set.
     */
    public static void updateCamera(final boolean deadband) {
        int x = Camera.viewX - 120;
        int y = Camera.viewY - 160;
        if (!Camera.useMapBounds && !Camera.useLockBounds) {
            if (x < 0) {
                x = 0;
            }
            // The upper clamp lets x reach at most pixelWidth - 241. For a map 480 pixels wide, x
            // stops at 239.
            if (x >= GameState.tileMap.pixelWidth - 240) {
                x = GameState.tileMap.pixelWidth - 240 - 1;
            }
            if (y < 0) {
                y = 0;
            }
            if (y >= GameState.tileMap.pixelHeight - 320) {
                y = GameState.tileMap.pixelHeight - 320 - 1;
            }
        }
        else {
            // When both rectangles apply, x is limited to the overlap of their horizontal ranges,
            // while y uses the lock rectangle alone.
            if (Camera.useMapBounds && Camera.useLockBounds) {
                int left = Camera.mapBounds[0];
                int right = Camera.mapBounds[2];
                if (Camera.lockBounds[0] >= left) {
                    left = Camera.lockBounds[0];
                }
                if (Camera.lockBounds[2] <= right) {
                    right = Camera.lockBounds[2];
                }
                if (x < left) {
                    x = left;
                }
                // The right-hand clamp runs after the left one, so when a range is narrower than
                // 240 pixels the right edge wins and x can end up left of the left bound.
                if (x >= right - 240) {
                    x = right - 240 - 1;
                }
                if (y < Camera.lockBounds[1]) {
                    y = Camera.lockBounds[1];
                }
                if (y >= Camera.lockBounds[3] - 320) {
                    y = Camera.lockBounds[3] - 320 - 1;
                }
            }
            else if (Camera.useLockBounds) {
                if (x < Camera.lockBounds[0]) {
                    x = Camera.lockBounds[0];
                }
                if (x >= Camera.lockBounds[2] - 240) {
                    x = Camera.lockBounds[2] - 240 - 1;
                }
                if (y < Camera.lockBounds[1]) {
                    y = Camera.lockBounds[1];
                }
                if (y >= Camera.lockBounds[3] - 320) {
                    y = Camera.lockBounds[3] - 320 - 1;
                }
            }
            else if (Camera.useMapBounds) {
                if (x < Camera.mapBounds[0]) {
                    x = Camera.mapBounds[0];
                }
                if (x >= Camera.mapBounds[2] - 240) {
                    x = Camera.mapBounds[2] - 240 - 1;
                }
                if (y < Camera.mapBounds[1]) {
                    y = Camera.mapBounds[1];
                }
                if (y >= Camera.mapBounds[3] - 320) {
                    y = Camera.mapBounds[3] - 320 - 1;
                }
            }
            // Whatever rectangle applied, the result is clamped again to the map's pixel size, so
            // a rectangle reaching past the map edge is cut back to it.
            if (x < 0) {
                x = 0;
            }
            if (x >= GameState.tileMap.pixelWidth - 240) {
                x = GameState.tileMap.pixelWidth - 240 - 1;
            }
            if (y < 0) {
                y = 0;
            }
            if (y >= GameState.tileMap.pixelHeight - 320) {
                y = GameState.tileMap.pixelHeight - 320 - 1;
            }
        }
        int dx;
        int dy;
        if (deadband) {
            dx = x - Camera.cameraX;
            dy = y - Camera.cameraY;
            final int absX = (dx >= 0) ? dx : (-dx);
            final int absY = (dy >= 0) ? dy : (-dy);
            // limit the dominant axis to 30 and scale the other by the same slope
            if (absX >= absY) {
                if (absX > 30) {
                    // There is no division by zero here: absX above 30 means dx is non-zero, and
                    // in the other branch absY above absX means dy is non-zero.
                    final int slope = (dy << 8) / dx;
                    dx = (dx > 0) ? 30 : -30;
                    dy = dx * slope >> 8;
                }
            }
            else if (absX < absY && absY > 30) {
                final int slope = (dx << 8) / dy;
                dy = (dy > 0) ? 30 : -30;
                dx = dy * slope >> 8;
            }
            // Only half the capped step is applied, so each eased call moves at most 15 pixels on
            // the dominant axis and covers half the gap when the gap is small.
            Camera.cameraX += dx / 2;
            Camera.cameraY += dy / 2;
        }
        else {
            Camera.cameraX = x;
            Camera.cameraY = y;
            Camera.viewX = x + 120;
            Camera.viewY = y + 160;
        }
        Camera.viewRect[0] = (short)Camera.cameraX;
        Camera.viewRect[1] = (short)Camera.cameraY;
        Camera.viewRect[2] = (short)(Camera.cameraX + 240);
        Camera.viewRect[3] = (short)(Camera.cameraY + 320);
    }

    public static void setViewOffset(final int x, final int y) {
        Camera.viewX = x;
        Camera.viewY = y;
    }

    static {
        // The initial focus of 120, 160 puts the view's top-left at 0, 0.
        Camera.viewX = 120;
        Camera.viewY = 160;
        Camera.viewRect = new short[4];
        Camera.mapBounds = new short[4];
        Camera.lockBounds = new short[4];
    }
}
