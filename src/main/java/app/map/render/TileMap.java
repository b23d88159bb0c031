/*
 * Keeps one grid map loaded at a time, together with a static pool of tiles that stays in memory
 * across map loads. load reads the resource in one forward pass: the section tables, the chosen
 * map's cell arrays, its entry groups from sections B and C, and then the tile blobs. Only tiles
 * that the new map needs and that are not yet loaded are read, and loaded tiles it no longer needs
 * are freed. The static tiles array and the activeBits bitset are the shared state, where bit i
 * set means tiles[i] is loaded. getCellKind reads the remapped kind array and, as a side effect,
 * stores the high flag bits of the cell in lastFlags.
 */
package app.map.render;

import app.sprite.Tile;
import game.data.GameData;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Represents a map, divided into a grid of cells.
 *
 */
public final class TileMap {
    public int pixelWidth;
    public int pixelHeight;
    public int layerCount = 3;
    public int columns;
    public int rows;
    /**
     * The three cell arrays are row-major and each holds columns*rows bytes, so a cell's index is
     * columns*row + column.
     */
    public byte[] cellIds;
    public byte[] cellVariants;
    public byte[] cellKinds;
    private byte entryCount;
    private short[] entryIds;
    private short[][] entryLists;
    /**
     * Byte arrays of two bytes per stored item, sized from an unsigned count byte in the resource.
     */
    protected byte[] offsets;
    protected byte[] indices;
    private byte secondaryCount;
    private short[] secondaryIds;
    private short[][] secondaryLists;
    protected byte[] secondaryOffsets;
    protected byte[] secondaryIndices;
    public static Tile[] tiles;
    /**
     * Bitset over tile ids: bit id%64 of word id/64 is set while load considers tiles[id] loaded.
     */
    public static long[] activeBits;
    static byte cellPixelWidth;
    static byte cellPixelHeight;
    /**
     * getCellKind sets this to the in-bounds cell byte masked with 0xF0; out-of-range lookups
     * leave it as it was.
     */
    public static int lastFlags;
    private static TileMap instance;

    private TileMap() {
    }

    /**
     * The instance is created lazily on the first call, and every caller then shares it and its
     * map state.
     */
    public static TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    /**
     * Erases the current map.
     * @param free Whether to free the loaded tiles as well.
     */
    public final void clear(boolean free) {
        // With zero sizes, getCellKind treats every coordinate as out of range, and with cellKinds
        // null it returns 0.
        this.columns = 0;
        this.rows = 0;
        this.cellIds = null;
        this.cellVariants = null;
        this.cellKinds = null;
        this.entryIds = null;
        this.offsets = null;
        this.indices = null;
        this.entryCount = 0;
        this.secondaryIds = null;
        this.secondaryOffsets = null;
        this.secondaryIndices = null;
        this.secondaryCount = 0;
        // Dropping activeBits as well means the next load sees no tile as resident and reads every
        // tile its map needs.
        if (free) {
            for (int i = 0; i < tiles.length; ++i) {
                if (tiles[i] != null) {
                    tiles[i].free();
                    tiles[i] = null;
                }
            }
            activeBits = null;
        }
    }

