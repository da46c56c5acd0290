package oz.viewer.export.task.impl;

import oz.export.bundle.PageBundler;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.spec.ImageSpec;
import oz.viewer.settings2.OpzSettings;

/**
 * OPZ-code task: renders the selected pages into page files through the bundler; apply stays the
 * inherited no-op.
 */
public class OpzTask extends BaseTask {
    private PageBundler exporter;
    private final String extension;

    public OpzTask(ImageSpec spec) {
        super(spec);
        this.extension = spec.extension;
        this.exporter = new PageBundler((OpzSettings)spec.source, spec.settings, spec.name, spec.document, spec.options);
    }

    public boolean run() {
        // The layout options are read as for a collected bundle.
        return this.exporter.exportAll(this.extension, true);
    }

    /**
     * Only drops the reference.
     */
    public void release() {
        this.exporter = null;
    }
}
