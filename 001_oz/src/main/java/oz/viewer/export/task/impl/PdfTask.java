/*
 * Wraps a PdfExporter built from PdfSettings and the spec's grouped flag. run sets exportMode on
 * the current page's canvas for the length of the export. The finally block clears it again even
 * when export throws.
 */
package oz.viewer.export.task.impl;

import oz.export.pdf.PdfExporter;
import oz.viewer.controller.ReportController;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.spec.GroupedSpec;
import oz.viewer.settings2.PdfSettings;

public class PdfTask extends BaseTask {
    private PdfExporter exporter;
    private final ReportController document;

    public PdfTask(GroupedSpec spec) {
        super(spec);
        this.document = spec.document;
        this.exporter = new PdfExporter((PdfSettings)spec.source, spec.settings, spec.name, spec.document, spec.options, spec.grouped);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext whose model is a PdfSettings; any other type makes a
        // cast throw.
        this.exporter.setViewer((PdfSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        this.document.getCurrentPage().getCanvas().exportMode.set(true);

        boolean result;
        try {
            result = this.exporter.export();
        } finally {
            // The canvas is looked up again here, so the flag is cleared on whichever page is
            // current after the export.
            this.document.getCurrentPage().getCanvas().exportMode.set(false);
        }

        return result;
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.dispose();
            this.exporter = null;
        }

    }
}
