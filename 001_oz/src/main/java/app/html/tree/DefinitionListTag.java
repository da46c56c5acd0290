package app.html.tree;

import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

/**
 * A block tag gets a 30 left indent; any other tag gets a wrapping line break instead.
 */
final class DefinitionListTag implements Handler {

	//definition list
	@Override
	public void handle(RenderContext context) {
		//in-line container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("DL");
		//block tag?
		if(LayoutUtil.isBlockTag(context.getBox())) {
			//set indent
			container.setPadding(30, 0, 0, 0);
		}
		//line-wrap first
		else {
			//line-wrap break
			LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(), true);
			lineBreak.setTagName("DL");
			//set in-line container
			lineBreak.setNextElement(container);
			//add space layer
			context.getElementStack().current().addChild(lineBreak);
		}
		//append the container (push and up)
		context.getElementStack().current().addChild(container);
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
		//push onto stack
		context.pushElement(container);
	}
}
