package app.core;

/**
 * Entry of an IntObjectMap bucket chain: an int key, its value and the next entry of the chain.
 */
public class MapEntry {
	int hash;
	int key;
	Object value;
	MapEntry next;

	MapEntry() {
	}

	MapEntry(int hash, int key, Object value, MapEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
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

	public String toString() {
		return key + "=" + value;
	}
}
