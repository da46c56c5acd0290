package oz.client.shape.cmd;

/** Enable Types
 */
public class MultiscreenEnableTypeConst {

	/** Original Document and Slave Document Both Enable */
	public static final String Default = "Default";
	/** Original Document Enable */
	public static final String MainScreenOnly = "MainScreenOnly";
	/** Slave Document Enable */
	public static final String SubScreenOnly = "SubScreenOnly";
	/** Original Document and Slave Document Enable Without Synchronization */
	public static final String Always = "Always";
	/** None Enables */
	public static final String None = "None";
}
