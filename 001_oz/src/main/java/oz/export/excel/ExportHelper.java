/*
 * Declares an empty package-private class with no fields or methods.
 */
package oz.export.excel;

class ExportHelper {
}
