package app.core;

import java.util.Arrays;

/**
 * Growable list of int values; positions added by resizing take fillValue. Like LongList, a list
 * made with a size starts full: size equals that size, every slot set to the fill value.
 */
public class IntList
{
	private int[] data;
	private int count;
	private int fillValue;

	public IntList()
	{
		this(0);
	}

	public IntList(int aSize)
	{
		this(aSize, 0);
	}

	public IntList(int aSize, int aFillValue)
	{
		data = new int[aSize];
		fillValue = aFillValue;
		count = aSize;
		Arrays.fill(data, aFillValue);
	}

	/** Copy of another list (values and fill value). */
	public IntList(IntList other)
	{
		data = Arrays.copyOf(other.data, other.count);
		count = other.count;
		fillValue = other.fillValue;
	}

	public void ensureCapacity(int aMinCapacity)
	{
		if (data.length < aMinCapacity)
		{
			int newSize = Math.max((int) (aMinCapacity * 1.33), 10);
			data = Arrays.copyOf(data, newSize);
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

	public void setLength(int aCount)
	{
		setSize(aCount);
	}

	public void resize(int aCount)
	{
		setSize(aCount);
	}

	public void truncate(int aCount)
	{
		if (aCount < count)
		{
			setSize(aCount);
		}
	}

	public int size()
	{
		return count;
	}

	public int count()
	{
		return count;
	}

	public int length()
	{
		return count;
	}

	public boolean isEmpty()
	{
		return count == 0;
	}

	public int get(int index)
	{
		if (index >= count) { throw new ArrayIndexOutOfBoundsException(index); }
		return data[index];
	}

	public int valueAt(int index)
	{
		return get(index);
	}

	public int elementAt(int index)
	{
		return get(index);
	}

	public int getAt(int index)
	{
		return get(index);
	}

	public int at(int index)
	{
		return get(index);
	}

	public int indexOf(int value)
	{
		for (int i = 0; i < count; i++)
			if (data[i] == value) return i;
		return -1;
	}

	public boolean contains(int value)
	{
		return indexOf(value) >= 0;
	}

	public void set(int index, int value)
	{
		if (index >= count) { throw new ArrayIndexOutOfBoundsException(index); }
		data[index] = value;
	}

	public void put(int index, int value)
	{
		set(index, value);
	}

	public void add(int aValue)
	{
		ensureCapacity(count + 1);
		data[count++] = aValue;
	}

	public void append(int aValue)
	{
		add(aValue);
	}

	public void addAll(IntList other)
	{
		for (int i = 0; i < other.count; i++)
			add(other.data[i]);
	}

	public void push(int aValue)
	{
		add(aValue);
	}

	public void append(IntList other)
	{
		ensureCapacity(count + other.count);
		System.arraycopy(other.data, 0, data, count, other.count);
		count += other.count;
	}

	/** Makes this list a copy of other. */
	public void copyFrom(IntList other)
	{
		count = 0;
		append(other);
	}

	public void insert(int index, int aValue)
	{
		ensureCapacity(count + 1);
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = aValue;
		count++;
	}

	public void insertAt(int index, int aValue)
	{
		insert(index, aValue);
	}

	public int removeAt(int index)
	{
		int value = get(index);
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		count--;
		return value;
	}

	/** Removes and returns the last value. */
	public int pop()
	{
		if (count == 0) { throw new java.util.EmptyStackException(); }
		return data[--count];
	}

	public void clear()
	{
		count = 0;
	}

	/** The backing array (its length may exceed size()). */
	public int[] array()
	{
		return data;
	}

	/** A new array of the size() values. */
	public int[] toArray()
	{
		return Arrays.copyOf(data, count);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < count; i++)
		{
			if (i > 0) sb.append(", ");
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
