/*
 * Renders received pages into the viewer and then decides what to report when the run ends. A
 * pending "all" export at session depth zero takes priority: it is notified and reported, and no
 * warning is sent. Otherwise, if any batch arrived, a default export is started. If none arrived,
 * the progress task is hidden and an error message is shown, sent remotely and raised. Finally,
 * viewer options are reset and, in one app mode, a follow-up command is queued.
 */
package app.handler.impl;

import javax.swing.JOptionPane;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.handler.ResultHandler;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageManager;
import oz.viewer.resource.Messages;

public class ErrorHandler implements ResultHandler {
  /**
   * Renderer built from the current report's properties, layout mode, style mask and row height;
   * it is returned by getView and released on dispose.
   */
  private PageRenderer command;
  private ExportController panel;
  private PageManager viewer;
  /**
   * Counts calls to process, that is batches rather than pages; zero means no pages came at all.
   */
  private int errorCount = 0;
  public ErrorHandler(final PageManager viewer, final ExportController panel) {
    this.panel = panel;
    this.viewer = viewer;
    this.command = new PageRenderer(null, viewer.getReport().properties, false, viewer.getReport().getLayoutMode(), viewer.getReport().styleMask, viewer.getReport().getRowHeight(), null, 3);
  }
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append) {
    ++errorCount;
    // Pages are handed to the viewer together with this handler's renderer, and the append flag is
    // passed through unchanged.
    viewer.addPages(pages, command, append);
  }
  @Override
  public void finish() {
    // Drawing starts, page scripts run, and a full relayout happens only when the viewer already
    // holds pages.
    viewer.startDrawTask(command);
    viewer.runPageScripts();
    if (viewer.getPageCount(false) > 0) {
      viewer.relayoutAll(true);
    }
    viewer.finishRender();
    boolean sendWarning = true;
    // All three conditions must hold, so a nested session or an export that is not pending falls
    // through to the warning path.
    if (OZ.compare(viewer.document.peekPendingResult().getExportOptions().getTargetName(), "all") == 0 && viewer.document.isExportPending() && SessionState.current().depth == 0) {
      viewer.viewer.notifyExport(true, viewer.document.peekPendingResult().getExportOptions().getFormat());
      ErrorReporter.reportCodeFull(1020090000, 1020090017, viewer.document.getOwner(true), viewer.document.peekPendingResult().getOptions(), true, false);
      viewer.document.setExportPending(false);
      sendWarning = false;
    }
    if (sendWarning) {
      if (errorCount > 0) {
        // At least one batch arrived, so the default export runs instead of an error.
        panel.exportDefault();
      }
      else {
        if (viewer.viewer.getSettings().getOptions().isProgressVisible() && panel.getTask() != null ) panel.getTask().hide();
        final String msg = viewer.viewer.getResources().getMessage(1020070001, "60013");
        // The dialog is optional, but the remote report and SEND_ERROR always follow when no batch
        // arrived.
        if (viewer.viewer.getActiveDocument().peekPendingResult().getOptions().isShowErrorDialog()) {
          final String wt = Messages.getMessage("60012");
          JOptionPane.showMessageDialog(viewer.viewer.frame, msg, wt, JOptionPane.INFORMATION_MESSAGE);
        }
        ErrorReporter.sendRemoteError(OZ.toStringOf(Integer.valueOf(1020070001)), msg, "", viewer.viewer.getActiveDocument().peekPendingResult().getName(), viewer.viewer.getActiveDocument().peekPendingResult().getOptions().isInteractive());
        OZ.SEND_ERROR(msg);
      }
    }
    viewer.viewer.setOption(30, "false");
    viewer.viewer.setOption(27, "");
    sendPostStatus();
  }
  @Override
  public BaseCanvas getView() {
    return command;
  }
  private void sendPostStatus() {
    // Only app mode 2 can queue the follow-up command, and only when link forwarding is enabled.
    if (viewer.viewer.getAppConfig().mode != 2) return;
    if (viewer.document.peekPendingResult().getOptions().isLinkForwarding()) {
      viewer.viewer.enqueueCommand(1129, 0, 0);
    }
  }
  @Override
  public void dispose() {
    command.release();
    // After dispose, getView returns null.
    command = null;
  }
}
