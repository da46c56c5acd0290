package oz.viewer.export.task.impl;

import oz.export.hwpml.HwpmlExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.Han97Settings;

/**
 * HWPML (han97) export task fed by a Han97Settings.
 */
public class Han97Task extends BaseTask {
    private HwpmlExporter exporter;

    public Han97Task(SourcedJob job) {
        super(job);
        this.exporter = new HwpmlExporter((Han97Settings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding Han97Settings, or the cast throws.
        this.exporter.setViewer((Han97Settings)modelContext.model, modelContext.settings);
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
