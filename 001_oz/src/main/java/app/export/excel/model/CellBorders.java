/*
 * Holds the five border lines of a cell style (left, right, top, bottom and diagonal), each a
 * TextComponent that carries a width and a style, plus a direction for the diagonal. Callers
 * change sides through setBorderWidth and setBorderStyle, which pick sides by a numeric code, or
 * through the getters, which return the component objects themselves. equals and hashCode depend
 * only on the five components, so the object can serve as a value key, and Workbook uses one as
 * the key of its border cache.
 */
package app.export.excel.model;

import oz.export.ExportUtil;

public class CellBorders {
    /**
     * Starts at -1 in the default constructor and takes no part in equals or hashCode.
     */
    private int styleIndex;

    /**
     * Left false by both constructors, including the copy constructor, and ignored by equals and
     * hashCode.
     */
    public boolean modified = false;

    private TextComponent left = new TextComponent();
    private TextComponent right = new TextComponent();
    private TextComponent top = new TextComponent();
    private TextComponent bottom = new TextComponent();
    private TextComponent diagonal = new TextComponent();

    public CellBorders() {
        styleIndex = -1;
    }

    /**
     * Builds a new TextComponent for each side from the matching side of cb; modified is not taken
     * from cb and stays false.
     */
    public CellBorders(CellBorders cb) {
        styleIndex = cb.getStyleIndex();
        left = new TextComponent(cb.left);
        right = new TextComponent(cb.right);
        top = new TextComponent(cb.top);
        bottom = new TextComponent(cb.bottom);
        diagonal = new TextComponent(cb.diagonal);
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int index) {
        styleIndex = index;
    }

    public TextComponent getLeft() {
        return left;
    }

    public TextComponent getRight() {
        return right;
    }

    public TextComponent getTop() {
        return top;
    }

    public TextComponent getBottom() {
        return bottom;
    }

    public TextComponent getDiagonal() {
        return diagonal;
    }

    public void setDiagonalStyle(int direction) {
        diagonal.setDiagonalType(direction);
    }

    public int getDiagonalStyle() {
        return diagonal.getDiagonalType();
    }

    // type selects the side: 1 left, 2 top, 4 right, 8 bottom, 0x10 diagonal, 0xffff the four outer sides
    public void setBorderWidth(int type, int width) {
        // Codes are matched exactly, not as bit flags: 0xffff sets the four outer sides but leaves
        // the diagonal alone, and a combined value such as 5 matches no case.
        switch (type) {
            case 0xffff: {
                left.setWidth(width);
                right.setWidth(width);
                top.setWidth(width);
                bottom.setWidth(width);
                break;
            }

            case 2: {
                top.setWidth(width);
                break;
            }

            case 8: {
                bottom.setWidth(width);
                break;
            }

            case 0x10: {
                diagonal.setWidth(width);
                break;
            }

            case 1: {
                left.setWidth(width);
                break;
            }

            case 4: {
                right.setWidth(width);
                break;
            }
        }
    }

    /**
     * Uses the same side codes as setBorderWidth; a code outside them, such as 3 for left plus
     * top, matches no case and changes nothing.
     */
    public void setBorderStyle(int type, int style) {
        switch (type) {
            case 2: {
                top.setStyle(style);
                break;
            }

            case 8: {
                bottom.setStyle(style);
                break;
            }

            case 0x10: {
                diagonal.setStyle(style);
                break;
            }

            case 0xffff: {
                left.setStyle(style);
                right.setStyle(style);
                top.setStyle(style);
                bottom.setStyle(style);
                break;
            }

            case 4: {
                right.setStyle(style);
                break;
            }

            case 1: {
                left.setStyle(style);
                break;
            }
        }
    }

    @Override
    public int hashCode() {
        // Each side's hash goes through ExportUtil.rotateLeft with a different amount (1, 4, 8,
        // 12, 16) before the XOR, so the same line on two different sides does not simply cancel
        // out.
        return (ExportUtil.rotateLeft(left.hashValue(), 1) ^ ExportUtil.rotateLeft(right.hashValue(), 4)) ^ (ExportUtil.rotateLeft(top.hashValue(), 8) ^ ExportUtil.rotateLeft(bottom.hashValue(), 12) ^ ExportUtil.rotateLeft(diagonal.hashValue(), 16));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        CellBorders out = (CellBorders) obj;
        // styleIndex and modified are not compared, so two borders with the same five lines are
        // equal whatever index they were given.
        return left.equals(out.left) && right.equals(out.right) && top.equals(out.top) && bottom.equals(out.bottom) && diagonal.equals(out.diagonal);
    }
}
