/*
 * Shape list tied to a sheet writer. createShape builds a ShapeState owned by this list, and
 * shapeAt casts stored items back to ShapeState.
 */
package oz.export.sheet;

public class ShapeFactory extends ShapeList
{
   protected SheetWriter factory;

   public ShapeFactory(SheetWriter e)
   {
      super(e, null);
      factory = e;
   }

   private ShapeState findShape(int index)
	{
		return (ShapeState)items.elementAt(index);
	}
   
   public ShapeState createShape()
   {
	   return new ShapeState(this);
   }

   public ShapeState shapeAt(int index)
	{
		return findShape(index);
	}
   
   
}
