package app.core;

import java.util.NoSuchElementException;

/**
 * Iterates int keys: those of an IntObjectMap or IntHashMap (in bucket order) or of an
 * IndexedStrings (ascending). The keys are taken when the iterator is made.
 */
public class IntIterator {
	private int[] keys;
	private int count;
	private int position;

	public IntIterator(IntObjectMap map) {
		keys = new int[map.size()];
		for (EntryIterator it = map.entrySet(); it.hasNext();) {
			add(it.next().key);
		}
	}

	public IntIterator(IntHashMap map) {
		keys = new int[map.size()];
		for (IntHashIterator it = map.entryIterator(); it.hasNext();) {
			add(it.next().key);
		}
	}

	public IntIterator(IndexedStrings strings) {
		keys = new int[strings.size()];
		for (IndexEntry e = strings.first(); e != null; e = strings.successor(e)) {
			add(e.key);
		}
	}

	private void add(int key) {
		if (count == keys.length) {
			int[] grown = new int[count * 2 + 1];
			System.arraycopy(keys, 0, grown, 0, count);
			keys = grown;
		}
		keys[count++] = key;
	}

	public boolean hasNext() {
		return position < count;
	}

	public int next() {
		if (position >= count) {
			throw new NoSuchElementException();
		}
		return keys[position++];
	}
}
