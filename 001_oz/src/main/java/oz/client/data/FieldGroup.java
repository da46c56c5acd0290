package oz.client.data;

import app.core.IntList;
import app.core.ObjectList;

/**
 * A window of group levels over a data set: the levels start-1 .. start+fieldNames.size()-1 break
 * on the named fields, optionally sorted and optionally matched against a search source. The
 * read state of the window is kept per outer row.
 */
public class FieldGroup {
	/** First group level of the window. */
	public int start;
	/** The break fields, one per level. */
	public ObjectList fieldNames = new ObjectList(String.class);
	/** Field index of each break field, -1 when the field is unknown. */
	public IntList positions = new IntList();
	/** The lookup of the window in another data set, or null. */
	public SearchState search;
	/** The packed sort descriptors (CacheSlot) built from sortNames, sortOrders and sortModes. */
	public ObjectList sortItems = new ObjectList(CacheSlot.class);
	/** Set when a sort field could not be given an order. */
	public boolean dirty;
	public ObjectList sortNames = new ObjectList(String.class);
	/** "Ascending" or "Descending" per sort field. */
	public ObjectList sortOrders = new ObjectList(String.class);
	/** The null order ("None", …) per sort field. */
	public ObjectList sortModes = new ObjectList(String.class);
	/** Rows of the window read so far; 0 before the first read, -1 once all are read. */
	public int windowRow;
	/** The outer row the window was read for, -1 before the first read. */
	public int currentKey = -1;
	/** The sorted order of the inner rows, one IntList per outer row. */
	public ObjectList rowOrders = new ObjectList(IntList.class);
	/** The last break value of each level. */
	public ObjectList values = new ObjectList(Object.class);
	/** The data set whose row the window follows, or null. */
	public Link link;
	/** The section the window was last read in, -1 before. */
	public int sectionIndex = -1;
	public int cursor;
	/** The fields the rows of the window are read into. */
	public ObjectList keyFields;

	public void setKeyFields(ObjectList fields) {
		keyFields = fields;
	}

	/**
	 * A window following another data set: it takes the target's row, and a fixed link adds no
	 * end mark of its own.
	 */
	public static class Link {
		public SortableDataSet target;
		public boolean fixed;
		/** Names of the followed set (form, then data set), resolved into target when the document initializes. */
		public String dataSetName = "";
		public String fieldName = "";
	}
}
