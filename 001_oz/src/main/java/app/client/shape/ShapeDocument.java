package app.client.shape;

import common.io.CJDataInputStream;
import common.io.FramedInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;

import app.core.BarcodeException;
import app.core.BooleanArray;
import app.core.DoubleArray;
import app.core.EntryIterator;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.client.OZDataManager;
import oz.client.Dimensions;
import oz.client.cache2.RepositoryAgent;
import oz.client.data.FieldGroup;
import oz.client.data.FieldValueUtil;
import oz.client.data.FilterState;
import oz.client.data.FormParamSource;
import oz.client.data.JoinCursor;
import oz.client.data.Observer;
import oz.client.data.RecordSource;
import oz.client.data.RowCursor;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import oz.client.shape.barcode.FormatShape;
import game.client.util.UserProfile;
import app.handler.ResultHandler;
import oz.datamodule.ParamList;
import oz.cell.DataTable;
import oz.engine.data.EventHandler;
import oz.cell.Protocol;
import oz.script.builtin.ScriptContext;
import oz.script.builtin.ScriptHost;
import oz.util.attr.AttributeMap;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import ozc.org.mozilla.javascript.Scriptable;
import render.error.RenderException;

/**
 * A document owns the form definitions, their data modules and the data sets that shapes bind to.
 * It is also its own owner and the listener of every data set it creates.
 */
public class ShapeDocument extends ShapeContext implements Observer {

    public StringMap contextMap = null;

    public ShapeState settings;

    public int docId;
    public String docKey;
    public PrefetchShape dataGroup = null;
    public StringMap valueMap;
    public ObjectList dataModules;

    private boolean ignoreNullData;
    private boolean checkRequired;
    private ShapeAttributes2 layoutSettings;
    private SortableDataSet mainParams;
    private SortableDataSet auxParams;
    private SortableDataSet extraParams;

    private ParamList changeQueue = new ParamList();
    private ParamList otherPairs = new ParamList();

    private ObjectList dataTypes = new ObjectList(EventHandler.class);

    private StringMap formData = new StringMap();
    private ObjectList elements;
    public DataSourceSet controller;

    private ObjectList drawItems;
    private ObjectList connectors;
    private ObjectList allNodes;
    private ObjectList conditions;
    private StringMap options = new StringMap();
    private StringMap attributes = new StringMap();
    private StringMap overrides;

    private OZDataManager dataManager;

    public Object lock = new Object();

    private boolean modified;
    private int layoutMode;
    private int mode;

    private boolean dirty;
    public DocumentView viewer;
    public StringMap addedValues = new StringMap();

    /**
     * A distinct String instance, so it differs by identity from the literal "".
     */
    public Object emptyKey = new String("");


    private boolean hasSubReports;

    ScriptContext scriptRunner;
    private ScriptContext pendingReport;


    private Scriptable scope = null;
    private ScriptContext extraData = null;
    private StringMap outputMap = new StringMap();
    private StringMap cache = new StringMap();
    private ObjectList paramDefs;

    public IntObjectMap paramStore = new IntObjectMap();
    public StringMap matches = new StringMap();
    public StringMap captions = new StringMap();
    public StringMap bindings2 = new StringMap();
    private String currentPath;
    private String participants = "";
    public ObjectList extraParams2;
    private ObjectList components = new ObjectList(FormatShape.class);
    private int defaultValue;

    public AttributeMap dataFilter;
    public AttributeMap layout;
    public IntHashMap indexMap;

    public IntObjectMap longValues = new IntObjectMap();
    public IntObjectMap flagStore = new IntObjectMap();
    public boolean autoRefresh;
    public boolean autoLoad;
    private StringMap cacheByName;
    private StringMap cachedMap;
    private String dfData = "";
    private StringMap blockMap = new StringMap();
    private ObjectList nameList = new ObjectList(String.class);
    private int blockIndex;
    public ObjectList clientList = new ObjectList(Dimensions.class);
    public DoubleArray cacheStore = new DoubleArray();
    public BooleanArray scriptContext = new BooleanArray();
    public boolean busy;
    private IntObjectMap lookup = new IntObjectMap();
    private boolean active;
    public String sessionKey;
    private boolean closing;
    public FloatArray bindings = new FloatArray();
    private UserProfile cachedSelector;
    private StringMap cachedFields;



