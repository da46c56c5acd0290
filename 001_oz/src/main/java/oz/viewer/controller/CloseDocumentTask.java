/*
 * Walks the shared ObjectList of ViewerContext entries by index on a background thread. Each
 * context is opened in the ReportController, and the page list's current report data is copied
 * back. Each handled slot is nulled right away. After the ready-with-popup stop, later slots are
 * only nulled. When the walk ends, the controller's page lists are cleared, the popup may be
 * disposed, a ready notice may be reported, and the list itself is emptied. Any Throwable is shown
 * as an error message over contentPane2 instead of being thrown.
 */
package oz.viewer.controller;

import oz.viewer.model.component.counter.RetryCounter;
import app.core.ObjectList;
import oz.viewer.error.ErrorReporter;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.form.ViewerUtil;
import oz.viewer.ui.task.BackgroundTask;

/**
 * CloseDocumentTask
 * Background task that opens each ViewerContext of the given list in the
 * viewer. Once the viewer is ready for a context whose popup option is set,
 * a message is shown and the remaining entries are skipped. The list is
 * cleared afterwards.
 */
class CloseDocumentTask extends BackgroundTask {
    final ReportController viewer;
    final ObjectList pages;

    CloseDocumentTask(ReportController viewer, ObjectList pages) {
        super();

        this.viewer = viewer;
        this.pages = pages;
    }

    @Override
    public Object construct() {

        try {
            ViewerContext target = null;
            // Set once the viewer reports ready after opening a popup-enabled context; from then
            // on the loop only nulls slots. Example: with three entries where the first has popups
            // on and the viewer is ready after opening it, entries two and three are never opened.
            boolean skipClosing = false;
            int i = 0;

            while (i < pages.getCount()) {
                target = (ViewerContext) pages.getItem(i);

                if (skipClosing) {
                    pages.setItem(i, null);

                } else {
                    boolean popupOpen = false;

                    viewer.actionHandler.state.counter.advance();
                    target.getExportOptions().setSendMail(true);

                    if ((target.getExportOptions().shouldAllowPrint()) && (target.getExportOptions().getFileName().length() == 0)) {
                        target.getExportOptions().setFullPath(viewer.getInfoText());
                    }

                    // Read before openPage, so the check below uses the option as it was when the
                    // context was handed in.
                    popupOpen = target.getOptions().isPopupEnabled();
                    viewer.openPage(target, true);

                    if (viewer.pageList != null) {
                        viewer.copyReportData(viewer.pageList.getCurrent());
                    }

                    pages.setItem(i, null);

                    if ((viewer.isReady()) && (popupOpen)) {
                        ErrorReporter.reportCodeFlag(1020220000, 1020220004, true);
                        viewer.setTransitioning(false);

                        skipClosing = true;
                    }
                }

                i++;
            }

            viewer.clearPageLists();

            if (viewer.settings2.getExportOptions().shouldAllowPrint()) {
                viewer.disposePopup();
            }

            if ((viewer.isReady()) && (viewer.settings2.getOptions().isNotifyOnReady()) && (viewer.settings2.getReportInfo().isNotifyRequired())) {
                ErrorReporter.reportCodeFull(1020220000, 1020220003, "", viewer.settings2.getErrorSource(), false, true);
            }

            if (pages != null) {
                int total = pages.getCount();

                for (i = 0; i < total; i++) {
                    if (pages.getItem(i) != null) {
                        pages.setItem(i, null);
                    }
                }

                pages.clearItems();
            }

        } catch (Throwable thrown) {
            ViewerUtil.showErrorMessage(viewer.contentPane2, thrown.getMessage());
            app.core.BarcodeException.printStackTrace_Debug(thrown);
        }

        return null;
    }
}
