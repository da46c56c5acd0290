package oz.viewer.export;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;

/**
 * Groups the viewer objects that export code needs. The references are final once built.
 */
public class ViewerContext
{
  public final ReportController loader;
  public final ObjectList config;
  public final DocumentView session;
  public final PageManager registry;
  public final oz.viewer.settings2.ViewerContext dispatcher;

  /**
   * Arguments arrive in a different order from the fields, so match each one by type when calling.
   */
  public ViewerContext(ReportController entry, PageManager pageManager, ObjectList components, oz.viewer.settings2.ViewerContext dispatcher, DocumentView documentView)
  {
    this.loader = entry;
    this.registry = pageManager;
    this.config = components;
    this.dispatcher = dispatcher;
    this.session = documentView;
  }
}
