package app.html.tree;

import app.core.OZ;
import markup.tree.Node;
import markup.tree.ParserRule;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

/**
 * Adds an ordered list container and resets its counter, so the items number from start.
 */
final class OrderedListTag implements Handler {

	//ordered
	@Override
	public void handle(RenderContext context) {
		//in-line container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("OL");
		//block tag?
		double marginTop = 0;
		double marginBottom = 0;
		// Default margins are taken only for a non-block tag that has a previous sibling, a parent
		// OL, or a next sibling that is not an OL.
		if(!LayoutUtil.isBlockTag(context.getBox())) {
			Node prevNode = context.getLayout();
			Node nextNode = context.getFormat();
			ParserRule rule = nextNode == null ? null : nextNode.asElement();
			String parentName = context.getContext().getLastTag();
			//prev-node or nested list?
			if(prevNode != null || parentName.equals("OL")) {
				marginTop = context.currentStyle().getDefaultMargin();
			}
			//next-node that is not a list?
			if(nextNode != null && 
				!(rule == null ? "" : rule.getTagName()).equals("OL")) {
				marginBottom = context.currentStyle().getDefaultMargin();
			}
		}
		//line-wrap first
		if(!LayoutUtil.isBlockTag(context.getBox())) {
			//line-wrap break
			LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(),true);
			lineBreak.setTagName("OL");
			//set in-line container
			lineBreak.setNextElement(container);
			//add space layer
			context.getElementStack().current().addChild(lineBreak);
		}
		//append space above
		if(!Double.isNaN(marginTop)) {
			// The margins are never NaN, so these breaks are always added, even at zero.
			context.getElementStack().current().addChild(new LineBreakElement(marginTop));
		}
		//append the container (push and up)
		context.getElementStack().current().addChild(container);
		//append space below
		if(!Double.isNaN(marginBottom)) {
			context.getElementStack().current().addChild(new LineBreakElement(marginBottom));
		}
		context.pushElement(container);
		//reset counter
		context.getContext().getCssProps().put(context.getBox(), 0);
		//start overrides count?
		if(context.getBox().getAttributes().containsKey("start")) {
			// Start minus 1 is stored because each item adds 1 before showing it; start=5 gives 5.
			context.getContext().getCssProps().put(context.getBox(), OZ.parseIntLenient(
				(String)context.getBox().getAttributes().get("start")) - 1);
		}
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
	}
}
