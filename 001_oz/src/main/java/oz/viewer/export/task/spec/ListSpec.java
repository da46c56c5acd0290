/*
 * ExportJob, not SourcedJob, carrying BrlSettings in its own list field, so readers get no
 * PageSettings source. Factory code 30 builds one.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.ExportJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.BrlSettings;

public class ListSpec extends ExportJob {
    public final BrlSettings list;

    public ListSpec(ReportController document, PageManager settings, ObjectList options, String name, BrlSettings list) {
        super(document, settings, options, name);
        this.list = list;
    }
}
