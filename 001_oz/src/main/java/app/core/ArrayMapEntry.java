package app.core;

import java.util.Map;

/**
 * Map.Entry over one key slot of an ArrayMap's flat array (key at index, value at index + 1).
 */
class ArrayMapEntry implements Map.Entry {
	final ArrayMap map;
	final int index;

	ArrayMapEntry(ArrayMap map, int index) {
		this.map = map;
		this.index = index;
	}

	public Object getKey() {
		return map.entries[index];
	}

	public Object getValue() {
		return map.entries[index + 1];
	}

	public Object setValue(Object value) {
		Object previous = map.entries[index + 1];
		map.entries[index + 1] = value;
		return previous;
	}

	public boolean equals(Object other) {
		if (!(other instanceof Map.Entry)) {
			return false;
		}
		Map.Entry e = (Map.Entry) other;
		Object k = getKey();
		Object v = getValue();
		return (k == null ? e.getKey() == null : k.equals(e.getKey()))
				&& (v == null ? e.getValue() == null : v.equals(e.getValue()));
	}

	public int hashCode() {
		Object k = getKey();
		Object v = getValue();
		return (k == null ? 0 : k.hashCode()) ^ (v == null ? 0 : v.hashCode());
	}

	public String toString() {
		return getKey() + "=" + getValue();
	}
}
