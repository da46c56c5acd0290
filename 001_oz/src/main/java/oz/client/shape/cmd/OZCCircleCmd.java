/*
 * Lets scripts read and set a box shape's fill color, transparency, border color and border alpha.
 * Setters store the value and call markDirty(true) without any event check. When no component is
 * bound, getters return "", false or 255 and setters do nothing.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;
import app.client.shape.BoxShape;

public class OZCCircleCmd extends OZCShapeCmd {

	public OZCCircleCmd(Object pComp) {
		super(pComp);
	}
	
	public OZCCircleCmd()
	{
		
	}
	

	public String jsFunction_GetBackgroundColor() {
		String strRV = "";

		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return strRV;

		int nRGB = pObj.getFillColor();
		strRV = BaseCanvas.formatRgb(nRGB);

		return strRV;
	}

	public void jsFunction_SetBackgroundColor(String strVal) {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return;

		// Text is normalized with OZ.requireText and then parsed as a hex color.
		int nRGB = BaseCanvas.parseHexColor(OZ.requireText(strVal));
		pObj.setFillColor(nRGB);
		
		pObj.markDirty(true);
	}

	public boolean jsFunction_IsTransparent() {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return false;

		return pObj.isTransparent();
	}

	public void jsFunction_SetTransparent(boolean bVal) {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return;

		pObj.setTransparent(bVal);
		
		pObj.markDirty(true);
	}

	public String jsFunction_GetBorderColor() {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return "";

		int nRGB = pObj.getLineColor();
		return BaseCanvas.formatRgb(nRGB);
	}

	public void jsFunction_SetBorderColor(String strVal) {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return;
		int nRGB = BaseCanvas.parseHexColor(OZ.requireText(strVal));
		pObj.setLineColor(nRGB);
		pObj.markDirty(true);
	}

	/**
	 * The border alpha is kept in the shape's offsetY value; 255 is returned when no shape is
	 * bound.
	 */
	public int jsFunction_GetBorderAlpha() {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return 255;

		return pObj.getOffsetY();
	}

	public void jsFunction_SetBorderAlpha(int nVal) {
		BoxShape pObj = (BoxShape) m_pComp;
		if (pObj == null)
			return;
		// Values outside 0 to 255 are ignored: for example, 300 leaves the alpha unchanged and
		// skips markDirty.
		if (nVal < 0 || nVal > 255) {

			return;
		}

		pObj.setOffsetY(nVal);
		pObj.markDirty(true);
	}
}
