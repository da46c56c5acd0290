package oz.viewer.export.task.impl;

import oz.export.word.WordExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.WordSettings;

/**
 * Word (doc) export task; the design-mode flag is passed through to the exporter.
 */
public class DocTask extends BaseTask {
    private WordExporter exporter;

    public DocTask(SourcedJob job) {
        super(job);
        this.exporter = new WordExporter((WordSettings)job.source, job.settings, job.name, job.document, job.options, job.extended);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding WordSettings, or the cast throws.
        this.exporter.setContext((WordSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.export();
    }

    /**
     * Disposes once and clears the reference.
     */
    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }
    }
}
