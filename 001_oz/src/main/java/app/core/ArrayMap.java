/*
 * Stores a small map as one flat Object array: each key sits at an even index and its value in the
 * next slot, so pair n occupies entries[2n] and entries[2n+1]. Every lookup is a linear scan over
 * the keys. put and remove each build a new array one pair longer or shorter, so cost grows with
 * size. The array is null or empty when the map holds nothing, and isEmpty, size and the view
 * methods test for that first. Null keys and values are rejected on insert.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArrayMap implements Map {

	/**
	 * Either null or of even length, twice the number of pairs.
	 */
	Object[] entries;

	/**
	 * Returns the even index of the key, or -1; a null key matches nothing, so get(null) gives
	 * null and containsKey(null) gives false.
	 */
	private int indexOfKey(Object key) {

		if (isEmpty() || key == null) {
			return -1;
		}

		for (int i = 0; i < entries.length; i+=2) {
			if(key.equals(entries[i]))
				return i;
		}

		return -1;
	}

	private int indexOfValue(Object val) {

		if (isEmpty() || val == null) {
			return -1;
		}

		for (int i = 1; i < entries.length; i+=2) {
			if(val.equals(entries[i]))
				return i;
		}

		return -1;
	}

	public int size() {
		return (entries == null) ? 0 : entries.length >> 1;
	}

	public boolean isEmpty() {
		return (entries == null || entries.length == 0);
	}

	public boolean containsKey(Object key) {
		return indexOfKey(key) >= 0;
	}

	public boolean containsValue(Object value) {
		return indexOfValue(value) >= 0;
	}

	public Object get(Object key) {

		int idx = indexOfKey(key);

		// The value sits in the slot right after its key.
		return (idx < 0) ? null : entries[idx + 1];
	}

	public Object put(Object newKey, Object newValue) {

		if (newKey == null || newValue == null) {
			throw new NullPointerException("Key or value must not be null.");
		}

		// The first insert creates a two-slot array directly.
		if (entries == null) {

			entries = new Object[] { newKey, newValue };

			return null;
		}

		int keyIndex = indexOfKey(newKey);

		if (keyIndex < 0) {

			int len = entries.length;

			// No spare capacity is kept: each new key copies the whole array into one that is two
			// slots longer.
			Object[] tmp = new Object[len + 2];

			System.arraycopy(entries, 0, tmp, 0, len);

			tmp[len] = newKey;
			tmp[len + 1] = newValue;

			entries = tmp;
			return null;

		} else {

			// An existing key keeps its position; only its value slot is overwritten, and the old
			// value is returned.
			Object old = entries[keyIndex + 1];
			entries[keyIndex + 1] = newValue;

			return old;
		}

	}

	public Object remove(Object key) {

		int idx = indexOfKey(key);

		if (idx < 0) {
			return null;
		}

		Object val = entries[idx + 1];

		int len = entries.length;

		// Removing the only pair sets the array back to null, the same state that clear() leaves.
		if (len == 2) {
			entries = null;
		} else {

			Object[] tmp = new Object[len - 2];

			// Copies the pairs before and after the removed one; e.g. len 6 and idx 2 keeps slots
			// 0-1 and moves slots 4-5 down to 2-3.
			System.arraycopy(entries, 0, tmp, 0, idx);
			System.arraycopy(entries, idx + 2, tmp, idx, len - idx - 2);

			entries = tmp;
		}

		return val;
	}

	@SuppressWarnings("unchecked")
	public final void putAll(Map t) {

		if (entries == null || entries.length == 0) {

			entries = new Object[t.size() << 1];
			int count = 0;

			for (Iterator it = t.entrySet().iterator(); it.hasNext();) {

				Entry e = (Entry) it.next();

				if (e.getKey() == null || e.getValue() == null)
					throw new NullPointerException("Key or value must not be null.");

				entries[count++] = e.getKey();
				entries[count++] = e.getValue();
			}

		} else {

			int len = entries.length;
			// Sized for the case where every entry of t is a new key; an exception in this branch
			// leaves entries untouched, because tmp is assigned only at the end.
			Object[] tmp = new Object[len + (t.size() << 1)];

			System.arraycopy(entries, 0, tmp, 0, len);
			int count = len;

			for (Iterator it = t.entrySet().iterator(); it.hasNext();) {

				Entry e = (Entry) it.next();

				if (e.getKey() == null || e.getValue() == null)
					throw new NullPointerException("Key or value must not be null.");

				// Searches the old array, whose pairs keep the same indices in tmp, so the value
				// can be overwritten in place there.
				int existing = indexOfKey(e.getKey());

				if(existing >= 0) {
					tmp[existing + 1] = e.getValue();
				} else {
					tmp[count++] = e.getKey();
					tmp[count++] = e.getValue();
				}
			}

			// Keys that were already present leave unused slots; e.g. 2 existing pairs plus 3
			// incoming with 1 overlap gives tmp length 10 but count 8.
			if (count < tmp.length) {
				// shrink
				Object[] shrunk = new Object[count];
				System.arraycopy(tmp, 0, shrunk, 0, count);
				tmp = shrunk;
			}

			entries = tmp;
		}

	}

	public void clear() {
		entries = null;
	}

	public Set keySet() {

		if (isEmpty()) {
			return Collections.emptySet();
		}

		// The LinkedHashSet keeps keys in array order, which is insertion order.
		Set result = new LinkedHashSet();

		for (int i = 0; i < entries.length; i+=2) {
			result.add(entries[i]); // entries[index*2]
		}

		// unmodifiable, changes through the key set or the values
		// collection are not written back
		return Collections.unmodifiableSet(result);
	}

	public Collection values() {
		if (isEmpty()) {
			// An empty set serves as the empty values collection.
			return Collections.emptySet();
		}

		List result = new ArrayList(entries.length >> 1);

		for (int i = 1; i < entries.length; i+=2) {
			result.add(entries[i]); // entries[index*2+1]
		}

		return Collections.unmodifiableList(result);
	}

	public Set entrySet() {

		if (isEmpty()) {
			return Collections.emptySet();
		}

		Set result = new LinkedHashSet();

		for (int i = 0; i < entries.length; i+=2) {
			// Each entry is built from the map and the index of its key.
			result.add(new ArrayMapEntry(this,i));
		}

		return Collections.unmodifiableSet(result);
	}

}
