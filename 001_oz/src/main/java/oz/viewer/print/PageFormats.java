package oz.viewer.print;

/**
 * The report's own page format and the one currently used for printing.
 */
public class PageFormats {
    private PageFormat defaultFormat = new PageFormat();
    private PageFormat current = new PageFormat();

    public void setDefault(PageFormat format) {
        this.defaultFormat = format;
    }

    public PageFormat getCurrent() {
        return current;
    }

    public void setCurrent(PageFormat format) {
        this.current = format;
    }
}
