package oz.client.shape.cmd;

/**
 * Report tail band command object
 */
public class OZCTailBandCmd extends OZCBandCmd
{
	/**
	 * Tail band command object that adds nothing to the band command behaviour.
	 */
	public OZCTailBandCmd(Object comp)
	{
		super(comp);		
	}
	
	public OZCTailBandCmd()
	{
	}
	
}
