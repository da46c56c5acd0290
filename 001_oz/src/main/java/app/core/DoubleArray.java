/*
 * Keeps a growable list of doubles in a backing array: the array length is the capacity and count
 * is the logical size. Writes past the end grow the list through set, resize and ensureCapacity,
 * and resize fills each new slot with defaultValue. Many methods are plain aliases of size, get,
 * set, add, removeAt and resize. wrapped is final and every constructor sets it to false, so the
 * wrapped checks never throw here.
 */
package app.core;

import app.core.BarcodeException;

public class DoubleArray {
	private double[] data;
	private int count;
	private final boolean wrapped;
	private double defaultValue;

	public DoubleArray() {
		this(0);
	}

	public DoubleArray(int initialSize) {
		this(initialSize, 0);
	}

	public DoubleArray(int initialSize, double defaultValue) {
		this.wrapped = false;
		this.defaultValue = defaultValue;
		this.count = initialSize;
		// The first initialSize slots start at 0.0 whatever defaultValue is; only slots that
		// resize adds later receive defaultValue.
		this.data = new double[this.count];
	}

	public final void ensureCapacity(int minSize) {
		if (data.length < minSize) {
			// Grows to about a third more than asked, then truncates: minSize 7 gives 9, minSize 4
			// gives 5, and minSize 1 gives 1.
			int newSize = (int) (minSize * 1.33);
			if (minSize < 10) {
				int minimumSize = 10;
			}
			double[] newData = new double[newSize];
			// Only the first count values are carried over to the new array.
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public final void clear() {
		// The backing array is kept, so capacity is not released.
		this.count = 0;
	}

	public final int size() {
		return count;
	}

	public final void resize(int size) {
		if (wrapped) {
			throw new BarcodeException("OZDoubleArray : Can't resize wrap array!");
		}
		ensureCapacity(size);
		// Shrinking only lowers count; values past it stay in the array and are overwritten with
		// defaultValue if the size grows again.
		if (size > count) {
			double[] data = this.data;
			double defval = this.defaultValue;
			for (int i = count; i < size; ++i) {
				data[i] = defval;
			}
		}
		this.count = size;
	}

	public final int length() {
		return size();
	}

	public final void setLength(int size) {
		resize(size);
	}

	public final double get(int i) {
		// There is no check against count: an index between size and capacity returns a leftover
		// value, and an index past capacity throws ArrayIndexOutOfBoundsException.
		return data[i];
	}

	public final void set(int i, double value) {
		// Setting at or past the end extends the size to i+1 and fills the gap with defaultValue.
		if (i >= size()) {
			resize(i + 1);
		}
		data[i] = value;
	}

	public final void removeAt(int index) {
		if (wrapped) {
			throw new BarcodeException("OZDoubleArray : Can't remove wrap array!");
		}
		int size = this.count;
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
		}
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// Shifts the tail left by one; the last old slot keeps its value but falls outside count.
		System.arraycopy(this.data, index + 1, this.data, index, size - index - 1);
		--this.count;
	}

	public final void add(double value) {
		if (wrapped) {
			throw new BarcodeException("OZDoubleArray : Can't add wrap array!");
		}
		ensureCapacity(count + 1);
		data[count++] = value;
	}

	public final boolean isEmpty() {
		return count == 0;
	}

	public final double[] getData() {
		// Returns the backing array itself, which may be longer than size().
		return data;
	}

	public final double[] toArray() {
		double[] newData = new double[count];
		System.arraycopy(data, 0, newData, 0, count);
		return newData;
	}

	public final void resizeTo(int size) {
		resize(size);
	}

	public final double getAt(int i) {
		return get(i);
	}

	public final double read(int i) {
		return get(i);
	}

	public final void setValue(int i, double value) {
		set(i, value);
	}

	public final void setAtGrowing(int i, double value) {
		if (count <= i) {
			resize(i + 1);
		}
		set(i, value);
	}

	public final void push(double value) {
		add(value);
	}

	public final double pop() {
		if (wrapped) {
			throw new BarcodeException("Can't pop wrapped array!");
		}
		if (isEmpty()) {
			throw new BarcodeException("Array is empty!");
		}
		// Decrements first, so it returns the last element and leaves that slot beyond count.
		return data[--count];
	}

	public final int addIndex(double value) {
		int index = size();
		add(value);
		return index;
	}

	public final int count() {
		return size();
	}

	public final void delete(int index) {
		removeAt(index);
	}

	public final int total() {
		return size();
	}

	public final boolean empty() {
		return isEmpty();
	}

	public final void reserve(int capa) {
		ensureCapacity(capa);
	}

	public final void reset() {
		clear();
	}

	@Override
	public int hashCode() {
		int hash = 1;
		int size = this.count;
		// An empty list hashes to 0; otherwise each element's bits are folded as in
		// Double.hashCode and mixed with a factor of 31, so [0.0] gives 31.
		if (size == 0)
			return 0;
		double[] data = this.data;
		for (int i = 0; i < size; ++i) {
			long bits = Double.doubleToLongBits(data[i]);
			hash *= 31;
			hash += (int) (bits ^ (bits >>> 32));
		}
		return hash;
	}

	@Override
	public String toString() {
		double[] data = this.data;
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("OZDoubleArray[size=%d]@%s\n", count, Integer.toHexString(hashCode())));
		buffer.append("[");
		for (int i = 0; i < count; ++i) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(Double.toString(data[i]));
		}
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof DoubleArray) {
			int size = this.count;
			DoubleArray a = (DoubleArray) obj;
			// tmpb ends as 1 only when both lists are empty, and then they are equal whatever
			// their capacities.
			int tmpb = size == 0 ? 1 : 0;
			tmpb &= a.count == 0 ? 1 : 0;
			if (tmpb != 0) {
				return true;
			}
			if (size != a.count) {
				return false;
			}
			double[] data = this.data;
			double[] adata = a.data;
			for (int i = 0; i < size; ++i) {
				// Compares with !=, so elements match by numeric value, not by bit pattern.
				if (data[i] != adata[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final void addValue(double value) {
		add(value);
	}

	public final double valueAt(int i) {
		return get(i);
	}

	public final double getValue(int i) {
		return get(i);
	}

	/** Stores value at i, growing the array when needed. */
	public final void put(int i, double value) {
		set(i, value);
	}

	public final void setSize(int size) {
		resize(size);
	}

	public final double[] array() {
		return getData();
	}
}
