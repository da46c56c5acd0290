/*
 * Exception for data module errors, built on BarcodeException; GetErrorMessageSuper returns the
 * message the superclass holds through getMessage.
 */
package oz.datamodule;

import app.core.BarcodeException;

public class DataModuleException extends BarcodeException {

    public DataModuleException(String msg) {
        this(msg, "", 0);
    }

    public DataModuleException(Throwable t, String prompt) {
        super(t, prompt);
    }

    public DataModuleException(String msg, String prompt, int code) {
        super(msg);
    }

    public String GetErrorMessageSuper() {
        return getMessage();
    }
}
