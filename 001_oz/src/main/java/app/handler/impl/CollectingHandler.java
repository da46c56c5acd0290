/*
 * Sends report pages to a print controller as they arrive, but holds pages back once a batch is
 * not successful and contains a numbered page. From that point every later batch is also buffered.
 * When finish runs, buffered pages get their page fields set from the final total and are printed.
 * The printer is opened on the first batch, and finish closes and disposes it. Because of this,
 * finish must come after the last process call.
 */
package app.handler.impl;

import app.core.Disposable;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ReportPage;
import app.handler.ResultHandler;
import oz.viewer.layout.PageManager;
import oz.viewer.print.PrintController;

public class CollectingHandler implements Disposable, ResultHandler {

  @Override
  protected void finalize() throws Throwable {
    // dispose is guarded by the disposed flag, so running it again here is harmless.
    dispose();
    super.finalize();
  }
  
  protected boolean disposed = false;

  @Override
  public void dispose() {
    if (disposed) return;
    buffer = null;
    if (panel != null) {
      // finish sets panel to null after disposing it, so this branch only runs when finish never
      // ran.
      panel.dispose();
    }
    panel = null;
    name = null;
    disposed = true;
  }
  
  /**
   * Set when beginPrint fails; every later batch is then skipped.
   */
  private boolean ended;
  private boolean started;
  private PageRenderer command;
  private PrintController panel;
  private String name;
  private PageManager viewer;
  /**
   * Running total of pages from all batches, including batches that arrive after printing was
   * abandoned.
   */
  private int collected = 0;
  private ObjectList buffer = null;

  private boolean hasMarker(final ObjectList pages) {
    for(int i=0; i<pages.size(); i++) {
      final ReportPage r = (ReportPage)pages.get(i);
      // Null entries are skipped, and the first numbered page ends the scan.
      if (r == null) continue;
      if (r.isNumbered()) return true;
    }
    return false;
  }

  private void assignPageNumbers() {
    final int cnt = buffer.size();
    for(int i=0; i<cnt; i++) {
      final ObjectList pages = (ObjectList)buffer.get(i);
      for(int j=0; j<pages.size(); j++) {
        final ReportPage r = (ReportPage)pages.get(j);
        if (r == null) continue;
        // Each page gets the total page count and the one-based index of its batch. For example,
        // batches of 3 and 2 pages give collected 5; the first batch's pages get (5, 1) and the
        // second batch's pages get (5, 2).
        r.updatePageFields(collected, i+1);
      }
    }
  }

  public CollectingHandler(final PageManager viewer, final PrintController panel, final String name) {
    this.buffer = null;
    this.panel = panel;
    this.name = name;
    this.started = false;
    this.ended = false;
    this.viewer = viewer;
    this.command = new PageRenderer(null, viewer.getReport().properties, false, viewer.getReport().getLayoutMode(), viewer.getReport().styleMask, viewer.getReport().getRowHeight(), null, 3);
  }
  
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success,final boolean reset, final boolean append) {
    collected += pages.size();
    if (ended) return;
    // beginPrint is only tried while no batch has been handled, because started becomes true at
    // the end of the first processed batch.
    if (!started && !panel.beginPrint()) {
      ended = true;
      return;
    }

    if (append) {
      // Appended pages are made printable and exportable, and their state is reset before they are
      // printed or buffered.
      for(int i=0; i<pages.size(); i++) {
        final ReportPage r = (ReportPage)pages.get(i);
        r.setPrintEnabled(true);
        r.setExportEnabled(true);
        r.setState(0);
      }
    }
    if (buffer == null) {
      // pages with page numbering are held back until the total is known
      if (!success && hasMarker(pages)) {
        buffer = new ObjectList(ObjectList.class);
        buffer.add((Object) pages);
      }
      else {
        for(int i=0; i<pages.size(); i++) {
          final ReportPage r = (ReportPage)pages.get(i);
          // Immediate pages see the running total so far, which may still be lower than the final
          // count.
          r.setPageNumberRef(collected);
          if (!r.isHidden()) {
            panel.printReportPage(r);
          }
        }
      }
    }
    else {
      buffer.add((Object) pages);
    }

    started = true;
  }

  @Override
  public void finish() {
    if (buffer != null) {
      // Fields must be updated before the loop below prints the pages.
      assignPageNumbers();
      final int cnt = buffer.size();
      for(int i=0; i<cnt; i++) {
        final ObjectList pages = (ObjectList)buffer.get(i);
        for(int j=0; j<pages.size(); j++) {
          final ReportPage r = (ReportPage)pages.get(j);
          // setPageNumberRef runs after every batch has arrived, so collected is the final page count.
          r.setPageNumberRef(collected);
          if (!r.isHidden()) {
            panel.printReportPage(r);
          }
        }
      }
      if (viewer.getReport() != null) {
        viewer.getReport().flushPendingChildren();
      }
    }
    // Printing is closed here even when nothing was buffered; the two viewer options are reset
    // afterwards.
    panel.finishPrint();
    panel.viewer.setOption(30, "false");
    panel.viewer.setOption(27, "");
    panel.dispose();
    panel = null;
  }

  @Override
  public BaseCanvas getView() {
    return command;
  }
}
