package engine.core.entity;

import app.engine.battle.Battle;
import game.GameState;
import game.level.LevelData;

/** The actor slots of the level in play. */
public final class EntityManager {
	/** Slots beyond the level's records, for the actors spawned during play. */
	private static final int SPARE_SLOTS = 24;

	/** Empties the actor list and makes room for the level's records. */
	public static void prepare(int level) {
		// Cleared first so no fighter or hit counter carries over from the previous level.
		Battle.clear();
		GameState.clearActors(LevelData.recordCounts[level], LevelData.recordCounts[level] + SPARE_SLOTS);
	}
}
