/*
 * Saves each open page's pending result in turn as a background task, driving the progress counter
 * held on the controller's action handler. It first copies the dialog context into a new
 * ViewerContext, then finds the last page whose options are neither fit-to-page nor auto-fit. Each
 * page up to that one is visited. Pages that are fit-to-page or auto-fit are stepped over with the
 * counter advanced. The rest are selected, given settings from the copied snapshot, and either
 * saved silently or skipped. Finally the page that was current when the task was made is
 * reselected and the dialog is hidden.
 */
package oz.viewer.dialogs;

import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Holds the inputs given at creation, all final; construct reads them and also uses state on the
 * owner dialog, such as its context, controller, output path and exporter.
 */
class BatchSaveTask extends BackgroundTask {
    final DocumentView document;
    final String pathValue;
    /**
     * Written into every saved result's options and passed to markPage for every skipped page,
     * whatever the loop index is.
     */
    final int pageIndex;
    final ExportDialog owner;

    BatchSaveTask(ExportDialog owner, DocumentView document, String pathValue, int pageIndex) {
        this.owner = owner;
        this.document = document;
        this.pathValue = pathValue;
        this.pageIndex = pageIndex;
    }

    @Override
    public Object construct() {
        // Snapshot of the dialog context, taken before any page is touched, so every page starts
        // from the same values unless merged mode reloads it per page.
        ViewerContext settings = new ViewerContext();
        this.owner.context.captureTo(settings);
        if (this.owner.controller != null && this.owner.controller.getPages() != null) {
            // The counter starts at count minus one, so four pages start it at 3. Each visited
            // page then either advances it or, at the last eligible page or on cancel, finishes
            // it.
            this.owner.controller.actionHandler.state.counter.start(this.owner.controller.getPages().count() - 1);
            // A true result returns null at once, without reselecting the document or hiding the
            // dialog.
            if (this.owner.handleLimitedExport(this.document, true, this.pathValue)) {
                settings = null;
                return null;
            }

            if (this.owner.handleLimitedExport(this.document, true, this.pathValue)) {
                return false;
            }

            // Find the last document that is neither fit-to-page nor auto-fit
            int lastIndex = -1;

            int index;
            DocumentView view;
            // Example: for pages A auto-fit, B plain and C fit-to-page, lastIndex ends at 1, so
            // only A and B are visited and only B is saved.
            for (index = 0; index < this.owner.controller.getPages().count(); ++index) {
                view = this.owner.controller.getPages().get(index).getDocument();
                if (!view.peekPendingResult().getOptions().isFitToPage() && !view.isAutoFit()) {
                    lastIndex = index;
                }
            }

            // No page qualifies. The counter is finished, the caller's document is reselected and
            // the dialog hidden, and false is returned instead of null.
            if (lastIndex == -1) {
                this.owner.controller.actionHandler.state.counter.finish();
                this.owner.controller.selectPage(this.document);
                this.owner.setVisible(false);
                return false;
            }

            for (index = 0; index < this.owner.controller.getPages().count(); ++index) {
                view = this.owner.controller.getPages().get(index).getDocument();
                // The last eligible page finishes the counter before it is processed, rather than
                // advancing it afterwards.
                if (lastIndex == index) {
                    this.owner.controller.actionHandler.state.counter.finish();
                } else if (view.isAutoFit() || view.peekPendingResult().getOptions().isFitToPage()) {
                    this.owner.controller.actionHandler.state.counter.advance();
                    continue;
                }

                this.owner.controller.selectPage(view);
                // In merged mode the snapshot is overwritten from this page's own pending result,
                // so the lock, password and device values below come from the page itself.
                // Otherwise five values (layout id, top margin, size, flag and rotation) are
                // copied from the snapshot onto the page.
                if (this.owner.context.getOptions().isMerged()) {
                    settings.loadFrom(view.peekPendingResult());
                } else {
                    view.peekPendingResult().getLayout().setLayoutId(settings.getLayout().getLayoutId());
                    view.peekPendingResult().getMargins().setMarginTop(settings.getMargins().getMarginTop());
                    view.peekPendingResult().getSizes().setSize(settings.getSizes().getSize());
                    view.peekPendingResult().getFlags().setFlag1(settings.getFlags().getFlag1());
                    view.peekPendingResult().getOptions().setRotation(settings.getOptions().getRotation());
                }

                view.peekPendingResult().getOptions().setSelectedFlag(true);
                view.peekPendingResult().getOptions().setLockFlag(settings.getOptions().getLockFlag());
                view.peekPendingResult().getOptions().setPasswordText(settings.getOptions().getPasswordText());
                // The renderer mode is switched only while device settings are enabled, and the
                // same test resets it after the save or skip, so each setMode is paired with a
                // reset.
                if (settings.getDeviceSettings().isEnabled()) {
                    view.getRenderer().setMode(view.getRenderMode2());
                }

                // Pages on a locked or secured layer are never saved. They, and pages that fit
                // neither save branch, go through skipDocument and markPage with pageIndex.
                if (!view.getLayer().isLocked() && !view.getLayer().isSecured()) {
                    // A non-partial page that matches pathValue is saved after
                    // applyExportSettings. A partial page is saved only when the snapshot's export
                    // options ask for combined output, and without applyExportSettings.
                    if (this.owner.matchesTarget(view.peekPendingResult(), this.pathValue) && !view.getLayer().isPartial()) {
                        this.owner.applyExportSettings();
                        // Named results have their name cleared and take the output path as
                        // destination; unnamed ones take it as their plain name.
                        if (view.peekPendingResult().getOptions().isNamed()) {
                            view.peekPendingResult().getOptions().setName("", true);
                            view.peekPendingResult().getOptions().setDestination(this.owner.outputPath);
                        } else {
                            view.peekPendingResult().getOptions().setPlainName(this.owner.outputPath);
                        }

                        view.peekPendingResult().getOptions().setOutputName(this.owner.getOutputName());
                        view.peekPendingResult().getOptions().setPageIndex(this.pageIndex);
                        this.owner.exportController.runSilentSave(view.peekPendingResult(), true);
                        // Called after each save, so the next page is not selected until
                        // waitForCompletion returns.
                        BackgroundTask.waitForCompletion();
                    } else if (settings.getExportOptions().isCombined() && view.getLayer().isPartial()) {
                        if (view.peekPendingResult().getOptions().isNamed()) {
                            view.peekPendingResult().getOptions().setName("", true);
                            view.peekPendingResult().getOptions().setDestination(this.owner.outputPath);
                        } else {
                            view.peekPendingResult().getOptions().setPlainName(this.owner.outputPath);
                        }

                        view.peekPendingResult().getOptions().setOutputName(this.owner.getOutputName());
                        view.peekPendingResult().getOptions().setPageIndex(this.pageIndex);
                        this.owner.exportController.runSilentSave(view.peekPendingResult(), true);
                        BackgroundTask.waitForCompletion();
                    } else {
                        this.owner.skipDocument(view);
                        this.owner.markPage(this.pageIndex, true);
                    }
                } else {
                    this.owner.skipDocument(view);
                    this.owner.markPage(this.pageIndex, true);
                }

                if (settings.getDeviceSettings().isEnabled()) {
                    view.getRenderer().reset();
                }

                // Stopping here is enough: every later page is fit-to-page or auto-fit by the way
                // lastIndex was chosen.
                if (lastIndex == index) {
                    break;
                }

                // A cancel (the dialog hidden) finishes the counter and stops after the current
                // document.
                if (!this.owner.isVisible()) {
                    this.owner.controller.actionHandler.state.counter.finish();
                    break;
                }

                // Advances once for each processed page except the last eligible one, which
                // already finished the counter.
                this.owner.controller.actionHandler.state.counter.advance();
            }
        }

        // Restores the page that was current when the task was made, and hides the dialog; the
        // task's result is null.
        this.owner.controller.selectPage(this.document);
        settings = null;
        this.owner.setVisible(false);
        return null;
    }
}
