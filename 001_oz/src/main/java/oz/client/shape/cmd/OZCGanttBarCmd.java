/*
 * Adds Gantt-bar scripting on top of OZCOneCmd for a bar shape wrapped in m_pComp. Every method
 * casts m_pComp to BarShape and returns null or an empty string, or does nothing, when it is null.
 * Each one calls document.checkEventAllowed with the same mask before reading or writing. Colors
 * travel as text: getters format them with BaseCanvas.formatRgb and setters parse them with
 * BaseCanvas.parseHexColor. Border setters also switch on the matching use-border flag, and
 * component lookup searches the bar's own list before the inherited lookup.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.client.shape.BarShape;
import app.client.shape.ShapeComponent;

import ozc.org.mozilla.javascript.Scriptable;

public class OZCGanttBarCmd extends OZCOneCmd {

    public OZCGanttBarCmd() {
        super();
    }

    public OZCGanttBarCmd(Object owner) {
        super(owner);
    }

    @Override
    public Scriptable jsFunction_GetComponentByName(String name) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return null;

        // A null name is treated as empty so the equals comparison below has a string to match.
        if (name == null)
            name = "";

        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // The first entry in getDataSource whose name equals the requested one, case-sensitively,
        // wins; null entries are skipped. Its script object is returned with true passed to
        // getScriptObject. When no entry matches, or the list is null, the search falls through to
        // the superclass lookup.
        ObjectList alGroupComps = group.getDataSource();
        if (alGroupComps != null)
            for (int nCount = 0; nCount < alGroupComps.size(); ++nCount) {
                ShapeComponent pCurrComp = (ShapeComponent) alGroupComps
                        .get(nCount);
                if (pCurrComp != null && pCurrComp.getName().equals(name)) {
                    return pCurrComp.getScriptObject(true);
                }
            }

        return super.jsFunction_GetComponentByName(name);
    }

    public String jsFunction_GetPlanBarBackgroundColor() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        return BaseCanvas.formatRgb(group.getPlanBarColor());
    }

    public void jsFunction_SetPlanBarBackgroundColor(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;

        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // Background color setters change only the color; unlike the border setters, they do not
        // touch any use-border flag.
        group
                .setPlanBarColor(BaseCanvas
                        .parseHexColor(OZ.requireText(value)));
    }

    public String jsFunction_GetResultBarBackgroundColor() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        return BaseCanvas.formatRgb(group.getResultBarColor());
    }

    public void jsFunction_SetResultBarBackgroundColor(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;

        value = OZ.requireText(value);
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        group
                .setResultBarColor(BaseCanvas
                        .parseHexColor(value));
    }

    public String jsFunction_GetPlanBarBorderColor() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        return BaseCanvas.formatRgb(group.getPlanBarBorderColor());
    }

    public void jsFunction_SetPlanBarBorderColor(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;
        value = OZ.requireText(value);
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // Enabling the plan bar border first means setting its color also puts the border in use,
        // even if it was off before.
        group.setUsePlanBarBorder(true);
        group.setPlanBarBorderColor(BaseCanvas
                .parseHexColor(value));
    }

    public String jsFunction_GetResultBarBorderColor() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        return BaseCanvas.formatRgb(group.getResultBarBorderColor());
    }

    public void jsFunction_SetResultBarBorderColor(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;
        value = OZ.requireText(value);
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // The result bar follows the same pattern: setting a border color turns on the result bar
        // border.
        group.setUseResultBarBorder(true);
        group.setResultBarBorderColor(BaseCanvas
                .parseHexColor(value));
    }

    public String jsFunction_GetPlanBarPenThickness() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // Thickness is returned as text via OZ.numberToString, not as a number.
        double pen = group.getPlanBarBorderThickness();
        return OZ.numberToString(pen);
    }

    public void jsFunction_SetPlanBarPenThickness(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;

        value = OZ.requireText(value);
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        group.setUsePlanBarBorder(true);
        // The text is parsed with OZ.parseDoubleLenient, and the plan bar border is turned on just
        // before the new thickness is set.
        group.setPlanBarBorderThickness(OZ.parseDoubleLenient(value));
    }

    public String jsFunction_GetResultBarPenThickness() {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return "";
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        double pen = group.getResultBarBorderThickness();
        return OZ.numberToString(pen);
    }

    public void jsFunction_SetResultBarPenThickness(String value) {
        BarShape group = (BarShape) m_pComp;
        if (group == null)
            return;

        value = OZ.requireText(value);
        group.document.checkEventAllowed((1 << 1) | (1 << 3) | (1 << 4) | (1 << 25));
        // Setting the result bar thickness also turns on the result bar border.
        group.setUseResultBarBorder(true);
        group.setResultBarBorderThickness(OZ.parseDoubleLenient(value));
    }

}
