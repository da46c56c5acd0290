package oz.html.parse;

class ParserDelegate implements ParseListener{
	
	final HtmlParser parser;
	
	ParserDelegate(HtmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void onNode(HtmlParser source, Node2 node, Object extra) {}
	
}
