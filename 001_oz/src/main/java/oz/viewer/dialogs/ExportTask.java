/*
 * Exports every open page's pending result in one background pass, using a lock flag and password
 * read from the dialog context before the loop. Some pages are not exported: those whose format is
 * all or pdf and that have shown an image error, and those whose scope is all and that have shown
 * a script error. The message from such an error is kept and reported once after the loop. Every
 * other page that is not auto-fit is selected, given the output settings, and either saved
 * silently or skipped. At the end the page that was current when the task was made is reselected.
 */
package oz.viewer.dialogs;

import app.core.OZ;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.ui.task.BackgroundTask;

class ExportTask extends BackgroundTask {
    final int pageLimit;
    final String pathValue;
    final DocumentView document;
    final ExportDialog owner;

    ExportTask(ExportDialog owner, int pageLimit, String pathValue, DocumentView document) {
        this.owner = owner;
        this.pageLimit = pageLimit;
        this.pathValue = pathValue;
        this.document = document;
    }

    @Override
    public Object construct() {
        // Read once, so every exported page gets the same lock flag and password.
        boolean lockFlag = this.owner.context.getOptions().getLockFlag();
        String password = this.owner.context.getOptions().getPasswordText();
        if (this.owner.controller != null && this.owner.controller.getPages() != null) {
            // Errors found while exporting are collected and reported once after the loop
            boolean hasError = false;
            // Each new error overwrites errorMessage, so errors on pages 1 and 3 report only page
            // 3's message.
            String errorMessage = "";

            for (int index = 0; index < this.owner.controller.getPages().count(); ++index) {
                DocumentView view = this.owner.controller.getPages().get(index).getDocument();
                // Both format comparisons ignore case, so "PDF" and "All" also match.
                if (OZ.compareIgnoreCase(view.peekPendingResult().getOptions().getFormat(), "all") == 0 || OZ.compareIgnoreCase(view.peekPendingResult().getOptions().getFormat(), "pdf") == 0) {
                    if (view.getImageErrorShown()) {
                        hasError = true;
                        errorMessage = view.getImageErrorMessage(true);
                        continue;
                    }
                }

                if (OZ.compareIgnoreCase(view.peekPendingResult().getOptions().getScope(), "all") == 0 && view.getScriptErrorShown()) {
                    hasError = true;
                    errorMessage = view.getScriptErrorMessage(true);
                } else if (!view.isAutoFit()) {
                    this.owner.controller.selectPage(view);
                    view.peekPendingResult().getOptions().setEnabledFlag(true);
                    view.peekPendingResult().getOptions().setOutputName(this.owner.getOutputName());
                    view.peekPendingResult().getOptions().setLockFlag(lockFlag);
                    view.peekPendingResult().getOptions().setPasswordText(password);
                    if (!view.getLayer().isLocked() && !view.getLayer().isSecured()) {
                        // A non-partial page that matches pathValue is saved after
                        // applyExportSettings. A partial page is saved only when the context asks
                        // for combined output.
                        if (this.owner.matchesTarget(view.peekPendingResult(), this.pathValue) && !view.getLayer().isPartial()) {
                            this.owner.applyExportSettings();
                            view.peekPendingResult().getOptions().setName("", true);
                            view.peekPendingResult().getOptions().setDestination(this.owner.outputPath);
                            this.owner.exportController.runSilentSave(view.peekPendingResult(), true);
                            BackgroundTask.waitForCompletion();
                        } else if (this.owner.context.getOptions().isCombined() && view.getLayer().isPartial()) {
                            view.peekPendingResult().getOptions().setName("", true);
                            view.peekPendingResult().getOptions().setDestination(this.owner.outputPath);
                            this.owner.exportController.runSilentSave(view.peekPendingResult(), true);
                            BackgroundTask.waitForCompletion();
                        } else {
                            this.owner.skipDocument(view);
                            // pageLimit, not the loop index, is recorded for every skipped page.
                            this.owner.markPage(this.pageLimit, true);
                        }
                    } else {
                        this.owner.skipDocument(view);
                        this.owner.markPage(this.pageLimit, true);
                    }
                }
            }

            if (hasError) {
                // The file name comes from whichever page is current at this point, which is the
                // last page the loop selected, if it selected any.
                ErrorReporter.reportCodeFull(1020090000, 1020090017, errorMessage, this.owner.controller.getCurrentPage().peekPendingResult().getReportSettings().getFileName(), true, false);
            }
        }

        this.owner.controller.selectPage(this.document);
        this.owner.setVisible(false);
        return null;
    }
}
