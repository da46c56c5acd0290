package oz.export.hwpml;

/**
 * One paragraph shape of an HWPML document. Margins and spacing are in HWP units; align uses the
 * codes 0 Center, 1 Left, 2 Right, 3 Distribute, 4 Justify.
 */
public class ParaShape {
    public int id;
    public int left;
    public int right;
    public int align;
    public int indent;
    /** Spacing between lines as given by the text shape. */
    public int spacing;
    /** Fixed line pitch written as the LineSpacing of the paragraph margin. */
    public int lineSpacing;

    public ParaShape(int id, int left, int align, int indent, int spacing, int lineSpacing) {
        this.id = id;
        this.left = left;
        this.align = align;
        this.indent = indent;
        this.spacing = spacing;
        this.lineSpacing = lineSpacing;
    }
}
