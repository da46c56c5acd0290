/*
 * ExportJob that adds the per-format PageSettings as source. Each task constructor casts source to
 * its own settings class, so a mismatched subtype throws ClassCastException there.
 */
package oz.viewer.export.task;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PageSettings;

public class SourcedJob extends ExportJob {
    public final PageSettings source;

    public SourcedJob(ReportController document, PageManager settings, ObjectList options, String name, PageSettings source) {
        super(document, settings, options, name);
        this.source = source;
    }
}
