/*
 * SaveOnly, LoadOnly and SaveAndLoad held as string constants.
 */
package oz.client.shape.cmd;

public class ReusableSignOptionConst {
	public static final String SaveOnly = "SaveOnly";
	public static final String LoadOnly = "LoadOnly";
	public static final String SaveAndLoad = "SaveAndLoad";
}
