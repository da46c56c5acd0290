/*
 * Drives the controller's findState: while it reports fresh, builds a new document from the given
 * page or the viewer settings, points it at dataUrl, prepares the find state on it and shows
 * progress. The first prepare uses the given page itself and may lock the shared counter.
 * hiddenFlag remembers that lock so it is released once findState stops being fresh, or on
 * failure. A ReportableException locks the page, reports an error code, clears findState and
 * returns false, while success returns null.
 */
package oz.viewer.controller;

import app.core.OZ;
import app.core.StringMap;
import oz.cache.shared.OzpArchive;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Background task that loads the pages of the find state for the given URL
 */
class PageLoadTask extends BackgroundTask {
  final ReportController viewer;
  final String dataUrl;
  final DocumentView page;
  final OzpArchive config;

  PageLoadTask(ReportController controller, String url, DocumentView view, OzpArchive archive) {
    super();
    viewer = controller;
    dataUrl = url;
    page = view;
    config = archive;
  }

  @Override
  public Object construct() {
    boolean hiddenFlag = false;
    try {
      // 1. Check if dataUrl is a data: URL with base64
      boolean dataUrlFlag = false;
      // A data URL counts only with a ";base64," marker, searched case-sensitively first and then
      // in a lowercased copy, so "DATA:text/plain;BASE64,..." matches on the second try.
      if (OZ.compareLeftIgnoreCase(dataUrl, "data:", 5) == 0) {
        int base64Index = dataUrl.indexOf(";base64,");
        if (base64Index < 0) {
          base64Index = dataUrl.toLowerCase().indexOf(";base64,");
        }
        if (base64Index > 0)
          dataUrlFlag = true;
      }
      // 2. Prepare the first page and lock the counter when it is near its end
      if (viewer.findState.isFresh()) {
        StringMap map = new StringMap();
        viewer.findState.prepare(page, page.peekPendingResult().section(""), map);
        // 3. Refresh the view with the find state's node
        viewer.refreshNode(viewer.findState.getNode());
        String s1 = viewer.settings2.getOptions().getDefault();
        // The counter is locked only for root options with unlocked settings, a counter near its
        // end, and a default option string lacking the text ExportOptions.FORMAT_EXTENSIONS
        // returns for 11.
        if (viewer.settings2.getOptions().isRoot()) {
          // 4. Handle find operations and counter locking
          if (!viewer.settings2.getSettings().isLocked()) {
            if (viewer.actionHandler.state.counter.isNearEnd()) {
              if (viewer.findState.isFresh()) {
                if (s1.indexOf((String) ExportOptions.FORMAT_EXTENSIONS.lookup(11)) == -1) {
                  viewer.actionHandler.state.counter.setLocked(true);
                  hiddenFlag = true;
                }
              }
            }
          }
        }
        // 5. Show progress indicator while loading
        viewer.showProgress(page, true, map);
      }
      // 6. Process all pending find operations in loop
      while (viewer.findState.isFresh()) {
        // The loop ends only once findState no longer reports fresh.
        DocumentView previous = viewer.activePage;
        DocumentView doc = viewer.createDocument();
        doc.setAnnotationSet(config);
        // 7. Set the view's source from the existing page's result
        if (page.getRenderMode2() > 0) {
          doc.loadParameters(page.peekPendingResult());
        } else {
          doc.loadParameters(viewer.settings2);
        }
        if (doc != null) {
          if (doc.peekPendingResult() != null) {
            // If the new document cannot be interacted with and activePage has moved away from the
            // page active before createDocument, that earlier page is made active again, provided
            // isAnyMode holds.
            if (!viewer.canInteract(doc)) {
              if (previous != null) {
                if (viewer.activePage.peekPendingResult() != null) {
                  if (viewer.activePage.payload != null) {
                    if (viewer.activePage != previous) {
                      if (viewer.isAnyMode())
                        viewer.activePage = previous;
                    }
                  }
                }
              }
            }
          }
        }
        doc.peekPendingResult().section("").setFlags(0);
        // For data URLs the URL is not written here; after prepare, the section takes its URL from
        // the result's own source instead.
        if (!dataUrlFlag) {
          doc.peekPendingResult().section("").setUrl(dataUrl);
        }
        doc.peekPendingResult().section("").setReportName("");
        StringMap map = new StringMap();
        viewer.findState.prepare(doc, doc.peekPendingResult().section(""), map);
        // Releases the counter lock only if this task set it.
        if (!viewer.findState.isFresh()) {
          if (hiddenFlag) {
            viewer.actionHandler.state.counter.setLocked(false);
          }
        }
        if (dataUrlFlag) {
          String s = doc.peekPendingResult().getSource("").getUrl();
          doc.peekPendingResult().section("").setUrl(s);
        }
        viewer.showProgress(doc, true, map);
      }
      return null;
    } catch (ReportableException ex1) {
      ReportableException.printStackTrace_Debug(ex1);
      viewer.postMessageFor(27, "", page);
      page.setLocked(true);
      if (hiddenFlag) {
        viewer.actionHandler.state.counter.setLocked(false);
      }
      ErrorReporter.reportCodeDetail(1020040000, 1020040011, ErrorReporter.describe(ex1));
      viewer.attachContext(page);
      if (viewer.findState != null) {
        viewer.findState = null;
      }
      return false;
    }
  }
}
