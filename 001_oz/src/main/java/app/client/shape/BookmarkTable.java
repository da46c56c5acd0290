package app.client.shape;

import app.core.StringMap;

/** Bookmark names of a document by key; a cell holding a bookmark keeps its index and key. */
public class BookmarkTable {
	private final StringMap names = new StringMap();
	private final StringMap indexes = new StringMap();
	private int count;

	/** Registers the name under the key (once) and gives the cell its index and key. */
	public int register(CellShape cell, String key, String name) {
		if (!names.containsKey(key)) {
			names.put(key, name);
			indexes.put(key, Integer.valueOf(count++));
		}
		int index = ((Integer) indexes.get(key)).intValue();
		cell.setBookmark(index, key);
		return index;
	}

	/** The name kept for the key, or the key itself when none was registered. */
	public String getName(String key) {
		Object name = key == null ? null : names.get(key);
		return name == null ? (key == null ? "" : key) : (String) name;
	}

	public int size() {
		return count;
	}
}
