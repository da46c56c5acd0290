/*
 * Six summary type strings, None through Cnt, each equal to its identifier.
 */
package oz.client.shape.cmd;

public class SummaryTypeConst {
	public static final String None = "None";
	public static final String Sum = "Sum";
	public static final String Avg = "Avg";
	public static final String Max = "Max";
	public static final String Min = "Min";
	public static final String Cnt = "Cnt";
}
