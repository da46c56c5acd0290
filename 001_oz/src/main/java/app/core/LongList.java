/*
 * Keeps a growable array of longs with a logical count separate from the backing array's length.
 * The constructor allocates the given capacity, fills it with the fill value and counts all of it
 * as present. setSize later pads new slots with that same fill value. setSize and add refuse to
 * run when wrapped is set. read, put and trim simply forward to get, set and setSize.
 */
package app.core;

import java.util.Arrays;

import app.core.BarcodeException;

public class LongList
{
	private final boolean wrapped;
	private long[] data;
	private int count;
	private long fillValue;

	public LongList()
	{
		this(0);
	}

	public LongList(int aCapacity)
	{
		this(aCapacity, 0);
	}

	public LongList(int aCapacity, long aFillValue)
	{
		long[] data = new long[aCapacity];

		wrapped = false;

		this.fillValue = aFillValue;
		// Count starts equal to capacity, so new LongList(3, 7) already holds three 7s.
		this.count = aCapacity;
		this.data = data;

		Arrays.fill(data, aFillValue);
	}

	public final void ensureCapacity(int aMinCapacity)
	{
		if (data.length < aMinCapacity)
		{
			// Grows to about a third more than asked. For example, 11 gives 14, while 1 gives
			// (int) 1.33 = 1, so tiny lists grow by one slot at a time.
			int newSize = (int) (aMinCapacity * 1.33);

			if (aMinCapacity < 10)
			{
				int minSize = 10;
			}

			long[] newData = new long[newSize];

			// Only the first count slots are copied. Slots past count are not preserved.
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public final void setSize(int aCount)
	{
		if (wrapped) { throw new BarcodeException("OZLongArray : Can't resize wrap array!"); }

		ensureCapacity(aCount);

		// Growing fills the new slots with fillValue. Shrinking only lowers count and leaves the
		// array as is.
		if (aCount > count)
		{
			long[] array = data;
			long value = fillValue;

			for (int index = count; index < aCount; index++)
				array[index] = value;
		}

		count = aCount;
	}

	public final int size()
	{
		return count;
	}

	public final long get(int index)
	{
		return data[index];
	}

	public final void set(int index, long value)
	{
		data[index] = value;
	}

	public final void add(long aValue)
	{
		if (wrapped) { throw new BarcodeException("OZLongArray : Can't add wrap array!"); }

		ensureCapacity(count + 1);

		// Writes at the old count and then advances it, after making room for one more slot.
		data[count++] = aValue;
	}

	public final long read(int index)
	{
		return get(index);
	}

	public final void put(int index, long value)
	{
		set(index, value);
	}

	public final void trim(int size)
	{
		setSize(size);
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		int count = this.count;
		// An empty list hashes to 0. Otherwise each long is folded into an int by XOR of its high
		// and low 32 bits and mixed with a factor of 31.
		if (count == 0) { return result; }

		long[] data = this.data;
		result = 1;

		for (int index = 0; index < count; index++)
		{
			long value = data[index];
			result = 31 * result + (int) (value ^ (value >>> 32));
		}

		return result;
	}

	@Override
	public String toString()
	{
		long[] data = this.data;

		StringBuilder result = new StringBuilder();
		result.append(String.format("OZLongArray[size=%d]@%s\n", count, Integer.toHexString(hashCode())));
		result.append("[");

		for (int index = 0; index < count; index++)
		{
			if (index > 0)
			{
				result.append(", ");
			}

			result.append(Long.toString(data[index]));
		}

		result.append("]");
		return result.toString();
	}

}
