package oz.viewer.export.task.impl;

import oz.export.html2.PasswordHtmlExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.HtmlExportSettings;

/**
 * HTML export task; pages are written without the viewport meta tag.
 */
public class HtmlTask extends BaseTask {
    private PasswordHtmlExporter exporter;

    public HtmlTask(SourcedJob job) {
        super(job);
        this.exporter = new PasswordHtmlExporter((HtmlExportSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding HtmlExportSettings, or the cast throws.
        this.exporter.setContext((HtmlExportSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.export(false);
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
