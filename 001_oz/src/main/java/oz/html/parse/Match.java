/*
 * Mutable result that the parser's matchers reuse and reset between calls.
 */
package oz.html.parse;

public class Match {

	public boolean found = false;
	public int start = 0;
	public int length = 0;

	public void reset() {
		found = false;
		start = 0;
		length = 0;
	}

}
