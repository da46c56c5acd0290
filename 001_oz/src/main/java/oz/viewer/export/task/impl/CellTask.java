/*
 * XlsTask variant whose only change is returning true from flagThree; factory code 29 builds it.
 */
package oz.viewer.export.task.impl;

import oz.viewer.export.task.spec.TitledSpec;

public class CellTask extends XlsTask {
    public CellTask(TitledSpec spec) {
        super(spec);
    }

    @Override
    protected boolean flagThree() {
        return true;
    }
}
