package app.html.tree;

/**
 * Saves the font state before switching bold on, so the earlier font can be restored.
 */
final class BoldTag implements Handler {

	//bold
	@Override
	public void handle(RenderContext context) {
		//save font state
		context.pushStyle();
		//bold
		context.currentStyle().setBold(true);
	}
}
