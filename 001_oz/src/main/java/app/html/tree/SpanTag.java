package app.html.tree;

import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;

/**
 * An inline container that sits after a wrap break and receives the span's children.
 */
final class SpanTag implements Handler {

	//span
	@Override
	public void handle(RenderContext context) {
		//css class
		String label = LayoutUtil.buildLabel(context);
		//in-line container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("SPAN");
		//line-wrap break
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(),true);
		lineBreak.setTagName("SPAN");
		//next container
		lineBreak.setNextElement(container);
		//add space layer
		context.getElementStack().current().addChild(lineBreak);
		//append the container to the new layer
		context.getElementStack().current().addChild(container);
		//label?
		container.setLabel(label);
		//from this point, any children are added to this container
		context.pushElement(container);
	}
}
