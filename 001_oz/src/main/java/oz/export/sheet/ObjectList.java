package oz.export.sheet;


/**
 * Base list of sheet objects
 */
public class ObjectList {
	
	public int getSize() {
		return items.size();
	}
	
	/**
	 * the list
	 */
	public app.core.ObjectList items = new app.core.ObjectList(Record.class);

	/**
	 * next index
	 */
	private int nextIndex;

	/**
	 * Add an item to the list
	 * 
	 * @param item
	 *            item to be added
	 */
	public void add(Record item) {
		items.add(item);
		item.ownerList = this;
		// Indexes keep rising and are never reused, even after removal.
		item.itemIndex = nextIndex;
		nextIndex++;
	}

	/**
	 * delete this item from the list
	 * 
	 * @param item
	 *            item to be deleted
	 */
	public void remove(Record item) {
		int index = indexOf(item);

		if (index > -1) {
			removeAt(index);
		}

		// The owner is cleared even when the item was not found in this list.
		item.ownerList = null;
	}

	/**
	 * @param item
	 *            item to check
	 * @return the index of the item
	 */
	public int indexOf(Record item) {
		return items.indexOf(item);

	}

	/**
	 * delete the object in the given location
	 * 
	 * @param index
	 *            index of object to delete
	 */
	public void removeAt(int index) {
		items.removeAt(index);
	}

	/**
	 * @return number of items in the list
	 */
	public int getCount() {
		return items.size();
	}

}
