/*
 * Saves the current style, then turns on underlining for the new style.
 */
package app.html.tree;

final class UnderlineTag implements Handler {

	@Override
	public void handle(RenderContext context) {
		//underline
		context.pushStyle();
		context.currentStyle().setUnderline();
	}
}
