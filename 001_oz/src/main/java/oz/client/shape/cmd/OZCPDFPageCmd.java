package oz.client.shape.cmd;

/**
 * Oz Viewer PDF Page Object
 * 
 */
public class OZCPDFPageCmd extends OZCBandCmd
{
	/**
	 * Adds no members; all behaviour comes from OZCBandCmd.
	 */
	public OZCPDFPageCmd() {}
	public OZCPDFPageCmd(Object e) { super(e); }		
}
