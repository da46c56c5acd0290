/*
 * Shows a small modal dialog with a message and a stop button that cancels a render in progress.
 * The message text is applied, and the dialog re-centred, in isEscapable. Pressing the button, or
 * calling installEscapeKey directly, sets the cancelled flag on the renderer's state and hides the
 * dialog.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import app.core.EscapeDialog;
import app.client.shape.ShapeState;
import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.form.ViewerUtil;

public class StopDialog extends EscapeDialog implements ActionListener {
	protected ViewerActions task;
	private DocumentView progressHandle;
	private String message;
	private JButton stopButton;
	private JLabel messageLabel;

	public StopDialog(ViewerActions task, String message) {
		super(task.viewer.frame);
		this.task = task;
		this.message = message;
		// Modal, so setVisible(true) blocks its caller until the dialog is hidden, as
		// installEscapeKey does.
		setModal(true);
		setTitle(ViewerUtil.localize("bindstop.dlg.stop.label"));
		setLayout(null);
		setSize(190, 105);
		setResizable(false);

		ViewerUtil.centerOnScreen(this);

		messageLabel = new JLabel();
		messageLabel.setBounds(10, 10, 165, 20);
		add(messageLabel);

		stopButton = new JButton();
		stopButton.setText(ViewerUtil.localize("bindstop.dlg.stop.label"));
		stopButton.addActionListener(this);
		stopButton.setBounds(10, 40, 165, 25);
		add(stopButton);

		// Pressing Enter triggers the stop button.
		getRootPane().setDefaultButton(stopButton);
	}

	public void setProgressHandle(DocumentView handle) {
		this.progressHandle = handle;
	}

	@Override
	protected boolean isEscapable() {
		messageLabel.setText(message);
		ViewerUtil.centerOnScreen(this);

		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == stopButton)
			installEscapeKey();
	}

	// flags the running render as cancelled and hides the dialog
	public void installEscapeKey() {
			// progressHandle must have been set through setProgressHandle first. The flag is
			// written while holding the state's lock, so code that synchronizes on the same object
			// sees the change.
			ShapeState state = progressHandle.getRenderer().getState();
			synchronized (state) {
				state.cancelled = true;
			}
			setVisible(false);

	}
}
