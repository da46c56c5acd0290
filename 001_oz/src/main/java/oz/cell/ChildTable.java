package oz.cell;

/**
 * A table whose rows are held by its child sections: the sections built from a data module, or
 * the data sets streamed into it block by block. Its row count is the number of those children.
 */
public class ChildTable extends DataTable {

	public ChildTable(String tableName)
	{
		super(tableName);
	}

	@Override
	public int getRowCount()
	{
		return children.size();
	}
}
