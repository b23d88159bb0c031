/*
 * Drives the player actor each frame through a state machine keyed by the action number. update()
 * first runs the shared timed effects and the hurt/death checks. It then hands control to the
 * per-action branch, where small try* helpers read KeyInput and switch action and animation. It
 * ends with moveWithCollision. onTick runs separately: it picks a solid actor the player is
 * touching, snaps the player against its box and sets the floor/ceiling flags that tryFall and
 * tryLand read next. Action 26 is a pendulum swing: initSwing seeds it, stepSwing advances the
 * angle, and update turns angle and radius into a position around spawnX/spawnY. The static timers
 * and hudSprite are shared by every instance; render reads them, and the run and push logic set or
 * consume them.
 */
package game.actor;

import app.engine.util.MathUtil;
import app.sound.SoundManager;
import app.sprite.Sprite;
import game.CollisionChecker;
import game.GameState;
import game.data.GameData;
import game.input.KeyInput;
import game.view.Camera;
import game.view.ScreenEffects;
import javax.microedition.lcdui.Graphics;

/**
 * The player-controlled actor.
 */
public final class PlayerCharacter extends Actor implements AnimIds {
	Actor linkedActor;
	Actor secondLinkedActor;
	/** Frames left of the fast-run state; while positive the HUD sprite stays visible. */
	public static int comboTimer;
	/** Remaining frames for the HUD/effect sprite above the player. */
	public static int flashTimer;
	/** Frames left during which actors overlapping the player are defeated. */
	public static int pushTimer;
	/** Optional HUD effect sprite tracked above the player. */
	public static Sprite hudSprite;

	/**
	 * Holds velX while saveMotion has temporarily replaced it; canInteract writes it back straight
	 * after its one collision query.
	 */
	private int savedSpeedX;
	private int savedSpeedY;
	/** Animation started when the closing animation of action 21 finishes. */
	public static int idleState;
	/** Upper limit for jumpPower; reaching it ends action 26. */
	int peakHeight;
	/** Whether the swing radius may be changed by input. */
	boolean jumpHeld;
	/** Swing radius used for the position offset in action 26. */
	int jumpPower;
	/** Current angular velocity of the swing. */
	private int swingVelocity;
	/** Per-frame change of swingVelocity (+/-). */
	private int swingStep = 2;
	/** Anchor X of the swing. */
	int spawnX;
	/** Anchor Y of the swing. */
	int spawnY;
	/** Swing angle, clamped to 0..128; 64 is the center. */
	int bobAngle;
	/**
	 * Asks action 6 to switch into the swing (action 26) while airborne. update clears it near its
	 * end, and the death and swing-exit paths also clear it, so it must be raised again each frame
	 * to take effect.
	 */
	boolean hitPending;
	int pendingCount;

	/** Indicates whether it's idle or not. */
	boolean bounceIdle = true;
	/** Whether the latch for pressing Left may be activated. */
	private boolean leftLatch;
	/** Whether the latch for pressing Right may be activated. */
	private boolean rightLatch;
	/** Current swing direction. */
	private boolean swingingLeft;
	/** Set after a direction change; allows damping at the center angle. */
	private boolean swingTurned;

	/** Cap for the magnitude of swingVelocity. */
	private int swingLimit = 15;
	/** Magnitude of swingStep. */
	private int swingStepSize = 2;

	/**
	 * Sets bits 0x1000001 in actionFlags; the low bit is the same one setAction recomputes for
	 * ground actions. It then calls fallStep and enters action 0 with its first idle animation
	 * restarted.
	 */
	@Override
	public void reset() {
		super.reset();
		actionFlags |= 0x1000001;
		fallStep();
		setAnimation(0, -1, true);
	}

	/** Clears all stats and reinitializes them. */
	public void clearStats() {
		// Zeroes every stat slot before resetStats(1) seeds the values again, so no earlier value
		// survives the reset.
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		resetStats(1);
	}

	/** Copies position and stats from another player. */
	public void copyStateFrom(PlayerCharacter other) {
		// A null source leaves this player unchanged.
		if (other == null) {
			return;
		}
		this.xPos = other.xPos;
		this.yPos = other.yPos;
		// Copies this.stats.length entries, so the source array must be at least as long as this
		// one or arraycopy throws.
		System.arraycopy(other.stats, 0, this.stats, 0, this.stats.length);
	}

