/*
 * Five pivot summary names as strings: Default, Sum, Max, Min and Avg.
 */
package oz.client.shape.cmd;

public class PivotSummaryTypeConst {
    public static final String Default = "Default";
    public static final String Sum = "Sum";
    public static final String Max = "Max";
    public static final String Min = "Min";
    public static final String Avg = "Avg";
}
