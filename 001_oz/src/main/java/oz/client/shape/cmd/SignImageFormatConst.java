/*
 * Seven sign image format names as strings: six pair BMP or PNG with a bit count, plus SIGN_DATA.
 */
package oz.client.shape.cmd;

public class SignImageFormatConst {
	public static final String BMP_1bit = "BMP_1bit";
	public static final String BMP_8bit = "BMP_8bit";
	public static final String PNG_1bit = "PNG_1bit";
	public static final String PNG_8bit = "PNG_8bit";
	public static final String PNG_24bit = "PNG_24bit";
	public static final String PNG_32bit = "PNG_32bit";
	public static final String SIGN_DATA = "SIGN_DATA";
}
