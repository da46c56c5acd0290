/*
 * Holds a count together with a string map, both set by the constructor.
 */
package oz.client.data;

import app.core.StringMap;

public class CacheSlot {
	public int count = 0;
	public StringMap table = null;

	public CacheSlot(int count, StringMap table) {
		this.count = count; this.table = table;
	}
}