    public ShapeDocument(DocumentView docView, ShapeState state , String key , int id) {
        super(null);
        blockIndex = 0;
        cacheByName = null;
        cachedMap = null;
        autoRefresh = true;
        autoLoad = true;
        defaultValue = 0;
        modified = false;
        layoutMode = 1;
        viewer = docView;
        settings = state;
        this.docId = id;
        this.docKey = key;
        // The data manager is used right away without a check, even though later calls check it
        // for null.
        dataManager = viewer.getDataManager(this.docKey);
        dataManager.SetJSHandler(this);
        setCacheSize(200);
        this.ignoreNullData = true;
        this.checkRequired = true;
        this.elements = new ObjectList(DataItem.class);
        this.controller = new DataSourceSet();
        this.drawItems = new ObjectList(ChoiceField.class);
        this.connectors = new ObjectList(SignPadShape.class);
        this.allNodes = new ObjectList(ShapeComponent.class);
        this.conditions = new ObjectList(ShapeComponent.class);
        owner = this;
        this.valueMap = new StringMap();
        this.dataModules = null;
        this.overrides = null;
        if (dataManager != null) {
            dataManager.SetIgnoreNullData(ignoreNullData);
            dataManager.SetTempFolder(getTempFolder());
            dataManager.setTimeZone(settings.timeZone);
        }
        paramDefs = ObjectList.create(ColumnDescriptor.class);
        status = status.update(2229763, "");
        this.mode = 4;
        this.dirty = false;
        participants="";
        hasSubReports = false;
        currentPath="";
        // The index map exists only when page data is found and the type factory is not empty.
        // Otherwise it stays null.
        if ((getDocumentView().findPageData(this.docKey) != null) && (getDocumentView().getTypeFactory(this.docKey).count() > 0)) {
            indexMap = new IntHashMap();
        }
        else
            indexMap = null;
        busy = false;
        active = true;
        sessionKey = "";
        closing = false;
    }

    public void disposeForms() {
        // Modules are closed by form index. Close errors stop the loop silently, and the module
        // list is dropped either way.
        if ((dataModules != null) && (elements != null)) {
            try {
                for (int i = 0; i < elements.size(); i++) {
                    if (dataModules.get(i) != null)
                        ((Protocol) dataModules.get(i)).close();
                }
            } catch (Exception e) {
            }
            if (dataModules != null)
                dataModules = null;
        }
    }

    public RepositoryAgent getClientContext() {
        return viewer.getRepositoryAgent();
    }

    public boolean isIgnoreNullData() {
        return ignoreNullData;
    }

    public ParamList getSourceMap() {
        return changeQueue;
    }

    public ParamList getTargetMap() {
        return otherPairs;
    }

    public ObjectList getEventHandlers() {
        return dataTypes;
    }

    public StringMap getFormData() {
        return formData;
    }

    public StringMap getResultData() {
        return attributes;
    }

    public String getServerName() {
        return settings.getLabel();
    }

    public boolean isReadOnly2() {
        return settings.isReady();
    }

    public boolean isDebugMode() {
        return settings.isWrapLines();
    }

    public String getTempFolder() {
        return settings.getPrimaryName();
    }

    public String getSessionId() {
        return settings.getSecondaryName();
    }

    public int getTimeout() {
        return settings.getSlotIndex();
    }

    public ObjectList getFormDefinitions() {
        return elements;
    }

    public void setIgnoreNullData(boolean value) {
        ignoreNullData = value;
        if (dataManager != null) {
            dataManager.SetIgnoreNullData(ignoreNullData);
        }
    }

