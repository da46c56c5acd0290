/*
 * Opens child report pages built from one parameter source, then either re-renders every open page
 * or shows one page and discards them all. Each child gets a freshly parsed ParamMap with the
 * prefix "childN.", which the SettingsApplier turns into a ViewerContext, optionally on top of a
 * copy of the viewer's settings2. The refresh flag picks the second phase, which walks the
 * controller's pageArray. Any Throwable is shown to the user and traced, and construct returns
 * null in every case.
 */
package oz.viewer.controller;

import app.core.BarcodeException;
import oz.viewer.document.DocumentView;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.ParamMap;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.form.ViewerUtil;

/**
 * Background task that creates the child pages described by the given parameters
 */
class ChildCreateTask extends BackgroundTask {
  final ReportController viewer;
  final int childCount;
  final String sourcePath;
  final String targetPath;
  final boolean createRoot;
  final SettingsApplier factory;
  final boolean refresh;
  final ViewerContext settings;

  ChildCreateTask(ReportController controller, int count, String source, String target, boolean withRoot, SettingsApplier applier, boolean refreshAll, ViewerContext context) {
    super();
    viewer = controller;
    childCount = count;
    sourcePath = source;
    targetPath = target;
    createRoot = withRoot;
    factory = applier;
    refresh = refreshAll;
    settings = context;
  }

  @Override
  public Object construct() {
    try {
      // 1. Create each child viewer
      String prefix;
      // Children are numbered from 1, so a childCount of 0 or less opens no page and goes straight
      // to the second phase.
      for (int i = 1; i <= childCount; i++) {
        // 2. Parse child settings with prefix
        prefix = String.format("child%d.", i);
        ParamMap paramMap = new ParamMap();
        paramMap.parseLines(sourcePath, targetPath);
        paramMap.setPrefix(prefix);
        // 3. Initialize root context if needed
        ViewerContext ctx = null;
        // Without createRoot a null context is passed, and loadSettingsInto decides the base
        // settings.
        if (createRoot) {
          // The base context is a copy of the viewer's settings2 with the root section's URL
          // cleared and its base path set to "/".
          ctx = new ViewerContext();
          viewer.settings2.copyTo(ctx);
          ctx.section("").setUrl("");
          ctx.section("").setBasePath("/");
        }
        ViewerContext child = factory.loadSettingsInto(paramMap, ctx, "");
        // 4. Set default name if needed
        if (child.getOptions().isRoot()) {
          // A root child with an empty name takes the viewer's info text as its name.
          if (child.getOptions().getName().length() == 0)
            child.getOptions().setName(viewer.getInfoText());
        }
        // 5. Set refresh flag
        if (refresh) {
          child.getOptions().setRefresh(true);
        }
        // 6. Open the page
        viewer.openPage(child, true);
      }
      if (refresh) {
        // 7. Refresh all pages
        for (int i = 0; i < viewer.pageArray.length(); i++) {
          // Each page is re-rendered in this order: cursor reset, saved index set to its render
          // mode, prepare, flush, counter advance, then dispose.
          viewer.cursor.reset();
          DocumentView doc = (DocumentView) viewer.pageArray.get(i);
          doc.getRenderer().setSavedIndex(doc.getRenderMode2());
          viewer.prepareDocument(doc, false);
          doc.getRenderer().flush();
          viewer.actionHandler.state.counter.advance();
          doc.dispose();
        }
        viewer.disposePopup();
      } else {
        // 8. Show the active page
        int active = settings.getSettings().getActiveIndex();
        // An active index outside the page list falls back to the first page; with two pages, 1 is
        // kept while -1 or 2 become 0.
        int i = active > -1 && active < viewer.pageArray.count() ? active : 0;
        DocumentView doc = (DocumentView) viewer.pageArray.get(i);
        viewer.prepareDocument(doc, false);
        // 9. Dispose all pages
        for (int i1 = 0; i1 < viewer.pageArray.length(); i1++) {
          viewer.cursor.reset();
          ((DocumentView) viewer.pageArray.get(i1)).dispose();
          DocumentView disposed = null;
        }
        viewer.pageArray.clear();
        if (viewer.pendingPage != null) {
          viewer.pendingPage = null;
        }
      }
      if (refresh) {
        viewer.disposePopup();
      }
    } catch (Throwable e1) {
      ViewerUtil.showErrorMessage(viewer.contentPane2, e1.getMessage());
      BarcodeException.printStackTrace_Debug(e1);
    }
    return null;
  }
}
