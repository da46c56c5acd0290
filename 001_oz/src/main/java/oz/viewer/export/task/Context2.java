package oz.viewer.export.task;

import oz.viewer.layout.PageManager;

/**
 * Minimal re-targeting context holding only the page manager.
 */
public class Context2 {
    public final PageManager settings;

    public Context2(PageManager settings) {
        this.settings = settings;
    }
}
