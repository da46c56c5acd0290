package app.core;

/**
 * Entry of an int-valued hash chain (IntHashMap with int keys, IntHashTable with object keys
 * matched by hash code).
 */
public class IntHashEntry {
	int hash;
	int key;
	Object keyObject;
	int value;
	IntHashEntry next;

	IntHashEntry(int hash, int key, int value, IntHashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	IntHashEntry(int hash, Object key, int value, IntHashEntry next) {
		this.hash = hash;
		this.keyObject = key;
		this.value = value;
		this.next = next;
	}

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return (keyObject != null ? String.valueOf(keyObject) : String.valueOf(key)) + "=" + value;
	}
}
