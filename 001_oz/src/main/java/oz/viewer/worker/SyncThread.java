/*
 * Saves a ReportLoader on its own thread, logging an IOException and rethrowing it as an unchecked
 * StreamException; the int constructor argument is ignored.
 */
package oz.viewer.worker;

import common.io.StreamException;
import java.io.IOException;
import oz.viewer.layout.ReportLoader;

public class SyncThread extends Thread
{
    private ReportLoader stream;

    public SyncThread(ReportLoader view, int ignored)
    {
        this.stream = view;
    }

    public void run()
    {
        try
        {
            this.stream.save();
        }
        catch (IOException ex)
        {
            StreamException.printStackTrace_Debug(ex);

            throw new StreamException(ex);
        }
    }

}
