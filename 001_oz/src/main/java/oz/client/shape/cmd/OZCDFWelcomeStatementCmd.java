/*
 * Script command for a DF welcome statement, inheriting all statement behavior unchanged.
 */
package oz.client.shape.cmd;

/**
 * <p>Description: DF WELCOME STATEMENT</p>
 */
public class OZCDFWelcomeStatementCmd
    extends OZCDFStatementCmd
{
	public OZCDFWelcomeStatementCmd(Object shape)
	{
		super(shape);
	}

	public OZCDFWelcomeStatementCmd()
	{
	}
}
