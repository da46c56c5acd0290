/*
 * SourcedJob for text exports that adds a format label. ExportFactory passes "TXT" for code 4 and
 * "CSV" for code 5, each with its own TextExportSettings.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.TextExportSettings;

public class DelimitedSpec extends SourcedJob {
    public final String format;

    public DelimitedSpec(ReportController document, PageManager settings, ObjectList options, String name, TextExportSettings source, String format) {
        super(document, settings, options, name, source);
        this.format = format;
    }
}
