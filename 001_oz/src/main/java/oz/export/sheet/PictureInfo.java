package oz.export.sheet;

/**
 * A picture placed on a sheet: the shape position and size of ShapeFormat, kept in the sheet's
 * ShapeList.
 */
public class PictureInfo extends ShapeFormat {

	public PictureInfo(ShapeList list) {
		super(list);
	}
}
