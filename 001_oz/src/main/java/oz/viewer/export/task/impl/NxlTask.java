package oz.viewer.export.task.impl;

import oz.viewer.export.task.spec.TitledSpec;

/**
 * Base exporter with only the second flag hook switched on (nxl).
 */
public class NxlTask extends XlsTask {
    public NxlTask(TitledSpec spec) {
        super(spec);
    }

    @Override
    protected boolean flagTwo() {
        return true;
    }
}
