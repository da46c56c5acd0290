/*
 * Two encoding names as strings: UTF8 and ANSI.
 */
package oz.client.shape.cmd;

public class QREncodingConst {
	public static final String UTF8 = "UTF8";
	public static final String ANSI = "ANSI";
}
