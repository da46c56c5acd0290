package oz.client.shape.widgets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JSpinner.DefaultEditor;

/**
 * Keeps the spinner's text field editability in step with the shape
 * and commits the text on Enter.
 */
class SpinnerKeyListener extends KeyAdapter
{
	final FormSpinner owner;
	
	SpinnerKeyListener(final FormSpinner Owner)
	{
		owner = Owner;
	}
	
	public void keyPressed(KeyEvent e)
	{
		// Disabled spinners swallow keys and lock the text field; when enabled again, editing is
		// restored on the next key.
		if (!owner.shape.isEnabledFor(owner.shape.document.getPageCountRaw()))
		{
			e.consume();
			
			// The key is swallowed and the text field is made non-editable.
			
			if (((DefaultEditor)owner.getEditor()).getTextField().isEditable())
				((DefaultEditor)owner.getEditor()).getTextField().setEditable(false);
		}
		else
		{
			if (!((DefaultEditor)owner.getEditor()).getTextField().
				isEditable())
			((DefaultEditor)owner.getEditor()).getTextField().setEditable(true);
		}
		
		// Enter still commits the text even when the key was consumed above.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			owner.commitText();
		}
		
	}
}
