/*
 * Renders pages for one report into the page manager and then runs the end-of-run steps. Batches
 * are ignored when the viewer is gone or its current report is no longer the one given at
 * construction. finish draws, trims the cache, runs page scripts and relays out either
 * incrementally or fully. It then queues a completion command unless the run was cancelled and
 * stops while any child document is busy. Otherwise it sends a progress notification, or logs it
 * in app mode 2, and may queue a link-forwarding command.
 */
package app.handler.impl;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.handler.ResultHandler;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.resource.Messages;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.NumberUtil;

public class ProgressHandler implements ResultHandler {
    
  private PageManager viewer;
  private PageRenderer command;
  /**
   * Passed negated to relayout, so true suppresses renumbering; the two-argument constructor
   * leaves it false.
   */
  private boolean silent;
  private boolean finished;
  private ShapeState shape;
  private int count;
  
  public ProgressHandler(final PageManager viewer, final ShapeState shape) {
    this.viewer = viewer;
    this.shape = shape;
    count = 0;
    // Timing messages bracket the run: one here and one in finish when timing is enabled.
    command = new PageRenderer(null, shape.properties, false, shape.getLayoutMode(), shape.styleMask, shape.getRowHeight());
    if (viewer.document.peekPendingResult().getDebugOptions().isTimingEnabled()) {
      viewer.viewer.addMessage(Messages.getMessage("61071") + ConsoleUtil.getOZone());
    }
    finished = false;
  }

  public ProgressHandler(final PageManager viewer, final ShapeState shape, final boolean suppressPageRenumbering) {
    this(viewer, shape);
    this.silent = suppressPageRenumbering;
  }
  
  /**
   * This value is sent along with the completion command that finish queues.
   */
  public void setFinished(final boolean value) {
    finished = value;
  }
  
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append) {
    if (viewer == null || viewer.viewer == null) return;
    final ShapeState r = viewer.getReport();
    if (r != shape) return;
    // Checked before the batch is counted or added.
    shape.checkCancelled();
    ++count;
    viewer.addPages(pages, command, append);
  }

  @Override
  public void finish() {
    if (viewer == null || viewer.viewer == null) return;
    final DocumentView doc = viewer.document;
    final ShapeState r = viewer.getReport();
    if (r != shape) return;
    viewer.startDrawTask(command);
    viewer.trimCache();
    viewer.runPageScripts();
    // The incremental page state chooses a partial relayout rather than a full one.
    if (viewer.getPageState(false).isIncremental()) {
      viewer.relayout(!silent);
    }
    else {
      viewer.relayoutAll(!silent);
    }
    viewer.finishRender();
    // A cancelled run skips the completion command but still continues to the progress steps
    // below.
    if (!shape.cancelled) {
      viewer.viewer.enqueueCommand(1135, doc.getSavedIndex(), finished);
    }
    if (doc.peekPendingResult().getDebugOptions().isTimingEnabled()) {
      viewer.viewer.addMessage(Messages.getMessage("61072") + ConsoleUtil.getOZone());
    }
    // stop while any child document is still busy
    final int cnt = shape.children.size();
    for(int i=0; i<cnt; i++) {
      final ShapeDocument d = (ShapeDocument)shape.children.get(i);
      // A busy child ends finish here, so no progress notification or forwarding command is sent.
      if (d.busy) return;
    }
    final int code = 4;
    final int level = 2;
    if (viewer.viewer.getAppConfig().mode != 2) {
      // The parameters are code, level and settings name as strings. The status model is called
      // only when the command option is on, while the page event goes out when either option is
      // on.
      final boolean showMsg = viewer.settings.getOptions().isProgressCommandEnabled();
      if (showMsg || viewer.settings.getOptions().isProgressEventEnabled()) {
        final ObjectList params = new ObjectList(String.class);
        params.append(NumberUtil.intToString(code));
        params.append(NumberUtil.intToString(level));
        params.append(viewer.settings.getName());
        if (showMsg) {
          viewer.viewer.getStatusModel().call("OZProgressCommand", params, false);
        }
        viewer.viewer.sendPageEvent(viewer.viewer.getActiveDocument(), "OZProgressCommand", params);
      }
    }
    else {
      if (viewer.settings.getOptions().isProgressCommandEnabled() || viewer.settings.getOptions().isProgressEventEnabled()) {
        ErrorLogger.log(NumberUtil.intToString(code), NumberUtil.intToString(level), viewer.settings.getName());
      }
    }
    // Same rule as in ErrorHandler: the forwarding command is queued only in mode 2 with link
    // forwarding on.
    if (viewer.viewer.getAppConfig().mode == 2) {
      if (doc.peekPendingResult().getOptions().isLinkForwarding()) {
        viewer.viewer.enqueueCommand(1129, 0, 0);
      }
    }
  }

  @Override
  public BaseCanvas getView() {
    return command;
  }

  @Override
  public void dispose() {
  }

}
