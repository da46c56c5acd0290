package app.html.tree;

final class FlagSetAction implements Handler {
    /**
     * Saves the font state, then pushes a superscript (true) entry on the script stack.
     */
    public void handle(RenderContext context) {
        context.pushStyle();
        context.currentStyle().pushTrue();
    }
}
