package app.html.tree;

final class FlagSetAction implements Handler {
    /**
     * Moves to the next node first, then sets the start flag on it.
     */
    public void handle(RenderContext context) {
        context.next();
        context.currentStyle().getFlags().setStart(true);
    }
}
