package app.client.shape;

import app.core.ObjectList;
import oz.client.NumberSeriesList;
import oz.client.Range;
import game.client.util.ExtentTracker;

/**
 * Sizes cross-tab cells. Style values live in the inherited property map under numeric keys, while
 * layout counts and flags are plain fields.
 */
public class CrossTabCellSizer extends ShapeContext {
    private ObjectList colGroups;
    private ObjectList colCells;
    private ObjectList spareCells;
    private int fixedRowCount;
    private int colDimCount;
    private int valueCount;
    private ObjectList innerCells;
    private ObjectList cellGrid;
    private int outerCount;
    private int colCellCount;
    private int rowCount;
    private int cellCols;
    private ExtentTracker startBounds;
    protected boolean flagA;
    protected boolean flagB;
    protected boolean flagC;
    private ObjectList cellList;
    protected boolean dummyEnabled;
    private boolean autoSizeRows;
    private boolean autoSizeCols;
    private int borderMode;

    public void setVerticalCellBorder(NumberSeriesList nslVerticalCellBorder) {
        // The map is replaced by the result of with(...), so the setter must store that result
        // back into properties or the new value is not kept.
        this.properties = this.properties.with(1179668, nslVerticalCellBorder);
    }

    public NumberSeriesList getVerticalCellBorder() {
        // The cast fails if something other than a NumberSeriesList was stored under this key.
        return (NumberSeriesList) this.properties.getObject(1179668);
    }

    public void setHorizontalCellBorder(NumberSeriesList nslHorizontalCellBorder) {
        this.properties = this.properties.with(1179667, nslHorizontalCellBorder);
    }

    public NumberSeriesList getHorizontalCellBorder() {
        return (NumberSeriesList) this.properties.getObject(1179667);
    }

    public void setVerticalCellMargin(double dVerticalCellMargin) {
        this.properties = this.properties.with(1179670, dVerticalCellMargin);
    }

    public double getVerticalCellMargin() {
        return this.properties.getDouble(1179670);
    }

    public void setHorizontalCellMargin(double dHorizontalCellMargin) {
        this.properties = this.properties.with(1179669, dHorizontalCellMargin);
    }

    public double getHorizontalCellMargin() {
        return this.properties.getDouble(1179669);
    }

    public void setVerticalCellPadding(double dVerticalCellPadding) {
        this.properties = this.properties.with(1179672, dVerticalCellPadding);
    }

    public double getVerticalCellPadding() {
        return this.properties.getDouble(1179672);
    }

    public void setHorizontalCellPadding(double dHorizontalCellPadding) {
        this.properties = this.properties.with(1179671, dHorizontalCellPadding);
    }

    public double getHorizontalCellPadding() {
        return this.properties.getDouble(1179671);
    }

    public Range getBackgroundColour() {
        return (Range) this.properties.getObject(2230018);
    }

    public void setBackgroundColour(Range rgeBackgroundColour) {
        this.properties = this.properties.with(2230018, rgeBackgroundColour);
    }

    public Range getForegroundColour() {
        return (Range) this.properties.getObject(2230019);
    }

    public void setForegroundColour(Range rgeForegroundColour) {
        this.properties = this.properties.with(2230019, rgeForegroundColour);
    }

    public Range getBorderColour() {
        return (Range) this.properties.getObject(2230020);
    }

    public void setBorderColour(Range rgeBorderColour) {
        this.properties = this.properties.with(2230020, rgeBorderColour);
    }

    public Range getTextColour() {
        return (Range) this.properties.getObject(2230021);
    }

    public void setTextColour(Range rgeTextColour) {
        this.properties = this.properties.with(2230021, rgeTextColour);
    }

    public boolean isAutoSizeRows() {
        return this.autoSizeRows;
    }

    public void setAutoSizeRows(boolean aTrue) {
        this.autoSizeRows = aTrue;
    }

    public boolean isAutoSizeCols() {
        return this.autoSizeCols;
    }

    public void setAutoSizeCols(boolean aTrue) {
        this.autoSizeCols = aTrue;
    }

    public int getBorderMode() {
        return this.borderMode;
    }

    public void setBorderMode(int iBorder) {
        this.borderMode = iBorder;
    }

    public int getCellCols() {
        return this.cellCols;
    }

    public void setCellCols(int n) {
        this.cellCols = n;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setRowCount(int n) {
        this.rowCount = n;
    }

    // Passes the document on to every group, field, cell and toggle owned by this sizer.
    @Override
    public void setDocument(ShapeDocument rvs) {
        super.setDocument(rvs);

        int i;
        ReportGroup rgp;
        PivotField pvf;

        // Hidden or null groups are skipped, so their header and fields keep whatever document
        // they held before.
        for (i = 0; i < this.colGroups.size(); ++i) {
            rgp = (ReportGroup) this.colGroups.elementAt(i);
            if (rgp != null && !rgp.isHidden()) {
                rgp.getHeader().setDocument(rvs);

                // Only the first fieldCount entries of fields are visited, so entries past that
                // count never receive the document.
                for (int j = 0; j < rgp.fieldCount; ++j) {
                    pvf = (PivotField) rgp.fields.elementAt(j);
                    if (pvf != null) {
                        pvf.setDocument(rvs);
                    }
                }
            }
        }

        for (i = 0; i < this.colCells.size(); ++i) {
            rgp = (ReportGroup) this.colCells.elementAt(i);
            if (rgp != null && !rgp.isHidden()) {
                rgp.getHeader().setDocument(rvs);

                for (int k = 0; k < rgp.fieldCount; ++k) {
                    pvf = (PivotField) rgp.fields.elementAt(k);
                    if (pvf != null) {
                        pvf.setDocument(rvs);
                    }
                }
            }
        }

        CrossTabCell ctc;
        int x;
        int y;

        // innerCells is visited only when flagB is set. Its outer length depends on flagC:
        // colCellCount rows when flagC is set, outerCount rows otherwise. innerCells must have at
        // least that many rows, each holding at least valueCount entries, or get will fail.
        if (this.flagB) {
            if (this.flagC) {
                for (y = 0; y < this.colCellCount; ++y) {
                    for (x = 0; x < this.valueCount; ++x) {
                        pvf = ((PivotField) ((ObjectList) this.innerCells.get(y)).get(x));
                        if (pvf != null) {
                            pvf.setDocument(rvs);
                        }
                    }
                }
            } else {
                for (y = 0; y < this.outerCount; ++y) {
                    for (x = 0; x < this.valueCount; ++x) {
                        pvf = ((PivotField) ((ObjectList) this.innerCells.get(y)).get(x));
                        if (pvf != null) {
                            pvf.setDocument(rvs);
                        }
                    }
                }
            }
        }

        // cellGrid is indexed as [outer][column cell][value]. Every level must be filled up to
        // outerCount, colCellCount and valueCount, even where the entry is null. Null entries are
        // skipped, but missing ones make get fail.
        for (y = 0; y < this.outerCount; ++y) {
            for (x = 0; x < this.colCellCount; ++x) {
                for (i = 0; i < this.valueCount; ++i) {
                    // The casts assume each level of cellGrid is an ObjectList and each leaf is a
                    // CrossTabCell.
                    ctc = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(y)).get(x)).get(i);
                    if (ctc != null) {
                        ctc.setDocument(rvs);
                    }
                }
            }
        }

        ToggleShape cie;

        // cellList may hold null slots, and those are skipped.
        for (i = 0; i < this.cellList.size(); ++i) {
            cie = (ToggleShape) this.cellList.get(i);
            if (cie != null) {
                cie.setDocument(rvs);
            }
        }
    }
}
