package game.client.util;

// A cell's text with two flags and a numeric value that starts at -1.
public class CellValue {

    public String text;
    public boolean     wrap;
    public double      sortOrder;
    public boolean     hidden;

    public CellValue() {
        this("", false);
    }

    public CellValue(String text_) {
        this(text_, false);
    }

    public CellValue(String text_, boolean wrap_) {
        this(text_, wrap_, false);
    }

    public CellValue(String text_, boolean wrap_, boolean hidden_) {
        this.text      = text_;
        this.wrap      = wrap_;
        // sortOrder always starts at -1.
        this.sortOrder = -1.0;
        this.hidden    = hidden_;
    }
}
