/*
 * SourcedJob for image tasks that adds the extension they export with. ExportFactory takes it from
 * the file name or uses a per-format default such as "png".
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PageSettings;

public class ImageSpec extends SourcedJob {
    public final String extension;

    public ImageSpec(ReportController document, PageManager settings, ObjectList options, String name, PageSettings source, String extension) {
        super(document, settings, options, name, source);
        this.extension = extension;
    }
}
