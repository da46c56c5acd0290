/*
 * XlsTask variant whose only change is returning true from flagOne; factory code 23 builds it.
 */
package oz.viewer.export.task.impl;

import oz.viewer.export.task.spec.TitledSpec;

public class XlsxTask extends XlsTask {
    public XlsxTask(TitledSpec spec) {
        super(spec);
    }

    @Override
    protected boolean flagOne() {
        return true;
    }
}
