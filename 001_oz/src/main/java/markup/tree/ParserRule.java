/*
 * Element node with a tag name, an ordered child list, attributes and an endTagged flag. toString
 * serializes recursively: openTag, then innerHtml, which joins each child's toString, then
 * closeTag, which is empty when endTagged is false. Example: tag A with attribute href x and a
 * text child hi prints <A href="x">hi</A>, and a void BR prints <BR>.
 */
package markup.tree;

import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;

public class ParserRule extends Node {
	
	private String tagName;
	private ObjectList childNodes = new ObjectList(Object.class);
	/**
	 * Starts as true; the tree builder sets it to false for void tags, so no closing tag is
	 * printed for them.
	 */
	private boolean endTagged = true;
	private StringMap attributes = new StringMap();

	public ParserRule() {
		tagName = "";
	}

	public ParserRule(String tag) {
		tagName = tag;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String value) {
		tagName = value;
	}

	public boolean getEndTagged() {
		return endTagged;
	}

	public void setEndTagged(boolean tagged) {
		endTagged = tagged;
	}

	public ObjectList getChildNodes() {
		return childNodes;
	}

	public StringMap getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		String html = "";
		html += this.openTag();
		html += this.innerHtml();
		html += this.closeTag();
		
		return html;
	}

	protected String openTag() {
	  String html = "";
	  html += "<";
	  html += this.getTagName();

	  String k = "";
	  // Attributes with a null or empty value emit only their name.
	  for (String key : (Set<String>) this.attributes.keySet()) {
		  String v = (String) this.attributes.get(key);
		  if (OZ.isNullOrEmpty(v)) {
			  html += " " + key;
			  continue;
		  }

	    html += " " + key + "=\"" + v + "\"";
	  }
	  html += ">";
	  
	  return html;
	}
	
	protected String closeTag() {
	  String html = "";
	  if (this.getEndTagged()) {
	    html += "</" + this.getTagName() + ">";
	  }
	  return html;
	}

	protected String innerHtml() {
	  String html = "";
	  for (int i = 0; i< childNodes.size(); i += 1) {
	    html += childNodes.get(i).toString();
	  }
	  
	  return html;
	}
	
	@Override
	public boolean isElement() {
		return true;
	}

}
