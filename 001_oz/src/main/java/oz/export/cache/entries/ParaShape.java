package oz.export.cache.entries;

/**
 * A paragraph shape of the document (a paraPr of the header part): alignment, name, margins,
 * indent and line spacing in HWP units. The alignment is kept as its code (0 Center, 1 Left,
 * 2 Right, 3 Distribute, 4 Justify) and read back as the OWPML horizontal value.
 */
public class ParaShape extends BaseElement {
    private int align = 4;
    private String name = "";
    private int left = 0;
    private int right = 0;
    private int intent = 0;
    private int lineSpacing = 0;
    private int spacingAfter = 0;
    private boolean compact = false;

    public ParaShape() {
    }

    public void setAlign(int value) {
        this.align = value;
    }

    public String getAlign() {
        switch (align) {
            case 0:
                return "CENTER";
            case 1:
                return "LEFT";
            case 2:
                return "RIGHT";
            case 3:
                return "DISTRIBUTE";
            default:
                return "JUSTIFY";
        }
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setLeftMargin(int value) {
        this.left = value;
    }

    public int getLeft() {
        return this.left;
    }

    public void setRightMargin(int value) {
        this.right = value;
    }

    public int getRight() {
        return this.right;
    }

    /** First-line indent. */
    public int getIntent() {
        return this.intent;
    }

    public void setLineSpacing(int value) {
        this.lineSpacing = value;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setSpacingAfter(int value) {
        this.spacingAfter = value;
    }

    /** Compact paragraphs get the narrow line spacing. */
    public boolean isCompact() {
        return this.compact;
    }
}
