/*
 * Holds an index and its text, tied to an owning PopupDialog.
 */
package oz.viewer.dialogs;

public class IndexedText
{
	public IndexedText(PopupDialog owner, int index, String t)
	{
		super();
		
		this.owner = owner;

		this.index	=	index;
		this.text	=	t;
	}

	public int		index;
	public String	text;
	
	final PopupDialog	owner;
}
