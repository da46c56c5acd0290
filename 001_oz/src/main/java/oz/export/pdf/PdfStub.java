/*
 * Declares an empty class with no fields or methods.
 */
package oz.export.pdf;

public class PdfStub {
}
