/*
 * Plays frame-based animations described by an AnimData and draws each frame as a list of
 * positioned tile pieces. setAction chooses an action and resets the position and tick,
 * updateAnimation moves through the frame sequence using the durations stored in the frame table,
 * and each frame change refills the attributes array from two four-value boxes of the new frame.
 * Bits in stateFlags choose reverse play (2), a frozen tick (1) and stopping on the end frame (8),
 * and report completion (4). renderActive drives a static pool of 15 sprites, updating and drawing
 * each one and releasing it once bit 4 is set.
 */
package app.sprite;

import app.sprite.Tile;
import javax.microedition.lcdui.Graphics;

public class Sprite {
    public int tick;
    public int sequenceIndex;
    public int repeatCount;
    public int actionId;
    public int direction;
    /**
     * Twelve values derived from the current frame; indices 0, 2, 4, 6, 8, 9 and 10 are mirrored
     * when facing left.
     */
    public short[] attributes;
    /**
     * Bit 1 stops the tick and sets bit 4 on every update, bit 2 plays backwards, bit 4 marks the
     * sequence as done, and bit 8 holds the end frame instead of wrapping.
     */
    private int stateFlags;
    private AnimData map;
    public int x;
    public int y;
    private int speed;
    /**
     * Shared by all sprites: each loadFrameSlots call overwrites the array it returns, so its
     * values must be read before the next call of the same kind.
     */
    private static short[] scratchFrameB;
    private static short[] scratchFrameA;
    private static Sprite[] activeSprites = new Sprite[15];

    public Sprite(AnimData map) {
        this.attributes = new short[12];
        this.map = map;
    }

    public Sprite(AnimData map, int x, int y) {
        this(map);
        this.setPosition(x, y);
    }

