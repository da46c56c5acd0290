package oz.export.sheet;

import oz.export.excel.sheet.ImageStore;


/**
 * Shape information or charts
 */
public class ShapeList extends ObjectList {


	private PictureInfo shapeAt(int index){
		// Items are read from the inherited list, not from the shapes list, and must be
		// PictureInfo.
		return (PictureInfo) items.get(index);
	}

	/**
	 * the list
	 */
	protected app.core.ObjectList shapes;

	/**
	 * the shape this belongs to
	 */
	protected ImageStore container;

	/**
	 * the sheet this belongs to
	 */
	protected SheetWriter owner;

	/**
	 * create a new table
	 * 
	 * @param owner
	 *            the sheet this belongs to
	 * @param shapeObject
	 *            the shape this belongs to
	 */
	public ShapeList(SheetWriter owner,

	ImageStore shapeObject) {
		super();
		shapes = new app.core.ObjectList(PictureInfo.class);
		this.owner = owner;
		this.container = shapeObject;
		// The list was only just created, so clearing it leaves it empty as before.
		shapes.clear();
	}
	
	public PictureInfo newShape(){
		return new PictureInfo(this);
	}
	

	/**
	 * @return the shape
	 */
	public ImageStore getContainer() {
		return container;
	}

	/**
	 * @param index
	 *            the index of the shape
	 * @return the {@link PictureInfo}
	 */
	public PictureInfo getShape(int index) {
		return shapeAt(index);
	}
}
