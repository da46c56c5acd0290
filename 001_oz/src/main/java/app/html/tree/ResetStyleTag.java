package app.html.tree;

import oz.html.render.model.Table;

/**
 * Finishes the open children of the current table, if there is a current table.
 */
final class ResetStyleTag implements Handler {

	@Override
	public void handle(RenderContext context) {
		//only within a table
		Table table = context.getElementStack().getCurrentTable();
		if(table == null) return;
		//if we are in a table, finish off any children
		table.finishChildren();
	}
}
