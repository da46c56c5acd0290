/*
 * SourcedJob for spreadsheet tasks that adds a title. For codes 0, 17, 23 and 29, ExportFactory
 * cuts that title to at most 28 characters.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;

public class TitledSpec extends SourcedJob {
    public final String title;

    public TitledSpec(ReportController document, PageManager settings, ObjectList options, String name, ExcelSettings source, String title) {
        super(document, settings, options, name, source);
        this.title = title;
    }
}
