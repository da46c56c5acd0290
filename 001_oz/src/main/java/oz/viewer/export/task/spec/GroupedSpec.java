/*
 * SourcedJob for PDF that adds the grouped flag. ExportFactory computes the flag in checkOptions
 * from the session's export permission and the document's PDF passwords, and PdfTask then reads
 * it.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PdfSettings;

public class GroupedSpec extends SourcedJob {
    public final boolean grouped;

    public GroupedSpec(ReportController document, PageManager settings, ObjectList options, String name, PdfSettings source, boolean grouped) {
        super(document, settings, options, name, source);
        this.grouped = grouped;
    }
}
