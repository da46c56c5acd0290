/*
 * Callback that each implementation runs against the shared render context.
 */
package app.html.tree;

public interface Handler {

	void handle(RenderContext context);
}
