/*
 * Page setup plus the ordered list of tables placed on the page. Margins and header and footer
 * heights are doubles starting at 0. Top and bottom have their own accessors, while left, right,
 * header and footer go through the numeric-code pair setMargin/getMargin. Orientation defaults to
 * "portrait".
 */
package oz.export.opendoc.model;

import app.core.ObjectList;

public class Page {
    public Page() {
        this.orientationCode = 0;
        this.marginTop = 0;
        this.marginBottom = 0;
        this.marginLeft = 0;
        this.marginRight = 0;
        this.headerHeight = 0;
        this.footerHeight = 0;
        this.orientation = "portrait";
    }

    private String name = "";

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Table order matters: the exporter treats index 0 differently from later tables when it picks
     * layout codes.
     */
    private ObjectList tables = new ObjectList(Table.class);

    public Table addTable() {
        Table table = new Table();

        this.tables.add(table);

        return table;
    }

    public ObjectList getTables() {
        return this.tables;
    }

    private int orientationCode;

    /**
     * Codes: 1 is left, 2 right, 3 header height, 4 footer height. Code 0 sets all four at once
     * but not top or bottom, and any other code is ignored. Example: setMargin(0, 10) then
     * getMargin(2) returns 10, while getMarginTop() is still 0.
     */
    public void setMargin(int code, double value) {
        switch (code) {
            case 0:
                this.marginLeft = value;
                this.marginRight = value;
                this.headerHeight = value;
                this.footerHeight = value;
                break;
            case 1:
                this.marginLeft = value;
                break;
            case 2:
                this.marginRight = value;
                break;
            case 3:
                this.headerHeight = value;
                break;
            case 4:
                this.footerHeight = value;
                break;
        }
    }

    /**
     * Code 0 has no case here, so it returns 0 even after setMargin(0, v). Reading one side, such
     * as getMargin(1), gives v.
     */
    public double getMargin(int code) {
        switch (code) {
            case 1:
                return this.marginLeft;
            case 2:
                return this.marginRight;
            case 3:
                return this.headerHeight;
            case 4:
                return this.footerHeight;
        }

        return 0;
    }

    private double marginTop;

    public void setMarginTop(double marginTop) {
        this.marginTop = marginTop;
    }

    public double getMarginTop() {
        return this.marginTop;
    }

    private double marginBottom;

    public void setMarginBottom(double marginBottom) {
        this.marginBottom = marginBottom;
    }

    public double getMarginBottom() {
        return this.marginBottom;
    }

    private double marginLeft;
    private double marginRight;
    private double headerHeight;
    private double footerHeight;

    private String orientation;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getOrientation() {
        return orientation;
    }
}
