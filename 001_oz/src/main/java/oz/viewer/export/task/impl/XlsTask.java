package oz.viewer.export.task.impl;

import oz.export.excel.WorkbookMhtmlExporter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.spec.NodeSpec;
import oz.viewer.export.task.spec.TitledSpec;
import oz.viewer.settings2.ExcelSettings;

/**
 * Workbook export task (xls); subclasses switch on one flag hook each: the first for xlsx, the
 * second for nxl and the third for cell.
 */
public class XlsTask extends BaseTask {
    private WorkbookMhtmlExporter exporter;

    public XlsTask(TitledSpec spec) {
        super(spec);
        // The hooks are read here, so a subclass answers before its own fields are set.
        this.exporter = new WorkbookMhtmlExporter((ExcelSettings)spec.source, spec.settings, spec.name, spec.document, spec.options, spec.title, flagTwo(), flagThree());
    }

    protected boolean flagOne() {
        return false;
    }

    protected boolean flagTwo() {
        return false;
    }

    protected boolean flagThree() {
        return false;
    }

    /**
     * The context must be a NodeSpec; its prefix becomes the sheet name.
     */
    @Override
    public void apply(TaskContext context) {
        NodeSpec nodeSpec = (NodeSpec)context;
        this.exporter.reset((ExcelSettings)nodeSpec.model, nodeSpec.settings, nodeSpec.prefix);
    }

    public boolean run() {
        return this.exporter.export(flagOne());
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
