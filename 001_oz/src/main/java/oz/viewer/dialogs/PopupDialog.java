/*
 * Builds an undecorated 400x274 JDialog at the given point and places in it a GuidePanel
 * configured from the report's grid settings. The grid's horizontal flag chooses which
 * orientation, size, spacing and label go to the panel. The dialog is shown later on the event
 * thread by ShowWindowTask, which reads the public dialog field.
 */
package oz.viewer.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import app.core.IntPoint;
import oz.viewer.controller.ViewerActions;
import oz.viewer.resource.Messages;

public class PopupDialog
{
    private GuidePanel content;
    public JDialog dialog;
    public ViewerActions document;

    public PopupDialog(ViewerActions document, int x, int y)
    {
        this.document = document;
        buildDialog(x, y);
    }

    private void buildDialog(int x, int y)
    {
        dialog = new JDialog();
        dialog.setUndecorated(true);
        dialog.setSize(400, 274);
        dialog.setLocation(new Point(x, y));
        // Horizontal mode takes the horizontal orientation and size with message 62031 and keeps
        // the spacing at 100. Vertical mode takes the vertical values, including spacing, with
        // message 62032.
        boolean horizontal = document.viewer.getReport().getGridSettings().isHorizontal();
        int orientation = 0;
        int size = 0;
        String name = "";
        int space = 100;

        if(horizontal)
        {
            orientation = document.viewer.getReport().getGridSettings().getHorizontalOrientation();
            size = document.viewer.getReport().getGridSettings().getHorizontalSize();
            name = Messages.getMessage("62031");
        }
        else
        {
            orientation = document.viewer.getReport().getGridSettings().getVerticalOrientation();
            size = document.viewer.getReport().getGridSettings().getVerticalSize();
            name = Messages.getMessage("62032");
            space = document.viewer.getReport().getGridSettings().getVerticalSpacing();
        }

        // x - x % 33 snaps x down to a multiple of 33, so 100 becomes 99 and 66 stays 66.
        content = new GuidePanel(this, this, new IntPoint(x - x % 33, 0), orientation, size, space, "", name, horizontal);
        content.setSize(400, 274);
        dialog.getContentPane().add(content);
        dialog.setBackground(Color.RED);
        dialog.getContentPane().setLayout(new BorderLayout());
        ((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEtchedBorder());
        // Showing is deferred through invokeLater, so the dialog becomes visible after
        // construction has finished.
        SwingUtilities.invokeLater(new ShowWindowTask(this));
    }
}
