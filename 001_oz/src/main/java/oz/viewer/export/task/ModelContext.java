/*
 * TaskContext that adds a PageSettings model, which the tasks' apply methods cast to their own
 * settings type.
 */
package oz.viewer.export.task;

import oz.viewer.layout.PageManager;
import oz.viewer.settings2.PageSettings;

public class ModelContext extends TaskContext {
    public final PageSettings model;

    public ModelContext(PageSettings model, PageManager settings) {
        super(settings);
        this.model = model;
    }
}
