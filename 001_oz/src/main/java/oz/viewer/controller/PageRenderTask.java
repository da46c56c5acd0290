/*
 * Hands one page and its force flag to the controller's validatePage when construct runs; the task
 * returns null, so no result is passed back.
 */
package oz.viewer.controller;

import oz.viewer.document.DocumentView;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Background task that validates/renders a page
 */
class PageRenderTask extends BackgroundTask {
  final ReportController viewer;
  final DocumentView page;
  final boolean force;

  PageRenderTask(ReportController controller, DocumentView view, boolean forced) {
    super();
    viewer = controller;
    page = view;
    force = forced;
  }

  @Override
  public Object construct() {
    viewer.validatePage(page, force);
    return null;
  }
}
