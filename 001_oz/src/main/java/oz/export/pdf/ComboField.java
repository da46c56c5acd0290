package oz.export.pdf;

import app.core.ObjectList;

/**
 * A combo box (or list box) field: a choice widget with its items (/Opt) and the selected value.
 */
public class ComboField extends FormField2 {
    private final ObjectList items = new ObjectList(String.class);
    private String selected;
    private boolean editable;
    private boolean list;

    public ComboField(AnnotSink page, String name, boolean editable, boolean list) {
        super(page, name);
        setName(name);
        this.editable = editable;
        this.list = list;
        page.getDocument().getAcroForm().addAnnotation(name, this);
    }

    public int addItem(String item, boolean isSelected) {
        items.add(item);
        if (isSelected) {
            selected = item;
        }
        return items.size() - 1;
    }

    @Override
    public void refresh() {
        PdfObjectWriter document = getPage().getDocument();
        AnnotSink buffer = new AnnotSink(document);
        buffer.width = Math.abs(right - left);
        buffer.height = Math.abs(top - bottom);
        int bg = getBackgroundColor();
        if (bg != -1) {
            buffer.setFillColor(((bg >> 16) & 0xff) / 255.0, ((bg >> 8) & 0xff) / 255.0, (bg & 0xff) / 255.0);
            buffer.rectangle(0, 0, buffer.width, buffer.height);
            buffer.fill();
        }
        if (order != -1) {
            buffer.setStrokeColor(((order >> 16) & 0xff) / 255.0, ((order >> 8) & 0xff) / 255.0, (order & 0xff) / 255.0);
            buffer.rectangle(0.5, 0.5, buffer.width - 1, buffer.height - 1);
            buffer.stroke();
        }
        buffer.writeRaw("/Tx BMC");
        buffer.saveState();
        buffer.rectangle(1, 1, buffer.width - 2, buffer.height - 2);
        buffer.clipPath();
        int c = annotations.getColor();
        buffer.setFillColor(((c >> 16) & 0xff) / 255.0, ((c >> 8) & 0xff) / 255.0, (c & 0xff) / 255.0);
        buffer.setFont(annotations.getName(), annotations.isBold(), annotations.getSize(), annotations.isItalic(), 100, false, false);
        fontName = buffer.getFont().resourceName;
        if (selected != null) {
            buffer.showText(2.0, 0.0, 0.0, buffer.getFont().encode(selected), 100);
        }
        buffer.restoreState();
        buffer.writeRaw("EMC");
        buffer.finish();
        ObjectList fonts = document.getAcroForm().getFonts();
        if (fonts.indexOf(buffer.getFont()) < 0) {
            fonts.add(buffer.getFont());
        }

        objectNumber = document.beginObject(objectNumber);
        document.writeLine("/Type /Annot /Subtype /Widget /FT /Ch");
        if (parent != null && parent.objectNumber > 0) {
            document.writeLine("/Parent " + parent.objectNumber + " 0 R");
        }
        document.writeLine("/Rect [" + left + " " + bottom + " " + right + " " + top + "]");
        document.writeLine("/P " + getPage().objectNumber + " 0 R");
        document.writeLine("/F " + getFlags());
        document.write("/T (");
        document.write(PdfUtil.escapeString(document.encrypt(objectNumber, PdfUtil.toUnicodeBytes(getShortName()))));
        document.writeLine(")");
        int ff = 0;
        if (isReadOnly()) {
            ff |= 1;
        }
        if (!list) {
            ff |= 1 << 17;
            if (editable) {
                ff |= 1 << 18;
            }
        }
        document.writeLine("/Ff " + ff);
        document.write("/Opt [");
        for (int i = 0; i < items.size(); i++) {
            document.write("(");
            document.write(PdfUtil.escapeString(document.encrypt(objectNumber, PdfUtil.toUnicodeBytes((String) items.get(i)))));
            document.write(") ");
        }
        document.writeLine("]");
        if (selected != null) {
            document.write("/V (");
            document.write(PdfUtil.escapeString(document.encrypt(objectNumber, PdfUtil.toUnicodeBytes(selected))));
            document.writeLine(")");
        }
        document.write("/DA (");
        document.write(PdfUtil.escapeString(document.encrypt(objectNumber, "/" + fontName + " " + annotations.getSize() + " Tf "
                + PdfUtil.doubleToString(((c >> 16) & 0xff) / 255.0) + " " + PdfUtil.doubleToString(((c >> 8) & 0xff) / 255.0) + " "
                + PdfUtil.doubleToString((c & 0xff) / 255.0) + " rg")));
        document.writeLine(")");
        document.writeLine("/AP << /N " + buffer.objectNumber + " 0 R >>");
        document.end();
    }
}
