package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The frames, boxes and image slots of one animation, read from /bin/uires.bin or /bin/animation.bin
 * (layout in tools/gen_bin.py).
 */
public class AnimData {
    /** The tile set sprites draw with; when null, spriteSheets. */
    public static Tile[] tiles;
    /**
     * Used only while tiles is null.
     */
    public static Tile[] spriteSheets;
    /** Steps of each action, and where they start in frameIndices. */
    public short[] actionLengths;
    /**
     * Indices in shorts: step s of action a starts at actionOffsets[a] + 2 * s.
     */
    public short[] actionOffsets;
    /** Two shorts a step: frame | duration << 10, then layer | slot << 4 | group << 8 | subtype << 12. */
    public short[] frameIndices;
    /** Five bytes a record (speedX, speedY, accelX, accelY, 0); the record of each action. */
    public byte[] frameBytes;
    /**
     * read sets each entry to the action's own index, so its record sits at frameBytes[a * 5].
     */
    public short[] frameByteOffsets;
    /** Two bytes a frame: its box in frameDataA and its box in frameDataB. */
    public byte[] tileOffsets;
    /** Boxes, four shorts each: left, top, right, bottom. */
    public short[] frameDataA;
    public short[] frameDataB;
    /** The image parts of each frame: transform << 28 | info << 18 | dx << 9 | dy. */
    public short[] cellEntryCounts;
    /**
     * The parts of frame f are the entries from cellEntryStarts[f], cellEntryCounts[f] of them.
     */
    public short[] cellEntryStarts;
    public int[] entries;
    /** slot << 16 | frame of the slot's tile. */
    public int[] entryInfo;
    /** Image slots: base tile, variant tiles, the tile in use and the default variant | palette. */
    public int slotCount;
    public short[] baseTiles;
    public short[][] variantTiles;
    public short[] slotTiles;
    /**
     * variant << 8 | palette for each slot. Variant 0 is the base tile and n picks variantTiles[n
     * - 1]. paint uses these when it gets no slots.
     */
    public short[] defaultFrameSlots;

    static Tile[] sheet() {
        return (tiles != null) ? tiles : spriteSheets;
    }

    /**
     * Null without a sheet or for a slot outside 0..slotCount - 1. The tile is the one paint last
     * chose for the slot.
     */
    public final Tile getTile(int slot) {
        final Tile[] sheet = sheet();
        if (sheet == null || slot < 0 || slot >= this.slotCount) {
            return null;
        }
        return sheet[this.slotTiles[slot]];
    }

