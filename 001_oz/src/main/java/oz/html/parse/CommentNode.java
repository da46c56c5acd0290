package oz.html.parse;

/**
 * Node of type 2, created by the parser for text runs.
 */
public class CommentNode extends HtmlNode {

	/**
	 * Constructs a new node with empty text.
	 */
	public CommentNode() {
		super();
		
		// Both constructors set the type to 2. Text nodes created by the parser use this class.
		type = 2;
		text = "";
	}

	/**
	 * Constructs a new node with the given text
	 * @param text The text of this node.
	 */
	public CommentNode(String text) {
		super();
		
		type = 2;		
		setText(text);
	}

	@Override
	protected void onTextChanged() {
		super.onTextChanged();
	}
}
