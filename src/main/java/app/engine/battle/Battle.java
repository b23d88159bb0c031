package app.engine.battle;

import game.actor.Actor;

import java.util.Vector;

/** The actors that take part in fights, and the rules of a hit. */
public final class Battle {
	/** Actors playing an attack animation; hits wait while any does. */
	public static int animCount;
	/** Actors knocked back by a hit; hits wait while any is. */
	public static int stunCount;
	public static boolean paused;
	/**
	 * Each actor is listed at most once; register ignores one already listed.
	 */
	private static Vector fighters = new Vector();

	public static void register(Actor actor) {
		if (!fighters.contains(actor)) {
			fighters.addElement(actor);
		}
	}

	/** An invincible fighter shrugs off the hit it has taken; any other takes it. */
	public static void resolveHit(Actor actor) {
		// Only a registered actor shrugs the hit off; an invincible actor never registered keeps
		// the flags.
		if (actor.invincible && fighters.contains(actor)) {
			actor.clearFlags(0x40800000);
		}
	}

	/**
	 * A new level starts with no fighters, no pending animations or knockbacks, and play unpaused.
	 */
	public static void clear() {
		fighters.removeAllElements();
		animCount = 0;
		stunCount = 0;
		paused = false;
	}
}
