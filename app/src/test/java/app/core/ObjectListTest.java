package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

/** The typed list, the insertion-ordered map and the sorted int map the report engine builds on. */
class ObjectListTest {

	@Test
	void sizedListStartsFullAndGivesTypedArray() {
		// Callers make a list of n slots and fill them with set(i, ...), then cast toArray().
		ObjectList list = new ObjectList(String.class, 3);
		assertEquals(3, list.size());
		assertNull(list.get(2));
		list.set(0, "a");
		list.set(1, "b");
		list.set(2, "c");
		String[] array = (String[]) list.toArray();
		assertEquals("abc", array[0] + array[1] + array[2]);

		list.insert(0, "z");
		assertEquals("z", list.elementAt(0));
		assertEquals("c", list.pop());
		assertEquals(3, list.count());
		assertTrue(list.remove("a"));
		assertEquals(1, list.indexOf("b"));
		list.setSize(4);
		assertNull(list.get(3));
	}

	@Test
	void stringMapKeepsInsertionOrderAcrossRemovals() {
		StringMap map = new StringMap();
		map.put("b", Integer.valueOf(2));
		map.put("a", Integer.valueOf(1));
		map.put("c", "three");
		assertEquals(Integer.valueOf(2), map.put("b", Integer.valueOf(20)));
		assertEquals(Integer.valueOf(1), map.remove("a"));
		assertFalse(map.containsKey("a"));
		map.put("a", null);
		assertTrue(map.containsKey("a"));

		StringBuilder keys = new StringBuilder();
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
			keys.append(it.next());
		assertEquals("bca", keys.toString());
		assertEquals(3, map.size());
		assertTrue(map.values().contains("three"));
	}

	@Test
	void indexedStringsWalksKeysInOrder() {
		IndexedStrings grid = new IndexedStrings();
		grid.put(30, Integer.valueOf(3));
		grid.put(10, Integer.valueOf(1));
		grid.put(20, Integer.valueOf(2));
		assertEquals(10, grid.first().getKey());
		assertEquals(30, grid.last().getKey());
		// findEntry gives the entry at or above the key, find only an exact key
		assertEquals(20, grid.findEntry(15).getKey());
		assertNull(grid.find(15));
		assertEquals(Integer.valueOf(2), grid.get(20));

		grid.remove(20);
		StringBuilder order = new StringBuilder();
		for (IndexEntry e = grid.first(); e != null; e = grid.next(e))
			order.append(e.getKey()).append(' ');
		assertEquals("10 30 ", order.toString());
		assertEquals(10, grid.lowerEntry(grid.last()).getKey());
	}
}
