package app.html.tree;

import app.core.OZ;
import oz.html.render.model.Table;
import oz.html.render.model.TableRow;

/*
 * table cell
 */
 
final class CellTag implements Handler {

	/**
	 * A row opens a new row of the current table; outside a table it is ignored.
	 */
	@Override
	public void handle(RenderContext context) {
		//table cell's must exist within a table
		Table table = context.getElementStack().getCurrentTable();
		if(table == null) return;
		//start the row
		TableRow row = table.newRow();
		//<td bgcolor='xxx'>
		String szBorderWidthColor = (String)
				context.getBox().getAttributes().get("bgcolor"); 
		// The bgcolor value is stored on the new row.
		if(szBorderWidthColor != null) {
			row.setBorderWidth(HtmlValues.parseColor(szBorderWidthColor));
		}
		//<td height='xxx'>
		String szHeight = OZ.trim2((String)context.getBox().getAttributes().get("height"));
		if(!OZ.isNullOrEmptyText(szHeight)) {
			// The height attribute goes to setWidth; a CSS height read afterwards overrides it and
			// is then removed from the style map.
			row.setWidth(HtmlValues.parseLength(szHeight),HtmlValues.sizeKind(szHeight));
		}
		//table.td{height:xxx}
		if(context.getValues().containsKey("height")) {
			szHeight = OZ.trim2((String)context.getValues().get("height"));
			if(!OZ.isNullOrEmptyText(szHeight)) {
				row.setWidth(HtmlValues.parseLength(szHeight),HtmlValues.sizeKind(szHeight));
			}
			context.getValues().remove("height");
		}
		//css class
		row.setCssClass(LayoutUtil.buildLabel(context));
	}
}
