/*
 * Wraps an OdtExporter built from the job's OdtSettings and its extended flag. apply re-targets it
 * through setContext, and run returns the result of beginExport. release closes the exporter once
 * and then nulls it, so a repeated release does nothing.
 */
package oz.viewer.export.task.impl;

import oz.export.odt.OdtExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.OdtSettings;

public class OdtTask extends BaseTask {
    private OdtExporter exporter;

    public OdtTask(SourcedJob job) {
        super(job);
        // extended holds document.isDesignMode() as it was when the job was built.
        this.exporter = new OdtExporter((OdtSettings)job.source, job.settings, job.name, job.document, job.options, job.extended);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding an OdtSettings, or the cast throws.
        this.exporter.setContext((OdtSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.beginExport();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.close();
            this.exporter = null;
        }

    }
}
