package oz.html.parse;

/**
 * Receives each node the HtmlParser reads, in document order. extra is the object handed to
 * HtmlParser.parse.
 */
public interface ParseListener {

	void onNode(HtmlParser source, HtmlNode node, Object extra);

}
