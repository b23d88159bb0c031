/*
 * Draws screen transitions and animated window boxes over a 240 by 320 screen, all driven by
 * static state that advances once per render call. Effects are switched on through entries of a
 * shared 19-int flag array: entry 2 runs a bar wipe, entry 8 runs top and bottom bands moved by
 * setTransition's modes, and entry 10 runs a translucent fade. renderTransitions steps and draws
 * each active effect, then clears or chains it when it finishes. Window boxes live in six slots of
 * ten ints each. addWindow claims a slot and drawWindows animates its inset counters;
 * markWindowClosing switches a slot to a closing state, and removeWindow frees it at once. Shake
 * and queued lines work from the Camera's position.
 */
package game.view;

import game.CollisionChecker;
import game.GameConfig;
import game.GameState;

import javax.microedition.lcdui.Graphics;

public final class ScreenEffects {
    /**
     * Progress of the band transition, from 0 to 18. renderTransitions moves it one step per call
     * in the direction the mode sets.
     */
    public static int fadeStep;
    /**
     * Band transition mode set by setTransition. renderTransitions reads it to pick the direction
     * of fadeStep and the mode that follows.
     */
    public static int mode;
    /**
     * Band heights the transition holds in mode 0 and starts from in modes 1 and 2. The X value
     * sizes the top band and the Y value the bottom band.
     */
    private static int boxSizeX;
    private static int boxSizeY;
    /**
     * Pixel offset added to and subtracted from the camera on alternate frames while shakeFrames
     * counts down.
     */
    private static int shakeAmount;
    private static int shakeFrames;
    /**
     * Frame counter of the bar wipe, raised once per renderTransitions call while flag entry 2 is
     * set.
     */
    private static int wipeCounter;
    /**
     * A value of 0 makes the wipe bars shrink as the counter grows, and any other value makes them
     * grow. It is reset to -1 when the wipe ends.
     */
    private static byte wipeDirection;
    private static int wipeX;
    private static int wipeY;
    private static int wipeW;
    private static int wipeH;
    /**
     * Spacing in pixels between wipe bars. wipeBars is one more than the wipe's length divided by
     * this spacing.
     */
    private static int wipeStep;
    private static int wipeBars;
    private static boolean wipeVertical;
    /**
     * A value of 1 fades the overlay in toward opaque. Any other value fades it out and ends the
     * effect at zero.
     */
    private static byte fadeDirection;
    private static int fadeSpeed;
    private static int fadeAlpha;
    /**
     * Corners of the quad filled by the fade, covering the whole screen.
     */
    private static int[] polyX;
    private static int[] polyY;
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    /**
     * Holds up to 20 queued lines of five ints each: colour, then x1, y1, x2, y2 in map
     * coordinates.
     */
    private static int[] lineQueue;
    private static int lineCount;
    /**
     * This is the same array as flagBits, since the static initializer assigns both, so anything
     * setFlag writes is seen through flags.
     */
    public static int[] flags;
    private static int[] flagBits;
    public static boolean enabled;
    public static int overlayColor;
    private static int blackColor;
    /**
     * Number of animation steps each animating window takes per drawWindows call. Only the last
     * step draws.
     */
    private static int windowFrames;
    public static int activeWindow;
    public static int pendingWindow;
    /**
     * Set once open windows have been drawn more than three times in a row without an animating
     * window in between. Animating windows clear it.
     */
    public static boolean windowsBusy;
    /**
     * Six slots of ten ints each: [0] state (0 free, 1 open, 2/5/6 shrinking insets, 3/7/8 growing
     * insets, 4 pulsing), [1..4] x, y, w, h, [5] the caller's id, [6]/[7] inset counters, [8]
     * pulse phase, and [9] copied from [0] when the inset counters reach zero.
     */
    private static int[][] windows;
    private static int windowDrawCount;
    private static int blinkCount;

