/*
 * Barcode exception subtype that only forwards its message to BarcodeException.
 */
package oz.util;

import app.core.BarcodeException;

public class FormatException extends BarcodeException {

    public FormatException(String s) {
        super(s);
    }

}
