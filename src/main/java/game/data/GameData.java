package game.data;

import app.sprite.AnimData;
import game.actor.Actor;
import game.actor.Creature;
import game.actor.PlayerCharacter;
import game.actor.ScriptedActor;

/**
 * The actor classes and the actor records of the level in play, read from
 * /bin/level.bin by game.level.LevelData.
 */
public final class GameData {
	/** Java class of an actor class: the hero, a creature, a scripted actor. */
	public static final int KIND_HERO = 0, KIND_CREATURE = 1, KIND_SCRIPTED = 2;

	/** Type code of each actor class: its behaviour, and the animation it plays. */
	public static short[] classTypes;
	/**
	 * LevelData makes kinds and typeCodes the same array as classTypes, so a write to one shows in
	 * all three.
	 */
	public static short[] kinds;
	public static short[] typeCodes;
	/** Class flags: 1 can be hit, 2 not pushed, 4 can be stomped, 8 moves on tiles, 16 hurts on touch, 32 solid. */
	public static short[] classFlags;
	/** Which Java class plays an actor class (KIND_*). */
	public static byte[] classKinds;
	/** The attributes of all records of the level, each record from slotBases[record]. */
	public static short[] slotValues;
	public static int[] slotBases;
	/** Cut-scene key frames of each record; none in these levels. */
	public static byte[][][] frameTables;
	/** Animations of the level in play, by animation id (the same table as LevelData.animations). */
	public static AnimData[] animations;
	/**
	 * The same array as animations.
	 */
	public static AnimData[] sprites;
	public static int defaultAnimId;
	/** Number of image strips in /bin/map.bin. */
	public static int tileCount;

	public static int classOf(int record) {
		// Attribute 0 of a record is its class. record must be below the level's record count.
		return slotValues[slotBases[record]];
	}

	public static Actor createActor(int classId) {
		// Any kind but KIND_HERO or KIND_CREATURE plays a ScriptedActor.
		switch (classKinds[classId]) {
		case KIND_HERO:
			return new PlayerCharacter();
		case KIND_CREATURE:
			return new Creature();
		default:
			return new ScriptedActor();
		}
	}
}
