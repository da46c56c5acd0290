package app.export.excel.model;

import oz.export.ExportUtil;

/**
 * One side of a cell border set (left, right, top, bottom or the diagonal): line style, width
 * value and, on the diagonal, the diagonal direction. Part of the border cache key through
 * CellBorders, so hashValue and equals must agree.
 */
public class TextComponent {
    private int style;
    private int width;
    private int diagonalType;

    public TextComponent() {
        // Style 0 is "no line"; -1 marks the width value as unset.
        style = 0;
        width = -1;
        diagonalType = 0;
    }

    public TextComponent(TextComponent side) {
        style = side.getStyle();
        width = side.getWidth();
        diagonalType = side.getDiagonalType();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDiagonalType() {
        return diagonalType;
    }

    public void setDiagonalType(int type) {
        diagonalType = type;
    }

    public int hashValue() {
        return ExportUtil.rotateLeft(style, 8) ^ width ^ ExportUtil.rotateLeft(diagonalType, 16);
    }

    @Override
    public int hashCode() {
        return hashValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextComponent)) {
            return false;
        }
        TextComponent other = (TextComponent) obj;
        return style == other.style && width == other.width && diagonalType == other.diagonalType;
    }
}
