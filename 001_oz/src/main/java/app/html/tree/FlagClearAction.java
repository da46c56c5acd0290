package app.html.tree;

final class FlagClearAction implements Handler {
    /**
     * Moves to the next node first, then sets the end flag on it.
     */
    public void handle(RenderContext context) {
        context.next();
        context.currentStyle().getFlags().setEnd(true);
    }
}
