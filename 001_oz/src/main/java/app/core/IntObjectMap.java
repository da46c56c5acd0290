/*
 * Maps int keys to Object values in a chained hash table with the same sign-masked modulo indexing
 * and 2n + 1 growth as IntHashMap. It adds value search and removal. Several methods are aliases:
 * contains and has for containsKey, lookup for get, and entries and keys for values and keySet.
 * The key and value views are built once and cached.
 */
package app.core;

public class IntObjectMap
{
	transient MapEntry[] table;
	transient int count;
	private int threshold;
	private final float loadFactor;

	public IntObjectMap()
	{
		this(20, 0.75F);
	}

	public IntObjectMap(int i, float f)
	{
		if (i < 0) { throw new IllegalArgumentException((new StringBuilder()).append("Illegal Capacity: ").append(i).toString()); }
		if (f <= 0.0F) { throw new IllegalArgumentException((new StringBuilder()).append("Illegal Load: ").append(f).toString()); }
		if (i == 0) i = 1;
		loadFactor = f;
		table = new MapEntry[i];
		threshold = (int) ((float) i * f);
	}

	public int size()
	{
		return count;
	}

	public boolean containsValue(Object obj)
	{
		// A null argument is rejected up front. Each stored value's equals is then tried across
		// every bucket, so the cost is linear in table length plus entries.
		if (obj == null) { throw new NullPointerException(); }
		MapEntry tab[] = table;
		for (int i = tab.length; i-- > 0;)
			for (MapEntry e = tab[i]; e != null; e = e.next)
				if (((Object) (e.value)).equals(obj)) return true;

		return false;
	}

	public boolean containsKey(int i)
	{
		MapEntry tab[] = table;
		// The sign-bit mask keeps the index non-negative for negative keys.
		int j = 0x7fffffff & i;
		for (MapEntry e = tab[j % tab.length]; e != null; e = e.next)
			if (((MapEntry) e).key == i) return true;
		return false;
	}

	public boolean contains(int key)
	{
		return containsKey(key);
	}

	public boolean has(int key)
	{
		return containsKey(key);
	}

	public Object lookup(int key)
	{
		return get(key);
	}

	public Object get(int i)
	{
		MapEntry tab[] = table;
		int j = 0x7fffffff & i;
		for (MapEntry e = tab[j % tab.length]; e != null; e = e.next)
			if (((MapEntry) e).key == i) return ((MapEntry) e).value;
		// Returns null both for an absent key and for a key stored with a null value.
		return null;
	}

	protected void rehash()
	{
		int i = table.length;
		MapEntry oldTab[] = table;
		// With the default capacity 20 and load 0.75, growth happens when the 16th new key arrives
		// (count 15 reaches threshold 15), giving 41 buckets and threshold 30.
		int j = i * 2 + 1;
		MapEntry newTab[] = new MapEntry[j];
		threshold = (int) ((float) j * loadFactor);
		table = newTab;
		for (int k = i; k-- > 0;)
			for (MapEntry old = oldTab[k]; old != null;)
			{
				MapEntry e = old;
				old = old.next;
				int l = (0x7fffffff & e.key) % j;
				e.next = newTab[l];
				newTab[l] = e;
			}

	}

	public Object put(int key, Object value)
	{
		int i = key;
		MapEntry tab[] = table;
		int j = 0x7fffffff & i;
		int l = j % tab.length;

		// Replacing an existing key returns the previous value and never triggers growth.
		for (MapEntry jj = tab[l]; jj != null; jj = jj.next)
			if (jj.key == i)
			{
				Object tt = jj.value;
				jj.value = value;
				return tt;
			}

		// The bucket index is recomputed after rehash because the table length changed.
		if (count >= threshold)
		{
			rehash();
			tab = table;
			l = j % tab.length;
		}
		MapEntry gg = new MapEntry(i, key, value, tab[l]);
		tab[l] = gg;
		count++;
		return null;

	}

	public Object remove(int i)
	{
		MapEntry tab[] = table;
		int j = 0x7fffffff & i;
		int k = j % tab.length;
		MapEntry e = tab[k];
		// Tracks the previous entry so the match can be unlinked from the middle of a chain, or
		// from the bucket head when prev is null.
		for (MapEntry prev = null; e != null; e = e.next)
		{
			if (e.key == i)
			{
				if (prev != null)
					prev.next = e.next;
				else
					tab[k] = e.next;
				count--;
				Object obj = e.value;
				// The removed entry's value is cleared before the old value is returned.
				e.value = null;
				return obj;
			}
			prev = e;
		}

		return null;
	}

	public synchronized void clear()
	{
		MapEntry tab[] = table;
		for (int i = tab.length; --i >= 0;)
			tab[i] = null;

		count = 0;
	}

	IntIterator entryIterator()
	{
		return new IntIterator(this);
	}

	transient volatile StoreWrapper keySetView = null;
	private transient ObjectValues valuesView = null;

	/**
	 * The view is created lazily on first request and shared by later calls.
	 */
	public StoreWrapper keySet()
	{
		StoreWrapper e;
		if (keySetView != null) e = keySetView;
		else
			keySetView = e = new StoreWrapper(this);
		return e;
	}

	public ObjectValues values()
	{
		ObjectValues e;
		if (valuesView != null) e = valuesView;
		else
			valuesView = e = new ObjectValues(this);
		return e;
	}

	EntryIterator entrySet()
	{
		return new EntryIterator(this);
	}

	public ObjectValues entries()
	{
		return values();
	}

	public StoreWrapper keys()
	{
		return keySet();
	}

}
