package app.core;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Hides the owning dialog, for example when bound to an Escape key action.
 */
class HideAction extends AbstractAction {
	final EscapeDialog owner;

	HideAction (EscapeDialog owner) {
		this.owner = owner;
	}
	
	public void actionPerformed (ActionEvent ev) {
		this.owner.setVisible (false);
	}
}
