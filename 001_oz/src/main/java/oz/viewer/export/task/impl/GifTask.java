/*
 * Builds an ImageExporter from the spec's source, cast to GifSettings, and keeps the spec's
 * extension. run exports with that extension and returns the result.
 */
package oz.viewer.export.task.impl;

import oz.export.image2.ImageExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ImageSpec;
import oz.viewer.settings2.GifSettings;

public class GifTask extends BaseTask {
    private ImageExporter exporter;
    private final String extension;

    public GifTask(ImageSpec spec) {
        super(spec);
        this.extension = spec.extension;
        this.exporter = new ImageExporter((GifSettings)spec.source, spec.settings, spec.name, spec.document, spec.options);
    }

    /**
     * apply is BaseTask's no-op, so every run uses the extension and exporter fixed in the
     * constructor.
     */
    public boolean run() {
        return this.exporter.exportTo(this.extension);
    }

    /**
     * Only clears the reference, so run must come before it.
     */
    public void release() {
        this.exporter = null;
    }
}
