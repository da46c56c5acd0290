package app.html.tree;

import oz.html.render.model.ContainerNode;

/**
 * A definition term container, pushed to receive the term's content.
 */
final class DefinitionTermTag implements Handler {

	@Override
	public void handle(RenderContext context) {
		//term container
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("DT");
		//append to current container
		context.getElementStack().current().addChild(container);
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
		//push onto stack
		context.pushElement(container);
	}
}