    public void setCheckRequired(boolean value) {
        checkRequired = value;
    }

    public ObjectList getParamDefs() {
        return paramDefs;
    }

    /**
     * The data set is created on first use and kept until cleared. The same lazy creation applies
     * to the form and resource parameters.
     */
    public SortableDataSet getSystemParams() {
        if (mainParams == null) {
            mainParams = new SystemDataset(this);
            mainParams.listener = this;
        }
        return mainParams;
    }

    public void clearSystemParams() {
        mainParams = null;
    }

    public SortableDataSet getFormParams() {
        if (auxParams == null) {
            auxParams = new FormParamSource(this, "OZFormParam");
            auxParams.listener = this;
        }
        return auxParams;
    }


    public SortableDataSet getResourceParams() {
        if (extraParams == null) {
            extraParams = new FormParamSource(this, "OZResource");
            extraParams.listener = this;
        }
        return extraParams;
    }

    /**
     * Every form and join data set is released, and the three built-in sets are replaced with new
     * ones.
     */
    private void resetDataSets() {
        for (int i = 0; i < elements.size(); i++) {
            for (SortableDataSet set : (Collection<SortableDataSet>) ((DataItem) elements.get(i)).inputs.values()) {
                set.release();
            }
        }
        for (SortableDataSet set : (Collection<SortableDataSet>) controller.dataSets.values()) {
            set.release();
        }
        mainParams = new SystemDataset(this);
        mainParams.listener = this;
        auxParams = new FormParamSource(this, "OZFormParam");
        auxParams.listener = this;
        extraParams = new FormParamSource(this, "OZResource");
        extraParams.listener = this;
    }

    /**
      * Takes over the data modules, runs the post-initialize scripts and builds the data sets
      * that the shapes are bound to.
      *
      * @param connections the data modules, one for each form definition, or null.
      */
    public void initialize(ObjectList connections) {
        // Modules are copied by position, so index i must match form definition i in elements.
        // buildParams, getParamPath and disposeForms all depend on this.
        if (connections != null) {
            dataModules = new ObjectList(Protocol.class, connections.length());
            for (int i = 0; i < connections.length(); i++)
                dataModules.set(i, connections.get(i));
        }
        else
            dataModules = null;
        // The layout is refreshed before the stage changes and before any post-init script runs.
        if (getDocumentView().peekPendingResult().getDocument().getBindingsFlag() != null)
            refreshLayout();
        setStage(2229767);

        for (int i = 0; i < drawItems.size(); i++)
            ((ChoiceField) drawItems.get(i)).applyStage(2229767);
        for (int i = 0; i < connectors.size(); i++)
            ((SignPadShape) connectors.get(i)).applyStage(2229767);
        for (int i = 0; i < components.size(); i++)
            ((FormatShape) components.get(i)).applyStage(2229767);
        if (!(OZ.isNullOrEmptyText(getDocumentView().peekPendingResult().getDocument().getPostInitScript()))) {
            runScript(qualify("OnPostInitializeEventScript"), 2229767);
        }
        if (!(OZ.isNullOrEmptyText(getDocumentView().peekPendingResult().getDocument().getPostInitShim()))) {
            runScript(qualify("OnPostInitializeShim"), 2229767);
        }
        int count = shapeList.size();
        if (getReportType() == 1) {
            StringMap map = new StringMap();
            for (int i = 0; i < count; i++) {
                ShapeLayout report = (ShapeLayout) shapeList.get(i);
                report.addBand(map);
            }
        }
        // The first-page flags are only ever set here, never cleared. One shape asking for a
        // first-page skip is enough.
        for (int i = 0; i < count; i++) {
            ShapeContext shape1 = (ShapeContext) shapeList.get(i);
            shape1.prepare();
            if (((ShapeLayout) shape1).isFirstPageSkip()) {
                settings.skipFirstPage = true;
                settings.startFromFirstPage = false;
            }
        }
        if (isSelected()) {
            settings.skipFirstPage = true;
            settings.startFromFirstPage = false;
        }
        StringMap map = new StringMap();
        // Shapes marked keep-together add no field groups, so no window is attached for them in
        // buildParams.
        for (int i = 0; i < shapeList.size(); i++) {
            ShapeContext shape1 = (ShapeContext) shapeList.get(i);
            if (!((ShapeLayout) shape1).isKeepTogether())
                shape1.registerFields(this, map);
        }
        // Data sets must exist before bindings are resolved below. Each binding is then pointed at
        // its set by data set and field name.
        buildParams(map);

        for (ObjectList layoutList : (Collection<ObjectList>) map.values()) {
            for (int i = 0; i < layoutList.size(); i++) {
                FieldGroup group = (FieldGroup) layoutList.get(i);
                if (group.binding != null) {
                    SortableDataSet param = findParam(group.binding.dataSetName, group.binding.fieldName);
                    group.binding.dataSet = param;
                }
            }
        }
        // finishInit and afterInit run only after every binding is resolved.
        for (int i = 0; i < shapeList.size(); i++) {
            ((ShapeContext) shapeList.get(i)).finishInit();
        }
        super.afterInit();

        // Only columns with sort order 1 get their label and value lists filled from "#...#"
        // expressions. Lists whose expression fails to parse are left unchanged.
        for (int i = 0; i < paramDefs.count(); i++) {
            ColumnDescriptor column = (ColumnDescriptor) paramDefs.item(i);
            if (column.getSortOrder() == 1) {
                ObjectList values = new ObjectList(String.class);
                if (parseExpression(column.getLabelKey(), values))
                    column.setLabels(values);
                values = new ObjectList(String.class);
                if (parseExpression(column.getValueKey(), values))
                    column.setValues(values);
            }
        }
    }

