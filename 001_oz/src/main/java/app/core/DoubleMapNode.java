package app.core;

/**
 * Entry of a DoubleMap bucket chain: an int key, its double value and the next entry.
 */
public class DoubleMapNode {
	int hash;
	int key;
	double value;
	DoubleMapNode next;

	DoubleMapNode(int hash, int key, double value, DoubleMapNode next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	public int getKey() {
		return key;
	}

	public double getValue() {
		return value;
	}

	public String toString() {
		return key + "=" + value;
	}
}
