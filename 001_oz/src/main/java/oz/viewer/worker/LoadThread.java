/*
 * Runs a report load for an export on its own thread. With skipLoad it only asks the
 * ExportController for its default export. Otherwise it loads shape data when the document's
 * context entry already has shapes and renders when it does not, both through an ErrorHandler
 * built from the page manager and the controller. Each caught failure first finishes the handler,
 * then reports an error code pair. At the end the page manager is marked as no longer pending.
 */
package oz.viewer.worker;

import app.core.BarcodeException;
import app.client.shape.ShapeDocument;
import oz.export2.ExportCanceledException;
import app.handler.ResultHandler;
import app.handler.impl.ErrorHandler;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageManager;

public class LoadThread extends Thread
{
    private boolean skipLoad;
    private ExportController view;
    private ShapeDocument session;
    private PageManager document;

    public LoadThread(PageManager document, ShapeDocument session, ExportController view, boolean skipLoad)
    {
        this.view = view;
        this.document = document;
        this.session = session;
        this.skipLoad = skipLoad;
    }

    public void run()
    {
        Object events = null;
        ResultHandler handler = new ErrorHandler(document, view);

        if (skipLoad)
        {
            view.exportDefault();
        }
        else
        {
            try
            {
                if (document.document.getContext().getEntry("").getShapes() != null)
                {
                    session.loadShapeData(handler);
                }
                else
                {
                    session.render(handler);
                }
            }
            catch (ExportCanceledException ex)
            {
                handler.finish();
                ErrorReporter.reportCodeDetail(1020060000, 1020070003,
                    ErrorReporter.describe(ex));
            }
            catch (BarcodeException ex)
            {
                handler.finish();
                ErrorReporter.reportCodeDetail(1020060000, 1020070003,
                    ErrorReporter.describe(ex));
            }
            catch (Throwable ex)
            {
                handler.finish();
                ErrorReporter.reportCodeDetail(1020060000, 1020220002,
                    ErrorReporter.describe(ex));
            }
        }

        events = null;

        document.setPending(false);
    }
}