    /**
     * Reads the animations with the given ids into table[id], and the tiles they use into tileTable.
     */
    public static void load(String path, int[] ids, AnimData[] table, Tile[] tileTable) {
        // File: u16 animation count, u16 tile count, then count + count + 1 int offsets, the last
        // marking the end. Offsets count from the byte after that table.
        if (ids == null) {
            return;
        }
        try {
            // A missing resource makes the first read throw. The catch prints it and keeps any
            // entries already filled.
            final DataInputStream din = new DataInputStream(AnimData.class.getResourceAsStream(path));
            final int animCount = din.readUnsignedShort();
            final int tileCount = din.readUnsignedShort();
            final int[] offsets = new int[animCount + tileCount + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = din.readInt();
            }
            int pos = 0;
            // The stream only moves forward, so records are read in id order and each skip is
            // counted from pos. Ids already in the table or past its length are passed over.
            for (int id = 0; id < animCount && id < table.length; ++id) {
                if (table[id] == null && contains(ids, id)) {
                    din.skipBytes(offsets[id] - pos);
                    table[id] = read(din);
                    // This assumes read consumed exactly this record.
                    pos = offsets[id + 1];
                }
            }
            for (int t = 0; t < tileCount && t < tileTable.length; ++t) {
                // Only tiles that the requested animations use are loaded. Tile records follow all
                // animation records.
                if (tileTable[t] == null && isUsed(ids, table, t)) {
                    din.skipBytes(offsets[animCount + t] - pos);
                    tileTable[t] = Tile.load(din);
                    pos = offsets[animCount + t + 1];
                }
            }
            din.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the animations with the given ids, and frees the tiles no other animation of the table uses.
     */
    public static void unload(int[] ids, AnimData[] table, Tile[] tileTable) {
        // Ids must index table. An id whose entry is already empty frees nothing.
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; ++i) {
            final AnimData anim = table[ids[i]];
            // Cleared first so isUsed no longer counts the animation being dropped. A tile it
            // shares with another stays.
            table[ids[i]] = null;
            for (int t = 0; anim != null && t < tileTable.length; ++t) {
                if (tileTable[t] != null && anim.uses(t) && !isUsed(null, table, t)) {
                    tileTable[t].free();
                    tileTable[t] = null;
                }
            }
        }
    }

    /**
     * Record: u8 action count, u16 step count, then each action's u8 length and its steps; five
     * bytes per action; u16 frame count and u16 part count, then per frame two box bytes, a u8
     * part count and int parts; box tables A and B, each a u16 count of four-short boxes; a u16
     * count of slot ints; a u8 slot count, then per slot the base tile, default variant | palette,
     * a u8 variant count and the variant tiles.
     */
    private static AnimData read(DataInputStream din) throws IOException {
        final AnimData anim = new AnimData();
        final int actionCount = din.readUnsignedByte();
        // Two shorts a step.
        anim.frameIndices = new short[din.readUnsignedShort() << 1];
        anim.actionLengths = new short[actionCount];
        anim.actionOffsets = new short[actionCount];
        anim.frameByteOffsets = new short[actionCount];
        int offset = 0;
        for (int a = 0; a < actionCount; ++a) {
            anim.actionLengths[a] = (short)din.readUnsignedByte();
            anim.actionOffsets[a] = (short)offset;
            anim.frameByteOffsets[a] = (short)a;
            for (int i = anim.actionLengths[a] << 1; i > 0; --i) {
                anim.frameIndices[offset++] = din.readShort();
            }
        }
        anim.frameBytes = new byte[actionCount * 5];
        din.readFully(anim.frameBytes);
        final int frameCount = din.readUnsignedShort();
        anim.entries = new int[din.readUnsignedShort()];
        anim.tileOffsets = new byte[frameCount << 1];
        anim.cellEntryCounts = new short[frameCount];
        anim.cellEntryStarts = new short[frameCount];
        int entry = 0;
        for (int f = 0; f < frameCount; ++f) {
            // Stored signed; readers mask with 0xFF, so up to 256 boxes each.
            anim.tileOffsets[f << 1] = din.readByte();
            anim.tileOffsets[(f << 1) + 1] = din.readByte();
            anim.cellEntryCounts[f] = (short)din.readUnsignedByte();
            anim.cellEntryStarts[f] = (short)entry;
            for (int i = 0; i < anim.cellEntryCounts[f]; ++i) {
                anim.entries[entry++] = din.readInt();
            }
        }
        anim.frameDataA = readShorts(din, din.readUnsignedShort() << 2);
        anim.frameDataB = readShorts(din, din.readUnsignedShort() << 2);
        anim.entryInfo = new int[din.readUnsignedShort()];
        for (int i = 0; i < anim.entryInfo.length; ++i) {
            anim.entryInfo[i] = din.readInt();
        }
        anim.slotCount = din.readUnsignedByte();
        anim.baseTiles = new short[anim.slotCount];
        anim.slotTiles = new short[anim.slotCount];
        anim.defaultFrameSlots = new short[anim.slotCount];
        anim.variantTiles = new short[anim.slotCount][];
        for (int s = 0; s < anim.slotCount; ++s) {
            // slotTiles starts as the base tile, and paint replaces it with the chosen variant.
            anim.baseTiles[s] = anim.slotTiles[s] = din.readShort();
            anim.defaultFrameSlots[s] = din.readShort();
            anim.variantTiles[s] = readShorts(din, din.readUnsignedByte());
        }
        return anim;
    }

    private static short[] readShorts(DataInputStream din, int count) throws IOException {
        final short[] values = new short[count];
        for (int i = 0; i < count; ++i) {
            values[i] = din.readShort();
        }
        return values;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** Whether an animation of the table (only those with the given ids, unless ids is null) uses the tile. */
    private static boolean isUsed(int[] ids, AnimData[] table, int tile) {
        // A null ids checks every animation in the table.
        for (int i = 0; i < table.length; ++i) {
            if (table[i] != null && (ids == null || contains(ids, i)) && table[i].uses(tile)) {
                return true;
            }
        }
        return false;
    }

    private boolean uses(int tile) {
        // True when the tile is the base or any variant of a slot.
        for (int s = 0; s < this.slotCount; ++s) {
            if (this.baseTiles[s] == tile) {
                return true;
            }
            for (int v = 0; v < this.variantTiles[s].length; ++v) {
                if (this.variantTiles[s][v] == tile) {
                    return true;
                }
            }
        }
        return false;
    }
}
