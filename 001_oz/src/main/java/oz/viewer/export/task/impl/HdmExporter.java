package oz.viewer.export.task.impl;

import oz.export.report.ReportExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ResourceSpec;

/**
 * HDM export task: writes the data sets of the current report through the report exporter;
 * apply stays the inherited no-op.
 */
public class HdmExporter extends BaseTask {
    private ReportExporter exporter;

    public HdmExporter(ResourceSpec spec) {
        super(spec);
        this.exporter = new ReportExporter(spec.resource, spec.name, "HDM", spec.document.getCurrentPage().getLayer(), spec.options);
        this.exporter.setOwner(spec.document);
    }

    public boolean run() {
        return this.exporter.export();
    }

    /**
     * Only drops the reference.
     */
    public void release() {
        this.exporter = null;
    }
}
