package game.actor;

/**
 * Actions of the hero's animation (animation 0 of /bin/animation.bin) that
 * each of the hero's states plays: table[state][i].
 */
public interface AnimIds {
	/** The hero's animation actions. */
	int IDLE = 0, IDLE2 = 1, WALK = 2, RUN = 3, ATTACK = 4, DIE = 5, HURT = 6, JUMP = 7, FALL = 8, LAND = 9,
			DASH = 10, BOUNCE = 11;

	/**
	 * Rows are indexed by the hero's state and columns by the step within that state. Rows must
	 * keep their order, and a step past a row's length is out of bounds.
	 */
	int[][] table = {
			{ IDLE, IDLE2 }, // 0 standing
			{ WALK }, // 1 walking
			{ RUN }, // 2 running with the shoes
			{ ATTACK }, // 3 attacking
			{ DIE }, // 4 dying
			{ HURT }, // 5 hurt
			{ JUMP, JUMP, FALL, JUMP, FALL, FALL, FALL, FALL, FALL, FALL, FALL, FALL, FALL }, // 6 in the air
			{ IDLE }, // 7 turning
			{ IDLE },
			{ IDLE, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE }, // 9 carrying
			{ LAND, LAND }, // 10 landing
			{ DASH }, // 11 dashing
			{ BOUNCE, JUMP }, // 12 bouncing off a stomped enemy: rising, then falling (table[6][2])
			{ IDLE }, { IDLE }, { IDLE }, { IDLE },
			{ IDLE, IDLE }, // 17
			{ IDLE }, { IDLE }, { IDLE },
			{ IDLE, IDLE, IDLE, IDLE }, // 21
			{ IDLE }, // 22
			{ IDLE }, { IDLE }, { IDLE },
			{ IDLE, IDLE, IDLE, IDLE, IDLE } // 26 swinging
	};
}
