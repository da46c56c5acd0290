package app.html.tree;

import oz.html.render.model.BorderStyle;
import oz.html.render.model.Table;
import oz.html.render.model.TableRow;

final
class StartCellHandler implements Handler
{
	public void handle(RenderContext c)
	{
		Table t = c.getElementStack().getCurrentTable();
		if (t != null)
		{
			TableRow row = t.getLastRow();
			// A cell opened before any row creates the row implicitly.
			if (row == null) row = t.newRow();
			
			c.pushStyle();
			c.currentStyle().setBold(true);

			BorderStyle cell = row.addCell();
			// Header cell: the new cell starts hidden and its text is bold.
			cell.setHidden(true);
			
			LayoutUtil.selectCell(c, t, cell);
		}
	}
}
