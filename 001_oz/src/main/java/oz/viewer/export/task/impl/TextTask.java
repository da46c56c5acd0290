package oz.viewer.export.task.impl;

import oz.export.textout.FileExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.spec.DelimitedSpec;
import oz.viewer.settings2.TextExportSettings;

/**
 * Text export task for the TXT and CSV codes; the format tag of the spec picks the output.
 */
public class TextTask extends BaseTask {
    private FileExporter exporter;

    public TextTask(DelimitedSpec spec) {
        super(spec);
        this.exporter = new FileExporter((TextExportSettings)spec.source, spec.settings, spec.name, spec.format, spec.document, spec.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding TextExportSettings, or the cast throws.
        this.exporter.setContext((TextExportSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.exportFiles();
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
