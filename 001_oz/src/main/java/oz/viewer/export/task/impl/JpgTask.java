package oz.viewer.export.task.impl;

import oz.export.pdf.ImageExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ImageSpec;
import oz.viewer.settings2.JpegSettings;

/**
 * JPG-code image task; apply stays the inherited no-op.
 */
public class JpgTask extends BaseTask {
    private ImageExporter exporter;
    private final String extension;

    public JpgTask(ImageSpec spec) {
        super(spec);
        this.extension = spec.extension;
        this.exporter = new ImageExporter((JpegSettings)spec.source, spec.settings, spec.name, spec.document, spec.options);
    }

    public boolean run() {
        // The extension may differ from "jpg" when the file name carries another one.
        return this.exporter.exportAll(this.extension);
    }

    /**
     * Only drops the reference; the exporter holds no resources of its own.
     */
    public void release() {
        this.exporter = null;
    }
}
