/*
 * Swing action that the HTML toolbar binds to Ctrl+Enter; when triggered, it asks the handler's
 * parent window to commit the current edit.
 */
package oz.client.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnterKeyAction extends AbstractAction {
    final TextEditDialog handler;
    final HtmlToolbar toolbar;

    EnterKeyAction(HtmlToolbar toolbar, TextEditDialog handler) {
        super();
        this.toolbar = toolbar;
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.getParentWindow().commitEdit();
    }
}
