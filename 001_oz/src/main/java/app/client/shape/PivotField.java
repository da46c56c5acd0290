/*
 * A cell shape with type code 63 that carries a pivot kind name in props, a depth and a template
 * node. initDefaults maps the kind name to one of eight type indexes and caches the result. A copy
 * shares the template reference and keeps the depth, but it resolves the type index again, and
 * release drops the template.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.IntObjectMap;

public class PivotField extends CellShape {
    public ShapeNode template;
    private int depth;
    /**
     * -1 means the index is not resolved yet. A new copy also starts at -1 from this initializer,
     * so it resolves the index from its own pivot name.
     */
    private int typeIndex = -1;

    public PivotField(ShapeContext shapeContext) {
        super(shapeContext);
        setTypeCode(63);
        setPivotName("");
        this.template = null;
        this.depth = 0;
    }

    public PivotField(PivotField pivotField, ShapeContext shapeContext) {
        super(pivotField, shapeContext);
        this.template = pivotField.template;
        this.depth = pivotField.depth;
    }

    @Override
    public ShapeComponent copy(ShapeContext shapeContext) {
        refreshFieldIndex();
        return new PivotField(this, shapeContext);
    }

    @Override
    public void release() {
        super.release();
        this.template = null;
    }

    /** Lets a field without a fixed size grow to its text: across when horizontal, else down. */
    public void prepareFit(boolean horizontal, boolean grow) {
        if (horizontal) setStretchHorizontal(grow); else setStretchVertical(grow);
    }

    /**
     * Writes captionText directly and then resets the flags. It always returns true.
     */
    public boolean setBandName(String str) {
        this.captionText = str;
        super.resetFlags();
        return true;
    }

    /** PIVOT: the pivot kind name, e.g. "OZCTGroupPivot_ROW_0". */
    public void setPivotName(String str) {
        this.props = this.props.with(2229633, str);
    }

    public String getPivotName() {
        return this.props.getString(2229633);
    }

    // Maps the pivot kind name to its type index; the result is cached after the first match.
    public int initDefaults() {
        // After a match the cached index wins: setPivotName afterwards does not change the result.
        // An unknown name leaves the index at -1, so the lookup repeats on every call.
        if (this.typeIndex < 0) {
            String kind = getPivotName();
            if (kind.equals("OZCTGroupPivot_ROW_1")) {
                this.typeIndex = 2;
            } else if (kind.equals("OZCTGroupPivot_ROW_0")) {
                this.typeIndex = 0;
            } else if (kind.equals("OZCTSummaryPivot_ROW_1")) {
                this.typeIndex = 3;
            } else if (kind.equals("OZCTSummaryPivot_ROW_0")) {
                this.typeIndex = 1;
            } else if (kind.equals("OZCTGroupPivot_COL_1")) {
                this.typeIndex = 6;
            } else if (kind.equals("OZCTGroupPivot_COL_0")) {
                this.typeIndex = 4;
            } else if (kind.equals("OZCTSummaryPivot_COL_1")) {
                // The ROW names map to 0 through 3 and the COL names to 4 through 7, where _1 adds
                // 2 and Summary adds 1. For example, OZCTSummaryPivot_COL_1 gives 4 + 2 + 1 = 7.
                this.typeIndex = 7;
            } else if (kind.equals("OZCTSummaryPivot_COL_0")) {
                this.typeIndex = 5;
            }
        }
        if (this.typeIndex < 0) {
            // An unresolved name gives 0, the same result as OZCTGroupPivot_ROW_0.
            return 0;
        }
        return this.typeIndex;
    }

    /** Grid place of the field (column, row and spans), kept in the border style bounds. */
    public ShapeBounds getBounds() {
        return getBorderStyle();
    }

    public int getDepth() {
        return this.depth;
    }

    public void setDepth(int i) {
        this.depth = i;
    }

    public PivotField(ShapeContext shapeContext, CJDataInputStream cJDataInputStream, int i) throws IOException {
        this(shapeContext, cJDataInputStream, i, null);
    }

    /**
     * After the superclass has read its data, the pivot name is set to "" and the template to
     * null, while depth keeps its field default of 0.
     */
    public PivotField(ShapeContext shapeContext, CJDataInputStream cJDataInputStream, int i, IntObjectMap intObjectMap) throws IOException {
        super(shapeContext, cJDataInputStream, i, intObjectMap);
        this.typeIndex = -1;
        setPivotName("");
        this.template = null;
    }

    @Override
    public void writeTo(CJDataOutputStream cJDataOutputStream, int i) throws IOException {
        super.writeTo(cJDataOutputStream, i);
    }
}
