/*
 * Forwards each page to the parent handler, and for pivot 0 with a positive chunkSize it then
 * keeps polling the shared buffer's row cursor while rows are still arriving. Each time the cursor
 * moves more than chunkSize rows past the last mark, it emits a hidden, detached ReportPage built
 * from the source's first page, with increasing page indexes. Once fetching ends, it may emit one
 * extra page chosen by thresholdRatio and scale, then one final page. It then calls finish. The
 * buffer is read under the source's lock, and the source's cancelled flag stops the loop.
 */
package app.client.shape;

import common.io.StreamException;
import java.io.IOException;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;
import oz.export2.ExportException;
import app.handler.ResultHandler;
import app.handler.impl.OffsetHandler;

public class PrefetchShape extends OffsetHandler {

    public ShapeDocument source;
    /**
     * Zero, the constructor default, turns off the polling loop, so process only forwards the
     * page.
     */
    public int chunkSize;
    /**
     * A negative ratio, such as the constructor default of -1, leaves flag false, so no extra page
     * is emitted before the final one.
     */
    public double thresholdRatio;
    public double scale;
    public int limit;
    public SortableDataSet buffer;
    public int count;

    public PrefetchShape(ResultHandler next, BaseCanvas canvas) {
        super(next, canvas);
        source = null;
        chunkSize = 0;
        thresholdRatio = -1;
        scale = 0.0;
        limit = 0;
        count = 0;
    }

    @Override
    public void process(ObjectList page, int pivotID, boolean isData, boolean head, boolean tail) {

        // Only pivot 0 runs the prefetch; any other pivot ID goes straight to the exception below.
        if (pivotID == 0) {
            super.process(page, pivotID, isData, head, false);

            if (this.chunkSize > 0) {
                if (head) {
                    // The head call only forwards the page; polling is left to a later call.
                    return;
                }

                int cursor, prevLimit;
                int pageIndex = 1;
                boolean flag = false, allFetched = false;

                cursor = 0;
                // Both marks start at the cached row count minus one. For example, 11 cached rows
                // give 10, so the first page waits until the cursor passes 10 + chunkSize.
                prevLimit = this.limit = this.buffer.getCachedRows(0) - 1;

                while (source != null && !this.source.settings.cancelled) {
                    // A negative cursor means fetching has ended, and the group count then serves
                    // as the final position.
                    synchronized (this.source.lock) {
                        try {
                            cursor = this.buffer.getRowCursor(0);

                            if (cursor < 0) {
                                allFetched = true;
                                cursor = this.buffer.getGroupCount(0);
                            }
                        } catch (IOException ex) {
                            throw new StreamException(ex);
                        }
                    }
                    // At most one chunk is emitted per pass, without sleeping. For example, with
                    // prevLimit 10, chunkSize 20 and cursor 35, page 1 is emitted, prevLimit rises
                    // to 30, and the next pass compares 5 against 20.
                    if ((cursor - prevLimit) > this.chunkSize) {
                        prevLimit += this.chunkSize;
                        ObjectList info = new ObjectList(ReportPage.class);

                        ReportPage pv = new ReportPage(this.source, source, source.getFirstPage(), false);

                        info.append(pv);
                        pv.setHidden(true);
                        pv.setDetached(true);

                        super.process(info, pageIndex++, isData, head, false);
                    }
                    else {
                        // wait until more rows are available
                        if (!allFetched) {
                            // Rows are still arriving, so the loop polls again after 50 ms.
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ex) {
                            }
                            continue;
                        }

                        if (thresholdRatio >= 0.0) {
                            // For example, with 7 leftover rows, scale 0.1 and ratio 0.5, 0.7 >
                            // 0.5 sets flag, and one extra page goes out before the final one.
                            flag = thresholdRatio < (double)(cursor - prevLimit) * scale;
                        }

                        if (flag) {
                            ObjectList info = new ObjectList(ReportPage.class);

                            ReportPage pv = new ReportPage(this.source, source, source.getFirstPage(), false);

                            info.append(pv);
                            pv.setHidden(true);
                            pv.setDetached(true);

                            super.process(info, pageIndex++, isData, head, false);
                        }

                        // Once all rows are fetched, the final page is always emitted, and then
                        // the loop ends.
                        ObjectList info = new ObjectList(ReportPage.class);

                        ReportPage pv = new ReportPage(this.source, source, source.getFirstPage(), false);

                        info.append(pv);
                        pv.setHidden(true);
                        pv.setDetached(true);

                        super.process(info, pageIndex++, isData, head, false);

                        break;
                    }
                }
                // Reached when the loop ends after the final page, or when the source is null or
                // its settings are cancelled.
                super.finish();
            }
        }

        // processing always ends with an ExportException
        throw new ExportException();
    }
}
