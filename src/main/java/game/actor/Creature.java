/*
 * Runs the per-frame behaviour of several actor kinds, chosen in update by the class type that
 * GameData.classTypes gives for classId. Each branch does a one-time setup when flag 0x40080000 is
 * set, reading attributes into fields or the cooldowns array. On later frames it moves the actor,
 * tests contact with GameState.hero, reacts to flag 0x40100000 and moves to the next action once
 * the sprite sets flag 0x04. The 0x34 kind runs a state machine: chooseNextState rolls a
 * percentage against the chance and threshold fields, canAttack tests distance and line of sight,
 * and setState maps actions to animations through frameTable. The scratch rectangles sharedBoundsA
 * and sharedBoundsB are overwritten before each use.
 */
package game.actor;

import app.engine.util.MathUtil;
import game.CollisionChecker;
import game.GameState;
import game.data.GameData;
import game.view.Camera;

/**
 * Actor with the behaviour of several creature and object class types.
 */
public final class Creature extends Actor {

	/**
	 * Animation indices by state; index 4 holds the normal and the hidden death animation.
	 */
	private static int[][] frameTable = { { 0 }, { 1 }, {}, { 2 }, { 5, 6 }, { 3, 4 }, { 7 } };

	/**
	 * Set to 40 by the constructor and replaced by attribute 0x401d in the 0x34 setup;
	 * chooseNextState passes it to rollChance as the percent chance to turn around and walk.
	 */
	private short chaseRange;
	private short fallTime;
	private short turnRate;
	private short attackTime;
	private short walkSpeed;
	private short runSpeed;
	private short attackRange;
	private short sightRange;
	private short scoreValue;
	private short idleTime;
	private short jumpDelay;

	/**
	 * In chooseNextState these are tested in order against one roll, so each works as a cumulative
	 * upper bound; chanceA is also rolled on its own while walking to decide on an attack.
	 */
	private short chanceA;
	private short chanceB;
	private short chanceC;
	private short thresholdA;
	private short thresholdB;
	private short thresholdC;
	private short thresholdD;

	/**
	 * Written by chooseNextState; canAttack skips its vertical and line-of-sight tests while this
	 * equals 2.
	 */
	private short phase;

	/**
	 * Set true by the constructor; when false, the 0x34 kind still handles setup, hits and hero
	 * contact but skips item spawning, movement and its state switch.
	 */
	private boolean enabled;

	private static byte PHASE_IDLE = 0;
	private static byte PHASE_PATROL = 1;
	private static byte PHASE_ALERT = 2;

	
	/**
	 * Only chaseRange and enabled get values here; the 0x34 setup replaces chaseRange.
	 */
	public Creature() {
		chaseRange = 40;
		enabled = true;
	}

	@Override
	public byte[][] getSpriteData() {
		// The second element is always an empty array.
		return new byte[][] { spriteData, new byte[] {} };
	}

	@Override
	public void reset() {
		// With class flag 0x08 set, motion and state flags are cleared and action flags 0x01000001
		// added before the base reset; otherwise only the base reset runs.
		if (!hasClassFlag(0x08))
			super.reset();
		else {
			resetMotion();
			clearStateFlags();
			actionFlags |= 0x01000001;
			super.reset();
		}
	}

