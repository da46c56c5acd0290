/*
 * Mutable holder for one string that stays empty until setContent is called. TableFrame keeps a
 * list of these.
 */
package oz.export.opendoc.model;

public class Text {
    public Text() {
    }

    private String content = "";

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }
}
