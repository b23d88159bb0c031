/*
 * Actor is the shared base for every moving object: it loads its settings from a per-actor record
 * in GameData.slotValues and writes some of them back, moves in 8.8 fixed point, and resolves
 * movement against the 16-pixel tile map. The game loop drives it through one of two paths.
 * Scripted actors follow key-frame tracks in updateMovement. Free actors use moveWithCollision,
 * which sweeps tiles, snaps to walls and slopes, and then calls checkTileCollision to set the
 * contact flags. Hits pass between actors through overlaps, collideWith and hitInfo, and update
 * consumes them on a later tick. Static scratch boxes and the static camera input are shared by
 * all actors, so each value read from them holds only until the next call that writes them.
 */
package game.actor;

import app.engine.battle.Battle;
import app.map.render.TileMap;
import app.sprite.Sprite;
import app.engine.util.MathUtil;
import game.CollisionChecker;
import game.GameConfig;
import game.GameState;
import game.data.GameData;
import game.view.Camera;
import game.view.ScreenEffects;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class Actor {
  public boolean hidden;
  public boolean locked;
  public boolean invincible = false;
  /**
   * Counter shared by all actors. setAction lowers it by one, never below zero, when an actor
   * whose flags hold 0x80 enters action 4.
   */
  public static int pendingHits = 0;
  public static Actor player;
  public Sprite sprite;

  /**
   * -1 marks a free actor. load refuses unless state is negative and sets it, release puts -1
   * back, and deactivate leaves it unchanged.
   */
  public int state = -1;
  public int actorId;
  public int classId;
  public int level;
  /**
   * Record index used when actorId is negative, as it is for spawned actors; readAttribute and
   * canSee read through it. reset sets it back to -1, so spawn must assign it after calling reset.
   */
  private int slotIndex = -1;

  // positions and speeds are 8.8 fixed point
  public int xPos;
  public int yPos;
  public int prevX;
  public int prevY;
  public int xSpeed;
  public int ySpeed;
  public int xAccel;
  public int yAccel;
  public int animSpeed;
  public int action;

  private int typeId;

  public int animId;
  public int cooldown;
  public boolean onGround;
  /**
   * Scratch boxes shared by every actor. overlaps, canSee, collisionMask, clampToBounds, hitHero
   * and moveWithCollision all overwrite them, so a box read from them is valid only until the next
   * such call.
   */
  public static short[] sharedBoundsA = new short[4];
  public static short[] sharedBoundsB = new short[4];
  /**
   * Bit set tested with hasFlag, addFlags and clearFlags. All three mask their argument to the low
   * 30 bits, so the constant -2147483647 works on bit 0x1 (facing left) and -2147483646 works on
   * bit 0x2.
   */
  public int flags;
  public int moveTimer;
  public boolean stunned;
  /**
   * Remaining knockback travel in 8.8 units. updateFriction subtracts the absolute speed from it
   * on each call until it reaches zero.
   */
  public int hitStunX;
  public int hitStunY;
  public boolean attacking;
  public int attackFrame;
  public int attackAnim;
  public int attackDelay;
  public int attackTicks;
  public boolean attackQueued;
  public boolean nearWall;
  /**
   * Indexes used here: 1 is clamped to 0..stats[2] and 3 to 0..stats[4]; 7 is compared with 15 in
   * tryLevelUp; 19 counts levels; 25 and 26 hold the current and previous action between setAction
   * and the next update.
   */
  public short[] stats = new short[38];
  public int[] cooldowns = new int[27];
  public int prevAction;
  /**
   * Index of the key-frame track within the active set, or -1 when the actor is not scripted.
   * release refuses while it is at least zero and a set is active.
   */
  public int frameIndex;
  /**
   * Position in the current track. It is kept between calls, so the search in updateMovement
   * resumes from the last matching key frame and does not rescan from zero.
   */
  public int keyFrame = 0;
  public byte[][] frameTableA;
  public byte[][] frameTableB;
  public short soundId;
  public short shield = 0;
  public byte[] tileRow;
  public boolean dead;

  /**
   * Camera input shared by all actors. updateCamera clears it after one use unless one of its
   * latched mode bits (top byte) is set; inputB is the per-actor fallback for the two low bytes.
   */
  public static int inputA;
  public int inputB;
  public static int cameraX;
  public static int cameraY;

  /**
   * Kept across calls: while bit 0x10000000 or 0x20000000 suppresses vertical tracking, the last
   * computed value is used again.
   */
  private int camY;
  /**
   * This tick's resolved displacement in 8.8 units, written by moveWithCollision; collisionMask
   * reads it from both actors.
   */
  int velX;
  int velY;
  /**
   * boxA is the current body box. boxB is a limit box that resetCollisionBox widens to the full
   * short range, and boxValid decides whether the sweep clips against it.
   */
  private short[] boxA;
  private short[] boxB;
  private boolean boxValid;
  public int actionFlags;
  public int pendingMove;
  /**
   * pathStepY collects the result bits of the last moveWithCollision: 1 ground probe, 4 horizontal
   * snap, 8 vertical snap or floor found, 64 or 128 slope orientation, 256 shallow-slope class.
   */
  private int pathStepX;
  private int pathStepY;
  private int[] lastBox;
  private int[] prevBox;
  private short[] workBox;
  /**
   * Results of checkTileCollision, cleared at its start. Despite their names, hitLeftWall means
   * blocked in the direction passed to it and hitRightWall means blocked behind.
   */
  public boolean hitWall;
  public boolean hitLeftWall;
  public boolean hitRightWall;
  public boolean hitCeiling;
  public boolean hitFloor;
  private boolean edgeFlag;
  public boolean atRightEdge;
  public boolean atLeftEdge;
  public boolean atTopEdge;
  private boolean solidFlag;
  private int wallDir;
  private static int platformMask;
  private static int verticalBlockMask;
  private static int horizontalBlockMask;
  private static final short[] snapTileOffset;
  private static final short[] snapPixelOffset;
  /**
   * Five values describing the last hit received: layer, hit pause, signed push, damage and
   * attacker facing. collideWith fills them and update consumes them.
   */
  private int[] hitInfo;
  /**
   * Side the last knockback came from. 0 means "use own facing" when update applies the self-push.
   */
  private int pushDirection;
  byte dirX;
  byte dirY;
  byte dirX2;
  byte dirY2;
  public int targetId;
  public Actor target;
  public static final byte[] spriteData = {
      2, 3, 8, 9,
      7
  };
  /**
   * Floating texts, each a String[8]: text, duration, style, x, y, a count, vertical speed and
   * horizontal speed.
   */
  private Vector messages;
  private int layer;
  private Sprite floatingText;
  public boolean aggro;
  public short aggroRange;
  private static byte maxLevelStats;
  public int[] statBuffer;
  public short gold;
  private int expTimer;
  Sprite pendingSprite;

  /**
   * End point of the last probeForward ray, in 8.8 units.
   */
  int probeX;

  int probeY;

  static {
    // tile kind bit masks used by the movement sweep
    platformMask = 131072;
    verticalBlockMask = 101504;
    horizontalBlockMask = 101376;
    // Indexed by box edge (0 left, 1 top, 2 right, 3 bottom). The snapped edge is (tile +
    // snapTileOffset) * 16 + snapPixelOffset. Moving down into row 5 gives 5*16-1 = 79; moving
    // left into column 3 gives 4*16+0 = 64.
    snapTileOffset = new short[] {
        1, 1, 0, 0
    };
    snapPixelOffset = new short[] {
        0, 0, -1, -1
    };
    maxLevelStats = 5;
  }

  /**
   * Allocates per-actor work buffers once, so that movement and hit code never allocate per tick;
   * layer -1 means no overlay sprite exists.
   */
  public Actor() {
    boxA = new short[4];
    boxB = new short[4];
    lastBox = new int[4];
    prevBox = new int[4];
    workBox = new short[4];
    hitInfo = new int[5];
    messages = new Vector();
    layer = -1;
    statBuffer = new int[maxLevelStats];
    expTimer = 0;
  }

  /**
   * Prepares a loaded or spawned actor for play: it zeroes motion, timers and contact state,
   * creates the sprite on first use, applies animId, and registers the actor with Battle.
   */
  public void reset() {
    xSpeed = 0;
    ySpeed = 0;
    xAccel = 0;
    yAccel = 0;
    cooldown = 0;
    moveTimer = 0;
    // Bit 0x400000 must be set before setAnimation so that the animation's starting speeds and
    // accelerations are copied into the actor.
    addFlags(1077936128);

    prevX = xPos;
    prevY = yPos;
    onGround = false;
    slotIndex = -1;
    stunned = false;
    attacking = false;
    nearWall = false;

    // The sprite is built only once. Later resets reuse it, and a typeId of -1 leaves the actor
    // without one, so later sprite calls must guard against null.
    if (sprite == null && typeId != -1) {
      sprite = new Sprite(GameData.animations[typeId], xPos >> 8, yPos >> 8);
    }
    for (int i = 0; i < cooldowns.length; i++) {
      cooldowns[i] = 0;
    }
    frameIndex = -1;
    target = null;
    messages.removeAllElements();
    setAnimation(animId);
    Battle.register(this);
    addFlags(1074266112);
  }

  /**
   * Frees the actor for reuse and reports success. It refuses when the actor is already free, when
   * it is scripted while a key-frame set is active, or when flag 0x200 is set.
   */
  public final boolean release() {
    if (state < 0) {
      return false;
    }
    if (GameState.activeSet >= 0 && frameIndex >= 0) {
      return false;
    }
    if (hasFlag(-2147483136)) {
      return false;
    }
    state = -1;
    return true;
  }

  /**
   * Fills a free actor from record newId. It returns false when the actor is in use, or when the
   * record's stored flags hold bit 0x2 and forceLoad is false.
   */
  public final boolean load(int newState, int newId, boolean forceLoad) {
    if (state >= 0) {
      return false;
    }
    actorId = newId;
    if (actorId >= 0) {
      // Flags are read first because the skip test needs them. deactivate writes bit 0x2 into this
      // same record offset, so a deactivated record is skipped on later non-forced loads.
      flags = readAttribute(2);
      if (!forceLoad && hasFlag(-2147483646)) {
        return false;
      }
      classId = readAttribute(0);
      // Records store pixels. Shifting by 8 gives 8.8 fixed point, so a stored x of 100 becomes
      // 25600.
      xPos = readAttribute(8) << 8;
      yPos = readAttribute(9) << 8;
      animSpeed = readAttribute(4);
      level = readAttribute(5);
      readAttribute(14);
      typeId = GameData.classTypes[classId];
      invincible = hasFlag(-2147483584);
      if ((GameConfig.debugAnims) && (hasFlag(-2147483640)) &&
          (typeId > 0) && (GameData.animations[typeId] == null)) {
        System.out.println(new StringBuffer().append("m_classID>>=").append(classId)
            .append("   Animationsi's flag is not seleceted")
            .toString());
      }
      animId = readAttribute(7);
      action = readAttribute(3);
    } else {
      // A negative id has no record, so fixed flags are used and every other field keeps its
      // previous value.
      flags = -2147483636;
    }
    state = newState;
    return true;
  }

  /**
   * Drops this actor's own target and the hero's target when it points here, then resets and
   * discards the sprite so the actor no longer draws.
   */
  public final void clearRefs() {
    if (target != null) {
      target = null;
    }
    if (GameState.hero.target == this) {
      GameState.hero.target = null;
    }
    if (sprite != null) {
      sprite.reset();
      sprite = null;
    }
  }

  /**
   * Retires the actor: it sets bits 0x100 and 0x2, clears 0x200 and stops horizontal motion,
   * stores the flags in the record, and unlinks references when GameState still finds the actor.
   */
  public final void deactivate(boolean unused) {
    if (state < 0) {
      return;
    }

    addFlags(-2147483392);
    clearFlags(-2147483136);
    addFlags(-2147483646);
    xSpeed = 0;
    if (actorId >= 0) {
      setAnimValue((short) 2, flags & 0x300000ff);
    }
    int oldState = state;
    // The successor is read before clearRefs so that savedIndex can be moved past this actor when
    // it pointed here.
    int nextIdx = GameState.nextIndex[oldState];
    if (GameState.findActor(state) != null) {
      clearRefs();

      if (GameState.savedIndex == oldState) {
        GameState.savedIndex = nextIdx;
      }
    }
    setAnimValue((short) 2, flags & 0x300000ff);
  }

  /**
   * Writes one short into this actor's record. The offset is masked to 0..255, so it always lands
   * within 256 entries of slotBases[actorId]; actors with a negative id write nothing.
   */
  public final void setAnimValue(short offset, int value) {
    if (actorId < 0) {
      return;
    }
    if (actorId >= 0) {
      GameData.slotValues[(offset & 255)
          + GameData.slotBases[actorId]] = (short) value;
    }
  }

  public static void setSlotValue(int index, short offset, int value) {
    if (index < 0) {
      return;
    }

    GameData.slotValues[(offset & 255)
        + GameData.slotBases[index]] = (short) value;
  }

  /**
   * True only when every requested bit (after the 30-bit mask) is set, so a multi-bit argument
   * needs all of its bits.
   */
  public final boolean hasFlag(int flag) {
    flag &= 0x3fffffff;
    if ((flags & flag) == flag) {
      return true;
    }
    return false;
  }

  /**
   * Negative means left and positive means right; zero leaves facing and sprite direction
   * unchanged.
   */
  public final void turn(int direction) {
    if (direction < 0) {
      addFlags(-2147483647);
      if (sprite != null) {
        sprite.setDirection(-1);
      }
    } else if (direction > 0) {
      clearFlags(-2147483647);
      if (sprite != null) {
        sprite.setDirection(1);
      }
    }
  }

  public final int facingDir() {
    if (hasFlag(-2147483647)) {
      return -1;
    }
    return 1;
  }

  /**
   * Maps 1 to 1 and every other value, including 0, to -1.
   */
  public static int toDirection(int v) {
    if (v == 1) {
      return 1;
    }
    return -1;
  }

  public final void setPosition(int x, int y) {
    xPos = x << 8;
    yPos = y << 8;
  }

  public final void addFlags(int v) {
    flags |= v & 0x3fffffff;
  }

  public final void clearFlags(int v) {
    flags &= ~(v & 0x3fffffff);
  }

  /**
   * Unlike hasFlag, true when any requested bit is set in the class's flag word.
   */
  public final boolean hasClassFlag(int flag) {
    if ((GameData.classFlags[classId] & flag) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Copies record offsets 10..13 (a rectangle) into out and returns out for chaining.
   */
  public static short[] readBounds(int index, short[] out) {
    System.arraycopy(GameData.slotValues,
        GameData.slotBases[index] + 10, out, 0, 4);
    return out;
  }

  /**
   * Spawned actors read the template record through slotIndex. With neither an id nor a slot,
   * every attribute reads as 0.
   */
  public final short readAttribute(int offset) {
    if (actorId < 0) {
      int base = slotIndex;

      if (base < 0) {
        return 0;
      }
      return GameData.slotValues[(offset & 255)
          + GameData.slotBases[base]];
    }
    return GameData.slotValues[(offset & 255)
        + GameData.slotBases[actorId]];
  }

  /**
   * Mode 1 takes sprite attributes 0..3 (body box) and any other mode takes 4..7 (attack box),
   * then offsets them by the pixel position. A box with equal opposite edges means none exists.
   */
  public final void getFrameBounds(int mode, short[] out) {
    int srcOffset;
    if (mode == 1) {
      srcOffset = 0;
    } else {
      srcOffset = 4;
    }
    System.arraycopy(sprite.attributes, srcOffset, out, 0, 4);
    CollisionChecker.offsetRect(out, xPos >> 8, yPos >> 8);
  }

  /**
   * Records a new action in the record and the actor, and resets moveTimer. -1 is rejected. Action
   * 124 raises flag 0x200000; action 4 drops invincibility for 0x40 actors and spends one
   * pendingHits for 0x80 actors.
   */
  public boolean setAction(int newAction) {
    if (newAction == -1) {
      return false;
    }

    setAnimValue((short) 3, newAction);
    prevAction = action;

    action = newAction;
    if (sprite != null) {
      sprite.clearFlags(15);
    }
    short prevShort = (short) prevAction;
    short curShort = (short) action;

    stats[25] = curShort;
    stats[26] = prevShort;
    moveTimer = 0;
    if (newAction == 124) {
      addFlags(1075838976);
    }

    if (newAction == 4) {
      if (hasFlag(-2147483584)) {
        invincible = false;
      }
      if (hasFlag(-2147483520)) {
        if (pendingHits > 0) {
          pendingHits--;
        }
      }
    }
    return true;
  }

  /**
   * Switches the sprite to newAnim at the actor's position and facing. With bit 0x400000 set, it
   * first copies the frame's first four bytes as 8.8 speed and acceleration, mirrored on x when
   * facing left.
   */
  public final void setAnimation(int newAnim) {
    animId = newAnim;
    if (sprite == null) {
      System.out.println(new StringBuffer().append("actorID>>>").append(actorId)
          .append(">>>>的动画数据为null")
          .toString());
      return;
    }

    sprite.setDirection(facingDir());
    sprite.setPosition(xPos >> 8, yPos >> 8);

    sprite.setAction(newAnim);

    if ((hasFlag(1077936128))) {
      byte[] frameData = sprite.getFrameData();
      xSpeed = frameData[0] << 8;
      ySpeed = frameData[1] << 8;
      xAccel = frameData[2] << 8;
      yAccel = frameData[3] << 8;
      if (hasFlag(-2147483647)) {
        xSpeed = -xSpeed;
        xAccel = -xAccel;
      }
    }
    // The bit is set again on exit, so the next call also loads frame speeds unless something
    // clears it in between.
    addFlags(1077936128);
    pushDirection = 0;
  }

  public final void updateAnimation() {
    if (sprite == null) {
      return;
    }
    sprite.updateAnimation();
  }

  /**
   * Makes this actor the one the script timeline follows. It works only while the hero's stats[1]
   * is positive, and deactivates any previous focus actor first.
   */
  public final void claimFocus() {
    if (GameState.hero.stats[1] > 0) {
      if (GameState.focusActor != null &&
          GameState.focusActor != this) {
        GameState.focusActor.frameIndex = -1;
        GameState.focusActor.deactivate(false);
      }
      addFlags(-2147483646);
      if (actorId >= 0) {
        setAnimValue((short) 2, flags & 0x300000ff);
      }
      GameState.activeSet = GameState.setIndexFor(actorId);
      GameState.focusId = actorId;
      GameState.focusActor = this;
      // -1 restarts the shared timeline cursor, which makes updateMovement search its tracks from
      // the start.
      GameState.frameCursor = -1;
    }
  }

  /**
   * Plays the actor's key-frame track against GameState.frameCursor. The loop moves keyFrame back
   * or forward until the cursor matches a key frame, falls between two, or passes the last. Then
   * it either integrates speeds or interpolates between key frames.
   */
  public final void updateMovement() {
    // key frames are 9 bytes: time, action, unused, x, y, flags
    byte[] frames = GameData.frameTables[GameState.activeSet][frameIndex];
    int frameCount = frames.length / 9;

    int current;
    while (true) {
      current = keyFrame * 9;
      byte flagByte = frames[current + 8];

      // An exact match is applied only on ticks that are multiples of 3, because one cursor unit
      // spans three frame ticks, the same factor used in the interpolation below.
      if (GameState.frameCursor == CollisionChecker.bytesToShort(frames[current], frames[current + 1])) {

        if (GameState.frameTick % 3 == 0) {
          // Flag bits: 2 clear sets actor flag 0x8 and 2 set clears it, 1 sets left facing, 8 ends
          // the script in place, and 4 deactivates any actor that is not the focus.
          if ((flagByte & 2) == 2) {
            clearFlags(-2147483640);
          } else {
            addFlags(-2147483640);
          }

          if ((flagByte & 1) == 1) {
            addFlags(-2147483647);
          } else {
            clearFlags(-2147483647);
          }

          if ((flagByte & 8) == 8) {
            frameIndex = -1;
            return;
          }

          if (((flagByte & 4) == 4) && (actorId != GameState.focusId)) {
            frameIndex = -1;
            deactivate(false);
            return;
          }
          int actionNo = frames[current + 2] & 255;

          // A matching key frame places the actor exactly on its stored pixel position, which
          // removes drift from earlier interpolation.
          xPos = CollisionChecker
              .bytesToShort(frames[current + 4],
                  frames[current + 4 + 1]) <<
              8;
          yPos = CollisionChecker
              .bytesToShort(frames[current + 6],
                  frames[current + 6 + 1]) <<
              8;

          // Only class kind 2 turns the action byte into screen effects or the shared toggle;
          // every kind then plays it as an animation.
          if (GameData.classKinds[classId] == 2) {
            if (actionNo == 1) {
              ScreenEffects.setEnabled(true);
            } else if (actionNo == 2) {
              ScreenEffects.setEnabled(false);
            }

            if (actionNo == 9) {
              ScreenEffects.setTransition(1);
            } else if (actionNo == 10) {
              ScreenEffects.setTransition(2);
            } else if (actionNo == 11) {
              ScreenEffects.setTransition(0);
            } else if (actionNo == 12) {
              GameState.toggleFlag = false;
            } else if (actionNo == 13) {
              GameState.toggleFlag = true;
            } else if (typeId == 3) {
              GameState.triggerEvent();
            }
          }

          setAnimation(actionNo);
        }
        break;
      }

      // The search stops when the cursor is past the last key frame's time, or strictly between
      // the current and next key frames.
      if ((GameState.frameCursor > ((CollisionChecker
          .bytesToShort(frames[frames.length - 9],
              frames[frames.length - 9 + 1])
          & 0xffff))) ||
          ((GameState.frameCursor > CollisionChecker
              .bytesToShort(frames[current],
                  frames[current + 1])) &&
              (GameState.frameCursor < CollisionChecker
                  .bytesToShort(frames[current + 9],
                      frames[current + 1 + 9])))) {
        break;
      }
      if (GameState.frameCursor < CollisionChecker
          .bytesToShort(frames[current],
              frames[current + 1])) {

        // Before the first key frame the track is not yet active: flag 0x8 is cleared and nothing
        // moves this tick.
        keyFrame--;
        if (keyFrame < 0) {
          clearFlags(-2147483640);
          keyFrame = 0;
          return;
        }
      } else if (GameState.frameCursor >= CollisionChecker
          .bytesToShort(frames[current + 9],
              frames[current + 1 + 9])) {

        keyFrame++;
      }
    }

    // Key frames that start speeds (through setAnimation) take priority; otherwise the actor
    // glides toward the next key frame.
    if ((xSpeed != 0) || (ySpeed != 0) ||
        (xAccel != 0) || (yAccel != 0)) {
      xSpeed += scaleSpeed(xAccel);
      ySpeed += scaleSpeed(yAccel);
      xPos += scaleSpeed(xSpeed);
      yPos += scaleSpeed(ySpeed);
    } else if (keyFrame < frameCount - 1) {
      // interpolate between this key frame and the next one
      short fromX = CollisionChecker
          .bytesToShort(frames[current + 4],
              frames[current + 4 + 1]);
      short fromY = CollisionChecker
          .bytesToShort(frames[current + 6],
              frames[current + 6 + 1]);

      short toX = CollisionChecker
          .bytesToShort(frames[current + 4 + 9],
              frames[current + 4 + 9 + 1]);
      short toY = CollisionChecker
          .bytesToShort(frames[current + 6 + 9],
              frames[current + 6 + 9 + 1]);

      // Example: x 10 at time 4 and x 40 at time 6 give duration (6-4)*3 = 6. At frameTick 15,
      // elapsed is 15-12 = 3, so x = 10 + 30*3/6 = 25.
      int frameDuration = (CollisionChecker
          .bytesToShort(frames[current + 9],
              frames[current + 1 + 9]) -
          CollisionChecker
              .bytesToShort(frames[current],
                  frames[current + 1])) *
          3;
      int elapsed = GameState.frameTick - (CollisionChecker
          .bytesToShort(frames[current],
              frames[current + 1])
          * 3);

      xPos = (fromX + ((toX - fromX) * elapsed) / frameDuration) << 8;
      yPos = (fromY + ((toY - fromY) * elapsed) / frameDuration) << 8;
    }
  }

  /**
   * When screen effects are enabled, every speed and acceleration step runs at a third, truncated
   * toward zero: 768 gives 256 and 2 gives 0.
   */
  public static int scaleSpeed(int speed) {
    if (ScreenEffects.enabled) {
      return speed / 3;
    }
    return speed;
  }

  /**
   * Aims the camera at the actor. The low byte of the input shifts the view vertically and the
   * second byte horizontally; bits in the top byte latch x, y or both to the static cameraX and
   * cameraY, or freeze the view.
   */
  public final void updateCamera() {
    // The top byte comes only from the static inputA. Each low byte comes from inputA when it is
    // nonzero there, and from this actor's inputB otherwise.
    int bits = inputA & ~16777215;
    bits |= ((inputA & 255) != 0 ? inputA : inputB)
        & 255;
    bits |= ((inputA & 65280) != 0 ? inputA : inputB)
        & 65280;

    if (((bits & 268435456) == 0) &&
        ((bits & 536870912) == 0)) {

      // A low byte of 8 centres on the actor; 10 puts camY 40 pixels above it.
      camY = (yPos >>
          8) -
          (((bits & 255) - 8) * 20);
    }

    // A second byte of 0x08 gives no shift and 0x0A gives 30 pixels. The shift is mirrored for
    // left facing only when inputA supplies no horizontal byte.
    int offsetX = (((bits & 65280) - 2048) >> 8) * 15;
    if (facingDir() == -1 && (inputA & 65280) == 0) {
      offsetX = -offsetX;
    }
    int camX = (xPos >> 8) - offsetX;

    if ((bits & 33554432) != 0) {
      camX = cameraX;
      // With x latched, the actor cannot leave the fixed horizontal window, so it is clamped to
      // it.
      clampToView();

    } else if ((bits & 67108864) != 0) {
      camY = cameraY;
    } else if ((bits & 134217728) != 0) {
      camX = cameraX;
      camY = cameraY;
      clampToView();
    }
    if (((bits & 1073741824) != 0) || ((bits & 536870912) != 0)) {
      camX = Camera.viewX;
      camY = Camera.viewY;
    }
    Camera.setViewOffset(camX, camY);
    // Without any latched mode bit the input is one-shot, so the next call falls back to inputB.
    if (((bits & 33554432) == 0) && ((bits & 67108864) == 0) &&
        ((bits & 134217728) == 0) && ((bits & 268435456) == 0) &&
        ((bits & 1073741824) == 0) && ((bits & 536870912) == 0)) {
      inputA = 0;
    }
  }

  // keeps the actor within 120 pixels of the view centre
  private void clampToView() {
    // Keeps the actor within 120 pixels of Camera.viewX, inset by the sprite's leading-edge
    // offset. Example: viewX 200 and edge -10 give a left limit of 90 pixels. Clamping happens
    // only while moving toward that edge, so the actor can still walk away.
    short edgeOffset = facingDir() == 1 ? sprite.attributes[0] : sprite.attributes[2];
    if ((xPos <= ((Camera.viewX - 120 +
        Math.abs(edgeOffset)) <<
        8)) &&
        (xSpeed <= 0)) {
      xPos = ((Camera.viewX - 120 +
          Math.abs(edgeOffset)) <<
          8);
      xAccel = 0;
      xSpeed = 0;
    } else if ((xPos >= ((Camera.viewX + 120 -
        Math.abs(edgeOffset)) <<
        8)) &&
        (xSpeed >= 0)) {
      xPos = ((Camera.viewX + 120 -
          Math.abs(edgeOffset)) <<
          8);
      xAccel = 0;
      xSpeed = 0;
    }
  }

  /**
   * Same clamp as clampToView, but against bounds[0] and bounds[2] in pixels.
   */
  public final void clampToBounds(short[] bounds) {
    getFrameBounds(1, sharedBoundsA);

    short edgeOffset = facingDir() == 1 ? sprite.attributes[0] : sprite.attributes[2];
    if ((xPos <= ((bounds[0] + Math.abs(edgeOffset)) <<
        8)) &&
        (xSpeed <= 0)) {
      xPos = ((bounds[0] + Math.abs(edgeOffset)) <<
          8);
      xAccel = 0;
      xSpeed = 0;
    } else if ((xPos >= ((bounds[2] -
        Math.abs(edgeOffset)) <<
        8)) &&
        (xSpeed >= 0)) {
      xPos = ((bounds[2] -
          Math.abs(edgeOffset)) <<
          8);
      xAccel = 0;
      xSpeed = 0;
    }
  }

  public final void decrementCooldown() {
    cooldown -= 1;
    if (cooldown <= 0) {
      cooldown = 0;
    }
  }

  /**
   * Shifts the position by attribute xAxis and/or yAxis (-1 skips an axis), switches animation,
   * then subtracts the same attributes read again. If the new animation's attributes differ, the
   * net move is old minus new, which keeps that reference point in place.
   */
  public final void animateWithOffset(int animation, int xAxis, int yAxis) {
    if (xAxis != -1) {
      xPos += sprite.attributes[xAxis] << 8;
    }
    if (yAxis != -1) {
      yPos += sprite.attributes[yAxis] << 8;
    }
    setAnimation(animation);
    if (xAxis != -1) {
      xPos -= sprite.attributes[xAxis] << 8;
    }
    if (yAxis != -1) {
      yPos -= sprite.attributes[yAxis] << 8;
    }
  }

  /**
   * Clears the per-tick movement requests and widens the limit box, so the next sweep is not
   * clipped.
   */
  public final void resetMotion() {
    actionFlags = 0;
    pendingMove = 0;
    pathStepX = 0;
    pathStepY = 0;
    resetCollisionBox(null);
  }

  private void resetCollisionBox(short[] source) {
    boxB[0] = -32767;
    boxB[1] = -32767;
    boxB[2] = 32767;
    boxB[3] = 32767;
    boxValid = false;
  }

  /**
   * Moves one tick. With actionFlags bit 0x1000000 it sweeps the leading box edges across tiles,
   * snaps at blocking tiles, settles onto floors and slopes, and stores the result in velX/velY,
   * then refreshes contact flags. Without that bit it moves by raw speed. Bit 32 freezes the
   * actual move.
   */
  public final void moveWithCollision() {
    if ((actionFlags & 16777216) != 0) {
      pathStepY = 0;
      getFrameBounds(1, boxA);
      // An empty body box has nothing to collide, so velX and velY keep their previous values.
      if ((boxA[0] != boxA[2]) && (boxA[1] != boxA[3])) {
        int deltaX = xSpeed + pendingMove;
        int deltaY = ySpeed;

        // When the actor stands still vertically with actionFlags bit 1, a 20-pixel downward probe
        // (5120 >> 8) is swept to find ground.
        if ((ySpeed == 0) && ((actionFlags & 1) != 0)) {
          pathStepY |= 1;
          deltaY = 5120;
        }
        // index of the leading box edge: 0/2 horizontally, 1/3 vertically
        int xColIdx = deltaX >= 0 ? 2 : 0;
        int yColIdx = deltaY >= 0 ? 3 : 1;
        System.arraycopy(boxA, 0, workBox, 0, 4);
        // Only the leading edges advance, so workBox spans both the old box and the destination.
        workBox[xColIdx] += deltaX >> 8;
        workBox[yColIdx] += deltaY >> 8;

        int snapFlags = 0;
        if ((workBox[xColIdx] != boxA[xColIdx]) || (workBox[yColIdx] != boxA[yColIdx])) {
          // A valid limit box clamps edges that leave it; it is then reset so the clamp applies
          // once.
          if (boxValid) {
            if ((workBox[xColIdx] < boxB[0]) ||
                (workBox[xColIdx] > boxB[2])) {
              workBox[xColIdx] = boxB[xColIdx];
              snapFlags = 4;
            }

            if ((workBox[yColIdx] < boxB[1]) ||
                (workBox[yColIdx] > boxB[3])) {
              workBox[yColIdx] = boxB[yColIdx];
              snapFlags |= 8;
            }
            resetCollisionBox(null);
          }
          // sweep the 16 pixel tiles between the old and the new box
          int startX = boxA[xColIdx] >> 4;
          int backX = boxA[2 - xColIdx] >> 4;
          int endX = workBox[xColIdx] >> 4;
          // Moving down starts one pixel below the bottom edge (yColIdx >> 1 is 1 for edge 3), so
          // a tile the box already touches is not counted.
          int startY = (boxA[yColIdx] + (yColIdx >> 1)) >> 4;
          int backY = boxA[4 - yColIdx] >> 4;
          int endY = workBox[yColIdx] >> 4;
          // Scan steps are +1 or -1: edge index 2 gives +1 and 0 gives -1 on x; 3 gives +1 and 1
          // gives -1 on y.
          int xScanDir = xColIdx - 1;
          int yScanDir = yColIdx - 2;
          // Columns inside the box are checked only in rows the edge newly enters, and only for
          // vertical blocking. Columns from the leading x edge onward are checked in every row for
          // walls, and for floors from startY on. Without vertical motion only leading columns are
          // scanned.
          boolean finished = startY == endY;
          int scanTileX = finished ? startX : backX;
          int scanEndX = endX + xScanDir;
          int scanEndY = endY + yScanDir;
          // nearWall records a downward sweep; checkTileCollision then counts kind 17 tiles as
          // floor.
          nearWall = yScanDir == 1;
          scan:
          while (scanTileX != scanEndX) {
            if (!finished) {
              finished = scanTileX == startX;
            }
            boolean xScanDone = !finished;
            int scanTileY = finished ? backY : startY;
            while (scanTileY != scanEndY) {
              if (!xScanDone) {
                xScanDone = scanTileY == startY;
              }
              int tileFlags = 1 << GameState.tileMap
                  .getCellKind(scanTileX, scanTileY);
              int blockHint = 0;
              if ((tileFlags & horizontalBlockMask) != 0) {
                blockHint = 4;
              }
              if ((tileFlags & verticalBlockMask) != 0) {
                blockHint |= 8;
              }
              if ((tileFlags & platformMask) != 0) {
                blockHint |= 512;
              }
              if (xScanDone &&
                  (((blockHint & 8) != 0) ||
                      (((blockHint & 512) != 0) && (yScanDir == 1)))) {
                snapFlags |= 8;
                // A vertical hit snaps the y edge to the tile border and shortens the row range
                // for the remaining columns.
                workBox[yColIdx] = (short) (((scanTileY + snapTileOffset[yColIdx]) << 4) +
                    snapPixelOffset[yColIdx]);
                scanEndY = scanTileY + yScanDir;
                break;
              }
              if (finished && ((blockHint & 4) != 0)) {
                snapFlags |= 4;
                // A horizontal hit snaps the x edge and ends the whole sweep, since nothing beyond
                // that wall can be reached.
                workBox[xColIdx] = (short) (((scanTileX + snapTileOffset[xColIdx]) << 4) +
                    snapPixelOffset[xColIdx]);
                break scan;
              }
              scanTileY += yScanDir;
            }
            scanTileX += xScanDir;
          }
        }
        pathStepY |= snapFlags;

        prevBox[0] = boxA[0];
        prevBox[1] = boxA[1];
        prevBox[2] = boxA[2];
        prevBox[3] = boxA[3];

        lastBox[0] = workBox[0];
        lastBox[1] = workBox[1];
        lastBox[2] = workBox[2];
        lastBox[3] = workBox[3];
        // Pixel distance the leading edges actually moved after snapping.
        int deltaXMove = lastBox[xColIdx] - prevBox[xColIdx];
        int deltaYMove = lastBox[yColIdx] - prevBox[yColIdx];

        // Floors are searched only while not moving up, at the origin point after this tick's
        // move.
        if (ySpeed >= 0) {
          int checkX = (xPos >> 8) + deltaXMove;
          int checkY = (yPos >> 8) + deltaYMove;
          // surface height under (checkX, checkY), -1 when there is no floor
          int floorY;
          floorSearch: {
            int cellX = checkX >> 4;
            int cellY = checkY >> 4;
            int kind = GameState.tileMap.getCellKind(cellX, cellY);
            int tileMask = 1 << kind;
            // If the point's cell has no floor shape, the cell one pixel lower is tried; if
            // neither has one, floorY is -1 and the fall continues.
            if ((tileMask & 5104) == 0) {
              cellY = (checkY + 1) >> 4;
              kind = GameState.tileMap.getCellKind(cellX, cellY);
              tileMask = 1 << kind;
              if ((tileMask & 5104) == 0) {
                floorY = -1;
                break floorSearch;
              }
            } else if ((tileMask & 128) != 0) {
              // For kind 7 the cell above is checked first, so a stacked surface is found; if that
              // cell has no floor, the original cell is used.
              kind = GameState.tileMap.getCellKind(cellX, --cellY);
              tileMask = 1 << kind;
              if ((tileMask & 5104) == 0) {
                cellY++;
                kind = GameState.tileMap.getCellKind(cellX, cellY);
                tileMask = 1 << kind;
              }
            }
            if ((tileMask & 4976) != 0) {
              // sloped tile
              int adjXPos = checkX & 15;
              // The x offset is mirrored unless the cell's last flags hold 0x80, which turns one
              // slope shape into both orientations.
              if ((TileMap.lastFlags & 128) == 0) {
                adjXPos = 16 - adjXPos;
                pathStepY |= 64;
              } else {
                pathStepY |= 128;
              }
              if ((tileMask & 112) != 0) {
                // Example: cellY 3, kind 5, x offset 8 give 64 - (16+8)/3 = 56, so this slope
                // rises one pixel per three across three tiles.
                floorY = ((cellY + 1) << 4) - (((6 - kind) << 4) + adjXPos) / 3;
              } else if ((tileMask & 768) != 0) {
                floorY = ((cellY + 1) << 4) - (((9 - kind) << 4) + adjXPos) / 2;
                pathStepY |= 256;
              } else {
                floorY = ((cellY + 1) << 4) - adjXPos;
              }
            } else {
              floorY = cellY << 4;
            }
          }

          // Brings the origin to one pixel above the surface, which pulls the actor down onto
          // slopes as it walks across them.
          if (floorY >= 0) {
            deltaYMove += floorY - checkY - 1;
            pathStepY |= 8;
          }
        }

        // When no snap changed the pixel move, the full 8.8 velocity is kept so sub-pixel speed is
        // not lost; otherwise the clipped pixel distance is used.
        if ((deltaX >> 8) == deltaXMove) {
          velX = deltaX;
        } else {
          velX = deltaXMove << 8;
        }

        if ((deltaY >> 8) == deltaYMove) {
          velY = deltaY;
        } else {
          velY = deltaYMove << 8;
        }
      }

      // The box is projected by the scaled velocity so that the contact flags describe where the
      // actor will be after this tick.
      getFrameBounds(1, sharedBoundsA);

      if (velX != 0) {
        sharedBoundsA[0] += scaleSpeed(velX) >> 8;
        sharedBoundsA[2] += scaleSpeed(velX) >> 8;
      }
      if (velY != 0) {
        sharedBoundsA[1] += scaleSpeed(velY) >> 8;
        sharedBoundsA[3] += scaleSpeed(velY) >> 8;
      }
      checkTileCollision(sharedBoundsA,
          facingDir());
    } else {
      pathStepY = 0;
      velX = xSpeed;
      velY = ySpeed;
    }

    if ((actionFlags & 32) == 0) {
      xPos += scaleSpeed(velX);
      yPos += scaleSpeed(velY);
      xSpeed += scaleSpeed(xAccel);
      ySpeed += scaleSpeed(yAccel);
    }

    // onTick is an override point that runs after every move, before the pending push is cleared.
    onTick();
    pendingMove = 0;
    pathStepX = 0;
  }

  /**
   * Updates speed before position, so a new acceleration affects the position in the same step.
   */
  public void applySpeed() {
    xSpeed += scaleSpeed(xAccel);
    ySpeed += scaleSpeed(yAccel);
    xPos += scaleSpeed(xSpeed);
    yPos += scaleSpeed(ySpeed);
  }

  /**
   * Drops the actor by up to 100 pixels (25600 >> 8) in one collision-checked step, which snaps it
   * onto the floor below. It is skipped in action 126.
   */
  public final void fallStep() {
    if (action == 126) {
      return;
    }
    ySpeed = 25600;
    moveWithCollision();
    ySpeed = 0;
  }

  /**
   * Mirrors the box so that it stays in the same place on screen. Example: left -8 and right 12 at
   * x give x-8..x+12; x moves by 4 and the new edges -12 and 8 give the same span. Motion on x is
   * reversed as well.
   */
  public final void flipFacing() {
    short left = sprite.attributes[0];
    short right = sprite.attributes[2];
    xPos += (left + right) << 8;
    sprite.setAttribute(0, -right);
    sprite.setAttribute(2, -left);
    short attr8 = sprite.attributes[8];
    short attr9 = sprite.attributes[9];
    sprite.setAttribute(8, -attr8);
    sprite.setAttribute(9, -attr9);
    short attr4 = sprite.attributes[4];
    short attr6 = sprite.attributes[6];
    sprite.setAttribute(4, -attr4);
    sprite.setAttribute(6, -attr6);
    turn(-facingDir());
    sprite.setDirection(facingDir());
    xSpeed = -xSpeed;
    xAccel = -xAccel;
  }

  public final void clearStateFlags() {
    hitWall = false;
    hitRightWall = false;

    hitCeiling = false;
    hitFloor = false;
    edgeFlag = false;
    atRightEdge = false;
    solidFlag = false;
    atLeftEdge = false;
    atTopEdge = false;
    hitLeftWall = false;
  }

  /**
   * Sets the contact flags for a pixel box facing direction, reading tile kinds straight from
   * cellKinds. It checks the column ahead, the floor row, the column behind and the ceiling row,
   * and returns early when the box leaves the map vertically or stands on kind 14.
   */
  public final void checkTileCollision(short[] box, int direction) {
    clearStateFlags();
    TileMap tileMap = GameState.tileMap;
    // Past the vertical map range, row indexes would leave cellKinds, so only hitWall is reported.
    if ((box[3] >= (tileMap.pixelHeight - 1)) ||
        ((box[3] <= 0))) {
      hitWall = true;
      return;
    }
    if ((box[1] <= 0)) {
      box[1] = 1;
    }
    // A box touching the map's left or right edge counts as blocked behind or ahead, depending on
    // direction.
    if ((box[0] <= 1)) {
      if ((direction > 0)) {
        hitRightWall = true;
      } else {
        hitLeftWall = true;
      }
    }
    if ((box[2] >= (tileMap.pixelWidth - 1))) {
      if ((direction < 0)) {
        hitRightWall = true;
      } else {
        hitLeftWall = true;
      }
    }
    // Tile columns and rows of the edges; the out values are the tiles one pixel beyond each edge.
    int leftCol = box[0] / 16;
    int rightCol = box[2] / 16;
    int topRow = box[1] / 16;
    int bottomRow = box[3] / 16;
    int midX = (box[0] + box[2]) / 32;
    int midY = (box[1] + box[3]) / 32;
    int outLeft = (box[0] - 1) / 16;
    int outRight = (box[2] + 1) / 16;
    int outTop = (box[1] - 1) / 16;
    int outBottom = (box[3] + 1) / 16;
    int forwardEdge;
    int backwardEdge;
    int forwardOut;
    int backwardOut;

    if ((direction > 0)) {
      forwardEdge = rightCol;
      backwardEdge = leftCol;
      forwardOut = outRight;
      backwardOut = outLeft;
    } else {
      forwardEdge = leftCol;
      backwardEdge = rightCol;
      forwardOut = outLeft;
      backwardOut = outRight;
    }

    int rowBase = topRow * tileMap.columns;
    int bottomRowBase = bottomRow * tileMap.columns;
    int tileAtCenterBottom = tileMap.cellKinds[bottomRowBase + midX];
    if ((tileAtCenterBottom & 63) == 14) {
      hitWall = true;
      return;
    }

    int tile;
    // tiles just ahead of the actor
    int col = rowBase + forwardOut;
    for (int row = topRow - 1; row != bottomRow;) {
      row++;
      tile = tileMap.cellKinds[col];
      // Kind 10 directly ahead in any body row blocks forward movement.
      if ((tile & 127) == 10) {
        hitLeftWall = true;
      }
      col += tileMap.columns;
    }

    col = rowBase + forwardOut;
    for (int row = topRow - 1; row != midY;) {
      row++;
      tile = tileMap.cellKinds[col];
      // Kind 11 ahead in the upper half with an open tile above it sets solidFlag.
      if (((tile & 63) == 11) &&
          ((tileMap.cellKinds[col -
              tileMap.columns] & 127) < 10)) {
        solidFlag = true;
      }
      col += tileMap.columns;
    }

    // tiles under the feet
    int colPtr = bottomRowBase + forwardEdge;
    // A box whose bottom sits on a tile border reads the row below, where the floor is.
    if (outBottom > bottomRow) {
      colPtr += tileMap.columns;
    }

    // Visits forwardEdge through backwardEdge inclusive. With forward 5, backward 3 and direction
    // 1, c goes 5, 4, 3.
    for (int c = forwardEdge + direction;
        c != backwardEdge;) {
      c -= direction;
      tile = tileMap.cellKinds[colPtr];
      if ((tile & 63) == 11) {
        wallDir = (tileMap.cellKinds[colPtr +
            direction] & 63) < 10 ? -direction : direction;
      }

      // Floor counts for kinds 10 and up except 17, for solid shapes, or for 17 during a downward
      // sweep. The end flags record whether the front or back column supports the actor.
      if ((((tile & 127) >= 10) && ((tile & 127) != 17)) ||
          isSolidTile(tile) ||
          (nearWall && ((tile & 127) == 17))) {
        hitFloor = true;
        if (c == forwardEdge) {
          edgeFlag = true;
        }
        if (c == backwardEdge) {
          atRightEdge = true;
        }
        if ((tile & 63) == 14) {
          hitWall = true;
        }
      }
      colPtr -= direction;
    }

    // tiles just behind the actor
    col = rowBase + backwardOut;
    for (int row = topRow - 1; row != bottomRow;) {
      row++;
      tile = tileMap.cellKinds[col];
      // Any kind 10 or above behind the actor sets hitRightWall, which means blocked behind.
      if ((tile & 127) >= 10) {
        hitRightWall = true;
      }
      col += tileMap.columns;
    }

    // tiles above the head
    int ceilingPtr = rowBase + forwardEdge;
    // A box whose top sits on a tile border reads the row above.
    if ((outTop < topRow)) {
      ceilingPtr -= tileMap.columns;
    }

    for (int c = forwardEdge + direction;
        c != backwardEdge;) {
      c -= direction;
      tile = tileMap.cellKinds[ceilingPtr];
      if (((tile & 63) == 11) &&
          ((tileMap.cellKinds[ceilingPtr + direction] &
              63) >= 10) &&
          (c != backwardEdge)) {
        solidFlag = true;
      }

      if (((tile & 127) >= 10) &&
          ((tile & 127) != 17)) {
        hitCeiling = true;
      }
      ceilingPtr -= direction;
    }

    // After the loop, ceilingPtr + direction points at the back ceiling column; a blocking tile
    // there cancels solidFlag.
    if ((hitCeiling) && (solidFlag)) {
      tile = tileMap.cellKinds[ceilingPtr + direction];
      if ((tile & 127) >= 10) {
        solidFlag = false;
      }
    }
  }

  /**
   * Kinds 4 through 9, and 12, in the low six bits.
   */
  public static boolean isSolidTile(int tile) {
    if (((tile & 63) >= 4) &&
        ((tile & 63) <= 9) ||
        ((tile & 63) == 12)) {
      return true;
    }
    return false;
  }

  /**
   * Tests this actor's attack box against the other's body box, so a.overlaps(b) asks whether a's
   * attack reaches b.
   */
  public final boolean overlaps(Actor other) {
    if (other == null) {
      return false;
    }
    getFrameBounds(2, sharedBoundsA);
    other.getFrameBounds(1, sharedBoundsB);
    return CollisionChecker.rectsOverlap(sharedBoundsA,
        sharedBoundsB);
  }

  /**
   * Called on the victim with the attacker as other. It records the attacker's frame data and
   * facing for update to apply. Class flag 2 on the victim cancels the push on both actors.
   */
  public final void collideWith(Actor other) {
    for (int i = 0; i < hitInfo.length; i++) {
      hitInfo[i] = 255;
    }
    hitInfo[0] = other.sprite
        .getLayer(other.animId, other.sprite.sequenceIndex);

    hitInfo[1] = other.getHitPause();

    if (hasClassFlag(2)) {
      other.hitInfo[2] = 0;
      hitInfo[2] = 0;
    } else {
      hitInfo[2] = other.getPushDistance() *
          other.facingDir();
    }
    // Damage is the frame's subtype plus the attacker's stats[5].
    hitInfo[3] = other.sprite
        .getSubtype(other.animId, other.sprite.sequenceIndex) +
        other.stats[5];
    hitInfo[4] = other.facingDir();
  }

  private int getHitPause() {
    return sprite.getSlot(animId, sprite.sequenceIndex);
  }

  private int getPushDistance() {
    return sprite.getGroup(animId, sprite.sequenceIndex);
  }

  public final void syncFrame() {
    sprite.repeatCount = getHitPause();
  }

  /**
   * True only on the first tick of a frame marked for collision, so a hit lands once per frame and
   * not on every tick.
   */
  public final boolean isAnimDone() {
    if (sprite == null) {
      return false;
    }

    if ((sprite
        .hasCollision(animId, sprite.sequenceIndex)) &&
        (sprite.tick == 0)) {
      return true;
    }
    return false;
  }

  public void onTick() {}

  /**
   * Tests the other actor's body against the rectangle stored in this actor's record, which is
   * read through slotIndex when the id is -1.
   */
  public final boolean canSee(Actor other) {
    other.getFrameBounds(1, sharedBoundsA);

    if (actorId == -1) {
      readBounds(slotIndex, sharedBoundsB);
    } else {
      readBounds(actorId, sharedBoundsB);
    }
    return CollisionChecker.rectsOverlap(sharedBoundsA,
        sharedBoundsB);
  }

  /**
   * Returns the requested side bits (4 front, 8 back, 1 top, 2 bottom) whose boxes overlap. While
   * the actors approach on that axis, the touching edges are first extended by their velocities.
   * Bit 16 tests even when they are not approaching.
   */
  public final int collisionMask(Actor other, int flags) {
    int result = 0;
    other.getFrameBounds(1, sharedBoundsA);

    getFrameBounds(1, sharedBoundsB);
    boolean force = (flags & 16) != 0;

    // The approach test depends on facing, so bit 4 always means this actor's front side.
    if ((flags & 4) == 4) {
      int otherEdge;
      int ownEdge;
      boolean approaching;
      if (!hasFlag(-2147483647)) {
        approaching = !(other.velX >= 0 && velX <= 0 ||
            other.xPos < xPos);
        otherEdge = 0;
        ownEdge = 2;
      } else {
        approaching = !(other.velX <= 0 && velX >= 0 ||
            other.xPos > xPos);
        otherEdge = 2;
        ownEdge = 0;
      }

      if ((force) || (approaching)) {
        if (approaching) {
          sharedBoundsA[otherEdge] += other.velX >> 8;
          sharedBoundsB[ownEdge] += velX >> 8;
        }

        if (CollisionChecker.rectsOverlap(sharedBoundsA,
            sharedBoundsB)) {
          result = 4;
        }
        // Edges are restored right away, because the next test reuses the same shared boxes.
        if (approaching) {
          sharedBoundsA[otherEdge] -= other.velX >> 8;
          sharedBoundsB[ownEdge] -= velX >> 8;
        }
      }
    }

    if ((flags & 8) == 8) {
      int otherEdge;
      int ownEdge;
      boolean approaching;
      if (!hasFlag(-2147483647)) {
        approaching = !(other.velX <= 0 && velX >= 0 ||
            other.xPos > xPos);
        otherEdge = 2;
        ownEdge = 0;
      } else {
        approaching = !(other.velX >= 0 && velX <= 0 ||
            other.xPos < xPos);
        otherEdge = 0;
        ownEdge = 2;
      }

      if ((force) || (approaching)) {
        if (approaching) {
          sharedBoundsA[otherEdge] += other.velX >> 8;
          sharedBoundsB[ownEdge] += velX >> 8;
        }

        if (CollisionChecker.rectsOverlap(sharedBoundsA,
            sharedBoundsB)) {
          result |= 8;
        }
        if (approaching) {
          sharedBoundsA[otherEdge] -= other.velX >> 8;
          sharedBoundsB[ownEdge] -= velX >> 8;
        }
      }
    }

    if ((flags & 1) == 1) {
      boolean approaching = !(other.velY <= 0 &&
          velY >= 0 ||
          (yPos >> 8) +
              (sprite.attributes[1] +
                  sprite.attributes[3]) / 2 <
              (other.yPos >> 8) +
                  other.sprite.attributes[3]);

      if ((force) || (approaching)) {
        if (approaching) {
          sharedBoundsA[3] += other.velY >> 8;
          sharedBoundsB[1] += velY >> 8;
        }

        if (CollisionChecker.rectsOverlap(sharedBoundsA,
            sharedBoundsB)) {
          result |= 1;
        }

        if (approaching) {
          sharedBoundsA[3] -= other.velY >> 8;
          sharedBoundsB[1] -= velY >> 8;
        }
      }
    }

    if ((flags & 2) == 2) {
      boolean approaching = !(other.velY >= 0 &&
          velY <= 0 ||
          (yPos >> 8) +
              (sprite.attributes[3] +
                  sprite.attributes[1]) / 2 >
              (other.yPos >> 8) +
                  other.sprite.attributes[1]);

      if ((force) || (approaching)) {
        // The bottom test also widens both boxes horizontally by their velocities, so a diagonal
        // landing still counts.
        if (velX > 0) {
          sharedBoundsB[2] += velX >> 8;
        } else if (velX < 0) {
          sharedBoundsB[0] += velX >> 8;
        }
        if (other.velX > 0) {
          sharedBoundsA[2] += other.velX >> 8;
        } else if (other.velX < 0) {
          sharedBoundsA[0] += other.velX >> 8;
        }

        if (approaching) {
          sharedBoundsA[1] += other.velY >> 8;
          sharedBoundsB[3] += velY >> 8;
        }

        if (CollisionChecker.rectsOverlap(sharedBoundsA,
            sharedBoundsB)) {
          result |= 2;
        }

        if (approaching) {
          sharedBoundsA[1] -= other.velY >> 8;
          sharedBoundsB[3] -= velY >> 8;
        }
      }
    }
    return result;
  }

  /**
   * Runs one tick of hit handling and returns false when the actor should skip the rest of its
   * tick. It resolves battle hits outside the listed modes, applies any pending received hit, then
   * applies the self-push of the current attack frame.
   */
  public boolean update() {
    if (GameState.mode == 2) {
      return false;
    }

    if ((GameState.mode != 16) &&
        (GameState.mode != 19) &&
        (GameState.mode != 15) &&
        (GameState.mode != 17) &&
        (GameState.mode != 18) &&
        (Battle.animCount == 0) &&
        (Battle.stunCount == 0) &&
        (level >= 0) &&
        (!dead) &&
        (!Battle.paused)) {

      Battle.resolveHit(this);
      // The action pair recorded by setAction lasts only until this point.
      stats[25] = -1;

      stats[26] = -1;
      if (dead) {
        return false;
      }
    }

    if (hasFlag(-2147483616)) {
      return false;
    }

    // Bit 0x800000 is set on the victim by hitHero or hitOverlappingActors; it is consumed once
    // here.
    if (hasFlag(1082130432)) {
      clearFlags(1082130432);
      int damage = hitInfo[3];

      if (applyDamage(damage)) {
        setAnimation(0);
        pushDirection = hitInfo[4];
        sprite.repeatCount = hitInfo[1];
        // Actors with class flag 8 get knockback as pendingMove, which runs through the collision
        // sweep; others are moved directly and may end up inside walls.
        if (hasClassFlag(8)) {
          pendingMove = hitInfo[2] << 8;
        } else {
          xPos += hitInfo[2] << 8;
        }

        if (Camera.useMapBounds) {
          clampToBounds(Camera.viewRect);
        }
      }
    }

    int facing;

    // On a collision frame with a push value, the attacker moves itself along its facing, or along
    // the last hit direction when it has one.
    if ((isAnimDone()) && (getPushDistance() != 0)) {
      facing = pushDirection == 0 ? facingDir() :
          pushDirection;
      if (hasClassFlag(8)) {
        pendingMove = (getPushDistance() << 8) *
            facing;
      } else {
        xPos += (getPushDistance() << 8) *
            facing;
      }
    }
    return true;
  }

  /**
   * If this actor's attack box is non-empty and the frame is a collision frame, it hits the hero
   * on overlap by flagging the hero and filling the hero's hitInfo.
   */
  public final void hitHero() {
    getFrameBounds(2, sharedBoundsA);
    if ((sharedBoundsA[0] == sharedBoundsA[2]) ||
        (sharedBoundsA[1] == sharedBoundsA[3])) {
      return;
    }
    if (!isAnimDone()) {
      return;
    }

    if (overlaps(GameState.hero)) {
      syncFrame();
      GameState.hero
          .addFlags(1082130432);
      GameState.hero.collideWith(this);
    }
  }

  public void render(Graphics g) {
    if (sprite == null) {
      return;
    }
    sprite.setPosition(xPos >> 8, yPos >> 8);
    sprite.draw(g, null);
    drawOverlay(g);
  }

  /**
   * Returns a new two-element array on each call, sharing the static spriteData.
   */
  public byte[][] getSpriteData() {
    byte[][] data = {
        spriteData, new byte[0]
    };
    return data;
  }

  /**
   * Draws each floating text and ages it by one step. The entry strings are parsed and rewritten
   * on each call, and an entry is dropped once its duration reaches 6.
   */
  public final void drawMessages(Graphics g, int screenX, int screenY) {
    if (messages.size() == 0) {
      return;
    }
    for (int i = 0; i < messages.size(); i++) {
      String[] entry = (String[]) messages
          .elementAt(i);
      int duration = Integer.parseInt(entry[1]);
      int styleType = Integer.parseInt(entry[2]);
      int posX = Integer.parseInt(entry[3]);
      int posY = Integer.parseInt(entry[4]);
      int baseCount = Integer.parseInt(entry[5]);
      int speedY = Integer.parseInt(entry[6]);
      int speedX = Integer.parseInt(entry[7]);

      // Texts starting with "-" are drawn as moving digits; any other text rises above screenX and
      // screenY.
      if (entry[0].startsWith("-")) {
        // numbers starting with '-' float away from the actor
        duration++;
        if (styleType == 0) {
          posX += speedX;
          // adjustSpeed adds 4, so a speed of -10 becomes -6, -2 and then 2: the number rises,
          // then falls.
          speedY = adjustSpeed(speedY);
          posY += speedY;
          CollisionChecker.drawDigits(g, null,
              String.valueOf(entry[0]),
              new int[] {
                  0, posX,
                  posY,
                  0, 0
              }, 20);
        } else {
          posX += speedX;
          speedY = adjustSpeed(speedY);
          posY += speedY;
          CollisionChecker.drawDigits(g, null,
              String.valueOf(entry[0]),
              new int[] {
                  0, posX,
                  posY, 0, 10
              }, 20);
        }
      } else {
        duration++;
        // A negative starting duration delays the first draw.
        if (duration > 0) {
          CollisionChecker.drawText(g,
              entry[0],
              screenX,
              (screenY - 70) -
                  (duration << 1),
              Graphics.HCENTER | Graphics.BOTTOM, 15979870);
        }
      }
      messages.removeElementAt(i);
      if (duration < 6) {
        entry[1] = String.valueOf(duration);
        entry[2] = String.valueOf(styleType);
        entry[3] = String.valueOf(posX);
        entry[4] = String.valueOf(posY);
        entry[5] = String.valueOf(baseCount);
        entry[6] = String.valueOf(speedY);
        entry[7] = String.valueOf(speedX);
        messages.insertElementAt(entry, i);
      } else {
        // After removal the next entry slides into index i, so i is stepped back to keep it from
        // being skipped.
        i--;
      }
    }
  }

  /**
   * (v << 8) + 1152 shifted back down is exactly v + 4, because the fractional 128 is dropped.
   */
  private static int adjustSpeed(int value) {
    int adjusted = (value << 8) +
        (256 * 4 + 128);
    return adjusted >> 8;
  }

  public final void clampStats() {
    if (stats[3] < 0) {
      stats[3] = 0;
    } else if (stats[3] > stats[4]) {
      stats[3] = stats[4];
    }
    if (stats[1] < 0) {
      stats[1] = 0;
    } else if (stats[1] > stats[2]) {
      stats[1] = stats[2];
    }
  }

  /**
   * Creates the overlay sprite only when the layer changes to a value other than -1 and none
   * exists yet. It is placed at the box's horizontal centre, 20 pixels above its top.
   */
  public final void setLayer(int newLayer) {
    if (layer != newLayer) {
      layer = newLayer;
      if (layer != -1) {
        if (floatingText == null) {
          floatingText = new Sprite(
              GameData.animations[GameData.defaultAnimId],
              (xPos >> 8) +
                  ((sprite.attributes[0] +
                      sprite.attributes[2]) / 2),
              (yPos >> 8) +
                  sprite.attributes[1] - 20,
              layer);
        }
      }
    }
  }

  /**
   * When drawSprite reports the overlay finished, it is discarded and the layer reset, so a later
   * setLayer with the same value builds a new one.
   */
  public final void drawOverlay(Graphics g) {
    if (floatingText == null) {
      return;
    }

    if (GameState.drawSprite(g, floatingText)) {
      floatingText = null;
      layer = -1;
    }
  }

  /**
   * Spends the knockback budget by the distance moved. Once both axes reach zero, the stun ends
   * and the global stun count drops; while stunned, the camera follows and the actor moves with
   * collision.
   */
  public final void updateFriction() {
    if (xSpeed == 0) {
      hitStunX = 0;
    } else {
      hitStunX -= Math.abs(xSpeed);
    }

    if (hitStunX <= 0) {
      hitStunX = 0;
    }
    if (ySpeed == 0) {
      hitStunY = 0;
    } else {
      hitStunY -= Math.abs(ySpeed);
    }

    if (hitStunY <= 0) {
      hitStunY = 0;
    }

    if (hitStunX <= 0 &&
        hitStunY <= 0) {
      stunned = false;
      Battle.stunCount--;
    }
    if (!stunned) {
      return;
    }

    if (Camera.mapLayer != null) {
      Camera.mapLayer.updateCamera();
    } else {
      GameState.hero.updateCamera();
    }
    moveWithCollision();
  }

  /**
   * Advances an attack: it waits attackDelay calls, switches to attackAnim once (attackDelay
   * becomes -1), then counts attackTicks down on each sprite flag 4. At zero it releases the
   * battle animation count and plays the queued frame, or holds the last frame of the current
   * animation.
   */
  public final void updateTimers() {
    if (!attacking) {
      return;
    }

    if (attackDelay > 0) {
      attackDelay -= 1;
      return;
    }

    if (attackAnim > 0 &&
        attackDelay == 0) {
      attackDelay = -1;

      sprite.clearFlags(15);
      setAnimation(attackAnim);
    }

    updateAnimation();
    if ((attackTicks > 0) &&
        (sprite.hasFlag(4))) {
      attackTicks -= 1;

      if (attackTicks > 0) {
        // Flag 4 is cleared only while more ticks remain, so the final one stays visible to other
        // code.
        sprite.clearFlags(4);
      }
    }

    if (attackTicks == 0) {
      attacking = false;
      Battle.animCount--;
      if (attackQueued) {
        setAnimation(attackFrame);
      } else {
        int idleFrame = sprite.getActionLength(animId) - 1;
        sprite.start(animId, idleFrame, 1);
      }
    }
    if (Camera.mapLayer != null) {
      Camera.mapLayer.updateCamera();
    } else {
      GameState.hero.updateCamera();
    }
  }

  /**
   * Class 0, or enabled screen effects, step one frame at a time; every other actor steps three.
   */
  public final int getFrameStep() {
    if (classId == 0) {
      return 1;
    }
    if (ScreenEffects.enabled) {
      return 1;
    }
    return 3;
  }

  /**
   * Creates an actor from template record triggerId. A coordinate of -1 copies the template's 8.8
   * position; other values are used as 8.8 as given. When no template actor is loaded, the new
   * actor is deactivated and null is returned.
   */
  public static Actor spawn(int triggerId, int spawnX,
      int spawnY, boolean facingFlag) {
    GameState.prepareSlot(triggerId);
    Actor created = GameState.acquireActor(-1, true);
    if (created == null) {
      return null;
    }

    if (GameState.idToIndex[triggerId] != -1) {
      Actor p = GameState.actors[GameState.idToIndex[triggerId]];
      if (spawnX == -1) {
        created.xPos = p.xPos;
      } else {
        created.xPos = spawnX;
      }

      if (spawnY == -1) {
        created.yPos = p.yPos;
      } else {
        created.yPos = spawnY;
      }
      created.animSpeed = p.animSpeed;

      created.classId = p.classId;
      created.animId = p.animId;

      created.level = p.level;
      created.typeId = created.classId < 0 ? -1 : GameData.classTypes[created.classId];

      if (p.hasFlag(-2147483584)) {
        created.invincible = true;
        created.addFlags(-2147483584);
      }

      if (p.hasFlag(-2147483520)) {
        created.addFlags(-2147483520);
      }
      // Facing is set before reset, so the animation that reset applies is already mirrored.
      created.turn(facingFlag ? -1 : 1);
      created.reset();
      // Must come after reset, which clears slotIndex.
      created.slotIndex = triggerId;
      if (created.animId != -1) {
        created.setAnimation(created.animId);
      }

      created.addFlags(-2147483640);

      created.addFlags(-2147483644);

      return created;
    }
    created.deactivate(false);
    return null;
  }

  /**
   * Applies delta as damage to stats[1]: 30 with delta 12 becomes 18, clamped to 0..stats[2]. A
   * roll below aggroRange turns the hit into aggro, unless the hero is in action 13. Returns false
   * only while cooldown is positive; otherwise it sets 0x100000 and returns true, even for zero
   * damage.
   */
  public boolean applyDamage(int delta) {
    if (cooldown > 0) {
      return false;
    }
    int hurt = -delta;
    if ((hurt < 0) && ((stats[1] > 0))
        && ((cooldown <= 0))) {

      if ((CollisionChecker.randomPercent(0, 100) < aggroRange) &&
          (GameState.hero.action != 13)) {
        aggro = true;
      } else {
        if (GameState.hero != this) {
          GameState.hero.getFrameBounds(2,
              sharedBoundsA);
        }
        stats[1] += hurt;
        if ((stats[1] <= 0)) {
          addFlags(1074790400);
        }
        if (stats[1] < 0) {
          stats[1] = 0;
        } else if (stats[1] > stats[2]) {
          stats[1] = stats[2];
        }
      }
    }

    addFlags(1074790400);
    return true;
  }

  /**
   * Refills stats 1 and 2 and 3 and 4 to 100, sets stats[5] to 1, stats[6] and stats[15] to 0, and
   * stats[19] to level.
   */
  public final void resetStats(int level) {
    stats[1] = stats[2] = defaultStat(0);
    stats[3] = stats[4] = defaultStat(1);
    stats[5] = defaultStat(2);
    stats[6] = defaultStat(3);
    stats[19] = (short) level;
    stats[15] = defaultStat(4);
  }

  private static short defaultStat(int index) {
    switch (index) {
      case 0:
        return 100;
      case 1:
        return 100;
      case 2:
        return 1;
      case 3:
        return 0;
      case 4:
        return 0;
      default:
        return 0;
    }
  }

  /**
   * Levels up once stats[7] is positive and at least stats[15], capped at 99. resetStats then sets
   * stats[15] back to 0.
   */
  public final boolean tryLevelUp() {
    if (stats[7] >= stats[15] && stats[7] > 0) {
      stats[7] = 0;
      stats[19]++;
      if (stats[19] >= 99) {
        stats[19] = 99;
      }
      resetStats(stats[19]);
      return true;
    }
    return false;
  }

  /**
   * Casts a ray from the body-box centre along (dx, dy) in steps of about two pixels. It stops at
   * tile kind 10 or 17, or outside the 240 by 320 camera area, and returns the first actor with
   * class flag 32 whose box holds the point.
   */
  public final Actor probeForward(int dx, int dy,
      boolean obeyWalls, int effectType) {
    if ((dx == 0) && (dy == 0)) {
      return null;
    }

    getFrameBounds(1, sharedBoundsA);
    // box centre in 8.8 fixed point
    int startX = (sharedBoundsA[0] + sharedBoundsA[2]) << 7;
    int startY = (sharedBoundsA[1] + sharedBoundsA[3]) << 7;
    int len = MathUtil.distance(dx, dy);
    // A unit vector in 8.8 times 512 (<< 9), so the ray is 512 pixels long for len as
    // MathUtil.distance returns it.
    int normX = ((dx << 8) / len) << 9;
    int normY = ((dy << 8) / len) << 9;
    boolean checkActors = true;
    int endY = startY + normY;
    int endX = startX + normX;
    int y = startY;
    int x = startX;
    int deltaX = 0;
    int deltaY = 0;
    int lastTileX = -1;
    int lastTileY = -1;
    int hitActorId = -2;

    // For a horizontal ray, dist is 512/2 = 256 steps of deltaX 512, which is two pixels each.
    int dist = (Math.max(Math.abs(endX - x),
        Math.abs(endY - y)) / 2) >> 8;

    if (dist > 0) {
      deltaX = (endX - x) / dist;
      deltaY = (endY - y) / dist;
    }

    steps:
    for (int i = 0; i < dist; i++) {
      int cellX = (x >> 8) / 16;
      int cellY = (y >> 8) / 16;

      // The tile and view check runs only when the ray enters a new cell.
      if ((cellX != lastTileX) ||
          (cellY != lastTileY)) {
        if ((GameState.tileMap.getCellKind(cellX, cellY) == 10) ||
            (GameState.tileMap.getCellKind(cellX, cellY) == 17) ||
            (x >> 8 <= Camera.cameraX) ||
            (x >> 8 >= Camera.cameraX + 240) ||
            (y >> 8 <= Camera.cameraY) ||
            (y >> 8 >= Camera.cameraY + 320)) {
          hitActorId = -1;
          break;
        }
        lastTileX = cellX;
        lastTileY = cellY;
      }
      if (checkActors) {
        for (int index = GameState.firstIndex;
            index >= 0;
            index = GameState.nextIndex[index]) {
          Actor actor = GameState.actors[index];
          if ((actor.hasClassFlag(32)) &&
              (actor != this) &&
              (x >=
                  actor.xPos +
                      (actor.sprite.attributes[0] << 8)) &&
              (x <=
                  actor.xPos +
                      (actor.sprite.attributes[2] << 8)) &&
              (y >=
                  actor.yPos +
                      (actor.sprite.attributes[1] << 8)) &&
              (y <=
                  actor.yPos +
                      ((actor.sprite.attributes[3] +
                          1) << 8))) {
            hitActorId = actor.actorId;
            break steps;
          }
        }
      }
      x += deltaX;
      y += deltaY;
    }
    probeX = x;
    probeY = y;
    // -1 means blocked by a tile or the view, -2 means the ray ran its full length, and any other
    // value is an actor id. pendingSprite is kept only in the blocked case.
    int result = hitActorId;
    if (hitActorId != -1) {
      pendingSprite = null;
    }
    // The effect line is drawn whenever the ray was stopped by anything.
    if ((result != -2) && (effectType >= 0)) {
      ScreenEffects.queueLine(effectType, startX >> 8,
          startY >> 8, probeX >> 8, probeY >> 8);
    }
    if (result >= 0) {
      return GameState.actors[GameState.idToIndex[result]];
    }
    return null;
  }

  /**
   * Applies this actor's attack frame to every active actor with class flag 1, positive stats[1],
   * no cooldown and flag 0x8 whose body overlaps the attack box, and marks the attacker with
   * 0x10000.
   */
  public void hitOverlappingActors() {
    getFrameBounds(2, sharedBoundsA);
    if ((sharedBoundsA[0] == sharedBoundsA[2]) ||
        (sharedBoundsA[1] == sharedBoundsA[3])) {
      return;
    }
    if (!isAnimDone()) {
      return;
    }
    for (int index = GameState.firstIndex;
        index != -1;
        index = GameState.nextIndex[index]) {
      Actor actor = GameState.actors[index];

      if (((GameData.classFlags[actor.classId] &
          1) != 0) &&
          (actor.stats[1] > 0) &&
          (actor.cooldown <= 0) &&
          (actor.hasFlag(-2147483640)) &&
          (overlaps(actor))) {
        addFlags(1073807360);
        syncFrame();
        actor.addFlags(1082130432);
        actor.collideWith(this);
      }
    }
  }

  /**
   * Uses the flags from the last checkTileCollision: it is false inside a solid tile, or when the
   * front floor column supports the actor while nothing blocks ahead.
   */
  public final boolean isFreeSpace() {
    int cell = GameState.tileMap.getCellKind((xPos >> 8) / 16,
        (yPos >> 8) / 16);
    if ((!hitLeftWall && edgeFlag) || isSolidTile(cell)) {
      return false;
    }
    return true;
  }

  /**
   * True when the pixel position lies outside Camera.viewRect grown by the margins on each side.
   */
  public final boolean isOutsideView(int marginX, int marginY) {
    int x = xPos >> 8;
    int y = yPos >> 8;
    if (((x >= Camera.viewRect[0] - marginX) &&
        (x <= Camera.viewRect[2] + marginX) &&
        (y >= Camera.viewRect[1] - marginY) &&
        (y <= Camera.viewRect[3] + marginY))) {
      return false;
    }
    return true;
  }
}
