/*
 * A mutable holder of text, a label and start and end indices that begin at -1.
 */
package game.client.util;

public class TextSpan {

	public TextSpan(){}

	public String text="";
	public String label="";
	public int startIndex=-1,endIndex=-1;
}
