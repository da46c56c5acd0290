/*
 * Iterates the values of a StringMap, reading the value of the entry at each index that nextSlot
 * returns.
 */
package app.core;

import java.util.NoSuchElementException;

class ValueIterator extends SlotIterator {
	final StringMap map;

	ValueIterator(StringMap map) {
		super(map);
		this.map = map;
	}

	public Object next() {
		if (hasNext()) {
			return map.entries[nextSlot()].value;
		}
		throw new NoSuchElementException();
	}
}
