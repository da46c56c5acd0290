package app.export.excel.model;

/**
 * Defined name for print titles.
 */
public class PrintTitlesName {

	/** Name. */
	protected String name = "_xlnm.Print_Titles";
	/** Index. */
	protected int index = 0;
	/** Range. */
	protected String range = "";


	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Returns the index. */
	public int getIndex() {
		return index;
	}

	/** Sets the index. */
	public void setIndex(int index) {
		this.index = index;
	}

	/** Returns the range. */
	public String getRange() {
		return range;
	}

	/** Returns the reference the name stands for. */
	public String buildReference() {
		return range;
	}

}
