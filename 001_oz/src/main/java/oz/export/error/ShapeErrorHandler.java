package oz.export.error;

import app.core.BarcodeException;
import app.client.shape.ReportPage;

/**
 * Page error handler
 */
public class ShapeErrorHandler extends BaseErrorHandler {

    /**
     * Entry point for page errors; cancellation is rethrown by dispatch and everything else
     * reaches handle.
     */
    protected void handleShape(Throwable e, ReportPage shape) {
        super.dispatch(e, shape);
    }

    @Override
    protected void handle(Throwable e, Object o) {
        ReportPage shape = (ReportPage) o;
        checkShape(e, shape);
    }

    protected void checkShape(Throwable e, ReportPage shape) {
        // A null page is ignored; only auto-fit pages turn the error into a BarcodeException.
        if (shape == null) return;
        if (shape.document.getDocumentView().isAutoFit())
            throw new BarcodeException(e.getMessage());
    }

}
