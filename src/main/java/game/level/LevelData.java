package game.level;

import app.map.render.TileMap;
import app.sprite.AnimData;
import app.sprite.Tile;
import game.GameState;
import game.data.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's level data, /bin/level.bin: the actor classes, the animations each
 * level uses, and each level's actor records. The file holds:
 * classCount, each class (typeCode, flags: short, kind: byte); animationCount,
 * defaultAnimId, tileCount (short); levelCount (byte); for each level its
 * animation ids (count, ids: short); for each level its record count (short)
 * and the byte size of its records (int); then each level's records, each an
 * attribute count (byte) and the attributes (short): 0 class, 2 flags,
 * 3 action, 4 animation speed, 5 level, 7 animation, 8-9 position,
 * 10-13 bounds, 15 on the class's parameters.
 */
public final class LevelData {
	private static final String PATH = "/bin/level.bin";

	public static short[][] levelAnimations;
	public static int animationCount;
	public static AnimData[] animations;
	public static Tile[] spriteSheets;
	public static int[] recordCounts;
	private static int[] recordSizes;
	private static int headerSize;

	static {
		// The header is read once, when the class is loaded. An IOException is printed and leaves
		// the fields unset.
		try {
			DataInputStream in = open();
			readHeader(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static DataInputStream open() {
		return new DataInputStream(LevelData.class.getResourceAsStream(PATH));
	}

	private static void readHeader(DataInputStream in) throws IOException {
		int classCount = in.readShort();
		GameData.classTypes = new short[classCount];
		GameData.classFlags = new short[classCount];
		GameData.classKinds = new byte[classCount];
		for (int i = 0; i < classCount; i++) {
			GameData.classTypes[i] = in.readShort();
			GameData.classFlags[i] = in.readShort();
			GameData.classKinds[i] = in.readByte();
		}
		// One array under three names; see GameData.
		GameData.kinds = GameData.typeCodes = GameData.classTypes;
		animationCount = in.readShort();
		GameData.defaultAnimId = in.readShort();
		GameData.tileCount = in.readShort();
		animations = new AnimData[animationCount];
		// Room for 256 sheets, whatever animationCount is.
		spriteSheets = new Tile[256];
		GameData.animations = GameData.sprites = animations;
		TileMap.tiles = new Tile[GameData.tileCount];
		int levelCount = in.readByte();
		levelAnimations = new short[levelCount][];
		for (int i = 0; i < levelCount; i++) {
			levelAnimations[i] = new short[in.readShort()];
			for (int j = 0; j < levelAnimations[i].length; j++) {
				levelAnimations[i][j] = in.readShort();
			}
		}
		recordCounts = new int[levelCount];
		recordSizes = new int[levelCount];
		// 2 bytes for classCount and 5 per class. Then 7 for the three shorts and the level-count
		// byte, and 8 per level for the id count, record count and record size. With 3 classes and
		// 2 levels of 4 and 5 ids: 2 + 15 + 7 + 16 + 18 = 58.
		headerSize = 2 + classCount * 5 + 7 + levelCount * 8;
		for (int i = 0; i < levelCount; i++) {
			recordCounts[i] = in.readShort();
			recordSizes[i] = in.readInt();
			headerSize += levelAnimations[i].length * 2;
		}
	}

	/** Reads the level's actor records. */
	public void loadLevel(int level) {
		try {
			DataInputStream in = open();
			// Records start after the header. Each earlier level is skipped by its byte size.
			in.skipBytes(headerSize);
			for (int i = 0; i < level; i++) {
				in.skipBytes(recordSizes[i]);
			}
			int count = recordCounts[level];
			GameData.slotBases = new int[count];
			GameData.slotValues = new short[recordSizes[level] / 2];
			int at = 0;
			for (int record = 0; record < count; record++) {
				int attributes = in.readByte();
				/**
				 * Records are packed: record r's attributes start at slotBases[r], and the next
				 * record starts where it ends.
				 */
				GameData.slotBases[record] = at;
				for (int i = 0; i < attributes; i++) {
					GameData.slotValues[at++] = in.readShort();
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Puts the actors of the level's records in place, on the loaded map. */
	public void placeActors(int level) {
		for (int record = 0; record < recordCounts[level]; record++) {
			/**
			 * Records already in a slot, such as one readied by prepareSlot, are not placed twice.
			 */
			if (GameState.idToIndex[record] < 0) {
				GameState.acquireActor(record, false);
			}
		}
	}
}