    private void buildParams(StringMap sortOrders) {
        ObjectList copies = ObjectList.create(String.class);
        ObjectList originals = ObjectList.create(String.class);
        for (int i = 0; i < elements.size(); i++) {
            DataItem dataNode = (DataItem) elements.get(i);
            dataNode.inputs = new StringMap();
            ObjectList columnNames = ObjectList.create(String.class);
            Protocol dataModule = (Protocol) dataModules.get(i);
            // A missing data module stops the whole build, not only this form. Later forms then
            // keep empty input maps, and no joins are built.
            if (dataModule == null)
                return;
            dataModule.setRows(columnNames);
            String dataNodeName = dataNode.getName();
            for (int j = 0; j < columnNames.count(); j++) {
                // skipRow starts at 1 and adds each bound field group's field count plus one. For
                // example, groups of 3 and 2 fields give 1 + 4 + 3 = 8.
                int skipRow = 1;
                ObjectList builders = null;
                if (sortOrders.containsKey(dataNodeName + "/" + (String) columnNames.item(j))) {
                    builders = (ObjectList) sortOrders.get(dataNodeName + "/" + (String) columnNames.item(j));
                    for (int k = 0; k < builders.size(); k++) {
                        skipRow += ((FieldGroup) builders.get(k)).fields.count() + 1;
                    }
                }
                SortableDataSet set = new RowCursor(this, dataNode.getName(), (String) columnNames.item(j), skipRow);
                if (matches.containsKey(dataNodeName + "/" + (String) columnNames.item(j)))
                    ((RowCursor) set).setAlias((String) matches.get(dataNodeName + "/" + (String) columnNames.item(j)));
                if (captions.containsKey(dataNodeName + "/" + (String) columnNames.item(j)))
                    ((RowCursor) set).setCaption((String) captions.get(dataNodeName + "/" + (String) columnNames.item(j)));
                if (builders != null) {
                    for (int k = 0; k < builders.size(); k++) {
                        set.addWindow((FieldGroup) builders.get(k));
                    }
                }
                set.listener = this;
                DataTable table = dataModule.findTable((String) columnNames.item(j));
                // A table that cannot be bound aborts initialization with the column name in the
                // message.
                if (!((RowCursor) set).bindSource(table))
                    throw new BarcodeException( (String) columnNames.item(j) + " : " + ErrorReporter.getMessage(1020030012));
                // A non-empty table note names the parent data set. The pair is recorded so that
                // the set can be marked for refresh once everything is built.
                String tableNote = table.getNote();
                if (tableNote.length() > 0) {
                    originals.append(dataNodeName);
                    copies.append(tableNote);
                    set.setSourceName(tableNote);
                    set.setFieldName(dataNodeName);
                }
                dataNode.inputs.put(set.getKey(), set);
                ColumnSpec column = (ColumnSpec) dataNode.outputs.get(set.getKey());
                if (column != null)
                    set.setColumns(column.getChildren());
                else
                    set.setColumns( (ObjectList) null);
            }
            // Parents are linked only after every set of this form is in the map, so the order of
            // the tables does not matter.
            for (String key : (Set<String>) dataNode.inputs.keySet()) {
                SortableDataSet set = (SortableDataSet) dataNode.inputs.get(key);
                if (set != null) {
                    String parentName = set.getParentName();
                    SortableDataSet parent = (SortableDataSet) dataNode.inputs.get(parentName);
                    if (parent != null)
                        set.setParent(parent);
                }
            }
        }
        // Joined data sets are built over repeated passes while some of them are still pending.
        for (int i = 0; i < 1000; i++) {
            boolean pending = false;
            for (int j = 0; j < controller.names.count(); j++) {
                String rsName = (String) controller.names.item(j);
                // A join already registered under "ExtendedData" is skipped, so later passes never
                // build the same join twice.
                if (findParam("ExtendedData", rsName) != null)
                    continue;
                ColumnSpec node = (ColumnSpec) controller.groups.get(rsName);
                if (!(node instanceof JoinDefinition))
                    continue;
                JoinDefinition jd = (JoinDefinition) node;
                SortableDataSet left = findParam(jd.getLeftOdi(), jd.getLeftDataSet());
                if (left == null) {
                    pending = true;
                    continue;
                }
                // The left side waits while its parent still resolves through findParam; only then
                // is the join built over it.
                if (!OZ.isNullOrEmpty(left.getParentName()) && (findParam(left.getParentField(), left.getParentName()) != null)) {
                    pending = true;
                    continue;
                }
                SortableDataSet right = findParam(jd.getRightOdi(), jd.getRightDataSet());
                if (right == null) {
                    pending = true;
                    continue;
                }
                if (!OZ.isNullOrEmpty(right.getParentName()) && (findParam(right.getParentField(), right.getParentName()) != null)) {
                    pending = true;
                    continue;
                }
                int skipRow = 1;
                ObjectList cursor = null;
                if (sortOrders.containsKey("ExtendedData/" + rsName)) {
                    cursor = (ObjectList) sortOrders.get("ExtendedData/" + rsName);
                    for (int k = 0; k < cursor.size(); k++) {
                        skipRow += ((FieldGroup) cursor.get(k)).fields.count() +
                            1;
                    }
                }
                SortableDataSet set = new JoinCursor(this, jd,
                    left.getDataSetName(), right.getDataSetName(),
                    "ExtendedData", rsName, skipRow);
                if (matches.containsKey("ExtendedData/" + rsName))
                    ((RowCursor) set).setAlias((String)
                        matches.get("ExtendedData/" + rsName));
                if (captions.containsKey("ExtendedData/" + rsName))
                    ((RowCursor) set).setCaption( (String)
                        captions.get("ExtendedData/" + rsName));
                if (cursor != null) {
                    for (int k = 0; k < cursor.size(); k++) {
                        set.addWindow((FieldGroup) cursor.get(k));
                    }
                }
                // The join hangs under the side with the greater level, with ties going to the
                // left side. For example, levels 2 and 1 pick the left side, and 1 and 3 pick the
                // right.
                SortableDataSet parent =
                    (left.getLevel() >=
                     right.getLevel()) ? left : right;
                set.listener = this;
                set.setSourceName(parent.getParentName());
                set.setFieldName(parent.getParentField());
                // Joins that gain a parent are queued together with the plain data sets, so that
                // they are also marked for refresh at the end.
                if (set.getParentName().length() > 0) {
                    originals.append(set.getParentField());
                    copies.append(set.getParentName());
                }
                controller.dataSets.put(set.getKey(), set);
                set.setColumns(node.getChildren());
                parent = findParam(set.getParentField(), set.getParentName());
                if (parent != null)
                    set.setParent(parent);
            }
            if (!pending)
                break;
        }
        // Refresh flags are set only after every plain and joined data set exists, so each
        // recorded parent/name pair can be looked up. Pairs that still do not resolve are skipped.
        for (int i = 0; i < copies.count(); i++) {
            SortableDataSet set = findParam( (String) originals.item(i), (String)
                copies.item(i));
            if (set != null)
                set.setPendingRefresh(true);
        }
    }

