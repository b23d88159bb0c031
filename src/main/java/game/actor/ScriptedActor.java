/*
 * Runs the per-frame logic of scripted level objects, choosing a behaviour from the type code of
 * the actor's class, such as camera and input zones, auto-scrollers, launchers, pickups, springs,
 * platforms, a catchable chain and hazard emitters. reset arms flag 1074266112, and most
 * behaviours spend their next update reading level attributes into cooldowns slots and clearing
 * it, then act on later updates. Behaviours mostly test the hero's frame bounds against their own
 * and write shared statics in Camera, Actor, PlayerCharacter and GameState, plus three static
 * fields that every instance sees. render draws the chain's segments itself and hands other types
 * to the base renderer.
 */
package game.actor;

import app.sprite.Sprite;
import app.engine.util.MathUtil;
import app.sound.SoundManager;
import game.CollisionChecker;
import game.GameState;
import game.data.GameData;
import game.view.Camera;
import game.view.ScreenEffects;
import javax.microedition.lcdui.Graphics;

/**
 * Behaviour state lives mostly in the inherited cooldowns array, whose slot meanings differ per
 * type code. The fields here add the spring's velocities, the emitter's pause counter and the
 * collectible's saved animation. The static fields are shared by every instance, so one launcher
 * or auto-scroller can overwrite what another stored.
 */
public final class ScriptedActor extends Actor {

    // Launch velocities the spring hands to the hero
    private int launchX, launchY, speedX, speedY;

    // Animation ids for a mover's resting and moving phases
    private static final byte[][] stepTable = { { 0 }, { 1 } };

    // Frames counted while an emitter pauses at the end of its sweep
    private int frameCounter = -1;
    // Animation restored after a collectible's pickup animation
    private int savedAnim;

    // Actors shared across instances
    private static Actor spawnedShot;     // last actor spawned by a launcher
    /**
     * Set to null on each launcher's init update, then assigned the actor whose id is in that
     * launcher's cooldowns slot 2 once the hero is in view.
     */
    private static Actor grabbedItem;     // actor released by a launcher
    /**
     * Returned to null only on an auto-scroller's init update; while it holds an actor, the
     * vertical mode spawns no further child.
     */
    private static Actor pendingChild;    // actor spawned by the vertical auto-scroller

    /** Resets the actor and re-arms its one-time initialisation. */
    public final void reset() {
        // For classes with class flag 8, the motion is reset and action flags 0x1000001 are set
        // before the base reset runs.
        if (hasClassFlag(8)) {
            resetMotion();
            actionFlags |= 0x1000001;
        }
        super.reset();
        // Added after super.reset(), so the one-time init flag is set when reset returns. Branches
        // of updateBehavior test it on the next update, and most of them read their level
        // attributes then before clearing it.
        addFlags(1074266112);
    }

    public final boolean update() {
        // The behaviour runs only when the base update returns true, and updateBehavior returns
        // true on every path, so update returns the base result.
        return super.update() && updateBehavior();
    }

