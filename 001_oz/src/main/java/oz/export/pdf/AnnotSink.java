package oz.export.pdf;

import java.io.UnsupportedEncodingException;

import app.core.Bounds;
import app.core.IntList;
import app.core.ObjectList;
import app.core.StringMap;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.DeflateStream;

/**
 * A content stream being drawn and the object that holds it: a page of the document (made by the
 * PageTree, with its annotations and form fields) or a form XObject such as the appearance of a
 * form field. Drawing calls append content-stream operators; the fonts, images and graphics
 * states they use become the stream's resources. finish writes the stream and its page or form
 * object.
 *
 * Page sinks draw in canvas coordinates (top-down, in canvas units times scale) unless
 * pageCoordinates is turned off; form sinks draw in PDF coordinates (bottom-up) of their box,
 * width by height.
 */
public class AnnotSink {

    /**
     * Places another form XObject inside begin/end: setPosition then setAppearance.
     */
    public class Placement {
        public void setAppearance(int formNumber) {
            setAppearanceRef(formNumber);
            String name = "Fm" + formNumber;
            double x = toPdfX(posX);
            double y = toPdfY(posY);
            writeOp("q 1 0 0 1 " + num(x) + " " + num(pageCoordinates ? y - placeHeight : y) + " cm /" + name + " Do Q");
        }
    }

    /** A page of the given document with the given object number (a new one when below 1). */
    public AnnotSink(PdfObjectWriter document, int objectNumber) {
        this.document = document;
        this.objectNumber = objectNumber;
        this.pageObjectNumber = objectNumber;
        this.isPage = true;
        this.pageCoordinates = true;
        initialize();
    }

    /** A form XObject of the given document. */
    public AnnotSink(PdfObjectWriter document) {
        this.document = document;
        this.isPage = false;
        this.pageCoordinates = false;
        initialize();
    }

    public int objectNumber;
    public int pageObjectNumber;
    /** Page width and height (or the form's box) in PDF units. */
    public int width = 595;
    public int height = 842;
    /** PDF units per canvas unit. */
    public double scale = 1.0;
    public boolean visible = true;
    public boolean printable = true;
    /** A form drawn only to be referred to (an appearance state); close writes it at once. */
    public boolean temporary;
    public boolean formXObject;
    /** True for the appearance stream of a form field. */
    public boolean appearance;
    public boolean pageCoordinates;
    /** The page's button widget appearance, when the document has page buttons. */
    public AnnotSink widget;
    public final Placement stream = new Placement();
    /** Fonts used by the stream (PdfFont). */
    public ObjectList fonts = new ObjectList(PdfFont.class);
    /** Annotations of the page (CustomAnnotation). */
    public ObjectList annotations = new ObjectList(CustomAnnotation.class);
    /** Form fields whose widgets are on the page. */
    public ObjectList fields = new ObjectList(FormField.class);

    protected PdfObjectWriter document;
    protected CachedMemoryStream content;
    protected boolean isPage;
    protected boolean finished;
    protected int contentNumber;
    /** Object numbers of form XObjects used (named Fm + number). */
    protected IntList forms = new IntList();
    /** Object numbers of images used (named Im + number). */
    protected IntList images = new IntList();
    /** Graphics states by name, as dictionaries. */
    protected StringMap states = new StringMap();
    protected ObjectList annotPages = new ObjectList(AnnotPage.class);
    protected IntList extraAnnots = new IntList();

    private double posX, posY, placeHeight;
    private PdfFont font;
    private double fontSize = 10;
    private boolean inText;

    public PdfObjectWriter getDocument() {
        return document;
    }

    public PdfObjectWriter getPdfDocument() {
        return document;
    }

    public boolean isPage() {
        return isPage;
    }

    public PdfFont getFont() {
        return font;
    }

    public double getFontSize() {
        return fontSize;
    }

    // ---- life cycle ----

    protected void initialize() {
        content = new CachedMemoryStream();
        openContent();
    }

    /** Starts the content; pages start with the graphics state saved. */
    public void openContent() {
        if (isPage) {
            writeOp("q");
        }
    }

