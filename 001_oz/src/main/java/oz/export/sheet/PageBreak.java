package oz.export.sheet;

/**
 * A manual page break: the break comes before row value and spans columns min to max.
 */
public class PageBreak extends Record {
	public int value;
	public int min;
	public int max;

	public PageBreak(ObjectList list) {
		super(list);
	}

	/** The page breaks of a sheet. */
	public static class List extends ObjectList {
		public PageBreak addPageBreak() {
			return new PageBreak(this);
		}

		public PageBreak get(int index) {
			return (PageBreak) items.get(index);
		}
	}
}
