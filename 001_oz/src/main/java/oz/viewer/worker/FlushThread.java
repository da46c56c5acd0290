/*
 * Saves a CachedReportSender's report on its own thread; an IOException is logged with a debug
 * stack trace and rethrown as an unchecked StreamException, ending the thread. The int constructor
 * argument is ignored.
 */
package oz.viewer.worker;

import common.io.StreamException;
import java.io.IOException;
import app.core.BarcodeException;
import oz.viewer.report2.CachedReportSender;

public class FlushThread extends Thread
{
    private CachedReportSender stream;

    public FlushThread(CachedReportSender view, int ignored)
    {
        this.stream = view;
    }

    public void run()
    {
        try
        {
            this.stream.saveReport();
        }
        catch (IOException ex)
        {
            BarcodeException.printStackTrace_Debug(ex);

            throw new StreamException(ex);
        }
    }
}
