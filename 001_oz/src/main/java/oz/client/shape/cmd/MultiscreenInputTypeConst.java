package oz.client.shape.cmd;

/** Input and Output Types
 */
public class MultiscreenInputTypeConst {

	/** Original Document and Slave Document Both Enable and Visible */
	public static final String Default = "Default";
	/** Original Document Enable and Visible */
	public static final String MainScreenOnly = "MainScreenOnly";
	/** Slave Document Enable and Visible */
	public static final String SubScreenOnly = "SubScreenOnly";
	/** Original Document Enable */
	public static final String EnableMainScreenOnly = "EnableMainScreenOnly";
	/** Slave Document Enable */
	public static final String EnableSubScreenOnly = "EnableSubScreenOnly";
	/** Original Document Visible */
	public static final String VisibleMainScreenOnly = "VisibleMainScreenOnly";
	/** Slave Document Visible */
	public static final String VisibleSubScreenOnly = "VisibleSubScreenOnly";
	/** Original Document and Slave Document Both Enable and Visible Without Synchronization */
	public static final String Always = "Always";
}
