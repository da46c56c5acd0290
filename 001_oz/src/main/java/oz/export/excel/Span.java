/*
 * An encoded block with start and end positions; nothing here assigns them, so both read 0.
 */
package oz.export.excel;

public class Span extends EncodedBlock {

    private int start;
    private int end;

    public Span() {
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
