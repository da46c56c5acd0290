/*
 * Carries either a wrapped throwable or a message text, plus a fatal flag that is true unless a
 * constructor taking the flag sets it.
 */
package oz.viewer.error;

import app.core.BarcodeException;

/**
 * Viewer exception wrapping a cause or a message.
 */
public class ReportableException extends BarcodeException {
    
		/**
		 * Public and mutable, so callers can read or change the flag after construction.
		 */
		public boolean fatal = true;
	
    /**
     * Constructor.
     */
    public ReportableException(Throwable e) {
        super(e);
    }

    /**
     * Constructor.
     */
    public ReportableException(Throwable e, String msg) {
        super(e);
        // The message is stored with a leading newline, e.g. "disk full" becomes "\ndisk full".
        SetErrorMessage("\n" + msg);
    }
    
    /**
     * Constructor.
     */
    public ReportableException(Throwable e, boolean fatal) {
        super(e);
    	this.fatal = fatal;
   }

    /**
     * Constructor.
     */
    public ReportableException(String m) {
        super();
        SetErrorMessage(m);
    }

    /**
     * Constructor.
     */
    public ReportableException(String m, boolean fatal) {
        super();
        SetErrorMessage(m);
    	this.fatal = fatal;
   }

    /**
     * Returns the wrapped cause.
     */
    @Override
    public Throwable getInnerException() {
        return getCause();
    }

}
