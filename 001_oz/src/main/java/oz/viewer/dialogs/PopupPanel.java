package oz.viewer.dialogs;

import javax.swing.JDialog;

import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;

/**
 * Window over the viewer that lists the parameters of a report (name and value columns, see
 * OptionTableModel); its reload (ReloadTask) runs the target report again.
 */
public class PopupPanel extends JDialog
{
	static final String[] columnNames = { "Name", "Value" };

	final ViewerActions document;
	final DocumentView target;

	public PopupPanel(ViewerActions document, DocumentView target)
	{
		this.document = document;
		this.target = target;
		setUndecorated(true);
	}
}
