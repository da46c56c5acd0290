/*
 * Builds the layout node for an HTML table element: a Table is wrapped in a ContainerNode that
 * shares the table's context. The table is set up first from the element's attributes and then
 * from CSS values in context.getValues(); for width, height, spacing and background, the CSS
 * values replace the attribute values. The handler then adds a wrapping line break, an optional
 * top-margin break, the container and an optional bottom-margin break to the current element.
 * Finally it pushes the container, so later content nests inside it.
 */
package app.html.tree;

import app.core.OZ;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import oz.util.StringSplitter;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.Table;

final class TableTag implements Handler {

	//table
	@Override
	@SuppressWarnings("unchecked")
	public void handle(RenderContext context) {
		//container around the table
		ContainerNode container = new ContainerNode(context.currentStyle());
		Table table = new Table(context.currentStyle());
		// The container takes the table's context object, so both nodes share it.
		container.setContext(table.getContext());
		container.setTagName("TABLE");
		table.setTagName("TABLE");
		StringMap attrs = context.getBox().getAttributes();
		//<table width='xxx'>
		String szWidth = OZ.trim2((String)attrs.get("width"));
		if(!OZ.isNullOrEmptyText(szWidth)) {
			table.setHeight(HtmlValues.parseLength(szWidth),HtmlValues.sizeKind(szWidth));
		}
		//table{width:xxx}
		if(context.getValues().containsKey("width")) {
			// The CSS width is read after the attribute, so when both are non-empty the CSS value
			// replaces the attribute value.
			szWidth = OZ.trim2((String)context.getValues().get("width"));
			if(!OZ.isNullOrEmptyText(szWidth)) {
				table.setHeight(HtmlValues.parseLength(szWidth),HtmlValues.sizeKind(szWidth));
			}
			// The key is removed even when its value is empty.
			context.getValues().remove("width");
		}
		//<table height='xxx'>
		String szHeight = OZ.trim2((String)attrs.get("height"));
		if(!OZ.isNullOrEmptyText(szHeight)) {
			table.setWidth(HtmlValues.parseLength(szHeight),HtmlValues.sizeKind(szHeight));
		}
		//table{height:xxx}
		if(context.getValues().containsKey("height")) {
			// Same order as for width: a CSS height replaces the attribute, and the key is then
			// removed.
			szHeight = OZ.trim2((String)context.getValues().get("height"));
			if(!OZ.isNullOrEmptyText(szHeight)) {
				table.setWidth(HtmlValues.parseLength(szHeight),HtmlValues.sizeKind(szHeight));
			}
			context.getValues().remove("height");
		}
		//<table border='xxx'>
		String szBorder = (String)attrs.get("border");
		// A missing border attribute gives 0.0; otherwise the text is parsed leniently, so "2"
		// gives 2.0.
		table.setCellSpacing(szBorder == null ? 0.0 : 
			OZ.parseDoubleLenient(szBorder));
		//<table bordercolor='xxx'>
		String szBorderColor = OZ.trim2((String)attrs.get("bordercolor"));
		// Without a bordercolor, black (#000000) is used, and the light and dark colours below
		// fall back to it.
		table.setBorderStyle(
				OZ.isNullOrEmptyText(szBorderColor) ? 
						HtmlValues.parseColor("#000000") : 
						HtmlValues.parseColor(szBorderColor));
		//<table bordercolorlight='xxx'>
		String szBorderColorLight = OZ.trim2((String)attrs.get("bordercolorlight"));
		// This must run after setBorderStyle, because the fallback reads getBorderStyle.
		table.setLayer(
				OZ.isNullOrEmptyText(szBorderColorLight) ? 
						table.getBorderStyle() :
							HtmlValues.parseColor(szBorderColorLight));
		//<table bordercolordark='xxx'>
		String szBorderColorDark = OZ.trim2((String)attrs.get("bordercolordark"));
		table.setColumns(
				OZ.isNullOrEmptyText(szBorderColorDark) ?
						table.getBorderStyle() : 
							HtmlValues.parseColor(szBorderColorDark));
		//<table bgcolor='xxx'>
		String szBorderWidthColor = (String)attrs.get("bgcolor"); 
		// A later non-empty background-color style passes through the same setter and replaces
		// this value.
		if(szBorderWidthColor != null) {
			table.setBorderWidth(HtmlValues.parseColor(szBorderWidthColor));
		}
		//<table cellspacing='xxx'>
		Dimensions spacing = new Dimensions(1.0,1.0);
		String szSpacing = (String)attrs.get("cellspacing");
		// Spacing is applied only when cellspacing is non-empty, and one parsed length goes to
		// both width and height.
		if(!OZ.isNullOrEmptyText(szSpacing)) {
			spacing.width = spacing.height = HtmlValues.parseLength(szSpacing);
			table.setSize(spacing);
		}
		//<table cellpadding='xxx'>
		String szCellPadding = (String)attrs.get("cellpadding");
		// A missing or empty cellpadding gives 1.0.
		table.setScale(szCellPadding == null || szCellPadding.equals("") ? 
				1.0 : OZ.parseDoubleLenient(szCellPadding));
		//<table frame='xxx'>
		String szAlign = (String)attrs.get("frame");
		table.setBackgroundColor(HtmlValues.parseFrame(szAlign));
		//<table rules='xxx'>
		String szRules = (String)attrs.get("rules");
		table.setDepth(HtmlValues.parseRules(szRules));
		//border-spacing (equivalent to cellspacing)
		if(context.getValues().containsKey("border-spacing")) {
			String szBorderSpacing = (String)context.getValues().get("border-spacing");
			spacing = new Dimensions(1.0,1.0);
			// The value is split on spaces: the first item sets width, the second sets height, and
			// later items are ignored. A single item such as "4px" is used for both; "4px 2px"
			// takes width from "4px" and height from "2px".
			String[] items = StringSplitter.split(" ",szBorderSpacing);
			boolean single = true;
			for(int i = 0;i != items.length;i++) {
				String item = OZ.trim2(items[i]).toLowerCase();
				if(i == 0) {
					spacing.width = HtmlValues.parseLength(item);
				}
				else if(i == 1) {
					spacing.height = HtmlValues.parseLength(item);
					single = false;
				}
			}
			if(single) {
				spacing.height = spacing.width;
			}
			//set
			table.setSize(spacing);
		}
		//background-color
		if(context.getValues().containsKey("background-color")) {
			//get info
			int bgColor = -1;
			String color = ((String)context.getValues().get("background-color")).trim(); 
			if(!OZ.isNullOrEmptyText(color)) {
				//lower case
				color = color.toLowerCase();
				//value?
				int x = color.indexOf("rgb");
				// For an rgb value, the text between "rgb(" and the last character goes to
				// BaseCanvas.parseHexColor, so "rgb(1,2,3)" passes "1,2,3". Other values go
				// through HtmlValues.parseColor.
				if(x >= 0) {
					color = color.substring(x + 4,color.length() - 1);		
					bgColor = BaseCanvas.parseHexColor(color);
				}
				else {
					bgColor = HtmlValues.parseColor(color);
				}
				table.setBorderWidth(bgColor);
			}
		}
		//border-collapse
		if(context.getValues().containsKey("border-collapse")) {
			//get value
			String value = ((String)context.getValues().get("border-collapse")).trim();
			// "collapse" selects mode 2 and zeroes the spacing, replacing any cellspacing or
			// border-spacing set above. "separate" or "seperate" selects 3, "inherit" selects 1,
			// and anything else selects 0.
			if(OZ.compareIgnoreCase(value, "collapse") == 0) {
				//collapse and set no cellspacing
				table.setBorderCollapse(2);
				table.setSize(new Dimensions(0.0,0.0));
			}
			else if(OZ.compareIgnoreCase(value, "separate") == 0 ||
					OZ.compareIgnoreCase(value, "seperate") == 0) {
				//separate
				table.setBorderCollapse(3);
			}
			else if(OZ.compareIgnoreCase(value, "inherit") == 0) {
				//inherit
				table.setBorderCollapse(1);
			}
			else {
				//otherwise default value
				table.setBorderCollapse(0);
			}
		}
		//margin and padding
		BoxSpacing margins = new BoxSpacing(context.getValues());
		//process margins
		double marginTop = margins.top.isEmpty() ? Double.NaN : HtmlValues.parseLength(margins.top);
		// An absent top or bottom margin stays NaN, so no spacing break is added for it. Left and
		// right margins become the container's padding instead.
		double marginBottom = margins.bottom.isEmpty() ? Double.NaN : HtmlValues.parseLength(margins.bottom);
		if(!margins.left.isEmpty()) {
			container.getPadding().left = (int)HtmlValues.parseLength(margins.left);
		}
		if(!margins.right.isEmpty()) {
			container.getPadding().right = (int)HtmlValues.parseLength(margins.right);
		}
		//append table to container
		container.addChild(table);
		//create and append line-break
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(), true);
		lineBreak.setTagName("TABLE");
		// This wrapping break points at the container and is added before the container and any
		// top-margin break.
		lineBreak.setNextElement(container);
		context.getElementStack().current().addChild(lineBreak);
		//find any top margins and add these
		if(!Double.isNaN(marginTop)) {
			context.getElementStack().current().addChild(new LineBreakElement(marginTop));
		}
		//append container
		context.getElementStack().current().addChild(container);
		//append any bottom margin
		if(!Double.isNaN(marginBottom)) {
			// These breaks go into the enclosing element, because pushElement has not yet made the
			// container current.
			context.getElementStack().current().addChild(new LineBreakElement(marginBottom));
		}
		//css class
		table.setLabel(LayoutUtil.buildLabel(context));
		//push onto stack
		context.pushElement(container);
	}
}