    /**
     * Modes 1, 2, 4 and 5 animate the bands over 18 steps. Mode 0 holds them still, and mode 3
     * switches them off and resets their sizes. Mode 6 calls CollisionChecker.fillRegion on
     * GameState.flagTable and parks the mode without touching flag entry 8. Any other value
     * changes nothing.
     */
    public static void setTransition(final int transMode) {
        if (transMode == 1) {
            ScreenEffects.mode = 1;
            // Mode 1 counts down from 18 using the box sizes already set, so the bands open from
            // 161 pixels each back to those sizes before mode 3 turns them off.
            ScreenEffects.fadeStep = 18;
            setFlag(1, 8);
        }
        else if (transMode == 2) {
            ScreenEffects.mode = 2;
            ScreenEffects.fadeStep = 0;
            setFlag(1, 8);
        }
        else if (transMode == 4) {
            // Mode 4 grows the bands from nothing to 64 and 32 pixels, then hands over to mode 0,
            // which holds them at those sizes.
            ScreenEffects.boxSizeX = 0;
            ScreenEffects.boxSizeY = 0;
            ScreenEffects.mode = 4;
            ScreenEffects.fadeStep = 0;
            setFlag(1, 8);
        }
        else if (transMode == 5) {
            // Mode 5 shrinks the same bands from 64 and 32 pixels back to nothing before switching
            // them off.
            ScreenEffects.boxSizeX = 64;
            ScreenEffects.boxSizeY = 32;
            ScreenEffects.mode = 5;
            ScreenEffects.fadeStep = 18;
            setFlag(1, 8);
        }
        else if (transMode == 0) {
            ScreenEffects.fadeStep = 0;
            ScreenEffects.boxSizeX = 64;
            ScreenEffects.boxSizeY = 32;
            ScreenEffects.mode = 0;
            setFlag(1, 8);
        }
        else if (transMode == 3) {
            ScreenEffects.mode = 3;
            ScreenEffects.boxSizeX = 0;
            ScreenEffects.boxSizeY = 0;
            ScreenEffects.fadeStep = 0;
            setFlag(0, 8);
        }
        else if (transMode == 6) {
            CollisionChecker.fillRegion(GameState.flagTable, 0, 0, 320);
            ScreenEffects.mode = 6;
        }
    }

    /**
     * A zero argument keeps the previous value, so a running shake can be retuned. Duration is
     * divided by 70 to get frames, so 350 gives 5.
     */
    public static void setShake(final int amount, final int duration) {
        if (amount != 0) {
            ScreenEffects.shakeAmount = amount;
        }
        if (duration != 0) {
            ScreenEffects.shakeFrames = duration / 70;
        }
    }

    /**
     * Writes straight into Camera.cameraX/Y without updating viewRect, so an updateCamera call in
     * snap mode later in the frame overwrites the offset. With an odd frame count the net shift is
     * not zero: 5 frames apply -, +, -, +, - and leave the camera moved by -shakeAmount on each
     * axis.
     */
    public static void stepShake() {
        if (ScreenEffects.shakeFrames > 0) {
            if ((ScreenEffects.shakeFrames & 0x1) == 0x0) {
                Camera.cameraX += ScreenEffects.shakeAmount;
                Camera.cameraY += ScreenEffects.shakeAmount;
            }
            else {
                Camera.cameraX -= ScreenEffects.shakeAmount;
                Camera.cameraY -= ScreenEffects.shakeAmount;
            }
            --ScreenEffects.shakeFrames;
        }
    }

    /**
     * Setting flag entry 2 is what makes renderTransitions run the wipe, using the geometry
     * startWipe last stored. If startWipe has never run, wipeW is 0 and the wipe ends on its first
     * call.
     */
    public static void setWipeDirection(final byte dir) {
        ScreenEffects.wipeDirection = dir;
        setFlag(1, 2);
    }

    /**
     * The wipe area starts at the origin, is 240 pixels wide and y2 pixels high. A vertical wipe
     * therefore gets 240 / 16 + 1 = 16 bars, and a horizontal one with y2 = 320 gets 21.
     */
    public static void startWipe(final int x1, final int y1, final int x2, final int y2, final int width, final boolean vertical) {
        ScreenEffects.wipeX = 0;
        ScreenEffects.wipeY = 0;
        ScreenEffects.wipeW = 240;
        ScreenEffects.wipeH = y2;
        ScreenEffects.wipeStep = 16;
        if (vertical) {
            ScreenEffects.wipeBars = ScreenEffects.wipeW / ScreenEffects.wipeStep + 1;
        }
        else {
            ScreenEffects.wipeBars = ScreenEffects.wipeH / ScreenEffects.wipeStep + 1;
        }
        ScreenEffects.wipeVertical = vertical;
        ScreenEffects.wipeCounter = 0;
    }

