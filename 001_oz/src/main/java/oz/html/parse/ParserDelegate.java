/*
 * Default HtmlParser listener; its onNode does nothing, so emitted nodes are dropped.
 */
package oz.html.parse;

class ParserDelegate implements ParseListener{
	
	final HtmlParser parser;
	
	ParserDelegate(HtmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void onNode(HtmlParser source, HtmlNode node, Object extra) {}
	
}
