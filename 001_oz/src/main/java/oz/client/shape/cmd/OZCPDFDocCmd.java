/*
 * Sets the PDF URL on the PdfPageShape in m_pComp. The optional second argument defaults to false.
 * When it is true, the call checks event permission 8 and then uses findInFront. Otherwise the
 * call passes the current trimmed path to the prefix test below and then uses findInBack.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.PdfPageShape;

/**
 * Oz Viewer PDF Document Object
 * 
 */
public class OZCPDFDocCmd extends OZCReportCmd
{
	public OZCPDFDocCmd() {}
	public OZCPDFDocCmd(Object e) { super(e); }	
	public void jsFunction_SetPDFURL(String url, Object oVt)
	{
		PdfPageShape pDoc = (PdfPageShape) m_pComp;
		if (pDoc == null) return;
		
		if (OZ.optBoolean(null, oVt, false))
		{
			pDoc.document.checkEventAllowed(8);

			pDoc.findInFront(url);
		}
		else
		{
			// 현재 경로가 ozr:// 로 시작하는 경우에는 조용히 무시한다.
			String prefix = OZ.trim2(pDoc.advanceCursor());

			if (OZ.compareIgnoreCase(OZ.left(prefix, 6), "ozr://") == 0)
			{
				return;
			}
				
			pDoc.findInBack(url);
		}
	}
}
