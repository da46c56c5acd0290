package app.core;

/**
 * Entry of an IndexedStrings: an int key and its value, linked to the entries with the next lower
 * (before) and next higher (after) keys.
 */
public class IndexEntry {
	int key;
	Object value;
	IndexEntry before;
	IndexEntry after;

	IndexEntry(int key, Object value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public int key() {
		return key;
	}

	public Object value() {
		return value;
	}

	public Object setValue(Object value) {
		Object previous = this.value;
		this.value = value;
		return previous;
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
