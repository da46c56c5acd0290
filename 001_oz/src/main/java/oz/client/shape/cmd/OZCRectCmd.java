/*
 * Gives scripts access to a rectangle shape held as an ArcShape in m_pComp: fill and line colors,
 * transparency, corner radius and border alpha. When no component is attached, each getter returns
 * a default ("", false, 0.0 or 255) and each setter returns early. Otherwise a setter updates the
 * shape and calls markDirty(true). Colors are parsed from hex text by BaseCanvas and formatted
 * back as RGB text; none of these setters runs an event check.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ArcShape;

public class OZCRectCmd extends OZCShapeCmd {
    public OZCRectCmd(Object owner) {
        super(owner);
    }

    public OZCRectCmd() {
    }

    public String jsFunction_GetBackgroundColor() {
        String result;
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            result = "";
        } else {
            result = BaseCanvas.formatRgb(comp.getFillColor());
        }
        return result;
    }

    public void jsFunction_SetBackgroundColor(String bkColor) {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setFillColor(BaseCanvas.parseHexColor(OZ.requireText(bkColor)));
        comp.markDirty(true);
    }

    public boolean jsFunction_IsTransparent() {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isTransparent();
    }

    public void jsFunction_SetTransparent(boolean transparent) {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setTransparent(transparent);
        comp.markDirty(true);
    }

    public String jsFunction_GetBorderColor() {
        String result;
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            result = "";
        } else {
            result = BaseCanvas.formatRgb(comp.getLineColor());
        }
        return result;
    }

    public void jsFunction_SetBorderColor(String brColor) {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setLineColor(BaseCanvas.parseHexColor(OZ.requireText(brColor)));
        comp.markDirty(true);
    }

    public double jsFunction_GetRoundingValue() {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        return comp.getCornerRadius();
    }

    public void jsFunction_SetRoundingValue(double radius) {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setCornerRadius(radius);
        comp.markDirty(true);
    }

    /**
     * 255 is the default with no component; otherwise the value comes from getOffsetY, the same
     * field SetBorderAlpha writes through setOffsetY.
     */
    public int jsFunction_GetBorderAlpha() {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return 255;
        }
        return comp.getOffsetY();
    }

    public void jsFunction_SetBorderAlpha(int alpha) {
        ArcShape comp = (ArcShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        // Only 0 to 255 inclusive is stored. For example, 300 or -1 is dropped without an error,
        // and the shape is then not marked dirty.
        if (alpha >= 0 && alpha <= 255) {
            comp.setOffsetY(alpha);
            comp.markDirty(true);
        }
    }
}
