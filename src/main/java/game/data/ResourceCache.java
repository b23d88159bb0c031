package game.data;

/** Memory held while loading a level. */
public final class ResourceCache {

	/** Gives back the memory that loading used. */
	public static void clear() {
		// This only asks the VM to collect garbage; the class holds nothing itself.
		System.gc();
	}
}
