package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Saved data in RMS: each id keeps its bytes in record 1 of a record store of its own.
 */
final class Storage {

	private static String name(int id) {
		// Example: id 4 is the store "battle4".
		return "battle" + id;
	}

	// null when the record is absent or can't be read
	public static byte[] read(int id) {
		try {
			// false: reading never creates a store.
			RecordStore store = RecordStore.openRecordStore(name(id), false);
			try {
				return store.getRecord(1);
			} finally {
				// Closed even when getRecord throws.
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void write(int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name(id), true);
			try {
				// The first record of a new store gets id 1, so later writes replace record 1.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// Storage full or unavailable: the game goes on unsaved.
		}
	}

	public static void erase(int id) {
		try {
			// Deleting the store removes its record as well.
			RecordStore.deleteRecordStore(name(id));
		} catch (Exception e) {
			// Nothing stored under that id.
		}
	}
}
