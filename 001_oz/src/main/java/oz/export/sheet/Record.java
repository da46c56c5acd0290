package oz.export.sheet;

/**
 * Base of the items kept in a sheet ObjectList (sheets, column formats, merged cells, shapes,
 * images): an item joins its list when it is made, knows the list and the id it was given there,
 * and can take over the settings of another item of its kind.
 */
public class Record {

	/**
	 * the list the item belongs to, or null after removal
	 */
	protected ObjectList ownerList;

	/**
	 * the id given by the list when the item was added
	 */
	protected int itemIndex;

	/**
	 * Creates an item and adds it to the list (when one is given).
	 *
	 * @param list
	 *            the owning list
	 */
	public Record(ObjectList list) {
		if (list != null) {
			list.add(this);
		}
	}

	/**
	 * @return the list the item belongs to
	 */
	public ObjectList getOwner() {
		return ownerList;
	}

	/**
	 * @return the id the item was given in its list; ids are not reused
	 */
	public int getId() {
		return itemIndex;
	}

	/**
	 * @return the position of a sheet in its list, or -1 when it is in none
	 */
	public int getSheetIndex() {
		return ownerList != null ? ownerList.indexOf(this) : -1;
	}

	/**
	 * Takes over the settings of another item of the same kind.
	 */
	public void copyFrom(Record source) {
		assign(source);
	}

	/**
	 * Copies the fields of another item; each kind of item copies its own fields.
	 *
	 * @param source
	 *            the item to copy
	 */
	public void assign(Record source) {
	}
}
