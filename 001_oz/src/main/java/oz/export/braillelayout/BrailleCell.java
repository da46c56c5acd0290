package oz.export.braillelayout;

import app.core.ObjectList;
import app.client.shape.ShapeData;

/**
 * The shapes of one text row and the combined style flags of those shapes.
 */

public class BrailleCell 
{

	public ObjectList cells = new ObjectList ( ShapeData.class );
	
	/**
	 * Bitwise OR of the style values of every shape added to the row; bit 1 marks a horizontal
	 * line.
	 */
	public int flags;
}
