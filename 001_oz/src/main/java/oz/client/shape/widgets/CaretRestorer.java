/*
 * Runnable that moves the caret of the text field raising a focus event to a stored position,
 * ignoring any failure such as an out-of-range position.
 */
package oz.client.shape.widgets;

import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class CaretRestorer implements Runnable
{
	final FocusEvent event;
	final int caretPosition;
	final FormSpinner owner;
	
	CaretRestorer(final FormSpinner Owner, final FocusEvent Event, int Caret) 
	{
		owner = Owner;
		event = Event;
		caretPosition = Caret;
	}
	
	public void run() 
	{
		JTextField tf = (JTextField)event.getSource();
		
		try
		{
			tf.setCaretPosition(caretPosition);
		}
		catch (Throwable t)
		{
		}
	}
}
