/*
 * The TaskContext that OzdTask.apply expects. sheet holds the OzdSettings given to the
 * ReportDocument, view is the view whose renderer is appended, and layout is the ExportOptions
 * whose lookup supplies per-append options.
 */
package oz.viewer.export.task.spec;

import oz.viewer.document.DocumentView;
import oz.viewer.export.task.TaskContext;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.OzdSettings;

public class DocumentSpec extends TaskContext {
    public final OzdSettings sheet;
    public final DocumentView view;
    public final ExportOptions layout;

    public DocumentSpec(PageManager settings, OzdSettings sheet, DocumentView view, ExportOptions layout) {
        super(settings);
        this.sheet = sheet;
        this.view = view;
        this.layout = layout;
    }
}
