package app.html.tree;

import markup.tree.Node;
import markup.tree.ParserRule;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

/**
 * Adds an unordered list container; its items are marked with bullets by ListItemTag.
 */
final class UnorderedListTag implements Handler {

	//unordered
	@Override
	public void handle(RenderContext context) {
		//in-line container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("UL");
		//block tag?
		double marginTop = 0;
		double marginBottom = 0;
		// Default margins are taken only for a non-block tag that has a previous sibling, a parent
		// UL, or a next sibling that is not a UL.
		if(!LayoutUtil.isBlockTag(context.getBox())) {
			Node prevNode = context.getLayout();
			Node nextNode = context.getFormat();
			ParserRule rule = nextNode == null ? null : nextNode.asElement();
			String parentName = context.getContext().getLastTag();
			//prev-node or nested list?
			if(prevNode != null || parentName.equals("UL")) {
				marginTop = context.currentStyle().getDefaultMargin();
			}
			//next-node that is not a list?
			if(nextNode != null && 
				!(rule == null ? "" : rule.getTagName()).equals("UL")) {
				marginBottom = context.currentStyle().getDefaultMargin();
			}
		}
		//line-wrap first
		if(!LayoutUtil.isBlockTag(context.getBox())) {
			//line-wrap break
			LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(),true);
			lineBreak.setTagName("UL");
			//set in-line container
			lineBreak.setNextElement(container);
			//add space layer
			context.getElementStack().current().addChild(lineBreak);
		}
		//append space above
		if(!Double.isNaN(marginTop)) {
			context.getElementStack().current().addChild(new LineBreakElement(marginTop));
		}
		//append the container (push and up)
		context.getElementStack().current().addChild(container);
		//append space below
		if(!Double.isNaN(marginBottom)) {
			context.getElementStack().current().addChild(new LineBreakElement(marginBottom));
		}
		context.pushElement(container);
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
	}
}
