package oz.client.data;

import app.core.ObjectList;

/**
 * The sort of a data set given as text ("a, b desc"): the field names with their directions and
 * modes, the packed sort descriptors built from them, and the sorted row order per outer row.
 */
public class SortSpec {
	public ObjectList fieldNames = new ObjectList(String.class);
	/** "Ascending" or "Descending" per field. */
	public ObjectList directions = new ObjectList(String.class);
	public ObjectList modes = new ObjectList(String.class);
	/** The packed sort descriptors (CacheSlot). */
	public ObjectList sortItems = new ObjectList(CacheSlot.class);
	/** One IntList of row numbers per outer row, null until sorted. */
	public ObjectList cache = new ObjectList(app.core.IntList.class);

	/** The same sort with an empty row-order cache, so a copy sorts its own rows. */
	public SortSpec copy() {
		SortSpec c = new SortSpec();
		c.fieldNames.addAll(fieldNames);
		c.directions.addAll(directions);
		c.modes.addAll(modes);
		c.sortItems.addAll(sortItems);
		return c;
	}
}
