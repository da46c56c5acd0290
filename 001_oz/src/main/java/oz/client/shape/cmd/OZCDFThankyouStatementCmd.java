/*
 * Script command for a DF thank-you statement, inheriting all statement behavior unchanged.
 */
package oz.client.shape.cmd;

/**
 * <p>Description: DF THANKYOU STATEMENT</p>
 */
public class OZCDFThankyouStatementCmd
    extends OZCDFStatementCmd
{
	public OZCDFThankyouStatementCmd(Object shape)
	{
		super(shape);
	}

	public OZCDFThankyouStatementCmd()
	{
	}
}
