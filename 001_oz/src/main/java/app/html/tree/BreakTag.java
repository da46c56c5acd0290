package app.html.tree;

import oz.html.render.model.LineBreakElement;
import oz.html.render.model.Spacer;

/**
 * A line break that pushes no node, so nothing needs to be closed later.
 */
final class BreakTag implements Handler {

	//break
	@Override
	public void handle(RenderContext context) {
		//line-break
		LineBreakElement lineBreak = new LineBreakElement(context.currentStyle(),false);
		lineBreak.setTagName("BR");
		context.getElementStack().current().addChild(lineBreak);
		//inside a list item, append an empty spacer
		if("LI".equals(
					context.getBox().getTagName())) {
			context.getElementStack().current().addChild(
					new Spacer("",false,context.currentStyle()));
		}
		//we do not push anything to the stack
	}
}
