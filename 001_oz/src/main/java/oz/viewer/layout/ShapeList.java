package oz.viewer.layout;

import app.core.ObjectList;
import app.client.shape.ReportPage;

/**
 * Holds a list of cells along with a current index.
 */
public class ShapeList
{
	public ObjectList cells;
	public int          currentIndex;

	/**
	 * An index of -1 means no cell is current yet.
	 */
	public ShapeList()
	{
		this.cells = new ObjectList(ReportPage.class);
		this.currentIndex = -1;
	}

	/**
	 * Return true if the given page appears in this shape list by identity.
	 */
	public boolean contains(ReportPage page)
	{
		for (int i = 0; i < cells.size(); ++i)
		{
			// Compares references, not equality, so a different but equal page is not found.
			if (cells.get(i) == page)
				return true;
		}

		return false;
	}
}
