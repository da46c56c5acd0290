/*
 * Text leaf. toString gives the stored raw text for serialization, while getText returns the same
 * text with entities decoded.
 */
package markup.tree;

import oz.html.parse.Entities;

public class TextNode extends Node {
  private String text;
  
  public TextNode () {
    this("");
  }
  
  public TextNode(String s) {
    text = s;
  }
  
  public String getText() {
	  return Entities.decode(text);
  }
  
  @Override
	public String toString() {
	  return this.text;
  }
}
