package oz.export.pdf.cos;

import java.io.IOException;

import oz.export.stream.CachedMemoryStream;

/**
 * Reads a source PDF for reuse in an export: the constructor parses the stream, finish checks
 * that the document can be used and getDocument returns it.
 */
public class PdfWriterCore {
    private final CosPage document;
    private final String password;

    public PdfWriterCore(CachedMemoryStream stream, String password) throws IOException {
        this.password = password;
        this.document = new CosPage(stream.toByteArray());
        this.document.parse();
    }

    /**
     * Encrypted source documents cannot be read here, so they are refused.
     */
    public void finish() throws IOException {
        if (document.isEncrypted()) {
            throw new IOException("Encrypted source documents are not supported");
        }
        if (document.getCatalog() == null) {
            throw new IOException("No document catalog");
        }
    }

    public CosPage getDocument() {
        return document;
    }
}
