/*
 * Base script command for styled shapes, extended by OZCRectCmd, working on a StyledShape held in
 * m_pComp. When no component is attached, getters return "" or false and setters do nothing.
 * Visible and printable are stored inverted, as hidden and no-print flags, so those accessors
 * negate in both directions. SetVisible and SetPenThickness call markDirty(true); the other flag
 * setters call markDirty(false).
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.StyledShape;

public class OZCShapeCmd extends OZCCompCmd {
    public OZCShapeCmd(Object owner) {
        super(owner);
    }

    public OZCShapeCmd() {
    }

    public String jsFunction_GetPenThickness() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // The value crosses the script boundary as text: numberToString here, and a lenient parse
        // in the setter. The stored number is read and written through the opacity accessors.
        return OZ.numberToString(comp.getOpacity());
    }

    public void jsFunction_SetPenThickness(String inch) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setOpacity(OZ.parseDoubleLenient(OZ.requireText(inch)));
        comp.markDirty(true);
    }

    public boolean jsFunction_IsMovable() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isMovable();
    }

    public void jsFunction_SetMovable(boolean movable) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setMovable(movable);
        comp.markDirty(false);
    }

    public boolean jsFunction_IsEditable() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isEditable();
    }

    public void jsFunction_SetEditable(boolean editable) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setEditable(editable);
        comp.markDirty(false);
    }

    public boolean jsFunction_IsChangeable() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isChangeable();
    }

    public void jsFunction_SetChangeable(boolean changeable) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setChangeable(changeable);
        comp.markDirty(false);
    }

    public boolean jsFunction_IsVisible() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        // Negated: a hidden shape reports false, and false is also returned when there is no
        // component.
        return !comp.isHidden();
    }

    public void jsFunction_SetVisible(boolean visible) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setHidden(!visible);
        comp.markDirty(true);
    }

    public boolean jsFunction_IsPrintable() {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return !comp.isNoPrint();
    }

    public void jsFunction_SetPrintable(boolean printable) {
        StyledShape comp = (StyledShape) this.m_pComp;
        if (comp == null) {
            return;
        }
        // Passing true clears the no-print flag, and passing false sets it.
        comp.setNoPrint(!printable);
        comp.markDirty(false);
    }
}
