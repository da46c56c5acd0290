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
		String text = owner.getTextField().getText();

		// Blank text is sent as zero unless the shape allows an empty value.
		
		if (!owner.shape.isEmptyAllowed() && 
			OZ.isBlank(text)) 
				text = "0";
		
		// The current screen index is passed in the second argument of updateText.
		owner.shape.updateText(text, owner.shape.document.getPageCountRaw());
	}
}
