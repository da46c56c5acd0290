/*
 * ExportJob that carries HdmSettings in resource rather than as a SourcedJob source. Factory code
 * 13 builds one for HdmExporter.
 */
package oz.viewer.export.task.spec;

import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.ExportJob;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.HdmSettings;

public class ResourceSpec extends ExportJob {
    public final HdmSettings resource;

    public ResourceSpec(ReportController document, PageManager settings, ObjectList options, String name, HdmSettings resource) {
        super(document, settings, options, name);
        this.resource = resource;
    }
}
