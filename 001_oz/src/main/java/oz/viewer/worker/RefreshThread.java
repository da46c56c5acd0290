/*
 * Re-renders a document on a timer until cancelled. Each cycle sleeps for the interval, moves the
 * panel to the model's page and polls every 200 ms until the renderer is ready. It then renders,
 * and when renderer option 0x10 is set it asks the overlay for the first cell of the row
 * findNextEmptyRow(0) gives. Last, it queues command 2126 on the panel. cancel sets the flag and
 * interrupts, so a sleeping thread wakes and leaves the loop.
 */
package oz.viewer.worker;

import common.io.StreamException;
import java.io.IOException;
import app.core.StringMap;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ReportSettings;

public class RefreshThread extends Thread
{
    private int interval;
    private DocumentView model;
    private ReportSettings settings;
    private ReportController panel;

    public RefreshThread(DocumentView model, ReportSettings settings, int ignored, ReportController panel)
    {
        this.settings = settings;
        this.model = model;
        this.panel = panel;
        updateInterval();
    }

    public synchronized void updateInterval()
    {
        // Seconds from the settings become milliseconds: 30 gives 30000. The constructor reads the
        // settings once, so this must be called again after they change.
        this.interval = (1000 * this.settings.getTotalSeconds());
    }

    boolean cancelled = false;

    public synchronized void cancel()
    {
        this.cancelled = true;
        this.interrupt();
    }

    public synchronized boolean isCancelled()
    {
        return this.cancelled;
    }

    public void run()
    {
        while (!this.cancelled)
        {
            try
            {
                sleep(this.interval);

                this.panel.setPage(this.model.getRenderMode2());

                // wait until the renderer is ready again
                while (!this.model.getRenderer().ready)
                {
                    sleep(200L);
                }

                try
                {
                    if (panel.lastResult != null)
                    {
                        // The panel's previous result is cleared before the new render.
                        panel.lastResult = null;
                    }

                    StringMap newParams = new StringMap();

                    StringMap eventParams = new StringMap();

                    this.model.renderDocument(true, true, newParams, false, true, eventParams);

                    if ((this.model.getRenderer().getOptions() & 0x10) != 0)
                    {
                        int pg = this.model.getPageView(true).findNextEmptyRow(0);

                        this.model.getOverlay().getPageAt(pg, this.model.getPageView(true).firstCellIndex(pg), false);
                    }
                }
                catch (IOException ex)
                {
                    StreamException.printStackTrace_Debug(ex);
                    // An IOException ends the thread through an unchecked StreamException.
                    throw new StreamException(ex);
                }

                this.panel.enqueueCommand(2126, this.model, true);
            }
            catch (InterruptedException e)
            {
                // An interrupt without cancel only cuts the current wait short; the loop then
                // starts a new cycle.
                if (this.cancelled)
                {
                    break;
                }
            }
        }
    }
}
