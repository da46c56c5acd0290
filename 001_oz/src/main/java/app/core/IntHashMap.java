/*
 * Maps int keys to int values in a chained hash table indexed by the key's non-negative value
 * modulo the table length. put grows the table through rehash once count reaches threshold. A
 * missing key reads as 0. keySet and values build their wrapper views once and cache them, and
 * each iterator call returns a new IntHashIterator over this map.
 */
package app.core;

public class IntHashMap
{

	transient IntHashEntry[] table;
	transient int count;
	private int threshold;
	private final float loadFactor;

	public IntHashMap()
	{
		this(20, 0.75F);
	}

	public IntHashMap(int i, float f)
	{
		if (i < 0) { throw new IllegalArgumentException((new StringBuilder()).append("Illegal Capacity: ").append(i).toString()); }
		if (f <= 0.0F) { throw new IllegalArgumentException((new StringBuilder()).append("Illegal Load: ").append(f).toString()); }
		// A requested capacity of 0 is raised to 1, so the modulo in every lookup never divides by
		// zero.
		if (i == 0) i = 1;
		loadFactor = f;
		table = new IntHashEntry[i];
		threshold = (int) ((float) i * f);
	}

	public int size()
	{
		return count;
	}

	public boolean containsKey(int i)
	{
		IntHashEntry tab[] = table;
		// Masking off the sign bit keeps the bucket index non-negative. For example, -5 becomes
		// 2147483643 before the modulo.
		int j = 0x7fffffff & i;
		for (IntHashEntry e = tab[j % tab.length]; e != null; e = e.next)
			if (((IntHashEntry) e).key == i) return true;
		return false;
	}

	public int get(int i)
	{
		IntHashEntry tab[] = table;
		int j = 0x7fffffff & i;
		for (IntHashEntry e = tab[j % tab.length]; e != null; e = e.next)
			if (((IntHashEntry) e).key == i) return ((IntHashEntry) e).value;
		// Absent keys return 0, the same as a stored 0, so containsKey is needed to tell them
		// apart.
		return 0;
	}

	protected void rehash()
	{
		int i = table.length;
		IntHashEntry oldTab[] = table;
		// Grows to 2n + 1 buckets and relinks every existing entry. With the defaults, 20 becomes
		// 41 and threshold becomes (int)(41 * 0.75) = 30.
		int j = i * 2 + 1;
		IntHashEntry newTab[] = new IntHashEntry[j];
		threshold = (int) ((float) j * loadFactor);
		table = newTab;
		for (int k = i; k-- > 0;)
			for (IntHashEntry old = oldTab[k]; old != null;)
			{
				IntHashEntry e = old;
				old = old.next;
				int l = (0x7fffffff & e.key) % j;
				e.next = newTab[l];
				newTab[l] = e;
			}

	}

	public int put(int key, int value)
	{
		int i = key;
		IntHashEntry tab[] = table;
		int j = 0x7fffffff & i;
		int l = j % tab.length;

		for (IntHashEntry IntHashEntry = tab[l]; IntHashEntry != null; IntHashEntry = IntHashEntry.next)
			if (IntHashEntry.key == i)
			{
				int IntHashEntry1 = IntHashEntry.value;
				IntHashEntry.value = value;
				return IntHashEntry1;
			}

		// An existing key is updated above without growth. Only a new key can trigger rehash, and
		// the bucket is recomputed against the new length.
		if (count >= threshold)
		{
			rehash();
			tab = table;
			l = j % tab.length;
		}
		// New entries go at the head of their chain, and put returns 0 for a key that was not
		// present.
		IntHashEntry IntHashEntry2 = new IntHashEntry(i, key, value, tab[l]);
		tab[l] = IntHashEntry2;
		count++;
		return 0;

	}

	public synchronized void clear()
	{
		IntHashEntry tab[] = table;
		for (int i = tab.length; --i >= 0;)
			tab[i] = null;

		count = 0;
	}

	IntHashIterator entryIterator()
	{
		return new IntHashIterator(this);
	}

	transient volatile KeySet keySetView = null;
	private transient EntryView valuesView = null;

	/**
	 * Built on first call and reused afterwards, so callers share one view object.
	 */
	public KeySet keySet()
	{
		KeySet e;
		if (keySetView != null) e = keySetView;
		else
			keySetView = e = new KeySet(this);
		return e;
	}

	public boolean contains(int key)
	{
		return containsKey(key);
	}

	public KeySet keys()
	{
		return keySet();
	}

	public EntryView values()
	{
		EntryView e;
		if (valuesView != null) e = valuesView;
		else
			valuesView = e = new EntryView(this);
		return e;
	}

	IntHashIterator entrySet()
	{
		return new IntHashIterator(this);
	}

}
