package app.core;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map from int keys to values, kept in ascending key order. Entries are linked in key order and
 * can be walked with first()/next(); removing an entry that has neighbours on both sides moves
 * its successor's key and value into it (so an iterator that removed it continues there).
 */
public class IndexedStrings {

	private final TreeMap index = new TreeMap();
	private IndexEntry head;
	private IndexEntry tail;
	/** Changes of structure (added or removed keys), checked by iterators. */
	int modCount;

	public IndexedStrings() {
	}

	static boolean access$2100(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	// ---- size

	public int size() {
		return index.size();
	}

	public int count() {
		return index.size();
	}

	public int entryCount() {
		return index.size();
	}

	public boolean isEmpty() {
		return index.isEmpty();
	}

	// ---- lookup

	/** The entry with exactly this key, or null. */
	public IndexEntry getEntry(int key) {
		return (IndexEntry) index.get(Integer.valueOf(key));
	}

	public IndexEntry find(int key) {
		return getEntry(key);
	}

	/** The entry with the least key greater than or equal to key, or null. */
	public IndexEntry findEntry(int key) {
		java.util.Map.Entry e = index.ceilingEntry(Integer.valueOf(key));
		return e == null ? null : (IndexEntry) e.getValue();
	}

	public Object get(int key) {
		IndexEntry entry = getEntry(key);
		return entry == null ? null : entry.value;
	}

	public Object valueAt(int key) {
		return get(key);
	}

	public boolean containsKey(int key) {
		return index.containsKey(Integer.valueOf(key));
	}

	public boolean hasKey(int key) {
		return containsKey(key);
	}

	public IndexEntry first() {
		return head;
	}

	public IndexEntry firstEntry() {
		return head;
	}

	public IndexEntry last() {
		return tail;
	}

	public IndexEntry lastEntry() {
		return tail;
	}

	/** The greatest key; the map must not be empty. */
	public int maxKey() {
		if (tail == null) {
			throw new java.util.NoSuchElementException();
		}
		return tail.key;
	}

	/** The entry with the next higher key, or null. */
	public IndexEntry successor(IndexEntry entry) {
		return entry == null ? null : entry.after;
	}

	public IndexEntry next(IndexEntry entry) {
		return successor(entry);
	}

	public IndexEntry nextEntry(IndexEntry entry) {
		return successor(entry);
	}

	/** The entry with the next lower key, or null. */
	public IndexEntry lowerEntry(IndexEntry entry) {
		return entry == null ? null : entry.before;
	}

	public IndexEntry previousEntry(IndexEntry entry) {
		return lowerEntry(entry);
	}

	public IndexEntry higherEntry(IndexEntry entry) {
		return successor(entry);
	}

	public IndexEntry ceilingEntry(int key) {
		return findEntry(key);
	}

	// ---- changes

	/**
	 * Stores value under key and returns the value it replaces (null if the key is new).
	 */
	public Object put(int key, Object value) {
		Integer k = Integer.valueOf(key);
		IndexEntry entry = (IndexEntry) index.get(k);
		if (entry != null) {
			return entry.setValue(value);
		}
		entry = new IndexEntry(key, value);
		java.util.Map.Entry higher = index.higherEntry(k);
		IndexEntry after = higher == null ? null : (IndexEntry) higher.getValue();
		IndexEntry before = after == null ? tail : after.before;
		entry.before = before;
		entry.after = after;
		if (before == null) {
			head = entry;
		} else {
			before.after = entry;
		}
		if (after == null) {
			tail = entry;
		} else {
			after.before = entry;
		}
		index.put(k, entry);
		modCount++;
		return null;
	}

	/** Removes key and returns its value (null if absent). */
	public Object remove(int key) {
		IndexEntry entry = getEntry(key);
		if (entry == null) {
			return null;
		}
		Object value = entry.value;
		removeEntry(entry);
		return value;
	}

	void removeEntry(IndexEntry entry) {
		modCount++;
		if (entry.before != null && entry.after != null) {
			// The successor's key and value move into this entry and the successor is unlinked.
			IndexEntry successor = entry.after;
			index.remove(Integer.valueOf(entry.key));
			entry.key = successor.key;
			entry.value = successor.value;
			index.put(Integer.valueOf(entry.key), entry);
			entry = successor;
			IndexEntry following = successor.after;
			successor.before.after = following;
			if (following == null) {
				tail = successor.before;
			} else {
				following.before = successor.before;
			}
			return;
		}
		index.remove(Integer.valueOf(entry.key));
		if (entry.before == null) {
			head = entry.after;
		} else {
			entry.before.after = entry.after;
		}
		if (entry.after == null) {
			tail = entry.before;
		} else {
			entry.after.before = entry.before;
		}
		entry.before = null;
		entry.after = null;
	}

	public void clearEntries() {
		modCount++;
		index.clear();
		head = null;
		tail = null;
	}

	public void clear() {
		clearEntries();
	}

	// ---- views

	/** Live set of the IndexEntry objects, in key order. */
	public Set entrySet() {
		return new EntrySet(this);
	}

	public Set getEntries() {
		return entrySet();
	}

	/** Live collection of the values, in key order. */
	public Collection values() {
		return new ChainValueCollection(this);
	}

	/** The keys in ascending order. */
	public IntKeySet keySet() {
		return new IntKeySet(this);
	}

	public IntKeySet keys() {
		return keySet();
	}
}
