/*
 * Sort option names as strings: None, Normal, TextAsNumbers.
 */
package oz.client.shape.cmd;

public class SortOptionConst {
	public static final String None = "None";
	public static final String Normal = "Normal";
	public static final String TextAsNumbers = "TextAsNumbers";
}
