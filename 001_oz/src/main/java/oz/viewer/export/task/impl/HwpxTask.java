/*
 * Wraps a PageExporter built from HwpxSettings and the job's extended flag. apply feeds it new
 * inputs through updateContext, and run returns the result of startExport. release calls the
 * exporter's own release once and then nulls the field.
 */
package oz.viewer.export.task.impl;

import oz.export.hwpml.PageExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.HwpxSettings;

public class HwpxTask extends BaseTask {
    private PageExporter exporter;

    public HwpxTask(SourcedJob job) {
        super(job);
        this.exporter = new PageExporter((HwpxSettings)job.source, job.settings, job.name, job.document, job.options, job.extended);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext whose model is an HwpxSettings, or the cast throws.
        this.exporter.updateContext((HwpxSettings)modelContext.model, modelContext.settings);
    }

    /**
     * Needs the exporter, so it must come before release, which nulls it.
     */
    public boolean run() {
        return this.exporter.startExport();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.release();
            this.exporter = null;
        }

    }
}
