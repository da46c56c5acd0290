package oz.export.sheet;

/**
 * An entry of a sheet's print settings lookup; it joins the list when it is made.
 */
public class SheetEntry extends Record {

	public SheetEntry(ObjectList list) {
		super(list);
	}
}
