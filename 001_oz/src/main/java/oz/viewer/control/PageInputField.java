/*
 * A page-number text box. Typing accepts only digit characters, and Enter asks the report's
 * context to go to the typed page. goToPage shows a page number only when it lies within the
 * report's page count.
 */
package oz.viewer.control;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import app.core.OZ;
import oz.viewer.controller.ReportController;
import oz.viewer.util.NumberUtil;

public class PageInputField extends JTextField implements KeyListener
{
	//===============================================================
	private ReportController document = null;
	//===============================================================
	// constructor

	public PageInputField()
	{
		// The field listens to its own keys, so keyTyped and keyPressed below act on typing in it.
		addKeyListener(this);
	}

	/**
	 * Until a controller is set, goToPage returns false.
	 */
	public void setDocument(ReportController document)
	{
		this.document = document;
	}

	//===============================================================
	// method

	public boolean isValidInput()
	{
		String text = getText();
		if (OZ.isNullOrEmptyText(text)) return false;

		try
		{
			// Text that fails to parse lands in the empty catch and counts as invalid, as do zero
			// and negative numbers.
			int number = NumberUtil.parseValidNumber(text);
			return (number >= 1);
		}
		catch (Throwable ex)
		{
		}
		return false;
    }

	public String getInputText()
	{
		return getText();
	}

	public boolean goToPage(int page)
	{
		if (document == null) return false;

		// With 12 pages, 12 is shown and true returned; 13 or 0 leaves the text as it was and
		// returns false.
		if ((page >= 1) && (document.getPageCount(true) >= page))
		{
			setText(String.format("%d", page));
			return true;
		}
		else
		{
			return false;
		}
	}

	//===============================================================
	// keyboard listening

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyChar() == '\n' || e.getKeyChar() == '(')
		{
			// The check and the text come from the controller's toolbar page number field, not
			// from this instance.
			if (document.getToolbar().pageNumberField.isValidInput())
			{
				document.getContext().goToPage(document.getToolbar().pageNumberField.getInputText(), false);
			}
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
		// A typed character that is not a digit is consumed, so it is not inserted.
		if (!Character.isDigit(e.getKeyChar()))
		{
			e.consume();
		}
	}

	//===============================================================
}
