package oz.viewer.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import oz.viewer.controller.ReportController;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;

/**
 * Asked when an export file exists already: overwrite it or save under another name chosen here
 * (both give 0, path then holds the target), or cancel (1).
 */
public class OverwriteDialog
{
    public String path = "";
    private final Component parent;

    public OverwriteDialog( ReportController viewer )
    {
        parent = viewer == null ? null : viewer.frame != null ? (Component) viewer.frame : viewer.applet;
    }

    public void setPath( String path )
    {
        this.path = path;
    }

    public int showModal()
    {
        Object[] options = { ViewerUtil.localize( "export.overwrite.yes.text" ), ViewerUtil.localize( "export.overwrite.rename.text" ), Messages.getMessage( "60015" ) };
        int choice = JOptionPane.showOptionDialog( parent, path + "\n" + ViewerUtil.localize( "export.overwrite.text" ), ViewerUtil.localize( "export.overwrite.title" ),
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0] );
        if ( choice != 1 )
            return choice == 0 ? 0 : 1;
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile( new File( path ) );
        if ( chooser.showSaveDialog( parent ) != JFileChooser.APPROVE_OPTION )
            return 1;
        path = chooser.getSelectedFile().getPath();
        return 0;
    }
}
