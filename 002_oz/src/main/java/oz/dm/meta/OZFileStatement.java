package oz.dm.meta;

/** A statement of a set of a file or HTTP store: its text, added to the set's own text, names the file the set reads. */
public class OZFileStatement extends OZAbstractComponent implements OZTextable {

    private OZRSDataSet set;
    private final StringBuffer text = new StringBuffer();

    public void setParent(OZComponent parent) {
        if (parent instanceof OZRSDataSet)
            set = (OZRSDataSet) parent;
    }

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
        if (set != null)
            set.addChars(text.toString().toCharArray(), 0, text.length());
    }
}
