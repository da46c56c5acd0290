/*
 * Seven region output direction names as string constants; HorizontalLimited and VerticalLimited
 * are separate values, not flags added to Horizontal or Vertical.
 */
package oz.client.shape.cmd;

public class RegionOutDirectionConst {
	public static final String One = "One";
	public static final String Horizontal = "Horizontal";
	public static final String Vertical = "Vertical";
	public static final String Both = "Both";
    public static final String HorizontalLimited = "HorizontalLimited";
    public static final String VerticalLimited = "VerticalLimited";
    public static final String FitToPageHeight = "FitToPageHeight";
}
