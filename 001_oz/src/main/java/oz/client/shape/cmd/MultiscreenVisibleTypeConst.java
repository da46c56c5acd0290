package oz.client.shape.cmd;

/** Visible Types 
 */
public class MultiscreenVisibleTypeConst {

	/** Original Document Visible */
	public static final String MainScreenOnly = "MainScreenOnly";
	/** Slave Document Visible */
	public static final String SubScreenOnly = "SubScreenOnly";
	/** Original Document and Slave Document Both Visible */
	public static final String Always = "Always";
}
