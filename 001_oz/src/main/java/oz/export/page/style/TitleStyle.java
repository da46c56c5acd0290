/*
 * Holds a title and a subtitle; both start as empty strings and are stored and returned unchanged.
 */
package oz.export.page.style;

public class TitleStyle {
    private String title;
    private String subtitle;

    public TitleStyle() {
        this.title = "";
        this.subtitle = "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
