package oz.export.pdf;

/**
 * A named node of the form's field tree that has no widget of its own: it holds child fields and
 * nodes and is written as a field dictionary with /T, /Parent and /Kids. Nodes are made by the
 * AcroForm with an object number reserved in advance, so children can refer to them.
 */
public class FieldTreeNode extends FormField {
    private final AnnotationList kids = new AnnotationList();

    public FieldTreeNode(int objectNumber, String name) {
        super((AnnotSink) null, name);
        this.objectNumber = objectNumber;
    }

    /**
     * The node under this one named by a dotted path, or null.
     */
    public FieldTreeNode find(String path) {
        String shortName = path;
        String remaining = "";
        int dot = path.indexOf('.');
        if (dot >= 0) {
            shortName = path.substring(0, dot);
            remaining = path.substring(dot + 1);
        }
        for (int i = 0; i < kids.size(); i++) {
            FormField kid = kids.get(i);
            if (kid instanceof FieldTreeNode && kid.getShortName().equals(shortName)) {
                return remaining.length() == 0 ? (FieldTreeNode) kid : ((FieldTreeNode) kid).find(remaining);
            }
        }
        return null;
    }

    /**
     * Like find, creating missing nodes along the path.
     */
    public FieldTreeNode getOrCreate(String path) {
        String shortName = path;
        String remaining = "";
        int dot = path.indexOf('.');
        if (dot >= 0) {
            shortName = path.substring(0, dot);
            remaining = path.substring(dot + 1);
        }
        FieldTreeNode node = null;
        for (int i = 0; i < kids.size(); i++) {
            FormField kid = kids.get(i);
            if (kid instanceof FieldTreeNode && kid.getShortName().equals(shortName)) {
                node = (FieldTreeNode) kid;
                break;
            }
        }
        if (node == null) {
            node = new FieldTreeNode(0, shortName);
            add(node);
        }
        return remaining.length() == 0 ? node : node.getOrCreate(remaining);
    }

    public void add(FormField field) {
        if (kids.indexOf(field) < 0) {
            field.setParent(this);
            kids.add(field);
        }
    }

    /**
     * Adds the kids to the list; with flatten, nodes are replaced by their leaves.
     */
    public void collect(String path, AnnotationList list, boolean flatten) {
        if (path != null && path.length() > 0) {
            FieldTreeNode node = find(path);
            if (node != null) {
                node.collect("", list, flatten);
            }
            return;
        }
        for (int i = 0; i < kids.size(); i++) {
            FormField kid = kids.get(i);
            if (flatten && kid instanceof FieldTreeNode) {
                ((FieldTreeNode) kid).collect("", list, flatten);
            } else {
                list.add(kid);
            }
        }
    }

    /**
     * Writes the child nodes first (so their numbers are known), then this node. The widgets
     * among the kids are written with their pages and must have their numbers by then.
     */
    @Override
    public void write() {
        for (int i = 0; i < kids.size(); i++) {
            if (kids.get(i) instanceof FieldTreeNode) {
                FieldTreeNode node = (FieldTreeNode) kids.get(i);
                PdfObjectWriter doc = docOf(this);
                if (doc != null && node.objectNumber <= 0) {
                    node.objectNumber = doc.nextObjectNumber();
                }
                node.write();
            }
        }
        write(docOf(this));
    }

    private PdfObjectWriter document;

    /** The document the node is written to; set by the AcroForm before writing. */
    public void setWriter(PdfObjectWriter document) {
        this.document = document;
    }

    private static PdfObjectWriter docOf(FieldTreeNode node) {
        for (FormField f = node; f != null; f = f.parent) {
            if (f instanceof FieldTreeNode && ((FieldTreeNode) f).document != null) {
                return ((FieldTreeNode) f).document;
            }
            if (f.getPdfDocument() != null) {
                return f.getPdfDocument();
            }
        }
        return null;
    }

    private void write(PdfObjectWriter doc) {
        if (doc == null) {
            return;
        }
        for (int i = 0; i < kids.size(); i++) {
            if (kids.get(i) instanceof FieldTreeNode && kids.get(i) != this && ((FieldTreeNode) kids.get(i)).objectNumber <= 0) {
                ((FieldTreeNode) kids.get(i)).objectNumber = doc.nextObjectNumber();
            }
        }
        objectNumber = doc.beginObject(objectNumber);
        doc.writeRaw("/T (");
        doc.writeText(PdfUtil.escapeString(doc.encrypt(objectNumber, PdfUtil.toUnicodeBytes(getShortName()))));
        doc.writeLine(")");
        if (parent != null && parent.objectNumber > 0) {
            doc.writeRaw("/Parent ");
            doc.writeText(PdfUtil.intToString(parent.objectNumber));
            doc.writeLine(" 0 R");
        }
        doc.writeRaw("/Kids [");
        for (int i = 0; i < kids.size(); i++) {
            doc.writeText(PdfUtil.intToString(kids.get(i).objectNumber));
            doc.writeRaw(" 0 R ");
        }
        doc.writeLine("]");
        doc.endDict();
        doc.endObj();
    }
}
