package app.html.tree;

import oz.html.render.model.ContainerNode;

/**
 * A definition data container indented by 30 on the left, pushed to receive its children.
 */
final class DefinitionDataTag implements Handler {

	@Override
	public void handle(RenderContext context) {
		//definition data
		ContainerNode container = new ContainerNode(context.currentStyle());
		container.setTagName("DD");
		//set indent
		container.setPadding(30, 0, 0, 0);
		//append to current container
		context.getElementStack().current().addChild(container);
		//css class
		container.setLabel(LayoutUtil.buildLabel(context));
		//push onto stack
		context.pushElement(container);
	}
}
