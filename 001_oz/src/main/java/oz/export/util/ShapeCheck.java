package oz.export.util;

import app.client.shape.CellShape;
import app.core.OZ;

/**
 * Content checks on cell shapes used by the exporters.
 */
public class ShapeCheck
{
	/**
	 * True when the cell carries no text.
	 */
	public static boolean isTextFree(CellShape cell)
	{
		return OZ.isNullOrEmptyText(cell.getText());
	}
}
