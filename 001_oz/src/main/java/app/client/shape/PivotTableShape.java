/*
 * Holds the definition of a pivot table: the dataset and odiName it binds to, row fields, data
 * field names with aggregation codes, and row and column groups of cells. Each slot is paired with
 * a flag that records whether it was set. Attribute readers fill these during loading, and the
 * layout and depth attributes choose which data slot the next FIELDNAME or AGGREGATION lands in.
 * apply looks up the bound result set, carrying queryState across calls, before the base apply
 * runs.
 */
package app.client.shape;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;

public class PivotTableShape extends ShapeContext {
    private boolean layoutFlag;
    private boolean showTitle;
    /**
     * Counts FIELDNAME entries read by readCellAttribute.
     */
    private int fieldNameCount;
    private int aggregateCount;
    private int fieldCount;
    /**
     * Added to layout to pick the data slot; the readers set it to 0 or 1.
     */
    private int depth;
    /**
     * Base of the data slot index; readLayoutAttribute sets it to 0 or 2.
     */
    private int layout;
    private boolean fixedTitle;
    private boolean enabled;
    private String dataset = "";
    private String odiName = "";
    private ObjectList datasetNames;
    private ObjectList fieldNameList;
    private StyleState[] rowHeaders;
    private StyleState[] columnHeaders;
    private PivotField[] rowFields;
    private boolean[] rowFieldFlags;
    private String[] fieldNames;
    private boolean[] fieldNameFlags;
    private int[] aggregations;
    private ToggleShape dataSource;
    private SortableDataSet resultSet;
    private ObjectList rowGroups;
    private boolean[] rowGroupFlags;
    private ObjectList colGroups;
    private boolean[] colGroupFlags;
    /**
     * Passed into locateBinding and updated from it on every apply.
     */
    private int queryState;

    public PivotTableShape(PivotTableShape other, ShapeContext context) {
        super(other, context);
        // Scalars are copied directly. Arrays and lists are new containers, so replacing a slot in
        // the copy leaves the source alone, but array elements such as row field objects and
        // header styles still refer to the same objects.
        this.queryState = other.queryState;
        this.odiName = other.odiName;
        this.dataset = other.dataset;
        this.showTitle = other.showTitle;
        this.layoutFlag = other.layoutFlag;
        this.fieldNameCount = other.fieldNameCount;
        this.fieldCount = other.fieldCount;
        this.aggregateCount = other.aggregateCount;
        this.fixedTitle = other.fixedTitle;
        this.enabled = other.enabled;
        this.layout = other.layout;
        this.depth = other.depth;

        this.datasetNames = new ObjectList(String.class);
        for (int index = 0; index < other.datasetNames.size(); index++) {
            this.datasetNames.add(other.datasetNames.get(index));
        }

        this.fieldNameList = new ObjectList(String.class);
        for (int index = 0; index < other.fieldNameList.count(); index++) {
            this.fieldNameList.add(other.fieldNameList.elementAt(index));
        }

        this.rowHeaders = new StyleState[other.rowHeaders.length];
        for (int index = 0; index < other.rowHeaders.length; index++) {
            this.rowHeaders[index] = other.rowHeaders[index];
        }

        this.columnHeaders = new StyleState[other.columnHeaders.length];
        for (int index = 0; index < other.columnHeaders.length; index++) {
            this.columnHeaders[index] = other.columnHeaders[index];
        }

        this.rowFields = new PivotField[other.rowFields.length];
        for (int index = 0; index < other.rowFields.length; index++) {
            this.rowFields[index] = other.rowFields[index];
        }

        this.rowFieldFlags = new boolean[other.rowFieldFlags.length];
        for (int index = 0; index < other.rowFieldFlags.length; index++) {
            this.rowFieldFlags[index] = other.rowFieldFlags[index];
        }

        this.fieldNames = new String[other.fieldNames.length];
        for (int index = 0; index < other.fieldNames.length; index++) {
            this.fieldNames[index] = other.fieldNames[index];
        }

        this.fieldNameFlags = new boolean[other.fieldNameFlags.length];
        for (int index = 0; index < other.fieldNameFlags.length; index++) {
            this.fieldNameFlags[index] = other.fieldNameFlags[index];
        }

        this.aggregations = new int[other.aggregations.length];
        for (int index = 0; index < other.aggregations.length; index++) {
            this.aggregations[index] = other.aggregations[index];
        }

        // The data source and last result set are shared with the source, not copied.
        this.dataSource = other.dataSource;
        this.resultSet = other.resultSet;

        this.rowGroups = new ObjectList(ObjectList.class);
        for (int index = 0; index < other.rowGroups.count(); index++) {
            this.rowGroups.add(other.rowGroups.get(index));
        }

        this.rowGroupFlags = new boolean[other.rowGroupFlags.length];
        for (int index = 0; index < other.rowGroupFlags.length; index++) {
            this.rowGroupFlags[index] = other.rowGroupFlags[index];
        }

        this.colGroups = new ObjectList(ObjectList.class);
        for (int index = 0; index < other.colGroups.count(); index++) {
            this.colGroups.add(other.colGroups.get(index));
        }

        this.colGroupFlags = new boolean[other.colGroupFlags.length];
        for (int index = 0; index < other.colGroupFlags.length; index++) {
            this.colGroupFlags[index] = other.colGroupFlags[index];
        }
    }

