/*
 * Drives one load of a DocumentView through the ReportController. It may load the next queued
 * parameter list, then picks and prepares a progress dialog, calls sendReport, and runs post-load
 * steps: the info window, window fitting, a post command through the applet bridge, and recycling
 * or disposing the page. Two dialogs on the controller are shared across tasks: headerBar and
 * apiProgressDialog, which shows "caption (index/total)". The finally block always tears down
 * headerBar, but removes apiProgressDialog only once the shared counter reports finished, so one
 * dialog can span a batch.
 */
package oz.viewer.controller;

import java.lang.reflect.Method;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.settings2.ReportSettings;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.ui.task.BackgroundTask;

/**
 * DocumentOpenTask
 * Background task that loads one document: it feeds the next queued
 * parameter list to the document, shows a progress dialog, sends the
 * report and runs the follow-up steps once it has been loaded.
 */
class DocumentOpenTask extends BackgroundTask {
    final DocumentView page;
    final StringMap options;
    final ReportController viewer;

    DocumentOpenTask(ReportController viewer, DocumentView doc, StringMap options) {
        super();

        this.viewer = viewer;
        this.page = doc;
        this.options = options;
    }

    @Override
    public Object construct() {

        try {
            // Runs only when a queue parameter is configured and pageIndex is still inside the
            // queued list; pageIndex is incremented after the read. Example: with three queued
            // lists and pageIndex 1, list 1 is loaded and pageIndex becomes 2.
            if (!OZ.isNullOrEmptyText(viewer.settings2.getOptions().getQueueParameter()) && (viewer.queuedParams != null) && (viewer.queuedParams.getLength() > 0) &&
                    (viewer.pageIndex < viewer.queuedParams.getLength())) {
                this.page.loadDocument((ObjectList) viewer.queuedParams.getItem(viewer.pageIndex++), false, true);
            }

            // The counted dialog is used only when progress display is on and the controller
            // cannot interact with this page. In API mode the first branch is taken but creates
            // nothing, so no dialog is shown there.
            boolean progressUpdate = ((viewer.getSettings().getOptions().isShowProgress()) && (!viewer.canInteract(this.page)));
            boolean showDialog = false;

            String docId = "";

            if (OZReportAPI.isAPI() || (!progressUpdate)) {
                if ((!OZReportAPI.isAPI()) && (viewer.headerBar == null)) {
                    viewer.headerBar = new ProgressDialog(viewer);

                    // When the pending result names a serial class, its static
                    // OZ_GetDocSerial(Object) is found by reflection and called with the page
                    // payload, and the returned string becomes the dialog title. A missing method
                    // is swallowed and leaves the title unset. An exception from invoke falls
                    // through to the outer catch.
                    if (!OZ.isNullOrEmptyText(this.page.peekPendingResult().getExtension().getSerialClassName())) {
                        Class<?> mappedClass = viewer.loadFallbackClass(this.page.peekPendingResult().getExtension().getSerialClassName());

                        if (mappedClass != null) {
                            String serial = null;
                            Method mappedMethod = null;

                            try {
                                mappedMethod = mappedClass.getMethod("OZ_GetDocSerial", new Class[]{Object.class});

                            } catch (Exception d) {
                            }

                            if (mappedMethod != null) {
                                serial = (String) mappedMethod.invoke(null, new Object[]{this.page.payload});

                                if (viewer.headerBar != null) {
                                    viewer.headerBar.setTitle(serial);
                                }
                            }
                        }
                    }
                }

            } else {
                // Created once and then reused by later tasks until the finally block disposes it,
                // so the serial title is applied only on creation.
                if (viewer.apiProgressDialog == null) {

                    viewer.apiProgressDialog = new ProgressDialog(viewer, false, false, true);

                    if (!OZ.isNullOrEmptyText(this.page.peekPendingResult().getExtension().getSerialClassName())) {
                        Class<?> mappedClass = viewer.loadFallbackClass(this.page.peekPendingResult().getExtension().getSerialClassName());

                        if (mappedClass != null) {
                            String serial = null;
                            Method mappedMethod = null;

                            try {
                                mappedMethod = mappedClass.getMethod("OZ_GetDocSerial", new Class[]{Object.class});

                            } catch (Exception d) {
                            }

                            if (mappedMethod != null) {
                                serial = (String) mappedMethod.invoke(null, new Object[]{this.page.payload});

                                viewer.apiProgressDialog.setTitle(serial);
                            }
                        }
                    }
                }

                int index = 1;
                int total = 1;

                // In single-step mode the dialog counts one document; otherwise it counts one plus
                // the report's extra count. Example: an extra count of 2 gives total 3.
                if (!viewer.singleStep) {
                    total = 1 + viewer.settings2.getReportInfo().getExtraCount();
                }

                viewer.apiProgressDialog.setTotal(total);
                viewer.apiProgressDialog.setVisible(true);

                // The position is the bar's current value plus one, so a bar at 1 shows 2/3. Once
                // the bar reaches total, or in single-step mode, index stays 1.
                if (!viewer.singleStep && viewer.apiProgressDialog.progressBar.getValue() < total) {
                    index = viewer.apiProgressDialog.progressBar.getValue() + 1;
                }

                viewer.apiProgressDialog.setCancelEnabled(false);

                String title = viewer.getServerCache().lookup("PROGRESSBAR_TITLE");

                if (!OZ.isNullOrEmptyText(title)) {
                    viewer.apiProgressDialog.setTitle(title);
                }

                String caption = viewer.getServerCache().lookup("PROGRESSBAR_OZ");

                if (OZ.isNullOrEmptyText(caption)) {
                    caption = oz.viewer.resource.Messages.getMessage("62038");
                }

                String text = String.format("%s (%d/%d)", caption, Integer.valueOf(index), Integer.valueOf(total));
                viewer.apiProgressDialog.setMessage(1, text);

                // The bar is filled only on the last document, and only when no find run is both
                // running and set to keep open. Example: at 3/3 the bar is set to 3.
                if (((viewer.findState == null) || (!viewer.findState.isRunning()) || (!viewer.findState.isKeepOpen())) && (index == total)) {
                    viewer.apiProgressDialog.setProgress(total);
                }
            }

            int index = 1;

            boolean result;

            if (((this.page.peekPendingResult().getExtension().isBackgroundMode()) || (this.page.peekPendingResult().getExportOptions().isDirectExport())) ||
                    (this.page.peekPendingResult().getExportOptions().isDirectPrint())) {
                result = viewer.sendReport(this.page, this.options);

            } else {
                result = viewer.sendReport(this.page, this.options);

                // These UI steps run only when sendReport succeeded for a document that is not in
                // background mode, direct export or direct print.
                if (result) {
                    viewer.updateVisibleDocuments();

                    ReportSettings settings = this.page.peekPendingResult().getReportSettings("");

                    // For a page the controller cannot interact with, the info window is shown and
                    // the busy dialog hidden when the report settings hold info entries. The
                    // window is also fitted to the document when fit-window is set.
                    if (!viewer.canInteract(this.page)) {
                        if (settings.getInfoCount() > 0) {
                            viewer.showInfoWindow(true);
                            viewer.busyDialog.setVisible(false);
                        }

                        if (this.page.peekPendingResult().getReportInfo().isFitWindow()) {
                            viewer.fitWindowToDocument(this.page);
                        }
                    }
                }
            }

            // A non-empty post command is passed to the applet bridge as a one-string parameter
            // list under the name OZPostCommand.
            if (result && (this.page.peekPendingResult().getReportInfo().getPostCommand().length() != 0)) {

                ObjectList params = new ObjectList(String.class);

                params.addItem(this.page.peekPendingResult().getReportInfo().getPostCommand());

                viewer.appletBridge.call("OZPostCommand", params, true);
            }

            // After a successful interactive send, the session is recycled through pageList when
            // there is one, or the page is disposed. This is skipped in design mode, on forced
            // reload, and while a print job on the view is pending.
            if ((result) && (viewer.canInteract(this.page)) && !viewer.isDesignMode() && (!viewer.forceReload) &&
                    ((this.page.getSession().printController == null) || (!this.page.getSession().printController.getPrinter().hasPrintJob()))) {

                if (viewer.pageList != null) {
                    viewer.pageList.recycle(this.page.getSession());

                } else {
                    this.page.dispose();
                }

                // a report loaded as pending (an embedded, split, tabbed... view) is now in the
                // page list and becomes the current one, as a report of a single view is from the
                // start
                if (viewer.pendingPage != null) {
                    viewer.setCurrentReport(viewer.pendingPage);
                    viewer.pendingPage = null;
                }
            }

        }
        catch (Throwable thrown) {
            ReportableException.printStackTrace_Debug(thrown);
            ErrorReporter.reportCodeDetail(1020040000, 1020040011, ErrorReporter.describe(thrown));

        } finally {
            // always close the progress dialogs, also after an error
            if (viewer.headerBar != null) {
                viewer.headerBar.setVisible(false);

                if (viewer.headerBar.getParent() != null) {
                    viewer.headerBar.getParent().remove(viewer.headerBar);
                }

                viewer.headerBar.dispose();
                viewer.headerBar = null;
            }

            // Kept alive until the shared counter is finished, or while a keep-open find is
            // running, so later tasks of the batch reuse it.
            if ((viewer.apiProgressDialog != null) && (viewer.actionHandler.state.counter.isFinished()) &&
                    ((viewer.findState == null) || (!viewer.findState.isRunning()) || (!viewer.findState.isKeepOpen()))) {

                viewer.apiProgressDialog.setVisible(false);

                if (viewer.apiProgressDialog.getParent() != null) {
                    viewer.apiProgressDialog.getParent().remove(viewer.apiProgressDialog);
                }

                viewer.apiProgressDialog.dispose();
                viewer.apiProgressDialog = null;
            }
        }

        return null;
    }
}
