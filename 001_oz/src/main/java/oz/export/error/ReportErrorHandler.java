/*
 * Treats non-cancel errors by first running the page check in ShapeErrorHandler and then reporting
 * them through ErrorReporter.
 */
package oz.export.error;

import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.resource.Messages;

/**
 * Error handler that also reports the error.
 */
public class ReportErrorHandler extends ShapeErrorHandler {

    @Override
    protected void handle(Throwable e, Object o) {
        // super.handle casts o to ReportPage and may throw a BarcodeException for an auto-fit
        // page, in which case reportError is not reached.
        super.handle(e, o);
        reportError(e);
    }

    protected boolean shouldReport() {
        // Always false here, so reportError takes the code-detail branch unless a subclass
        // overrides this.
        return false;
    }


    protected void reportViewerError(ReportableException b) {
        ErrorReporter.sendRemoteError(
            String.valueOf(1020090000), ErrorReporter.describe(b), "", "", true);
    }

    protected void reportError(Throwable e) {
        if (shouldReport() && e instanceof ReportableException)
            reportViewerError((ReportableException) e);
        else {
            ErrorReporter.reportCodeDetail(1020090000, 1020090012,
                Messages.getMessage("61158"));
        }
    }

}
