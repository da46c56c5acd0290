/*
 * Reads and sets the first-page-skip flag on the BaseBand in m_pComp; the getter returns false
 * without a component. Before changing the flag, the setter passes the same checkEventAllowed(24)
 * check as the footer setter.
 */
package oz.client.shape.cmd;

import app.client.shape.BaseBand;

/**
 * Oz Viewer Page Header Object
 * 
 */
public class OZCPageHeaderBandCmd extends OZCBandCmd
{
	public OZCPageHeaderBandCmd() {}
	public OZCPageHeaderBandCmd(Object e) { super(e); }	
	public boolean jsFunction_IsFirstPageSkip()
	{
		BaseBand pPgHeader = (BaseBand) m_pComp;
		if (pPgHeader == null) return false;
		
		return pPgHeader.isFirstPageSkip();
	}

	public void jsFunction_SetFirstPageSkip(boolean skip)
	{
		BaseBand pPgHeader = (BaseBand) m_pComp;
		if (pPgHeader == null) return;
		
		pPgHeader.document.checkEventAllowed(24);

		pPgHeader.setFirstPageSkip(skip);
	}
}
