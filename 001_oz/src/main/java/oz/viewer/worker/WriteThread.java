/*
 * Writes a report on its own thread through a ProgressHandler built from the page manager, the
 * session's settings and closeOnly. It loads shape data when the context entry has shapes and
 * renders otherwise. Export cancellations and export errors go to handleFailure with no error
 * report; other failures mark the handler finished, finish it and report a code pair. The page
 * manager is marked not pending at the end.
 */
package oz.viewer.worker;

import app.core.BarcodeException;
import app.client.shape.ShapeDocument;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import app.handler.ResultHandler;
import app.handler.impl.ProgressHandler;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;

public class WriteThread extends Thread
{
    private boolean closeOnly;
    private PageManager document;
    private ShapeDocument session;

    public WriteThread(PageManager document, ShapeDocument session, boolean closeOnly)
    {
        this.document = document;
        this.session = session;
        this.closeOnly = closeOnly;
    }

    /**
     * Logs the exception, clears the active flag in the session settings and the pending state,
     * then finishes the handler; run clears pending once more afterwards.
     */
    private void handleFailure(BarcodeException e, ResultHandler handler)
    {
        BarcodeException.printStackTrace_Debug(e);

        this.session.settings.active = false;
        this.document.setPending(false);

        handler.finish();
    }

    public void run()
    {
        ResultHandler handler = new ProgressHandler(document,
            session.settings, closeOnly);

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
            handleFailure(ex, handler);
        }
        catch (ExportException ex)
        {
            handleFailure(ex, handler);
        }
        catch (BarcodeException ex)
        {
            // The handler was created as a ProgressHandler, so the cast holds; it is marked
            // finished before finish is called.
            BarcodeException.printStackTrace_Debug(ex);

            ((ProgressHandler) handler).setFinished(true);
            handler.finish();

            ErrorReporter.reportCodeDetail(1020050000, 1020070003,
                ErrorReporter.describe(ex));
        }
        catch (Throwable t)
        {
            BarcodeException.printStackTrace_Debug(t);

            ((ProgressHandler) handler).setFinished(true);
            handler.finish();

            // Out-of-memory errors get the same code pair as BarcodeException; any other throwable
            // gets a different second code.
            if (BarcodeException.isOutOfMemoryError(t))
            {
                ErrorReporter.reportCodeDetail(1020050000, 1020070003,
                    ErrorReporter.describe(t));
            }
            else
            {
                ErrorReporter.reportCodeDetail(1020050000, 1020220002,
                    ErrorReporter.describe(t));
            }
        }

        document.setPending(false);
    }

}