    // Fills out with the values of the field named by a "#...#" expression.
    private boolean parseExpression(String expr, ObjectList out) {
        // The expression must start with "#", and its second "#" must be the last character. For
        // example, "#a.b.c#" passes, while "#a#b#" and "a#" do not.
        if (expr.indexOf("#") != 0)
            return false;
        if (expr.indexOf("#", 1) != expr.length() - 1)
            return false;

        // The text between the hashes is split on "." into data set, path and field. When only two
        // parts are given, the first becomes the path and the data set is left empty.
        String str = OZ.safeSubstring(expr, 1, expr.length() - 2);
        StringRef ds = new StringRef(str);
        StringRef path = new StringRef("");
        StringRef field = new StringRef("");
        OZ.splitDecimal(ds, path);
        OZ.splitDecimal(path, field);

        if (((String) path.value).length() == 0) {
            path.value = ds.value;
            ds.value = "";
        }
        try {
            IntRef index = new IntRef(0);
            RecordSource rs =
                FieldValueUtil.locateDataSet(this, null, 0, null, (String)
                    ds.value, (String) path.value,
                                          (String) field.value, index);
            if (rs == null)
                return false;
            // A negative index found by the lookup is clamped to the first record.
            if (index.value < 0)
                index.value = 0;

            int fidx = rs.getFieldIndex( (String) field.value);
            // The cursor is reset both before and after the read, so other readers see it at the
            // start again.
            for (rs.resetCursor(0); rs.isReadOnly(0); ) {
                out.append(rs.getString(0, fidx));
            }
            rs.resetCursor(0);
        } catch (Throwable ex) {
            return false;
        }
        return true;
    }