    private boolean updateBehavior() {
        // Type codes with no case do nothing. The locals named sa... in each case are aliases of
        // this actor.
        switch (GameData.typeCodes[classId]) {
            case 3:
                // Camera zone: locks the camera, forces hero input or runs an auto-scroll arena
                ScriptedActor saSpawn = this;

                if (hasFlag(1074266112)) {
                    // Attribute ids map to slots out of order: 16406 goes to slot 5 and 16404 to
                    // slot 6, and 16413 to 16417 fill slots 16, 14, 17, 15 and 18. Slots 13 to 15
                    // hold the actor types that spawnEvery creates, 16 to 18 their intervals, 22
                    // the spawn cap and 24 an actor id. Slots 19 to 21 serve as the spawn
                    // counters.
                    saSpawn.cooldowns[0] = saSpawn.readAttribute(16399);
                    saSpawn.cooldowns[1] = saSpawn.readAttribute(16400);
                    saSpawn.cooldowns[2] = saSpawn.readAttribute(16401);
                    saSpawn.cooldowns[3] = saSpawn.readAttribute(16402);
                    saSpawn.cooldowns[4] = saSpawn.readAttribute(16403);
                    saSpawn.cooldowns[5] = saSpawn.readAttribute(16406);
                    saSpawn.cooldowns[6] = saSpawn.readAttribute(16404);
                    saSpawn.cooldowns[7] = saSpawn.readAttribute(16405);
                    saSpawn.cooldowns[8] = saSpawn.readAttribute(16407);
                    saSpawn.cooldowns[9] = saSpawn.readAttribute(16408);
                    saSpawn.cooldowns[10] = saSpawn.readAttribute(16409);
                    saSpawn.cooldowns[11] = saSpawn.readAttribute(16410);
                    saSpawn.cooldowns[12] = saSpawn.readAttribute(16411);
                    saSpawn.cooldowns[13] = saSpawn.readAttribute(16412);
                    saSpawn.cooldowns[16] = saSpawn.readAttribute(16413);
                    saSpawn.cooldowns[14] = saSpawn.readAttribute(16414);
                    saSpawn.cooldowns[17] = saSpawn.readAttribute(16415);
                    saSpawn.cooldowns[15] = saSpawn.readAttribute(16416);
                    saSpawn.cooldowns[18] = saSpawn.readAttribute(16417);
                    saSpawn.cooldowns[22] = saSpawn.readAttribute(16418);
                    saSpawn.cooldowns[24] = saSpawn.readAttribute(16419);
                    // Slot 24 is tested for a negative value before it indexes idToIndex, and the
                    // id must also map to a live index. The actor found becomes Actor.player,
                    // whose action spawnEvery later sets to 8.
                    if (saSpawn.cooldowns[24] >= 0 && GameState.idToIndex[saSpawn.cooldowns[24]] >= 0) {
                        Actor.player = GameState.actors[GameState.idToIndex[saSpawn.cooldowns[24]]];
                    }
                    saSpawn.clearFlags(1074266112);
                }

                // A non-zero slot 4 selects a camera lock zone. Otherwise a non-zero slot 5
                // selects an auto-scroll arena, and otherwise the zone is an input zone. The lock
                // mode wins when both slots are set.
                if (saSpawn.cooldowns[4] != 0) {
                    // Camera lock zone
                    readBounds(saSpawn.actorId, sharedBoundsA);
                    GameState.hero.getFrameBounds(1, sharedBoundsB);

                    // This zone's locked flag is dropped once the hero's box no longer overlaps
                    // the zone's bounds while a lock is active.
                    if (Camera.useLockBounds && !CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                        saSpawn.locked = false;
                    }

                    // While any zone still holds the lock, nothing else happens this frame
                    Actor lockSource = saSpawn;
                    // Walks the actor list from firstIndex along nextIndex. The type test reads
                    // this zone's own class, which is 3 in this branch, so the walk stops at the
                    // first listed actor whose locked is true. Reaching a negative index means no
                    // lock remains, and useLockBounds is cleared.
                    int lockIndex = GameState.firstIndex;
                    boolean lockHeld;
                    while (true) {
                        if (lockIndex < 0) {
                            Camera.useLockBounds = false;
                            lockHeld = false;
                            break;
                        }
                        Actor lockOther = GameState.actors[lockIndex];
                        if (GameData.typeCodes[lockSource.classId] == 3 && lockOther.locked) {
                            lockHeld = true;
                            break;
                        }
                        lockIndex = GameState.nextIndex[lockIndex];
                    }
                    // Breaking here leaves the whole case, so the animation bits at its end are
                    // not added and the auto-scroll part does not run.
                    if (lockHeld) {
                        break;
                    }

                    readBounds(saSpawn.actorId, sharedBoundsA);
                    GameState.hero.getFrameBounds(1, sharedBoundsB);

                    // A new lock is taken only while no lock is active and the hero overlaps the
                    // zone, and taking it marks this zone as the holder.
                    if (!Camera.useLockBounds && CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                        Camera.useLockBounds = true;
                        saSpawn.locked = true;

                        readBounds(saSpawn.actorId, sharedBoundsA);
                        // The first four bound values are copied into lockBounds. A zero in slots
                        // 8 to 11 opens the left, right, top or bottom edge out to the map border.
                        // For example, with a map 640 pixels wide and slot 9 at zero,
                        // lockBounds[2] becomes 639.
                        System.arraycopy(sharedBoundsA, 0, Camera.lockBounds, 0, 4);

                        if (saSpawn.cooldowns[8] == 0) {
                            Camera.lockBounds[0] = 0;
                        }
                        if (saSpawn.cooldowns[9] == 0) {
                            Camera.lockBounds[2] = (short)(GameState.tileMap.pixelWidth - 1);
                        }
                        if (saSpawn.cooldowns[10] == 0) {
                            Camera.lockBounds[1] = 0;
                        }
                        if (saSpawn.cooldowns[11] == 0) {
                            Camera.lockBounds[3] = (short)(GameState.tileMap.pixelHeight - 1);
                        }

                        // Only a slot 12 value of exactly 1 passes true to updateCamera; any other
                        // value passes false.
                        if (saSpawn.cooldowns[12] == 1) {
                            Camera.updateCamera(true);
                        } else {
                            Camera.updateCamera(false);
                        }
                    }
                } else if (saSpawn.cooldowns[5] != 0) {
                    // Auto-scroll: enter auto-scroll zone when hero enters area
                    if (saSpawn.canSee(GameState.hero)) {
                        // mapBounds is copied from the current view and widened by slot 6 on both
                        // sides, but only on the update it is first enabled. With the view
                        // spanning x 100 to 339 and slot 6 at 16, it spans 84 to 355. It stays
                        // enabled until the arena is cleared below.
                        if (!Camera.useMapBounds) {
                            System.arraycopy(Camera.viewRect, 0, Camera.mapBounds, 0, 4);
                            Camera.mapBounds[0] -= saSpawn.cooldowns[6];
                            Camera.mapBounds[2] += saSpawn.cooldowns[6];
                        }
                        Camera.useMapBounds = true;
                    }
                } else {
                    // Input zone: forces hero input while overlapping
                    readBounds(saSpawn.actorId, sharedBoundsA);
                    GameState.hero.getFrameBounds(1, sharedBoundsB);

                    // Slot 5 is always zero in this branch. When the hero is outside the zone, a
                    // zone that pins an axis (slot 0 or 1 set) clears all forced input, while a
                    // direction-only zone leaves inputA as it is. In both cases the case ends
                    // before the animation bits are added.
                    if (!CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                        if (saSpawn.cooldowns[5] == 0 && (saSpawn.cooldowns[0] != 0 || saSpawn.cooldowns[1] != 0)) {
                            Actor.inputA = 0;
                        }
                        break;
                    }

                    // With no axis pinned, the low four bits of slot 2 go into bits 8 to 11 and
                    // those of slot 3 into bits 0 to 3; slot 2 at 3 and slot 3 at 5 give 0x305.
                    // The bits are OR-ed in, so bits set by other zones on this update are kept.
                    if (saSpawn.cooldowns[0] == 0 && saSpawn.cooldowns[1] == 0) {
                        Actor.inputA |= (saSpawn.cooldowns[2] & 0xf) << 8;
                        Actor.inputA |= saSpawn.cooldowns[3] & 0xf;
                    } else if (saSpawn.cooldowns[0] != 0 && saSpawn.cooldowns[1] != 0) {
                        Actor.cameraX = saSpawn.xPos >> 8;
                        Actor.cameraY = saSpawn.yPos >> 8;
                        Actor.inputA |= 0x8000000;
                    } else if (saSpawn.cooldowns[0] != 0) {
                        Actor.inputA |= 0x2000000;
                        Actor.cameraX = saSpawn.xPos >> 8;
                    } else if (saSpawn.cooldowns[1] != 0) {
                        Actor.inputA |= 0x4000000;
                        Actor.cameraY = saSpawn.yPos >> 8;
                    }
                }

                // Reached by the lock mode when no lock is held, by the auto-scroll mode, and by
                // an input zone the hero overlaps. The zone's animation id goes into the top byte
                // of inputA.
                Actor.inputA |= saSpawn.animId << 24;

                // Auto-scroll: timed spawning + kill check
                if (saSpawn.cooldowns[5] != 0 && Camera.useMapBounds) {
                    // Spawning runs only while slot 23 does not exceed the cap in slot 22. Each of
                    // the three channels passes its type slot, counter slot and interval slot to
                    // spawnEvery.
                    if (saSpawn.cooldowns[23] <= saSpawn.cooldowns[22]) {
                        saSpawn.spawnEvery(13, 19, 16);
                        saSpawn.spawnEvery(14, 20, 17);
                        saSpawn.spawnEvery(15, 21, 18);
                    }

                    // The arena counts as cleared unless some listed actor qualifies. A qualifying
                    // actor has class flag 1 and a sprite, and its sprite box, moved to its pixel
                    // position, overlaps mapBounds. It must also have flag -2147483584, lack flag
                    // -2147483616 and have invincible set. An empty list counts as cleared at
                    // once.
                    boolean allCleared = true;
                    for (int scrollIndex = GameState.firstIndex; scrollIndex != -1; scrollIndex = GameState.nextIndex[scrollIndex]) {
                        Actor scrollActor;
                        if ((scrollActor = GameState.actors[scrollIndex]) != null && scrollActor.hasClassFlag(1) && scrollActor.sprite != null) {
                            System.arraycopy(scrollActor.sprite.attributes, 0, sharedBoundsA, 0, 4);
                            CollisionChecker.offsetRect(sharedBoundsA, scrollActor.xPos >> 8, scrollActor.yPos >> 8);
                            if (CollisionChecker.rectsOverlap(Camera.mapBounds, sharedBoundsA) && scrollActor.hasFlag(-2147483584)
                                    && !scrollActor.hasFlag(-2147483616) && scrollActor.invincible) {
                                allCleared = false;
                                break;
                            }
                        }
                    }

                    // Clearing releases the map bounds and resets pendingHits, the shared count
                    // that spawnEvery caps. It also removes this zone, drops all forced input and
                    // zeroes slots 0 and 1.
                    if (allCleared && Camera.useMapBounds) {
                        Camera.useMapBounds = false;
                        Actor.pendingHits = 0;
                        saSpawn.deactivate(false);
                        Actor.inputA = 0;
                        saSpawn.cooldowns[0] = saSpawn.cooldowns[1] = 0;
                    }
                }
                break;

            case 4:
                // Auto-scroller: pans the camera vertically or horizontally
                ScriptedActor saAutoScroller = this;
                // On init, slot 0 is the starting action, with -1 mapped to 0. Attribute 16400
                // goes to slot 2 as horizontal speed and 16401 to slot 1 as vertical speed, both
                // shifted into 8-bit fixed point; a value of 2 moves 512 units, or 2 pixels, per
                // update. Slot 3 is the type to spawn. The init update does nothing else.
                if (hasFlag(1074266112)) {
                    saAutoScroller.clearFlags(1074266112);
                    saAutoScroller.cooldowns[0] = saAutoScroller.readAttribute(16399);
                    saAutoScroller.cooldowns[2] = saAutoScroller.readAttribute(16400) << 8;
                    saAutoScroller.cooldowns[1] = saAutoScroller.readAttribute(16401) << 8;
                    saAutoScroller.cooldowns[3] = saAutoScroller.readAttribute(16402);
                    pendingChild = null;

                    if (saAutoScroller.cooldowns[0] == -1) {
                        saAutoScroller.setAction(0);
                    } else {
                        saAutoScroller.setAction(saAutoScroller.cooldowns[0]);
                    }

                    saAutoScroller.addFlags(-2147483644);
                    saAutoScroller.setAnimValue((short)2, saAutoScroller.flags);
                    break;
                }

                // Action 0 drops all forced input and removes the scroller.
                if (saAutoScroller.action == 0) {
                    Actor.inputA = 0;
                    saAutoScroller.deactivate(false);
                } else if (saAutoScroller.action == 1) {
                    // Action 1 keeps the view's x and moves its y to this actor. It also sets the
                    // camera target to the actor's pixel position and raises the same both-axes
                    // bit as an input zone.
                    Camera.setViewOffset(Camera.viewX, saAutoScroller.yPos >> 8);
                    Actor.cameraX = saAutoScroller.xPos >> 8;
                    Actor.cameraY = saAutoScroller.yPos >> 8;
                    Actor.inputA |= 0x8000000;
                } else if (saAutoScroller.action == 2) {
                    if (saAutoScroller.cooldowns[1] != 0) {

                        // If the view's y is smaller than the scroller's, the scroller snaps to
                        // the view's y before stepping, so each step starts from the smaller of
                        // the two values.
                        if (Camera.viewY < (saAutoScroller.yPos >> 8)) {
                            saAutoScroller.yPos = Camera.viewY << 8;
                        }

                        saAutoScroller.yPos += saAutoScroller.cooldowns[1];
                        Camera.setViewOffset(Camera.viewX, saAutoScroller.yPos >> 8);
                        Actor.inputA |= 0x20000000;
                    }

                    // Only one child is spawned while pendingChild holds an actor. It appears 120
                    // pixels right of and 370 pixels below the camera origin, converted to fixed
                    // point.
                    if (saAutoScroller.cooldowns[3] > 0 && pendingChild == null) {
                        pendingChild = Actor.spawn(saAutoScroller.cooldowns[3],
                                (Camera.cameraX + 120) << 8,
                                (Camera.cameraY + 320 + 50) << 8, false);

                        readBounds(saAutoScroller.cooldowns[3], sharedBoundsA);
                    }
                    saAutoScroller.checkHeroOffscreen();
                } else if (saAutoScroller.action == 3) {
                    if (saAutoScroller.cooldowns[2] != 0) {
                        // Horizontal mode mirrors the vertical one: the scroller snaps to the
                        // view's x when that is smaller, then steps by slot 2.
                        if (Camera.viewX < saAutoScroller.xPos >> 8) {
                            saAutoScroller.xPos = Camera.viewX << 8;
                        }

                        int scrollLeft;
                        // Scrolling stops for good once the view reaches the map edge in the
                        // direction of travel, because slot 2 becomes zero and the enclosing block
                        // is skipped from then on. For a map 960 pixels wide, rightward motion
                        // stops when viewX - 120 reaches 719, that is at viewX 839.
                        if ((scrollLeft = Camera.viewX - 120) <= 0 && saAutoScroller.cooldowns[2] < 0) {
                            saAutoScroller.cooldowns[2] = 0;
                        } else if (scrollLeft >= GameState.tileMap.pixelWidth - 240 - 1 && saAutoScroller.cooldowns[2] > 0) {
                            saAutoScroller.cooldowns[2] = 0;
                        }

                        saAutoScroller.xPos += saAutoScroller.cooldowns[2];
                        Camera.setViewOffset(saAutoScroller.xPos >> 8, Camera.viewY);
                        Actor.inputA |= 0x40000000;
                    }

                    // Unlike the vertical mode there is no pendingChild check. A child is
                    // therefore spawned on every update of action 3 while slot 3 is positive, at
                    // 120 and 320 pixels from the camera origin.
                    if (saAutoScroller.cooldowns[3] > 0) {
                        Actor.spawn(saAutoScroller.cooldowns[3], (Camera.cameraX + 120) << 8,
                                (Camera.cameraY + 320) << 8, false);
                    }
                    saAutoScroller.checkHeroOffscreen();
                }

                break;

            case 5:
                // Launcher: spawns an actor and releases a linked one when the hero comes into view (cooldowns[1]: 0=ready, 1=fired)
                ScriptedActor saLauncher = this;

                // Clearing grabbedItem here affects every launcher, since the field is static.
                // Slot 0 is the type to spawn and slot 2 the id of the actor to release.
                if (hasFlag(1074266112)) {
                    saLauncher.clearFlags(1074266112);
                    ScriptedActor.grabbedItem = null;
                    saLauncher.cooldowns[0] = saLauncher.readAttribute(16399);
                    saLauncher.cooldowns[2] = saLauncher.readAttribute(16400);
                    break;
                }

                // Fires once, because slot 1 moves from 0 to 1 and nothing in this case sets it
                // back. The shot spawned last by any launcher is deactivated before the new one is
                // made at this launcher's position, and the view is offset to the launcher.
                if (saLauncher.canSee(GameState.hero) && saLauncher.cooldowns[1] == 0) {
                    saLauncher.addFlags(-2147483136);
                    saLauncher.cooldowns[1] = 1;

                    // Remove the previously spawned actor
                    if (spawnedShot != null) {
                        spawnedShot.deactivate(false);
                    }

                    Actor saShot;
                    (saShot = Actor.spawn(saLauncher.cooldowns[0], saLauncher.xPos, saLauncher.yPos, false)).clearFlags(-2147483640);

                    if (saShot != null) {
                        ScriptedActor.spawnedShot = saShot;
                    }

                    Camera.setViewOffset(saLauncher.xPos >> 8, saLauncher.yPos >> 8);
                }

                // When hero enters targeting range and no tracked item yet
                if (saLauncher.canSee(GameState.hero) && saLauncher.cooldowns[2] > 0 && ScriptedActor.grabbedItem == null
                        && GameState.idToIndex[saLauncher.cooldowns[2]] >= 0) {
                    (ScriptedActor.grabbedItem = GameState.actors[GameState.idToIndex[saLauncher.cooldowns[2]]]).clearFlags(-2147483616);
                    // The item is claimed above only when the hero is in view, slot 2 is a
                    // positive id mapped to a live actor, and no item is held yet. Since
                    // grabbedItem returns to null only on a launcher's init update, one release
                    // happens per init. The released actor has its flags changed and takes the
                    // launcher's flags as animation value 2.
                    grabbedItem.setAnimValue((short)2, saLauncher.flags);
                    grabbedItem.clearFlags(-2147483640);
                }

                break;

            // Slot 0 selects the pickup kind, slot 1 its duration, and slots 2 and 3 a push speed
            // and acceleration. Kinds 0, 1 and 3 are removed on touch. Any other kind stays in
            // place; kind 2 acts on every update the hero overlaps it and is the only kind that
            // does not add to itemCount.
            case 81: // Power-up pickup
                ScriptedActor saItem = this;

                if (hasFlag(1074266112)) {
                    saItem.clearFlags(1074266112);
                    saItem.cooldowns[0] = saItem.readAttribute(16399);
                    saItem.cooldowns[1] = saItem.readAttribute(16400);
                    saItem.cooldowns[2] = saItem.readAttribute(16401);
                    saItem.cooldowns[3] = saItem.readAttribute(16402);
                    break;
                }

                saItem.getFrameBounds(1, sharedBoundsA);
                GameState.hero.getFrameBounds(1, sharedBoundsB);

                if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                    SoundManager.play(1, 1);
                    if (saItem.cooldowns[0] != 2) {
                        GameState.itemCount++;
                    }
                    // Kind 0 cancels a running flashTimer and sets comboTimer to the duration. It
                    // then shows HUD sprite 29 at the hero's x and at its y plus sprite attribute
                    // 1 minus 5, facing the hero's way.
                    if (saItem.cooldowns[0] == 0) {
                        saItem.deactivate(false);
                        if (PlayerCharacter.flashTimer > 0) {
                            PlayerCharacter.flashTimer = 0;
                        }
                        GameState.hero.setAnimation(2, -1, true);
                        PlayerCharacter.comboTimer = saItem.cooldowns[1];
                        PlayerCharacter.hudSprite = new Sprite(GameData.sprites[29]);
                        int aOffsetX = GameState.hero.xPos >> 8;
                        int aOffsetY = (GameState.hero.yPos >> 8) + GameState.hero.sprite.attributes[1] - 5;
                        PlayerCharacter.hudSprite.setPosition(aOffsetX, aOffsetY);
                        PlayerCharacter.hudSprite.setDirection(GameState.hero.facingDir());
                    } else if (saItem.cooldowns[0] == 1) {
                        saItem.deactivate(false);
                        if (PlayerCharacter.comboTimer > 0) {
                            PlayerCharacter.comboTimer = 0;
                        }
                        GameState.hero.cooldown = saItem.cooldowns[1];
                        PlayerCharacter.flashTimer = saItem.cooldowns[1];
                        PlayerCharacter.hudSprite = new Sprite(GameData.sprites[30]);
                        int aOffsetX = GameState.hero.xPos >> 8;
                        int aOffsetY = (GameState.hero.yPos >> 8) + GameState.hero.sprite.attributes[1] - 5;
                        PlayerCharacter.hudSprite.setPosition(aOffsetX, aOffsetY);
                        PlayerCharacter.hudSprite.setDirection(GameState.hero.facingDir());
                    } else if (saItem.cooldowns[0] == 2) {
                        // Kind 2 leaves a hero in action 0x1a alone. Otherwise it sets animation
                        // 11 and turns slots 2 and 3 into fixed-point speed and acceleration along
                        // the facing direction; slot 2 at 3 with facing -1 gives xSpeed -768.
                        if (GameState.hero.action != 0x1a) {
                            GameState.hero.setAnimation(11, -1, true);
                            GameState.hero.xSpeed = (saItem.cooldowns[2] << 8) * GameState.hero.facingDir();
                            GameState.hero.xAccel = (saItem.cooldowns[3] << 8) * GameState.hero.facingDir();
                        }
                    } else if (saItem.cooldowns[0] == 3) {
                        // Kind 3 sets pushTimer, the hero's cooldown and comboTimer to the
                        // duration and shows HUD sprite 32, but leaves flashTimer untouched.
                        saItem.deactivate(false);
                        PlayerCharacter.pushTimer = saItem.cooldowns[1];
                        GameState.hero.cooldown = saItem.cooldowns[1];
                        // The ink speeds the hero up as the shoes do
                        GameState.hero.setAnimation(2, -1, true);
                        PlayerCharacter.comboTimer = saItem.cooldowns[1];
                        PlayerCharacter.hudSprite = new Sprite(GameData.sprites[32]);
                        int aOffsetX = GameState.hero.xPos >> 8;
                        int aOffsetY = (GameState.hero.yPos >> 8) + GameState.hero.sprite.attributes[1] - 5;
                        PlayerCharacter.hudSprite.setPosition(aOffsetX, aOffsetY);
                        PlayerCharacter.hudSprite.setDirection(GameState.hero.facingDir());
                    }
                }
                break;

            case 32: // Hazard emitter
                runHazardEmitter();
                break;

            case 104: // Removes itself once its animation has finished
                // The init update only clears the flag; removal waits until sprite flag 4 is seen
                // on a later update.
                if (hasFlag(1074266112)) {
                    clearFlags(1074266112);
                    break;
                }

                if (sprite.hasFlag(4)) {
                    deactivate(false);
                }

                break;

            // The state switch is requested on every update the hero overlaps the trigger, since
            // the trigger does not remove itself here.
            case 103: // Switches the game state when the hero touches it
                ScriptedActor saEvent = this;

                if (hasFlag(1074266112)) {
                    saEvent.clearFlags(1074266112);
                    break;
                }

                PlayerCharacter saEventHero = GameState.hero;

                readBounds(saEvent.actorId, sharedBoundsA);
                saEventHero.getFrameBounds(1, sharedBoundsB);

                if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                    GameState.setState(24);
                }

