package oz.dm.meta;

/** An OZSQLACTION element: one SQL statement of a transaction set, its text. */
public class OZSQLAction extends OZAbstractComponent implements OZTextable {

    private final StringBuffer text = new StringBuffer();
    private String sql = "";

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
        sql = text.toString().trim();
    }

    public String getSQL() {
        return sql;
    }
}