    /** Ends the content and writes the content stream object of a page. */
    public void closeContent() {
        if (inText) {
            endText();
        }
        if (isPage) {
            writeOp("Q");
            contentNumber = writeStream(0, "", content);
        }
    }

    /** Makes sure the sink has its object number, so others can refer to it. */
    public void prepare() {
        if (objectNumber <= 0) {
            objectNumber = document.nextObjectNumber();
            if (isPage) {
                pageObjectNumber = objectNumber;
            }
        }
    }

    /** Writes a temporary form at once. */
    public void close() {
        finish();
    }

    /**
     * Writes the sink: the content stream and the page (with its fields and annotations) or the
     * form XObject. Later calls do nothing.
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        prepare();
        if (isPage) {
            // Fields may still draw into the page (placed appearances), so they come first.
            writeFields();
            closeContent();
            writePage();
        } else {
            closeContent();
            writeForm();
        }
    }

    /** Takes over another page's content, box and resources (for copies of a page). */
    public void copyFrom(AnnotSink source) {
        source.finish();
        this.isPage = source.isPage;
        this.width = source.width;
        this.height = source.height;
        this.scale = source.scale;
        this.contentNumber = source.contentNumber;
        this.fonts = source.fonts;
        this.forms = source.forms;
        this.images = source.images;
        this.states = source.states;
        this.annotPages = source.annotPages;
    }

    // ---- coordinates ----

    public double toPdfX(double x) {
        return pageCoordinates ? x * scale : x;
    }

    public double toPdfY(double y) {
        return pageCoordinates ? height - y * scale : y;
    }

    public double fromPdfX(double x) {
        return pageCoordinates ? x / scale : x;
    }

    public double fromPdfY(double y) {
        return pageCoordinates ? (height - y) / scale : y;
    }

    public double toCanvasX(double x) {
        return fromPdfX(x);
    }

    public double toCanvasY(double y) {
        return fromPdfY(y);
    }

    private double len(double d) {
        return pageCoordinates ? d * scale : d;
    }

    // ---- raw output ----

    protected static String num(double v) {
        return PdfUtil.doubleToString(v);
    }

    private void writeOp(String op) {
        byte[] b = PdfCanvas.toDefaultBytes(op);
        content.write(b, 0, b.length);
        content.writeByte('\n');
    }

    public void writeRaw(String text, int len) {
        writeOp(len < text.length() ? text.substring(0, len) : text);
    }

    public void writeRaw(String text) {
        writeOp(text);
    }

    // ---- placement of forms ----

    public void begin() {
        writeOp("q");
    }

    public void end() {
        writeOp("Q");
    }

    public void setPosition(double x, double y) {
        posX = x;
        posY = y;
    }

    /** The height of the form placed next, so its top lands on the position in page coordinates. */
    public void setPlacementHeight(double h) {
        placeHeight = h;
    }

    public void setAppearanceRef(int formNumber) {
        if (!has(forms, formNumber)) {
            forms.add(formNumber);
        }
    }

    /** Draws a form XObject into the box x, y, w, h. */
    public void drawForm(int formNumber, double x, double y, double w, double h) {
        setAppearanceRef(formNumber);
        drawXObject("Fm" + formNumber, x, y, w, h);
    }

    /** Draws an image XObject (object number) into the box x, y, w, h. */
    public void drawImage(int imageNumber, double x, double y, double w, double h) {
        if (!has(images, imageNumber)) {
            images.add(imageNumber);
        }
        drawXObject("Im" + imageNumber, x, y, w, h);
    }

    private void drawXObject(String name, double x, double y, double w, double h) {
        double px = toPdfX(x);
        double py = pageCoordinates ? toPdfY(y + h) : y;
        writeOp("q " + num(len(w)) + " 0 0 " + num(len(h)) + " " + num(px) + " " + num(py) + " cm /" + name + " Do Q");
    }

