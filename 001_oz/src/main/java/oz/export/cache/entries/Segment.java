/*
 * A BaseElement that carries a text string and a label width, each stored as given. The text
 * starts empty rather than null, and the width starts at 0.
 */
package oz.export.cache.entries;

public class Segment extends BaseElement {
    private String text = "";
    private boolean hidden = false;
    private int labelWidth = 0;

    public Segment() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setLabelWidth(int value) {
        this.labelWidth = value;
    }

    public int getLabelWidth() {
        return this.labelWidth;
    }
}