    /**
     * Restores the fade clip and quad to the full screen.
     */
    public static void resetClip(final int x1, final int y1, final int x2, final int y2) {
        ScreenEffects.clipX = 0;
        ScreenEffects.clipY = 0;
        ScreenEffects.clipW = 240;
        ScreenEffects.clipH = 320;
        ScreenEffects.polyX = new int[] { 0, 240, 240, 0 };
        ScreenEffects.polyY = new int[] { 0, 0, 320, 320 };
    }

    /**
     * A fade in starts fully clear and a fade out starts fully opaque. fadeSpeed is the alpha
     * change per frame: speed 700 gives 17850 / 700 = 25, so a full fade takes 11 calls. speed
     * must be non-zero.
     */
    public static void startFade(final byte direction, final int color, final int speed) {
        if (direction == 1) {
            ScreenEffects.fadeAlpha = 0;
        }
        else {
            ScreenEffects.fadeAlpha = 255;
        }
        ScreenEffects.fadeDirection = direction;
        // 17850 = 255 * 70
        ScreenEffects.fadeSpeed = 17850 / speed;
        setFlag(1, 10);
    }

    /**
     * Lines beyond the twentieth are silently dropped until drawQueuedLines empties the queue.
     */
    public static void queueLine(final int color, final int x1, final int y1, final int x2, final int y2) {
        if (ScreenEffects.lineCount < 20) {
            ScreenEffects.lineQueue[ScreenEffects.lineCount * 5] = color;
            ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 1] = x1;
            ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 2] = y1;
            ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 3] = x2;
            ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 4] = y2;
            ++ScreenEffects.lineCount;
        }
    }

    /**
     * Empties the queue newest first, so older lines are drawn over newer ones. Each colour gets
     * the fixed alpha byte 0x8D, and endpoints are shifted by the camera position into screen
     * space.
     */
    public static void drawQueuedLines(final Graphics g) {
        while (ScreenEffects.lineCount > 0) {
            --ScreenEffects.lineCount;
            g.setClip(0, 0, 240, 320);
            GameState.renderer.setARGBColor(ScreenEffects.lineQueue[ScreenEffects.lineCount * 5] | 0x8D000000);
            g.drawLine(ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 1] - Camera.cameraX, ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 2] - Camera.cameraY, ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 3] - Camera.cameraX, ScreenEffects.lineQueue[ScreenEffects.lineCount * 5 + 4] - Camera.cameraY);
        }
    }

    /**
     * Indexes outside 0 to 18 are ignored rather than throwing.
     */
    public static void setFlag(final int value, final int index) {
        if (index < 0 || index >= 19) {
            return;
        }
        ScreenEffects.flagBits[index] = value;
    }

    public static void clearFlag(final int index) {
        ScreenEffects.flagBits[14] = 0;
    }

    /**
     * Returns the live array, so a caller that writes into it switches effects directly.
     */
    public static final int[] getFlags() {
        return ScreenEffects.flagBits;
    }

    /**
     * Stops every flag-gated effect at once but leaves their counters as they were.
     */
    public static void clearFlags() {
        for (int i = 0; i < ScreenEffects.flagBits.length; ++i) {
            ScreenEffects.flagBits[i] = 0;
        }
    }

    /**
     * Runs once per frame: it steps and draws the wipe, then the bands, then the fade, so the fade
     * is drawn over the other two.
     */
    public static void renderTransitions(final Graphics g) {
        if (ScreenEffects.flags[2] > 0) {
            ++ScreenEffects.wipeCounter;
            // The wipe lasts while the counter stays below twice the wipe width, which is 480 for
            // the usual width of 240.
            if (ScreenEffects.wipeCounter >= -ScreenEffects.wipeW && ScreenEffects.wipeCounter < 2 * ScreenEffects.wipeW) {
                g.setClip(ScreenEffects.wipeX, ScreenEffects.wipeY, ScreenEffects.wipeW, ScreenEffects.wipeH);
                g.setColor(0);
                int offset;
                if (ScreenEffects.wipeDirection == 0) {
                    // With direction 0, the offset starts at 16 and falls, so the bars narrow and
                    // vanish; otherwise it rises with the counter. Bar b is drawn offset - b
                    // pixels thick, and MIDP draws nothing for a width or height of zero or less.
                    offset = ScreenEffects.wipeStep - ScreenEffects.wipeCounter;
                }
                else {
                    offset = ScreenEffects.wipeCounter;
                }
                if (ScreenEffects.wipeVertical) {
                    for (int b = 0; b < ScreenEffects.wipeBars; ++b) {
                        g.fillRect(b * ScreenEffects.wipeStep, 0, offset - b, ScreenEffects.wipeH);
                    }
                }
                else {
                    for (int b = 0; b < ScreenEffects.wipeBars; ++b) {
                        g.fillRect(0, b * ScreenEffects.wipeStep, ScreenEffects.wipeW, offset - b);
                    }
                }
            }
            else {
                // Ending the wipe clears its flag and resets the direction, so setWipeDirection
                // must be called again to run it once more.
                setFlag(0, 2);
                ScreenEffects.wipeDirection = -1;
                ScreenEffects.wipeCounter = 0;
            }
        }
        if (ScreenEffects.flags[8] > 0) {
            int tiltX = 0;
            int tiltY = 0;
            // Each mode moves fadeStep one step per call and, at the end of its range, chains to
            // the next mode: 1 and 5 go to 3 (bands off), 2 goes to 6, and 4 goes to 0 (bands
            // held).
            if (ScreenEffects.mode == 1) {
                --ScreenEffects.fadeStep;
                if (ScreenEffects.fadeStep < 0) {
                    ScreenEffects.fadeStep = 0;
                    setTransition(3);
                }
            }
            else if (ScreenEffects.mode == 2) {
                ++ScreenEffects.fadeStep;
                if (ScreenEffects.fadeStep > 18) {
                    ScreenEffects.fadeStep = 18;
                    setTransition(6);
                }
            }
            else if (ScreenEffects.mode == 4) {
                ++ScreenEffects.fadeStep;
                if (ScreenEffects.fadeStep > 18) {
                    ScreenEffects.fadeStep = 18;
                    setTransition(0);
                }
            }
            else if (ScreenEffects.mode == 5) {
                --ScreenEffects.fadeStep;
                if (ScreenEffects.fadeStep < 0) {
                    ScreenEffects.fadeStep = 0;
                    setTransition(3);
                }
            }
            else if (ScreenEffects.mode == 0) {
                ScreenEffects.fadeStep = 0;
            }
            int progress = 0;
            if (ScreenEffects.mode == 2 || ScreenEffects.mode == 1 || ScreenEffects.mode == 0) {
                progress = ((ScreenEffects.fadeStep > 18) ? 18 : ScreenEffects.fadeStep);
                // Example, starting from mode 0's sizes 64 and 32 at step 18: the top band is 64 +
                // 18 * 97 / 18 = 161 and the bottom is 32 + 18 * 129 / 18 = 161. Together that is
                // 322, more than the 320-pixel height, so the screen is covered.
                tiltX = ScreenEffects.boxSizeX + progress * (160 - ScreenEffects.boxSizeX + 1) / 18;
                tiltY = ScreenEffects.boxSizeY + progress * (160 - ScreenEffects.boxSizeY + 1) / 18;
            }
            else if (ScreenEffects.mode == 4 || ScreenEffects.mode == 5) {
                progress = ScreenEffects.fadeStep;
                // Modes 4 and 5 ignore the box sizes and scale steps 0 to 18 linearly to 0..64 and
                // 0..32, so step 9 gives 32 and 16.
                tiltX = progress * 64 / 18;
                tiltY = progress * 32 / 18;
            }
            g.setClip(0, 0, 240, 320);
            CollisionChecker.fillBand(g, 0, 0, 240, tiltX, ScreenEffects.blackColor);
            CollisionChecker.fillBand(g, 0, 320 - tiltY, 240, tiltY, ScreenEffects.blackColor);
            // Two lines of fixed colours mark the inner edge of each band at every step except 18,
            // including while mode 0 holds the bands.
            if (progress != 18) {
                g.setColor(4276545);
                g.drawLine(0, tiltX, 240, tiltX);
                g.drawLine(0, 320 - tiltY - 1, 240, 320 - tiltY - 1);
                g.setColor(6974058);
                g.drawLine(0, tiltX + 1, 240, tiltX + 1);
                g.drawLine(0, 320 - tiltY - 2, 240, 320 - tiltY - 2);
            }
        }
        // A fade in clamps at 255 and keeps its flag, so the opaque overlay stays until something
        // clears it. A fade out clears its flag and restores the full-screen quad when alpha
        // reaches 0.
        if (ScreenEffects.flags[10] > 0) {
            if (ScreenEffects.fadeDirection == 1) {
                ScreenEffects.fadeAlpha += ScreenEffects.fadeSpeed;
                if (ScreenEffects.fadeAlpha >= 255) {
                    ScreenEffects.fadeAlpha = 255;
                }
            }
            else {
                ScreenEffects.fadeAlpha -= ScreenEffects.fadeSpeed;
                if (ScreenEffects.fadeAlpha <= 0) {
                    ScreenEffects.fadeAlpha = 0;
                    resetClip(0, 0, 240, 320);
                    setFlag(0, 10);
                }
            }
            // Alpha goes in the top byte with zero colour bits, giving a black overlay whose
            // opacity follows fadeAlpha.
            final int color = ScreenEffects.fadeAlpha << 24;
            g.setClip(ScreenEffects.clipX, ScreenEffects.clipY, ScreenEffects.clipW, ScreenEffects.clipH);
            GameState.renderer.fillPolygon(ScreenEffects.polyX, 0, ScreenEffects.polyY, 0, 4, color);
        }
    }

    public static void setEnabled(final boolean enable) {
        if (ScreenEffects.enabled == enable) {
            return;
        }
        ScreenEffects.enabled = enable;
    }

    /**
     * Claims the first free slot and returns its index, or -1 when all six are taken. removeWindow
     * and markWindowClosing index slots by this value, not by the id argument.
     */
    public static int addWindow(final int x, final int y, final int w, final int h, final int type, final int id, final int speed) {
        int result = -1;
        for (int i = 0; i < 6; ++i) {
            if (ScreenEffects.windows[i][0] == 0) {
                ScreenEffects.windows[i][0] = type;
                ScreenEffects.windows[i][1] = x;
                ScreenEffects.windows[i][2] = y;
                ScreenEffects.windows[i][3] = w;
                ScreenEffects.windows[i][4] = h;
                ScreenEffects.windows[i][5] = id;
                if (ScreenEffects.windows[i][0] == 4) {
                    // Starting counters give the inset in steps: type 4 counts raw pixels (w / 4 -
                    // 1), type 2 counts 6-pixel steps (width 120 gives 120 / 2 / 6 - 1 = 9, an
                    // inset of 54 on each side), and types 5 and 6 count 4-pixel steps on one axis
                    // only.
                    ScreenEffects.windows[i][6] = w / 4 - 1;
                    ScreenEffects.windows[i][7] = h / 4 - 1;
                }
                else if (ScreenEffects.windows[i][0] == 2) {
                    ScreenEffects.windows[i][6] = w / 2 / 6 - 1;
                    ScreenEffects.windows[i][7] = h / 2 / 6 - 1;
                }
                else if (ScreenEffects.windows[i][0] == 6) {
                    ScreenEffects.windows[i][6] = 0;
                    ScreenEffects.windows[i][7] = h / 2 / 4 - 1;
                }
                else if (ScreenEffects.windows[i][0] == 5) {
                    ScreenEffects.windows[i][6] = w / 2 / 4 - 1;
                    ScreenEffects.windows[i][7] = 0;
                }
                // Phase 3 is non-zero, so a pulsing window begins in the branch of drawWindows
                // that narrows its inset.
                ScreenEffects.windows[i][8] = 3;
                result = i;
                // stop after the first free slot
                i = 6;
            }
        }
        return result;
    }

    /**
     * Frees all slots at once, with no closing animation.
     */
    public static void clearWindows() {
        if (ScreenEffects.windows == null) {
            return;
        }
        for (int i = 0; i < 6; ++i) {
            ScreenEffects.windows[i][0] = 0;
        }
        ScreenEffects.windowsBusy = false;
    }

    /**
     * Frees one slot immediately. A negative index is ignored, while an index above 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void removeWindow(final int id) {
        if (ScreenEffects.windows == null || id < 0) {
            return;
        }
        ScreenEffects.windows[id][0] = 0;
        ScreenEffects.windows[id][6] = 0;
    }

    /**
     * Picks the closing state from the value kept in [9]: 2 becomes 3, 5 becomes 7 and 6 becomes
     * 8. Any other value leaves the slot unchanged.
     */
    public static void markWindowClosing(final int id) {
        if (ScreenEffects.windows == null) {
            return;
        }
        if (ScreenEffects.windows[id][9] == 2) {
            ScreenEffects.windows[id][0] = 3;
        }
        else if (ScreenEffects.windows[id][9] == 5) {
            ScreenEffects.windows[id][0] = 7;
        }
        else if (ScreenEffects.windows[id][9] == 6) {
            ScreenEffects.windows[id][0] = 8;
        }
    }

    /**
     * Steps every occupied slot once per call. Windows in states 2, 5 and 6 shrink their inset
     * counters and switch to state 1 when both reach 0. Windows in states 3, 7 and 8 grow the
     * counters to their starting values and then free the slot.
     */
    public static void drawWindows(final Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (ScreenEffects.windows == null) {
            return;
        }
        for (int i = 0; i < 6; ++i) {
            final int id = i;
            final Graphics g2 = g;
            if (id < 0) {
                GameConfig.check(false, "windowID \u4e0d\u6b63\u786e");
            }
            else {
                switch (ScreenEffects.windows[id][0]) {
                    case 1: {
                        final int x = ScreenEffects.windows[id][1];
                        final int y = ScreenEffects.windows[id][2];
                        final int w = ScreenEffects.windows[id][3];
                        final int h = ScreenEffects.windows[id][4];
                        instanceDrawWindowBox(g2, x, y, w, h, 0);
                        // This counter grows with each open-window draw across all slots and is
                        // reset by any animating window.
                        ++ScreenEffects.windowDrawCount;
                        if (ScreenEffects.windowDrawCount > 3) {
                            ScreenEffects.windowsBusy = true;
                            break;
                        }
                        break;
                    }
                    case 2:
                    case 5:
                    case 6: {
                        ScreenEffects.windowDrawCount = 0;
                        ScreenEffects.windowsBusy = false;
                        // Each call takes windowFrames steps but draws the box only on the last
                        // one. With two steps, a counter of 9 reaches 0 in five calls: 7, 5, 3, 1,
                        // 0.
                        for (int k = 0; k < ScreenEffects.windowFrames; ++k) {
                            int insetX;
                            int insetY;
                            if (ScreenEffects.windows[id][0] == 2) {
                                insetX = ScreenEffects.windows[id][6] * 6;
                                insetY = ScreenEffects.windows[id][7] * 6;
                            }
                            else {
                                insetX = ScreenEffects.windows[id][6] << 2;
                                insetY = ScreenEffects.windows[id][7] << 2;
                            }
                            if (k == ScreenEffects.windowFrames - 1) {
                                final int drawX = ScreenEffects.windows[id][1] + insetX;
                                final int drawY = ScreenEffects.windows[id][2] + insetY;
                                final int drawW = ScreenEffects.windows[id][3] - insetX * 2;
                                final int drawH = ScreenEffects.windows[id][4] - insetY * 2;
                                instanceDrawWindowBox(g2, drawX, drawY, drawW, drawH, 0);
                            }
                            if (ScreenEffects.windows[id][0] == 2) {
                                if (ScreenEffects.windows[id][6] > 0) {
                                    --ScreenEffects.windows[id][6];
                                }
                                if (ScreenEffects.windows[id][7] > 0) {
                                    --ScreenEffects.windows[id][7];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 5) {
                                if (ScreenEffects.windows[id][6] > 0) {
                                    --ScreenEffects.windows[id][6];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 6 && ScreenEffects.windows[id][7] > 0) {
                                --ScreenEffects.windows[id][7];
                            }
                            if (ScreenEffects.windows[id][6] == 0 && ScreenEffects.windows[id][7] == 0) {
                                ScreenEffects.windows[id][9] = ScreenEffects.windows[id][0];
                                ScreenEffects.windows[id][0] = 1;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 7:
                    case 8: {
                        ScreenEffects.windowDrawCount = 0;
                        ScreenEffects.windowsBusy = false;
                        for (int k = 0; k < ScreenEffects.windowFrames; ++k) {
                            int insetX;
                            int insetY;
                            int xEndCount;
                            int yEndCount;
                            if (ScreenEffects.windows[id][0] == 3) {
                                insetX = ScreenEffects.windows[id][6] * 6;
                                insetY = ScreenEffects.windows[id][7] * 6;
                                // End counts match the starting counters addWindow gives the same
                                // size, so growing the insets retraces the shrinking path before
                                // the slot is freed.
                                xEndCount = ScreenEffects.windows[id][3] / 2 / 6 - 1;
                                yEndCount = ScreenEffects.windows[id][4] / 2 / 6 - 1;
                            }
                            else {
                                insetX = ScreenEffects.windows[id][6] << 2;
                                insetY = ScreenEffects.windows[id][7] << 2;
                                xEndCount = ScreenEffects.windows[id][3] / 2 / 4 - 1;
                                yEndCount = ScreenEffects.windows[id][4] / 2 / 4 - 1;
                            }
                            if (k == ScreenEffects.windowFrames - 1) {
                                final int drawX = ScreenEffects.windows[id][1] + insetX;
                                final int drawY = ScreenEffects.windows[id][2] + insetY;
                                final int drawW = ScreenEffects.windows[id][3] - insetX * 2;
                                final int drawH = ScreenEffects.windows[id][4] - insetY * 2;
                                instanceDrawWindowBox(g2, drawX, drawY, drawW, drawH, 0);
                            }
                            if (ScreenEffects.windows[id][0] == 3) {
                                if (ScreenEffects.windows[id][6] < xEndCount) {
                                    ++ScreenEffects.windows[id][6];
                                }
                                if (ScreenEffects.windows[id][7] < yEndCount) {
                                    ++ScreenEffects.windows[id][7];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 7) {
                                if (ScreenEffects.windows[id][6] < xEndCount) {
                                    ++ScreenEffects.windows[id][6];
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 8 && ScreenEffects.windows[id][7] < yEndCount) {
                                ++ScreenEffects.windows[id][7];
                            }
                            if (ScreenEffects.windows[id][0] == 3) {
                                if (ScreenEffects.windows[id][6] == xEndCount && ScreenEffects.windows[id][7] == yEndCount) {
                                    ScreenEffects.windows[id][0] = 0;
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 7) {
                                if (ScreenEffects.windows[id][6] == xEndCount) {
                                    ScreenEffects.windows[id][0] = 0;
                                }
                            }
                            else if (ScreenEffects.windows[id][0] == 8 && ScreenEffects.windows[id][7] == yEndCount) {
                                ScreenEffects.windows[id][0] = 0;
                            }
                        }
                        break;
                    }
                    case 4: {
                        ScreenEffects.windowDrawCount = 0;
                        // Sets the shared windowFrames to 3. Since the field is private and
                        // otherwise set only by the static initializer, every window takes three
                        // steps per call from then on.
                        ScreenEffects.windowFrames = 3;
                        // Phase 0 widens the inset up to w / 4 - 1 and h / 4 - 1, then sets phase
                        // 1; any other phase narrows it to 0 and sets phase 0. The box therefore
                        // pulses between full size and about half: width 120 narrows to 62.
                        if (ScreenEffects.windows[id][8] == 0) {
                            for (int j = 0; j < ScreenEffects.windowFrames; ++j) {
                                final int insetX = ScreenEffects.windows[id][6];
                                final int insetY = ScreenEffects.windows[id][7];
                                if (j == ScreenEffects.windowFrames - 1) {
                                    final int drawX = ScreenEffects.windows[id][1] + insetX;
                                    final int drawY = ScreenEffects.windows[id][2] + insetY;
                                    final int drawW = ScreenEffects.windows[id][3] - insetX * 2;
                                    final int drawH = ScreenEffects.windows[id][4] - insetY * 2;
                                    instanceDrawWindowBox(g2, drawX, drawY, drawW, drawH, ScreenEffects.windows[id][0]);
                                }
                                if (ScreenEffects.windows[id][6] < ScreenEffects.windows[id][3] / 4 - 1) {
                                    ++ScreenEffects.windows[id][6];
                                }
                                if (ScreenEffects.windows[id][7] < ScreenEffects.windows[id][4] / 4 - 1) {
                                    ++ScreenEffects.windows[id][7];
                                }
                                if (ScreenEffects.windows[id][6] == ScreenEffects.windows[id][3] / 4 - 1 && ScreenEffects.windows[id][7] == ScreenEffects.windows[id][4] / 4 - 1) {
                                    ScreenEffects.windows[id][8] = 1;
                                }
                            }
                        }
                        else {
                            for (int k = 0; k < ScreenEffects.windowFrames; ++k) {
                                final int insetX = ScreenEffects.windows[id][6];
                                final int insetY = ScreenEffects.windows[id][7];
                                if (k == ScreenEffects.windowFrames - 1) {
                                    final int drawX = ScreenEffects.windows[id][1] + insetX;
                                    final int drawY = ScreenEffects.windows[id][2] + insetY;
                                    final int drawW = ScreenEffects.windows[id][3] - insetX * 2;
                                    final int drawH = ScreenEffects.windows[id][4] - insetY * 2;
                                    instanceDrawWindowBox(g2, drawX, drawY, drawW, drawH, ScreenEffects.windows[id][0]);
                                }
                                if (ScreenEffects.windows[id][6] > 0) {
                                    --ScreenEffects.windows[id][6];
                                }
                                if (ScreenEffects.windows[id][7] > 0) {
                                    --ScreenEffects.windows[id][7];
                                }
                                if (ScreenEffects.windows[id][6] == 0 && ScreenEffects.windows[id][7] == 0) {
                                    ScreenEffects.windows[id][8] = 0;
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Fills and outlines a box 5 pixels larger than the given one on every side. Type 4 draws
     * nothing.
     */
    private static void instanceDrawWindowBox(final Graphics g, final int x, final int y, final int w, final int h, final int type) {
        if (type != 4) {
            g.setColor(16777215);
            g.fillRect(x - 5, y - 5, w + 10, h + 10);
            g.setColor(0);
            g.drawRect(x - 5, y - 5, w + 10, h + 10);
        }
    }

    /**
     * Counts blinkCount down to 0 and reports whether the new value is odd. Starting from 4, it
     * returns true, false, true, false, and then false on every later call.
     */
    public static boolean blinkToggle() {
        if (ScreenEffects.blinkCount > 0) {
            --ScreenEffects.blinkCount;
        }
        if (ScreenEffects.blinkCount % 2 == 1) {
            return true;
        }
        return false;
    }

    static {
        ScreenEffects.fadeStep = 0;
        ScreenEffects.mode = 0;
        ScreenEffects.wipeCounter = -1;
        ScreenEffects.polyX = new int[] { 0, 240, 240, 0 };
        ScreenEffects.polyY = new int[] { 0, 0, 320, 320 };
        ScreenEffects.clipW = 240;
        ScreenEffects.clipH = 320;
        ScreenEffects.lineQueue = new int[100];
        ScreenEffects.flags = ScreenEffects.flagBits = new int[19];
        ScreenEffects.enabled = false;
        ScreenEffects.overlayColor = -1081657055;
        ScreenEffects.blackColor = -16777216;
        // Two animation steps per drawWindows call until a pulsing window raises this to 3.
        ScreenEffects.windowFrames = 2;
        ScreenEffects.activeWindow = -1;
        ScreenEffects.pendingWindow = -1;
        ScreenEffects.windowsBusy = false;
        ScreenEffects.windows = new int[6][10];
        ScreenEffects.windowDrawCount = 0;
        ScreenEffects.blinkCount = 0;
    }
}
