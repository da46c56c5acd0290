package app.html.tree;

import app.core.OZ;
import app.core.StringMap;
import markup.tree.ParserRule;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.Spacer;

/**
 * Adds a container and a bullet or number, then pushes the container for the item's content.
 */
final class ListItemTag implements Handler {

	//list item (new line)
	@Override
	public void handle(RenderContext context) {
		//in-line container (wrapper)
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("LI");
		//line-wrap first
		if(!LayoutUtil.isBlockTag(context.getBox())) {
			//line-wrap break
			LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(), true);
			lineBreak.setTagName("LI");
			//set in-line container
			lineBreak.setNextElement(container);
			//add space layer
			context.getElementStack().current().addChild(lineBreak);
		}
		//line-wrap
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(), true);
		lineBreak.setTagName("LI");
		//set next container
		lineBreak.setNextElement(container);
		//add space layer
		context.getElementStack().current().addChild(lineBreak);
		//append the container (push and up)
		context.getElementStack().current().addChild(container);
		context.pushElement(container);
		//write bullet or number
		String symbol = "";
		//find the parent node
		ParserRule parent = context.getBox();
		String parentName = parent.getTagName();
		//<ul>
		if(parentName.equals("UL")) {
			int depth = 
					LayoutUtil.countTags(context.getBox(),"UL");
			// Nesting depths above 3 reuse the third marker. A depth of 0 would index -1.
			symbol = LayoutUtil.bulletChars[
				Math.min(depth,3) - 1];
		}
		//<ol> (count depth is based on parent)
		else if(parentName.equals("OL")) {
			StringMap counters = context.getContext().getCssProps();
			// The counter of the parent OL goes up by 1; a value attribute replaces it.
			counters.put(parent, 
				((Integer)counters.get(parent)).intValue() + 1);
			//value override
			StringMap attrs = context.getBox().getAttributes();
			if(attrs.containsKey("value") && 
				((String)attrs.get("value")).length() != 0) {
				int x = OZ.parseIntLenient((String)attrs.get("value"));
				counters.put(parent, x);
			}
			//ordinal
			container.ordinal = (Integer)counters.get(context.getBox());
			symbol = ((Integer)counters.get(context.getBox())).toString();
		}
		//css style but no bullet?
		boolean noBullet = false;
		// list-style-type none still adds an empty spacer, so the item keeps its layout.
		if(context.getValues().containsKey("list-style-type")) {
			if("none".equals(((String)context.getValues().get("list-style-type")).trim())) {
				noBullet = true;
			}
		}
		//draw bullet?
		if(noBullet) {
			context.getElementStack().current().addChild(
					new Spacer("", false, context.currentStyle()));
		}
		else {
			context.getElementStack().current().addChild(
					new Spacer(symbol, parentName.equals("OL"),
					context.currentStyle()));
		}
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
	}
}
