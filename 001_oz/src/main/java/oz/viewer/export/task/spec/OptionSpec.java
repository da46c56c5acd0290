/*
 * SourcedJob for SVG that adds the enabled flag. ExportFactory sets it false for code 6 and true
 * for code 7, and SvgTask hands it to SvgPageExporter.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.SvgSettings;

public class OptionSpec extends SourcedJob {
    public final boolean enabled;

    public OptionSpec(ReportController document, PageManager settings, ObjectList options, String name, SvgSettings source, boolean enabled) {
        super(document, settings, options, name, source);
        this.enabled = enabled;
    }
}
