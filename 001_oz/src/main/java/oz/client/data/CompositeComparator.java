package oz.client.data;

import app.core.Comparator2;
import app.core.ObjectList;

/**
 * Compares the multi-level keys of sortRows (IndexedBuffer) through DataSetBase.compareComposite,
 * level by level as the groups describe them.
 */
class CompositeComparator implements Comparator2 {

	private final ObjectList groups;

	final DataSetBase owner;

	public CompositeComparator(DataSetBase outer, ObjectList groups) {
		owner = outer;
		this.groups = groups;
	}

	public int compare(Object a, Object b) {
		return DataSetBase.compareComposite((IndexedBuffer) a, (IndexedBuffer) b, groups);
	}
}
