package oz.export.pdf;

import app.core.Bounds;

/**
 * Base of the interactive form objects of a PDF document: fields, widgets and the form itself.
 * A field is drawn on a page (its sink), has a name whose last part is its short name, a parent
 * in the field tree, a rectangle in page coordinates and an object number once it is written.
 */
public class FormField {

    /**
     * The font and colours a field draws its value with.
     */
    public static class FieldStyle {
        private String name = "Helvetica";
        private int style;
        private int size = 10;
        private int encoding;
        private int color;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getStyle() { return style; }
        public void setStyle(int style) { this.style = style; }
        public boolean isBold() { return (style & 1) != 0; }
        public boolean isItalic() { return (style & 2) != 0; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public int getEncoding() { return encoding; }
        public void setEncoding(int encoding) { this.encoding = encoding; }
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }

        public int fontSize() { return size; }
        public int color() { return color; }
    }

    public FormField(PdfObjectWriter document) {
        this.pdfDocument = document;
    }

    public FormField(AnnotSink sink, String name) {
        this(sink, name, -1);
    }

    public FormField(AnnotSink sink, String name, int id) {
        this.sink = sink;
        this.pdfDocument = sink != null ? sink.getDocument() : null;
        this.name = name != null ? name : "";
        this.id = id;
        if (sink != null) {
            sink.fields.add(this);
        }
    }

    public int objectNumber;
    /** The object number some field writers use for their annotation object. */
    public int pageNumber;
    public FormField parent;
    public int left, top, right, bottom;
    public int x1, y1, x2, y2;
    public int borderColor = -1;
    /** The border colour of text fields and links; -1 is none. */
    public int order = -1;
    public String fontName = "";
    public String caption = "";
    public String label = "";
    public FieldStyle annotations = new FieldStyle();
    public FieldStyle appearance = annotations;

    protected int id;
    private AnnotSink sink;
    private PdfObjectWriter pdfDocument;
    private String name = "";
    private boolean enabled = true;
    private boolean readOnly;
    private boolean locked;
    private int flags = 4;
    private int backgroundColor = -1;
    private String fontDescriptor;
    private String action = "";

    // ---- the page ----

    public AnnotSink getAnnotSink() {
        return sink;
    }

    public AnnotSink sink() {
        return sink;
    }

    public AnnotSink getPage() {
        return sink;
    }

    public AnnotSink getDocument() {
        return sink;
    }

    public PdfObjectWriter getPdfDocument() {
        return pdfDocument;
    }

    // ---- names and tree ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    /**
     * The part of the name after its last '.'.
     */
    public String getShortName() {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : name;
    }

    public void setParent(FormField parent) {
        this.parent = parent;
    }

    public FormField getParent() {
        return parent;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    // ---- state ----

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The annotation flags (/F); 4 is printable. */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public int getOrder() {
        return order;
    }

    public FieldStyle getAppearance() {
        return appearance;
    }

    /** Extra entries (such as "/DR ...") written into the field dictionary, or null. */
    public String getFontDescriptor() {
        return fontDescriptor;
    }

    public void setFontDescriptor(String entries) {
        this.fontDescriptor = entries;
    }

    /**
     * The opening of the field's additional-actions entry with its actions ("/AA << ...");
     * the caller writes the closing ">>".
     */
    public String toActionString() {
        return "/AA <<" + action;
    }

    public void setActionString(String action) {
        this.action = action != null ? action : "";
    }

    // ---- placement ----

    private Bounds bounds = new Bounds();

    /**
     * The rectangle as given to setBounds (page units, top-down).
     */
    public Bounds getBounds() {
        return new Bounds(bounds);
    }

    /**
     * Places the field: the rectangle (left, top, right, bottom in page units, top-down) is kept,
     * and its corners are turned into PDF coordinates of the page: x1, y1 (left, top), x2, y2
     * (right, bottom), and left, top, right, bottom of the normalized /Rect (top above bottom).
     * Without a page the rectangle is taken as PDF coordinates already.
     */
    public void setBounds(Bounds bounds) {
        this.bounds = new Bounds(bounds);
        if (sink != null && sink.pageCoordinates) {
            x1 = (int) Math.round(sink.toPdfX(bounds.left));
            y1 = (int) Math.round(sink.toPdfY(bounds.top));
            x2 = (int) Math.round(sink.toPdfX(bounds.right));
            y2 = (int) Math.round(sink.toPdfY(bounds.bottom));
        } else {
            x1 = bounds.left;
            y1 = bounds.top;
            x2 = bounds.right;
            y2 = bounds.bottom;
        }
        left = Math.min(x1, x2);
        right = Math.max(x1, x2);
        top = Math.max(y1, y2);
        bottom = Math.min(y1, y2);
    }

    // ---- output ----

    /**
     * Writes the field's objects; the base writes the dictionary through refresh.
     */
    public void write() {
        refresh();
    }

    public void writeObject() {
        write();
    }

    /**
     * Writes the field's annotation object; a plain field has none.
     */
    public void refresh() {
    }
}
