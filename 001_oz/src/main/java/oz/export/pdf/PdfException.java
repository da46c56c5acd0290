/*
 * Export failures are raised as an Error, so catch blocks for Exception do not catch them.
 */
package oz.export.pdf;

/**
 * PDF导出异常
 */

public class PdfException extends Error {

    public PdfException(String message){
        super(message);
    }
}
