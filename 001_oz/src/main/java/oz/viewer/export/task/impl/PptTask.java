/*
 * Wraps a PowerPointExporter built from the job's PptSettings. apply rebinds it through attach,
 * and run returns the result of export. release disposes the exporter and nulls the field, so a
 * repeated release does nothing.
 */
package oz.viewer.export.task.impl;

import app.export.powerpoint.PowerPointExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.PptSettings;

/**
 * PowerPoint export task fed by PptSettings.
 */
public class PptTask extends BaseTask {
    private PowerPointExporter exporter;

    public PptTask(SourcedJob job) {
        super(job);
        this.exporter = new PowerPointExporter((PptSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding PptSettings, or the cast throws.
        this.exporter.attach((PptSettings)modelContext.model, modelContext.settings);
    }

    /**
     * Relies on the exporter still being set. After release the field is null, so run has to come
     * first.
     */
    public boolean run() {
        return this.exporter.export();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
