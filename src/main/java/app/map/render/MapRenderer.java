/*
 * Keeps a 256×352 offscreen image as a wrap-around cache of the tile map around the camera, and
 * copies the visible 240×320 window from it to the screen. createBuffer must run first. updateView
 * then draws only the cells that scrolled into range, through renderCells, and paint blits the
 * buffer, splitting the copy where the window crosses the buffer's edge. Each cell always lands at
 * its map pixel position modulo the buffer size, so cells already drawn stay valid while new ones
 * overwrite the strip that scrolled away.
 */
package app.map.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameState;

public final class MapRenderer {
	private static final int SCREEN_WIDTH = 240;
	private static final int SCREEN_HEIGHT = 320;

	// Cell range currently drawn into the buffer
	private static int cachedColStart, cachedColEnd;
	private static int cachedRowStart, cachedRowEnd;
	public TileMap map;
	public static int bufferWidth;
	public static int bufferHeight;
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	/**
	 * Set only by setStage. When true, the scroll offset is mapped into a smaller scaled range,
	 * and the front layer bypasses the buffer.
	 */
	private static boolean scaled = false;
	private static int scaleWidth, scaleHeight;

	// Map layers
	private static byte layerBack = 0;
	private static byte layerFront = 1;
	private static byte layerAttr = (byte) 2; // Note 当作 属性层
	private static boolean drawLayers = true;

	/**
	 * Read in pairs by setStage: entry 2·stage is the scaled width and entry 2·stage+1 is the
	 * scaled height, so stage 3 gives 320×336.
	 */
	private static short[] stageWidths = {
			320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336,
			320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336, 320, 336,};

	private static short[] stageHeights = {
			336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336, 336,};
	private static Image cachedImage;
	private static short currentStageHeight;
	

	public MapRenderer(TileMap map) {
		this.map = map;
	}

	/**
	 * 16 columns by 22 rows of 16-pixel cells, one column and two rows more than the screen,
	 * matching the cell window that updateView tracks.
	 */
	public static void createBuffer() {
		bufferWidth = 256;
		bufferHeight = 352;

		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}

	/**
	 * Turns a pixel offset into an inclusive cell window, so offsetX 40 gives columns 2 to 17.
	 * With redraw the whole window is drawn and cached first, leaving the strip checks nothing to
	 * do.
	 */
	public final void updateView(int offsetX, int offsetY,boolean redraw) {

		if (scaled) {
			int scrollRangeX = map.pixelWidth - SCREEN_WIDTH == 0 ? 240 : map.pixelWidth - SCREEN_WIDTH;
			int scrollRangeY = map.pixelHeight - SCREEN_HEIGHT == 0 ? 320 : map.pixelHeight - SCREEN_HEIGHT;

			// A zero scroll range is replaced above to avoid dividing by zero. With pixelWidth 480
			// and scaleWidth 320, offsetX 120 becomes 120·80/240 = 40.
			offsetX = offsetX * (scaleWidth - SCREEN_WIDTH) / scrollRangeX;
			offsetY = offsetY * (scaleHeight - SCREEN_HEIGHT) / scrollRangeY;
		}

		final int colStart = offsetX / 16;
		final int colEnd = colStart + 15;
		final int rowStart = offsetY / 16;
		final int rowEnd = rowStart + 20 + 1;

		if (redraw) {
			renderCells(colStart, rowStart, colEnd, rowEnd);
			cachedColStart = colStart;
			cachedRowStart = rowStart;
			cachedColEnd = colEnd;
			cachedRowEnd = rowEnd;
		}

		if (cachedColStart != colStart || cachedColEnd != colEnd) {
			int renderColStart, renderColEnd;
			// Scrolling right draws from just past the old end, so cached 2–17 and new 3–18 draws
			// column 18. Scrolling left draws up to just before the old start.
			if (cachedColStart < colStart) {
				renderColStart = cachedColEnd + 1;
				renderColEnd = colEnd;
			} else {
				renderColStart = colStart;
				renderColEnd = cachedColStart - 1;
			}
			renderCells(renderColStart, rowStart, renderColEnd, rowEnd);
			cachedColStart = colStart;
			cachedColEnd = colEnd;
		}
		// Runs after the column range is updated, so a diagonal move draws the new row strip
		// across the new columns.
		if (cachedRowStart != rowStart || cachedRowEnd != rowEnd) {
			int renderRowStart, renderRowEnd;
			if (cachedRowStart < rowStart) {
				renderRowStart = cachedRowEnd + 1;
				renderRowEnd = rowEnd;
			} else {
				renderRowStart = rowStart;
				renderRowEnd = cachedRowStart - 1;
			}
			renderCells(colStart, renderRowStart, colEnd, renderRowEnd);
			cachedRowStart = rowStart;
			cachedRowEnd = rowEnd;
		}
	}