    /**
     * A one-shot effect sprite (a floating number or a hit effect) that plays the given action.
     */
    public Sprite(AnimData map, int x, int y, int action) {
        this(map, x, y);
        this.setAction(action);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setAnimation(int action) {
        this.setAction(action);
    }

    /**
     * Holds every frame of the action for the given number of extra steps of advance().
     */
    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void advance() {
        // repeatCount adds speed extra steps to the hold of the current frame; updateAnimation
        // sets it to zero when the frame changes, and the next advance sets it again.
        this.repeatCount = this.speed;
        this.updateAnimation();
    }

    public final void paint(Graphics g) {
        this.draw(g, null);
    }

    /**
     * Draws the current frame at the sprite's position, mirrored when facing left.
     */
    public final void draw(Graphics g, short[] frameSlots) {
        // Nothing is drawn before the animation data is loaded or while the action is negative.
        if (this.map == null || this.map.actionOffsets == null || this.actionId < 0) {
            return;
        }
        this.paint(g, this.actionId, this.sequenceIndex, this.x, this.y, this.direction == -1, frameSlots);
    }

    public final void setFlags(int flags) {
        this.stateFlags |= flags;
    }

    public final boolean hasFlag(int flags) {
        return (this.stateFlags & flags) == flags;
    }

    public final void clearFlags(int flags) {
        this.stateFlags &= ~flags;
    }

    public final void reset() {
        // 15 clears all four state bits in use: 1, 2, 4 and 8.
        this.clearFlags(15);
        this.tick = 0;
        this.sequenceIndex = 0;
        this.repeatCount = 0;
        this.direction = 0;
    }

    public final void start(final int action, final int sequence, final int reserved) {
        // Bit 1 is set before setAction so that the tick starts at -1, and the given sequence then
        // replaces the start position that setAction chose.
        this.setFlags(1);
        this.setAction(action);
        this.sequenceIndex = sequence;
    }

    public final boolean setAction(final int actionId) {
        // A negative id is rejected and leaves the current action and timing unchanged.
        if (actionId < 0) {
            return false;
        }
        final int previousActionId = this.actionId;
        this.actionId = actionId;
        // Reverse play starts from the last frame and forward play from the first.
        if (this.hasFlag(2)) {
            this.sequenceIndex = this.map.actionLengths[this.actionId] - 1;
        }
        else {
            this.sequenceIndex = 0;
        }
        if (this.hasFlag(1)) {
            // Under bit 1, updateAnimation does not advance the tick, so starting from -1 it stays
            // below the duration threshold and the frame holds.
            this.tick = -1;
        }
        else {
            this.tick = 0;
        }
        // Clearing bit 4 keeps renderActive from releasing a sprite that has just started a new
        // action.
        this.clearFlags(4);
        this.updateFrameAttributes();
        return true;
    }

    private void updateFrameAttributes() {
        if (this.map == null) {
            return;
        }
        final short[] frameA = this.loadFrameSlots((byte)1, this.actionId, this.sequenceIndex);
        final short[] frameB = this.loadFrameSlots((byte)2, this.actionId, this.sequenceIndex);
        this.setAttribute(1, frameA[1]);
        this.setAttribute(3, frameA[3]);
        this.setAttribute(5, frameB[1]);
        this.setAttribute(7, frameB[3]);
        // Addition binds tighter than the shift, so this is the midpoint (a1 + a3) / 2 rounded
        // down; for example, 2 and 9 give 5.
        this.setAttribute(11, frameA[1] + frameA[3] >> 1);
        // Facing left mirrors the horizontal bounds
        if (this.direction == -1) {
            this.setAttribute(0, -frameA[2]);
            this.setAttribute(2, -frameA[0]);
            this.setAttribute(4, -frameB[2]);
            this.setAttribute(6, -frameB[0]);
            this.setAttribute(8, -frameA[2]);
            this.setAttribute(9, -frameA[0]);
            this.setAttribute(10, -(frameA[2] + frameA[0] >> 1));
        }
        else {
            this.setAttribute(0, frameA[0]);
            this.setAttribute(2, frameA[2]);
            this.setAttribute(4, frameB[0]);
            this.setAttribute(6, frameB[2]);
            this.setAttribute(8, frameA[2]);
            this.setAttribute(9, frameA[0]);
            this.setAttribute(10, frameA[2] + frameA[0] >> 1);
        }
    }

    public final void setAttribute(final int index, final int value) {
        this.attributes[index] = (short)value;
    }

    public final void setDirection(final int direction) {
        this.direction = direction;
    }

    public final int getActionLength(final int action) {
        return this.map.actionLengths[action];
    }

    private short[] loadFrameSlots(final byte kind, final int action, final int sequence) {
        // Each step is two shorts: the first holds the frame number in its low 10 bits and the
        // duration in bits 10-14, and the second holds the flag nibbles.
        final int frame = this.map.frameIndices[this.map.actionOffsets[action] + (sequence << 1)] & 0x3FF;
        switch (kind) {
            case 1: {
                // tileOffsets holds two byte indexes per frame, one for box A and one for box B,
                // each scaled by 4; for example, frame 3 with tileOffsets[6] = 5 copies
                // frameDataA[20..23].
                final int offsetA = (this.map.tileOffsets[frame << 1] & 0xFF) << 2;
                System.arraycopy(this.map.frameDataA, offsetA, scratchFrameA, 0, 4);
                return scratchFrameA;
            }
            case 2: {
                final int offsetB = (this.map.tileOffsets[(frame << 1) + 1] & 0xFF) << 2;
                System.arraycopy(this.map.frameDataB, offsetB, scratchFrameB, 0, 4);
                return scratchFrameB;
            }
            default: {
                return null;
            }
        }
    }

    public final byte[] getFrameData() {
        final byte[] frameBytes = this.map.frameBytes;
        // Records are 5 bytes per action, and the first 4 are copied into a new array.
        final int offset = this.map.frameByteOffsets[this.actionId] * 5;
        final byte[] array = new byte[4];
        System.arraycopy(frameBytes, offset, array, 0, array.length);
        return array;
    }

    public final void paint(Graphics g, int action, int sequence, int x, int y, boolean mirrored, short[] frameSlots) {
        if (frameSlots == null) {
            // Each slot short packs a variant in its high byte and a palette index in its low
            // byte; for example, 0x0203 selects variantTiles[i][1] with palette 3, and variant 0
            // keeps the base tile.
            frameSlots = this.map.defaultFrameSlots;
        }
        for (int i = 0; i < this.map.slotCount; ++i) {
            final int variant = frameSlots[i] >> 8 & 0xFF;
            final int paletteIndex = frameSlots[i] & 0xFF;
            this.map.slotTiles[i] = ((variant == 0) ? this.map.baseTiles[i] : this.map.variantTiles[i][variant - 1]);
            final Tile tile = this.map.getTile(i);
            if (tile != null) {
                tile.applyVariant(AnimData.sheet()[this.map.baseTiles[i]], paletteIndex);
            }
        }
        // Each entry packs the transform in bits 28-30, an entryInfo index in bits 18-27, dx in
        // bits 9-17 and dy in bits 0-8.
        final int frame = this.map.frameIndices[this.map.actionOffsets[action] + (sequence << 1)] & 0x3FF;
        for (int j = 0; j < this.map.cellEntryCounts[frame]; ++j) {
            final int entry = this.map.cellEntryStarts[frame] + j;
            final int infoIndex = this.map.entries[entry] >> 18 & 0x3FF;
            int dx = this.map.entries[entry] >> 9 & 0x1FF;
            int dy = this.map.entries[entry] & 0x1FF;
            int transform = this.map.entries[entry] >> 28 & 0x7;
            // Sign-extend the 9-bit offsets
            if ((dx & 0x100) != 0x0) {
                dx |= 0xFFFFFE00;
            }
            if ((dy & 0x100) != 0x0) {
                dy |= 0xFFFFFE00;
            }
            // entryInfo holds the tile id in its high 16 bits and the frame id within that tile in
            // its low 16 bits.
            final int tileId = this.map.entryInfo[infoIndex] >> 16 & 0xFFFF;
            final int frameId = this.map.entryInfo[infoIndex] & 0xFFFF;
            final Tile tile = this.map.getTile(tileId);
            if (tile != null) {
                if (mirrored) {
                    // Swap each transform for its horizontally mirrored counterpart
                    if (transform == 0) {
                        transform = 4;
                    }
                    else if (transform == 4) {
                        transform = 0;
                    }
                    else if (transform == 2) {
                        transform = 5;
                    }
                    else if (transform == 5) {
                        transform = 2;
                    }
                    else if (transform == 1) {
                        transform = 6;
                    }
                    else if (transform == 3) {
                        transform = 7;
                    }
                    else if (transform == 6) {
                        transform = 1;
                    }
                    else if (transform == 7) {
                        transform = 3;
                    }
                    // dx is reflected around the sprite's x, so a piece at 5 with width 12 moves
                    // to -17; transforms 1, 3, 6 and 7 take that width from the frame height.
                    if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
                        dx = -dx - tile.getFrameHeight(frameId);
                    }
                    else {
                        dx = -dx - tile.getFrameWidth(frameId);
                    }
                }
                tile.drawFrame(g, frameId, x + dx, y + dy, Graphics.LEFT | Graphics.TOP, transform);
                // After each piece, the clip is reset to a 240 by 320 area at the untranslated
                // origin, so the next piece starts from that full area whatever clip drawFrame
                // left.
                g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
            }
        }
    }

