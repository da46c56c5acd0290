package app.html.tree;

import app.core.OZ;
import oz.html.render.model.ChildBuffer;
import oz.html.render.model.Table;
import oz.html.render.model.Token;

/**
 * Adds a rule token to the current cell, only when a table is open and its buffer is not closed.
 */
final class RuleTag implements Handler {

	//horizontal rule
	@Override
	public void handle(RenderContext context) {
		//only within a table
		Table table = context.getElementStack().getCurrentTable();
		if(table == null) return;
		//get the current cell
		ChildBuffer buffer = table.getChildren();
		if(buffer == null || buffer.isClosed()) return;
		//specified width mode (1 default, 2 px, 3 %)
		int metric = 1;
		double size = 0;
		//width in px or %
		if(context.getValues().containsKey("width")) {
			String szWidth = ((String)context.getValues().get("width")).trim();
			if(szWidth.endsWith("px")) {
				metric = 2;
				// Pixel widths are scaled by 0.75 to points; other units stay at mode 1 with size
				// 0.
				size = OZ.parseDoubleLenient(szWidth.substring(0,szWidth.length() - 2)) * .75;
			}
			else if(szWidth.endsWith("%")) {
				metric = 3;
				size = OZ.parseDoubleLenient(szWidth.substring(0,szWidth.length() - 1));
			}
		}
		//horizontal line
		buffer.add(new Token(metric,size));
	}
}
