/*
 * Holds an inclusive code range [start, end] with its text and owning TextRenderer; the bounds are
 * set separately and the class never orders them.
 */
package oz.client.canvas;

/**
 *  Inclusive range of character codes
 */

class CodePage {
    public int start;
    public int end;
    public String text;
    final TextRenderer owner;

    CodePage(TextRenderer owner) {
        this.owner = owner;
        this.text = "";
    }

    public void setStart(int v) {
        this.start = v;
    }

    public void setEnd(int v) {
        this.end = v;
    }

    /**
     * The count is inclusive: start 65 and end 90 give 26.
     */
    public int length() {
        return 1 + this.end - this.start;
    }

    public int previousIndex() {
        return this.start - 1;
    }

    public int nextIndex() {
        return this.end + 1;
    }

    @Override
    public String toString() {
        return "CodePage [" + this.start + ", " + this.end + "]";
    }

    public boolean contains(int i) {
        return (i >= this.start && i <= this.end);
    }

}
