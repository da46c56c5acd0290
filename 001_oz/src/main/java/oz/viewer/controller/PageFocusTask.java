/*
 * Makes two passes over the controller's documents. The first pass finds lastVisible, the highest
 * index that is neither watermarked nor auto-fit and allows printing. If there is none, it resets
 * the filters, reports an error and stops. The second pass starts the shared progress counter at
 * count - 1. It copies the source page's directory, file name and output format into each document
 * and exports it through the ExportController, advancing the counter for skipped or exported
 * documents. The counter is finished at lastVisible, or when the export controller is still busy,
 * which also ends the loop.
 */
package oz.viewer.controller;

import app.core.OZ;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.ui.task.BackgroundTask;

/**
 * PageFocusTask
 * Background task that exports the open documents one after another with
 * the export settings of the source document, stepping the viewer's
 * progress counter. It stops with an error message when a document has a
 * reported image or script error, and after the last exportable document.
 */
class PageFocusTask extends BackgroundTask {

    final ViewerActions owner;

    final String label;

    final ExportController progressDialog;

    final DocumentView page;

    PageFocusTask(ViewerActions context, String label, ExportController proc, DocumentView doc) {
        this.owner = context;
        this.label = label;
        this.progressDialog = proc;
        this.page = doc;
    }

    @Override
    public Object construct() {
        // Stays -1 when no document qualifies. Example: of three documents, only index 1 allows
        // printing, so lastVisible is 1 and index 2 is never reached in the second pass.
        int lastVisible = -1;
        int count = owner.viewer.getPageCount();
        DocumentView current;

        // find the last document that can be exported
        for (int i = 0; i < count; i++) {
            current = owner.viewer.getReport(i);

            if (current.peekPendingResult().getExportOptions().isWatermarked() || current.isAutoFit()) {
            } else {
                if (!current.peekPendingResult().getExportOptions().shouldAllowPrint()) {
                } else {
                    lastVisible = i;
                }
            }
        }

        if (lastVisible == -1) {
            owner.viewer.applyFilters(false, label);
            ErrorReporter.reportCode(1020090000, 1020220001);
            return null;
        }

        owner.viewer.actionHandler.state.counter.start(count - 1);

        for (int i = 0; i < count; i++) {

            current = owner.viewer.getReport(i);

            // An image or script error on a document reached in this pass ends the whole run with
            // that document's message, after the filters are reset.
            if (!((OZ.compareIgnoreCase(current.peekPendingResult().getExportOptions().getFileTypeFilterValue(), "all") == 0) ||
                    (OZ.compareIgnoreCase(current.peekPendingResult().getExportOptions().getFileTypeFilterValue(), "pdf") == 0)) || !current.getImageErrorShown()) {

                if (OZ.compareIgnoreCase(current.peekPendingResult().getExportOptions().getComment(), "all") != 0 || !current.getScriptErrorShown()) {
                    // At lastVisible the counter is finished before exporting, and the eligibility
                    // checks are skipped because the first pass already established them.
                    if (lastVisible == i) {
                        owner.viewer.actionHandler.state.counter.finish();
                    } else {
                        if (current.isAutoFit() || current.peekPendingResult().getExportOptions().isWatermarked()) {
                            owner.viewer.actionHandler.state.counter.advance();
                            continue;
                        }
                        if (!current.peekPendingResult().getExportOptions().shouldAllowPrint()) {
                            owner.viewer.actionHandler.state.counter.advance();
                            continue;
                        }
                    }

                    if (owner.viewer.settings2.getOptions().isRefreshRender()) {
                        current.getRenderer().setRenderMode(current.getRenderMode2());
                    }

                    progressDialog.setDocument(current);

                    // The target takes the source document's directory, its file name as the full
                    // path, and its output format before export.
                    current.peekPendingResult().getExportOptions().setDirectory(page.peekPendingResult().getExportOptions().getDirectory()); // inherit settings from source copy
                    current.peekPendingResult().getExportOptions().setFullPath(page.peekPendingResult().getExportOptions().getFileName());
                    current.peekPendingResult().getExportOptions().setFormat(page.peekPendingResult().getExportOptions().getOutputFormat());
                    progressDialog.export(current.peekPendingResult().getExportOptions().getOutputFormat(), true);

                    // A still-busy export controller finishes the counter and stops the loop;
                    // otherwise the loop ends at lastVisible or advances to the next document.
                    if (progressDialog.isBusy()) {
                        owner.viewer.actionHandler.state.counter.finish();
                        break;
                    } else {
                        if (lastVisible == i) {
                            break;
                        } else {
                            owner.viewer.actionHandler.state.counter.advance();
                        }
                    }

                } else {
                    owner.viewer.applyFilters(false, label);
                    ErrorReporter.reportCodeSourceFlag(1020090000, 1020090017, current.getScriptErrorMessage(true), current.peekPendingResult().getErrorSource(), false);
                    return null;
                }
            } else {
                owner.viewer.applyFilters(false, label);
                ErrorReporter.reportCodeSourceFlag(1020090000, 1020090017, current.getImageErrorMessage(true), current.peekPendingResult().getErrorSource(), false);
                return null;
            }
        }

        progressDialog.dispose();
        return null;
    }
}
