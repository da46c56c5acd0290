package oz.viewer.export.task.impl;

import oz.export.bin.BrailleExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ListSpec;

/**
 * Braille (brl) export task; the exporter itself refuses to run unless the environment enables
 * braille. apply stays the inherited no-op.
 */
public class BrlExporter extends BaseTask {
    private BrailleExporter exporter;

    public BrlExporter(ListSpec spec) {
        super(spec);
        this.exporter = new BrailleExporter(spec.list, spec.settings, spec.name, "brl", spec.document, spec.options);
    }

    public boolean run() {
        return this.exporter.exportBraille();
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