    public SortableDataSet findParam(String ds, String field) {
        // The "OZFormParam" data set with the field "OZParam" maps to the form parameters.
        if (field.equals("OZParam") && (ds != null) &&
            ds.equals("OZFormParam")) {
            return getFormParams();
        }

        // A null, empty or "OZFormParam" data set resolves only the three built-in names. Any
        // other field under them gives null.
        if ( (ds == null) || ds.equals("") || ds.equals("OZFormParam") ||
            field.equals("OZFormParam") || field.equals("OZSystem") ||
            field.equals("OZResource")) {
            if (field.equals("OZFormParam"))
                return getFormParams();
            else if (field.equals("OZSystem"))
                return getSystemParams();
            else if (field.equals("OZResource"))
                return getResourceParams();
            return null;
        }

        if (ds.equals("ExtendedData"))
            return(SortableDataSet) controller.dataSets.get(field);

        DataItem dataObj = null;

        // The first form whose name matches wins, so later forms with a duplicate name are never
        // reached.
        for (int i = 0; i < elements.size(); i++) {
            dataObj = (DataItem) elements.get(i);
            if (dataObj.getName().equals(ds))
                break;
            dataObj = null;
        }

        if (dataObj == null)
            return null;
        return(SortableDataSet) dataObj.inputs.get(field);
    }

