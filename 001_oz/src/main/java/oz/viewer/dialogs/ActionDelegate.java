/*
 * Action listener that forwards every action event, whatever its source, to the owning
 * ProgressDialog's processMessages.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener
{
	final ProgressDialog owner;

	ActionDelegate(ProgressDialog owner)
	{
		super();

		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e)
	{
		this.owner.processMessages();
	}
}
