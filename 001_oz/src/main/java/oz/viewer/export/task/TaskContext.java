/*
 * Base context passed to Task.apply, carrying only the PageManager under settings.
 */
package oz.viewer.export.task;

import oz.viewer.layout.PageManager;

public class TaskContext {
    public final PageManager settings;

    public TaskContext(PageManager settings) {
        this.settings = settings;
    }
}
