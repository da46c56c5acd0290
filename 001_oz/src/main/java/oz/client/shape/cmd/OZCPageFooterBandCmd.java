/*
 * Reads and sets the last-page-skip flag on the BaseBand in m_pComp; the getter returns false
 * without a component. The setter calls the document's checkEventAllowed(24) before it changes the
 * flag, the same check the page-header setter uses.
 */
package oz.client.shape.cmd;

import app.client.shape.BaseBand;

/**
 * Oz Viewer Page Footer Object
 * 
 */
public class OZCPageFooterBandCmd extends OZCBandCmd
{
	public OZCPageFooterBandCmd() {}
	public OZCPageFooterBandCmd(Object e) { super(e); }
	
	public boolean jsFunction_IsLastPageSkip(int nGroupID)
	{
		BaseBand pPgFoot = (BaseBand) m_pComp;
		if (pPgFoot == null) return false;
		
		return pPgFoot.isLastPageSkip();
	}

	public void jsFunction_SetLastPageSkip(int nGroupID, boolean skip)
	{
		BaseBand pPgFoot = (BaseBand) m_pComp;
		if (pPgFoot == null) return;
		
		pPgFoot.document.checkEventAllowed(24);

		pPgFoot.setLastPageSkip(skip);
	}
}
