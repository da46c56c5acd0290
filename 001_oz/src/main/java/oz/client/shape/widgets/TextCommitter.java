package oz.client.shape.widgets;

import app.core.OZ;

/**
 * Runnable that commits the spinner's text to its shape.
 */
class TextCommitter implements Runnable
{
	final FormSpinner owner;
	
	TextCommitter(final FormSpinner Owner)
	{
		owner = Owner;
	}
	
	public void run()
	{
		String text = owner.getTextField2().getText();

		// Blank text is sent as zero unless isVisible3() holds.
		
		if (!owner.shape.isVisible3() && 
			OZ.isBlank(text)) 
				text = "0";
		
		// The page count is passed in the second argument of setTextWithCaret.
		owner.shape.setTextWithCaret(text, owner.shape.document.getPageCountRaw());
	}
}
