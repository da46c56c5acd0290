package oz.viewer.export;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;

/**
 * Groups the viewer objects that export code needs. The references are final once built.
 */
public class ExportContext
{
  public final ReportController controller;
  public final ObjectList components;
  public final DocumentView document;
  public final PageManager pageManager;
  public final oz.viewer.settings2.ViewerContext settings;

  /**
   * Arguments arrive in a different order from the fields, so match each one by type when calling.
   */
  public ExportContext(ReportController entry, PageManager pageManager, ObjectList components, oz.viewer.settings2.ViewerContext settings, DocumentView documentView)
  {
    this.controller = entry;
    this.pageManager = pageManager;
    this.components = components;
    this.settings = settings;
    this.document = documentView;
  }
}
