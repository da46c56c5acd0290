/*
 * Holds the display rules for text shown before input, as strings equal to their field names. The
 * options cover always showing it, always hiding it, or showing it only in preview, only when
 * enabled, or only in both.
 */
package oz.client.shape.cmd;

public class BeforeInputTextDisplayTypeConst {
	public final static String AlwaysShow                   = "AlwaysShow";
	public final static String AlwaysHide                   = "AlwaysHide";
	public final static String ShowPreviewOnly              = "ShowPreviewOnly";
	public final static String ShowEnableOnly               = "ShowEnableOnly";
	public final static String ShowPreviewAndEnableOnly     = "ShowPreviewAndEnableOnly";
}