    public PivotTableShape(ShapeContext context) {
        super(context);

        this.layoutFlag = false;
        this.showTitle = false;
        this.fieldNameCount = 0;
        this.aggregateCount = 0;
        this.fieldCount = 0;
        this.layout = 0;
        this.depth = 0;
        this.fixedTitle = false;
        this.enabled = false;
        this.odiName = "";
        this.datasetNames = new ObjectList(String.class);
        this.fieldNameList = new ObjectList(String.class);
        this.rowHeaders = new StyleState[0];
        this.columnHeaders = new StyleState[0];
        // Fixed capacities are 8 row fields, 4 data slots for field names and aggregations, 9 row
        // groups and 3 column groups. The setters index these arrays directly, so an index outside
        // them throws ArrayIndexOutOfBoundsException.
        this.rowFields = new PivotField[8];
        this.rowFieldFlags = new boolean[8];
        this.fieldNames = new String[4];
        this.fieldNameFlags = new boolean[4];
        this.aggregations = new int[4];
        // Every slot starts at code 0, which setAggregation leaves in place when it sees an
        // unknown name.
        OZ.fill(this.aggregations, 0, 0, 4);
        this.resultSet = null;
        this.rowGroups = new ObjectList(ObjectList.class);
        this.rowGroupFlags = new boolean[9];
        this.colGroups = new ObjectList(ObjectList.class);
        this.colGroupFlags = new boolean[3];

        for (int index = 0; index < 8; index++) {
            this.rowFieldFlags[index] = false;
        }

        for (int index = 0; index < 9; index++) {
            // Each row group gets its own empty cell list so addGroupItem can append straight
            // away.
            ObjectList group = new ObjectList(CrossTabCell.class);
            this.rowGroups.addElement((Object) group);
            this.rowGroupFlags[index] = false;
        }

        for (int index = 0; index < 4; index++) {
            this.fieldNameFlags[index] = false;
        }

        for (int index = 0; index < 3; index++) {
            ObjectList group = new ObjectList(CrossTabCell.class);
            this.colGroups.addElement((Object) group);
            this.colGroupFlags[index] = false;
        }

        this.setTypeCode(32);
        this.queryState = 0;
    }

    public void setOdiName(String odiName) {
        this.odiName = odiName;
    }

    public void setDataSource(ToggleShape dataSource) {
        this.dataSource = dataSource;
    }

    public boolean addDatasetName(String name) {
        this.datasetNames.add(name);
        return true;
    }

    public boolean addFieldName(String name) {
        this.fieldNameList.add(name);
        return true;
    }

    /** Set the dataset name for this pivot table. */
    public boolean setDataset(String name) {
        this.dataset = name;
        return true;
    }

    /** Get the dataset name. */
    public String getDataset() {
        return this.dataset;
    }

    /** Set fixed title mode. */
    public void setFixedTitle(boolean fixed) {
        this.fixedTitle = fixed;
    }

    /** Duplicate this shape. */
    @Override
    public ShapeComponent copy(ShapeContext context) {
        return new PivotTableShape(this, context);
    }

    /** Set row field assignment. */
    public boolean setRowField(PivotField field, int index) {
        // index must be 0 to 7, and the flag records the slot as set.
        this.rowFields[index] = field;
        this.rowFieldFlags[index] = true;
        return true;
    }

    /** Add an item to a row group, or to a column group for indexes 100 to 102. */
    public boolean addGroupItem(CrossTabCell item, int groupIndex) {
        // Indexes 100, 101 and 102 address column groups 0, 1 and 2. Any other index must be a row
        // group from 0 to 8; for example, 4 appends to row group 4 and flags it.
        if (groupIndex == 100) {
            ((ObjectList) this.colGroups.get(0)).add(item);
            this.colGroupFlags[0] = true;
        } else if (groupIndex == 101) {
            ((ObjectList) this.colGroups.get(1)).add(item);
            this.colGroupFlags[1] = true;
        } else if (groupIndex == 102) {
            ((ObjectList) this.colGroups.get(2)).add(item);
            this.colGroupFlags[2] = true;
        } else {
            ((ObjectList) this.rowGroups.get(groupIndex)).add(item);
            this.rowGroupFlags[groupIndex] = true;
        }
        return true;
    }

