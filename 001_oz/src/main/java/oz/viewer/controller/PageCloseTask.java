/*
 * Loops over the controller's documents by index. A document fails when its file-type filter is
 * "all" or "pdf" and an image error was shown, or when its comment is "all" and a script error was
 * shown. Each failure resets the filters via applyFilters(false, label). Other documents that are
 * neither auto-fit nor watermarked go through checkPageClose and, with a positive delivery mode,
 * exportSelected on the shared entries list. One combined error is reported after the loop.
 */
package oz.viewer.controller;

import app.core.OZ;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.ui.task.BackgroundTask;

/**
 * PageCloseTask
 * Background task that goes through all open documents: documents with a
 * reported image or script error are collected for one error message, the
 * others are handed to the given ExportController, which is disposed at
 * the end.
 */
class PageCloseTask extends BackgroundTask {

    final ViewerActions owner;

    final DocumentView page;

    final ExportController progressDialog;

    final String label;

    PageCloseTask(ViewerActions context, String label, DocumentView doc, ExportController proc) {
        this.owner = context;
        this.label = label;
        this.page = doc;
        this.progressDialog = proc;
    }

    @Override
    public Object construct() {
        int count = owner.viewer.getPageCount();
        boolean failed = false;
        // Overwritten by each failing document, so with two failures only the second message is
        // reported.
        String errorMessage = "";

        for (int i = 0; i < count; i++) {
            final DocumentView other = owner.viewer.getReport(i);

            if (((OZ.compareIgnoreCase(other.peekPendingResult().getExportOptions().getFileTypeFilterValue(), "all") == 0) ||
                    (OZ.compareIgnoreCase(other.peekPendingResult().getExportOptions().getFileTypeFilterValue(), "pdf") == 0)) && other.getImageErrorShown()) {
                failed = true;
                errorMessage = other.getImageErrorMessage(true);
                owner.viewer.applyFilters(false, label);

            } else if ((OZ.compareIgnoreCase(other.peekPendingResult().getExportOptions().getComment(), "all") == 0) && other.getScriptErrorShown()) {
                failed = true;
                errorMessage = other.getScriptErrorMessage(true);
                owner.viewer.applyFilters(false, label);

            } else {
                if (!(other.isAutoFit() || other.peekPendingResult().getExportOptions().isWatermarked())) {

                    page.peekPendingResult().getExportOptions().setIgnoreErrors(true);
                    // The entries list is cleared and ready reset before checkPageClose, and ready
                    // is reset again after the export.
                    owner.viewer.entries.clearItems();

                    owner.viewer.ready = false;

                    boolean stale = ViewerActions.checkPageClose(owner, progressDialog, other);

                    if (other.peekPendingResult().getExportOptions().getDeliveryMode() > 0) {
                        progressDialog.exportSelected(owner.viewer.entries, other.peekPendingResult().getExportOptions().getDeliveryMode(), other.peekPendingResult());
                    }

                    owner.viewer.ready = false;

                    // The format label is written only when checkPageClose did not report the
                    // document as stale.
                    if (!stale) {
                        other.peekPendingResult().getExportOptions().setFormat(label);
                    }
                }
            }
        }

        if (failed) {
            ErrorReporter.reportCodeFull(1020090000, 1020090017, errorMessage, page.peekPendingResult().getErrorSource(), true, false);
        }

        progressDialog.dispose();
        return null;
    }
}
