package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.ExportJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.CopySettings;

/**
 * Job carrying copy settings, built only for the braille exporter.
 */
public class ListSpec extends ExportJob {
    public final CopySettings list;

    public ListSpec(ReportController document, PageManager settings, ObjectList options, String name, CopySettings list) {
        super(document, settings, options, name);
        this.list = list;
    }
}
