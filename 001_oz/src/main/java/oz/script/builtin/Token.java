package oz.script.builtin;

/**
 * A token of the OZ script source, as handed to {@link ScriptParseException}: its kind (an index into
 * {@link ScriptTokens#tokenImages}), its text, where it starts and the token after it.
 */
public class Token {
    /** Kind of the token; 0 is the end of input. */
    public int kind;

    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /** The text of the token as it stands in the source. */
    public String image;

    /** The next token, or null. */
    public Token next;

    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public String toString() {
        return image;
    }
}
