/*
 * Bundles the controller, page manager, component list and file name that each task constructor
 * reads. extended copies document.isDesignMode() once, at construction, so later mode changes do
 * not reach it.
 */
package oz.viewer.export.task;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;

public class ExportJob {
    public final PageManager settings;
    public final ReportController document;
    public final ObjectList options;
    public final String name;
    public final boolean extended;

    public ExportJob(ReportController document, PageManager settings, ObjectList options, String name) {
        this.settings = settings;
        this.document = document;
        this.options = options;
        this.name = name;
        this.extended = document.isDesignMode();
    }
}
