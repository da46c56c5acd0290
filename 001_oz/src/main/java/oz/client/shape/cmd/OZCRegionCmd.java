/*
 * Exposes a region shape, held as a LinkShape, to scripts: its fixed-position flag, its repeat
 * direction and its horizontal and vertical gaps. Direction names map case-insensitively to
 * bind-type codes 1 to 7 and back. Gaps are converted between the caller's unit and points with
 * the document's toPoints and fromPoints. None of these setters runs an event check or calls
 * markDirty.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.LinkShape;

public class OZCRegionCmd extends OZCReportCmd {
    public OZCRegionCmd(Object owner) {
        super(owner);
    }

    public OZCRegionCmd() {
    }

    public boolean jsFunction_IsFixPosition() {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isFixedPosition();
    }

    public void jsFunction_SetFixPosition(boolean fixRegionPosition) {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setFixedPosition(fixRegionPosition);
    }

    public String jsFunction_GetRegionOutDirection() {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // Any code without a case returns "One", including 1, which the setter writes for "One";
        // for example, bind type 5 gives "HorizontalLimited" and 0 gives "One".
        switch (comp.getBindType()) {
            case 2:
                return "Horizontal";
            case 3:
                return "Vertical";
            case 4:
                return "Both";
            case 5:
                return "HorizontalLimited";
            case 6:
                return "VerticalLimited";
            case 7:
                return "FitToPageHeight";
            default:
                return "One";
        }
    }

    public void jsFunction_SetRegionOutDirection(String repeatDirection) {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        String direction = OZ.requireText(repeatDirection);
        // Matching ignores case, so "vertical" sets 3; a name that matches none of the seven
        // leaves the bind type unchanged.
        if (OZ.compareIgnoreCase(direction, "One") == 0) {
            comp.setBindType(1);
        } else if (OZ.compareIgnoreCase(direction, "Horizontal") == 0) {
            comp.setBindType(2);
        } else if (OZ.compareIgnoreCase(direction, "HorizontalLimited") == 0) {
            comp.setBindType(5);
        } else if (OZ.compareIgnoreCase(direction, "Vertical") == 0) {
            comp.setBindType(3);
        } else if (OZ.compareIgnoreCase(direction, "VerticalLimited") == 0) {
            comp.setBindType(6);
        } else if (OZ.compareIgnoreCase(direction, "Both") == 0) {
            comp.setBindType(4);
        } else if (OZ.compareIgnoreCase(direction, "FitToPageHeight") == 0) {
            comp.setBindType(7);
        }
    }

    public double jsFunction_GetHorizontalGap() {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        // The gap is kept in points and converted to the document's unit on the way out;
        // SetHorizontalGap converts the other way with toPoints.
        return comp.document.fromPoints(comp.getHGap());
    }

    public void jsFunction_SetHorizontalGap(double hGapWithUnit) {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setHGap(comp.document.toPoints(hGapWithUnit));
    }

    public double jsFunction_GetVerticalGap() {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        return comp.document.fromPoints(comp.getVGap());
    }

    public void jsFunction_SetVerticalGap(double vGapWithUnit) {
        LinkShape comp = (LinkShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.advance(comp.document.toPoints(vGapWithUnit));
    }
}
