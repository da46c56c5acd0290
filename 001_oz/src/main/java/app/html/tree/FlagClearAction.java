package app.html.tree;

final class FlagClearAction implements Handler {
    /**
     * Saves the font state, then pushes a subscript (false) entry on the script stack.
     */
    public void handle(RenderContext context) {
        context.pushStyle();
        context.currentStyle().pushFalse();
    }
}
