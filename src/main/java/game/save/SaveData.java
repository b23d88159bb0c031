/*
 * Reads and writes GameState's saved fields as one record in a named record store. load opens the
 * store, creating it if needed. It returns when the store holds fewer records than the requested
 * id; otherwise it reads the level, the highest unlocked level, one int per bestScores entry and
 * the activation flag. save writes the same fields in the same order, pads the store with empty
 * records until the id exists, then overwrites that record. Both methods close the store in
 * finally and ignore close failures.
 */
package game.save;

import game.GameState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved record of the game: the level, the highest unlocked level, the
 * best score of each level and the activation.
 */
public final class SaveData {

	/** Reads the record into GameState; with no record yet the starting values stay. */
	public static void load(String storeName, int recordId) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// The return runs inside try, so the finally block still closes the store.
			if (store.getNumRecords() < recordId) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
			// Values go straight into GameState, so a record that is cut short throws partway and
			// leaves the earlier fields already changed. The level is stored as a byte, so values
			// above 127 read back negative.
			GameState.level = in.readByte();
			GameState.maxUnlockedLevel = in.readByte();
			for (int i = 0; i < GameState.bestScores.length; i++) {
				GameState.bestScores[i] = in.readInt();
			}
			GameState.isActivated = in.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	public static void save(String storeName, int recordId) {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(GameState.level);
			out.writeByte(GameState.maxUnlockedLevel);
			for (int i = 0; i < GameState.bestScores.length; i++) {
				out.writeInt(GameState.bestScores[i]);
			}
			out.writeBoolean(GameState.isActivated);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(storeName, true);
			// Record ids are handed out from 1 in sequence. For id 1 on an empty store, one empty
			// record is added and setRecord then replaces its content.
			while (store.getNumRecords() < recordId) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
