/*
 * Wraps a SlideWriter built from the job's PptxSettings. apply re-targets it through setSource,
 * and run returns the result of exportDocument. release closes the writer once and nulls it, so
 * later releases skip the close.
 */
package oz.viewer.export.task.impl;

import oz.export.ppt.slide.SlideWriter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.PptxSettings;

/**
 * Slide writer task fed by PptxSettings.
 */
public class PptxTask extends BaseTask {
    private SlideWriter exporter;

    public PptxTask(SourcedJob job) {
        super(job);
        this.exporter = new SlideWriter((PptxSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding PptxSettings, or the cast throws.
        this.exporter.setSource((PptxSettings)modelContext.model, modelContext.settings);
    }

    /**
     * Needs the writer still present; once release has nulled it, this call cannot proceed.
     */
    public boolean run() {
        return this.exporter.exportDocument();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.close();
            this.exporter = null;
        }

    }
}
