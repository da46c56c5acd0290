package oz.export.document;

import java.io.FileNotFoundException;

import common.io.vfs.VirtualFileOutputStream;
import oz.export.elements.ElementRegistry;
import oz.export.elements.PageLayout;
import oz.export.elements.SelectionState;

/**
 * Collects a docx document as sections (one per page layout) holding one element registry per
 * page, and hands it to DocxWriter when the file is written. Sizes and margins are in twips.
 */
public class DocumentExporter {
    private SelectionState document;
    private PageLayout section;
    private ElementRegistry table;
    private String fileName = "";
    private double pageWidth;
    private boolean duplex;

    public DocumentExporter() {
        this.document = new SelectionState();
    }

    public void begin() {
        this.document = new SelectionState();
        this.section = null;
        this.table = null;
    }

    /** Adds a section; it takes the page width set before it. */
    public void addPage() {
        this.section = this.document.addMarker();
        this.section.setPageLeft(this.pageWidth);
        this.table = null;
    }

    /** Starts the registry that receives the elements of the next page. */
    public void addTable() {
        if (this.section == null) {
            addPage();
        }
        this.table = this.section.addItem();
    }

    public void endColumn() {
        this.table = null;
    }

    public void endHeader() {
        this.table = null;
        this.section = null;
    }

    /** Duplex documents keep separate first-page header and footer parts. */
    public void endFooter() {
        this.document.setLocked(this.duplex);
    }

    public void setPageWidth(double width) {
        this.pageWidth = width;
        if (this.section != null) {
            this.section.setPageLeft(width);
        }
    }

    public void setPageHeight(double height) {
        if (this.section != null) {
            this.section.setPageTop(height);
        }
    }

    /** side: 1 left, 2 right, 3 top, 4 bottom. */
    public void setMargin(int side, double value) {
        if (this.section != null) {
            this.section.setBorder(side, value);
        }
    }

    public void setLandscape(boolean landscape) {
        if (this.section != null) {
            this.section.setVisible(landscape);
        }
    }

    public void setPageKind(int kind) {
        if (this.section != null) {
            this.section.setCopies(kind);
        }
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public SelectionState getDocument() {
        return this.document;
    }

    public PageLayout getSection() {
        return this.section;
    }

    public ElementRegistry getTable() {
        if (this.table == null) {
            addTable();
        }
        return this.table;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        VirtualFileOutputStream out = null;
        try {
            out = new VirtualFileOutputStream(this.fileName);
        } catch (FileNotFoundException ex) {
            throw new IllegalStateException("Cannot open output file: " + this.fileName, ex);
        }
        writeTo(out);
    }

    public void writeTo(VirtualFileOutputStream out) {
        new DocxWriter().writeDocument(this.fileName, out, this.document);
    }
}
