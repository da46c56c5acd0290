/*
 * ModelContext that requires an ExcelSettings model at construction and adds a prefix string.
 */
package oz.viewer.export.task.spec;

import oz.viewer.export.task.ModelContext;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;

public class NodeSpec extends ModelContext {
    public final String prefix;

    public NodeSpec(ExcelSettings model, PageManager settings, String prefix) {
        super(model, settings);
        this.prefix = prefix;
    }
}
