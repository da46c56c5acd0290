/*
 * Saves the current style, then marks the new style as strike-through.
 */
package app.html.tree;

final class StrikeTag implements Handler {

	@Override
	public void handle(RenderContext context) {
		//strike-through the text
		context.pushStyle();
		context.currentStyle().setStrikeout();
	}
}
