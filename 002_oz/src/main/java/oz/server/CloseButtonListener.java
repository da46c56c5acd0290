/*
 * Hides the shared OZServer error window when its Close button is pressed; the window object
 * itself stays assigned.
 */
package oz.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener{

    final ReportPreviewThread owner;

    CloseButtonListener(ReportPreviewThread owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e){
        OZServer.errorFrame.setVisible(false);
    }
}
