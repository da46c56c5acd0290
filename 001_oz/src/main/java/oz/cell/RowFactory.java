package oz.cell;

/**
 * Makes the tables of a data store: kind 16 for tables streamed concurrently, kind 17 for tables
 * built from a whole data module. Both hold their rows in child sections.
 */
public class RowFactory {

	public static DataTable createTable(int kind, String name)
	{
		return new ChildTable(name);
	}
}