    public ObjectList getParamsNamed(String field) {
        ObjectList result = new ObjectList(RecordSource.class);

        SortableDataSet param = (SortableDataSet) controller.dataSets.get(field);
        if (param != null)
            result.add(param);

        for (int i = 0; i < elements.size(); i++) {
            DataItem dataNode = (DataItem) elements.get(i);
            param = (SortableDataSet) dataNode.inputs.get(field);
            // A form without its own set under this name falls back to the shared built-in set.
            // The same shared set can therefore appear once per form.
            if (param == null) {
                if (field.equals("OZFormParam"))
                    param = getFormParams();
                else if (field.equals("OZSystem"))
                    param = getSystemParams();
                else if (field.equals("OZResource"))
                    param = getResourceParams();

                if (param == null)
                    continue;
            }
            result.add(param);
        }

        return result;
    }

    public String getParamPath(String ds, String field) {
        if (ds.equals("ExtendedData")) {
            ColumnSpec param = (ColumnSpec) controller.groups.get(field);
            if (param == null)
                return "";
            if (param instanceof JoinDefinition) {
                JoinDefinition jd = (JoinDefinition) param;
                // A join's path is the path of its left side, resolved recursively.
                return getParamPath(jd.getLeftOdi(), jd.getLeftDataSet());
            }
            return "";
        }

        DataItem dataObj = null;
        int i = 0;
        for (i = 0; i < elements.size(); i++) {
            dataObj = (DataItem) elements.get(i);
            if (dataObj.getName().equals(ds))
                break;
            dataObj = null;
        }
        if (dataObj == null)
            return "";
        // i is the index where the loop broke, which relies on modules and forms sharing
        // positions.
        Protocol dataModule = (Protocol) dataModules.get(i);
        if (dataModule == null)
            return "";
        DataTable dataTbl = dataModule.findTable(field);
        if (dataTbl == null)
            return "";

        return ds + "/" + dataTbl.getNote();
    }

    public void runReportScript() {
        if (!options.containsKey("REPORT_SCRIPT_OPTION")) {
            return;
        }
        else {
            String srcText = (String) options.get("REPORT_SCRIPT_OPTION");
            FilterState extraData = new FilterState();
            extraData.filter = new ScriptHost(this, srcText, null, 0);

            // The host is built before the check, but an empty script or one starting with "null"
            // is never run.
            if ( (srcText.length() == 0) || (OZ.compareLeft(srcText, "null", 4) == 0)) {
                return;
            }
            else {
                try {
                    extraData.filter.execute();
                    extraData.hasFilter = true;
                    // executeOn runs only if execute did not throw. Render errors are both
                    // reported and stored as the view's script error detail.
                    extraData.filter.executeOn(this);
                } catch (RenderException ex) {
                    String tempString = getErrorPrefix();
                    tempString += ex.GetErrorMessageSuper();
                    OZ.SEND_ERROR(tempString);
                    getDocumentView().setScriptErrorDetail(tempString);
                }
                return;
            }
        }
    }

    /**
     * Runs the document's pending script once; outside the API it is handed to the
     * event dispatch thread.
     */
    public void sendReport() {
        String scriptSrc;
        if (scriptRunner == null) {
            scriptRunner = new ScriptContext();
            scriptRunner.attach(this);
        }
        try {
            // A finished runner makes later calls do nothing, so the script runs once.
            if (scriptRunner.done) {
                return;
            }
            scriptSrc = scriptRunner.getScriptText();
            if (OZ.isNullOrEmpty(scriptSrc))
                return;

            // The script runs directly under the API or on the event dispatch thread. Otherwise
            // the caller blocks until the event dispatch thread has run it.
            if (OZReportAPI.isAPI() || SwingUtilities.isEventDispatchThread()) {
                if (scriptRunner.isRunnable()) {
                    scriptRunner.run(scriptSrc, getScriptObject(true), getCallParams(true));
                    return;
                }
                else
                    scriptRunner = null;
                return;
            }
            SwingUtilities.invokeAndWait(new ShapeUpdateTask(this, scriptSrc));
            return;
        }

        catch (Throwable ex) {
            BarcodeException.printStackTrace_Debug(ex);
            return;
        }
    }

