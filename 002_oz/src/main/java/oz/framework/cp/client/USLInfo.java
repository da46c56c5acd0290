package oz.framework.cp.client;

/**
 * The USL (user security logic) state a channel keeps per server in its cache: the version the
 * server uses (0 none, 25 the older stream wrapper, 30 the current one), the server-side USL
 * name sent ahead of each secured message, and the client USL object of that version.
 */
public class USLInfo
{
	public int useUSL = 0;
	public String serverUSLName = null;
	/** Client USL of version 25. */
	public oz.cp.OZUSLClient usl = null;
	/** Client USL of version 30. */
	public oz.usl.OZUSLClient usl2 = null;
}
