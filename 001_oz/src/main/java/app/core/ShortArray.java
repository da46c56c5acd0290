/*
 * Keeps a growable list of shorts in a backing array, with count as the logical size and the array
 * length as the capacity. append and resize grow it through ensureCapacity, and resize fills new
 * slots with defaultValue. setAt and its aliases set and setValue never change the size. wrapped
 * is final and always false, so the wrapped checks never throw.
 */
package app.core;

import java.util.Arrays;

import app.core.BarcodeException;

public class ShortArray {
	private short[] data;
	private int count;
	private final boolean wrapped;
	private short defaultValue;

	public ShortArray() {
		this(0);
	}

	public ShortArray(int initialSize) {
		this(initialSize, (short) 0);
	}

	public ShortArray(int initialSize, short defaultValue) {
		this.wrapped = false;
		this.defaultValue = defaultValue;
		this.count = initialSize;
		this.data = new short[initialSize];
		// Initial slots are filled with defaultValue, the same value resize gives to the slots it
		// adds.
		Arrays.fill(data, defaultValue);
	}

	public final void ensureCapacity(int minSize) {
		if (data.length < minSize) {
			// Grows to about a third more than asked, then truncates: minSize 4 gives 5, and
			// minSize 1 gives 1.
			int newSize = (int) (minSize * 1.33);
			if (minSize < 10) {
				int minimumSize = 10;
			}
			short[] newData = new short[newSize];
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public final int size() {
		return count;
	}

	public final void resize(int size) {
		if (wrapped) {
			throw new BarcodeException("OZShortArray : Can't resize wrap array!");
		}
		ensureCapacity(size);
		// Shrinking only lowers count; old values past it are refilled with defaultValue if the
		// size grows again.
		if (size > count) {
			short[] data = this.data;
			short defval = this.defaultValue;
			for (int i = count; i < size; ++i) {
				data[i] = defval;
			}
		}
		this.count = size;
	}

	public final short get(int i) {
		return data[i];
	}

	public final void setAt(int i, short value) {
		// There is no growth and no size check: an index between count and capacity is written but
		// stays outside size(), and an index past capacity throws.
		data[i] = value;
	}

	public final void append(short value) {
		if (wrapped) {
			throw new BarcodeException("OZShortArray : Can't add wrap array!");
		}
		ensureCapacity(count + 1);
		data[count++] = value;
	}

	public final short getValue(int i) {
		return get(i);
	}

	public final void setValue(int i, short value) {
		setAt(i, value);
	}

	public final int appendIndex(short value) {
		int index = size();
		append(value);
		return index;
	}

	public final int length() {
		return size();
	}

	public final void setLength(int size) {
		resize(size);
	}

	@Override
	public int hashCode() {
		int hash = 1;
		int size = this.count;
		if (size == 0)
			return 0;
		short[] data = this.data;
		for (int i = 0; i < size; ++i) {
			hash *= 31;
			// Each short is added as its signed value after multiplying by 31; an empty list
			// hashes to 0.
			hash += data[i];
		}
		return hash;
	}

	@Override
	public String toString() {
		short[] data = this.data;
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("OZShortArray[size=%d]@%s\n", count, Integer.toHexString(hashCode())));
		buffer.append("[");
		for (int i = 0; i < count; ++i) {
			if (i > 0) {
				buffer.append(", ");
			}
			// Long.toString prints the widened signed value, so a negative short shows a minus
			// sign.
			buffer.append(Long.toString(data[i]));
		}
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ShortArray) {
			int size = this.count;
			ShortArray a = (ShortArray) obj;
			// Two empty lists are equal whatever their capacities.
			int tmpb = size == 0 ? 1 : 0;
			tmpb &= a.count == 0 ? 1 : 0;
			if (tmpb != 0) {
				return true;
			}
			if (size != a.count) {
				return false;
			}
			short[] data = this.data;
			short[] adata = a.data;
			for (int i = 0; i < size; ++i) {
				if (data[i] != adata[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final void set(int i, short value) {
		setAt(i, value);
	}

	public final void setSize(int size) {
		resize(size);
	}
}
