package app.core;

/**
 * Maps objects to int values, but matches by hash code alone, so two unequal keys with the same
 * hash code share one entry.
 */
public class IntHashTable {

	/** The hash table data. */
	private transient IntHashEntry buckets[];

	/** The total number of entries in the hash table. */
	private transient int modCount;

	/** Rehashes the table when count reaches this threshold. */
	private int threshold;

	/** The load factor for the hashtable. */
	private float loadFactor;

	/**
	 * Constructs a new, empty hashtable with the specified initial capacity and
	 * the specified load factor.
	 * 
	 * @param initialCapacity
	 *            the initial number of buckets
	 * @param loadFactor
	 *            a positive number, it defines the threshold for
	 *            rehashing the hashtable into a bigger one.
	 * @exception IllegalArgumentException
	 *                If the initial capacity is less than zero, or if the load
	 *                factor is nonpositive.
	 */
	public IntHashTable(int initialCapacity, float loadFactor) {

		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		if (loadFactor <= 0)
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);
		if (initialCapacity == 0)
			initialCapacity = 1;

		this.loadFactor = loadFactor;
		buckets = new IntHashEntry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	/**
	 * Constructs a new, empty hashtable with 20 buckets and a load factor
	 * of 0.75.
	 */
	public IntHashTable() {
		this(20, 0.75f);
	}

	/**
	 * Returns true if an entry with the hash code of the given key exists.
	 * 
	 * @param key
	 *            the key to search for
	 * @exception NullPointerException
	 *                if the key is null
	 */
	public boolean containsKey(Object key) {

		IntHashEntry tab[] = buckets;
		int hash = key.hashCode();

		// Masking the sign bit keeps the bucket index non-negative for negative hash codes.
		for (IntHashEntry e = tab[(hash & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
			if ((e.hash == hash)) {
				return true;
			}
		}
		return false;
	}

	public int get(Object key) {

		IntHashEntry tab[] = buckets;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (IntHashEntry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash)) {
				return e.value;
			}
		}

		// Integer.MIN_VALUE marks a missing key, so it cannot be told apart from a stored
		// MIN_VALUE.
		return Integer.MIN_VALUE;
	}

	/**
	 * Rehashes the contents of the hashtable into a hashtable with a larger
	 * capacity. This method is called automatically when the number of keys in
	 * the hashtable reaches this hashtable's capacity and load factor.
	 */
	protected void rehash() {

		int oldCapacity = buckets.length;
		IntHashEntry oldMap[] = buckets;

		// Capacity grows to 2n+1, for example 20 to 41, with threshold 30 at load 0.75.
		int newCapacity = oldCapacity * 2 + 1;
		IntHashEntry newMap[] = new IntHashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		buckets = newMap;

		// Each chain is relinked into the new array, reversing order within buckets.
		for (int i = oldCapacity; i-- > 0;) {
			for (IntHashEntry old = oldMap[i]; old != null;) {
				IntHashEntry e = old;
				old = old.next;

				int hashIndex = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[hashIndex];
				newMap[hashIndex] = e;
			}
		}
	}

	/**
	 * Maps the specified key to the specified value in this hashtable. The key
	 * can not be null.
	 * 
	 * The value can be retrieved by calling the get method with a key that has
	 * the same hash code as the original key.
	 * 
	 * @param key
	 *            the hashtable key
	 * @param value
	 *            the value
	 * @return the previous value of the specified key in this hashtable, or
	 *         Integer.MIN_VALUE if there was none
	 * @exception NullPointerException
	 *                if the key is null
	 * @see #get(Object)
	 */
	public int put(Object key, int value) {

		if (key == null) {
			throw new NullPointerException();
		}

		IntHashEntry tab[] = buckets;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (IntHashEntry e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash)) {
				int old = e.value;
				e.value = value;
				return old;
			}
		}

		// The bucket index is recomputed after a rehash because capacity has changed.
		if (modCount >= threshold) {
			rehash();
			tab = buckets;
			index = (hash & 0x7FFFFFFF) % tab.length;
		}

		tab[index] = new IntHashEntry(hash, key, value, tab[index]);
		modCount++;

		return Integer.MIN_VALUE;
	}
}
