/*
 * Holds a mutable pairing of a name with an integer value.
 */
package game.client.util;

class NamedValue {
	public NamedValue(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String name;
	public int value;
}
