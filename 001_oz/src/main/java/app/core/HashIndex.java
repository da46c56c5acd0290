package app.core;

import java.util.HashMap;

/**
 * Int-keyed index that keeps several entries per key. The entries of one key are chained in the
 * order they were put; first(key) gives the oldest and next(entry, key) the one after it.
 */
public class HashIndex {
	private final HashMap heads = new HashMap();
	private final HashMap tails = new HashMap();

	public void put(int key, Object value) {
		Integer k = Integer.valueOf(key);
		IndexEntry entry = new IndexEntry(key, value);
		IndexEntry tail = (IndexEntry) tails.get(k);
		if (tail == null) {
			heads.put(k, entry);
		} else {
			tail.after = entry;
			entry.before = tail;
		}
		tails.put(k, entry);
	}

	public IndexEntry first(int key) {
		return (IndexEntry) heads.get(Integer.valueOf(key));
	}

	/** The entry after the given one under the same key, or null. */
	public IndexEntry next(IndexEntry entry, int key) {
		return (entry == null || entry.key() != key) ? null : entry.after;
	}

	public void clear() {
		heads.clear();
		tails.clear();
	}
}
