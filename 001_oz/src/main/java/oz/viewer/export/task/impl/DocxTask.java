package oz.viewer.export.task.impl;

import oz.export.document.DocxExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.DocxSettings;

/**
 * DOCX export task; the design-mode flag is passed through to the exporter.
 */
public class DocxTask extends BaseTask {
    private DocxExporter exporter;

    public DocxTask(SourcedJob job) {
        super(job);
        this.exporter = new DocxExporter((DocxSettings)job.source, job.settings, job.name, job.document, job.options, job.extended);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding DocxSettings, or the cast throws.
        this.exporter.setContext((DocxSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.startExport();
    }

    /**
     * Disposes once and clears the reference.
     */
    public void release() {
        if (this.exporter != null) {
            this.exporter.release();
            this.exporter = null;
        }
    }
}
