package oz.viewer.dialogs;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Closes the undecorated popup once it loses focus, as a click outside it does.
 */
class DialogFocusListener implements WindowFocusListener {
	final ShowWindowTask task;

	DialogFocusListener(ShowWindowTask task) {
		this.task = task;
	}

	public void windowGainedFocus(WindowEvent e) {
	}

	public void windowLostFocus(WindowEvent e) {
		task.owner.dialog.setVisible(false);
		task.owner.dialog.dispose();
	}
}
