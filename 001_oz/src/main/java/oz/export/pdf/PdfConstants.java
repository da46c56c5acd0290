/*
 * An empty package-private class with no members or behaviour.
 */
package oz.export.pdf;

class PdfConstants {

}
