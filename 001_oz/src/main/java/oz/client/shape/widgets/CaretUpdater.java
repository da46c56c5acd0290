/*
 * Runnable that, when run, pushes the editor's current text and caret position to owner.owner
 * through setTextWithCaret.
 */
package oz.client.shape.widgets;

class CaretUpdater implements Runnable
{
    final TextPaneEditor owner;

    CaretUpdater(TextPaneEditor owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.owner.setTextWithCaret(owner.getText(),
                owner.getCaretPosition());
    }
}