    /**
     * Loads a map from the package directly.
     * @param mapID The ID of the map to load.
     * @param path Path to the tile map file.
     */
    public final void load(int mapID, String path) {
        InputStream fc = null;
        DataInputStream din = null;
        try {
            // The bitset is created once and covers ids 0 to tileCount-1; for example, 130 tiles
            // give 130/64+1 = 3 words.
            if (activeBits == null) {
                activeBits = new long[GameData.tileCount / 64 + 1];
            }
            // bitsA collects the tiles this map needs, and bitsB and bitsC later receive the tiles
            // to free and the tiles to load.
            long[] bitsA = new long[activeBits.length];
            long[] bitsB = new long[activeBits.length];
            long[] bitsC = new long[activeBits.length];
            fc = TileMap.class.getResourceAsStream(path);
            din = new DataInputStream(fc);
            int listLength;
            int mapTableSize = din.readByte();
            // Read the leading offset table
            int[] sectionOffsets = new int[mapTableSize + 1];
            for (int i = 0; i < sectionOffsets.length; ++i) {
                sectionOffsets[i] = din.readInt();
            }
            // Each table is a byte count n followed by n+1 ints that are offsets from the end of
            // the table; the last int is the total length of the block.
            int tileTableSize = din.readByte();
            // Read map section offsets
            int[] tileSectionOffsets = new int[tileTableSize + 1];
            for (int i = 0; i < tileSectionOffsets.length; ++i) {
                tileSectionOffsets[i] = din.readInt();
            }
            // Now we read the actual map
            din.skipBytes(tileSectionOffsets[mapID]);

            // Dimensions of the map, in cells
            columns = (short)(din.readByte() & 0xFF);
            rows = (short)(din.readByte() & 0xFF);
            // Dimensions of a cell, in pixels
            cellPixelWidth = din.readByte();
            cellPixelHeight = din.readByte();
            // Dimensions of the map, in pixels
            pixelWidth = (short)(this.columns * cellPixelWidth);
            pixelHeight = (short)(this.rows * cellPixelHeight);
            // Indices of this map's B and C sections
            byte sectionB = din.readByte();
            byte sectionC = din.readByte();
            // Cell data, stored as three consecutive arrays
            cellIds = new byte[this.columns * this.rows];
            din.readFully(cellIds);
            cellVariants = new byte[this.columns * this.rows];
            din.readFully(cellVariants);
            cellKinds = new byte[this.columns * this.rows];
            din.readFully(cellKinds);
            // Remap the stored cell kinds to their runtime values
            remapTileKinds();

            // Skip to the end of the map sections
            din.skipBytes(tileSectionOffsets[tileTableSize] - tileSectionOffsets[mapID + 1]);
            tileTableSize = din.readByte() & 0xFF;
            // Read section B offsets
            int[] subpartBOffsets = new int[tileTableSize + 1];
            for (int i = 0; i < subpartBOffsets.length; ++i) {
                subpartBOffsets[i] = din.readInt();
            }
            // Skip to entry section B
            din.skipBytes(subpartBOffsets[sectionB]);

            // Each id marks its tile as needed; for example, id 130 sets bit 2 of word 2.
            entryCount = din.readByte();
            entryIds = new short[entryCount];
            entryLists = new short[entryCount][];
            for (int i = 0; i < entryCount; ++i) {
                entryIds[i] = din.readShort();
                bitsA[entryIds[i] / 64] |= 1L << entryIds[i] % 64;
            }
            // The ids are followed by one length-prefixed list of shorts per entry, in the same
            // order as the ids.
            for (int i = 0; i < entryCount; ++i) {
                listLength = din.readShort();
                entryLists[i] = new short[listLength];
                for (int j = 0; j < listLength; ++j) {
                    entryLists[i][j] = din.readShort();
                }
            }
            // Read entry data
            offsets = new byte[(din.readByte() & 0xFF) << 1];
            din.readFully(offsets);
            indices = new byte[(din.readByte() & 0xFF) << 1];
            din.readFully(indices);

            // Skip past the remaining B sections
            din.skipBytes(subpartBOffsets[tileTableSize] - subpartBOffsets[sectionB + 1]);

            // Read section C offsets
            tileTableSize = din.readByte() & 0xFF;
            int[] tileDataOffsets = new int[tileTableSize + 1];
            for (int i = 0; i < tileDataOffsets.length; ++i) {
                tileDataOffsets[i] = din.readInt();
            }
            // Skip to subpart C
            din.skipBytes(tileDataOffsets[sectionC]);

            // Section C uses the same layout as section B and adds its ids to the same needed set,
            // bitsA.
            secondaryCount = din.readByte();
            secondaryIds = new short[secondaryCount];
            secondaryLists = new short[secondaryCount][];
            for (int i = 0; i < secondaryCount; ++i) {
                secondaryIds[i] = din.readShort();
                bitsA[secondaryIds[i] / 64] |= 1L << secondaryIds[i] % 64;
            }
            for (int i = 0; i < secondaryCount; ++i) {
                listLength = din.readShort();
                secondaryLists[i] = new short[listLength];
                for (int j = 0; j < listLength; ++j) {
                    secondaryLists[i][j] = din.readShort();
                }
            }
            // Read entry data
            secondaryOffsets = new byte[(din.readByte() & 0xFF) << 1];
            din.readFully(secondaryOffsets);
            secondaryIndices = new byte[(din.readByte() & 0xFF) << 1];
            din.readFully(secondaryIndices);

            // Go to tile offsets
            din.skipBytes(tileDataOffsets[tileTableSize] - tileDataOffsets[sectionC + 1]);

            // Read total tile offsets
            int[] tileOffsets = new int[GameData.tileCount + 1];
            for (int i = 0; i < tileOffsets.length; ++i) {
                tileOffsets[i] = din.readInt();
            }

            // Worked example for one word: active 0110 and needed 0011 give xor 0101, drop 0100
            // and add 0001, and active becomes 0011; tiles that are both active and needed stay
            // loaded and are not read again.
            for (int i = 0; i < activeBits.length; ++i) {
                bitsB[i] = (activeBits[i] ^ bitsA[i]) & activeBits[i]; // bits to drop
                bitsC[i] = (activeBits[i] ^ bitsA[i]) & bitsA[i]; // bits to add
                activeBits[i] |= bitsC[i];
                activeBits[i] &= ~bitsB[i];
            }
            // Dropped tiles are freed, but their array slot keeps the reference; only clear(true)
            // sets slots to null.
            for (int i = 0; i < GameData.tileCount; ++i) {
                if ((bitsB[i / 64] & (1L << i % 64)) != 0) {
                    tiles[i].free();
                }
            }
            // The blobs must be handled in id order because the stream only moves forward, and
            // each tile that is not being added is skipped by its span to keep the stream aligned.
            for (int i = 0; i < GameData.tileCount; ++i) {
                if ((bitsC[i / 64] & (1L << i % 64)) != 0) {
                    tiles[i] = Tile.load(din);
                } else {
                    din.skipBytes(tileOffsets[i + 1] - tileOffsets[i]);
                }
            }

            din.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void remapTileKinds() {
        // Two chains run in turn on each cell, but no output of the first chain (4, 5, 6, -122,
        // -123, -124) is a key of the second, so each kind is remapped at most once; kinds with no
        // branch, such as 2 or 3, keep their stored value.
        for (int i = 0; i < this.cellKinds.length; ++i) {
            if (this.cellKinds[i] == 6) {
                this.cellKinds[i] = 6;
            } else if (this.cellKinds[i] == 5) {
                this.cellKinds[i] = 5;
            } else if (this.cellKinds[i] == 4) {
                this.cellKinds[i] = 4;
            } else if (this.cellKinds[i] == 20) {
                // As a byte, -122 is 0x86, so getCellKind reports kind 6 with lastFlags 0x80;
                // likewise 21, 22, 17, 18 and 19 become kinds 5, 4, 9, 8 and 12 with that flag.
                this.cellKinds[i] = -122;
            } else if (this.cellKinds[i] == 21) {
                this.cellKinds[i] = -123;
            } else if (this.cellKinds[i] == 22) {
                this.cellKinds[i] = -124;
            }
            if (this.cellKinds[i] == 9) {
                this.cellKinds[i] = 9;
            } else if (this.cellKinds[i] == 8) {
                this.cellKinds[i] = 8;
            } else if (this.cellKinds[i] == 17) {
                this.cellKinds[i] = -119;
            } else if (this.cellKinds[i] == 18) {
                this.cellKinds[i] = -120;
            } else if (this.cellKinds[i] == 10) {
                // Kinds 10 and 12 trade places, and the else-if chain stops a converted 10 from
                // being tested again and turned back into 12.
                this.cellKinds[i] = 12;
            } else if (this.cellKinds[i] == 19) {
                this.cellKinds[i] = -116;
            } else if (this.cellKinds[i] == 0) {
                this.cellKinds[i] = 0;
            } else if (this.cellKinds[i] == 12) {
                this.cellKinds[i] = 10;
            } else if (this.cellKinds[i] == 15) {
                this.cellKinds[i] = 1;
            } else if (this.cellKinds[i] == 7) {
                this.cellKinds[i] = 7;
            } else if (this.cellKinds[i] == 14) {
                this.cellKinds[i] = 17;
            } else if (this.cellKinds[i] == 1) {
                this.cellKinds[i] = 11;
            } else if (this.cellKinds[i] == 13) {
                this.cellKinds[i] = 14;
            }
        }
    }


    /**
     * Returns the low 7 bits of the cell byte; for example, with 20 columns, (3, 2) reads index
     * 43, and a stored 0x86 returns 6 with lastFlags set to 0x80.
     */
    public final int getCellKind(final int column, final int row) {
        if (column >= 0 && column < this.columns && row >= 0 && row < this.rows) {
            final byte b = this.cellKinds[this.columns * row + column];
            TileMap.lastFlags = (b & 0xF0);
            return b & 0x7F;
        }
        // Out-of-range coordinates return 0 when no map is loaded and 15 otherwise.
        if (this.cellKinds == null) {
            return 0;
        }
        return 15;
    }
}
