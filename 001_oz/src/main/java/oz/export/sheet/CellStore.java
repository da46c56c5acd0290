package oz.export.sheet;

/**
 * The cell objects (notes) of a sheet; each is written as a drawing object and a note record.
 */
public class CellStore extends ObjectList {

	/**
	 * the sheet the objects belong to
	 */
	private final SheetWriter sheet;

	public CellStore(SheetWriter sheet) {
		this.sheet = sheet;
	}

	public SheetWriter getSheet() {
		return sheet;
	}

	public Record getItem(int index) {
		return (Record) items.get(index);
	}
}
