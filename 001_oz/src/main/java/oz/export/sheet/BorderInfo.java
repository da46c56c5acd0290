package oz.export.sheet;

/**
 * A manual page break: the break comes before row value and spans columns min to max.
 */
public class BorderInfo extends Record {
	public int value;
	public int min;
	public int max;

	public BorderInfo(ObjectList list) {
		super(list);
	}

	/** The page breaks of a sheet. */
	public static class List extends ObjectList {
		public BorderInfo addBorderInfo() {
			return new BorderInfo(this);
		}

		public BorderInfo get(int index) {
			return (BorderInfo) items.get(index);
		}
	}
}
