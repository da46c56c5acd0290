/*
 * Wraps an SvgPageExporter built from SvgSettings plus the spec's enabled flag, which is false for
 * factory code 6 and true for 7. apply rebinds it through bind, and run returns the result of
 * exportPages. release closes it once and clears the field.
 */
package oz.viewer.export.task.impl;

import oz.export.svg.SvgPageExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.spec.OptionSpec;
import oz.viewer.settings2.SvgSettings;

public class SvgTask extends BaseTask {
    private SvgPageExporter exporter;

    public SvgTask(OptionSpec spec) {
        super(spec);
        // enabled is fixed here. apply swaps only the settings and page manager, not the flag.
        this.exporter = new SvgPageExporter((SvgSettings)spec.source, spec.settings, spec.name, spec.enabled, spec.document, spec.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding SvgSettings, or the cast throws.
        this.exporter.bind((SvgSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.exportPages();
    }

    public void release() {
        if (this.exporter != null) {
            this.exporter.close();
            this.exporter = null;
        }

    }
}
