package oz.client.shape.widgets;

/**
 * Runnable that copies the password field's text and caret to the owning text field.
 */
class PasswordUpdater implements Runnable
{
	final PasswordField owner;
	
	PasswordUpdater(final PasswordField Owner)
	{
		owner = Owner;
	}
	
		public void run()
		{
			// Sends the current password text and caret position
			// to the owning text field.
			
			int caret = owner.getCaretPosition();

			owner.owner.setTextWithCaret(new String(
				owner.getPassword()), caret);
		}
}
