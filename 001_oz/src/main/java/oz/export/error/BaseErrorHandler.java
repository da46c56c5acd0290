/*
 * Routes a caught throwable: null is ignored, an ExportCanceledException goes to rethrow so the
 * cancellation escapes, and anything else goes to handle, which does nothing here so subclasses
 * decide.
 */
package oz.export.error;

import oz.export2.ExportCanceledException;

/**
 * Common handler
 */
public class BaseErrorHandler {

    protected void dispatch(Throwable e, Object o) {
        if (e != null) {
            if (e instanceof ExportCanceledException) { //with cancel
                rethrow((ExportCanceledException) e, o);
            } else
                handle(e, o);
        }
    }

    protected void rethrow(ExportCanceledException e, Object o) {
        throw e;
    }

    protected void handle(Throwable e, Object o) {
    }

}