	@Override
	public boolean update() {
		// When the base update returns false nothing else runs; every other path returns true.
		if (!super.update())
			return false;
		// A class type not listed here gets only the base update.
		switch (GameData.classTypes[classId]) {

		default:
			break;

		case 0x34: {
			Creature self = this;
			// Initialization
			if ((self).hasFlag(0x40080000)) {
				(self).clearFlags(0x40080000);
				// Health
				(self).stats[1] = (self).stats[2] = (self).readAttribute(0x400f);
				(self).stats[5] = (self).readAttribute(0x4010);
				// Chances
				(self).chanceA = (self).readAttribute(0x4011);
				(self).chanceB = (self).readAttribute(0x4012);
				(self).chanceC = (self).readAttribute(0x4013);
				// Thresholds
				(self).thresholdA = (self).readAttribute(0x4014);
				(self).thresholdB = (self).readAttribute(0x4015);
				(self).readAttribute(0x4016);
				(self).thresholdC = (self).readAttribute(0x4017);
				(self).thresholdD = (self).readAttribute(0x4018);
				(self).readAttribute(0x401c);
				(self).chaseRange = (self).readAttribute(0x401d);
				(self).aggroRange = (self).readAttribute(0x4019);
				(self).readAttribute(0x401b);
				(self).readAttribute(0x401a);
				(self).readAttribute(0x401f);
				(self).attackTime = (self).readAttribute(0x4020);
				(self).fallTime = (self).readAttribute(0x4021);
				(self).idleTime = (self).readAttribute(0x4022);
				(self).readAttribute(0x401e);
				// Attack distance
				(self).attackRange = (self).readAttribute(0x4023);
				(self).walkSpeed = (self).readAttribute(0x4024);
				(self).runSpeed = (self).readAttribute(0x4025);
				(self).turnRate = (self).readAttribute(0x4026);
				// Sight range
				(self).sightRange = (self).readAttribute(0x4027);
				(self).readAttribute(0x402a);
				// Item to spawn
				(self).statBuffer[0] = (self).readAttribute(0x4029);
				(self).gold = (self).readAttribute(0x4028);
				(self).readAttribute(0x402c);
				(self).jumpDelay = (self).readAttribute(0x402d);
				// Score value
				(self).scoreValue = (self).readAttribute(0x402e);
				(self).fallStep();
				(self).setAction(0);
				// The setup frame ends here, so movement and state logic first run on the next
				// update.
				break;
			}
			else if ((self).hasFlag(0x40100000)) {
				(self).clearFlags(0x40100000);
				// Flag 0x40100000 marks a hit: with no health left the creature enters the death
				// state, else it reacts and turns.
				if ((self).stats[1] <= 0) {
					(self).setState(4, true);
				} else {
					// While the hero's action is 0x0d, cooldown is zeroed and aggro cleared, so
					// the state 11 reaction below is skipped.
					if (GameState.hero.action == 0x0d) {
						(self).cooldown = 0;
						(self).aggro = false;
					}
					if ((self).aggro) {
						(self).aggro = false;
						(self).setState(11, true);
					}
					(self).clearFlags(0x40100000);
					(self).sprite.clearFlags(0x04);
					(self).sprite.setFlags(0x08);
					Actor player = GameState.hero;
					// The XOR is non-negative when the sign of the x offset matches facingDir,
					// that is, when facing away from the hero. Example: this 50 pixels right of
					// the hero and facing 1 gives a positive result, so it flips to face left.
					if ((((self).xPos - player.xPos) ^ (self).facingDir()) >= 0)
						(self).flipFacing();
				}
			}
			{
				Actor actor = self;
				PlayerCharacter player = GameState.hero;
				// Place own sprite bounds at the current position
				System.arraycopy((actor).sprite.attributes, 0, sharedBoundsA, 0, 4);
				// The sprite rectangle is moved to the pixel position; the >> 8 drops the 8
				// fractional bits of xPos and yPos.
				CollisionChecker.offsetRect(sharedBoundsA, (actor).xPos >> 8, (actor).yPos >> 8);
				boolean overlap = false;
				if ((overlap = CollisionChecker.rectsOverlap(Camera.viewRect, sharedBoundsA))) {
					// Shifting the sum of attributes 0 and 2 left by 7 gives their midpoint on the
					// 8-bit fixed-point scale, so this compares horizontal centres; it is true
					// when this creature's centre is left of the hero's.
					boolean rightOf = (actor).xPos + (((actor).sprite.attributes[2] + (actor).sprite.attributes[0]) << 7) < player.xPos
							+ ((player.sprite.attributes[2] + player.sprite.attributes[0]) << 7);
					boolean alive = (actor).stats[1] > 0;
					// overlap is always true inside this block. A living creature on the left side
					// competes for linkedActor and any other case for secondLinkedActor; the slot
					// is taken if empty, if this creature is dead, or if this creature is nearer
					// the hero than the current holder.
					Actor closest = rightOf && alive && overlap ? player.linkedActor : player.secondLinkedActor;
					// Remember the closest on-screen creature on the player
					if (closest == null || !alive
							|| MathUtil.distance(player.xPos - closest.xPos, player.yPos - closest.yPos) > MathUtil
									.distance(player.xPos - (actor).xPos, player.yPos - (actor).yPos))
						if (rightOf && alive && overlap)
							player.linkedActor = actor;
						else
							player.secondLinkedActor = actor;
				}
			}
			(self).hurtHeroOnContact();
			if ((self).enabled) {
				// Item spawning control
				if ((self).statBuffer[0] >= 0 ? (((self).stats[1] < (self).gold)) : false) {
					spawn((self).statBuffer[0], -1, -1, false);
					(self).statBuffer[0] = -1;
				}
				(self).moveWithCollision();
				// Clamping applies only with map bounds on, flag 0x80000040 present and action not
				// 0x0f.
				if (Camera.useMapBounds ? (!(self).hasFlag(0x80000040)) ? false : ((self).action != 0x0f) : false)
					(self).clampToBounds(Camera.mapBounds);
				switch ((self).action) {
				// Idle
				case 0: {
					(self).moveTimer += (self).getFrameStep();
					(self).walkIfHeroInRange();
					// The limit is idleTime times the frame step, so it counts updates. With step
					// 2 and idleTime 30, a timer starting at 0 reaches 60 after 30 updates.
					if ((self).action != 0x10 && (self).moveTimer >= (self).idleTime * (self).getFrameStep())
						(self).chooseNextState();
				}
					break;
				// Walking
				case 1: {
					(self).moveTimer += (self).getFrameStep();
					if ((self).action == 0x10);
					else {
						// The creature turns around when isFreeSpace reports true. Here walkSpeed
						// serves as the distance for canAttack, and an attack then needs a roll
						// under chanceA.
						if ((self).isFreeSpace())
							(self).flipFacing();
						if (!(self).canAttack((self).walkSpeed, true));
						else if (!rollChance((self).chanceA));
						else
							(self).setState(3, true);
					}
				}
					break;
				case 2: {
					(self).moveTimer += (self).getFrameStep();
					if ((self).isFreeSpace())
						(self).flipFacing();
					// Ends after fallTime updates, scaled the same way as the idle timer; the hero
					// can be hit on every frame until then.
					if ((self).moveTimer >= (self).fallTime * (self).getFrameStep())
						(self).chooseNextState();
					(self).hitHero();
				}
					break;
				// Attack
				case 3: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					// Stop attacking
					else
						(self).setState(0, true);
					(self).hitHero();
				}
					break;
				// Die
				case 4: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					// Hide
					else {
						(self).deactivate(false);
						// The score is added in the same update that deactivates the creature.
						GameState.score += (self).scoreValue;
					}
				}
					break;
				// Stagger
				case 5: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					// Stop being staggered
					else {
						// Health decides whether the stagger ends in idle or in death.
						if ((self).stats[1] > 0)
							(self).setState(0, true);
						else if ((self).stats[1] <= 0)
							(self).setState(4, true);
					}
				}
					break;
				// Countdown
				case 8: {
					(self).moveTimer++;
					// The timer rises by one per update whatever the frame step, so a negative
					// start acts as a countdown: -10 leaves this state after 10 updates.
					if ((self).moveTimer >= 0)
						(self).chooseNextState();
				}
					break;
				case 9: {
					(self).moveTimer += (self).getFrameStep();
					// The state holds only while the timer is under attackTime frame steps,
					// hitRightWall is false and atRightEdge is true; if any of these fails, a new
					// state is chosen.
					if ((self).moveTimer < (self).attackTime * (self).getFrameStep() && !(self).hitRightWall && (self).atRightEdge)
						break;
					(self).chooseNextState();
				}
					break;
				case 11: {
					// Stop moving unless moving backwards
					if (!((self).xSpeed * (self).facingDir() >= 0));
					else {
						(self).xAccel = 0;
						(self).xSpeed = 0;
					}
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					else
						(self).chooseNextState();
				}
					break;
				case 16: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					else
						(self).chooseNextState();
				}
					break;
				// Vanish
				case 124: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					// Stop vanishing
					else
						(self).deactivate(false);
				}
					break;
				}
			}
		}
			break;

		// Moving platform
		case 0x35: {
			Creature self = this;
			// Initialization
			if ((self).hasFlag(0x40080000)) {
				(self).clearFlags(0x40080000);
				// Movement axis
				(self).cooldowns[0] = (self).readAttribute(0x400f);
				// Movement speed
				(self).cooldowns[3] = (self).readAttribute(0x4010) << 8;
				(self).cooldowns[2] = (self).cooldowns[1] = (self).readAttribute(0x4011);
				(self).cooldowns[4] = (self).readAttribute(0x4012);
				// Get bounds
				readBounds((self).actorId, sharedBoundsA);
				(self).cooldowns[5] = sharedBoundsA[0];
				(self).cooldowns[6] = sharedBoundsA[1];
				(self).cooldowns[7] = sharedBoundsA[2];
				(self).cooldowns[8] = sharedBoundsA[3];
				(self).setAction(2);
				(self).setAnimation(0);
				// Movement direction
				(self).cooldowns[9] = (self).cooldowns[0] == 0 ? 2 : 1;
			}
			else {
				(self).moveWithCollision();
				(self).hurtHeroOnContact();
				// A hit switches to action 4 with animation 1, and the actor is deactivated when
				// that animation ends.
				if (!(self).hasFlag(0x40100000));
				else {
					(self).setAction(4);
					(self).setAnimation(1);
					(self).clearFlags(0x40100000);
				}
				switch ((self).action) {
				case 2: {
					// Patrol axis 0
					if ((self).cooldowns[0] == 0) {
						// Move up to the upper bound
						if ((self).xPos >> 8 < (self).cooldowns[7] && (self).cooldowns[9] == 2)
							(self).xPos += (self).cooldowns[3];
						// Move down to the lower bound
						else if ((self).xPos >> 8 > (self).cooldowns[5] && (self).cooldowns[9] == 0)
							(self).xPos -= (self).cooldowns[3];
						// Turn around at the bounds
						else if ((self).xPos >> 8 <= (self).cooldowns[5])
							(self).cooldowns[9] = 2;
						else if ((self).xPos >> 8 >= (self).cooldowns[7])
							(self).cooldowns[9] = 0;
					}
					// Patrol axis 1
					else if ((self).cooldowns[0] == 1) {
						// Move up to the upper bound
						if ((self).yPos >> 8 < (self).cooldowns[8] && (self).cooldowns[9] == 3)
							(self).yPos += (self).cooldowns[3];
						// Move down to the lower bound
						else if ((self).yPos >> 8 > (self).cooldowns[6] && (self).cooldowns[9] == 1)
							(self).yPos -= (self).cooldowns[3];
						// Turn around at the bounds
						else if ((self).yPos >> 8 <= (self).cooldowns[6])
							(self).cooldowns[9] = 3;
						else if ((self).yPos >> 8 >= (self).cooldowns[8])
							(self).cooldowns[9] = 1;
					}
				}
					break;
				case 4: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					// Hide
					else
						(self).deactivate(false);
				}
					break;
				}
			}
		}
			break;

		case 0x39: {
			Creature self = this;
			// Initialization
			if ((self).hasFlag(0x40080000)) {
				(self).clearFlags(0x40080000);
				(self).setAction(1);
				(self).setAnimation(0);
				// Get bounds
				readBounds((self).actorId, sharedBoundsA);
				// Left and right patrol bounds
				(self).cooldowns[0] = sharedBoundsA[0] << 8;
				(self).cooldowns[1] = sharedBoundsA[2] << 8;
				// Countdown limit
				(self).cooldowns[2] = (self).readAttribute(0x400f);
			}
			else {
				(self).moveWithCollision();
				(self).hurtHeroOnContact();
				if (!(self).hasFlag(0x40100000));
				else {
					// A first hit during patrol plays animation 1 of action 5; a second hit while
					// that animation is still running switches to animation 2, which leads on to
					// action 2.
					if ((self).action == 1) {
						(self).setAction(5);
						(self).setAnimation(1);
					} else if ((self).action != 5 ? false : ((self).animId == 1))
						(self).setAnimation(2);
					(self).clearFlags(0x40100000);
				}
				switch ((self).action) {
				case 1: {
					// Turn around at the patrol bounds
					if ((self).facingDir() == 1 ? ((self).xPos >= (self).cooldowns[1]) : false)
						(self).flipFacing();
					else if ((self).facingDir() != -1 ? false : ((self).xPos <= (self).cooldowns[0]))
						(self).flipFacing();
				}
					break;
				// Countdown
				case 2: {
					(self).applySpeed();
					(self).moveTimer += (self).getFrameStep();
					if ((self).moveTimer > (self).cooldowns[2]) {
						(self).setAction(9);
						(self).setAnimation(4);
					}
					// Carry the player along
					if (GameState.hero.target == self)
						GameState.hero.yPos = (self).yPos + ((self).sprite.attributes[1] << 8);
				}
					break;
				case 5: {
					if ((self).animId == 1) {
						// Check animation end
						if (!(self).sprite.hasFlag(0x04));
						else {
							(self).setAction(1);
							(self).setAnimation(0);
						}
					}
					else if (((self).animId == 2 ? (((self).sprite.hasFlag(0x04))) : false)) {
						(self).setAction(2);
						(self).setAnimation(3);
					}
				}
					break;
				case 9: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					else {
						(self).setAction(10);
						(self).setAnimation(5);
						// Return to the previous coordinates
						(self).xPos = (self).prevX;
						(self).yPos = (self).prevY;
					}
				}
					break;
				case 10: {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					else {
						(self).setAction(1);
						(self).setAnimation(0);
						(self).fallStep();
					}
				}
					break;
				}
			}
		}
			break;

		// Thrower
		case 0x3a: {
			Actor self = this;
			// Initialization
			if ((self).hasFlag(0x40080000)) {
				(self).clearFlags(0x40080000);
				(self).cooldowns[0] = (self).readAttribute(0x400f);
				(self).cooldowns[1] = (self).readAttribute(0x4010);
				(self).setAction(0);
			}
			// Idle
			else if ((self).action == 0) {
				(self).moveTimer += (self).getFrameStep();
				// Get object bounds
				readBounds((self).actorId, sharedBoundsA);
				// Get player bounds
				GameState.hero.getFrameBounds(1, sharedBoundsB);
				// Player inside and timer elapsed, start throw
				if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB)
						&& (self).moveTimer > (self).cooldowns[0] * (self).getFrameStep()) {
					(self).moveTimer = 0;
					(self).setAction(3);
					(self).setAnimation(1);
				}
			}
			// Throw
			else if ((self).action == 3) {
				if ((self).isAnimDone()) {
					(self).getFrameBounds(2, sharedBoundsA);
					// The object appears at the top-left of frame box 2, converted to fixed point,
					// and is flipped when facing left.
					Actor object = spawn((self).cooldowns[1], sharedBoundsA[0] << 8,
							sharedBoundsA[1] << 8, (self).facingDir() == -1);
					if (object != null) {
						(object).setAnimation(0);
						(object).ySpeed = (object).readAttribute(0x400f) << 8;
						(object).yAccel = (object).readAttribute(0x4010) << 8;
						(object).xSpeed = (object).readAttribute(0x4011) * (self).facingDir() << 8;
					}
				}
				// Check animation end
				if (!(self).sprite.hasFlag(0x04));
				// Idle
				else {
					(self).setAction(0);
					(self).setAnimation(0);
				}
			}
		}
			break;

		// Thrown object
		case 0x3b: {
			Actor self = this;
			(self).moveWithCollision();
			// Animation 0 is the flight and animation 1 the impact; impact comes from hitting the
			// hero or landing on the floor.
			if ((self).animId == 1) {
				(self).hitHero();
				// Check animation end
				if (!(self).sprite.hasFlag(0x04));
				// Deactivate
				else
					(self).deactivate(false);
			}
			else if ((self).animId == 0) {
				// Get object bounds
				(self).getFrameBounds(1, sharedBoundsA);
				// Get player bounds
				GameState.hero.getFrameBounds(1, sharedBoundsB);
				// Colliding and player isn't in cooldown, deal damage
				if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB) ? (GameState.hero.cooldown <= 0)
						: false) {
					// Damage needs the hero's cooldown to be at most 0, so a recently hit hero is
					// passed over while the object keeps flying.
					GameState.hero.applyDamage(1);
					(self).setAnimation(1);
				}
				// Landed on ground
				else if ((self).hitFloor)
					(self).setAnimation(1);
			}
		}
			break;

		case 0x40: {
			Creature self = this;
			// Initialization
			if ((self).hasFlag(0x40080000)) {
				(self).clearFlags(0x40080000);
				(self).setAction(6);
				(self).setAnimation(1);
				// The setup frame returns early, so movement starts on the next update.
				break;
			}
			(self).moveWithCollision();
			(self).hurtHeroOnContact();
			if (!(self).hasFlag(0x40100000));
			else {
				(self).setAction(4);
				(self).setAnimation(4);
				(self).clearFlags(0x40100000);
			}
			switch ((self).action) {
			// Die
			case 4: {
				// Action 124 is set only once the actor is at least 10 beyond the view, and the
				// next update deactivates it.
				if (!(self).isOutsideView(10, 10));
				else
					(self).setAction(124);
			}
				break;
			case 6: {
				// The animation steps from 1 to 2 once ySpeed is no longer negative, to 3 when
				// animation 2 ends, and the actor is removed once it leaves the view.
				if ((self).animId == 1) {
					// Check if falling
					if (!((self).ySpeed >= 0));
					// Switch to falling frame
					else
						(self).setAnimation(2);
				}
				else if ((self).animId == 2) {
					// Check animation end
					if (!(self).sprite.hasFlag(0x04));
					else
						(self).setAnimation(3);
				}
				// Remove once out of view
				else if ((self).animId == 3 && (self).isOutsideView(10, 10))
					(self).deactivate(false);
			}
				break;
			case 124:
				(self).deactivate(false);
				break;
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Switches to state 1 when the player is within attack range. Returns whether the state was switched.
	 */
	private boolean walkIfHeroInRange() {
		if (canAttack(attackRange, true)) {
			setState(1, true);
			return true;
		}
		return false;
	}

	/**
	 * Rolls a random number and picks the next state from the chance and threshold fields.
	 */
	private void chooseNextState() {
		Creature self = this;
		int action = -1;
		int diceRoll = CollisionChecker.randomPercent(0, 100);
		// Each test uses the same roll, so the first bound above it wins. Example: bounds 10, 20,
		// 30, then 60, 80, 90, 100; a roll of 45 fails the three chance bounds and passes
		// thresholdA, giving action 1. A roll at or above every bound leaves -1, and the state is
		// unchanged.
		if (lessThan(diceRoll, (self).chanceA)) {
			(self).phase = PHASE_IDLE;
			(self).defaultStat((self).phase);
			action = 3;
		} else if (lessThan(diceRoll, (self).chanceB)) {
			(self).phase = PHASE_PATROL;
			(self).defaultStat((self).phase);
			action = 3;
		} else if (lessThan(diceRoll, (self).chanceC)) {
			(self).phase = PHASE_ALERT;
			(self).defaultStat((self).phase);
			action = 3;
		} else if (lessThan(diceRoll, (self).thresholdA))
			action = 1;
		else if (lessThan(diceRoll, (self).thresholdB))
			action = 2;
		else if (lessThan(diceRoll, (self).thresholdC))
			action = 0;
		else if (lessThan(diceRoll, (self).thresholdD))
			action = 6;
		switch (action) {
		// No Action
		case -1:
			break;

		case 0: {
			// walkIfHeroInRange sets state 1 as a side effect, so a later setState in the same
			// branch replaces it.
			if ((self).walkIfHeroInRange() && (self).action != 0x10) {
				(self).setState(0, true);
				return;
			}
			if ((self).action != 0x10) {
				(self).setState(0, true);
				return;
			}
		}
			break;

		case 1: {
			// State 9 needs the hero within attackRange on the checked side and also within
			// sightRange with a clear line; walkIfHeroInRange may run twice in one call.
			if ((self).walkIfHeroInRange() && (self).canAttack((self).sightRange, false) && (self).action != 0x10) {
				(self).setState(9, true);
				return;
			}
			if ((self).walkIfHeroInRange() && (self).action != 0x10) {
				(self).setState(1, true);
				return;
			}
			if ((self).action != 0x10) {
				(self).setState(1, true);
				return;
			}
		}
			break;

		case 2: {
			if ((self).walkIfHeroInRange() && (self).canAttack((self).sightRange, false) && (self).action != 0x10) {
				(self).setState(9, true);
				return;
			}
			if ((self).walkIfHeroInRange() && (self).action != 0x10) {
				(self).setState(2, true);
				return;
			}
			// Without the hero in range, a chaseRange roll turns the creature around and walks;
			// otherwise it goes idle.
			if (rollChance((self).chaseRange) && (self).action != 0x10) {
				(self).flipFacing();
				(self).setState(1, true);
				return;
			}
			if ((self).action != 0x10) {
				(self).setState(0, true);
				return;
			}
		}
			break;

		case 3: {
			// If the hero is not within sightRange, the method calls itself to roll again, and
			// that call makes the final choice.
			if ((self).canAttack((self).sightRange, false)) {
				(self).setState(9, true);
				return;
			}
			// Roll again
			(self).chooseNextState();
			return;
		}

		case 6: {
			(self).setState(6, true);
			break;
		}

		case 9: {
			if (rollChance((self).chaseRange)) {
				(self).flipFacing();
				(self).setState(1, true);
				return;
			}
			(self).setState(0, true);
			return;
		}
		}
	}

	/**
	 * Damages the player on contact unless this creature is in state 4, 5 or 124.
	 */
	private void hurtHeroOnContact() {
		// Contact damage needs class flag 0x10 and is skipped in the death, stagger and vanish
		// actions.
		if (!hasClassFlag(0x10))
			return;
		if (this.action != 4 && this.action != 124 && this.action != 5) {
			// Immune if player is dying
			if (GameState.hero.action == 4)
				return;
			// Get object bounds
			getFrameBounds(1, sharedBoundsA);
			// Get player bounds
			GameState.hero.getFrameBounds(1, sharedBoundsB);
			// The hero is hurt for 1 only when frame box 1 of both actors overlaps,
			// canInteract(this, 2) is false and the hero's cooldown is at most 0.
			if (CollisionChecker.rectsOverlap(sharedBoundsA, sharedBoundsB) && !GameState.hero.canInteract(this, 2)
					&& GameState.hero.cooldown <= 0)
				GameState.hero.applyDamage(1);
		}
	}

	private static boolean rollChance(int percent) {
		int diceRoll = CollisionChecker.randomPercent(0, 100);
		// Larger percent values succeed more often; chooseNextState and the walking state share
		// this roll source.
		if ((diceRoll < percent))
			return true;
		return false;
	}

	private static boolean lessThan(int value, int threshold) {
		if (value < threshold) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the speed fields for the given phase; the values are not used.
	 */
	private void defaultStat(int stat) {
		if (stat == PHASE_IDLE) {
			short walkSpeed = this.walkSpeed;
		} else if (stat == PHASE_PATROL) {
			short runSpeed = this.runSpeed;
		} else if (stat == PHASE_ALERT) {
			short turnRate = this.turnRate;
			short walkSpeed = this.walkSpeed;
		} else if (stat == 3) {
			short jumpDelay = this.jumpDelay;
			short walkSpeed = this.walkSpeed;
		}
	}

	/**
	 * Checks sightline of the creature and returns whether the player is within the given horizontal distance.
	 * @param maxDistance - The maximum horizontal distance between the creature and the player
	 * @param checkSide - If true, the player's side must match flag 0x80000001
	 */
	private boolean canAttack(int maxDistance, boolean checkSide) {

		Actor target;

		int myX;
		int myY;
		int oldY;
		int theirX;
		int theirY;

		target = GameState.hero;

		myX = (xPos >> 8);
		myY = (yPos >> 8);
		theirX = (target.xPos >> 8);
		theirY = (target.yPos >> 8);

		// With flag 0x80000001 set, the hero must be left of this creature; without it, the hero
		// must not be. Otherwise the result is false.
		if (checkSide ? (myX > theirX != hasFlag(0x80000001)) : false)
			return false;

		oldY = myY;
		// The line starts at attribute 1 below the position. Outside phase 2, a vertical gap of 47
		// pixels or more fails, and the line is blocked only when both hero heights, from
		// attributes 0x03 and 0x01, are blocked. The distance test then includes its limit: myX
		// 100, theirX 130 and maxDistance 30 give true.
		myY += (sprite.attributes[1]);
		// check for obstructions unless in phase 2
		if (!(phase == 2)) {

			// Target is too far above or below us
			if (Math.abs(theirY - oldY) >= (41 + 6))
				return false;

			// check two heights on the player
			if (((!CollisionChecker.isLineClear(myX, myY, theirX, theirY + target.readAttribute(0x03)))
					&& (!CollisionChecker.isLineClear(myX, myY, theirX, theirY + target.readAttribute(0x01)))))
				return false; // obstructed, return false
		}

		// check that the distance is met
		if (Math.abs(myX - theirX) <= maxDistance)
			return true;
		else
			return false;
	}

	private boolean setState(int state, boolean jumpToFrame) {

		super.setAction(state);
		// The action and flags 0x40400000 are set before the switch, so states with no case still
		// change the action but keep the current animation and return false.
		this.addFlags(0x40400000);

		switch (state) {
		// Idle
		case 0:
			this.setAnimation(frameTable[0][0]);
			return true;
		// Walking
		case 1:
			this.setAnimation(frameTable[1][0]);
			return true;

		// Attack
		case 3:
			this.setAnimation(frameTable[3][0]);
			return true;

		// Die
		case 4: {
			// hidden picks the second death animation in frameTable row 4.
			if (hidden) {
				this.setAnimation(frameTable[4][1]);
			} else {
				this.setAnimation(frameTable[4][0]);
			}
			return true;
		}

		// Stagger
		case 5:
			this.setAnimation(frameTable[5][0]);
			return true;

		case 11: {
			this.setAnimation(7);
			return true;

		}
		}
		return false;
	}
}