    /**
     * Draws the appearance of an annotation copied from a source page, registered through
     * addAnnotPage: the named form is placed at x, y scaled by sx, sy.
     */
    public void addAnnotation(String name, double x, double y, double sx, double sy, double printWidth) {
        writeOp("q " + num(sx * scale) + " 0 0 " + num(sy * scale) + " " + num(toPdfX(x)) + " " + num(toPdfY(y)) + " cm /"
                + PdfUtil.escapeName(name) + " Do Q");
    }

    /**
     * Draws a form named in the resources (such as an imported page) with its top left corner at
     * x, y, scaled by sx, sy; formHeight is the form's own height.
     */
    public void placeNamedForm(String name, double x, double y, double sx, double sy, double formHeight) {
        double px = toPdfX(x);
        double py = pageCoordinates ? toPdfY(y) - formHeight * sy * scale : y;
        writeOp("q " + num(sx * scale) + " 0 0 " + num(sy * scale) + " " + num(px) + " " + num(py) + " cm /" + PdfUtil.escapeName(name) + " Do Q");
    }

    public void addAnnotPage(AnnotPage page) {
        if (annotPages.indexOf(page) < 0) {
            annotPages.add(page);
        }
    }

    /** An annotation object written elsewhere, listed in the page's /Annots. */
    public void addAnnotationRef(int number) {
        extraAnnots.add(number);
    }