	/**
	 * Recomputes bit 0 of actionFlags on every action change and resets inputB to 1547. Entering
	 * action 26 this way rebuilds the swing from the current spawnX, spawnY and jumpPower. The
	 * method returns true regardless of what the superclass call reports.
	 */
	@Override
	public boolean setAction(int action) {
		super.setAction(action);
		// Bit 0 is set only for actions 0, 1, 2 and 10 while no contact target is held; every
		// other action, or any held target, clears it.
		if ((action == 1 || action == 0 || action == 2 || action == 10) && this.target == null) {
			this.actionFlags |= 1;
		} else {
			this.actionFlags &= ~1;
		}
		this.inputB = 1547;
		switch (action) {
		case 26:
			this.initSwing();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The second argument is never read. The action changes and onGround is cleared on every call.
	 * When restart is true, the row of the table for that action supplies the animation. Actions
	 * 6, 12 and 17 start at column 1 instead of 0, and actions such as 4 or 21 keep the current
	 * animation. For action 26, initSwing runs once inside setAction and again here, with the same
	 * result both times.
	 */
	public boolean setAnimation(int action, int ignored, boolean restart) {
		this.setAction(action);
		this.onGround = false;
		if (restart) {
			switch (action) {
			case 0:
				this.setAnimation(table[0][0]);
				break;
			case 1:
				this.setAnimation(table[1][0]);
				break;
			case 2:
				this.setAnimation(table[2][0]);
				break;
			case 3:
				this.setAnimation(table[3][0]);
				break;
			case 5:
				this.setAnimation(table[5][0]);
				break;
			case 6:
				this.setAnimation(table[6][1]);
				break;
			case 7:
				this.setAnimation(table[7][0]);
				break;
			case 9:
				this.setAnimation(table[9][0]);
				break;
			case 10: {
				// When the player lands out of the fall animation table[6][12], column 1 of row 10
				// is used; any other landing uses column 0. Both go through animateWithOffset with
				// offset 8.
				if (this.animId == table[6][12]) {
					animateWithOffset(table[10][1], 8, -1);
					break;
				}
				animateWithOffset(table[10][0], 8, -1);
				break;
			}
			case 11:
				this.setAnimation(table[11][0]);
				break;
			case 12:
				this.setAnimation(table[12][1]);
				break;
			case 17:
				this.setAnimation(table[17][1]);
				break;
			case 26:
				this.initSwing();
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Key mask for moving forward (true) or backward (false) relative to the facing direction.
	 */
	private int directionMask(boolean forward) {
		// When the facing-flag test is false, forward maps to key mask 8 and backward to 4; when
		// it is true the two swap. Action 26 pairs mask 4 with leftLatch and mask 8 with
		// rightLatch.
		return forward ^ hasFlag(-2147483647)
				? 8
				: 4;
	}

	/** Key mask for the directional fire keys, forward (true) or backward (false). */
	private int facingMask(boolean forward) {
		// Works like directionMask for the fire keys: forward gives 64 and backward 32 when the
		// facing test is false, and the two swap when it is true.
		return forward != this.hasFlag(-2147483647)
				? 64
				: 32;
	}

	/**
	 * A hit the superclass accepts starts 20 frames of cooldown. render blinks the sprite during
	 * that time, and hitOverlappingActors ignores actors whose cooldown is still positive.
	 */
	@Override
	public boolean applyDamage(int damage) {
		if (super.applyDamage(damage)) {
			this.cooldown = 20;
			return true;
		}
		return false;
	}

	/**
	 * Needs forward held. The tile under the actor's origin is found by dropping the 8 fraction
	 * bits and dividing by the 16-pixel tile size; for example, xPos 0x2800 is pixel 40, which is
	 * tile column 2. While hitLeftWall is set, only a solid tile there lets the walk start. A
	 * running comboTimer picks the fast run (action 2), otherwise the plain walk (action 1).
	 */
	private boolean tryStartWalk() {
		if (!KeyInput.isHeld(this.directionMask(true))) {
			return false;
		}
		int tile = GameState.tileMap.getCellKind((this.xPos >> 8) / 16, (this.yPos >> 8) / 16);
		if (this.hitLeftWall && !Actor.isSolidTile(tile)) {
			return false;
		}
		if (this.comboTimer > 0) {
			this.setAnimation(2, -1, true);
		} else {
			this.setAnimation(1, -1, true);
		}
		return true;
	}

	public boolean getFrameWidth() {
		return false;
	}

	/**
	 * A held or just-pressed backward key flips facing and reports true, so callers stop handling
	 * input for that frame.
	 */
	private boolean tryTurn() {
		if (KeyInput.isHeld(this.directionMask(false))
				|| KeyInput.isJustPressed(this.directionMask(false))) {
			this.flipFacing();
			return true;
		}
		return false;
	}

	/**
	 * Key 1 jumps in place and is the only path that plays the jump sound. A just-pressed forward
	 * fire key jumps with xSpeed (8 * facingDir) << 8, that is ±2048 or 8 pixels in fixed point.
	 * The backward fire key flips first, so that speed points the new way.
	 */
	private boolean tryJump() {
		if (KeyInput.isJustPressed(1) || KeyInput.isHeld(1)) {
			if (SoundManager.enabled) {
				SoundManager.play(3, 1);
			}
			this.setAnimation(6, -1, true);
			return true;
		}
		if (KeyInput.isJustPressed(this.facingMask(true))) {
			setAnimation(6, -1, true);
			this.xSpeed = 8 * this.facingDir() << 8;
			return true;
		}
		if (KeyInput.isJustPressed(this.facingMask(false))) {
			this.flipFacing();
			setAnimation(6, -1, true);
			this.xSpeed = 8 * this.facingDir() << 8;
			return true;
		}
		return false;
	}

	/**
	 * With no floor contact, the player enters airborne action 6 on fall animation table[6][10]
	 * and onGround is set for the air-steering code.
	 */
	private boolean tryFall() {
		if (!this.hitFloor) {
			this.onGround = true;
			this.setAction(6);
			this.setAnimation(AnimIds.table[6][10]);
			return true;
		}

		int tileX = (this.xPos >> 8) / 16;
		// Checks the tile one pixel below the feet; on kind 17 a just-pressed key 2 drops through
		// by moving 4096, which is 16 << 8, exactly one tile.
		int tileY = ((this.yPos >> 8) + 1) / 16;
		if (GameState.tileMap.getCellKind(tileX, tileY) == 17
				&& KeyInput.isJustPressed(2)) {
			this.nearWall = false;
			this.yPos += 4096;
			this.onGround = true;
			this.setAction(6);
			this.setAnimation(AnimIds.table[6][10]);
			return true;
		}
		return false;
	}

	/**
	 * Only a fresh press of key 16384 starts the attack; holding it does not repeat.
	 */
	private boolean tryAttack() {
		if (KeyInput.isJustPressed(16384)) {
			setAnimation(3, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * Sets pendingMove to ±3072 (12 pixels in fixed point) in the facing direction. onTick adds it
	 * to velX only around its contact checks. A backward press flips facing first, so both
	 * branches push forward.
	 */
	private void steerInAir() {
		if (KeyInput.isJustPressed(this.directionMask(false))) {
			this.flipFacing();
			this.pendingMove = this.facingDir() * 3072;
		}
		if (KeyInput.isJustPressed(this.directionMask(true))
				|| KeyInput.isHeld(this.directionMask(true))) {
			this.pendingMove = this.facingDir() * 3072;
		}
	}

	/**
	 * Any floor contact, including a hitFloor that onTick sets on top of an actor, ends the air
	 * state into landing action 10.
	 */
	private boolean tryLand() {
		if (this.hitFloor) {
			this.onGround = false;
			this.setAnimation(10, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * Uses frame box 2 in sharedBoundsA. A box with zero width or height means the current frame
	 * has no strike area, so nothing is tested, and nothing happens until isAnimDone reports true.
	 * Kind 42 actors not in action 4, and kind 57 actors in animation 0 or 1, only receive flags
	 * on overlap. A damageable actor must have positive stats[1], no cooldown and the flag test
	 * set, must not be in action 4 or 124 and must not be kind 56. On a hit it gets flags and
	 * collideWith, and an effect spawns at the centre of sharedBoundsB.
	 */
	@Override
	public void hitOverlappingActors() {
		getFrameBounds(2, Actor.sharedBoundsA);
		if (Actor.sharedBoundsA[0] == Actor.sharedBoundsA[2]
				|| Actor.sharedBoundsA[1] == Actor.sharedBoundsA[3]) {
			return;
		}
		if (!isAnimDone()) {
			return;
		}
		Actor other = null;
		// Actors form a linked list of indexes that starts at firstIndex, follows nextIndex and
		// ends at -1.
		for (int i = GameState.firstIndex; i != -1; i = GameState.nextIndex[i]) {
			other = GameState.actors[i];
			if (GameData.kinds[other.classId] == 42 && other.action != 4) {
				if (this.overlaps(other)) {
					other.addFlags(1074790400);
				}
				continue;
			}
			if (GameData.kinds[other.classId] == 57 && (other.animId == 0 || other.animId == 1)) {
				if (this.overlaps(other)) {
					other.addFlags(1074790400);
				}
				continue;
			}
			if ((GameData.classFlags[other.classId] & 1) != 0
					&& other.stats[1] > 0
					&& other.cooldown <= 0
					&& other.hasFlag(-2147483640)
					&& other.action != 4
					&& other.action != 124
					&& GameData.kinds[other.classId] != 56
					&& this.overlaps(other)) {
				this.addFlags(1073807360);
				this.syncFrame();
				other.addFlags(1082130432);
				other.collideWith(this);
				// The box centre is an average in pixels, shifted left 8 to match fixed-point
				// positions; the effect faces left when the player faces -1.
				Actor effect = Actor.spawn(this.readAttribute(16399),
						(Actor.sharedBoundsB[0] + Actor.sharedBoundsB[2]) / 2 << 8,
						(Actor.sharedBoundsB[1] + Actor.sharedBoundsB[3]) / 2 << 8,
						this.facingDir() == -1);
				if (effect != null) {
					effect.setAnimation(2);
					effect.animSpeed = 100;
				}
				SoundManager.play(2, 1);
			}
		}
	}

	/**
	 * Only actors with class flag 32 that are within 30 of the view are tested, and nothing runs
	 * while the player is locked. pendingMove is added to velX before each test and removed
	 * afterwards, so air steering counts toward contact without changing stored velocity. A kind
	 * picks the player's target through collisionMask. Kinds 31, 33, 34, 37 and 41 and kind 57
	 * (only in animation 3) use side mask 2, and kind 42 uses all four sides (mask 15). The target
	 * is dropped once the frame-1 boxes stop overlapping.
	 */
	@Override
	public void onTick() {
		if (this.locked) {
			return;
		}

		int i = GameState.firstIndex;
		while (i != -1) {
			Actor current = GameState.actors[i];
			if (current.hasClassFlag(32)) {
				if (current.isOutsideView(30, 30)) {
					i = GameState.nextIndex[i];
					continue;
				}
				if (this.pendingMove != 0) {
					this.velX += this.pendingMove;
				}
				if (current != this) {
					Actor other = current;
					Actor me = this;
					boolean hit = false;
					short kind = GameData.kinds[other.classId];
					switch (kind) {
					case 31:
					case 33:
					case 34:
					case 37:
					case 41:
						// An existing target is kept while the boxes still overlap and released
						// otherwise; a new one is not picked in the same pass.
						if (me.target == other && me.target != null) {
							me.target.getFrameBounds(1, Actor.sharedBoundsA);
							me.getFrameBounds(1, Actor.sharedBoundsB);
							if (me.target != other
									|| CollisionChecker.rectsOverlap(Actor.sharedBoundsA,
											Actor.sharedBoundsB)) {
								break;
							}
							me.targetId = 0;
							me.target = null;
							break;
						}

						int collisionFlags = me.collisionMask(other, 2);
						if ((collisionFlags & 2) != 0) {
							me.targetId = collisionFlags;
							me.target = other;
							hit = true;
						}
						break;
					case 42:
						// Kind 42 in action 4 is neither picked nor kept; a held target in that
						// action is released below.
						if (me.target != other || me.target == null) {
							if (other.action != 4) {
								collisionFlags = me.collisionMask(other, 15);
								if ((collisionFlags & 0xf) != 0) {
									me.targetId = collisionFlags;
									me.target = other;
									hit = true;
									break;
								}
							}
						} else {
							me.target.getFrameBounds(1, Actor.sharedBoundsA);
							me.getFrameBounds(1, Actor.sharedBoundsB);
							if (!CollisionChecker.rectsOverlap(Actor.sharedBoundsA, Actor.sharedBoundsB)) {
								me.targetId = 0;
								me.target = null;
								break;
							}
						}

						if (other.action == 4 && me.target == other) {
							me.targetId = 0;
							me.target = null;
						}
						break;
					case 57:
						if (other.animId == 3) {
							if (me.target != other || me.target == null) {
								collisionFlags = me.collisionMask(other, 2);
								if ((collisionFlags & 2) != 0) {
									me.targetId = collisionFlags;
									me.target = other;
									hit = true;
									break;
								}
							}
							if (me.target != null && me.target == other) {
								me.target.getFrameBounds(1, Actor.sharedBoundsA);
								me.getFrameBounds(1, Actor.sharedBoundsB);
								if (me.target != other
										|| CollisionChecker.rectsOverlap(Actor.sharedBoundsA,
												Actor.sharedBoundsB)) {
									break;
								}
								me.targetId = 0;
								me.target = null;
							}
							break;
						}
						// When a kind 57 actor leaves animation 3 it stops being solid, and the
						// player drops it if it was the current target.
						if (me.target != other) {
							break;
						}
						me.targetId = 0;
						me.target = null;
						break;
					default:
						break;
					}
					// Any held target counts, even one other than the actor in this iteration, so
					// the snap below runs against this.target on every qualifying pass while a
					// target is held.
					if (me.target != null) {
						hit = true;
					}
					if (hit) {
						Actor self = this;
						if (this.target != null) {
							/*
							 * Resolve one selected solid-stack contact. The previous contact finder already chose this.target;
							 * here we turn that contact into a concrete position plus directional flags.
							 */
							Actor tgt = self.target;
							Actor mover = self;
							boolean resolved;
			if (tgt == null) {
				resolved = false;
			} else {
								// Each direction field is reset to -1, and 10 marks a side in
								// contact. The anchor's sprite.attributes[0..3] are copied as its
								// left, top, right and bottom offsets in pixels. Bits of targetId
								// are the sides collisionMask reported.
								Actor anchor = tgt;
								mover.dirX = -1;
								mover.dirX2 = -1;
								mover.dirY = -1;
								mover.dirY2 = -1;
								int moverYDelta = mover.yPos - anchor.yPos >> 8;
								short[] bounds = Actor.sharedBoundsA;
								Actor e = anchor;
								System.arraycopy(e.sprite.attributes, 0,
										bounds, 0, 4);
								short[] frameBounds = Actor.sharedBoundsA;
								boolean keepOnFloor = false;
				// Moving down with bit 2 lands on top: yPos is set from the anchor's top offset,
				// all velocity and yAccel are zeroed and dirY2 marks the floor. Moving up with bit
				// 1 places the mover's top offset against the anchor's bottom and marks the
				// ceiling.
				if (mover.velY > 0) {
									if ((mover.targetId & 2) != 0) {
										mover.yPos = anchor.yPos + (frameBounds[1] << 8);
										mover.dirY2 = 10;
										mover.velX = 0;
										mover.velY = 0;
										mover.yAccel = 0;
										keepOnFloor = true;
									}
				} else if (mover.velY < 0) {
									if ((mover.targetId & 1) != 0) {
										mover.yPos = anchor.yPos + (frameBounds[3] << 8)
												- (mover.sprite.attributes[1] << 8);
										mover.dirY = 10;
										keepOnFloor = true;
									}
				} else if (moverYDelta + mover.sprite.attributes[3] ==
											frameBounds[1]) {
									mover.dirY2 = 10;
									keepOnFloor = true;
				} else if (moverYDelta + mover.sprite.attributes[1] ==
											frameBounds[3]) {
									mover.dirY = 10;
									keepOnFloor = true;
								}
								// Sideways resolution runs only when no vertical contact was
								// found. The facing test decides which side a bit-4 or bit-8
								// contact maps to, and the mover is then pushed one pixel (256)
								// clear of that side. For example, anchor x 100, anchor right
								// offset 16 and mover left offset -8 give xPos (100 + 24) << 8
								// plus 256, which is pixel 125.
								if (!keepOnFloor) {
					if ((mover.targetId & 4) != 0) {
										if (mover.hasFlag(-2147483647)) {
											mover.dirX = 10;
										} else {
											mover.dirX2 = 10;
										}
										if (mover.dirX == 10) {
											mover.xPos = anchor.xPos
													+ (anchor.sprite.attributes[2]
															- mover.sprite.attributes[0] << 8);
											mover.xPos += 256;
											if (mover.target != null) {
												mover.velX = 0;
												mover.xSpeed = 0;
											}
						} else if (mover.dirX2 == 10) {
											mover.xPos = anchor.xPos
													+ (anchor.sprite.attributes[0]
															- mover.sprite.attributes[2] << 8);
											mover.xPos -= 256;
											if (mover.target != null) {
												mover.velX = 0;
												mover.xSpeed = 0;
											}
										}
					} else if ((mover.targetId & 8) != 0) {
										if (!mover.hasFlag(-2147483647)) {
											mover.dirX = 10;
										} else {
											mover.dirX2 = 10;
										}
										if (mover.dirX == 10) {
											mover.xPos = anchor.xPos
													+ (anchor.sprite.attributes[2]
															- mover.sprite.attributes[0] << 8);
											mover.xPos += 256;
											if (mover.target != null) {
												mover.velX = 0;
												mover.xSpeed = 0;
											}
						} else if (mover.dirX2 == 10) {
											mover.xPos = anchor.xPos
													+ (anchor.sprite.attributes[0]
															- mover.sprite.attributes[2] << 8);
											mover.xPos -= 256;
											if (mover.target != null) {
												mover.velX = 0;
												mover.xSpeed = 0;
											}
										}
									}
								}
								resolved = true;
							}
							// Turns the contact into the tile-collision flags, so standing on an
							// actor reads as floor to tryFall and tryLand.
							if (resolved) {
								if (self.dirY == 10) {
									self.hitCeiling = true;
									self.atTopEdge = true;
								}
								if (self.dirY2 == 10) {
									self.hitFloor = true;
									self.atLeftEdge = true;
								}
							}
						}
					}
				}

				// The steering offset is taken back only if velX is still non-zero; a snap that
				// zeroed velX leaves it at zero.
				if (this.pendingMove != 0 && this.velX != 0) {
					this.velX -= this.pendingMove;
				}
			}
			i = GameState.nextIndex[i];
		}
	}

	/**
	 * Returns true without running any player logic when the superclass update declines.
	 */
	@Override
	public boolean update() {
		if (!super.update()) {
			return true;
		}

		PlayerCharacter self = this;
		// The timer is decremented before it is tested, so a value of N defeats overlapping actors
		// for N-1 frames; a value of 1 has no effect.
		if (pushTimer > 0) {
			pushTimer--;
		}
		if (pushTimer > 0) {
			Actor other = self;
			self.getFrameBounds(1, Actor.sharedBoundsA);
			for (int i = GameState.firstIndex; i != -1; i = GameState.nextIndex[i]) {
				Actor e = GameState.actors[i];
				if (e == other) {
					continue;
				}
				// Actors with class flag 4 that are not in action 4 or 124 and overlap the
				// player's frame-1 box lose stats[1], are flagged and are hidden.
				if (e.action != 4 && e.action != 124 && e.hasClassFlag(4)) {
					e.getFrameBounds(1, Actor.sharedBoundsB);
					if (CollisionChecker.rectsOverlap(
							Actor.sharedBoundsA, Actor.sharedBoundsB)) {
						e.stats[1] = 0;
						e.addFlags(1074790400);
						e.hidden = true;
					}
				}
			}
		}

		// Parsed as (stats[1] > 0 && !hitWall) || action == 4. A living player who carries damage
		// flag 1074790400 enters hurt action 5: an effect spawns, cooldown becomes 20, the flag is
		// cleared and input resets. Otherwise the player enters death action 4. Because action 4
		// then satisfies the first test, the death switch happens only once.
		if (self.stats[1] > 0 && !self.hitWall || self.action == 4) {
			if (self.hasFlag(1074790400)) {
				self.actionFlags |= 0x1000000;
				self.actionFlags &= ~0x20;
				self.addFlags(1077936128);
				self.setAction(5);
				self.setAnimation(table[5][0]);
				self.getFrameBounds(1, Actor.sharedBoundsA);
				Actor effect = Actor.spawn(self.readAttribute(16399), (Actor.sharedBoundsA[0]
						+ Actor.sharedBoundsA[2]) / 2 << 8,
						(Actor.sharedBoundsA[1] + Actor.sharedBoundsA[3])
								/ 2 << 8,
						self.facingDir() == -1);
				if (effect != null) {
					effect.setAnimation(4);
					effect.animSpeed = 100;
				}
				self.cooldown = 20;
				self.clearFlags(1074790400);
				KeyInput.reset();
			}
		} else {
			self.setAction(4);
			self.setAnimation(table[4][0]);
			self.actionFlags |= 0x1000000;
			self.actionFlags &= ~0x20;
			self.hitPending = false;
			self.clearFlags(1074790400);
			KeyInput.reset();
		}

		PlayerCharacter me = this;
		Actor actor = this;
		// Converts at most one block of 1000 from stats[11] into stats[8] per frame; 2500 takes
		// two frames to settle at 500 with stats[8] raised by 2.
		if (stats[11] >= 1000) {
			actor.stats[11] -= 1000;
			actor.stats[8]++;
		}

		switch (me.action) {
		// Idle: falling or attacking takes priority. On the base idle animation, moveTimer
		// advances by the frame step, and after it reaches 30 the player switches to the second
		// idle animation. Sprite flag 4, used throughout as the point where the current animation
		// hands over, returns the player to the base one.
		case 0: {
			PlayerCharacter pc = me;
			int idleAnim = table[0][0];
			int nextAnim = table[0][1];
			if (ScreenEffects.enabled) {
				ScreenEffects.enabled = false;
			}
			if (pc.tryFall()
					|| pc.tryAttack()) {
				break;
			}
			if (pc.animId == idleAnim) {
				pc.moveTimer += pc.getFrameStep();
				if (pc.tryTurn()) {
					break;
				}
				if (pc.tryJump() || pc.tryStartWalk()) {
					break;
				}
				if (pc.moveTimer >= 30) {
					pc.moveTimer = 0;
					pc.setAnimation(nextAnim);
				}
				break;
			}
			if (pc.animId == nextAnim) {
				if (!pc.tryTurn()) {
					if (pc.tryJump() || pc.tryStartWalk()) {
						break;
					}
					if (pc.moveTimer >= 30) {
						pc.moveTimer = 0;
						pc.setAnimation(nextAnim);
					}
				}
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(idleAnim);
				}
			}
			break;
		}
		// Walk continues only while forward is held. Releasing forward while holding backward
		// turns and restarts the walk; releasing both returns to idle.
		case 1: {
			PlayerCharacter pc = me;
			int idleAnim = table[1][0];
			if (pc.tryJump()
					|| pc.tryFall()
					|| pc.tryAttack()) {
				break;
			}
			if (pc.animId == idleAnim) {
				if (!KeyInput.isHeld(pc.directionMask(true))) {
					if (KeyInput.isHeld(pc.directionMask(false))) {
						pc.flipFacing();
						pc.setAnimation(1, -1, true);
					} else {
						pc.setAnimation(0, -1, true);
					}
				}
			}
			break;
		}
		case 2: {
			PlayerCharacter pc = me;
			pc.moveTimer += pc.getFrameStep();
			int idleAnim = table[2][0];
			if (pc.tryFall()
					|| pc.tryJump()
					|| pc.tryAttack()) {
				break;
			}
			if (pc.tryJump()) {
				break;
			}
			// comboTimer is shared static state and only counts down here. Below 0 the fast run
			// falls back to a walk. While it is positive, holding backward turns without losing
			// the fast run.
			comboTimer--;
			if (pc.animId == idleAnim) {
				if (!KeyInput.isHeld(pc.directionMask(true))) {
					pc.setAnimation(0, -1, true);
					break;
				}
				if (comboTimer < 0
						&& KeyInput.isHeld(pc.directionMask(true))) {
					pc.setAnimation(1, -1, true);
					break;
				}
				if (comboTimer > 0
						&& KeyInput.isHeld(pc.directionMask(false))) {
					pc.flipFacing();
					pc.setAnimation(2, -1, true);
				}
			}
			break;
		}
		// hitOverlappingActors runs every frame of the strike. When the animation ends, the flags
		// it set on the player at a hit (1073807360) are cleared along with the switch to idle.
		case 3: {
			PlayerCharacter pc = me;
			if (me.tryFall()) {
				break;
			}
			if (pc.sprite.hasFlag(4)) {
				pc.setAnimation(0, -1, true);
				pc.clearFlags(1073807360);
			}
			pc.hitOverlappingActors();
			break;
		}
		// When the death animation finishes, the stage changes to 23, which also makes update
		// return false further down.
		case 4: {
			Actor subject = me;
			if (me.animId == table[4][0]) {
				if (subject.sprite.hasFlag(4)) {
					GameState.setStage(23);
					KeyInput.reset();
				}
			}
			break;
		}
		// A jump can cancel the hurt animation; otherwise the player returns to idle when it
		// finishes.
		case 5: {
			PlayerCharacter pc = me;
			if (me.tryJump()) {
				break;
			}
			if (pc.sprite.hasFlag(4)) {
				pc.setAnimation(0, -1, true);
			}
			break;
		}
		case 6: {
			PlayerCharacter pc = me;
			int jumpAnim = table[6][1];
			int landAnim = table[6][2];
			int altFallAnim = table[6][4];
			int dropAnim = table[6][9];
			int fallAnim = table[6][12];
			int climbAnim = table[6][3];
			pc.moveTimer += pc.getFrameStep();
			boolean handledAirState;
			// Here onGround marks that air control is active. Landing or stomping is checked
			// first. A pending swing starts next, but right after leaving a swing it waits until
			// moveTimer passes 5. Otherwise steering applies, and a rise into a ceiling reverses
			// ySpeed.
			if (pc.onGround) {
				if (pc.tryLand() || pc.tryStomp()) {
					handledAirState = true;
				} else if (pc.hitPending && (pc.prevAction != 26 || pc.moveTimer > 5)) {
					// Switch to the swing (action 26).
					pc.animateWithOffset(table[26][0], -1, 1);
					pc.setAction(26);
					pc.sprite.clearFlags(8);
					handledAirState = true;
				} else {
					pc.steerInAir();
					if (pc.ySpeed <= 0 && pc.hitCeiling) {
						pc.ySpeed = -pc.ySpeed;
					}
					handledAirState = false;
				}
			} else {
				handledAirState = false;
			}
			if (!handledAirState) {
				// The jump and climb animations switch to landAnim once ySpeed stops being
				// negative, that is at the apex. dropAnim hands over to tryFall when it ends; the
				// landing and fall animations wait for floor contact.
				if (pc.animId != jumpAnim && pc.animId != climbAnim) {
					if (pc.animId == dropAnim) {
						if (pc.sprite.hasFlag(4)) {
							pc.tryFall();
						}
						pc.onGround = true;
						break;
					}
					if (pc.animId != landAnim && pc.animId != altFallAnim) {
						if (pc.animId == fallAnim) {
							pc.tryLand();
						}
						break;
					}
					pc.tryLand();
					break;
				}
				if (pc.animId != table[6][0]) {
					pc.onGround = true;
				}
				if (pc.ySpeed >= 0) {
					pc.clearFlags(1077936128);
					pc.setAnimation(landAnim);
				}
			}
			break;
		}
		// At the end of the animation facing flips and idle resumes.
		case 7: {
			PlayerCharacter pc = me;
			if (me.sprite.hasFlag(4)) {
				pc.flipFacing();
				pc.setAnimation(0, -1, true);
			}
			break;
		}
		case 9: {
			PlayerCharacter pc = me;
			int idleAnim = table[9][0];
			int throwAnim = table[9][1];
			int releaseAnim = table[9][2];
			int pickAnim = table[9][4];
			int liftAnim = table[9][5];
			int dropAnim = table[9][7];
			// Carrying: each sub-animation returns to idleAnim when it finishes. At the end of
			// throwAnim tryThrow runs. On idleAnim, key 1 throws immediately and resets input.
			// Backward flips facing, and a forward tap starts the drop animation. Both lift frames
			// (liftAnim and liftAnim + 1) also strike overlapping actors.
			if (pc.tryFall()) {
				break;
			}
			if (pc.animId == releaseAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(idleAnim);
				}
				break;
			}
			if (pc.animId == throwAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.tryThrow();
				}
				break;
			}
			if (pc.animId == idleAnim) {
				if (pc.animId == idleAnim) {
					pc.sprite.clearFlags(1);
				}
				boolean handledCarryInput;
				if (KeyInput.isJustPressed(1)) {
					pc.tryThrow();
					pc.setAnimation(0, -1, true);
					KeyInput.reset();
					handledCarryInput = true;
				} else {
					handledCarryInput = false;
				}
				if (!handledCarryInput) {
					if (KeyInput.isJustPressed(pc.directionMask(false))) {
						pc.flipFacing();
						break;
					}
					if (KeyInput.isTapped(pc.directionMask(true))) {
						pc.sprite.clearFlags(1);
						pc.setAnimation(dropAnim);
					}
				}
				break;
			}
			if (pc.animId == pickAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(idleAnim);
				}
				break;
			}
			if (pc.animId == liftAnim || pc.animId == liftAnim + 1) {
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(idleAnim);
				}
				pc.hitOverlappingActors();
				break;
			}
			if (pc.animId == dropAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(idleAnim);
				}
				break;
			}
			break;
		}
		// Landing can be broken out of by walking, jumping, falling or attacking; otherwise the
		// player returns to idle when the animation ends.
		case 10: {
			PlayerCharacter pc = me;
			if (me.tryFall()
					|| pc.tryStartWalk()
					|| pc.tryJump()
					|| pc.tryFall()
					|| pc.tryAttack()) {
				break;
			}
			if (pc.sprite.hasFlag(4)) {
				pc.setAnimation(0, -1, true);
			}
			break;
		}
		case 11: {
			PlayerCharacter pc = me;
			// Horizontal speed that opposes facing is cancelled and tryFall decides whether to go
			// airborne.
			if (me.xSpeed > 0 && pc.facingDir() == -1
					|| pc.xSpeed < 0 && pc.facingDir() == 1) {
				pc.xSpeed = 0;
				pc.tryFall();
			}
			break;
		}
		// Follows a stomp bounce: another stomp can chain, and steering stays active. swingAnim
		// hands over to holdAnim, which switches to the landing animation once velY is no longer
		// negative.
		case 12: {
			PlayerCharacter pc = me;
			int swingAnim = table[12][0];
			int holdAnim = table[12][1];
			int landAnim = table[6][2];
			if (pc.tryStomp()) {
				break;
			}
			pc.steerInAir();
			if (pc.animId == swingAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.clearFlags(1077936128);
					pc.setAnimation(holdAnim);
				}
				pc.onGround = true;
				break;
			}
			if (pc.animId == holdAnim) {
				if (pc.velY >= 0) {
					pc.setAnimation(landAnim);
				}
				break;
			}
			pc.tryLand();
			break;
		}
		case 17: {
			PlayerCharacter pc = me;
			int startAnim = table[17][0];
			int hitAnim = table[17][1];
			if (pc.animId == startAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.setAnimation(hitAnim);
				}
				break;
			}
			// During the impact animation, each actor below that canInteract reports takes 6
			// damage with a screen shake if it has class flags 1 and 4 and is not in action 4 or
			// 124. A kind 42 actor below is only flagged. This repeats every frame until tryLand
			// finds the floor.
			if (pc.animId == hitAnim) {
				for (int i = GameState.firstIndex; i != -1; i = GameState.nextIndex[i]) {
					Actor e = GameState.actors[i];
					if (GameData.kinds[e.classId] == 42) {
						if (pc.canInteract(e, 2)) {
							e.addFlags(1074790400);
						}
					} else {
						if (e.hasClassFlag(1)
								&& e.hasClassFlag(4)
								&& e.action != 4
								&& e.action != 124
								&& pc.canInteract(e, 2)) {
							ScreenEffects.setShake(2, 1000);
							e.applyDamage(6);
							pc.cooldown = 20;
						}
					}
				}
				pc.tryLand();
			}
			break;
		}
		// When endAnim finishes, the sprite's flag 8 is set and the animation stored in idleState
		// is started. On startAnim, floor contact returns to idle, falling hands over to tryFall,
		// and held keys give xSpeed of ±768 (3 pixels).
		case 21: {
			PlayerCharacter pc = me;
			int endAnim = table[21][3];
			int startAnim = table[21][0];
			int loopAnim = table[21][1];
			if (pc.animId == endAnim) {
				if (pc.sprite.hasFlag(4)) {
					pc.sprite.setFlags(8);
					pc.setAnimation(idleState);
				}
				break;
			}
			if (pc.animId == startAnim) {
				if (pc.hitFloor) {
					pc.setAnimation(0, -1, true);
					break;
				}
				if (pc.ySpeed >= 0) {
					pc.addFlags(8);
					pc.tryFall();
				}
				if (KeyInput.isHeld(pc.directionMask(false))) {
					pc.flipFacing();
					pc.xSpeed = 768 * pc.facingDir();
					break;
				}
				if (KeyInput.isHeld(pc.directionMask(true))) {
					pc.xSpeed = 768 * pc.facingDir();
				}
				break;
			}
			if (pc.animId == loopAnim) {
				if (pc.ySpeed >= 0) {
					pc.tryFall();
				}
				break;
			}
			break;
		}
		case 26: {
			PlayerCharacter pc = me;
			// When a push animation ends and its key is no longer held, the swing returns to its
			// neutral animation table[26][0].
			if (me.sprite.hasFlag(4)) {
				if (pc.animId == table[26][1] && !KeyInput.isHeld(4)
						|| pc.animId == table[26][2] && !KeyInput.isHeld(8)
						|| pc.animId == table[26][4]
								&& !KeyInput.isHeld(2)
						|| pc.animId == table[26][3]
								&& !KeyInput.isHeld(1)) {
					pc.setAnimation(table[26][0]);
				}
			}
			// The attack key releases the swing into a jump. It also clears bit 0x20, which
			// initSwing set, and the pending grab.
			if (KeyInput.isJustPressed(16384)) {
				pc.setAction(6);
				pc.animateWithOffset(AnimIds.table[6][1], 0, 1);
				pc.addFlags(8);
				pc.actionFlags |= 0x1000000;
				pc.actionFlags &= ~0x20;
				pc.hitPending = false;
				break;
			}
			// While jumpHeld is true, key 1 shortens the radius by 2 down to a floor of 5, and key
			// 2 lengthens it by 5. Reaching peakHeight drops the player off the swing.
			if (pc.jumpHeld) {
				if (KeyInput.isJustPressed(1)
						|| KeyInput.isHeld(1)) {
					pc.jumpPower -= 2;
					if (pc.jumpPower < 5) {
						pc.jumpPower = 5;
					}
					if (pc.animId != table[26][3]) {
						pc.setAnimation(table[26][3]);
						pc.sprite.clearFlags(8);
					}
				}
				if (KeyInput.isJustPressed(2)
						|| KeyInput.isHeld(2)) {
					pc.jumpPower += 5;
					if (pc.animId != table[26][4]) {
						pc.setAnimation(table[26][4]);
						pc.sprite.clearFlags(8);
					}
					if (pc.jumpPower >= pc.peakHeight) {
						pc.tryFall();
						pc.animateWithOffset(AnimIds.table[6][2], -1, 3);
						pc.actionFlags |= 0x1000000;
						pc.actionFlags &= ~0x20;
						break;
					}
				}
			}

			// Each latch allows one push until stepSwing re-arms it at a turn or at rest. From
			// rest a left push starts with velocity 8 and a right push with -8. Otherwise a push
			// grows velocity of the matching sign by half its size (for example, -6 with left
			// becomes -9) and nudges the other sign by 4.
			if (KeyInput.isHeld(4) && pc.leftLatch) {
				if (pc.animId != table[26][1]) {
					pc.setAnimation(table[26][1]);
					pc.addFlags(8);
				}
				if (pc.bounceIdle) {
					pc.swingVelocity = 8;
					pc.bounceIdle = false;
					pc.swingingLeft = true;
					pc.swingTurned = false;
					pc.swingStep = -pc.swingStepSize;
				} else if (pc.swingVelocity <= 0) {
					pc.swingVelocity -= Math.abs(pc.swingVelocity / 2);
				} else {
					pc.swingVelocity += 4;
				}
				pc.leftLatch = false;
			}
			if (KeyInput.isHeld(8) && pc.rightLatch) {
				if (pc.animId != table[26][2]) {
					pc.setAnimation(table[26][2]);
					pc.addFlags(8);
				}
				if (pc.bounceIdle) {
					pc.swingVelocity = -8;
					pc.bounceIdle = false;
					pc.swingingLeft = false;
					pc.swingTurned = false;
					pc.swingStep = pc.swingStepSize;
				} else if (pc.swingVelocity >= 0) {
					pc.swingVelocity += Math.abs(pc.swingVelocity / 2);
				} else {
					pc.swingVelocity -= 4;
				}
				pc.rightLatch = false;
			}

			// The position is recomputed from the anchor every frame, so the swing ignores
			// accumulated velocity. The radius in pixels is shifted into fixed point before
			// MathUtil scales it by the angle.
			pc.stepSwing();
			int dx = MathUtil.cosScaled(pc.jumpPower << 8, pc.bobAngle);
			int dy = MathUtil.sinScaled(pc.jumpPower << 8, pc.bobAngle);
			pc.xPos = pc.spawnX + dx;
			pc.yPos = pc.spawnY + dy;
			break;
		}
		default:
			break;
		}

		me.hitPending = false;
		// Stages 2 and 23 skip movement and report false to the caller.
		if (GameState.stage == 2 || GameState.stage == 23) {
			return false;
		}

		// clampToBounds keeps the player inside Camera.viewRect only when the camera uses map
		// bounds.
		moveWithCollision();
		if (Camera.useMapBounds) {
			this.clampToBounds(Camera.viewRect);
		}
		return true;
	}

	/**
	 * Draws the shared active sprites, then the player. During cooldown the player appears only on
	 * even values, which makes it blink. flashTimer counts down once per render call. hudSprite is
	 * dropped once comboTimer, flashTimer and pushTimer have all run out. Otherwise it must be
	 * non-null: it is placed 20 pixels above the top offset of GameState.hero and faces the way
	 * this player faces.
	 */
	@Override
	public void render(Graphics g) {
		if (sprite == null) {
			return;
		}

		Sprite.renderActive(g);
		if (cooldown <= 0 || cooldown % 2 == 0) {
			sprite.setPosition(xPos >> 8, yPos >> 8);
			sprite.draw(g, null);
		}

		if (flashTimer > 0) {
			flashTimer--;
		}
		if (comboTimer <= 0 && flashTimer <= 0 && pushTimer <= 0) {
			hudSprite = null;
			return;
		}

		int px = GameState.hero.xPos >> 8;
		int py = (GameState.hero.yPos >> 8)
				+ GameState.hero.sprite.attributes[1] - 20;
		hudSprite.setPosition(px, py);
		hudSprite.setDirection(this.facingDir());
		hudSprite.advance();
		hudSprite.draw(g, null);
	}

	@Override
	public byte[][] getSpriteData() {
		// Builds a new outer array on each call, with spriteData first and an empty second entry.
		return new byte[][] { spriteData, new byte[0] };
	}

	/** Ends the carry state and returns to idle, the carry action or action 22. */
	private void tryThrow() {
		// Leaving the carry state uses row 22 when the current frame is table[9][8], otherwise
		// idle. A tile test against the player's box in the facing direction then checks for room.
		// With a ceiling above, the player goes back to carry action 9. Action 22 restarts its
		// animation with sprite flag 1 and sequenceIndex 1.
		if (this.action == 15) {
			this.animateWithOffset(table[0][0], 8, -1);
		}
		if (this.animId == table[9][8]) {
			this.setAnimation(table[22][0]);
		} else {
			this.setAnimation(table[0][0]);
		}
		this.getFrameBounds(1, Actor.sharedBoundsA);
		this.checkTileCollision(Actor.sharedBoundsA, this.facingDir());
		if (this.hitCeiling) {
			this.setAnimation(9, -1, true);
			return;
		}
		if (this.animId == table[22][0]) {
			this.setAnimation(22, -1, true);
			Actor self = this;
			if (self.sprite != null) {
				self.sprite.setFlags(1);
				self.setAnimation(self.animId);
				self.sprite.sequenceIndex = 1;
			}
		} else {
			this.setAnimation(0, -1, true);
		}
	}

	/** Stomps an enemy below the player and bounces off it. */
	private boolean tryStomp() {
		// Handles at most one actor per call. It must have class flags 1 and 4, must not be in
		// action 4 or 124, and must be reachable from above through canInteract. A kind 57 actor
		// in animation 3 stops the search with false and is left to onTick's contact logic.
		for (int i = GameState.firstIndex; i != -1; i = GameState.nextIndex[i]) {
			Actor e = GameState.actors[i];
			if (!e.hasClassFlag(1) || e.action == 4) {
				continue;
			}
			if (e.action == 124) {
				continue;
			}
			if (!e.hasClassFlag(4)) {
				continue;
			}
			if (!canInteract(e, 2)) {
				continue;
			}
			if (GameData.kinds[e.classId] == 57 && e.animId == 3) {
				return false;
			}

			e.hidden = true;
			// The player is placed at the stomped actor's top offset in fixed point before the
			// bounce starts.
			yPos = e.yPos + (e.sprite.attributes[1] << 8);

			int savedXSpeed = xSpeed;
			int savedYSpeed = ySpeed;
			if (action != 17) {
				clearFlags(1077936128);
				setAnimation(12, -1, true);
				// Falling slower than 3840 gives a fixed bounce of -2560. Faster falls rebound at
				// two thirds: for example, 4800 becomes -(9600 / 3), which is -3200. xSpeed is
				// restored because the action change in between could alter it. During impact
				// action 17 there is no bounce, but the damage still applies.
				if (savedYSpeed < 3840) {
					ySpeed = -2560;
				} else {
					ySpeed = -((savedYSpeed << 1) / 3);
				}
				xSpeed = savedXSpeed;
				SoundManager.play(4, 1);
				Actor effect = Actor.spawn(readAttribute(16399), xPos, yPos,
						facingDir() == -1);
				if (effect != null) {
					effect.setAnimation(0);
				}
			}
			e.applyDamage(3);
			return true;
		}
		return false;
	}

	/**
	 * The direction argument is not read; mask 2 is tested every time. velX and velY briefly hold
	 * the next-step motion and are then restored from the saved fields.
	 */
	public boolean canInteract(Actor obstacle, int direction) {
		saveMotion();
		int collisionFlags = collisionMask(obstacle, 2);
		velX = savedSpeedX;
		velY = savedSpeedY;
		return (collisionFlags & 2) != 0;
	}

	/**
	 * Stores the current velocity in savedSpeedX and savedSpeedY, then sets velX and velY to speed
	 * plus scaled acceleration. Calling it again before those fields are restored would overwrite
	 * the saved values.
	 */
	public void saveMotion() {
		this.savedSpeedX = this.velX;
		this.savedSpeedY = this.velY;
		this.velX = xSpeed + Actor.scaleSpeed(xAccel);
		this.velY = ySpeed + Actor.scaleSpeed(yAccel);
	}

	/**
	 * swingingLeft pairs with positive velocity (angle rising) and the other direction with
	 * negative. A mismatch means the swing has stopped or reversed, so velocity resets and both
	 * latches re-arm. After a turn, crossing the centre angle 64 either brings the swing to rest,
	 * when speed is 2 or less, or flips the acceleration and snaps the angle to 64. The result is
	 * a damped oscillation.
	 */
	public void stepSwing() {
		if (bounceIdle) {
			return;
		}

		/*
		 * Flip the direction when the velocity no longer matches it; once turned, either stop at the
		 * center angle when the velocity is small or reverse the acceleration.
		 */
		if (!swingingLeft && swingVelocity >= 0 || swingingLeft && swingVelocity <= 0) {
			swingingLeft = !swingingLeft;
			swingVelocity = 0;
			swingTurned = true;
			rightLatch = true;
			leftLatch = true;
		} else if ((swingingLeft && bobAngle >= 64 || !swingingLeft && bobAngle <= 64) && swingTurned) {
			if (Math.abs(swingVelocity) <= 2) {
				bounceIdle = true;
				swingVelocity = 0;
				if (action == 26) {
					xPos = spawnX;
				}
				rightLatch = true;
				leftLatch = true;
				return;
			}

			swingStep = -swingStep;
			swingTurned = false;
			bobAngle = 64;
		}

		// Velocity is clamped to ±swingLimit and the angle to 0..128. For example, velocity 14
		// plus step 2 is 16, which clamps to 15, and angle 120 plus 15 becomes 128.
		swingVelocity += swingStep;
		if (Math.abs(swingVelocity) >= swingLimit) {
			swingVelocity = swingVelocity > 0 ? swingLimit : -swingLimit;
		}
		bobAngle += swingVelocity;
		if (bobAngle < 0) {
			bobAngle = 0;
			return;
		}
		if (bobAngle > 128) {
			bobAngle = 128;
		}
	}

	/** Initializes the swing state. */
	private void initSwing() {
		// The player starts hanging jumpPower pixels straight below the anchor at the centre angle
		// 64. Facing -1 gives velocity 8, a step of +swingStepSize and swingingLeft true;
		// otherwise all three are negated, which matches stepSwing's sign rule. Bit 0x20 of
		// actionFlags marks the swing and is cleared on each swing exit in update.
		xPos = spawnX;
		yPos = spawnY + (jumpPower << 8);
		swingingLeft = facingDir() == -1;
		bobAngle = 64;
		swingTurned = true;
		bounceIdle = false;
		leftLatch = true;
		rightLatch = true;
		swingVelocity = facingDir() == -1 ? 8 : -8;
		swingStep = facingDir() == -1 ? swingStepSize : -swingStepSize;
		actionFlags |= 0x20;
	}
}
