/*
 * Background task that asks the panel's selector to display the panel's document, passing true,
 * and returns null.
 */
package oz.viewer.dialogs;

import oz.viewer.ui.task.BackgroundTask;

class PageSelectTask extends BackgroundTask {
    final ReportPanel page;

    PageSelectTask(ReportPanel panel) {
        this.page = panel;
    }

    @Override
    public Object construct() {
        this.page.getSelector().displayPage(page.getDocument(), true);
        return null;
    }
}