    public void loadShapeData(ResultHandler inHandler) throws
        IOException {
        if (overrides == null)
            return;
        // Overrides are read under the keys "0" to size-1, in order. A missing key gives a null
        // block, and the loop then fails on it.
        int length = overrides.size();
        for (int index = 0; index < length; index++) {
            String key = Integer.toString(index);
            DataBlock v = (DataBlock) overrides.get(key);

            CJDataInputStream is = null;

            try {

                if (v.cached) {
                    // Cached blocks newer than version 3013 are gzip-compressed. Older cached
                    // blocks use the framed format, and uncached blocks are read raw.
                    if (v.getVersion() > 3013) {
                        is = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(v.getData(), 0, v.getLength()))));
                    }
                    else {
                        is = new CJDataInputStream(new FramedInputStream(new ByteArrayInputStream(v.getData(), 0, v.getLength())));

                    }

                }
                else {
                    is = new CJDataInputStream(new ByteArrayInputStream(v.getData(), 0, v.getLength()));
                }

                // With sub-reports, the stream holds a page count, then the static objects, then
                // the pages. Parents are linked only after every static object is read, so forward
                // references resolve.
                if (hasSubReports) {
                    IntObjectMap static_pages = new IntObjectMap();
                    IntHashMap page_parents = new IntHashMap();

                    int page_count = is.readInt();
                    int total_pages = is.readInt();

                    for (int i = 0; i < total_pages; i++) {
                        IntRef parent_id = new IntRef(0);
                        PropertyBag staticObj = ShapeComponent.readProperties(is, v.getVersion(), parent_id, true);
                        int parent_value = parent_id.value;
                        static_pages.put(staticObj.getId(), staticObj);
                        page_parents.put(staticObj.getId(), parent_value);
                    }
                    EntryIterator entries = static_pages.entries().iterator();
                    while (entries.hasNext()) {
                        PropertyBag e = (PropertyBag) entries.next().getValue();
                        // -1 marks a missing parent id, and ids with no stored object are also
                        // left without a parent.
                        int parent_id = -1;
                        if (page_parents.containsKey(e.getId())) {
                            parent_id = page_parents.get(e.getId());
                        }
                        PropertyBag parent = null;
                        if (parent_id != -1) {
                            parent = (PropertyBag) static_pages.get(parent_id);
                        }

                        if (parent != null)
                            e.setParent(parent);
                    }

                    for (int page = 0; page < page_count; page++) {

                        ReportPage doc = new ReportPage(printer, this, getRootNode(), false);
                        doc.setDetached(true);
                        doc.readPageFromMap(-1, is, v.getVersion(), static_pages, true);
                        ObjectList records = new ObjectList(ReportPage.class);
                        records.add(doc);

                        // Each page is handed to the handler on its own as soon as it is read.
                        inHandler.process(records, 0, true, false, false);

                    }

                }
                else {
                    ReportPage doc = new ReportPage(printer, this, getRootNode(), false);
                    doc.setDetached(true);
                    doc.readPageFromStream(-1, is, v.getVersion(), true, true);
                    ObjectList records = new ObjectList(ReportPage.class);
                    records.add(doc);

                    inHandler.process(records, 0, true, false, false);
                }

            }
            finally {
                // Close errors are ignored so that the next block is still read.
                try {
                    if (is != null) {
                        is.close();
                        is = null;

                    }

                }
                catch (Exception ex) {

                }
            }
        }
        // finish is called only after every block is processed. An exception skips it.
        inHandler.finish();

    }

}
