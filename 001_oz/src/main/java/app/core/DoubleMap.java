package app.core;

/**
 * Hash map from int keys to double values using separate chaining.
 */
public class DoubleMap
{
	transient DoubleMapNode[] table;
	transient int count;
	private int threshold;
	private final float loadFactor;

	public DoubleMap()
	{
		this(20, 0.75F);
	}

	public DoubleMap(int capacity, float loadFactor)
	{
		if (capacity < 0) { throw new IllegalArgumentException("Illegal Capacity: " + capacity); }
		if (loadFactor <= 0.0F) { throw new IllegalArgumentException("Illegal Load: " + loadFactor); }
		if (capacity == 0) capacity = 1;
		this.loadFactor = loadFactor;
		table = new DoubleMapNode[capacity];
		threshold = (int) (capacity * loadFactor);
	}

	public int size()
	{
		return count;
	}

	public int count()
	{
		return count;
	}

	public boolean isEmpty()
	{
		return count == 0;
	}

	public boolean containsKey(int key)
	{
		DoubleMapNode[] tab = table;
		for (DoubleMapNode e = tab[(0x7fffffff & key) % tab.length]; e != null; e = e.next)
			if (e.key == key) return true;
		return false;
	}

	public boolean contains(int key)
	{
		return containsKey(key);
	}

	/** The value stored for key; 0 when the key is absent (use containsKey to tell). */
	public double get(int key)
	{
		DoubleMapNode[] tab = table;
		for (DoubleMapNode e = tab[(0x7fffffff & key) % tab.length]; e != null; e = e.next)
			if (e.key == key) return e.value;
		return 0.0D;
	}

	public double getValue(int key)
	{
		return get(key);
	}

	protected void rehash()
	{
		int oldLength = table.length;
		DoubleMapNode[] oldTab = table;
		int newLength = oldLength * 2 + 1;
		DoubleMapNode[] newTab = new DoubleMapNode[newLength];
		threshold = (int) (newLength * loadFactor);
		table = newTab;
		for (int k = oldLength; k-- > 0;)
			for (DoubleMapNode old = oldTab[k]; old != null;)
			{
				DoubleMapNode e = old;
				old = old.next;
				int l = (0x7fffffff & e.key) % newLength;
				e.next = newTab[l];
				newTab[l] = e;
			}
	}

	/** Stores value under key and returns the previous value (0 for a new key). */
	public double put(int key, double value)
	{
		DoubleMapNode[] tab = table;
		int j = 0x7fffffff & key;
		int l = j % tab.length;
		for (DoubleMapNode e = tab[l]; e != null; e = e.next)
			if (e.key == key)
			{
				double old = e.value;
				e.value = value;
				return old;
			}
		if (count >= threshold)
		{
			rehash();
			tab = table;
			l = j % tab.length;
		}
		tab[l] = new DoubleMapNode(key, key, value, tab[l]);
		count++;
		return 0.0D;
	}

	/** Removes key and returns its value (0 when absent). */
	public double remove(int key)
	{
		DoubleMapNode[] tab = table;
		int k = (0x7fffffff & key) % tab.length;
		for (DoubleMapNode e = tab[k], prev = null; e != null; prev = e, e = e.next)
		{
			if (e.key == key)
			{
				if (prev != null)
					prev.next = e.next;
				else
					tab[k] = e.next;
				count--;
				return e.value;
			}
		}
		return 0.0D;
	}

	/** The entries in ascending key order. */
	public java.util.List entries()
	{
		java.util.ArrayList list = new java.util.ArrayList(count);
		for (int i = 0; i < table.length; i++)
			for (DoubleMapNode e = table[i]; e != null; e = e.next)
				list.add(e);
		list.sort((a, b) -> Integer.compare(((DoubleMapNode) a).key, ((DoubleMapNode) b).key));
		return list;
	}

	public synchronized void clear()
	{
		DoubleMapNode[] tab = table;
		for (int i = tab.length; --i >= 0;)
			tab[i] = null;
		count = 0;
	}
}
