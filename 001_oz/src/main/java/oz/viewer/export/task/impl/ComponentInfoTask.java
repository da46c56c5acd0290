/*
 * Wraps an XmlExporter built from the job's ComponentInfoSettings. apply re-points it at a new
 * model and page manager, and run returns the result of getText. release disposes the exporter
 * once and nulls the field, so a repeated release does nothing.
 */
package oz.viewer.export.task.impl;

import oz.export.xml.XmlExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.ComponentInfoSettings;

public class ComponentInfoTask extends BaseTask {
    private XmlExporter exporter;

    public ComponentInfoTask(SourcedJob job) {
        super(job);
        this.exporter = new XmlExporter((ComponentInfoSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding ComponentInfoSettings, or the cast throws.
        this.exporter.setSource((ComponentInfoSettings)modelContext.model, modelContext.settings);
    }

    /**
     * Uses the exporter without a null check, so run and apply must come before release.
     */
    public boolean run() {
        return this.exporter.getText();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
