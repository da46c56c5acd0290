package oz.client.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls apply(true) on the controller when an action is performed.
 * 
 */
class ApplyListener implements ActionListener {

	/** The controller to apply. */
	final EditController target;

	/**
	 * Constructs a new instance.
	 */
	ApplyListener(final EditController target) {
		this.target = target;
	}

	/**
	 * Passes true to apply on every action.
	 */
	@Override
    public void actionPerformed(ActionEvent ev) {
		target.flush(true);
	}
}
