package oz.export.sheet;

/**
 * An object of a sheet's shape lookup list; it joins the list when it is made.
 */
public class SheetObject extends Record {

	public SheetObject(ShapeLookup list) {
		super(list);
	}
}
