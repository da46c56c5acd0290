/*
 * Pairs a text with an integer index; both are set once in the constructor, and only the text has
 * a getter.
 */
package oz.export.page.style;

public class Annotation {
    private String text;
    private int index;
    
    public Annotation(String text, int index) {
        this.text = text;
        this.index = index;
    }
    
    public String getText() {
        return text;
    }
    
}
