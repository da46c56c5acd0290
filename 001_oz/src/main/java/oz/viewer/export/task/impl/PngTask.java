/*
 * Builds a PageImageExporter from the spec's source, cast to GifSettings, and exports with the
 * spec's extension. apply is BaseTask's no-op.
 */
package oz.viewer.export.task.impl;

import oz.export.image.PageImageExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ImageSpec;
import oz.viewer.settings2.GifSettings;

public class PngTask extends BaseTask {
    private PageImageExporter exporter;
    private final String extension;

    public PngTask(ImageSpec spec) {
        super(spec);
        this.extension = spec.extension;
        this.exporter = new PageImageExporter((GifSettings)spec.source, spec.settings, spec.name, spec.document, spec.options);
    }

    public boolean run() {
        return this.exporter.export(this.extension);
    }

    /**
     * Only clears the reference to the exporter, so run must come before this.
     */
    public void release() {
        this.exporter = null;
    }
}
