/*
 * Swing action that the HTML toolbar binds to F2; when triggered, it asks the handler's parent
 * window to commit the current edit.
 */
package oz.client.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F2KeyAction extends AbstractAction {
    final TextEditDialog handler;
    final HtmlToolbar toolbar;

    F2KeyAction(HtmlToolbar toolbar, TextEditDialog handler) {
        super();
        this.toolbar = toolbar;
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.getParentWindow().commitEdit();
    }
}
