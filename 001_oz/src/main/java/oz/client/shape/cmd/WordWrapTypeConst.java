/*
 * Word wrap type names as strings: Default, IgnoreSpace, NonAsciiWord.
 */
package oz.client.shape.cmd;

public class WordWrapTypeConst {
	public static final String Default = "Default";
	public static final String IgnoreSpace = "IgnoreSpace";
	public static final String NonAsciiWord = "NonAsciiWord";
}
