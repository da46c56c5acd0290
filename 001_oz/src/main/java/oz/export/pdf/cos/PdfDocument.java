package oz.export.pdf.cos;

import java.io.IOException;

import oz.export.stream.CachedMemoryStream;

/**
 * A PDF file to be edited: parse reads it, getReader gives the parsed document.
 */
public class PdfDocument {
    private final CachedMemoryStream source;
    private final String password;
    private CosPage reader;

    public PdfDocument(CachedMemoryStream source, String password) {
        this.source = source;
        this.password = password;
    }

    /**
     * Reads the file; encrypted files are refused since they cannot be decrypted here.
     */
    public void parse() throws IOException {
        PdfWriterCore core = new PdfWriterCore(source, password);
        core.finish();
        reader = core.getDocument();
    }

    public CosPage getReader() {
        return reader;
    }
}
