package oz.export.sheet;

/**
 * Base of the items kept in a sheet ObjectList (column formats, merged cells, shapes, images):
 * an item joins its list when it is made, knows the list and the index it was given there, and
 * can take over the settings of another item of its kind.
 */
public class AbstractStringComparator {

	/**
	 * the list the item belongs to, or null after removal
	 */
	protected ObjectList ownerList;

	/**
	 * the index given by the list when the item was added
	 */
	protected int itemIndex;

	/**
	 * Creates an item and adds it to the list (when one is given).
	 *
	 * @param list
	 *            the owning list
	 */
	public AbstractStringComparator(ObjectList list) {
		if (list != null) {
			list.add(this);
		}
	}

	/**
	 * @return the list the item belongs to
	 */
	public ObjectList getOwnerList() {
		return ownerList;
	}

	/**
	 * @return the index the item was given in its list
	 */
	public int getItemIndex() {
		return itemIndex;
	}

	/**
	 * Takes over the settings of another item; each kind of item copies its own fields.
	 *
	 * @param source
	 *            the item to copy
	 */
	public void assign(AbstractStringComparator source) {
	}
}
