/*
 * Pair of strings, first and second, both empty until set. Section keeps a list of these, and
 * Table also declares one such list.
 */
package oz.export.opendoc.model;

public class TextSpan {
    public TextSpan() {
    }

    private String first = "";

    public void setFirst(String first) {
        this.first = first;
    }

    public String getFirst() {
        return this.first;
    }

    private String second = "";

    public void setSecond(String second) {
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }
}
