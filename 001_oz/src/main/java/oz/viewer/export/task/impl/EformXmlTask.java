/*
 * Drives an XmlStateWriter built from the job's EformXmlSettings. apply hands it a new settings
 * model and page manager through setViewer, and run returns the result of runExport. release
 * disposes the writer and clears the field, so later releases do nothing.
 */
package oz.viewer.export.task.impl;

import oz.export.writer.XmlStateWriter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.EformXmlSettings;

public class EformXmlTask extends BaseTask {
    private XmlStateWriter exporter;

    public EformXmlTask(SourcedJob job) {
        super(job);
        this.exporter = new XmlStateWriter((EformXmlSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding EformXmlSettings, or the cast throws.
        this.exporter.setViewer((EformXmlSettings)modelContext.model, modelContext.settings);
    }

    /**
     * Needs the writer still set; after release this call would hit the null field.
     */
    public boolean run() {
        return this.exporter.runExport();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
