/*
 * Shape list for a sheet writer whose items are read back by index as SheetObject, while removal
 * defers to the base list.
 */
package oz.export.sheet;

public class ShapeLookup extends ShapeList
{
	public ShapeLookup(SheetWriter owner)
	{
		super(owner, null);
	}

	private SheetObject findShape(int index)
	{
		return (SheetObject)items.elementAt(index);
	}

	@Override
	public void removeAt(int index)
	{
		super.removeAt(index);
	}

	public SheetObject shapeAt(int index)
	{
		return findShape(index);
	}
}