    /** Set field name. */
    public boolean setFieldName(String name, int index) {
        // The readers pass layout + depth here, which is 0 to 3.
        this.fieldNames[index] = name;
        this.fieldNameFlags[index] = true;
        return true;
    }

    /** Set aggregation function. */
    public boolean setAggregation(String agg, int index) {
        // Names match case-sensitively and map to codes 1 to 5. An unknown name leaves the slot
        // unchanged, and true is returned either way.
        if (agg.equals("SUM")) {
            this.aggregations[index] = 1;
        } else if (agg.equals("AVG")) {
            this.aggregations[index] = 2;
        } else if (agg.equals("MAX")) {
            this.aggregations[index] = 3;
        } else if (agg.equals("MIN")) {
            this.aggregations[index] = 4;
        } else if (agg.equals("CNT")) {
            this.aggregations[index] = 5;
        }
        return true;
    }

    /** Refresh pivot table result. */
    @Override
    public void apply() {
        // queryState goes in and the updated value comes back through the holder, so the next
        // apply starts from it. The result set is replaced before super.apply runs.
        IntRef queryRef = new IntRef(this.queryState);
        this.resultSet = locateBinding(this.odiName, this.getDataset(), queryRef);
        this.queryState = queryRef.value;
        super.apply();
    }

    /** Process attribute. */
    @Override
    public boolean setProperty(String key, String value) {
        // Base properties are tried first. DATASET and FIXEDTITLE match ignoring case, but ODINAME
        // matches only in capitals. FIXEDTITLE becomes true only for the text true, in any case.
        if (super.setProperty(key, value)) {
            return true;
        }

        if (OZ.compareIgnoreCase(key, "DATASET") == 0) {
            this.setDataset(value);
        } else if (key.equals("ODINAME")) {
            this.setOdiName(value);
        } else if (OZ.compareIgnoreCase(key, "FIXEDTITLE") == 0) {
            this.setFixedTitle(OZ.compareIgnoreCase(value, "true") == 0);
        } else {
            return false;
        }

        return true;
    }

    /** Process layout attribute. */
    public void readLayoutAttribute(String key, String value) {
        // LAYOUT 2 sets layout 2 and LAYOUT 1 sets 0, while other values keep the current one.
        // FIELDNAME then lands in slot layout + depth; for example, LAYOUT 2 and DEPTH 1 put the
        // name in slot 3. LAYOUT and DEPTH must come before FIELDNAME to affect it.
        if (OZ.compareIgnoreCase(key, "LAYOUT") == 0) {
            if (value.equals("2")) {
                this.layout = 2;
            } else if (value.equals("1")) {
                this.layout = 0;
            }
        } else if (OZ.compareIgnoreCase(key, "DEPTH") == 0) {
            if (value.equals("1")) {
                this.depth = 1;
            } else if (value.equals("0")) {
                this.depth = 0;
            }
        } else if (OZ.compareIgnoreCase(key, "FIELDNAME") == 0) {
            this.setFieldName(value, this.layout + this.depth);
        }
    }

    /** Process aggregation attribute. */
    public void readAggregationAttribute(String key, String value) {
        // Shares depth with readLayoutAttribute but not the layout setting, so the slot uses
        // whatever layout was read last. For example, layout 2 with DEPTH 0 puts the aggregation
        // in slot 2.
        if (OZ.compareIgnoreCase(key, "DEPTH") == 0) {
            if (value.equals("1")) {
                this.depth = 1;
            } else if (value.equals("0")) {
                this.depth = 0;
            }
        } else if (OZ.compareIgnoreCase(key, "AGGREGATION") == 0) {
            this.setAggregation(value, this.layout + this.depth);
        }
    }

    /** Process cell attribute. */
    public void readCellAttribute(String key, String value) {
        // This LAYOUT only toggles layoutFlag and does not move the data slot index the other
        // readers use.
        if (OZ.compareIgnoreCase(key, "LAYOUT") == 0) {
            if (value.equals("2")) {
                this.layoutFlag = true;
            } else if (value.equals("1")) {
                this.layoutFlag = false;
            }
        } else if (OZ.compareIgnoreCase(key, "SHOWTITLE") == 0) {
            this.showTitle = OZ.compareIgnoreCase(value, "true") == 0;
        } else if (OZ.compareIgnoreCase(key, "FIELDNAME") == 0) {
            // Cell FIELDNAME values go to datasetNames and are counted, while cell AGGREGATION
            // values go to fieldNameList and are not counted.
            this.addDatasetName(value);
            this.fieldNameCount++;
        } else if (OZ.compareIgnoreCase(key, "AGGREGATION") == 0) {
            this.addFieldName(value);
        }
    }
}
