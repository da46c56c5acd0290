package oz.client.data;

import app.core.ObjectList;

/**
 * Buffer of entries created with an initial capacity.
 * 
 *
 */
class IndexedBuffer {
	public IndexedBuffer(DataSetBase outer, int capacity) {
		owner = outer;
		entries = new ObjectList(Object.class);
		entries.ensureCapacity(capacity);
	}
	
	public ObjectList entries;
	public int index;
	final DataSetBase owner;
}
