package oz.export.pdf;

/**
 * A PDF action dictionary. Actions are attached to the document by ActionRegistry and written as
 * their own objects; next chains a further action through /Next.
 */
public abstract class Action {
    protected int objectNumber;
    protected Action next;
    private PdfObjectWriter document;

    public void setDocument(PdfObjectWriter document) {
        this.document = document;
    }

    public PdfObjectWriter getDocument() {
        return document;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    /**
     * Writes the action object; its object number must be known before actions that link to it
     * are written.
     */
    public abstract void write();
}