    public final boolean hasCollision(final int action, final int sequence) {
        // True when any bit of the step's second short is set.
        return this.map.frameIndices[this.map.actionOffsets[action] + ((sequence << 1) + 1)] != 0;
    }

    public final int getLayer(final int action, final int sequence) {
        // Layer, slot, group and subtype are consecutive 4-bit fields of the step's second short;
        // for example, 0x1234 gives subtype 1, group 2, slot 3 and layer 4.
        return this.map.frameIndices[this.map.actionOffsets[action] + ((sequence << 1) + 1)] & 0xF;
    }

    public final int getSlot(final int action, final int sequence) {
        return (this.map.frameIndices[this.map.actionOffsets[action] + ((sequence << 1) + 1)] & 0xF0) >> 4;
    }

    public final int getGroup(final int action, final int sequence) {
        return (this.map.frameIndices[this.map.actionOffsets[action] + ((sequence << 1) + 1)] & 0xF00) >> 8;
    }

    public final int getSubtype(final int action, final int sequence) {
        return (this.map.frameIndices[this.map.actionOffsets[action] + ((sequence << 1) + 1)] & 0xF000) >> 12;
    }

    public final void updateAnimation() {
        if (this.actionId < 0) {
            return;
        }
        if (!this.hasFlag(2)) {
            if (!this.hasFlag(1)) {
                this.tick += 3;
            }
            else {
                this.setFlags(4);
            }
            if (this.map == null || this.map.actionOffsets == null) {
                return;
            }
            final short offset = this.map.actionOffsets[this.actionId];
            try {
                // The tick grows by 3 per call and is compared with (duration + repeatCount) * 3,
                // so a frame lasts that many calls; for example, a duration of 2 advances on the
                // second call.
                if (this.tick < ((this.map.frameIndices[offset + (this.sequenceIndex << 1)] >> 10 & 0x1F) + this.repeatCount) * 3) {
                    return;
                }
                this.repeatCount = 0;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("***m_actionID=" + this.actionId);
                System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                System.out.println("offset =" + offset);
                System.out.println("count=" + this.map.actionLengths[this.actionId]);
            }
            this.tick = 0;
            ++this.sequenceIndex;
            // Running past the last frame sets bit 4; bit 8 then steps back and keeps the last
            // frame's attributes, and otherwise play wraps to frame 0.
            if (this.sequenceIndex < this.map.actionLengths[this.actionId]) {
                this.updateFrameAttributes();
            }
            else {
                this.setFlags(4);
                if (this.hasFlag(8)) {
                    --this.sequenceIndex;
                }
                else {
                    this.sequenceIndex = 0;
                    this.updateFrameAttributes();
                }
            }
        }
        else {
            // Reverse play follows the forward branch but steps down and wraps to the last frame.
            if (!this.hasFlag(1)) {
                this.tick += 3;
            }
            else {
                this.setFlags(4);
            }
            final short offset = this.map.actionOffsets[this.actionId];
            try {
                if (this.tick < ((this.map.frameIndices[offset + (this.sequenceIndex << 1)] >> 10 & 0x1F) + this.repeatCount) * 3) {
                    return;
                }
                this.repeatCount = 0;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("***m_actionID=" + this.actionId + "$m_actorID==");
                System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                System.out.println("offset =" + offset);
                System.out.println("count=" + this.map.actionLengths[this.actionId]);
            }
            this.tick = 0;
            --this.sequenceIndex;
            if (this.sequenceIndex >= 0) {
                this.updateFrameAttributes();
            }
            else {
                this.setFlags(4);
                if (this.hasFlag(8)) {
                    ++this.sequenceIndex;
                }
                else {
                    this.sequenceIndex = this.map.actionLengths[this.actionId] - 1;
                    this.updateFrameAttributes();
                }
            }
        }
    }

    public static void renderActive(final Graphics graphics) {
        // Each sprite is updated before it is drawn, so a sprite that completes still draws once
        // before it is reset and its slot is freed.
        for (int i = 0; i < Sprite.activeSprites.length; ++i) {
            if (Sprite.activeSprites[i] != null) {
                Sprite.activeSprites[i].updateAnimation();
                Sprite.activeSprites[i].draw(graphics, null);
                if (Sprite.activeSprites[i].hasFlag(4)) {
                    Sprite.activeSprites[i].reset();
                    Sprite.activeSprites[i] = null;
                }
            }
        }
    }

    static {
        scratchFrameB = new short[4];
        scratchFrameA = new short[4];
    }
}
