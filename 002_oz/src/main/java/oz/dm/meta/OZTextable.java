package oz.dm.meta;

/**
 * A component that takes the character content of its ODI element (a query, a script, a JSON path).
 * The loader passes the characters in with addChars and calls completeText at the element's end.
 */
public interface OZTextable {

    /** Adds characters of the element's text. */
    public void addChars(char[] ch, int start, int length);

    /** Called once the element's text is complete. */
    public void completeText();
}
