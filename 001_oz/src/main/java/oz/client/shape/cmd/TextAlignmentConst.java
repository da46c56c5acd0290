/*
 * Sixteen text alignment names as string constants: the nine pairings of Top, Middle or Bottom
 * with Left, Center or Right, then seven Distributed variants covering the three rows, the three
 * columns and All.
 */
package oz.client.shape.cmd;

public class TextAlignmentConst {
	public static final String TopLeft = "TopLeft";
	public static final String TopCenter = "TopCenter";
	public static final String TopRight = "TopRight";
	public static final String MiddleLeft = "MiddleLeft";
	public static final String MiddleCenter = "MiddleCenter";
	public static final String MiddleRight = "MiddleRight";
	public static final String BottomLeft = "BottomLeft";
	public static final String BottomCenter = "BottomCenter";
	public static final String BottomRight = "BottomRight";
	public static final String TopDistributed = "TopDistributed";
	public static final String MiddleDistributed = "MiddleDistributed";
	public static final String BottomDistributed = "BottomDistributed";
	public static final String LeftDistributed = "LeftDistributed";
	public static final String CenterDistributed = "CenterDistributed";
	public static final String RightDistributed = "RightDistributed";
	public static final String AllDistributed = "AllDistributed";
}
