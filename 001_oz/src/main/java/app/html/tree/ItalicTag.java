package app.html.tree;

/**
 * Saves the font state before switching italic on, so the earlier font can be restored.
 */
final class ItalicTag implements Handler {

	//italic
	@Override
	public void handle(RenderContext context) {
		//save font state
		context.pushStyle();
		//italic
		context.currentStyle().setItalic(true);
	}
}
