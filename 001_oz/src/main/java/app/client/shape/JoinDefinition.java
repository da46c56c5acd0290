/*
 * Describes a join of two data sets as a column spec: the names of each side, the join type, the
 * key lists and a flag to skip sorting. setAttribute first offers each attribute to the base class
 * and then matches the join attribute names case-insensitively. It returns false only for names
 * that neither the base class nor this class handles.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;

public class JoinDefinition extends ColumnSpec {
    public ObjectList joinConditions = new ObjectList(FieldBinding.class);
    private String leftOdi;
    private String rightOdi;
    private String leftDataSet;
    private String rightDataSet;
    private int joinType;
    public ObjectList leftKeys;
    public ObjectList rightKeys;
    private boolean skipSorting;

    /**
     * Defaults are an inner join (type 0), empty side names, no keys, sorting enabled, and the
     * spec marked exportable.
     */
    public JoinDefinition() {
        this.leftKeys = new ObjectList(String.class);
        this.rightKeys = new ObjectList(String.class);
        this.leftOdi = "";
        this.rightOdi = "";
        this.leftDataSet = "";
        this.rightDataSet = "";
        this.joinType = 0;
        this.exportable = true;
        this.skipSorting = false;
    }

    public String getLeftOdi() {
        return this.leftOdi;
    }

    public String getRightOdi() {
        return this.rightOdi;
    }

    public String getLeftDataSet() {
        return this.leftDataSet;
    }

    public String getRightDataSet() {
        return this.rightDataSet;
    }

    public int getJoinType() {
        return this.joinType;
    }

    public boolean isSkipSorting() {
        return this.skipSorting;
    }

    @Override
    public boolean setAttribute(final String s, final String s2) {
        if (super.setAttribute(s, s2)) {
            return true;
        }
        if (OZ.compareIgnoreCase(s, "LEFTODI") == 0) {
            this.leftOdi = s2;
        }
        else if (OZ.compareIgnoreCase(s, "RIGHTODI") == 0) {
            this.rightOdi = s2;
        }
        else if (OZ.compareIgnoreCase(s, "LEFTDATASET") == 0) {
            this.leftDataSet = s2;
        }
        else if (OZ.compareIgnoreCase(s, "RIGHTDATASET") == 0) {
            this.rightDataSet = s2;
        }
        else if (OZ.compareIgnoreCase(s, "JOINTYPE") == 0) {
            if (OZ.compareIgnoreCase(s2, "INNER") == 0) {
                this.joinType = 0;
            }
            else if (OZ.compareIgnoreCase(s2, "LEFTOUTER") == 0) {
                this.joinType = 1;
            }
            else if (OZ.compareIgnoreCase(s2, "CROSS") == 0) {
                // CROSS maps to -1; an unrecognised JOINTYPE value leaves the type unchanged but
                // still counts as handled.
                this.joinType = -1;
            }
        }
        else {
            // Any SKIPSORTING value other than a case-insensitive "true" sets the flag to false.
            if (OZ.compareIgnoreCase(s, "SKIPSORTING") != 0) {
                return false;
            }
            this.skipSorting = (OZ.compareIgnoreCase(s2, "true") == 0);
        }
        return true;
    }
}
