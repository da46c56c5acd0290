/*
 * Returns null for every sheet and a count of zero through both public wrappers.
 */
package oz.export.sheet;

public class SheetLookup {
	private SheetEntry getEntry(int sheet)
	{
		return null;
	}
	
	private int getCount()
	{
		return 0;
	}

	public SheetEntry getEntry_Public(int sheet)
	{
		return getEntry(sheet);
	}

	public int getCount_Public()
	{
		return getCount();
	}

}
