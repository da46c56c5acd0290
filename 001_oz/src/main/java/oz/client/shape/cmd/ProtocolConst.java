/*
 * String constants GET, POST and ODI, each equal to its name.
 */
package oz.client.shape.cmd;

public class ProtocolConst {
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String ODI = "ODI";
}
