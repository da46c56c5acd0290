/*
 * Wraps a TiffExportTask built from the job's ImageSettings. apply passes new inputs through
 * updateSources, and run returns the result of export. release disposes it once and nulls it, so
 * repeated release does nothing.
 */
package oz.viewer.export.task.impl;

import oz.export.tiff.TiffExportTask;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.ImageSettings;

public class TiffTask extends BaseTask {
    private TiffExportTask exporter;

    public TiffTask(SourcedJob job) {
        super(job);
        this.exporter = new TiffExportTask((ImageSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        // The context must be a ModelContext whose model is an ImageSettings, or a cast throws.
        ModelContext modelContext = (ModelContext)context;
        this.exporter.updateSources((ImageSettings)modelContext.model, modelContext.settings);
    }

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
