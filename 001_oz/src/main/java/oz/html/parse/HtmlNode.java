package oz.html.parse;

/**
 * Represents an HTML element the parser returns when parsing input.
 */
public class HtmlNode {

	protected String text;
	protected int type = 0;

	protected void onTextChanged() {
	}

	public HtmlNode() {
		text="";
	}
	
	public HtmlNode(String text) {
		setText(text);		
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the raw text of this element.
	 * @param sText The raw html text.
	 */
	public void setText(String sText) {
		// Reference comparison, not equals: an equal but distinct string still fires
		// onTextChanged.
		if (this.text != sText) {
			this.text = sText;
			onTextChanged();
		}
	}

	/**
	 * @return The raw html text of this element.
	 */
	public String getText() {
		return text;
	}
}
