package oz.client.data;

/**
 * Base key for sort elements.
 * 
 *
 */
class SortKey {
	
	/**
	 * Creates SortKey instant.
	 */
	public SortKey(DataSetBase outer) {
		this(outer, null);
	}
	
	/**
	 * Creates SortKey instant.
	 * 
	 * @param outer		this DataSet instant
	 * @param o	original SortKey
	 */
	public SortKey(DataSetBase outer, SortKey o) {
		owner = outer;
		// name defaults to an empty string, not null. rank stays 0 unless copied from o.
		name = "";
		if(o != null) {
			rank = o.rank;
			name = o.name;
		}
	}
	
	/** the rank of this SortKey */
	public int rank;
	
	/** the name of this SortKey */
	public String name;
	
	final DataSetBase owner;
}
