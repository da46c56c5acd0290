/*
 * Declares an empty class with no fields or methods.
 */
package oz.barcode;

public class BarcodeStub {}
