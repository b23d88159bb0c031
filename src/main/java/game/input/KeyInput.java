/*
 * Turns a raw key bitmask into per-frame held, newly pressed and double-tapped states, or feeds
 * those states from a queued script instead of live input. Callers run update once per frame, then
 * query with the is... methods and hasNewPress; all state is static and shared. Live input comes
 * from inputKeys, and toKeyMask maps key codes to the same bits the script uses. loadScript
 * switches update to replay until its queue drains, and reset clears the masks and counters.
 */
package game.input;

import game.GameState;

import java.util.Vector;

public final class KeyInput {
    private static int heldKeys;
    private static int pressedKeys;
    /**
     * Keys pressed a second time inside the tap window; each tap is reported for one frame.
     */
    private static int tappedKeys;
    /**
     * The press that opened the current tap window; zero means no window is open.
     */
    private static int lastPressedKeys;
    private static int framesSincePress;
    /**
     * Raw bitmask of keys currently down, written by other code and read by update when not
     * replaying.
     */
    public static int inputKeys;
    private static int[] slotCounts = new int[6];
    /**
     * Script numbers kept as strings, four per record; update edits the head record in place.
     */
    private static Vector scriptQueue = new Vector();
    private static boolean replaying;

    public static void reset() {
        heldKeys = 0;
        pressedKeys = 0;
        tappedKeys = 0;
        lastPressedKeys = 0;
        framesSincePress = 0;
        inputKeys = 0;
        for (int i = 0; i < 6; i++) {
            slotCounts[i] = 0;
        }
    }

    /**
     * Appends to any queue already present rather than replacing it; the data length must be a
     * multiple of four, since update reads four entries at a time.
     */
    public static void loadScript(int[] data) {
        replaying = true;
        for (int i = 0; i < data.length; i++) {
            scriptQueue.addElement(String.valueOf(data[i]));
        }
    }

    public static void update() {
        if (replaying) {
            // Once the queue drains, replay ends and, if the game is in state 16, the current
            // state is set again; this frame returns without changing the masks.
            if (scriptQueue.size() == 0) {
                replaying = false;
                if (GameState.state == 16) {
                    GameState.setState(GameState.state);
                }
                return;
            } else {
                // Script records: key index, release flag, remaining frames, repeat count
                int keylen = Integer.parseInt((String) scriptQueue.elementAt(2));
                int state = Integer.parseInt((String) scriptQueue.elementAt(1));
                int loopCount = Integer.parseInt((String) scriptQueue.elementAt(3));
                int keyCode = Integer.parseInt((String) scriptQueue.elementAt(0));
                int mask;
                // Script key indices 0 to 9 give the same bits toKeyMask gives for codes 48 to 57,
                // and 10 and 11 give the bits for 42 and 35; any other index selects every bit.
                switch (keyCode) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 16384;
                        break;
                    case 6:
                        mask = 8;
                        break;
                    case 7:
                        mask = 256;
                        break;
                    case 8:
                        mask = 2;
                        break;
                    case 9:
                        mask = 512;
                        break;
                    case 10:
                        mask = 1024;
                        break;
                    case 11:
                        mask = 2048;
                        break;
                    default:
                        mask = -1;
                        break;
                }
                // Release flag 2 drops the key from heldKeys first, so the press check below sees
                // it as new again: held 16 and mask 16 give pressed 16.
                if (state == 2) {
                    heldKeys &= ~mask;
                }
                if (keylen == 0) {
                    // A record with no frames left sends no keys, so this frame releases
                    // everything.
                    mask &= ~mask;
                    // With repeats left, all state is cleared, the count is lowered in place and
                    // the frame ends; the frame count stays zero, so each later update spends one
                    // repeat until none remain.
                    if (loopCount > 0) {
                        reset();
                        loopCount--;
                        scriptQueue.removeElementAt(3);
                        scriptQueue.insertElementAt(String.valueOf(loopCount), 3);
                        return;
                    }
                    // Removed from the highest index down so the lower indices still point at this
                    // record's entries.
                    scriptQueue.removeElementAt(3);
                    scriptQueue.removeElementAt(2);
                    scriptQueue.removeElementAt(1);
                    scriptQueue.removeElementAt(0);
                } else if (keylen > 0) {
                    // Counts down one frame per update while the key is sent as held.
                    keylen--;
                    scriptQueue.removeElementAt(2);
                    scriptQueue.insertElementAt(String.valueOf(keylen), 2);
                }
                pressedKeys = ~heldKeys & mask;
                heldKeys = mask;
            }
        } else {
            int currentKeys = inputKeys;
            pressedKeys = ~heldKeys & currentKeys;
            heldKeys = currentKeys;
        }
        // A press opens a tap window, and the same keys pressed again before four frames pass
        // count as a tap; a press at frame 0 resets the counter, frames 1 and 2 raise it to 2, so
        // a repeat then is a tap, while at frame 4 it opens a new window.
        framesSincePress++;
        if (pressedKeys != 0) {
            if (lastPressedKeys == 0 || framesSincePress >= 4 || lastPressedKeys != pressedKeys) {
                framesSincePress = 0;
                tappedKeys = 0;
                lastPressedKeys = pressedKeys;
            } else {
                tappedKeys = pressedKeys;
                // Closing the window makes a third quick press start a new window instead of
                // tapping again.
                lastPressedKeys = 0;
            }
        } else if (tappedKeys != 0) {
            tappedKeys = 0;
        }
    }

    public static boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static boolean hasNewPress() {
        return pressedKeys != 0;
    }

    public static boolean isTapped(int mask) {
        return (tappedKeys & mask) != 0;
    }

    public static boolean isJustPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    /**
     * Negative codes are mapped by their absolute value, so 52 and -52 both give 4; unknown codes
     * give 0.
     */
    public static int toKeyMask(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 3:
            case 52:
                return 4;
            case 7:
                return 8192;
            case -1:
                return 32768;
            case 2:
            case 56:
                return 2;
            case 4:
            case 54:
                return 8;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 1:
            case 50:
                return 1;
            case 51:
                return 64;
            case 53:
            case 5:
                return 16384;
            case 55:
                return 256;
            case 57:
                return 512;
            case 6:
                return 4096;
            default:
                return 0;
        }
    }
}
