/*
 * Seven sign pad view type names as strings; FitToFrameAndKeepRatio and KeepRatioAndFitToFrame
 * hold the same words in a different order and are distinct values.
 */
package oz.client.shape.cmd;

public class SignPadViewTypeConst {
	public static final String Default = "Default";
	public static final String KeepRatio = "KeepRatio";
	public static final String FitToFrame = "FitToFrame";
	public static final String Scrollable = "Scrollable";
	public static final String FitToFrameAndKeepRatio = "FitToFrameAndKeepRatio";
	public static final String KeepRatioAndFitToFrame = "KeepRatioAndFitToFrame";
	public static final String FitToFrameVerticalAlign = "FitToFrameVerticalAlign";
}
