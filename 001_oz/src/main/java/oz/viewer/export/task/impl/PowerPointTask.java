package oz.viewer.export.task.impl;

import app.export.powerpoint.PowerPointExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.TreeNodeOptions;

/**
 * PowerPoint export task fed by TreeNodeOptions.
 */
public class PowerPointTask extends BaseTask {
    private PowerPointExporter exporter;

    public PowerPointTask(SourcedJob job) {
        super(job);
        this.exporter = new PowerPointExporter((TreeNodeOptions)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding TreeNodeOptions, or the cast throws.
        this.exporter.attach((TreeNodeOptions)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.export();
    }

    /**
     * Disposes once and clears the reference; run after release throws.
     */
    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
