package oz.viewer.dialogs;

import javax.swing.JDialog;

import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;

/** Print setup of one document: runs the print dialog on the document's pages and print settings. */
public class PrintSetupDialog extends JDialog
{
    private final ReportController viewer;
    private DocumentView document;

    public PrintSetupDialog(ReportController viewer)
    {
        this.viewer = viewer;
    }

    public void setDocument(DocumentView document)
    {
        this.document = document;
    }

    public void showDialog()
    {
        if (document == null)
            return;
        PrintDialog print = new PrintDialog(false, viewer);
        print.attach(document.getRenderer(), document.peekPendingResult().getPrintSettings());
        print.showAndGetResult();
    }
}
