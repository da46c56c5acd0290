/*
 * Password field for a TextField owner. Tab and Enter are handled on key press. Each document edit
 * queues a PasswordUpdater that later pushes the password text and caret to the owner.
 */
package oz.client.shape.widgets;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.client.shape.TextFieldShape;
import oz.viewer.control.PageView;

class PasswordField extends JPasswordField implements KeyListener, DocumentListener
{
	TextField owner;
	private PageView viewer;
		
	public PasswordField(TextField Owner, PageView Viewer)
	{
		super();
		owner = Owner;
		viewer = Viewer;
		setBorder(null);
		// The echo character comes from the form settings of the viewer model's pending result.
		setEchoChar(viewer.getModel().peekPendingResult().getFormSettings().getEchoChar());
		addKeyListener(this);
		getDocument().addDocumentListener(this);
		addMouseListener(new ContextMenuMouseListener(Viewer, owner, owner.shape));
		addFocusListener(owner);
	}
	
	public void keyPressed(KeyEvent event)
	{
		// Tab without Ctrl is consumed only if viewer.moveFocus reports a move, with isShiftDown
		// passed as its first argument.
		if (event.getKeyCode() == KeyEvent.VK_TAB &&
				event.isControlDown() == false &&
				viewer.moveFocus(event.isShiftDown(), owner, false))
		{
			event.consume();
		}
		
		TextFieldShape shape = owner.getShape();
		
		// Enter calls fireKeyReturn on the shape with its getPageCountRaw value, without consuming
		// the key.
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
			shape.fireKeyReturn(shape.document.getPageCountRaw());
	}
	
	public void keyReleased(KeyEvent event)
	{
	}
	
	public void keyTyped(KeyEvent event)
	{
		
	}	
	
	public void changedUpdate(DocumentEvent event)
	{
			// The text is passed to the owner after the current event is handled.
			
			SwingUtilities.invokeLater(new PasswordUpdater(this));
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}
}
