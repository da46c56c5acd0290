package oz.export.pdf;

import app.core.Bounds;

/**
 * One radio button of a ChoiceField: a widget that is a kid of the field, with an "on" state
 * named after its value and the "Off" state, each with its own appearance stream.
 */
public class ChoiceOption extends FormField {
    private final ChoiceField group;
    private final String value;
    private boolean selected;

    public ChoiceOption(ChoiceField group, AnnotSink page, String value, boolean selected) {
        super(page, value);
        this.group = group;
        this.value = value != null ? value : "";
        this.selected = selected;
        group.getOptions().add(this);
        setParent(group);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state name of the option, escaped for a name token.
     */
    public String getValueName() {
        return PdfUtil.escapeName(value.length() > 0 ? value : "On");
    }

    @Override
    public void refresh() {
        PdfObjectWriter document = getPage().getDocument();
        Bounds b = getBounds();
        int w = Math.abs(b.right - b.left);
        int h = Math.abs(b.bottom - b.top);

        AnnotSink asOn = new AnnotSink(document);
        asOn.temporary = true;
        AnnotSink asOff = new AnnotSink(document);
        asOff.temporary = true;
        drawState(asOn, w, h, true);
        drawState(asOff, w, h, false);
        asOn.close();
        asOff.close();

        objectNumber = document.beginObject(objectNumber);
        document.writeLine("/Type /Annot /Subtype /Widget");
        document.writeLine("/Rect [" + left + " " + bottom + " " + right + " " + top + "]");
        document.writeLine("/P " + getPage().objectNumber + " 0 R");
        if (parent != null) {
            document.writeLine("/Parent " + parent.objectNumber + " 0 R");
        }
        document.writeLine("/F " + getFlags());
        document.writeLine("/AS /" + (selected ? getValueName() : "Off"));
        document.writeLine("/MK << /CA (l) >>");
        document.writeLine("/AP << /N << /" + getValueName() + " " + asOn.objectNumber + " 0 R /Off " + asOff.objectNumber + " 0 R >> >>");
        document.end();
    }

    /**
     * A circle, filled in the middle when on.
     */
    private void drawState(AnnotSink sink, int w, int h, boolean on) {
        sink.width = w;
        sink.height = h;
        double r = Math.max(1, Math.min(w, h) / 2.0 - 1);
        double cx = w / 2.0, cy = h / 2.0;
        int bg = getBackgroundColor();
        if (bg != -1) {
            sink.setFillColor(((bg >> 16) & 0xff) / 255.0, ((bg >> 8) & 0xff) / 255.0, (bg & 0xff) / 255.0);
            sink.ellipse(cx - r, cy - r, 2 * r, 2 * r);
            sink.fill();
        }
        sink.setLineWidth(1.0);
        sink.setStrokeColor(0.27, 0.27, 0.27);
        sink.ellipse(cx - r, cy - r, 2 * r, 2 * r);
        sink.stroke();
        if (on) {
            int c = annotations.getColor();
            sink.setFillColor(((c >> 16) & 0xff) / 255.0, ((c >> 8) & 0xff) / 255.0, (c & 0xff) / 255.0);
            double ri = r / 2;
            sink.ellipse(cx - ri, cy - ri, 2 * ri, 2 * ri);
            sink.fill();
        }
    }
}
