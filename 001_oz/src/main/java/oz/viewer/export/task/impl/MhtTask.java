/*
 * Wraps an MhtExporter made from the job's MhtSettings. apply re-targets it through setSource, and
 * run returns the result of exportDocument. release disposes the exporter and nulls the field, so
 * a second release skips the dispose.
 */
package oz.viewer.export.task.impl;

import oz.export.html.MhtExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.MhtSettings;

/**
 * MHT export task fed by MhtSettings.
 */
public class MhtTask extends BaseTask {
    /**
     * Null after release. run and apply use it without a check, so both belong before release.
     */
    private MhtExporter exporter;

    public MhtTask(SourcedJob job) {
        super(job);
        this.exporter = new MhtExporter((MhtSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding MhtSettings, or the cast throws.
        this.exporter.setSource((MhtSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.exportDocument();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
