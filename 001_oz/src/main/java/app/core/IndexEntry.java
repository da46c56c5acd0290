package app.core;

/**
 * Entry of an IndexedStrings: an int key and its value (a MapEntry), linked to the entries with the next lower
 * (before) and next higher (after) keys.
 */
public class IndexEntry extends MapEntry {
	IndexEntry before;
	IndexEntry after;

	IndexEntry(int key, Object value) {
		super(key, key, value, null);
	}

	public boolean equals(Object other) {
		if (!(other instanceof IndexEntry)) {
			return false;
		}
		IndexEntry entry = (IndexEntry) other;
		return key == entry.key && IndexedStrings.access$2100(value, entry.value);
	}

	public int hashCode() {
		return key ^ (value == null ? 0 : value.hashCode());
	}

	public String toString() {
		return key + "=" + value;
	}
}
