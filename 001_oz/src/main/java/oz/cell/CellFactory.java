package oz.cell;

/**
 * Makes the sections that hold the rows of a table.
 */
public class CellFactory {

	/**
	 * A section for a data set streamed into a store; code is 16 plus the store type.
	 */
	public static Section allocate(int code)
	{
		return new StreamedDataSet();
	}

	/**
	 * A section built from a data module for a store of the given type: its ranges and row count
	 * are set by the builder, so it is complete from the start.
	 */
	public static Section createSection(int type)
	{
		StreamedDataSet section = new StreamedDataSet();
		section.setFinished(true);
		return section;
	}
}
