package app.core;

import java.util.Arrays;

/**
 * Growable array of boolean values; positions added by resizing take the fill value. A list
 * made with a size starts full: size equals that size, every slot set to the fill value.
 */
public class BooleanArray
{
	private boolean[] data;
	private int count;
	private final boolean fillValue;

	public BooleanArray()
	{
		this(0);
	}

	public BooleanArray(int aSize)
	{
		this(aSize, false);
	}

	public BooleanArray(int aSize, boolean aFillValue)
	{
		fillValue = aFillValue;
		data = new boolean[aSize];
		count = aSize;
		Arrays.fill(data, aFillValue);
	}

	private void ensureCapacity(int aMinCapacity)
	{
		if (data.length < aMinCapacity)
		{
			data = Arrays.copyOf(data, Math.max((int) (aMinCapacity * 1.33), 10));
		}
	}

	/** Shrinks, or grows with the fill value. */
	public void setSize(int aCount)
	{
		ensureCapacity(aCount);
		if (aCount > count)
		{
			Arrays.fill(data, count, aCount, fillValue);
		}
		count = aCount;
	}

	public void resize(int aCount)
	{
		setSize(aCount);
	}

	/** Makes the array size aCount, every slot set to the fill value. */
	public void allocate(int aCount)
	{
		count = 0;
		setSize(aCount);
	}

	/** Grows the array to at least aCount values. */
	public void ensureSize(int aCount)
	{
		if (aCount > count)
		{
			setSize(aCount);
		}
	}

	public int size()
	{
		return count;
	}

	public int sizeOf()
	{
		return count;
	}

	public boolean get(int index)
	{
		if (index >= count) { throw new ArrayIndexOutOfBoundsException(index); }
		return data[index];
	}

	public boolean getFlag(int index)
	{
		return get(index);
	}

	public boolean getBoolean(int index)
	{
		return get(index);
	}

	public void set(int index, boolean value)
	{
		if (index >= count) { throw new ArrayIndexOutOfBoundsException(index); }
		data[index] = value;
	}

	public void add(boolean value)
	{
		ensureCapacity(count + 1);
		data[count++] = value;
	}

	public void clear()
	{
		count = 0;
	}

	/** Empties the array and frees its storage. */
	public void release()
	{
		data = new boolean[0];
		count = 0;
	}
}
