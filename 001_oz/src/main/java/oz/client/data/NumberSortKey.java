package oz.client.data;

/**
 * Sort key of one row by number: the row's original position (index) and its key value (weight).
 */
class NumberSortKey {
	public NumberSortKey(DataSetBase outer) {
		owner = outer;
		weight = 0.0;
		index = 0;
	}

	public double weight;
	public int index;
	final DataSetBase owner;
}