    private static boolean has(IntList list, int value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == value) {
                return true;
            }
        }
        return false;
    }

    // ---- graphics state ----

    public void saveState() {
        writeOp("q");
    }

    public void restoreState() {
        writeOp("Q");
    }

    public void setLineWidth(double w) {
        writeOp(num(len(w)) + " w");
    }

    public void setLineCap(int cap) {
        writeOp(cap + " J");
    }

    public void setLineJoin(int join) {
        writeOp(join + " j");
    }

    public void setMiterLimit(double limit) {
        writeOp(num(limit) + " M");
    }

    /** A dash pattern in canvas units; an empty or null pattern draws solid lines. */
    public void setDash(double[] pattern, double phase) {
        StringBuilder sb = new StringBuilder("[");
        if (pattern != null) {
            for (int i = 0; i < pattern.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(num(len(pattern[i])));
            }
        }
        sb.append("] ").append(num(len(phase))).append(" d");
        writeOp(sb.toString());
    }

    public void setStrokeColor(double r, double g, double b) {
        writeOp(num(r) + " " + num(g) + " " + num(b) + " RG");
    }

    public void setOutlineColor(double r, double g, double b) {
        setStrokeColor(r, g, b);
    }

    public void setFillColor(double r, double g, double b) {
        writeOp(num(r) + " " + num(g) + " " + num(b) + " rg");
    }

    /** Transparency for filling and stroking, 0 (clear) to 1 (opaque). */
    public void setAlpha(double fill, double stroke) {
        String name = "GS" + Math.round(fill * 1000) + "_" + Math.round(stroke * 1000);
        if (!states.containsKey(name)) {
            states.put(name, "<< /Type /ExtGState /ca " + num(fill) + " /CA " + num(stroke) + " >>");
        }
        writeOp("/" + name + " gs");
    }

    /** Multiplies the transformation matrix (PDF units). */
    public void concat(double a, double b, double c, double d, double e, double f) {
        writeOp(num(a) + " " + num(b) + " " + num(c) + " " + num(d) + " " + num(e) + " " + num(f) + " cm");
    }

    // ---- paths ----

    public void moveTo(double x, double y) {
        writeOp(num(toPdfX(x)) + " " + num(toPdfY(y)) + " m");
    }

    public void lineTo(double x, double y) {
        writeOp(num(toPdfX(x)) + " " + num(toPdfY(y)) + " l");
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        writeOp(num(toPdfX(x1)) + " " + num(toPdfY(y1)) + " " + num(toPdfX(x2)) + " " + num(toPdfY(y2)) + " "
                + num(toPdfX(x3)) + " " + num(toPdfY(y3)) + " c");
    }

    public void closePath() {
        writeOp("h");
    }

    /** A rectangle from its corner and size. */
    public void rectangle(double x, double y, double w, double h) {
        double px = toPdfX(x);
        double py = pageCoordinates ? toPdfY(y + h) : y;
        writeOp(num(px) + " " + num(py) + " " + num(len(w)) + " " + num(len(h)) + " re");
    }

    /** A rectangle from two corners. */
    public void drawRect(double x1, double y1, double x2, double y2) {
        rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** An ellipse inside the box, as four Bézier curves. */
    public void ellipse(double x, double y, double w, double h) {
        final double k = 0.5522847498;
        double rx = w / 2, ry = h / 2, cx = x + rx, cy = y + ry;
        moveTo(cx + rx, cy);
        curveTo(cx + rx, cy + ry * k, cx + rx * k, cy + ry, cx, cy + ry);
        curveTo(cx - rx * k, cy + ry, cx - rx, cy + ry * k, cx - rx, cy);
        curveTo(cx - rx, cy - ry * k, cx - rx * k, cy - ry, cx, cy - ry);
        curveTo(cx + rx * k, cy - ry, cx + rx, cy - ry * k, cx + rx, cy);
        closePath();
    }

    public void fill() {
        writeOp("f");
    }

    public void fillEvenOdd() {
        writeOp("f*");
    }

    public void stroke() {
        writeOp("S");
    }

    public void fillStroke() {
        writeOp("B");
    }

    public void fillAndStroke() {
        fillStroke();
    }

    public void endPath() {
        writeOp("n");
    }

    /** Intersects the clip with the current path; the path is still to be ended. */
    public void clip() {
        writeOp("W");
    }

    /** Intersects the clip with the current path and ends it. */
    public void clipPath() {
        writeOp("W n");
    }

    // ---- text ----

    public void beginText() {
        if (!inText) {
            writeOp("BT");
            inText = true;
        }
    }

    public void endText() {
        if (inText) {
            writeOp("ET");
            inText = false;
        }
    }

    /**
     * Selects a font: name, style bits (1 bold, 2 italic), size, charset (0 Western, 129 Korean,
     * 128 Japanese, 134 and 136 Chinese, 65534 Unicode), horizontal scale in percent; underline
     * and strike-out are drawn by the caller.
     */
    public void setFontStyle(String name, int style, int size, int charset, int scaling, boolean underline, boolean strike) {
        setFont(name, style, (double) size, charset, scaling, false);
    }

    public void setFont(String name, boolean bold, int size, boolean italic, int scaling, boolean underline, boolean strike) {
        setFont(name, (bold ? 1 : 0) | (italic ? 2 : 0), (double) size, 0, scaling, false);
    }

    /**
     * Selects a font through the document's font registry and makes it a resource of the stream.
     */
    public PdfFont setFont(String name, int style, double size, int charset, int scaling, boolean embed) {
        FontRegistry registry = document.getResources();
        registry.selectFont(name, style, charset, embed, embed);
        PdfFont entry = registry.getCurrent();
        useFont(entry, size);
        writeOp((scaling > 0 ? scaling : 100) + " Tz");
        return entry;
    }

    /** Makes the entry the current font of the stream at the given size (canvas units). */
    public void useFont(PdfFont entry, double size) {
        if (fonts.indexOf(entry) < 0) {
            fonts.add(entry);
        }
        font = entry;
        fontSize = size;
        writeOp("/" + entry.resourceName + " " + num(len(size)) + " Tf");
    }

    /** Character and word spacing in canvas units. */
    public void setSpacing(double charSpacing, double wordSpacing) {
        writeOp(num(len(charSpacing)) + " Tc " + num(len(wordSpacing)) + " Tw");
    }

    /** 0 fill, 1 stroke, 2 fill and stroke, 3 invisible. */
    public void setTextRenderMode(int mode) {
        writeOp(mode + " Tr");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2 + 2);
        sb.append('<');
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return sb.append('>').toString();
    }

    /**
     * Shows encoded text with its baseline starting at x, y, turned by angle degrees
     * (counter-clockwise) and scaled horizontally by scaling percent. In a form the point is
     * taken from the middle of the box, so y moves the text up from its centred baseline.
     */
    public void showText(double x, double y, double angle, byte[] bytes, int scaling) {
        double px, py;
        if (pageCoordinates) {
            px = toPdfX(x);
            py = toPdfY(y);
        } else {
            px = x;
            py = y + (height - fontSize) / 2 + fontSize * 0.22;
        }
        boolean open = !inText;
        beginText();
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad), s = Math.sin(rad);
        double h = (scaling > 0 ? scaling : 100) / 100.0;
        writeOp(num(c * h) + " " + num(s * h) + " " + num(-s) + " " + num(c) + " " + num(px) + " " + num(py) + " Tm");
        writeOp(hex(bytes) + " Tj");
        if (open) {
            endText();
        }
    }

    /** Encodes the text for the current font and shows it. */
    public void showText(double x, double y, double angle, String text, int scaling) {
        showText(x, y, angle, font != null ? font.encode(text) : PdfCanvas.toDefaultBytes(text), scaling);
    }

    /**
     * Shows encoded text inside a box of the form (left, top, right, bottom as PDF coordinates
     * of its lower and upper edge), aligned horizontally 0 left, 1 centre, 2 right and
     * vertically 0 top, 1 middle, 2 bottom.
     */
    public void drawBytes(Bounds box, byte[] bytes, int hAlign, int vAlign) {
        double textWidth = 0;
        if (font != null) {
            textWidth = font.textWidth(decode(bytes), fontSize);
        }
        double lo = Math.min(box.top, box.bottom), hi = Math.max(box.top, box.bottom);
        double x = box.left;
        if (hAlign == 1) {
            x = box.left + (box.right - box.left - textWidth) / 2;
        } else if (hAlign == 2) {
            x = box.right - textWidth;
        }
        double y;
        if (vAlign == 0) {
            y = hi - fontSize * 0.8;
        } else if (vAlign == 2) {
            y = lo + fontSize * 0.2;
        } else {
            y = (lo + hi) / 2 - fontSize * 0.3;
        }
        boolean open = !inText;
        beginText();
        writeOp("1 0 0 1 " + num(toPdfX(x)) + " " + num(pageCoordinates ? toPdfY(y) : y) + " Tm");
        writeOp(hex(bytes) + " Tj");
        if (open) {
            endText();
        }
    }

    private String decode(byte[] bytes) {
        try {
            if (font != null && font.multiByte) {
                return new String(bytes, "UTF-16BE");
            }
            return new String(bytes, "Cp1252");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    // ---- writing ----

    private int writeStream(int number, String dictEntries, CachedMemoryStream data) {
        CachedMemoryStream packed = data;
        boolean deflate = document.getResolution() == 1 || document.compressContent;
        if (deflate) {
            packed = new CachedMemoryStream();
            DeflateStream def = new DeflateStream(packed);
            def.copyFrom(data, 0, data.getSize());
            def.flush();
        }
        number = document.beginObject(number);
        document.encodeStream(number, packed);
        if (dictEntries.length() > 0) {
            document.writeLine(dictEntries);
        }
        if (deflate) {
            document.writeLine("/Filter /FlateDecode");
        }
        document.writeLine("/Length " + packed.getSize());
        document.endDict();
        document.beginStream();
        document.output.copyFrom(packed, 0, packed.getSize());
        document.endStream();
        document.endObj();
        return number;
    }

    /** The resource dictionary of the stream. */
    protected String resources() {
        StringBuilder sb = new StringBuilder("<< /ProcSet [/PDF /Text /ImageB /ImageC /ImageI]");
        if (fonts.size() > 0) {
            sb.append(" /Font <<");
            for (int i = 0; i < fonts.size(); i++) {
                PdfFont f = (PdfFont) fonts.get(i);
                sb.append(" /").append(f.resourceName).append(' ').append(f.objectNumber).append(" 0 R");
            }
            sb.append(" >>");
        }
        if (forms.size() > 0 || images.size() > 0 || annotPages.size() > 0) {
            sb.append(" /XObject <<");
            for (int i = 0; i < forms.size(); i++) {
                sb.append(" /Fm").append(forms.get(i)).append(' ').append(forms.get(i)).append(" 0 R");
            }
            for (int i = 0; i < images.size(); i++) {
                sb.append(" /Im").append(images.get(i)).append(' ').append(images.get(i)).append(" 0 R");
            }
            sb.append(annotPages.size() > 0 ? "\n" : "");
            if (annotPages.size() > 0) {
                // AnnotPage writes its names straight to the document, so the dictionary is closed there.
                return sb.toString();
            }
            sb.append(" >>");
        }
        appendStates(sb);
        sb.append(" >>");
        return sb.toString();
    }

    private void appendStates(StringBuilder sb) {
        if (states.size() > 0) {
            sb.append(" /ExtGState <<");
            for (Object key : states.keySet()) {
                sb.append(" /").append(key).append(' ').append(states.get(key));
            }
            sb.append(" >>");
        }
    }

    private void writeResources() {
        String res = resources();
        document.writeRaw("/Resources ");
        document.writeRaw(res);
        if (annotPages.size() > 0) {
            for (int i = 0; i < annotPages.size(); i++) {
                ((AnnotPage) annotPages.get(i)).writeAnnots(document);
            }
            document.writeRaw(" >>");
            StringBuilder sb = new StringBuilder();
            appendStates(sb);
            document.writeRaw(sb.toString());
            document.writeRaw(" >>");
        }
        document.newLine();
    }

    private void writeForm() {
        document.beginObject(objectNumber);
        document.writeLine("/Type /XObject /Subtype /Form /FormType 1");
        document.writeLine("/BBox [0 0 " + width + " " + height + "]");
        writeResources();
        CachedMemoryStream packed = content;
        boolean deflate = document.getResolution() == 1 || document.compressContent;
        if (deflate) {
            packed = new CachedMemoryStream();
            DeflateStream def = new DeflateStream(packed);
            def.copyFrom(content, 0, content.getSize());
            def.flush();
            document.writeLine("/Filter /FlateDecode");
        }
        document.encodeStream(objectNumber, packed);
        document.writeLine("/Length " + packed.getSize());
        document.endDict();
        document.beginStream();
        document.output.copyFrom(packed, 0, packed.getSize());
        document.endStream();
        document.endObj();
        content.reset();
    }

    private final IntList annots = new IntList();

    private void writeFields() {
        // Fields and annotations get their numbers first, so they can refer to each other.
        for (int i = 0; i < fields.size(); i++) {
            FormField f = (FormField) fields.get(i);
            if (f.objectNumber <= 0) {
                f.objectNumber = document.nextObjectNumber();
            }
        }
        for (int i = 0; i < fields.size(); i++) {
            FormField f = (FormField) fields.get(i);
            if (f instanceof FormFieldNode && f.parent instanceof FormFieldNode) {
                continue; // written by its parent node
            }
            f.writeObject();
            if (!(f instanceof FormFieldNode) && !(f instanceof ChoiceField) && !(f instanceof FieldTreeNode)) {
                annots.add(f.objectNumber);
            }
        }
        for (int i = 0; i < annotations.size(); i++) {
            CustomAnnotation a = (CustomAnnotation) annotations.get(i);
            a.refresh();
            a.writeObject();
            annots.add(a.pageNumber);
        }
        for (int i = 0; i < extraAnnots.size(); i++) {
            annots.add(extraAnnots.get(i));
        }
        if (widget != null) {
            widget.finish();
        }
    }

    private void writePage() {

        document.beginObject(objectNumber);
        document.writeLine("/Type /Page");
        document.writeLine("/Parent " + document.getPageTreeNumber() + " 0 R");
        document.writeLine("/MediaBox [0 0 " + width + " " + height + "]");
        writeResources();
        document.writeLine("/Contents " + contentNumber + " 0 R");
        if (annots.size() > 0) {
            StringBuilder sb = new StringBuilder("/Annots [");
            for (int i = 0; i < annots.size(); i++) {
                sb.append(annots.get(i)).append(" 0 R ");
            }
            document.writeLine(sb.append(']').toString());
        }
        document.end();
        content.reset();
    }
}
