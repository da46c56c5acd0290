/*
 * Adds a cell to the last row of the current table and selects it, first creating a row if the
 * table has none; outside a table nothing happens.
 */
package app.html.tree;

import oz.html.render.model.Table;
import oz.html.render.model.TableRow;

final
class CellHandler implements Handler
{
	public void handle(RenderContext c)
	{
		Table t = c.getElementStack().getCurrentTable();
		if (t != null)
		{
			TableRow row = t.getLastRow();
			if (row == null) row = t.newRow();

			LayoutUtil.selectCell(c, t, row.addCell());
		}
	}
}
