package oz.client.editor;

import javax.swing.JComponent;

import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;

/**
 * An editing control laid over one shape of a report page (a text field, combo box, button …).
 * Its bounds are the bounds of the shape, in points.
 */
public abstract class ControlBase {

    protected final ReportPage page;
    protected final ShapeComponent shape;
    protected int textColor;
    protected boolean kerning;

    public ControlBase(ReportPage page, ShapeComponent shape, int textColor, boolean kerning) {
        this.page = page;
        this.shape = shape;
        this.textColor = textColor;
        this.kerning = kerning;
    }

    public ReportPage getPage() {
        return page;
    }

    /** The shape this control edits. */
    public ShapeComponent getGeometry() {
        return shape;
    }

    public double getX() {
        return shape.getLeft();
    }

    public double getY() {
        return shape.getTop();
    }

    public double getWidth() {
        return shape.getWidth();
    }

    public double getHeight() {
        return shape.getHeight();
    }

    /** Drops the control's widget; it is built again when needed. */
    public abstract void reset();

    /** True when the widget is the one this control shows. */
    public abstract boolean ownsComponent(JComponent component);

    public abstract void requestFocus();

    /** Releases the widget. */
    public void dispose() {
        reset();
    }
}
