package app.core;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Hash map of objects (mostly string keys) that keeps its entries in insertion order in the slot
 * array entries[0..count); a removed entry's slot is cleared (hash -1) and skipped by iterators.
 * Null keys and values are allowed. It is a java.util.Map.
 */
public class StringMap extends AbstractMap {

	/** Slots in insertion order; slots below count with a negative hash are unused. */
	StringMapEntry[] entries;
	/** Number of slots used so far (live and removed). */
	int count;
	/** Number of live entries. */
	private int size;
	/** Key to slot index. */
	private HashMap index;

	public StringMap() {
		this(8);
	}

	public StringMap(int capacity) {
		entries = new StringMapEntry[Math.max(capacity, 4)];
		index = new HashMap(Math.max(capacity, 4));
	}

	static boolean equalObjects(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hashOf(Object key) {
		return key == null ? 0 : key.hashCode() & 0x7fffffff;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	private StringMapEntry find(Object key) {
		Integer slot = (Integer) index.get(key);
		return slot == null ? null : entries[slot.intValue()];
	}

	public Object get(Object key) {
		StringMapEntry entry = find(key);
		return entry == null ? null : entry.value;
	}

	public boolean containsKey(Object key) {
		return index.containsKey(key);
	}

	public boolean containsValue(Object value) {
		for (int i = 0; i < count; i++) {
			if (entries[i].hash >= 0 && equalObjects(entries[i].value, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores value under key and returns the value it replaces (null if the key is new).
	 */
	public Object put(Object key, Object value) {
		StringMapEntry entry = find(key);
		if (entry != null) {
			return entry.setValue(value);
		}
		if (count == entries.length) {
			compact();
			if (count == entries.length) {
				StringMapEntry[] newEntries = new StringMapEntry[entries.length * 2];
				System.arraycopy(entries, 0, newEntries, 0, count);
				entries = newEntries;
			}
		}
		entry = new StringMapEntry();
		entry.hash = hashOf(key);
		entry.key = key;
		entry.value = value;
		entries[count] = entry;
		index.put(key, Integer.valueOf(count));
		count++;
		size++;
		return null;
	}

	public void putAll(StringMap other) {
		for (int i = 0; i < other.count; i++) {
			StringMapEntry entry = other.entries[i];
			if (entry.hash >= 0) {
				put(entry.key, entry.value);
			}
		}
	}

	/**
	 * Removes key and returns its value (null if absent).
	 */
	public Object remove(Object key) {
		Integer slot = (Integer) index.remove(key);
		if (slot == null) {
			return null;
		}
		StringMapEntry entry = entries[slot.intValue()];
		Object value = entry.value;
		entry.clearEntry();
		size--;
		return value;
	}

	public void clear() {
		for (int i = 0; i < count; i++) {
			entries[i] = null;
		}
		count = 0;
		size = 0;
		index.clear();
	}

	/** Drops the unused slots, keeping the order of the live ones. */
	private void compact() {
		if (size == count) {
			return;
		}
		int j = 0;
		for (int i = 0; i < count; i++) {
			StringMapEntry entry = entries[i];
			if (entry.hash >= 0) {
				entries[j] = entry;
				index.put(entry.key, Integer.valueOf(j));
				j++;
			}
		}
		for (int i = j; i < count; i++) {
			entries[i] = null;
		}
		count = j;
	}

	/** Live view of the keys, in insertion order. */
	public Set keySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new SlotIterator(StringMap.this) {
					public Object next() {
						if (hasNext()) {
							return table.entries[nextSlot()].key;
						}
						throw new NoSuchElementException();
					}
				};
			}

			public int size() {
				return size;
			}

			public boolean contains(Object key) {
				return containsKey(key);
			}
		};
	}

	/** Live view of the entries (Map.Entry), in insertion order. */
	public Set entrySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new SlotIterator(StringMap.this) {
					public Object next() {
						if (hasNext()) {
							return table.entries[nextSlot()];
						}
						throw new NoSuchElementException();
					}
				};
			}

			public int size() {
				return size;
			}
		};
	}

	/** Live view of the values, in insertion order. */
	public java.util.Collection values() {
		return new MapValueCollection(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		boolean first = true;
		for (int i = 0; i < count; i++) {
			if (entries[i].hash >= 0) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(entries[i]);
				first = false;
			}
		}
		return sb.append('}').toString();
	}
}
