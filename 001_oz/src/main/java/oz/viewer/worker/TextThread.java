/*
 * Produces a text result on its own thread. A CollectingHandler built from the page manager, the
 * print controller and the given text receives either the loaded shape data, when the context
 * entry has shapes, or a fresh render. Each caught failure finishes the handler and reports a code
 * pair, after which the handler is disposed and the page manager marked as not pending.
 */
package oz.viewer.worker;

import java.io.IOException;
import app.core.BarcodeException;
import app.client.shape.ShapeDocument;
import app.handler.ResultHandler;
import app.handler.impl.CollectingHandler;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.print.PrintController;

public class TextThread extends Thread
{
    private String text;
    private PageManager document;
    private PrintController view;
    private ShapeDocument session;

    public TextThread(PageManager document, ShapeDocument session, PrintController view, String text)
    {
        this.view = view;
        this.session = session;
        this.document = document;
        this.text = text;
    }

    public void run()
    {
        ResultHandler handler = new CollectingHandler(this.document, this.view,
            this.text);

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
        catch (BarcodeException ex)
        {
            handler.finish();
            ErrorReporter.reportCodeDetail(1020240000, 1020070003,
                ErrorReporter.describe(ex));
        }
        catch (IOException ex)
        {
            // I/O and runtime failures report only the exception message; the BarcodeException and
            // Error branches use ErrorReporter.describe.
            handler.finish();
            ErrorReporter.reportCodeDetail(1020240000, 1020070003, ex.getMessage());
        }
        catch (RuntimeException ex)
        {
            handler.finish();
            // Runtime exceptions and errors share a second code that differs from the one used for
            // BarcodeException and IOException.
            ErrorReporter.reportCodeDetail(1020240000, 1020220002, ex.getMessage());
        }
        catch (Error e)
        {
            handler.finish();
            ErrorReporter.reportCodeDetail(1020240000, 1020220002,
                ErrorReporter.describe(e));
        }

        handler.dispose();

        handler = null;

        document.setPending(false);
    }

}