                break;

            case 44:
                // Collectible that flies to the score counter once touched
                if (hasFlag(1074266112)) {
                    clearFlags(1074266112);
                    cooldowns[0] = readAttribute(16399);

                    if (action != 2) {
                        setAction(0);
                        savedAnim = animId;
                    }
                    break;
                }

                // Actions run in order: 0 waits for a touch, 3 plays the pickup animation, and 2
                // flies to the counter.
                switch (action) {
                    case 0:
                        getFrameBounds(1, sharedBoundsA);
                        GameState.hero.getFrameBounds(1, sharedBoundsB);
                        if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)) {
                            setAction(3);
                            setAnimation(1);
                            if (SoundManager.enabled) {
                                SoundManager.play(1, 1);
                            }
                        }
                        break;
                    case 2:
                        // The target point is 201 and 2 pixels from the camera origin, in fixed
                        // point, and stepToward is given 30 as its step. When it returns true, the
                        // value goes to both hero stat 11 and the score, and the item is removed.
                        // moveWithCollision still runs on that update.
                        if (CollisionChecker.stepToward(this, (Camera.cameraX + 201) << 8, (Camera.cameraY + 2) << 8, 30)) {
                            GameState.hero.stats[11] += cooldowns[0];
                            GameState.score += cooldowns[0];
                            GameState.itemCount++;
                            deactivate(false);
                        }
                        moveWithCollision();
                        break;
                    case 3:
                        // When the pickup animation ends, the flight starts and the saved resting
                        // animation is put back.
                        if (sprite.hasFlag(4)) {
                            setAction(2);
                            setAnimation(savedAnim);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 34:
                // Spring: launches the hero standing on it
                ScriptedActor saWalker = this;

                // Both velocity pairs are read in pixels and stored in fixed point.
                // launchX/launchY serve a normal landing, and speedX/speedY a hero whose previous
                // action was 17.
                if (hasFlag(1074266112)) {
                    saWalker.clearFlags(1074266112);

                    saWalker.launchX = saWalker.readAttribute(16399) << 8;
                    saWalker.launchY = saWalker.readAttribute(16400) << 8;
                    saWalker.speedX = saWalker.readAttribute(16401) << 8;
                    saWalker.speedY = saWalker.readAttribute(16402) << 8;

                    saWalker.setAction(0);
                    saWalker.setAnimation(0);
                    break;
                }

                switch (saWalker.action) {
                    case 0:
                        // Triggers when the hero reports atLeftEdge with this spring as its
                        // target. The hero is turned so its facing matches the sign of the chosen
                        // x velocity: launchX at -512 with the hero facing +1 gives a negative
                        // product and a flip.
                        if (GameState.hero.atLeftEdge && GameState.hero.target == saWalker) {
                            saWalker.setAction(2);
                            saWalker.setAnimation(1);

                            PlayerCharacter saWalkerHero = GameState.hero;
                            saWalkerHero.setAnimation(6, -1, false);
                            saWalkerHero.setAnimation(10);
                            saWalkerHero.sprite.setFlags(8);

                            if (saWalkerHero.prevAction == 17) {
                                if (saWalkerHero.facingDir() * saWalker.speedX < 0) {
                                    saWalkerHero.flipFacing();
                                }
                            } else if (saWalkerHero.facingDir() * saWalker.launchX < 0) {
                                saWalkerHero.flipFacing();
                            }

                            if (saWalkerHero.prevAction == 17) {
                                saWalker.setAnimation(1);
                                saWalkerHero.xSpeed = saWalker.speedX;
                                saWalkerHero.ySpeed = saWalker.speedY;
                            } else {
                                saWalkerHero.xSpeed = saWalker.launchX;
                                saWalkerHero.ySpeed = saWalker.launchY;
                            }

                            // yAccel takes speedY whichever velocity pair was used.
                            saWalkerHero.yAccel = saWalker.speedY;
                            saWalkerHero.clearFlags(1077936128);
                        }
                        break;
                    case 2:
                        // Action 2 returns to idle only when the spring's animation has finished,
                        // so the spring cannot fire again while it plays.
                        if (saWalker.sprite.hasFlag(4)) {
                            saWalker.setAction(0);
                            saWalker.setAnimation(0);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 31: // Timed cycle, optionally run only while the hero is in view
                ScriptedActor saAutoFire = this;

                // Slot 3, read from attribute 16399, is the mode. With 1, the first two phases
                // advance only while the hero is in view; with 0 they always advance; with any
                // other value the actor never leaves action 0. Slots 0, 2 and 1 are the phase
                // limits in frame steps.
                if (hasFlag(1074266112)) {
                    saAutoFire.clearFlags(1074266112);

                    saAutoFire.cooldowns[0] = saAutoFire.readAttribute(16400);
                    saAutoFire.cooldowns[1] = saAutoFire.readAttribute(16401);
                    saAutoFire.cooldowns[2] = saAutoFire.readAttribute(16402);

                    saAutoFire.cooldowns[3] = saAutoFire.readAttribute(16399);

                    saAutoFire.setAction(0);
                    break;
                }

                PlayerCharacter saAutoFireHero = GameState.hero;

                switch (saAutoFire.action) {
                    case 0:
                        if (saAutoFire.cooldowns[3] == 1) {
                            if (saAutoFire.canSee(saAutoFireHero)) {
                                saAutoFire.moveTimer += saAutoFire.getFrameStep();
                                // Limits are scaled by getFrameStep to match the step added each
                                // update. With a step of 1 and slot 0 at 5, the timer reaches 6
                                // and switches on the sixth update.
                                if (saAutoFire.moveTimer > saAutoFire.cooldowns[0] * saAutoFire.getFrameStep()) {
                                    saAutoFire.setAction(1);
                                    saAutoFire.setAnimation(1);
                                    saAutoFire.sprite.setFlags(8);
                                }
                            }
                        } else if (saAutoFire.cooldowns[3] == 0) {
                            saAutoFire.moveTimer += saAutoFire.getFrameStep();
                            if (saAutoFire.moveTimer > saAutoFire.cooldowns[0] * saAutoFire.getFrameStep()) {
                                saAutoFire.setAction(1);
                                saAutoFire.setAnimation(1);
                                saAutoFire.sprite.setFlags(8);
                            }
                        }

                        break;
                    case 1:
                        // moveTimer is not zeroed on entering action 1, so slot 2's limit counts
                        // from the start of action 0. It is zeroed only when action 2 begins and,
                        // in mode 1, on every update the hero is out of view.
                        if (saAutoFire.cooldowns[3] == 1) {
                            if (saAutoFire.canSee(saAutoFireHero)) {
                                saAutoFire.moveTimer += saAutoFire.getFrameStep();
                                if (saAutoFire.moveTimer > saAutoFire.cooldowns[2] * saAutoFire.getFrameStep()) {
                                    saAutoFire.moveTimer = 0;
                                    saAutoFire.setAction(2);
                                    saAutoFire.setAnimation(1);
                                    saAutoFire.sprite.setFlags(8);
                                }
                            } else {
                                saAutoFire.moveTimer = 0;
                            }
                        } else if (saAutoFire.cooldowns[3] == 0) {
                            saAutoFire.moveTimer += saAutoFire.getFrameStep();
                            if (saAutoFire.moveTimer > saAutoFire.cooldowns[2] * saAutoFire.getFrameStep()) {
                                saAutoFire.moveTimer = 0;
                                saAutoFire.setAction(2);
                                saAutoFire.setAnimation(1);
                                saAutoFire.sprite.setFlags(8);
                            }
                        }

                        break;
                    case 2:
                        // Action 2 lasts 10 frame steps counted from zero. Action 3 then takes
                        // animation 2 without the timer being zeroed.
                        saAutoFire.moveTimer += saAutoFire.getFrameStep();

                        if (saAutoFire.moveTimer > 10 * saAutoFire.getFrameStep()) {
                            saAutoFire.setAction(3);
                            saAutoFire.setAnimation(2);
                        }

                        break;
                    case 3:
                        saAutoFire.moveTimer += saAutoFire.getFrameStep();

                        // When slot 1's limit passes, the cycle restarts at action 0 and the actor
                        // is put back at prevX/prevY. moveWithCollision still runs afterwards on
                        // that update.
                        if (saAutoFire.moveTimer > saAutoFire.cooldowns[1] * saAutoFire.getFrameStep()) {
                            saAutoFire.setAction(0);
                            saAutoFire.setAnimation(0);
                            saAutoFire.xPos = saAutoFire.prevX;
                            saAutoFire.yPos = saAutoFire.prevY;
                        }

                        saAutoFire.moveWithCollision();
                        saAutoFire.sprite.setFlags(8);
                        break;
                    default:
                        break;
                }

                break;

            case 36:
                // Segmented chain the hero can catch
                Actor saBlocker = this;

                // Slot 3 is the segment length, taken as the height of the frame bounds. Slot 1 is
                // the segment count, the height of the level bounds divided by that length: 80
                // over 16 gives 5. Slot 0 starts at 64, the value render also uses while the chain
                // hangs. This init does not end the update.
                if (hasFlag(1074266112)) {
                    saBlocker.getFrameBounds(1, sharedBoundsA);

                    saBlocker.cooldowns[3] = sharedBoundsA[3] - sharedBoundsA[1];
                    Actor.readBounds(saBlocker.actorId, sharedBoundsA);

                    int fullHeight = sharedBoundsA[3] - sharedBoundsA[1];
                    saBlocker.cooldowns[1] = fullHeight / saBlocker.cooldowns[3];
                    saBlocker.cooldowns[0] = 64;
                    saBlocker.clearFlags(1074266112);
                }

                PlayerCharacter saBlockerHero = GameState.hero;
                // The chain takes flags -2147483136 while the hero is in action 0x1a or not
                // bounceIdle, and drops them otherwise.
                if (saBlockerHero.action == 0x1a || !saBlockerHero.bounceIdle) {
                    saBlocker.addFlags(-2147483136);
                } else {
                    saBlocker.clearFlags(-2147483136);
                }

                // The hero catches the chain when it is in action 6, in view, and not already
                // holding one. pendingCount records this chain's actorId, which render compares
                // against. peakHeight is set to the full chain length, and the anchor becomes the
                // hero's spawn point.
                if (!saBlockerHero.hitPending && saBlocker.canSee(saBlockerHero) && saBlockerHero.action == 6) {
                    saBlockerHero.hitPending = true;
                    saBlockerHero.pendingCount = saBlocker.actorId;
                    saBlockerHero.jumpHeld = saBlocker.readAttribute(16399) == 1;
                    saBlockerHero.peakHeight = saBlocker.cooldowns[1] * saBlocker.cooldowns[3];
                    saBlockerHero.spawnX = saBlocker.xPos;
                    saBlockerHero.spawnY = saBlocker.yPos;
                    saBlockerHero.onGround = true;

                    // jumpPower is left unchanged while the hero is in action 0x1a, or has just
                    // left it with a moveTimer below 5. With attribute 16399 at 0 the full length
                    // is used. Otherwise the hero's top offset below the anchor is cut to whole
                    // segments: 37 pixels with 16-pixel segments gives slot 2 = 2 and jumpPower
                    // 32.
                    if (saBlockerHero.action != 0x1a && (saBlockerHero.prevAction != 0x1a || saBlockerHero.moveTimer >= 5)) {
                        if (saBlocker.readAttribute(16399) == 0) {
                            saBlockerHero.jumpPower = saBlockerHero.peakHeight;
                        } else {
                            saBlockerHero.getFrameBounds(1, sharedBoundsA);

                            int heroOffset = sharedBoundsA[1] - (saBlocker.yPos >> 8);
                            saBlocker.cooldowns[2] = heroOffset / saBlocker.cooldowns[3];

                            saBlockerHero.jumpPower = saBlocker.cooldowns[2] * saBlocker.cooldowns[3];
                        }
                    }
                }
                break;

            case 42:
                // Collapses when the hero lands on it or when flagged to break
                if (hasFlag(1074266112)) {
                    clearFlags(1074266112);
                    setAction(0);
                    setAnimation(0);
                    break;
                }

                // Flag 1074790400 collapses an idle platform. The flag is cleared in any action,
                // so one raised during a collapse is dropped.
                if (hasFlag(1074790400)) {
                    if (action == 0) {
                        setAction(4);
                        setAnimation(1);
                    }

                    clearFlags(1074790400);
                }

                switch (action) {
                    case 0:
                        Actor hero = GameState.hero;

                        // Landing on top, meaning atTopEdge with this platform as the hero's
                        // target, zeroes the hero's vertical motion and starts the collapse.
                        // Action 4 removes the platform when its animation ends.
                        if (hero.atTopEdge && hero.target == this) {
                            hero.velY = 0;
                            hero.ySpeed = 0;
                            setAction(4);
                            setAnimation(1);
                        }

                        break;
                    case 4:
                        if (sprite.hasFlag(4)) {
                            deactivate(false);
                        }

                        break;
                    default:
                        break;
                }
                break;

            case 33:
                // Mover: travels between two points or back and forth along one axis, carrying the hero
                ScriptedActor saMover = this;
                // Slot 0 is the mode: 2 travels between two points, 1 swings along an axis on a
                // timer, and 0 swings once the hero stands on it or it is moved. Slot 1 is the
                // speed, 2 the range in pixels, 3 the axis and start direction, 4 the wait time,
                // and 9 to 12 two tile positions for mode 2.
                if (hasFlag(1074266112)) {
                    saMover.clearFlags(1074266112);

                    saMover.cooldowns[0] = saMover.readAttribute(16399);
                    saMover.cooldowns[1] = saMover.readAttribute(16400);
                    saMover.cooldowns[2] = saMover.readAttribute(16401);
                    saMover.cooldowns[3] = saMover.readAttribute(16402);
                    saMover.cooldowns[4] = saMover.readAttribute(16403);

                    saMover.cooldowns[9] = saMover.readAttribute(16404);
                    saMover.cooldowns[10] = saMover.readAttribute(16405);

                    saMover.cooldowns[11] = saMover.readAttribute(16406);
                    saMover.cooldowns[12] = saMover.readAttribute(16407);

                    // A tile coordinate t becomes (t * 16 + 8) << 8, the tile centre in fixed
                    // point, so tile (3, 5) gives 14336 and 22528. A pair containing -1 is left
                    // unconverted. The first pair moves the mover there, and the second becomes
                    // the target in slots 13 and 14.
                    if (saMover.cooldowns[0] == 2) {
                        // Tile coordinates to the fixed-point centre of the tile
                        if (saMover.cooldowns[9] != -1 && saMover.cooldowns[10] != -1) {
                            saMover.cooldowns[9] <<= 4;
                            saMover.cooldowns[10] <<= 4;
                            saMover.cooldowns[9] += 8;
                            saMover.cooldowns[10] += 8;
                            saMover.cooldowns[9] <<= 8;
                            saMover.cooldowns[10] <<= 8;
                            saMover.prevX = saMover.xPos = saMover.cooldowns[9];
                            saMover.prevY = saMover.yPos = saMover.cooldowns[10];
                        }

                        if (saMover.cooldowns[11] != -1 && saMover.cooldowns[12] != -1) {
                            saMover.cooldowns[11] <<= 4;
                            saMover.cooldowns[12] <<= 4;
                            saMover.cooldowns[11] += 8;
                            saMover.cooldowns[12] += 8;
                            saMover.cooldowns[11] <<= 8;
                            saMover.cooldowns[12] <<= 8;
                            saMover.cooldowns[13] = saMover.cooldowns[11];
                            saMover.cooldowns[14] = saMover.cooldowns[12];
                        }
                    }

                    // Slot 3 values 0 and 1 swing on y and values 2 and 3 on x, measured from
                    // prevY or prevX in pixels. For a positive range, slot 5 gets the larger end
                    // and slot 6 the smaller, and slot 7 holds the first direction. For example,
                    // start 100, range 40 and value 0 give 100 and 60, moving toward smaller y
                    // first. Any other slot 3 value leaves slots 5 to 7 unset here.
                    if (saMover.cooldowns[3] == 0) {
                        saMover.cooldowns[7] = -1;
                        saMover.cooldowns[5] = saMover.prevY >> 8;
                        saMover.cooldowns[6] = (saMover.prevY >> 8) + (saMover.cooldowns[2] * saMover.cooldowns[7]);
                    } else if (saMover.cooldowns[3] == 1) {
                        saMover.cooldowns[7] = 1;
                        saMover.cooldowns[6] = saMover.prevY >> 8;
                        saMover.cooldowns[5] = (saMover.prevY >> 8) + (saMover.cooldowns[2] * saMover.cooldowns[7]);
                    } else if (saMover.cooldowns[3] == 2) {
                        saMover.cooldowns[7] = -1;
                        saMover.cooldowns[5] = saMover.prevX >> 8;
                        saMover.cooldowns[6] = (saMover.prevX >> 8) + (saMover.cooldowns[2] * saMover.cooldowns[7]);
                    } else if (saMover.cooldowns[3] == 3) {
                        saMover.cooldowns[7] = 1;
                        saMover.cooldowns[6] = saMover.prevX >> 8;
                        saMover.cooldowns[5] = (saMover.prevX >> 8) + (saMover.cooldowns[2] * saMover.cooldowns[7]);
                    }

                    saMover.setAction(0);
                    saMover.setAnimation(stepTable[0][0]);
                } else {
                    saMover.getFrameBounds(1, sharedBoundsA);

                    if (saMover.cooldowns[0] == 2) {
                        switch (saMover.action) {
                            case 0:
                                // Mode 2 waits until moveTimer reaches slot 4 with no frame-step
                                // scaling, unlike mode 1. When the mover starts, a hero standing
                                // on it is placed on its top edge and given its xSpeed.
                                saMover.moveTimer += saMover.getFrameStep();
                                if (saMover.moveTimer >= saMover.cooldowns[4]) {
                                    saMover.setAction(1);

                                    if (GameState.hero.target != null && GameState.hero.target == saMover) {
                                        GameState.hero.yPos = saMover.yPos +
                                                (saMover.sprite.attributes[1] << 8);
                                        GameState.hero.pendingMove = saMover.xSpeed;
                                    }
                                }
                                break;
                            case 1:
                                // On arrival the mover snaps exactly onto the target and swaps it.
                                // Reaching the start point makes slots 11/12 the next target;
                                // reaching any other point makes the start the next one. Both
                                // paths return early, so the carry block at the end of the case is
                                // skipped and the hero is placed here instead.
                                if (CollisionChecker.stepToward(saMover, saMover.cooldowns[13], saMover.cooldowns[14], saMover.cooldowns[1])) {
                                    saMover.setAction(0);

                                    if (saMover.cooldowns[13] == saMover.prevX && saMover.cooldowns[14] == saMover.prevY) {
                                        saMover.xPos = saMover.prevX;
                                        saMover.yPos = saMover.prevY;

                                        saMover.cooldowns[13] = saMover.cooldowns[11];
                                        saMover.cooldowns[14] = saMover.cooldowns[12];

                                        if (GameState.hero.target != null && GameState.hero.target == saMover) {
                                            GameState.hero.yPos = saMover.yPos +
                                                    (saMover.sprite.attributes[1] << 8);
                                        }
                                        return true;
                                    }

                                    saMover.xPos = saMover.cooldowns[13];
                                    saMover.yPos = saMover.cooldowns[14];

                                    saMover.cooldowns[13] = saMover.prevX;
                                    saMover.cooldowns[14] = saMover.prevY;

                                    if (GameState.hero.target != null && GameState.hero.target == saMover) {
                                        GameState.hero.yPos = saMover.yPos +
                                                (saMover.sprite.attributes[1] << 8);
                                    }
                                    return true;
                                }
                                saMover.moveWithCollision();
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (saMover.action) {
                            case 0:
                                // Speed is (|slot 1| * slot 7) << 8, because * binds tighter than
                                // <<; slot 1 at -3 with direction -1 gives -768. Mode 1 starts
                                // after slot 4 frame steps. Mode 0 starts when the hero stands on
                                // the mover or the mover has been moved from prevX/prevY. Other
                                // modes never move.
                                saMover.moveTimer += saMover.getFrameStep();

                                if (saMover.cooldowns[0] == 1) {
                                    if (saMover.moveTimer > saMover.cooldowns[4] * saMover.getFrameStep()) {
                                        saMover.setAction(1);
                                        saMover.setAnimation(stepTable[1][0]);

                                        if (saMover.cooldowns[3] == 1 || saMover.cooldowns[3] == 0) {
                                            saMover.ySpeed = Math.abs(saMover.cooldowns[1]) * saMover.cooldowns[7] << 8;
                                        } else {
                                            saMover.xSpeed = Math.abs(saMover.cooldowns[1]) * saMover.cooldowns[7] << 8;
                                        }
                                    }
                                } else if (saMover.cooldowns[0] == 0) {
                                    if (GameState.hero.target == saMover || saMover.prevY != saMover.yPos || saMover.prevX != saMover.xPos) {
                                        saMover.setAction(1);
                                        saMover.setAnimation(stepTable[1][0]);

                                        if (saMover.cooldowns[3] == 1 || saMover.cooldowns[3] == 0) {
                                            saMover.ySpeed = Math.abs(saMover.cooldowns[1]) * saMover.cooldowns[7] << 8;
                                        } else {
                                            saMover.xSpeed = Math.abs(saMover.cooldowns[1]) * saMover.cooldowns[7] << 8;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                // After applySpeed, the mover is clamped at the limit of its
                                // current direction: slot 5 when moving positive, slot 6 when
                                // moving negative. The direction then flips and the mover rests in
                                // action 0 with the resting animation.
                                saMover.applySpeed();
                                if (saMover.cooldowns[7] == 1) {
                                    if (saMover.cooldowns[3] == 1 || saMover.cooldowns[3] == 0) {
                                        if (saMover.yPos >= saMover.cooldowns[5] << 8) {
                                            saMover.yPos = saMover.cooldowns[5] << 8;
                                            saMover.cooldowns[7] *= -1;
                                            saMover.setAction(0);
                                            saMover.setAnimation(stepTable[0][0]);
                                        }
                                    } else {
                                        if (saMover.xPos >= saMover.cooldowns[5] << 8) {
                                            saMover.xPos = saMover.cooldowns[5] << 8;
                                            saMover.cooldowns[7] *= -1;
                                            saMover.setAction(0);
                                            saMover.setAnimation(stepTable[0][0]);
                                        }
                                    }
                                } else {
                                    if (saMover.cooldowns[3] == 1 || saMover.cooldowns[3] == 0) {
                                        if (saMover.yPos <= saMover.cooldowns[6] << 8) {
                                            saMover.yPos = saMover.cooldowns[6] << 8;
                                            saMover.cooldowns[7] *= -1;
                                            saMover.setAction(0);
                                            saMover.setAnimation(stepTable[0][0]);
                                        }
                                    } else {
                                        if (saMover.xPos <= saMover.cooldowns[6] << 8) {
                                            saMover.xPos = saMover.cooldowns[6] << 8;
                                            saMover.cooldowns[7] *= -1;
                                            saMover.setAction(0);
                                            saMover.setAnimation(stepTable[0][0]);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // On each update, a hero standing on the mover is placed at the mover's y plus
                    // sprite attribute 1 and handed the mover's xSpeed as pendingMove, which is
                    // zeroed while the mover rests.
                    if (GameState.hero.target != null && GameState.hero.target == saMover) {
                        GameState.hero.yPos = saMover.yPos + (saMover.sprite.attributes[1] << 8);
                        GameState.hero.pendingMove = saMover.xSpeed;

                        if (saMover.action == 0) {
                            GameState.hero.pendingMove = 0;
                        }
                    }
                }

                break;

            case 37:
                // Handle that puts the hero into state 21 while it hangs on
                ScriptedActor saThug = this;

                // The resting animation picks the hero's idle state and turn: 0 gives table[21][1]
                // and -1, 2 gives table[21][1] and +1, and 4 gives table[21][0] and 0. Handle
                // animations come in pairs, resting n and active n + 1, because action 0 adds one
                // and action 1 subtracts one.
                if (hasFlag(1074266112)) {
                    saThug.clearFlags(1074266112);

                    if (saThug.animId == 0) {
                        saThug.cooldowns[0] = AnimIds.table[21][1];
                        saThug.cooldowns[1] = -1;
                    } else if (saThug.animId == 2) {
                        saThug.cooldowns[0] = AnimIds.table[21][1];
                        saThug.cooldowns[1] = 1;
                    } else if (saThug.animId == 4) {
                        saThug.cooldowns[0] = AnimIds.table[21][0];
                        saThug.cooldowns[1] = 0;
                    }

                    saThug.setAction(0);
                    break;
                }

                PlayerCharacter saThugHero = GameState.hero;

                switch (saThug.action) {
                    case 0:
                        // The grab test uses equals rather than ==. While grabbed, the hero is
                        // moved to the handle's x and turned by slot 1, and additionally by -1 for
                        // a centred handle with flag -2147483647. It is then put in action 21 with
                        // animation table[21][3].
                        boolean grabbed = GameState.hero.target != null && GameState.hero.target.equals(saThug);

                        if (grabbed) {
                            saThugHero.xPos = saThug.xPos;
                            saThugHero.turn(saThug.cooldowns[1]);

                            if (saThug.cooldowns[1] == 0 && saThug.hasFlag(-2147483647)) {
                                saThugHero.turn(-1);
                            }

                            saThugHero.setAction(21);
                            saThugHero.sprite.setFlags(8);
                            saThugHero.setAnimation(AnimIds.table[21][3]);

                            PlayerCharacter.idleState = saThug.cooldowns[0];
                            saThug.setAnimation(saThug.animId + 1);
                            saThug.setAction(1);
                        }

                        break;
                    case 1:
                        if (saThug.sprite.hasFlag(4)) {
                            saThug.setAnimation(saThug.animId - 1);
                            saThug.setAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 60:
                // Timer that periodically restarts a linked actor
                ScriptedActor saTimedDismiss = this;

                // Slot 0 is the interval in frame steps and slot 1 the id of the linked actor. The
                // actor is looked up on each update and skipped when the id is negative or not
                // live.
                if (hasFlag(1074266112)) {
                    saTimedDismiss.clearFlags(1074266112);
                    saTimedDismiss.cooldowns[0] = saTimedDismiss.readAttribute(16399);
                    saTimedDismiss.cooldowns[1] = saTimedDismiss.readAttribute(16400);
                    saTimedDismiss.setAction(0);
                    break;
                }

                if (saTimedDismiss.action == 0) {
                    Actor saTracked = null;
                    if (saTimedDismiss.cooldowns[1] >= 0 && GameState.idToIndex[saTimedDismiss.cooldowns[1]] >= 0) {
                        saTracked = GameState.actors[GameState.idToIndex[saTimedDismiss.cooldowns[1]]];
                    }

                    saTimedDismiss.moveTimer += saTimedDismiss.getFrameStep();

                    // When the interval passes, the linked actor has its flags cleared, is reset
                    // to action 0 and animation 0, and its update is called directly from here.
                    if (saTimedDismiss.moveTimer >= saTimedDismiss.cooldowns[0] * saTimedDismiss.getFrameStep()) {
                        saTimedDismiss.moveTimer = 0;
                        saTimedDismiss.setAction(3);
                        saTimedDismiss.setAnimation(1);

                        if (saTracked != null) {
                            saTracked.clearFlags(-2147483616);
                            saTracked.setAnimValue((short)2, saTracked.flags);
                            saTracked.setAction(0);
                            saTracked.setAnimation(0);
                            saTracked.update();
                        }
                    }
                } else if (saTimedDismiss.action == 3) {
                    // In action 3, release is called on every update until the animation ends and
                    // the timer returns to action 0.
                    if (saTimedDismiss.sprite.hasFlag(4)) {
                        saTimedDismiss.setAction(0);
                        saTimedDismiss.setAnimation(0);
                    }
                    saTimedDismiss.release();
                }

                break;

            default:
                break;
        }

        return true;
    }

    // Counts up and spawns an actor each time the counter reaches its interval
    private void spawnEvery(int typeRef, int counterIdx, int intervalIdx) {
        // A channel with a negative type slot does nothing. Actor.pendingHits is shared by every
        // zone and caps the spawns at slot 22. The counter rises once per call and spawns when it
        // reaches the interval, so an interval of 30 spawns on every 30th call and an interval of
        // 0 or less on every call. Each spawn, at position -1, -1, sets Actor.player to action 8
        // unless it is in action 4 or 124.
        if (cooldowns[typeRef] >= 0 && Actor.pendingHits < cooldowns[22]) {
            cooldowns[counterIdx]++;

            if (cooldowns[counterIdx] >= cooldowns[intervalIdx]) {
                cooldowns[counterIdx] = 0;
                Actor.pendingHits++;
                Actor.spawn(cooldowns[typeRef], -1, -1, false);
                if (Actor.player != null && Actor.player.action != 4 && Actor.player.action != 124) {
                    Actor.player.setAction(8);
                }
            }
        }
    }

    // Hazard emitter: probes a sweeping line, a rotating circle or a fixed direction and damages the hero it hits
    private void runHazardEmitter() {
        // Slot 0 is the mode: 0 or 1 sweeps, 2 rotates, and 3 or 4 fires in a fixed direction.
        // Slot 1 is the sweep extent, 2 the pause length, 5 the ray count, 7 the probe's second
        // component, 6 the angle step, and 8 and 9 the waiting and firing durations. stats[5] is
        // the damage.
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            cooldowns[0] = readAttribute(16399);
            cooldowns[1] = readAttribute(16400);
            cooldowns[2] = readAttribute(16401);
            cooldowns[5] = readAttribute(16402);
            cooldowns[7] = readAttribute(16403);
            cooldowns[6] = readAttribute(16404);
            cooldowns[8] = readAttribute(16405);
            cooldowns[9] = readAttribute(16406);
            stats[5] = readAttribute(16407);
            setAnimation(1);
            return;
        }

        if (animId == 0) {
            setAnimation(1);
        }

        if (cooldowns[0] == 0 || cooldowns[0] == 1) {
            // Slot 4 moves one unit per update between -slot 1 and +slot 1. At either end no probe
            // is made, and frameCounter counts the pause while animation 2 plays. With slot 2 at 1
            // or less, the pause ends on its first update.
            if (cooldowns[4] == -cooldowns[1] ||
                    cooldowns[4] == cooldowns[1]) {
                // Pause at either end of the sweep before reversing
                int limit = cooldowns[2];
                // frameCounter starts at -1 and is lifted to 0 on the first pause; after each
                // pause it is back at 0.
                if (frameCounter < 0) {
                    frameCounter = 0;
                }

                boolean pauseOver = false;
                if (++frameCounter < limit) {
                    pauseOver = false;
                } else {
                    frameCounter = 0;
                    pauseOver = true;
                }

                if (!pauseOver) {
                    if (animId != 2) {
                        setAnimation(2);
                    }
                    return;
                } else {
                    if (animId != 3) {
                        setAnimation(3);
                    }
                }

                // Slot 3 becomes 1 at the positive end, so the decrement below turns the sweep
                // back. The move is applied on the same update the pause ends, so with slot 1 at
                // 20 the position leaves the end at 19.
                cooldowns[3] = (short) (cooldowns[4] > 0 ? 1 : 0);
            } else {
                // Between the ends, the probe uses slots 4 and 7 as its vector, and only a hit on
                // the hero deals damage.
                Actor hit = probeForward(cooldowns[4], cooldowns[7], true, 65280);
                if (hit == GameState.hero) damageHero();
            }

            if (cooldowns[3] == 1) {
                cooldowns[4]--;
            } else {
                cooldowns[4]++;
            }
        } else if (cooldowns[0] == 2) {
            // Casts slot 5 rays spaced 360 / slot 5 apart, starting from angle slot 4, so 4 rays
            // at 10 go out at 10, 100, 190 and 280. Integer division spaces 7 rays 51 apart. A ray
            // count of 0 or less stops the rotation. Each ray that hits the hero deals damage
            // separately.
            int arcSteps = cooldowns[5];
            if (arcSteps > 0) {
                int hiResStep = 360 / arcSteps;
                for (int i = 0; i < cooldowns[5]; i++) {
                    int px = MathUtil.trig(1, cooldowns[4] + hiResStep * i);
                    int py = -MathUtil.trig(0, cooldowns[4] + hiResStep * i);
                    Actor detected = probeForward(px, py, true, 16737677);

                    if (detected == GameState.hero) {
                        damageHero();
                    }
                }

                // The angle advances by slot 6 and is kept within 0 to 359. An angle of 0 or below
                // has 360 added, then one of 360 or more has 360 taken off, so landing exactly on
                // 0 ends at 0.
                cooldowns[4] += cooldowns[6];
                if (cooldowns[4] <= 0) {
                    cooldowns[4] += 360;
                }

                if (cooldowns[4] >= 360) {
                    cooldowns[4] -= 360;
                }
            }
        } else if (cooldowns[0] == 3 || cooldowns[0] == 4) {
            // Modes 3 and 4 count plain updates, not frame steps. Animation 1 waits slot 8
            // updates, animation 2 plays through, and animation 3 fires for slot 9 updates.
            // Animations 1 and 2 return before the probe; animation 3 reaches it, including on the
            // update it switches back to 1.
            moveTimer++;

            if (animId == 1) {
                if (moveTimer > cooldowns[8]) {
                    setAnimation(2);
                }
                return;
            } else if (animId == 2) {
                if (sprite.hasFlag(4)) {
                    moveTimer = 0;
                    setAnimation(3);
                }
                return;
            } else if (animId == 3) {
                if (moveTimer > cooldowns[9]) {
                    moveTimer = 0;
                    setAnimation(1);
                }
            }

            int mx = 0;
            int my = 0;
            // The probe steps 256 units, one pixel, along x for mode 3 or along y for mode 4, in
            // the negative direction when flag -2147483647 is set.
            if (cooldowns[0] == 3) {
                if (hasFlag(-2147483647)) {
                    mx = -256;
                } else {
                    mx = 256;
                }
                my = 0;
            } else if (cooldowns[0] == 4) {
                mx = 0;
                if (hasFlag(-2147483647)) {
                    my = -256;
                } else {
                    my = 256;
                }
            }
            Actor hit = probeForward(mx, my, true, 16711680);

            if (hit == GameState.hero) {
                damageHero();
            }
        }
    }

    // Damages the hero; resets its animation when the hit lands
    private boolean damageHero() {
        // The hero's animation is reset only when applyDamage reports that the hit landed.
        if ((GameState.hero.applyDamage(stats[5]))) {
            GameState.hero.setAnimation(0);
            return true;
        }

        return false;
    }

    /**
     * Type 36 draws its chain here and skips both the base render and drawQueuedLines; every other
     * type draws normally and then the queued lines.
     */
    public final void render(Graphics g) {
        short typeCode = GameData.typeCodes[classId];

        if (typeCode == 36) {
            Graphics gx = g;
            Actor ax = this;

            if (ax.sprite == null) return;

            // The swing angle comes from the hero. While it is in action 26 on this chain, the
            // angle is its bobAngle and the number of swinging segments is its jumpPower in
            // segments. While it is bounceIdle, or in action 26 on another chain, the chain hangs
            // at 64. Otherwise, a hero attached to this chain has its swing advanced by stepSwing
            // here, once per draw.
            if (GameState.hero.action == 26 && GameState.hero.pendingCount == ax.actorId) {
                ax.cooldowns[0] = GameState.hero.bobAngle;

                ax.cooldowns[2] = GameState.hero.jumpPower / ax.cooldowns[3];
            } else if (GameState.hero.bounceIdle || GameState.hero.action == 26) {
                ax.cooldowns[0] = 64;
            } else {
                if (GameState.hero.pendingCount == ax.actorId) {
                    GameState.hero.stepSwing();
                    ax.cooldowns[0] = GameState.hero.bobAngle;
                }
            }

            gx.setColor(0xff00);

            // Segments up to cooldowns[2] follow the swing angle, the rest hang straight down
            int vx = ax.xPos, vy = ax.yPos;
            // Draws slot 1 + 1 sprites, each starting where the last ended: the first at the
            // anchor, those up to slot 2 one segment along the angle, and the rest one segment
            // straight down. With 5 segments, slot 2 at 2 and 16-pixel segments, six sprites are
            // drawn, two along the angle and three hanging below.
            int nx, ny;
            for (int i = 0; i <= ax.cooldowns[1]; i++) {
                if (i == 0) {
                    nx = vx;
                    ny = vy;
                } else {
                    if (i <= ax.cooldowns[2]) {
                        nx = vx + MathUtil.cosScaled(ax.cooldowns[3] << 8, ax.cooldowns[0]);
                        ny = vy + MathUtil.sinScaled(ax.cooldowns[3] << 8, ax.cooldowns[0]);
                    } else {
                        nx = vx;
                        ny = vy + (ax.cooldowns[3] << 8);
                    }
                }

                ax.sprite.setPosition(nx >> 8, ny >> 8);
                ax.sprite.draw(gx, null);

                vx = nx;
                vy = ny;
            }

            return;
        }

        super.render(g);

        ScreenEffects.drawQueuedLines(g);
    }

    public final byte[][] getSpriteData() {
        // A new outer array is built on each call, pairing the shared Actor.spriteData with an
        // empty array.
        return new byte[][] { Actor.spriteData, new byte[0] };
    }

    // Marks the hero once it has left the view on the side the scroller moves towards
    private void checkHeroOffscreen() {
        // Marks the hero dead when its sprite box lies wholly past the view edge the scroll leaves
        // behind. That is below the view bottom when slot 1 is negative, above the top when
        // positive, left of the left edge when slot 2 is positive, and right of the right edge
        // when slot 2 is negative. With slot 2 positive, a left edge of 200 and the hero's right
        // edge at 200, the hero dies. Only the first matching test applies.
        Actor playerx = GameState.hero;

        if (Camera.viewRect[3] <= playerx.sprite.attributes[1] + (playerx.yPos >> 8) && cooldowns[1] < 0) {
            playerx.dead = true;
            return;
        } else if (Camera.viewRect[1] >= playerx.sprite.attributes[3] + (playerx.yPos >> 8) && cooldowns[1] > 0) {
            playerx.dead = true;
            return;
        } else if (Camera.viewRect[0] >= playerx.sprite.attributes[2] + (playerx.xPos >> 8) && cooldowns[2] > 0) {
            playerx.dead = true;
            return;
        } else if (Camera.viewRect[2] <= playerx.sprite.attributes[0] + (playerx.xPos >> 8) && cooldowns[2] < 0) {
            playerx.dead = true;
        }
    }
}
