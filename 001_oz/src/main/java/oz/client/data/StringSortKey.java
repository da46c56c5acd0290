package oz.client.data;

/**
 * Sort key of one row by text: the row's original position (rank) and its key text (name).
 */
class StringSortKey {
	public StringSortKey(DataSetBase outer) {
		owner = outer;
		name = "";
		rank = 0;
	}

	public String name;
	public int rank;
	final DataSetBase owner;
}
