package oz.viewer.form;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Hides the dialog it is bound to, as ViewerUtil.registerEscapeKey binds it to the Escape key
 * (the same as app.core.HideAction does for an EscapeDialog).
 */
class DialogHideAction extends AbstractAction
{
	private final JDialog dialog;

	DialogHideAction(JDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.setVisible(false);
	}
}
