package oz.client.shape.cmd;

/** Item Value displayed as Null
 * 
 */
public class NullTypeConst {

	/** Do Not Display Value of Null */
	public static final String None = "None";
	/** Slash */
	public static final String Slash = "Slash";
	/** BackSlash */
	public static final String BackSlash = "BackSlash";
	/** Cross */
	public static final String Cross = "Cross";
	/** Empty String */
	public static final String Empty = "Empty";
	/** Zero */
	public static final String Zero = "Zero";
	/** Dash */
	public static final String Dash = "Dash";
}