	/**
	 * Clamps the range to the map, then draws each layer of each cell in order, so front tiles
	 * cover back tiles. A layer id selects an (entry, transform) pair, and entry selects a (tile
	 * set, cell) pair. Layer 2 draws nothing, and while scaled layer 1 is left to drawCells.
	 */
	private void renderCells(int colStart, int rowStart, int colEnd, int rowEnd) {
		int id = 0;
		final TileMap map = this.map;

		if (colStart < 0)
			colStart = 0;
		if (rowStart < 0)
			rowStart = 0;
		if (colEnd >= map.columns)
			colEnd = map.columns - 1;
		if (rowEnd >= map.rows)
			rowEnd = map.rows - 1;

		// Map row 22 reuses the buffer row of row 0.
		int screenY = rowStart * 16 % bufferHeight;

		for (int col, row = rowStart; row <= rowEnd; row++) {
			int screenX = colStart * 16 % bufferWidth;
			for (col = colStart; col <= colEnd; col++) {
				for (int layer = 0; layer < map.layerCount; layer++) {
					int index = map.columns * row + col;
					if (layer == layerBack) {
						id = map.cellIds[index];
						// Values below -1 are read as unsigned bytes, so -2 becomes 254. A value
						// of -1 marks an empty cell, which is skipped below.
						if (id < -1) {
							id = id & 0xff;
						}
					} else if (layer == layerFront) {
						id = map.cellVariants[index];
						if (id < -1) {
							id = id & 0xff;
						}
					} else if (layer == layerAttr) {
						id = map.getCellKind(col, row);
					}

					if (id < 0) {
						continue;
					}

					if (layer == layerBack) {
						try {
							int tempIndex = id << 1;
							int index_i = map.indices[tempIndex] & 0xff;
							byte transform = map.indices[tempIndex + 1];
							int offset = index_i << 1;
							byte tile_index = map.offsets[offset++];
							int cell = map.offsets[offset] & 0xff;
							map.tiles[tile_index].drawTile(bufferGraphics, cell,
									screenX, screenY, Graphics.LEFT | Graphics.TOP, transform);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (layer == layerFront) {
						if (!scaled) {
							int tempIndex = id << 1;
							int index_i = map.secondaryIndices[tempIndex] & 0xff;
							byte transform = map.secondaryIndices[tempIndex + 1];
							int offset = index_i << 1;
							byte tile_index = map.secondaryOffsets[offset++];
							byte cell = map.secondaryOffsets[offset];
							map.tiles[tile_index].drawTile(bufferGraphics, cell & 255,
									screenX, screenY, Graphics.LEFT | Graphics.TOP, transform);
						}
					}
				}
				// Wraps to the buffer's left edge without a modulo: 240 + 16 becomes 0.
				screenX = (screenX + 16 >= bufferWidth) 
						? screenX + 16 - bufferWidth
						: screenX + 16;
			}
			screenY = (screenY + 16 >= bufferHeight)
					? screenY + 16 - bufferHeight
					: screenY + 16;
		}
	}

	public final void paint(Graphics g, int leftX, int leftY) {

		int windowLeft, windowTop, windowRight, windowBottom = 0;
		int topLeftX = leftX;
		int topLeftY = leftY;

		if (scaled) {
			int scrollRangeX = map.pixelWidth - SCREEN_WIDTH == 0 ? 240 : map.pixelWidth - SCREEN_WIDTH;
			int scrollRangeY = map.pixelHeight - SCREEN_HEIGHT == 0 ? 320 : map.pixelHeight - SCREEN_HEIGHT;

			topLeftX = topLeftX * (scaleWidth - SCREEN_WIDTH) / scrollRangeX;
			topLeftY = topLeftY * (scaleHeight - SCREEN_HEIGHT) / scrollRangeY;
			windowLeft = topLeftX % bufferWidth;
			windowRight = (topLeftX + SCREEN_WIDTH) % bufferWidth;
		} else {
			windowLeft = topLeftX % bufferWidth;
			windowRight = (topLeftX + SCREEN_WIDTH) % bufferWidth;

		}

		if (scaled) {
			// At the bottom of the scaled range the window is pinned and windowBottom stays 0. The
			// copy then takes the split branch with a zero-height second piece.
			if (topLeftY >= scaleHeight - SCREEN_HEIGHT) {
				windowTop = (scaleHeight - SCREEN_HEIGHT) % bufferHeight;
			} else {
				windowTop = topLeftY % bufferHeight;
				windowBottom = (topLeftY + SCREEN_HEIGHT) % bufferHeight;
			}
		} else {
			windowTop = topLeftY % bufferHeight;
			windowBottom = (topLeftY + SCREEN_HEIGHT) % bufferHeight;
		}

		if (!drawLayers) {
			drawCells(g, (short) (leftY / 16),
					(short) (leftX / 16),
					(byte) (leftY % 16),
					(byte) (leftX % 16));
		} else if (windowRight > windowLeft) {
			if (windowBottom > windowTop) {
				blitBuffer(g, windowLeft, windowTop, SCREEN_WIDTH,SCREEN_HEIGHT, 0, 0);
			} else {
				// topLeftY 40 gives top 40 and bottom 8: 312 rows come from buffer y 40, then 8
				// rows from y 0 at screen y 312.
				blitBuffer(g, windowLeft, windowTop, SCREEN_WIDTH,SCREEN_HEIGHT - windowBottom, 0, 0);
				blitBuffer(g, windowLeft, 0, SCREEN_WIDTH, windowBottom,
						0, SCREEN_HEIGHT - windowBottom);
			}
		} else {
			if (windowBottom > windowTop) {
				blitBuffer(g, windowLeft, windowTop, SCREEN_WIDTH - windowRight,SCREEN_HEIGHT, 0, 0);
				blitBuffer(g, 0, windowTop, windowRight, SCREEN_HEIGHT, SCREEN_WIDTH- windowRight, 0);
			} else {
				blitBuffer(g, windowLeft, windowTop, SCREEN_WIDTH - windowRight,
						SCREEN_HEIGHT - windowBottom, 0, 0);
				blitBuffer(g, windowLeft, 0, SCREEN_WIDTH - windowRight,
						windowBottom, 0, SCREEN_HEIGHT - windowBottom);
				blitBuffer(g, 0, windowTop, windowRight, SCREEN_HEIGHT
						- windowBottom, SCREEN_WIDTH - windowRight, 0);
				blitBuffer(g, 0, 0, windowRight, windowBottom, SCREEN_WIDTH
						- windowRight, SCREEN_HEIGHT - windowBottom);
			}
		}

		// blitBuffer leaves the clip on its last piece, so the clip is reset to the full screen in
		// these states.
		if (GameState.isState((byte) 1)
				|| GameState.isState((byte) 2)) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}

		// renderCells skipped the foreground and drawCells skips the background while scaled, so
		// the foreground goes on top at the unscaled offset.
		if (scaled) {
			drawCells(g, (short) (leftY / 16),
					(short) (leftX / 16),
					(byte) (leftY % 16),
					(byte) (leftX % 16));
		}
	}

	/**
	 * Draws straight to g, from the given cell across 16 columns and 21 rows. Each cell is shifted
	 * left and up by the sub-cell offset, and cells outside the map are skipped. Any id other than
	 * -1 is masked to 0–255.
	 */
	private void drawCells(Graphics g, int startRow, int startCol, int offsetY, int offsetX) {
		final TileMap map = this.map;
		int id, entry, transform, offset;
		int tile, x, y, ymax = startRow + 20, xmax = startCol + 15;

		for (int row = startRow; row <= ymax ; row++) {
			if (row < 0) {
				continue;
			}
			if (row >= map.rows) {
				break;
			}
			
			
			for (int col = startCol; col <= xmax; col++) {
				if (col < 0) {
					continue;
				}
				if (col >= map.columns) {
					break;
				}
				x = (col - startCol)* TileMap.cellPixelWidth - offsetX;
				y = (row - startRow)* TileMap.cellPixelHeight - offsetY;

				// Get background tile
				id = map.cellIds[row * map.columns + col];
				if (id != -1) {
					id = id & 0xff;
				}
				if (!scaled && id >= 0) {
					entry = map.indices[id << 1];
					transform = map.indices[(id << 1) + 1];

					offset = entry << 1;
					tile = map.offsets[offset++];
					id = map.offsets[offset];

					map.tiles[tile].drawTile(g, id, x, y, Graphics.LEFT | Graphics.TOP, transform);
				}

				// Get foreground tile
				id = map.cellVariants[row * map.columns + col];
				if (id != -1) {
					id = id & 0xff;
				}
				if (id >= 0) {
					entry = map.secondaryIndices[id << 1] & 0xff;
					transform = map.secondaryIndices[(id << 1) + 1];

					offset = entry << 1;
					tile = map.secondaryOffsets[offset++];
					id = map.secondaryOffsets[offset] & 0xff;

					map.tiles[tile].drawTile(g, id, x, y, Graphics.LEFT | Graphics.TOP, transform);
				}

			}
		}
	}

	/**
	 * The clip limits drawing to the w×h destination, and the whole buffer is shifted so (src_x,
	 * src_y) falls on (dst_x, dst_y). For example, source (20, 0) drawn to (0, 0) places the image
	 * at x −20.
	 */
	private static void blitBuffer(Graphics g, int src_x, int src_y, int w, int h,
			int dst_x, int dst_y) {
		g.setClip(dst_x, dst_y, w, h);
		g.drawImage(bufferImage, dst_x - src_x, dst_y - src_y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Outside states 1 and 2 scaling is off. Otherwise the scaled size comes from the stage's
	 * stageWidths pair, and updateView and paint use it on their next call.
	 */
	public static void setStage(int stage) {
		if (!GameState.isState((byte) 1)
				&& !GameState.isState((byte) 2)) {
			scaled = false;
			cachedImage = null;
		} else {
			scaled = true;
			scaleWidth = stageWidths[stage * 2];
			scaleHeight = stageWidths[stage * 2 + 1];
			currentStageHeight = stageHeights[stage];
		}
	}

}
