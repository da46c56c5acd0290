/*
 * Wraps an HwpmlWriter2 built from the job's HmlSettings and its extended flag. apply rebinds it
 * through setSources, and run returns the result of exportDocument. release disposes the writer
 * once and nulls it, so further release calls do nothing.
 */
package oz.viewer.export.task.impl;

import oz.export.hwpml.HwpmlWriter2;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.HmlSettings;

public class HmlTask extends BaseTask {
    private HwpmlWriter2 exporter;

    public HmlTask(SourcedJob job) {
        super(job);
        // job.extended is the design-mode flag read when the ExportJob was built.
        this.exporter = new HwpmlWriter2((HmlSettings)job.source, job.settings, job.name, job.document, job.options, job.extended);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding an HmlSettings, or the cast throws.
        this.exporter.setSources((HmlSettings)modelContext.model, modelContext.settings);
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
