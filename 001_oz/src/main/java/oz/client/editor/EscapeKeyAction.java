/*
 * Swing action that the HTML toolbar binds to Escape; when triggered, it asks the handler's parent
 * window to cancel the current edit.
 */
package oz.client.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeKeyAction extends AbstractAction {
    final TextEditDialog handler;
    final HtmlToolbar toolbar;

    EscapeKeyAction(HtmlToolbar toolbar, TextEditDialog handler) {
        super();
        this.toolbar = toolbar;
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.getParentWindow().cancelEdit();
    }
}
