/*
 * Turns a markup string into a Document. parse runs the oz.html.parse parser over the string with
 * an HtmlTreeBuilder listener and returns the Document once it has been filled in. The flag set
 * through setTrackErrors is passed to setTrimming.
 */
package markup.tree;

import app.core.ObjectList;

public class HtmlParser {
	private String html;
	private boolean trackErrors;

	public HtmlParser(String markupContent) {
		this.setHtml(markupContent);
		this.trackErrors = true;
	}

	public void setTrackErrors(boolean value) {
		this.trackErrors = value;
	}

	public void setHtml(String markupContent) {
		this.html = markupContent;
	}

	public Document parse() {
		Document doc = new Document();
		ObjectList stack = new ObjectList(ParserRule.class);
		oz.html.parse.HtmlParser parser = new oz.html.parse.HtmlParser(html);
		parser.setTrimming(this.trackErrors);
		parser.setListener(new HtmlTreeBuilder());
		// Emptying the stack before adding the Document puts the root at index 0, which is where
		// the tree builder looks for it.
		stack.setSize(0);
		stack.add(doc);
		parser.parse(stack);

		return doc;
	}

	public static Document parseHtml(String markupContent, boolean trackErrors) {
		HtmlParser p = new HtmlParser(markupContent);
		p.setTrackErrors(trackErrors);
		return p.parse();
	}

}
