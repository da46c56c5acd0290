/*
 * A labelled row whose cells are ExportSettings objects. addCell creates one, appends it and
 * returns it, and getCells returns the stored list.
 */
package oz.export.opendoc.model;

import app.core.ObjectList;

public class Row {
    public Row() {
        this.label = "";
    }

    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    private ObjectList cells = new ObjectList(ExportSettings.class);

    public ExportSettings addCell() {
        ExportSettings cell = new ExportSettings();

        this.cells.add(cell);

        return cell;
    }

    public ObjectList getCells() {
        return this.cells;
    }
}
