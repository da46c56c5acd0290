/*
 * Keeps a two-way mapping: index maps a name to an int, log maps the int back to the name; indexOf
 * returns -1 for absent names.
 */
package oz.util;

import java.util.Map;

import app.core.IntObjectMap;
import app.core.StringMap;

class SymbolIndex {

	public void put(String key, int val) {
		index.put(key, new Integer(val));
		log.put(val, key);
	}

	public int indexOf(String key) {
		Object item = index.get(key);
		if (item == null) {
			return -1;
		}
		return ((Integer) item).intValue();
	}

	private StringMap index = new StringMap();
	private IntObjectMap log = new IntObjectMap();
	private int capacity = 256;
}
