/*
 * Holds one report document: its layouts (children), its form definitions with their data modules,
 * the data sets built over them, its input controls, radio groups and component definitions, and
 * its script contexts. initialize builds the row, join and parameter data sets that shapes reach
 * through findParam. render runs update, lays the layouts out through layoutAll, buildColumns or
 * buildRows, and then calls reset. Named lookups, and per-thread event flags kept in the shared
 * ShapeState, serve script calls that read or change controls. State goes to gzip files under the
 * session's docs folder through paired write and read methods, and dirtyFlags marks the stores
 * that need saving again.
 */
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
import oz.client.data.SystemDataSetCursor;
import oz.client.shape.barcode.FormatShape;
import game.client.util.UserProfile;
import app.handler.ResultHandler;
import oz.datamodule.ParamList;
import oz.cell.DataTable;
import oz.client.data.PropertyValue;
import oz.cell.Protocol;
import oz.script.builtin.ScriptContext;
import oz.script.builtin.ScriptHost;
import oz.util.form.AttributeMap;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import ozc.org.mozilla.javascript.Scriptable;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import app.handler.impl.OffsetHandler;
import oz.viewer.settings2.ReportSettings;
import common.io.StreamException;
import common.io.vfs.VirtualFileInputStream;
import java.lang.reflect.InvocationTargetException;
import app.core.IntList;
import app.core.MutableBoolean;
import app.core.SessionState;
import oz.cframework.cp.client.OZDataInfo;
import oz.client.canvas.PageRenderer;
import oz.client.data.MissingDataException;
import oz.client.shape.cmd.OZCReportTemplateCmd;
import oz.cell.DataItem;
import oz.cell.StringValue;
import oz.cell.ValueBuffers;
import oz.script.builtin.OzException;
import oz.util.TextBuffer;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.ReportState;
import ozc.org.mozilla.javascript.Undefined;
import game.client.util.CJOZAttributeList;
import ozc.org.mozilla.javascript.Function;
import common.io.CJDataOutputStream;
import common.io.vfs.VirtualFileOutputStream;
import common.sources.PageLoader;
import java.io.BufferedOutputStream;
import java.util.zip.GZIPOutputStream;
import app.core.IntIterator;
import app.core.IntIterator;
import oz.datamodule.NameValue;
import oz.util.StringSplitter;
import oz.viewer.layout.PageItem;
import oz.viewer.report.ViewerState;
import common.io.vfs.VirtualFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import oz.cframework.cp.io.Environment;
import oz.viewer.spool.SpoolSettings;
import oz.viewer.layout.ReportLoader;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.AppletParams;
import oz.client.shape.barcode.BooleanShape;
import oz.client.shape.barcode.IntegerShape;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.barcode.NumberShape;
import oz.client.shape.barcode.PatternShape;
import oz.client.shape.barcode.RangeShape;
import oz.client.shape.barcode.TextFormatShape;
import oz.b.writer.BufferCommand;
import oz.b.writer.GraphicsState;
import game.client.util.AttributeTable;

/**
 * The document listens to every data set it builds: each cursor made in getSystemParams,
 * getFormParams, getResourceParams, resetDataSets and buildParams gets this object as its
 * listener.
 */
public class ShapeDocument extends ShapeContext implements Observer {

    /**
     * Name-to-control index filled by indexItem. While it is null, indexItem does nothing, so
     * indexing stays off until a caller assigns a map.
     */
    public StringMap contextMap = null;

    public ShapeState settings;

    /**
     * Position number of the document within its ShapeState. Options and settings writes guarded
     * by docId == 0 act only for the document numbered 0, and the per-document data files under
     * docs/ end with this number (doc_init_, doc_4sdm, doc_globalvar and the others).
     */
    public int docId;
    /** Names registered under group ids (the low 24 bits of a cell's border style angle). */
    public IntObjectMap names = new IntObjectMap();
    /** When set, see-through fills are blended toward white instead of drawn with alpha. */
    public boolean blendAlpha;
    /**
     * Key under which the viewer keeps this document's data manager, report settings, tables, page
     * data and string values; readBody replaces it from the saved stream when the format carries
     * it.
     */
    public String docKey;
    /**
     * Prefetch state of the fast single-band layout. tryFastLayout sets it, layoutAll clears it
     * when the fast path is not taken, reset keeps the event context for it, and renderPage does
     * nothing while it is null.
     */
    public PrefetchShape dataGroup = null;
    public StringMap valueMap;
    /**
     * One Protocol per form definition, at the same index as elements. It is null after
     * disposeForms or initialize(null), and buildParams then leaves every form's input map empty;
     * readDataModules rebuilds it from a saved stream.
     */
    public ObjectList dataModules;

    /**
     * Passed to the data manager by the constructor and by setIgnoreNullData; the IGNORENULLDATA
     * option and readDocument change only this field.
     */
    private boolean ignoreNullData;
    private boolean checkRequired;
    /**
     * Created on first call of getLayoutSettings; its flags are written by writeBody and read back
     * by readBody.
     */
    private DefaultLabelStyle layoutSettings;
    /**
     * System data set (OZSystem), built on demand by getSystemParams and replaced by
     * resetDataSets.
     */
    private SortableDataSet mainParams;
    /**
     * Form parameter data set (OZFormParam); findParam also returns it for the OZParam set of the
     * OZFormParam form.
     */
    private SortableDataSet auxParams;
    /**
     * Resource data set (OZResource), built on demand by getResourceParams.
     */
    private SortableDataSet extraParams;

    /**
     * Report parameters as name/value pairs (getSourceMap). readDocument refills it and overlays
     * the table's values, mergeDocument appends to it, and copyParamsTo copies it out.
     */
    private ParamList changeQueue = new ParamList();
    /**
     * Second name/value list (getTargetMap); mergeAttributes adds the entries of another document
     * whose names it lacks.
     */
    private ParamList otherPairs = new ParamList();

    /**
     * PropertyValue entries returned by getEventHandlers; mergeDocument adds copies of the other
     * document's entries whose names are not present.
     */
    private ObjectList dataTypes = new ObjectList(PropertyValue.class);

    /**
     * One Integer per parameter name. readDocument and mergeDocument store ints, and writeDocument
     * casts each value back to Integer, so the map is expected to hold only Integer values.
     */
    private StringMap formData = new StringMap();
    /**
     * Form definitions (ServiceDescriptor). Each one's inputs map is filled by buildParams,
     * searched by findParam, and its bindings are updated by applyParameterValues.
     */
    private ObjectList elements;
    /**
     * Extended data: join definitions under groups, their names in names, and the built join
     * cursors under dataSets; readDocument replaces the whole object from the stream.
     */
    public DataSourceSet controller;

    /**
     * Controls returned by getLinkNodes, searched by label in findLink and merged by name in
     * mergeLabels; they receive the initialize and update events.
     */
    private ObjectList drawItems;
    /**
     * Radio groups (getGroups, getElementGroups). Name lookups, flag setters, selectors,
     * writeProperties and saveRadioGroups all walk this list.
     */
    private ObjectList connectors;
    /**
     * Every node passed to handleNodeChange, in arrival order; all name lookups and document-wide
     * setters scan this list.
     */
    private ObjectList allNodes;
    private ObjectList conditions;
    /**
     * Document options; only REPORT_SCRIPT_OPTION is stored here, by setProperty, and
     * runReportScript reads it.
     */
    private StringMap options = new StringMap();
    /**
     * Stored viewer properties by lowercased name (getResultData), filled by putFieldValue after
     * isStorableProperty accepts the name.
     */
    private StringMap attributes = new StringMap();
    /**
     * Shape data blocks keyed "0", "1", ..., set by setParameters; loadShapeData walks the keys
     * from 0 to size() - 1 and does nothing while the map is null.
     */
    private StringMap overrides;

    /**
     * Data manager for docKey, taken from the viewer in the constructor.
     */
    private OZDataManager dataManager;

    /**
     * Monitor held by renderPage while it seeks the prefetch buffer and lays out one page, so two
     * page renders do not move the shared buffer at the same time.
     */
    public Object lock = new Object();

    /**
     * True once the REPORTTYPE option has been parsed; isReportTypeSet reports it.
     */
    private boolean modified;
    /**
     * Report type, 1 by default. initialize resolves subreports only for type 1, render sends type
     * 2 documents to buildRows when not read-only, and buildColumns stacks sections vertically for
     * type 1 and sorts and aligns them for type 2.
     */
    private int layoutMode;
    /**
     * Map mode from the MAPMODE option, 4 by default; toPoints and fromPoints convert only modes 4
     * and 5.
     */
    private int mode;

    /**
     * Set by the SCRIPTBYMAPMODE option; while false, toPoints and fromPoints return values
     * unchanged.
     */
    private boolean dirty;
    public DocumentView viewer;
    /**
     * User global script variables by name, saved by saveUserGlobalVars and loaded by
     * loadGlobalVars2.
     */
    public StringMap addedValues = new StringMap();

    public Object emptyKey = new String("");


    /**
     * Chooses the block format loadShapeData reads: with sub reports, shared property bags come
     * before the pages; without, each block holds one page.
     */
    private boolean hasSubReports;

    /**
     * Context run by sendReport; getScriptObject also stores here the context its cached scope was
     * made from, so the two uses share the field.
     */
    ScriptContext scriptRunner;
    /**
     * Event script context (getCachedScripts), filled by setScriptEvent and run by update and
     * renderPage. reset drops it unless a fast-path prefetch exists, in which case a copy is kept.
     */
    private ScriptContext pendingReport;


    /**
     * Cached global script object; getScriptObject rebuilds it whenever the active context differs
     * from scriptRunner.
     */
    private Scriptable scope = null;
    /**
     * Field script context, filled by setScriptField, loaded from file by loadScripts, read by
     * readDocument and saved by writeDocument.
     */
    ScriptContext extraData;
    /**
     * Values recorded by recordChange; getFieldData hands this map to its task when the cached
     * context is missing or was made on another thread.
     */
    private StringMap outputMap = new StringMap();
    /**
     * Same values as outputMap; getFieldData uses this one when the cached context was made on the
     * calling thread.
     */
    private StringMap cache = new StringMap();
    /**
     * Column descriptors; initialize fills labels and values of those with sort order 1 from their
     * "#...#" expressions.
     */
    private ObjectList paramDefs;

    /**
     * Global script variables by int key, saved by saveGlobalVars and loaded by loadGlobalVars;
     * getUserValueKey gives the participant position as the key of the current user's value.
     */
    public IntObjectMap paramStore = new IntObjectMap();
    /**
     * Alias per "odi/dataset" path, given to the matching cursor in buildParams.
     */
    public StringMap matches = new StringMap();
    /**
     * Caption per "odi/dataset" path, given to the matching cursor in buildParams.
     */
    public StringMap captions = new StringMap();
    /**
     * Cleared by reset at the end of each render.
     */
    public StringMap bindings2 = new StringMap();
    /**
     * Text returned by getTitle and set by setTitle; it is written and read with the document
     * state.
     */
    private String currentPath;
    // Participant list; parsed by loadNames()
    private String participants = "";
    /**
     * Names of the layouts to show, in order; null means every non-hidden child. collectChildren
     * and buildColumns read it, and the document state stores it with a presence flag.
     */
    public ObjectList extraParams2;
    /**
     * Component definitions (FormatShape); addDefinition appends and marks the input filters for
     * saving, and saveInputFilters and loadInputFilters persist them.
     */
    private ObjectList components = new ObjectList(FormatShape.class);
    /** Page count override; 0 means the count from the settings */
    private int defaultValue;

    /**
     * Parsed form text, set by readDocument when the form environment is on and the text parses to
     * a node of type 1.
     */
    public AttributeMap dataFilter;
    /**
     * Cleared by reset at the end of each render.
     */
    public AttributeMap layout;
    /** Used to map shape ids to index values */
    public IntHashMap indexMap;

    /** Timestamp for each element */
    public IntObjectMap longValues = new IntObjectMap();
    /** Flags for each element */
    public IntObjectMap flagStore = new IntObjectMap();
    /** Group index of each data band and chunk laid out, by "odi/dataset" path. */
    public StringMap flowNodes = new StringMap();
    /** When true the map based lookup is rebuilt on the next call. */
    public boolean autoRefresh;
    /** When true the map based list lookup is rebuilt on the next call. */
    public boolean autoLoad;
    /* name caches, built lazily and rebuilt when autoRefresh or autoLoad is set */
    private StringMap cacheByName;
    private StringMap cachedMap;
    /**
     * Text of the DFDATA option or of setFilePath; setFilePath keeps it only when it parses.
     */
    private String dfData = "";
    // Participant name -> 1-based position in the list
    private StringMap blockMap = new StringMap();
    /**
     * Participant names in list order; position i holds the participant numbered i + 1.
     */
    private ObjectList nameList = new ObjectList(String.class);
    /**
     * 1-based position of the selected participant, 0 when none. writeBody saves it and readBody
     * reads it back before rebuildScreenMap uses it.
     */
    private int blockIndex;
    public ObjectList clientList = new ObjectList(Dimensions.class);
    /**
     * Scale per screen index, read by getScale; an index outside the array gives 1.0.
     */
    public DoubleArray pageScales = new DoubleArray();
    public BooleanArray rotatedFlags = new BooleanArray();
    public boolean busy;
    // Participant index -> screen index, and negative screen index -> participant index
    private IntObjectMap lookup = new IntObjectMap();
    private boolean active;
    /**
     * Written by writeState and read by readState from format 1008 on.
     */
    public String sessionKey;
    /**
     * Read by isSelected and set by setSelected; while it is true, initialize turns on
     * skipFirstPage in the settings.
     */
    private boolean closing;
    /**
     * Y position of each separator placed by buildColumns, reset at the start of each merge.
     */
    public FloatArray bindings = new FloatArray();
    /**
     * Pager profile built once by getPager and reused afterwards.
     */
    private UserProfile cachedSelector;
    /**
     * Override values set by setOverrideValues. fillOverrides prefers them, and
     * applyParameterValues clears them because new parameter values make them stale.
     */
    private StringMap cachedFields;
	public ObjectList pageSizes = new ObjectList(Dimensions.class);
	/**
	 * Id an associated report was loaded under, set by layoutItems on the loaded document.
	 */
	public String reportId;

    /**
     * Read by isFocused and set by setFocused.
     */
    private boolean locked;

  /**
   * Name/value pairs written and read with the document state.
   */
  public StringMap attributes2 = new StringMap();

  private int sequence = 0;
	private ObjectList itemList;
	/**
	 * Name/value pairs written and read with the document state, after attributes2.
	 */
	public StringMap descriptionMap = new StringMap();


	/**
	 * Stores waiting to be saved, as DIRTY_FLAG_* bits: the mark methods set them, and each save
	 * or load of a store clears its own bit.
	 */
	private int dirtyFlags = 0;
	/**
	 * Cleared by saveUserGlobalVars and loadGlobalVars2.
	 */
	public final static int DIRTY_FLAG_USER_GLOBALS = 0x0001;
	/**
	 * Cleared by saveGlobalVars and loadGlobalVars.
	 */
	public final static int DIRTY_FLAG_GLOBALS = 0x0002;
	/**
	 * Set by markPendingRefresh; cleared by saveRadioGroups and loadRadioGroups.
	 */
	public final static int DIRTY_FLAG_LINK = 0x0100;
	/**
	 * Set by markPendingUpdate when a definition is added; cleared by saveInputFilters and
	 * loadInputFilters.
	 */
	public final static int DIRTY_FLAG_STRING = 0x0200;
	/**
	 * Set by markPendingLayout when a form parameter value changes; cleared by saveSdmData and
	 * loadSdmData.
	 */
	public final static int DIRTY_FLAG_LAYOUT = 0x2000;

	/**
	 * Cleared by writeProperties and rebuildScreenMap.
	 */
	private UserProfile cachedProfile;



    /**
     * Builds a document of type code 200 for the given key. It takes the viewer's data manager for
     * the key and registers this document as its script handler, creates empty lists for forms,
     * controls and groups, and passes the null-data choice, temp folder and time zone to the
     * manager. The index map is made only when the viewer has page data and at least one type
     * entry for the key.
     */
    public ShapeDocument(DocumentView docView, ShapeState state , String key , int id) {
        super(null);
        setTypeCode(200);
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
        dataManager = viewer.getDataManager(this.docKey);
        dataManager.SetJSHandler(this);
        setCacheSize(200);
        this.ignoreNullData = true;
        this.checkRequired = true;
        this.elements = new ObjectList(ServiceDescriptor.class);
        this.controller = new DataSourceSet();
        this.drawItems = new ObjectList(ChoiceField.class);
        this.connectors = new ObjectList(SignPadShape.class);
        this.allNodes = new ObjectList(ShapeComponent.class);
        this.conditions = new ObjectList(ShapeComponent.class);
        // The document field inherited from the base class points at the object itself, so code
        // that reads a shape's document also works when given the document.
        document = this;
        this.valueMap = new StringMap();
        this.dataModules = null;
        this.overrides = null;
        if (dataManager != null) {
            dataManager.SetIgnoreNullData(ignoreNullData);
            dataManager.SetTempFolder(getTempFolder());
            dataManager.setTimeZone(settings.timeZone);
        }
        paramDefs = ObjectList.create(ColumnDescriptor.class);
        props = props.with(2229763, "");
        this.mode = 4;
        this.dirty = false;
        participants="";
        hasSubReports = false;
        currentPath="";
        if ((getViewer().findPageData(this.docKey) != null) && (getViewer().getTypeFactory(this.docKey).count() > 0)) {
            indexMap = new IntHashMap();
        }
        else
            indexMap = null;
        busy = false;
        active = true;
        sessionKey = "";
        closing = false;
    }

    /**
     * Closes each data module that is not null, walking as many entries as there are form
     * definitions, then drops the module list. Any exception ends the loop and is ignored; nothing
     * is done when either list is missing.
     */
    public void disposeForms() {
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

    /** Library path handed to user components: the session's base path ("" without a viewer). */
    public String getBaseDir() {
        return viewer == null || viewer.viewer == null ? "" : viewer.viewer.getAppModel().getBasePath();
    }

    /** Work path handed to user components: the session's work directory ("" without a viewer). */
    public String getWorkDir() {
        return viewer == null || viewer.viewer == null ? "" : viewer.viewer.getAppModel().getWorkDirectory();
    }

    public boolean isIgnoreNullData() {
        return ignoreNullData;
    }

    /** Whether scripts of this document report type errors and go on instead of throwing. */
    private boolean lenient;
    public boolean isLenient() { return lenient; }
    public void setLenient(boolean lenient) { this.lenient = lenient; }
    /** Layout of the input display of the document's controls: alignment code 0, 17, 1, 34 or 33 (display types 1 to 5). */
    public static final class InputFormat { public int alignment; }
    public final InputFormat format = new InputFormat();

    /** Whether input on the main screen is shared with (allowed on) the other screens too. */
    private boolean sharedInput;
    public boolean isSharedInput() { return sharedInput; }
    public void setSharedInput(boolean shared) { sharedInput = shared; }
    /** the session the report runs in; its parameters table is made on first use */
    public SessionState getReportContext() {
        SessionState s = SessionState.current();
        if (s.parameters == null) s.parameters = new java.util.Hashtable();
        return s;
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
     * Builds the system data set on first use with this document as its listener; later calls
     * return the same object until clearSystemParams or resetDataSets replaces it.
     */
    public SortableDataSet getSystemParams() {
        if (mainParams == null) {
            mainParams = new SystemDataSetCursor(this);
            mainParams.listener = this;
        }
        return mainParams;
    }

    public void clearSystemParams() {
        mainParams = null;
    }

    /** True when the session runs for an export or print job (run-mode bits set; 0 in the plain viewer). */
    public boolean isExportMode() {
        return SessionState.current().exportMode != 0;
    }

    /** The report info data set (system data set); see getSystemParams. */
    public SortableDataSet getInfoDataSet() {
        return getSystemParams();
    }

    /** Drops the info data set so the next getInfoDataSet builds it afresh. */
    public void resetInfoDataSet() {
        clearSystemParams();
    }

    /** Applies "form,parameter" keyed values to the form parameter bindings. */
    public void applyValues(StringMap values) {
        applyParameterValues(values);
    }

    /** The system data set (dates, page number and total, report info), as the pages read it. */
    public SortableDataSet getDataSet() {
        return getSystemParams();
    }

    /**
     * Builds the OZFormParam set on first use; findParam returns it for the form parameter names,
     * and fillOverrides reads row 0 of it.
     */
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
     * Releases the input sets of every form and every joined set, then builds fresh system, form
     * parameter and resource sets. The forms' input maps still hold the released sets until
     * buildParams gives each form a new map.
     */
    private void resetDataSets() {
        for (int i = 0; i < elements.size(); i++) {
            for (SortableDataSet set : (Collection<SortableDataSet>) ((ServiceDescriptor) elements.get(i)).inputs.values()) {
                set.release();
            }
        }
        for (SortableDataSet set : (Collection<SortableDataSet>) controller.dataSets.values()) {
            set.release();
        }
        mainParams = new SystemDataSetCursor(this);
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
        // The modules are copied into a new list sized to the given one, so this document keeps
        // its own list even if the caller's list changes later.
        if (connections != null) {
            dataModules = new ObjectList(Protocol.class, connections.length());
            for (int i = 0; i < connections.length(); i++)
                dataModules.set(i, connections.get(i));
        }
        else
            dataModules = null;
        // When the pending result's document carries a bindings flag, the document is laid out
        // again first; refreshLayout runs update, which rebuilds the data sets and runs the event
        // script.
        if (getViewer().peekPendingResult().getDocument().getBindingsFlag() != null)
            refreshLayout();
        // The same initialize event goes to the document, then to each entry of drawItems,
        // connectors and components in that order, before the post-initialize scripts run.
        fireEvent(2229767);

        for (int i = 0; i < drawItems.size(); i++)
            ((ChoiceField) drawItems.get(i)).fireEvent(2229767);
        for (int i = 0; i < connectors.size(); i++)
            ((SignPadShape) connectors.get(i)).fireEvent(2229767);
        for (int i = 0; i < components.size(); i++)
            ((FormatShape) components.get(i)).fireEvent(2229767);
        // Each post-initialize script runs only when its text is non-empty, under a qualified
        // name; for a document named Doc 1 the function is
        // OZScript_Doc_1_OnPostInitializeEventScript.
        if (!(OZ.isNullOrEmptyText(getViewer().peekPendingResult().getDocument().getPostInitScript()))) {
            invokeFunction(qualify("OnPostInitializeEventScript"), 2229767);
        }
        if (!(OZ.isNullOrEmptyText(getViewer().peekPendingResult().getDocument().getPostInitShim()))) {
            invokeFunction(qualify("OnPostInitializeShim"), 2229767);
        }
        int count = children.size();
        // For type 1 every layout registers its names into one shared map before the first
        // resolveSubreport call, so all names are known when subreport bands are linked.
        if (getReportType() == 1) {
            StringMap map = new StringMap();
            for (int i = 0; i < count; i++) {
                ShapeLayout report = (ShapeLayout) children.get(i);
                report.registerNames(map);
            }
            // With the links back dropped, each subreport band is linked to its layout.
            for (int i = 0; i < count; i++)
                ((ShapeLayout) children.get(i)).resolveSubreport();
        }
        // Each layout is prepared; any layout that skips its first page turns on skipFirstPage and
        // turns off startFromFirstPage in the shared settings, and a selected document does the
        // same just below.
        for (int i = 0; i < count; i++) {
            ShapeContext shape1 = (ShapeContext) children.get(i);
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
        // Collects field groups per "odi/dataset" path from every layout that is not
        // keep-together; buildParams needs this map to count header rows and attach windows to
        // each cursor.
        StringMap map = new StringMap();
        for (int i = 0; i < children.size(); i++) {
            ShapeContext shape1 = (ShapeContext) children.get(i);
            if (!((ShapeLayout) shape1).isKeepTogether())
                shape1.layoutBands(null, map); // a layout registers its bands' field groups here
        }
        buildParams(map);

        // Runs after buildParams so that findParam can see every cursor: each field group with a
        // link gets the data set it names as its target, and a window's search source follows the
        // same set.
        for (ObjectList layoutList : (Collection<ObjectList>) map.values()) {
            for (int i = 0; i < layoutList.size(); i++) {
                FieldGroup group = (FieldGroup) layoutList.get(i);
                // A window that looks its rows up in a master band's set (copyFrameData names the
                // set and the master's level) follows that set.
                if (group.search != null && group.link == null) {
                    // A search without a link gets one built from the search's title as data set
                    // name and its prefix as field name, and the search's group is set from its
                    // count.
                    group.link = new FieldGroup.Link();
                    group.link.dataSetName = group.search.title;
                    group.link.fieldName = group.search.prefix;
                    group.search.group = group.search.count;
                }
                if (group.link != null) {
                    SortableDataSet param = findParam(group.link.dataSetName, group.link.fieldName);
                    group.link.target = param;
                    if (group.search != null)
                        group.search.source = param;
                }
            }
        }
        // finishInit runs on every layout after the links are set, and only then the base class's
        // afterInit.
        for (int i = 0; i < children.size(); i++) {
            ((ShapeContext) children.get(i)).finishInit();
        }
        super.afterInit();

        // Descriptors with sort order 1 take their label and value lists from "#...#" field
        // expressions; a list is set only when parseExpression succeeds, so a bad expression keeps
        // the old list.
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

    /**
     * Builds, for each form with a data module, one RowCursor per table the module lists, then the
     * joined cursors of the extended data, then marks the sets named by table notes for a pending
     * refresh. sortOrders maps "odi/dataset" to the field groups laid out over that set.
     */
    private void buildParams(StringMap sortOrders) {
        ObjectList copies = ObjectList.create(String.class);
        ObjectList originals = ObjectList.create(String.class);
        for (int i = 0; i < elements.size(); i++) {
            ServiceDescriptor dataNode = (ServiceDescriptor) elements.get(i);
            // The input map is replaced even for a form without a module, so such a form ends with
            // an empty map and findParam finds none of its sets.
            dataNode.inputs = new StringMap();
            ObjectList columnNames = ObjectList.create(String.class);
            // initialize(null) (a template-only load) leaves no modules: that is a missing module
            Protocol dataModule = dataModules == null ? null : (Protocol) dataModules.get(i);
            // A missing data module skips only this form, whose input map then stays empty.
            if (dataModule == null)
                continue;
            // setRows fills columnNames; each entry is then used as the table name for findTable
            // and as the cursor's data set name.
            dataModule.setRows(columnNames);
            String dataNodeName = dataNode.getName();
            for (int j = 0; j < columnNames.count(); j++) {
                // skipRow starts at 1 and adds one plus the field count of each group over this
                // set: two groups of 2 and 3 fields give 1 + 3 + 4 = 8.
                int skipRow = 1;
                ObjectList builders = null;
                if (sortOrders.containsKey(dataNodeName + "/" + (String) columnNames.item(j))) {
                    builders = (ObjectList) sortOrders.get(dataNodeName + "/" + (String) columnNames.item(j));
                    for (int k = 0; k < builders.size(); k++) {
                        skipRow += ((FieldGroup) builders.get(k)).fieldNames.count() + 1;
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
                // A table the cursor cannot bind to aborts the whole build with a BarcodeException
                // naming the table and the message for code 1020030012.
                DataTable table = dataModule.findTable((String) columnNames.item(j));
                if (!((RowCursor) set).bindSource(table))
                    throw new BarcodeException( (String) columnNames.item(j) + " : " + ErrorReporter.getMessage(1020030012));
                // For a table with a note, the cursor records the note as source name and the form
                // as field name, and the (form, note) pair is kept for the refresh pass at the
                // end.
                String tableNote = table.getNote();
                if (tableNote.length() > 0) {
                    originals.append(dataNodeName);
                    copies.append(tableNote);
                    set.setSourceName(tableNote);
                    set.setFieldName(dataNodeName);
                }
                // Cursors are keyed by their own key; the column spec under the same key in the
                // form's outputs gives the columns, otherwise the columns are cleared.
                dataNode.inputs.put(set.getKey(), set);
                ColumnSpec column = (ColumnSpec) dataNode.outputs.get(set.getKey());
                if (column != null)
                    set.setColumns(column.getChildren());
                else
                    set.setColumns( (ObjectList) null);
            }
            // Parents are linked in a second pass, once every cursor of the form exists; a parent
            // name not found in the same form leaves the cursor without a parent.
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
            // Up to 1000 passes: each pass builds every join whose two sides, and the parents of
            // those sides, can already be found through findParam. A pass with nothing left
            // pending ends the loop; joins still blocked after the last pass stay unbuilt.
            boolean pending = false;
            for (int j = 0; j < controller.names.count(); j++) {
                String rsName = (String) controller.names.item(j);
                // A join already built in an earlier pass is found under ExtendedData and skipped.
                if (findParam("ExtendedData", rsName) != null)
                    continue;
                ColumnSpec node = (ColumnSpec) controller.groups.get(rsName);
                // Only join definitions are built here; other extended entries are skipped.
                if (!(node instanceof JoinDefinition))
                    continue;
                JoinDefinition jd = (JoinDefinition) node;
                SortableDataSet left = findParam(jd.getLeftOdi(), jd.getLeftDataSet());
                if (left == null) {
                    pending = true;
                    continue;
                }
                // The left side waits until its parent resolves through findParam; only then
                // is the join built over it.
                if (!OZ.isNullOrEmpty(left.getParentName()) && (findParam(left.getParentField(), left.getParentName()) == null)) {
                    pending = true;
                    continue;
                }
                SortableDataSet right = findParam(jd.getRightOdi(), jd.getRightDataSet());
                if (right == null) {
                    pending = true;
                    continue;
                }
                if (!OZ.isNullOrEmpty(right.getParentName()) && (findParam(right.getParentField(), right.getParentName()) == null)) {
                    pending = true;
                    continue;
                }
                // Same skip count rule as for table cursors, keyed by "ExtendedData/" plus the
                // join name.
                int skipRow = 1;
                ObjectList cursor = null;
                if (sortOrders.containsKey("ExtendedData/" + rsName)) {
                    cursor = (ObjectList) sortOrders.get("ExtendedData/" + rsName);
                    for (int k = 0; k < cursor.size(); k++) {
                        skipRow += ((FieldGroup) cursor.get(k)).fieldNames.count() +
                            1;
                    }
                }
                SortableDataSet set = new JoinCursor(this, jd,
                    left.getSourceName(), right.getSourceName(),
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
                // The side with the greater level, or the left side on a tie, gives the join its
                // parent: levels 2 and 1 pick left, 1 and 2 pick right.
                SortableDataSet parent =
                    (left.getLevel() >=
                     right.getLevel()) ? left : right;
                set.listener = this;
                ((JoinCursor) set).bindSource(left, right);
                // The join takes that side's parent name and field as its own; when the name is
                // not empty the pair is kept for the refresh pass.
                set.setSourceName(parent.getParentName());
                set.setFieldName(parent.getParentField());
                if (set.getParentName().length() > 0) {
                    originals.append(set.getParentField());
                    copies.append(set.getParentName());
                }
                controller.dataSets.put(set.getKey(), set);
                set.setColumns(node.getChildren());
                // The parent is looked up with findParam(field, name), the same argument order
                // used for the sides' parents above.
                parent = findParam(set.getParentField(), set.getParentName());
                if (parent != null)
                    set.setParent(parent);
            }
            if (!pending)
                break;
        }
        // Each kept pair is resolved again and its set marked for a pending refresh; pairs that do
        // not resolve are skipped.
        for (int i = 0; i < copies.count(); i++) {
            SortableDataSet set = findParam( (String) originals.item(i), (String)
                copies.item(i));
            if (set != null)
                set.setPendingRefresh(true);
        }
    }

    // Fills out with the values of the field named by a "#...#" expression.
    private boolean parseExpression(String expr, ObjectList out) {
        // "#orders.total#" passes both checks; "orders.total" fails the first, and "#a#b#" fails
        // the second because its second # is not the last character.
        if (expr.indexOf("#") != 0)
            return false;
        if (expr.indexOf("#", 1) != expr.length() - 1)
            return false;

        String str = OZ.safeSubstring(expr, 1, expr.length() - 2);
        StringRef ds = new StringRef(str);
        StringRef path = new StringRef("");
        StringRef field = new StringRef("");
        OZ.splitDecimal(ds, path);
        OZ.splitDecimal(path, field);

        // When the second split leaves no path, the first part is used as the path and the data
        // set name stays empty.
        if (((String) path.value).length() == 0) {
            path.value = ds.value;
            ds.value = "";
        }
        try {
            IntRef index = new IntRef(0);
            // The data set is located through FieldValueUtil; an unknown set gives false with
            // nothing appended.
            RecordSource rs =
                FieldValueUtil.locateDataSet(this, null, 0, null, (String)
                    ds.value, (String) path.value,
                                          (String) field.value, index);
            if (rs == null)
                return false;
            if (index.value < 0)
                index.value = 0;

            // The field's value of each row is appended in cursor order, after which the cursor is
            // reset to its start.
            int fidx = rs.getFieldIndex( (String) field.value);
            for (rs.resetCursor(0); rs.isReadOnly(0); ) {
                out.append(rs.getString(0, fidx));
            }
            rs.resetCursor(0);
        } catch (Throwable ex) {
            // Any failure, including one after some values were appended, returns false;
            // initialize then leaves the descriptor's list as it was.
            return false;
        }
        return true;
    }

    /**
     * Resolves a data set by form (ds) and set name (field). ("OZFormParam", "OZParam") and (null,
     * "OZFormParam") give the form parameters, ("", "OZSystem") the system set, ("ExtendedData",
     * name) a joined set, and ("sales", "rows") the cursor rows of form sales; anything unresolved
     * gives null.
     */
    public SortableDataSet findParam(String ds, String field) {
        if (field.equals("OZParam") && (ds != null) &&
            ds.equals("OZFormParam")) {
            return getFormParams();
        }

        // An empty or missing form name, or the form name OZFormParam, reaches only the three
        // built-in sets; any other set name then gives null, so ("OZFormParam", "x") is null.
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

        ServiceDescriptor dataObj = null;

        // The first form with a matching name is searched; later forms with the same name are not.
        for (int i = 0; i < elements.size(); i++) {
            dataObj = (ServiceDescriptor) elements.get(i);
            if (dataObj.getName().equals(ds))
                break;
            dataObj = null;
        }

        if (dataObj == null)
            return null;
        return(SortableDataSet) dataObj.inputs.get(field);
    }

    /** Name other callers use for findParam. */
    /** Path "odi/set" of the master set of a set (named alone or as "odi/set"); "" when it has none. */
    public String joinPath(String odi, String set) {
        // A set given as "odi/set" loses its form prefix first: joinPath("A", "A/B") looks up set
        // B of form A and returns "A/" plus that set's link source name, or "" when the set is
        // unknown or has no link source.
        if (set.startsWith(odi + "/")) set = set.substring(odi.length() + 1);
        SortableDataSet ds = findParam(odi, set);
        return ds == null || ds.getLinkSourceName().length() == 0 ? "" : odi + "/" + ds.getLinkSourceName();
    }

    public SortableDataSet findDataSet(String ds, String field) {
        return findParam(ds, field);
    }

    /**
     * Lists the set of this name from every source: the joined set first, then each form's own
     * set. A form lacking the set contributes the built-in set when the name is OZFormParam,
     * OZSystem or OZResource, so with three forms that lack it, getParamsNamed("OZSystem") holds
     * the system set three times.
     */
    public ObjectList getParamsNamed(String field) {
        ObjectList result = new ObjectList(RecordSource.class);

        SortableDataSet param = (SortableDataSet) controller.dataSets.get(field);
        if (param != null)
            result.add(param);

        for (int i = 0; i < elements.size(); i++) {
            ServiceDescriptor dataNode = (ServiceDescriptor) elements.get(i);
            param = (SortableDataSet) dataNode.inputs.get(field);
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

    /**
     * Returns "form/note" for a table of a form, following a join to its left side; unknown joins,
     * non-join extended entries, unknown forms, missing modules and missing tables give "".
     */
    public String getParamPath(String ds, String field) {
        if (ds.equals("ExtendedData")) {
            ColumnSpec param = (ColumnSpec) controller.groups.get(field);
            if (param == null)
                return "";
            if (param instanceof JoinDefinition) {
                JoinDefinition jd = (JoinDefinition) param;
                return getParamPath(jd.getLeftOdi(), jd.getLeftDataSet());
            }
            return "";
        }

        ServiceDescriptor dataObj = null;
        int i = 0;
        for (i = 0; i < elements.size(); i++) {
            dataObj = (ServiceDescriptor) elements.get(i);
            if (dataObj.getName().equals(ds))
                break;
            dataObj = null;
        }
        if (dataObj == null)
            return "";
        // i still holds the index of the matched form, so the module comes from the same position
        // as the form definition.
        Protocol dataModule = dataModules == null ? null : (Protocol) dataModules.get(i);
        if (dataModule == null)
            return "";
        DataTable dataTbl = dataModule.findTable(field);
        if (dataTbl == null)
            return "";

        // A table with an empty note gives just "form/".
        return ds + "/" + dataTbl.getNote();
    }

    /**
     * Runs the REPORT_SCRIPT_OPTION script once on this document. Nothing runs when the option is
     * absent, empty or starts with "null"; script errors are sent as error messages with the
     * component name and stored as the viewer's script error detail instead of being thrown.
     */
    public void runReportScript() {
        if (!options.containsKey("REPORT_SCRIPT_OPTION")) {
            return;
        }
        else {
            String srcText = (String) options.get("REPORT_SCRIPT_OPTION");
            FilterState extraData = new FilterState();
            extraData.filter = new ScriptHost(this, srcText, null, 0);

            if ( (srcText.length() == 0) || (OZ.compareLeft(srcText, "null", 4) == 0)) {
                return;
            }
            else {
                try {
                    // execute runs first; hasFilter is set only when it returns, and the filter
                    // then runs on this document.
                    extraData.filter.execute();
                    extraData.hasFilter = true;
                    extraData.filter.executeOn(this);
                } catch (BarcodeException ex) {
                    String tempString = getScriptCompName();
                    tempString += ex.GetErrorMessageSuper();
                    OZ.SEND_ERROR(tempString);
                    getViewer().setScriptErrorDetail(tempString);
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
        // Runs the context's pending script once; the same context is created on first call and
        // kept between calls.
        String scriptSrc;
        if (scriptRunner == null) {
            scriptRunner = new ScriptContext();
            scriptRunner.attach(this);
        }
        try {
            // A context that has finished is not run again.
            if (scriptRunner.done) {
                return;
            }
            scriptSrc = scriptRunner.getScript();
            if (OZ.isNullOrEmpty(scriptSrc))
                return;

            // Runs directly inside the report API or on the event dispatch thread; a context that
            // fails prepare is dropped so the next call builds a new one.
            if (OZReportAPI.isAPI() || SwingUtilities.isEventDispatchThread()) {
                if (scriptRunner.prepare()) {
                    scriptRunner.run(scriptSrc, getScriptObject(true), getTemplateObject(true));
                    return;
                }
                else
                    scriptRunner = null;
                return;
            }
            // Other threads hand the work to the event dispatch thread as a ShapeUpdateTask and
            // wait for it; any failure, including an interrupt, is only logged.
            SwingUtilities.invokeAndWait(new ShapeUpdateTask(this, scriptSrc));
            return;
        }

        catch (Throwable ex) {
            BarcodeException.printStackTrace_Debug(ex);
            return;
        }
    }

    /**
     * Reads the stored page blocks of setParameters and passes each page, detached from the
     * layouts, to the handler as a one-page list; finish is called once after the last block. With
     * no blocks (overrides null) the method returns at once and finish is not called.
     */
    public void loadShapeData(ResultHandler inHandler) throws
        IOException {
        if (overrides == null)
            return;
        int length = overrides.size();
        for (int index = 0; index < length; index++) {
            // Blocks are looked up by their position as a decimal key, "0" for the first.
            String key = Integer.toString(index);
            DataBlock v = (DataBlock) overrides.get(key);

            CJDataInputStream is = null;

            try {

                // Cached blocks newer than version 3013 are gzip data, older cached blocks are
                // framed, and uncached blocks are read as they are; each block is read with its
                // own version.
                if (v.cached) {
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

                // With sub reports a block starts with the page count, then the number of shared
                // property bags, then the bags with their parent ids. Parents are attached in a
                // second pass once every bag is known, so a bag may name a parent stored after it.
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

                        // Each page starts from the document's first paper and is read against the
                        // shared bags before being handed on by itself.
                        ReportPage doc = new ReportPage(this, this, getFirstPage(), false);
                        doc.setDetached(true);
                        doc.readPageFromMap(-1, is, v.getVersion(), static_pages, true);
                        ObjectList records = new ObjectList(ReportPage.class);
                        records.add(doc);

                        // Every page goes to the handler at index 0 in a list of its own, with the
                        // first flag true and the other two false.
                        inHandler.process(records, 0, true, false, false);

                    }

                }
                else {
                    // Without sub reports a block holds exactly one page, read straight from the
                    // stream.
                    ReportPage doc = new ReportPage(this, this, getFirstPage(), false);
                    doc.setDetached(true);
                    doc.readPageFromStream(-1, is, v.getVersion(), true, true);
                    ObjectList records = new ObjectList(ReportPage.class);
                    records.add(doc);

                    inHandler.process(records, 0, true, false, false);
                }

            }
            finally {
                // The stream is closed whether the block was read or not; close errors are
                // ignored, while a read error still leaves the method.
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
        // finish runs only after every block was read without error.
        inHandler.finish();

    }

	
	/**
	 * Rebuilds the data sets, runs the event script, then sends the update event to the document
	 * and its controls and two further document events. render and refreshLayout call it before
	 * each layout.
	 */
	public void update() {
		// New system, form and resource sets replace the old ones before the script runs, so the
		// script works on fresh sets.
		resetDataSets();
		
		// The event context is created on first use; setScriptEvent may already have filled it.
		if (pendingReport == null) {
			pendingReport = new ScriptContext();
			pendingReport.attach(this);
		}
		try {
			String script = pendingReport.getScript();
			if (!OZ.isNullOrEmpty(script)) {
	    		// A context that cannot be prepared is dropped and the method returns here, so
	    		// none of the events below are sent.
	    		if (!pendingReport.prepare()) {
	    			pendingReport = null;
	    			return;
	    		}
	    		pendingReport.run(script, getScriptObject(true), getTemplateObject(true));
	    	}
		} catch (Throwable e) {
			// A script failure is only logged; the events below still go out.
			OzException.printStackTrace_Debug(e);
	   	}		
		
		// notify the document and its controls
		fireEvent(2229768);
		// Order of notice: connectors, drawItems, then components, then the document's two closing
		// events.
		for (int i = 0; i < connectors.size(); i++)
			((ShapeComponent)connectors.get(i)).fireEvent(2229768);
		for (int i = 0; i < drawItems.size(); i++)
			((ShapeComponent)drawItems.get(i)).fireEvent(2229768);
		for (int i = 0; i < components.size(); i++)
			((ShapeComponent)components.get(i)).fireEvent(2229768);
		
		fireEvent(2230066);
		fireEvent(2229762);
	}

	
	/**
	 * Lays the document out into the handler. Locked documents, and those that are neither
	 * read-only (isReadOnly2) nor of type 2, go through layoutAll; otherwise read-only documents
	 * merge into one page with buildColumns and unlocked type 2 documents page by rows with
	 * buildRows.
	 */
	public void render(ResultHandler handler) {
		update();
		
		BarcodeException a_e = null;
		try {
			if (isLocked() || (!isReadOnly2() && layoutMode != 2)) {
				layoutAll(handler.getView(), handler);
			} else {
				ObjectList pages;
				if (isReadOnly2()) {
					pages = buildColumns(handler.getView());
				} else
					pages = buildRows(handler.getView());
				// Each row of pages goes to the handler with its row index, then finish is called;
				// layoutAll calls finish itself.
				for (int i = 0; i < pages.size(); i++)
					handler.process((ObjectList)pages.get(i), i, false, false, false);
				handler.finish();
			}
		} catch (ExportCanceledException b_) {
			a_e = b_;
		} catch (ExportException a_) {
			a_e = a_;
		}
		
		// Cancel and export errors are held until reset has run and then rethrown; any other
		// exception leaves before reset.
		reset();
		
		if (a_e != null) {
			throw a_e;
		}
	}


	/**
	 * Ends a render: clears bindings2 and the layout field, and either clears every layout or,
	 * when a fast-path prefetch exists, keeps a copy of the event script context for renderPage
	 * and leaves the layouts as they are.
	 */
	public void reset() {
		bindings2.clear();
		
		// a prefetching layout keeps a copy of its script context
		ScriptContext pr = null;
		// The copy is made before pendingReport is set to null, since that field is the context
		// renderPage runs for each page.
		if (dataGroup != null) {
			if (pendingReport != null) {
				pr = new ScriptContext();
				pr.copyFrom(pendingReport);
			}
		}
		pendingReport = null;
		
		if (dataGroup == null) {
			for (int i = 0; i < children.size(); i++)
				((ShapeLayout)children.get(i)).clearLayout();
		} else {
			pendingReport = pr;
		}
				
		layout = null;
	}


	/**
	 * Sets up page-by-page rendering for a layout whose only data band is a visible type 4 band
	 * with positive height. It computes how many rows fit on a page and starts the layout with the
	 * prefetch object; false means the normal layout must be used.
	 */
	private boolean tryFastLayout(ShapeLayout shape, BaseCanvas s, ResultHandler handler) {
		ObjectList bf = shape.getDataBands();
		if (bf.size() != 1)
			return false;
		ShapeComponent bw = (ShapeComponent)bf.get(0);
		if (bw != null && bw.isVisible() && bw.getHeight() > 0 && bw.getTypeCode() == 4) {
			// Usable height is the first paper's height minus its top and bottom bounds: 29.7 with
			// 1 and 1 gives 27.7.
			Rect d_ = shape.getPaper(0).getBounds();
			// dataGroup is set before the later checks, so a false return can leave it set;
			// layoutAll clears it in that case.
			dataGroup = new PrefetchShape(handler, s);
			dataGroup.source = this;
			double l = (shape.getPaper(0).getPositionCopy().height - d_.top - d_.bottom);
			double header = 0;
			double title = 0;
			double subtitle = 0;
			double groupHeader = 0;
			
			// Heights count only for visible bands: the header into header, the footer into title,
			// and the next shape into subtitle.
			ShapeComponent bw2 = shape.getHeaderBand();
			if (bw2 != null && bw2.isVisible()) {
				header = bw2.getHeight();
			}
			bw2 = shape.getFooterBand();
			if (bw2 != null && bw2.isVisible()) {
				title = bw2.getHeight();
			}
			bw2 = shape.getHeadShape();
			if (bw2 != null && bw2.isVisible()) {
				// the summary band's height is not reserved here
				bw2.getHeight();
			}
			bw2 = shape.getNextShape();
			if (bw2 != null && bw2.isVisible()) {
				subtitle = bw2.getHeight();
			}
			
			// groupHeader ends with the height of the last visible detail band in the list.
			ObjectList bf2 = shape.getDetailBands();
			if (bf2 != null)
				for (int i = 0; i < bf2.size(); i++) {
					bw2 = (ShapeComponent)bf2.get(i);
					if (bw2 != null && bw2.isVisible()) {
						groupHeader = bw2.getHeight();
					}
				}
			
			// Row height comes from the data band; its data model is the buffer that renderPage
			// seeks, and its index selects the rows.
			dataGroup.scale = bw.getHeight();
			dataGroup.buffer = ((DataBandShape)bw).getDataModel();
			dataGroup.count = ((DataBandShape)bw).getIndex();
			// A data band without a data model falls back to the normal layout.
			if (dataGroup.buffer == null)
				return false;
			// The fixed-title band is the back shape whose parent name is the data band's name;
			// without a visible one no title height is reserved and layoutBC becomes false.
			boolean layoutBC = ((DataBandShape)bw).isFixedTitle();
			double restCM = 0;
			double footer2 = 0;
			
			ShapeComponent bandHeader = null;
			ObjectList headers = shape.getBackShapes();
			if (headers != null)
				for (int i = 0; i < headers.size(); i++) {
					bandHeader = (ShapeComponent)headers.get(i);
					if (((BaseBand) bandHeader).getParentName().equals(bw.getName())) {
						break;
					}
					bandHeader = null;
				}
			if (bandHeader != null && bandHeader.isVisible()) {
				restCM = bandHeader.getHeight();
			} else
				layoutBC = false;			
			
			// The band footer is the front shape whose parent name is the data band's name; its
			// height counts only when visible.
			ShapeComponent bandFooter = null;
			ObjectList footers = shape.getFrontShapes();
			if (footers != null)
				for (int i = 0; i < footers.size(); i++) {
					bandFooter = (ShapeComponent)footers.get(i);
					if (((BaseBand) bandFooter).getParentName().equals(bw.getName())) {
						break;
					}
					bandFooter = null;
				}
			if (bandFooter != null && bandFooter.isVisible()) {
				footer2 = bandFooter.getHeight();
			}		
			
			dataGroup.chunkSize = 0;
			
			// Example: 27.7 usable, header 2, footer 1.5, next 0.7 leave l = 23.5. thresholdRatio
			// is l minus the detail band and band footer heights when those exist, l minus just
			// the one that exists, or -1 when neither does.
			l = l - header - title - subtitle;
			if (groupHeader > 0) {
				if (footer2 > 0)
					dataGroup.thresholdRatio = l - groupHeader - footer2;
				else
					dataGroup.thresholdRatio = l - groupHeader;
			} else {
				if (footer2 > 0)
					dataGroup.thresholdRatio = l - footer2;
				else
					dataGroup.thresholdRatio = -1;
			}
			// Rows per page: rows of 0.5 with l = 23.5 give 47; with a visible 1.0 fixed title it
			// is (23.5 - 1) / 0.5 = 45, and a threshold other than -1 also loses the title height.
			if (layoutBC) {
				dataGroup.chunkSize = (int)((l - restCM) / dataGroup.scale);
				if (dataGroup.thresholdRatio >= 0)
					dataGroup.thresholdRatio -= restCM;
			} else {
				dataGroup.chunkSize = (int)(l / dataGroup.scale);
			}			
			// Rows taller than the usable height give 0 rows per page, and the normal layout is
			// used.
			if (dataGroup.chunkSize > 0) {
				// Cancel and export errors from the fast path are passed on to the caller.
				try {
					shape.beginSequence(false, s, (SystemDataSetCursor)getSystemParams(), 1,
							isReadOnly2(), true, dataGroup);
				} catch (ExportCanceledException b_) {
					throw b_;
				} catch (ExportException a_) {
					throw a_;
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Adds the layouts to lay out: without a name list each non-hidden child itself; with one, a
	 * copy of the first child matching each listed name, in list order. Unknown names are skipped,
	 * and a name listed twice yields two copies.
	 */
	public void collectChildren(ObjectList target) {
		if (extraParams2 == null) {
			for (int i = 0; i < children.size(); i++) {
				if (!((ShapeLayout)children.get(i)).isHidden())
					target.add((ShapeLayout)children.get(i));
			}
		} else {
			for (int i = 0; i < extraParams2.count(); i++) {
				ShapeLayout shape = null;
				for (int j = 0; j < children.size(); j++) {
					if (((ShapeLayout)children.get(j)).getName().equals(extraParams2.getString(i))) {
						shape = (ShapeLayout)children.get(j);
						break;
					}
				}
				if (shape != null && !shape.isHidden())
					target.add((ShapeLayout)shape.copy((ShapeContext)this));
			}
		}
	}


	private void layoutAll(BaseCanvas s, ResultHandler handler) {
		ShapeLayout lo = (ShapeLayout)children.get(0);
		// The fast path is tried only outside the server API, when the document is not locked, not
		// read-only (isReadOnly2), not editable, the viewer's render mode is 0, and the first
		// layout is named "fixed" in any letter case.
		if (!OZReportAPI.isServerAPI() && !isLocked() && !isReadOnly2() && !settings.editable && 
				OZ.compareIgnoreCase(lo.getName(), "fixed") == 0 && 
				viewer.getRenderMode2() == 0)
				if (tryFastLayout(lo, s, handler))
					return;

		dataGroup = null;
		
		// The offset handler carries each layout's position to the pages it emits; page numbering
		// starts at 1, and handler.finish is called after all layouts and associated reports.
		OffsetHandler d = new OffsetHandler(handler, s);
		int r1 = 1;
		try {
			layoutItems(s, d, r1, (SystemDataSetCursor)getSystemParams());
			handler.finish();
		} catch (ExportCanceledException b_) {
			throw b_;
		} catch (ExportException a_2) {
			throw a_2;
		}
	}

	
	
	/**
	 * Lays out the chosen layouts one after another into d, then each associated report named in
	 * the footnote text, and returns the next free page number. r1 is the first page number to
	 * use, and nested reports continue from the value returned here.
	 */
	public int layoutItems (BaseCanvas s, OffsetHandler d, int r1, SystemDataSetCursor sysVals) {
		ObjectList children = new ObjectList(ShapeLayout.class);
		collectChildren(children);
		int len = children.size();
		for (int i = 0; i < len; i++) {
			ShapeLayout thChild = (ShapeLayout)children.get(i);
			// a position not set (NaN, the layout's default) places the layout at the page origin
			d.setOffsetX(Double.isNaN(thChild.getXPosition()) ? 0.0 : thChild.getXPosition());
			d.setOffsetY(Double.isNaN(thChild.getYPosition()) ? 0.0 : thChild.getYPosition());
			
			// A layout that emitted pages moves the next page number to one past its own index; a
			// layout that emitted nothing leaves r1 as it was.
			int startIndex = d.getIndex();
			// isReadOnly2 or a continuous layout sets the flag passed to beginSequence; the last
			// layout in the list is also flagged as last.
			boolean pageReverse = isReadOnly2();
			if (!pageReverse)
				pageReverse = thChild.isContinuous();
			
			thChild.beginSequence(false, s, sysVals, r1, pageReverse, 
				(i == len - 1), d);
		
			if (d.getIndex() != startIndex)
				r1 = thChild.index + 1;
		}
		
		// Associated reports come from the footnote text as a list of elements; a missing text or
		// one that does not parse ends here with the current page number.
		String associatedReports = viewer.peekPendingResult().getReportSettings(docKey).getFootnote();
		if (OZ.isNullOrEmptyText(associatedReports))
			return r1;
		
		FormNode builtList;
		try {
			builtList = new FormParser(associatedReports).parse();
		} catch (Throwable t) {
			return r1;
		}
		
		// node kinds: 1 = element, 2 = list, 3 = value
		if (builtList != null && builtList.getKind() == 2) {
			FormArray reports = (FormArray)builtList;
			int count = reports.size();
			for (int j = 0; j < count; j++) {
				FormNode node = reports.get(j);
				if (node.getKind() != 1)
					continue;
				AttributeMap element = (AttributeMap)node;

				String reportName;
				FormNode childNode;
				// Elements without a value-kind reportname are skipped; viewerparameter, delimiter
				// and id default to empty.
				childNode = element.getAttribute("reportname");
				if (childNode != null && childNode.getKind() == 3)
					reportName = childNode.getValue();
				else
					continue;
				
				childNode = element.getAttribute("viewerparameter");
				String reportViewParams = "";						
				if (childNode != null && childNode.getKind() == 3)
					reportViewParams = childNode.getValue();						
				
				String delimiter = "";
				childNode = element.getAttribute("delimiter");
				if (childNode != null && childNode.getKind() == 3)
					delimiter = childNode.getValue();						
				
				boolean isPrintable = false;
				
				if (isPrintable)
					viewer.getRenderer().prepare(s);
				
				int flags = settings.settings.getViewMode();
				
				String defaultID = "";
				if (!OZ.isNullOrEmptyText(docKey)) {
					defaultID = docKey + "_";
				}

				String subReportIndex = "";
				childNode = element.getAttribute("id");
				if (childNode != null && childNode.getKind() == 3)
					subReportIndex = childNode.getValue();						
				
				// Report id: the document key plus "_" plus the element's id, or "asr" and the
				// 1-based list position when no id is set; the second element of document "main"
				// without an id gets "main_asr2".
				String aID = null;
				if (!OZ.isNullOrEmptyText(subReportIndex))
					aID = defaultID + subReportIndex;
				else 
					aID = defaultID + "asr" + (j + 1);
					
				// The settings entry for that id gets the report name as its path and an OZP URL
				// built from its base path and path before the view is loaded.
				ReportSettings repEntry = viewer.peekPendingResult().getReportSettings(aID);
				repEntry.setPathWithDirectory(reportName);
				repEntry.setReportUrl(ResourcePath.toOzpUrl(repEntry.getBasePath(), repEntry.getPath()));
				ShapeDocument report = viewer.loadView(aID, flags, reportViewParams, delimiter);
				if (report != null)
					report.reportId = aID;
				
				// Reports of type 2 are skipped; others are updated and laid out into the same
				// handler so their pages continue the numbering.
				if (report != null && report.getReportType() != 2) {
					report.update();
					BarcodeException e = null;
					try {
						r1 = report.layoutItems(s, d, r1, sysVals);
					} catch (ExportCanceledException b_) {
						e = b_;
					} catch (ExportException a_) {
						e = a_;
					}
					// reset runs whether the nested layout failed or not; a cancel or export error
					// is rethrown after it, which ends the remaining reports.
					report.reset();
					if (e != null)
						throw e;
				}
			}
		}
		return r1;
	}


	/**
	 * Lays every layout out into rows of pages, then merges them position by position: merged row
	 * i, cell j holds the items of every layout that has a page at (i, j). Layout A with rows of 2
	 * and 1 pages and B with one row of 3 give 2 merged rows of 3 and 1 cells.
	 */
	private ObjectList buildRows(BaseCanvas s) {
		int maxRows = 0;
		ObjectList pages = new ObjectList(ObjectList.class);
		
		// lay out each shape into rows of pages
		ObjectList rows;
		SystemDataSetCursor sysVals = (SystemDataSetCursor)getSystemParams();
		for (int i = 0; i < children.size(); i++) {
			rows = ((ShapeLayout)children.get(i)).buildFrames(true, s, sysVals, isReadOnly2());
			if (rows.size() > maxRows)
				maxRows = rows.size();
			pages.add((Object)rows);
		}
		
		// Cells per merged row are the largest page count any layout has in that row.
		int[] cellsCounts = new int[maxRows];
		for (int i = 0; i < maxRows; i++)
			cellsCounts[i] = 0;
		for (int i = 0; i < children.size(); i++) {
			rows = (ObjectList)pages.get(i);
			for (int j = 0; j < rows.size(); j++) {
				int cellCount = ((ObjectList)rows.get(j)).size();
				if (cellCount > cellsCounts[j])
					cellsCounts[j] = cellCount;
			}
		}
		
		ObjectList result;
		ObjectList newRows = new ObjectList(ObjectList.class);
		for (int i = 0; i < maxRows; i++) {
			ObjectList cells = new ObjectList(ReportPage.class);
			for (int j = 0; j < cellsCounts[i]; j++) {
				// Each merged page starts from the first paper of the document.
				ReportPage newPage = new ReportPage(this, this, getFirstPage(), false);
				for (int k = 0; k < children.size(); k++) {
					ObjectList layoutRows = (ObjectList)pages.get(k);
					if (layoutRows.size() - 1 >= i) {
						rows = (ObjectList)layoutRows.get(i);
						if (rows.size() - 1 >= j) {
							result = ((ReportPage)rows.get(j)).getItems();
							
							Point2 pageOfs = new Point2();
							// Items move by the page's left and top margins plus the layout's
							// position: a layout at x 2 with a left margin of 1 shifts its items
							// right by 3.
							pageOfs.x = newPage.getLayout().getMargins().left + ((ShapeLayout)children.get(k)).getXPosition();
							pageOfs.y = newPage.getLayout().getMargins().top + ((ShapeLayout)children.get(k)).getYPosition();
							for (int l = 0; l < result.size(); l++) {
								ShapeComponent r = (ShapeComponent)result.get(l);
								r.setX(pageOfs.x + r.getX());
								r.setY(pageOfs.y + r.getY());
								newPage.addChild((ShapeComponent)result.get(l));
							}
							// Width and height come from the last layout that had a page at this
							// position.
							newPage.setWidth(((ShapeLayout)children.get(k)).getWidth());
							newPage.setHeight(((ShapeLayout)children.get(k)).getHeight());
						}
					}
				}
				cells.add(newPage);
			}
			newRows.add((Object)cells);
		}
		return newRows;
	}

	
	/**
	 * Merges the first page of each layout to show onto a single page on the first paper of the
	 * first chosen layout, and returns one row holding that page. A first page of null ends the
	 * merge with an empty result.
	 */
	private ObjectList buildColumns(BaseCanvas s) {
		ObjectList result;
		// Space counted after each section and added to the total height when separators are on.
		float verticalSpace = 10f;
		ObjectList newPages = new ObjectList(ObjectList.class);
		ObjectList sections = new ObjectList(ReportPage.class);
		ObjectList elementsDest = new ObjectList(ShapeComponent.class);
		
		ShapeLayout masterShape = null;
		
		// The name list picks and copies layouts unless the type is 2, which takes every
		// non-hidden child in order.
		if (extraParams2 != null && layoutMode != 2) {
			for (int i = 0; i < extraParams2.count(); i++) {
				ShapeLayout shape = null;
				for (int j = 0; j < children.size(); j++) {
					if (((ShapeLayout)children.get(j)).getName().equals(extraParams2.getString(i))) {
						shape = (ShapeLayout)children.get(j);
						break;
					}
				}
				if (masterShape == null) {
					masterShape = shape;
				}
				if (shape != null && !shape.isHidden())
					elementsDest.add(shape.copy((ShapeContext)this));
			}
		} else {
			for (int i = 0; i < children.size(); i++) {
				if (!((ShapeLayout)children.get(i)).isHidden()) {
					if (masterShape == null) {
						masterShape = (ShapeLayout)children.get(i);
					}
					elementsDest.add(children.get(i));
				}
			}
		}
		
		ObjectList rows;
		SystemDataSetCursor sysVals = (SystemDataSetCursor)getSystemParams();
		
		// take the first page of each shape
		for (int i = 0, len = elementsDest.size(); i < len; i++) {
			rows = ((ShapeLayout)elementsDest.get(i)).buildFrames(true, s, sysVals, isReadOnly2());
			if (rows.size() >= 1) {
				ObjectList cells = (ObjectList)rows.get(0);
				if (cells.size() >= 1) {
					sections.add(cells.get(0));
					if (cells.get(0) == null) {
						return newPages;
					}						
				}
			}
		}
		
		// For type 2 the sections are sorted by rows or by columns, following
		// settings.arrangeByRows, and each one pushes later ones out of its way.
		if (layoutMode == 2) {
			ObjectList sectionsChild = new ObjectList(ReportPage.class);
			for (int j = 0; j < sections.size(); j++) {
				ReportPage section = (ReportPage)sections.get(j);
				if (section != null) sectionsChild.add(section);				
			}
			
			if (settings.arrangeByRows) {
				sortRows(sectionsChild);
				for (int k = 0; k < sectionsChild.size() - 1; k++) {
					alignRow((ReportPage)sectionsChild.get(k), sectionsChild, k + 1);
				}
			} else {
				sortColumns(sectionsChild);
				for (int k = 0; k < sectionsChild.size() - 1; k++) {
					alignColumn ((ReportPage)sectionsChild.get(k), sectionsChild, k + 1);
				}
			}
		}		
		
		if (sections.size() == 0) {
			return newPages;
		}
		Point2 pageOffset = new Point2(0.0, 0.0);
		bindings.reset();
		Rect rect;
		
		// Separators are placed when the pending result enables a separator before or after
		// sections.
		boolean doSeparatorBefore = viewer.peekPendingResult().getSeparatorBefore().isEnabled();
		boolean doSeparatorAfter = viewer.peekPendingResult().getSeparatorAfter().isEnabled();
		
		boolean doRule = doSeparatorBefore || doSeparatorAfter;
		double totalSeparatorSpace = 0;
		
		ReportPage firstPage = new ReportPage(this, this, masterShape.getPaper(0), false);
		for (int i = 0; i < sections.size(); i++) {
			Point2 dp = new Point2();
			
			ReportPage currPage = (ReportPage)sections.get(i);
			result = currPage.getItems();
			
			Dimensions pageSize = new Dimensions(
					currPage.getWidth(),
					currPage.getHeight());

			// A section grows to cover items that reach past its stated size.
			for (int k = 0; k < result.size(); k++) {
				ShapeComponent r = (ShapeComponent)result.get(k);
				pageSize.width = OZ.maxDouble(
						pageSize.width,
						r.getX() + r.getWidth());
				pageSize.height = OZ.maxDouble(
						pageSize.height,
						r.getY() + r.getHeight());
			}
			currPage.setWidth(pageSize.width);
			currPage.setHeight(pageSize.height);
			
			// Type 1 stacks sections, each below the ones before. With top margin 1, sections 5
			// and 3 high at top 0 and separators on, the first sits at y 1, the second at 5 + 1 +
			// 10 = 16, and the separator space reaches 20.
			if (layoutMode == 1) {
				dp.x = firstPage.getLayout().getMargins().left + currPage.getLeft();
				dp.y = pageOffset.y + firstPage.getLayout().getMargins().top + currPage.getTop();	
				if (doRule)
					dp.y += totalSeparatorSpace;
				pageOffset.x = OZ.maxDouble(pageOffset.x, currPage.getLeft() + currPage.getWidth());
				pageOffset.y = pageOffset.y + currPage.getTop() + currPage.getHeight();				
			} else {
				dp.x = firstPage.getLayout().getMargins().left + currPage.getLeft();
				dp.y = firstPage.getLayout().getMargins().top + currPage.getTop(); 
				pageOffset.x = OZ.maxDouble(pageOffset.x, currPage.getLeft() + currPage.getWidth());
				pageOffset.y = OZ.maxDouble(pageOffset.y, currPage.getTop() + currPage.getHeight());
			}

			// move the items onto the merged page
			for (int k = 0; k < result.size(); k++) {
				ShapeComponent r = (ShapeComponent)result.get(k);
				r.setX(dp.x + r.getX());
				r.setY(dp.y + r.getY());
				
				firstPage.addChild((ShapeComponent)result.get(k));
			}
			
			// From the second section on, a tiny locked, transparent, non-selectable cell marks
			// the separator at the section's top right, and its y is recorded in bindings.
			if (doRule && i > 0) {
				CellShape c = firstPage.createCell(44, "", ""); 
				if (c != null) {
					c.setText("");
					c.setLeft(currPage.getLeft() + currPage.getWidth() - 0.01);
					c.setTop(dp.y);
					c.setWidth(0.01);
					c.setHeight(0.01);
					c.setFixedSize(true);
					c.setTransparent(true);
					c.setSelectable(false);
					c.setLocked(true);
					c.setResizable(false);
					if (doSeparatorAfter)
						c.setSeparatorAfter(true);
					if (doSeparatorBefore)
						c.setSeparatorBefore(true);
				}
				
				bindings.addReturnIndex((float) dp.y);
			}
			totalSeparatorSpace += verticalSpace;
		}

		// Negative layout bounds are clamped to 0.
		rect = firstPage.getLayout().getBounds();
		if (rect.left < 0) 
			rect.left = 0;
		if (rect.top < 0) 
			rect.top = 0;
		if (rect.right < 0) 
			rect.right = 0;
		if (rect.bottom < 0) 
			rect.bottom = 0;
		firstPage.getLayout().setBounds(rect);
		// Job size is the content extent plus all four margins, with the separator space added to
		// the height; it becomes the size of the master layout's first paper.
		Dimensions jobSize = new Dimensions();
		jobSize.width = pageOffset.x + firstPage.getLayout().getMargins().left + firstPage.getLayout().getMargins().right;
		jobSize.height = pageOffset.y + firstPage.getLayout().getMargins().top + firstPage.getLayout().getMargins().bottom + totalSeparatorSpace;
		
		masterShape.getPaper(0).setPosition(jobSize);
		
		// the result holds a single merged page
		ObjectList pgs = new ObjectList(ReportPage.class);
		pgs.add(firstPage);
		newPages.add((Object)pgs);

		return newPages;
	}

	
	/**
	 * Pushes later pages clear of currPage: one on the same top line moves right to at least its
	 * right edge, any other moves down to at least its bottom. With currPage at (0, 0) sized 10 by
	 * 4, a page at top 0 and left 5 moves to left 10, and a page at top 2 moves to top 4.
	 */
	private void alignRow(ReportPage currPage, ObjectList pageList, int index) {
		double pageTop = currPage.getTop();
		double pageLeft = currPage.getLeft() + currPage.getWidth();
		double pageBottom = currPage.getTop() + currPage.getHeight();
		for (int i = index; i < pageList.size(); i++) {
			ReportPage indexPage = (ReportPage)pageList.get(i);
			if (indexPage.getTop() == pageTop) {
				indexPage.setLeft(
						OZ.maxDouble(indexPage.getLeft(), pageLeft));
			} else {
				indexPage.setTop(
						OZ.maxDouble(indexPage.getTop(), pageBottom));				
			}
		}
	}

	
	/**
	 * Column counterpart of alignRow: a page in the same left column moves down to at least
	 * currPage's bottom, any other moves right to at least its right edge.
	 */
	private void alignColumn(ReportPage currPage, ObjectList pageList, int index) {
		double pageLeft = currPage.getLeft();
		// Here pageTop holds currPage's right edge, the value used for moving pages right.
		double pageTop = currPage.getLeft() + currPage.getWidth();
		double pageBottom = currPage.getTop() + currPage.getHeight();
		for (int i = index; i < pageList.size(); i++) {
			ReportPage indexPage = (ReportPage)pageList.get(i);
			if (indexPage.getLeft() == pageLeft) {
				indexPage.setTop(
						OZ.maxDouble(indexPage.getTop(), pageBottom));
			} else {
				indexPage.setLeft(
						OZ.maxDouble(indexPage.getLeft(), pageTop));				
			}
		}
	}

	
	// Shell sort by position, top to bottom, then left to right
	private void sortRows(ObjectList pageList) {
		// Shell sort with gaps 1, 4, 13, ...: the largest gap not above a third of the size comes
		// first, so 10 pages use gaps 4 then 1.
		ReportPage currPage;
		int incr, insertIndex;
		incr = 1;
		while (incr <= pageList.size() / 3)
			incr = incr * 3 + 1;
		while (incr > 0) {
			for (int i = incr; i < pageList.size(); i++) {
				currPage = (ReportPage)pageList.get(i);
				insertIndex = i;
				while (insertIndex > (incr - 1)
						&& compareRows((ReportPage)pageList.get(insertIndex - incr),
								currPage) > 0) {
					pageList.set(insertIndex, pageList.get(insertIndex - incr));
					insertIndex = insertIndex - incr;
				}
				pageList.set(insertIndex, currPage);
			}
			incr = (incr - 1) / 3;
		}
	}

	
	/**
	 * Orders by top, then by left; equal positions compare as 0.
	 */
	private int compareRows(ReportPage page1, ReportPage page2) {
		if (page1.getTop() == page2.getTop()) {
			if (page1.getLeft() == page2.getLeft())
				return 0;
			else if (page1.getLeft() > page2.getLeft())
				return 1;
			else if (page1.getLeft() < page2.getLeft())
				return -1;
		} else {
			if (page1.getTop() > page2.getTop())
				return 1;
			else if (page1.getTop() < page2.getTop())
				return -1;
		}
		return 0;
	}

	
	// Shell sort by position, left to right, then top to bottom
	private void sortColumns(ObjectList pageList) {
		// Same Shell sort as sortRows, ordered by compareColumns.
		ReportPage currPage;
		int incr, insertIndex;
		incr = 1;
		while (incr <= pageList.size() / 3)
			incr = incr * 3 + 1;
		while (incr > 0) {
			for (int i = incr; i < pageList.size(); i++) {
				currPage = (ReportPage)pageList.get(i);
				insertIndex = i;
				while (insertIndex > (incr - 1)
						&& compareColumns((ReportPage)pageList.get(insertIndex - incr),
								currPage) > 0) {
					pageList.set(insertIndex, pageList.get(insertIndex - incr));
					insertIndex = insertIndex - incr;
				}
				pageList.set(insertIndex, currPage);
			}
			incr = (incr - 1) / 3;
		}
	}


	/**
	 * Orders by left, then by top; equal positions compare as 0.
	 */
	private int compareColumns(ReportPage page1, ReportPage page2) {
		if (page1.getLeft() == page2.getLeft()) {
			if (page1.getTop() == page2.getTop())
				return 0;
			else if (page1.getTop() > page2.getTop())
				return 1;
			else if (page1.getTop() < page2.getTop())
				return -1;
		} else {
			if (page1.getLeft() > page2.getLeft())
				return 1;
			else if (page1.getLeft() < page2.getLeft())
				return -1;
		}
		return 0;
	}


	public void setLayoutSettings(DefaultLabelStyle layoutSettings) {
		this.layoutSettings = layoutSettings;
	}


	/**
	 * Creates default label settings on first call, so the getter returns an object even before
	 * setLayoutSettings.
	 */
	public DefaultLabelStyle getLayoutSettings() {
		if (layoutSettings == null)
			layoutSettings = new DefaultLabelStyle();
		return layoutSettings;
	}


    @Override
    public boolean setProperty(String optionName, String optionValue) {
        // The base class gets the option first; options it does not take are matched here, and an
        // unknown name returns false.
        if (super.setProperty(optionName, optionValue)) return true;

        if (optionName.equals("TITLE")) {
            // Settings-level options apply only while settings.initialized is false; most also
            // require docId 0, so only the first document sets them.
            if (settings.initialized == false) {
                applyLock(optionValue);
            }
        } else if (optionName.equals("REPORT_SCRIPT_OPTION")) {
            options.put("REPORT_SCRIPT_OPTION", optionValue);
        } else if (optionName.equals("IGNORENULLDATA")) {
            // Any value other than true in any letter case turns null-data ignoring off.
            ignoreNullData = (OZ.compareIgnoreCase(optionValue, "true") == 0);
        } else if (optionName.equals("DISPLAYNAME")) {
            // DISPLAYNAME sets the title only when the report entry has none yet.
            if (settings.initialized == false) {
                if (viewer.peekPendingResult().lookup(docKey).getTitle().length() == 0)
                    viewer.peekPendingResult().lookup(docKey).setTitle(optionValue);
            }
        } else if (optionName.equals("REPORTTYPE")) {
            // Lenient parse of the report type; isReportTypeSet reports true from here on.
            layoutMode = OZ.parseIntLenient(optionValue);
            modified = true;
        } else if (optionName.equals("MAPMODE")) {
            mode = OZ.parseIntLenient(optionValue);
        } else if (optionName.equals("SCRIPTBYMAPMODE")) {
            dirty = (OZ.compareIgnoreCase(optionValue, "true") == 0);
        } else if (optionName.equals("JSCRIPTRULE")) { //skip
        } else if (optionName.equals("DisplayDPI")) {
            if (settings.initialized == false && this.docId == 0)
                settings.setFontSize(OZ.parseIntLenient(optionValue));
        } else if (optionName.equals("FontDPI")) {
            if (settings.initialized == false && this.docId == 0)
                settings.setRowHeight(OZ.parseIntLenient(optionValue));
        } else if (optionName.equals("Antialiasing")) {
            if (settings.initialized == false)
                this.setUpdating(OZ.compareIgnoreCase(optionValue, "true") == 0);
        } else if (optionName.equals("SCREENTOOL")) {
            if (settings.initialized == false && this.docId == 0)
                settings.setNestLevel(OZ.parseIntLenient(optionValue));
        } else if (optionName.equals("InputVertRule")) {
            if (settings.initialized == false && this.docId == 0) {
                // Flag options only OR bits in: "true" sets 1 and 256 here, any other value leaves
                // optionBits as they were, so a later "false" does not clear an earlier "true".
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 1 : 0);
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 256 : 0);
            }
        } else if (optionName.equals("InputVertAlign")) {
            if (settings.initialized == false && this.docId == 0)
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 64 : 0);
        } else if (optionName.equals("TableBindAndShrink")) {
            if (settings.initialized == false && this.docId == 0) {
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 16 : 0);
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 32 : 0);
            }
        } else if (optionName.equals("AdjustLabelCenter")) {
            if (settings.initialized == false && this.docId == 0)
                settings.styleMask |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 64 : 0);
        } else if (optionName.equals("InputBoxMultiLineRule")) {
            if (settings.initialized == false && this.docId == 0)
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 128 : 0);
        } else if (optionName.equals("ButtonFlatStyleMouseOver")) {
            if (settings.initialized == false && this.docId == 0)
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 512 : 0);
        } else if (optionName.equals("FontKerning")) {
            if (settings.initialized == false && this.docId == 0)
                settings.styleMask |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 128 : 0);
        } else if (optionName.equals("DiableReadyOnlyText")) {
            if (settings.initialized == false && this.docId == 0)
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 1024 : 0);
        } else if (optionName.equals("IgnoreTextoutVertMargin")) {
            if (settings.initialized == false && this.docId == 0)
                settings.optionBits |= ((OZ.compareIgnoreCase(optionValue, "true") == 0) ? 2048 : 0);
        } else if (optionName.equals("DisableReadyOnlyVoiceRecorder")) {
            // These two options act only for "true" and add an option value to the settings.
            if (OZ.compareIgnoreCase(optionValue, "true") == 0) {
                if (settings.initialized == false && this.docId == 0)
                    settings.addOption(4096);
            }
        } else if (optionName.equals("DFDATA")) {
            // DFDATA and PARTICIPANTS are stored without parsing; loadNames parses the
            // participants later.
            this.dfData = optionValue;
        } else if (optionName.equals("PARTICIPANTS")) {
            this.participants = optionValue;
        } else if (optionName.equals("DisableReadyOnlyAttachmentButton")) {
            if (OZ.compareIgnoreCase(optionValue, "true") == 0) {
                if (settings.initialized == false && this.docId == 0)
                    settings.addOption(65536);
            }
        } else return false;

        return true;
    }


    /**
     * Stores a viewer property under its lowercased name when isStorableProperty accepts it:
     * "Viewer.Zoom" is stored as "viewer.zoom", while "Viewer.Mode" is dropped.
     */
    public void putFieldValue(String fieldName, String fieldValue) {
        fieldName = fieldName.toLowerCase();
        if (!isStorableProperty(fieldName)) {
            return;
        }
        attributes.put(fieldName, fieldValue);
    }


    /**
     * Replaces the stored page blocks read by loadShapeData and chooses their format.
     */
    public void setParameters(StringMap params, boolean hasSubReports) {
        this.overrides = params;
        this.hasSubReports = hasSubReports;
    }

    /** new parameters; the sub-report flag stays as it is */
    public void setParameters(StringMap params) {
        this.overrides = params;
    }


    /** Input controls on screen are drawn active even where the current screen does not enable them. */
    public boolean isForceActive() {
        return active;
    }


    public boolean isShowHeaders() {
        return settings.isBorderless();
    }


    public boolean isShowFooters() {
        return settings.isFullscreen();
    }


    public boolean isAutoFit() {
        return settings.isZoomed();
    }


    public boolean isReadOnlyMode() {
        return settings.isReadonly();
    }


    public boolean isWrapText() {
        return settings.isScrollable();
    }


    public boolean isHidden() {
        return settings.isSelectable();
    }


    /** Sets the hidden state isHidden reads. */
    public void setHidden(boolean hidden) {
        settings.setSelectable(hidden);
    }

    // Bit 512 is set by the "ButtonFlatStyleMouseOver" option: input controls draw their frame
    // only while hovered or focused.
    public boolean isHoverMode() {
        return (settings.optionBits & 512) != 0;
    }

    // Bit 2 is set by the "input_rendering_over_70" option: input controls are drawn inside their
    // paddings and border insets.
    public boolean usesInsets() {
        return settings.isOptionActive();
    }



    /**
     * Applies values keyed "form,parameter": first to each form's parameter bindings, then to the
     * form's OZParam data set, where a changed field gets a new value and marks the data for
     * saving. {"sales,limit": "10"} updates binding and field limit of form sales.
     */
    public void applyParameterValues(StringMap params) {
        // Cached override values may no longer match the new parameters and are dropped.
        cachedFields = null;
        ObjectList formDefs = getFormDefinitions();
        for (int iForm = 0; iForm < formDefs.size(); ++iForm) {
            ServiceDescriptor descriptor = (ServiceDescriptor)formDefs.get(iForm);
            ParamList entries = descriptor.bindings;
            for (int i = 0; i < entries.size(); ++i) {
                String key = descriptor.getName() + ',' + entries.getEntry(i).name;
                if (params.containsKey(key)) {
                    String paramValue = (String)params.get(key);
                    if (!entries.updateEntry(entries.getEntry(i).name, paramValue)) {
                        entries.addEntry(entries.getEntry(i).name, paramValue);
                    }
                }
            }
            //noinspection LoopStatementThatDoesntLoop
            for (;;) {
                // The loop body runs once; break leaves it early when the form has no OZParam set.
                SortableDataSet dataSet = findParam(descriptor.getName(), "OZParam");
                if (null == dataSet) {
                    break;
                }
                // The data info is optional: an Error while fetching it leaves info null and only
                // the copy into it is skipped.
                OZDataInfo info = null;
                try {
                    info = dataManager.getOZDataInfo(descriptor.getName());
                } catch (Error e) {
                }
                for (int i = 0; i < dataSet.getTotalRows(); ++i) {
                    DataItem value = null;
                    String key = descriptor.getName() + ',' + dataSet.getFieldName(i);
                    if (params.containsKey(key)) {
                        Object param = params.get(key);
                        String paramValue = String.valueOf(param);
                        // A value counts as changed when its text differs from the current text of
                        // row 0.
                        boolean changed = false;
                        try {
                            changed = !dataSet.getString(0, i).equals(paramValue);
                        } catch (MissingDataException mde) {
                            // numeric field types: an empty value counts as unchanged
                            switch (dataSet.getFieldType(i)) {
                                // The field has no value yet: for these numeric type codes an
                                // empty new value counts as unchanged, while any other value or
                                // type counts as changed.
                                case -6:
                                case -5:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    changed = !OZ.isNullOrEmpty(paramValue);
                                    break;
                                default:
                                    changed = true;
                                    break;
                            }
                        }
                        if (changed) {
                            // The new value is made for the field's type from the raw parameter
                            // object, stored in row 0's slot, and copied to the data info as text.
                            value = ValueBuffers.createByType(1, dataSet.getFieldType(i));
                            value.setFlag(false);
                            OZCReportTemplateCmd.MakeValue(null, value, param, dataSet.getFieldType(i));
                            markPendingLayout();
                            dataSet.setValue(true, 1, i, value);
                            if (null != info) {
                                info.setParameter(dataSet.getFieldName(i), paramValue);
                            }
                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * Multiplies position and size of one layout, or of every layout when shapeIndex is -1, by the
     * width and height factors: a layout at x 3 and 10 wide becomes x 6 and 20 wide with factor 2.
     */
    public void scaleShapes(double width, double height, int shapeIndex) {
        if (shapeIndex == -1) {
            for (int i = 0; i < children.size(); i++) {
                ShapeLayout shape = (ShapeLayout) ((ShapeLayout) children.get(i));
                shape.setX(shape.getXPosition() * width);
                shape.setY(shape.getYPosition() * height);
                shape.setWidth(shape.getWidth() * width);
                shape.setHeight(shape.getHeight() * height);
            }
        } else {
            ShapeLayout shape = (ShapeLayout) ((ShapeLayout) children.get(shapeIndex));
            shape.setX(shape.getXPosition() * width);
            shape.setY(shape.getYPosition() * height);
            shape.setWidth(shape.getWidth() * width);
            shape.setHeight(shape.getHeight() * height);
        }
    }


    /**
     * Returns the tallest band height of a layout. Each listed band counts its height, and a type
     * 4 or 75 band with a fixed title adds the height of the back shape whose parent is that band;
     * then every band of the layout outside the listed type codes is compared by its own height.
     */
    public double computeMaxHeight(ObjectList objectList, ShapeLayout shape) {
        double d = 0.0D;
        for (int i = 0; i < objectList.size(); i++) {
            BaseBand in = (BaseBand) objectList.get(i);
            if (in != null) {
                double d1 = 0.0D;
                if ((in.getTypeCode() == 4 || in.getTypeCode() == 75) && ((DataBandShape) in).isFixedTitle()) {
                    ObjectList list = shape.getBackShapes();
                    if (list != null) {
                        for (int k = 0; k < list.size(); k++) {
                            BaseBand band2 = (BaseBand) list.get(k);
                            if (band2.getParent().equals(in.getName())) {
                                d1 = band2.getHeight();
                                break;
                            }
                        }
                    }
                }
                d = OZ.maxDouble(in.getHeight() + d1, d);
            }
        }

        for (int i = 0; i < shape.getBands().size(); i++) {
            BaseBand band = (BaseBand) shape.getBands().get(i);
            switch (band.getTypeCode()) {
                case 1:
                case 4:
                case 6:
                case 9:
                case 75:
                case 101:
                case 103:
                    break;
                default:
                    d = OZ.maxDouble(band.getHeight(), d);
                    break;
            }
        }

        return d;
    }


    /**
     * True when every layout fits maxHeight: its header, footer and detail band heights plus
     * computeMaxHeight of its data bands. With header 2, footer 1, detail 3 and tallest band 15
     * the need is 21, so 20 fails.
     */
    public boolean fitsWithin(double maxHeight) {
        for (int i = 0; i < children.size(); i++) {
            double totalHeight = 0.0;
            ShapeLayout shape = (ShapeLayout) children.get(i);

            BaseBand header = shape.getHeaderBand();
            if (header != null) {
                totalHeight += header.getHeight();
            }

            BaseBand footer = shape.getFooterBand();
            if (footer != null) {
                totalHeight += footer.getHeight();
            }

            BaseBand detail = shape.getDetailBand();
            if (detail != null) {
                totalHeight += detail.getHeight();
            }

            ObjectList subBands = shape.getDataBands();
            double maxBandHeight = computeMaxHeight(subBands, shape);

            if (maxHeight < totalHeight + maxBandHeight) {
                return false;
            }
        }

        return true;
    }


    /**
     * Renders one page on the fast path: runs the event script for the page, seeks the prefetch
     * buffer to the page's first row and lays out the first layout again from there. Without a
     * prefetch, or for page numbers below 1, it does nothing.
     */
    public void renderPage(ReportPage page) {
        if (dataGroup == null) {
            return;
        }
        int pageNum = page.getPageNumber();

        if (pageNum < 1) return;

        if (pendingReport == null) {
            pendingReport = new ScriptContext();
            pendingReport.attach(this);
        }
        try {
            String msg = pendingReport.getScript();
            if (!OZ.isNullOrEmpty(msg)) {
                // A context that cannot be prepared is dropped and the page is not rendered.
                if (pendingReport.prepare() == false) {
                    pendingReport = null;
                    return;
                }
                pendingReport.run(msg, this.getScriptObject(true), this.getTemplateObject(true));
            }
        } catch (Throwable s) {
            BarcodeException.printStackTrace_Debug(s);
        }
        synchronized (lock) {
            try {
                // keeps the IOException handler below reachable for the compiler
                if (false) {
                    throw (IOException) null;
                }
                // First row of page n is limit + chunkSize * (n - 1): 40 rows per page and limit 0
                // put page 3 at row 80.
                dataGroup.buffer.seekRow(dataGroup.count, dataGroup.limit + dataGroup.chunkSize * (pageNum - 1), true);
                ShapeLayout layout = (ShapeLayout) children.get(0);
                // The renderer takes the page's document settings, depth, style mask and row
                // height.
                PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.getDepth(), page.document.settings.styleMask, page.document.getRowHeight());
                BandLayoutTask task = new BandLayoutTask();
                task.owner = this;
                // Layout failures are swallowed so that the renderer is still flushed.
                try {
                    layout.restartFrom(page, renderer, task);
                } catch (Throwable throwable) {
                }
                renderer.flush();
            } catch (IOException e) {
                throw new StreamException(e);
            }
        }
    }


    public int getReportType() {
        return layoutMode;
    }


    public void setReportType(int type) {
        this.layoutMode = type;
    }


    public boolean isReportTypeSet() {
        return modified;
    }


    /**
     * Creates the field context on first use and stores a named script part in it.
     */
    public void setScriptField(String name, String value) {
        if (extraData == null) {
            extraData = new ScriptContext();
            extraData.attach(this);
        }
        extraData.set(name, value);
    }


    /**
     * Creates the event context on first use and stores a named script part in it.
     */
    public void setScriptEvent(String name, String value) {
        if (pendingReport == null) {
            pendingReport = new ScriptContext();
            pendingReport.attach(this);
        }
        pendingReport.set(name, value);
    }


    /**
     * Returns the global script object for the active context, made as a ZSORVGlobal object with
     * the viewer's viewer as argument; the cached one is kept only while the active context stays
     * the one it was made from.
     */
    public Scriptable getScriptObject(boolean fromPage) {
        ScriptContext sc = getActiveScripts();

        if (scope != null && scriptRunner != sc) scope = null;

        if (scope == null) {
            scriptRunner = sc;
            scope = sc.context.newObject(sc.scope, "ZSORVGlobal", new Object[]{viewer.viewer});
        }
        return scope;
    }


    /**
     * Command name used for this document's template script object.
     */
    @Override
    protected String getCommandName() {
        return "OZCReportTemplateCmd";
    }

    /**
     * The "ReportTemplate" script object: the component script object built under this
     * document's command name, beside the "Global" object of getScriptObject.
     */
    public Scriptable getTemplateObject(boolean fromPage) {
        return super.getScriptObject(fromPage);
    }


    /**
     * Converts a document value to points while SCRIPTBYMAPMODE is on: mode 4 treats it as
     * centimetres (2.54 gives 72) and mode 5 as inches (1 gives 72); other modes, or the option
     * off, return the value.
     */
    public double toPoints(double val) {
        if (dirty) {
            if (mode == 4) {
                return val * 0.39370078740157477D * 72;
            } else if (mode == 5) {
                return val * 72d;
            }
        }
        return val;
    }


    /**
     * Inverse of toPoints: 72 points give 2.54 in mode 4 and 1 in mode 5.
     */
    public double fromPoints(double points) {
        if (dirty) {
            if (mode == 4) {
                return points * 0.013888888888888888 * 2.54;
            } else if (mode == 5) {
                return points * 0.013888888888888888;
            }
        }
        return points;
    }


    public int getMapMode() {
        return mode;
    }


    /**
     * True only when all given bits are set in this thread's event flags: bits 0x6 pass with flags
     * 0x7 and fail with 0x5.
     */
    public boolean hasFlags(int bits) {
        return (getEventFlags() & bits) == bits;
    }


    /**
     * Uses the event context when it was made on the calling thread; otherwise falls back to the
     * field context from loadScripts, which may be null.
     */
    public ScriptContext getActiveScripts() {
        ScriptContext scripts = getCachedScripts();
        if (scripts == null || scripts.threadId != Thread.currentThread().getId()) {
            scripts = loadScripts();
        }
        return scripts;
    }


    public boolean hasScripts() {
        if (extraData == null) return false;
        return extraData.isActive();
    }


    /**
     * Returns the field context, loading it the first time when the session flags allow: user
     * globals, globals, then the script file doc_4script<docId> holding a length and the document
     * state. The result is prepared if not loaded yet, and is null when nothing was loaded.
     */
    public ScriptContext loadScripts() {
        if (extraData == null) {
            // all session flags of 0x401110 must be set to load the document scripts
            if ((SessionState.current().exportMode & 0x401110) == 4198672) {
                loadGlobalVars2();
                loadGlobalVars();
                CJDataInputStream in = null;
                try {
                    in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(SessionState.current().mainDir + "/docs/" + this.getTimeout() + "/doc_4script" + this.docId + ".data"))));
                    int codeLength = in.readInt();
                    readDocument(in, codeLength);
                } catch (Error se) {
                    // On failure an empty context is put in place before rethrowing, so later
                    // calls do not read the file again; Errors pass through and other failures are
                    // wrapped in ReportableException.
                    extraData = new ScriptContext();
                    extraData.attach(this);
                    throw se;
                } catch (Throwable la) {
                    extraData = new ScriptContext();
                    extraData.attach(this);
                    ReportableException e = new ReportableException(la);
                    throw e;
                } finally {
                    try {
                        if (in != null) in.close();
                        in = null;
                    } catch (Throwable th) {
                    }
                }
            }
        }
        if (extraData != null) {
            if (extraData.loaded == false) extraData.prepare();
        }
        return extraData;
    }


    public ScriptContext getCachedScripts() {
        return pendingReport;
    }


    /**
     * Event flags of the calling thread, kept in the shared settings by thread id, 0 when none
     * were set; all documents of the same settings see the same flags on a thread.
     */
    public int getEventFlags() {
        long id = Thread.currentThread().getId();
        Integer flags = (Integer) settings.preFlight.get(id);
        if (flags == null) {
            flags = 0;
        }
        return flags;
    }


    public void setEventFlags(int flags) {
        long id = Thread.currentThread().getId();
        settings.preFlight.put(id, flags);
    }

    /** The shape whose event script runs on this thread (kept per thread like the event flags); null when none. */
    private final java.util.Map<Long, ShapeComponent> activeShapes = new java.util.concurrent.ConcurrentHashMap<Long, ShapeComponent>();
    public ShapeComponent getActiveShape() { return activeShapes.get(Thread.currentThread().getId()); }
    public void setActiveShape(ShapeComponent shape) {
        if (shape == null) activeShapes.remove(Thread.currentThread().getId());
        else activeShapes.put(Thread.currentThread().getId(), shape);
    }


    /**
     * Per-thread int list in settings.postFlight; null until setThreadState or setThreadFlag
     * creates it.
     */
    public IntList getThreadState() {
        long id = Thread.currentThread().getId();
        return (IntList) settings.postFlight.get(id);
    }


    public void setThreadState(IntList state) {
        long id = Thread.currentThread().getId();
        settings.postFlight.put(id, state);
    }


    /**
     * Appends a flag to the calling thread's list, creating the list on first use; popThreadState
     * removes through pop and ignores an empty or missing list.
     */
    public void setThreadFlag(int flag) {
        long id = Thread.currentThread().getId();
        IntList st = (IntList) settings.postFlight.get(id);
        if (st == null) {
            st = new IntList();
            settings.postFlight.put(id, st);
        }
        st.add(flag);
    }


    public void popThreadState() {
        long id = Thread.currentThread().getId();
        IntList st = (IntList) settings.postFlight.get(id);
        if (st != null && st.count() > 0) {
            st.pop();
        }
    }


    public String getThreadString() {
        long id = Thread.currentThread().getId();
        return (String) settings.deferred.get(id);
    }


    public void setThreadString(String s) {
        long id = Thread.currentThread().getId();
        settings.deferred.put(id, s);
    }


    /**
     * Per-thread string list in settings.observers; appendThreadBuffer creates it and
     * clearThreadBuffer empties it without removing it.
     */
    public ObjectList getThreadBuffer() {
        long id = Thread.currentThread().getId();
        return (ObjectList) settings.observers.get(id);
    }


    public void appendThreadBuffer(String value) {
        long id = Thread.currentThread().getId();
        ObjectList buffer = (ObjectList) settings.observers.get(id);
        if (buffer == null) {
            buffer = new ObjectList(String.class);
            settings.observers.put(id, buffer);
        }
        buffer.add(value);
    }


    public void clearThreadBuffer() {
        long id = Thread.currentThread().getId();
        ObjectList buffer = (ObjectList) settings.observers.get(id);
        if (buffer != null && buffer.length() > 0) {
            buffer.clear();
        }
    }


    /**
     * Throws error 1003 when the thread has event flags and none of the given bits are among them;
     * with no flags (0) everything is allowed. Flags 0x6 allow bits 0x2 and deny bits 0x1.
     */
    public int checkEventAllowed(int bits) {
        int flags = getEventFlags();
        if (flags == 0) return flags;
        if ((flags & bits) == 0) {
            OZ.throwError(1003, "function is denied in this event");
        }
        return flags;
    }


    /**
     * Opposite test: throws when any of the given bits is set in non-zero flags; flags 0x6 deny
     * bits 0x2 and allow bits 0x1.
     */
    public int checkEventDenied(int bits) {
        int flags = getEventFlags();
        if (flags == 0) return flags;
        if ((flags & bits) != 0) {
            OZ.throwError(1003, "function is denied in this event");
        }
        return flags;
    }


    /**
     * Turns a dotted name into a script identifier: each listed punctuation mark, space included,
     * becomes '_', and any remaining character outside '!'..'~' is written through
     * TextUtil.toHexString(c, 4). "OZScript.Doc 1.x" becomes "OZScript_Doc_1_x".
     */
    public static String escapeScriptName(String key) {
        String specialChars = "\"()<>%\\^[]`+$,.@:;/!#?=&*| -";
        String result = key;
        for (int i = specialChars.length() - 1; i >= 0; i--) {
            result = OZ.replaceChars(result, specialChars.charAt(i), '_');
        }

        TextBuffer buffer = new TextBuffer();

        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (' ' < c && c < 127) {
                buffer.appendChar(c);
            } else {
                buffer.append(TextUtil.toHexString(c, 4));
            }
        }

        return buffer.toString();
    }


    /**
     * Runs a data set's GetFieldData script for one field through CalFieldTask and returns the
     * result left in the context; refValue.valid is false and null is returned when no context
     * exists.
     */
    public Object getFieldData(RecordSource source, int fieldIndex, StringValue value, String expectedType, StringRef refValue) {
        refValue.valid = true;
        // Function name made of data name, source name and the field's display text, as in
        // OZScript.odi.set.total.GetFieldData; it is not escaped here.
        String funcName = String.format("OZScript.%s.%s.%s.GetFieldData", new Object[] {
                source.getDataName(),
                source.getSourceName(),
                value.getDisplayText() });
        // cache goes with a context made on this thread; a missing or foreign context uses
        // outputMap, and only a missing one triggers loadScripts.
        StringMap map = cache;
        ScriptContext sc = getCachedScripts();
        if (sc == null || sc.threadId != Thread.currentThread().getId()) {
            map = outputMap;
            if (sc == null) {
                sc = loadScripts();
            }
        }

        if (sc == null) {
            refValue.valid = false;
            return null;
        }

        final ScriptContext context = sc;
        Runnable task = new CalFieldTask(this, context, map, funcName,
                expectedType, refValue, this, source, value, fieldIndex);
        // Outside the API, off the event dispatch thread, with a context made on another thread,
        // the task runs on the dispatch thread and the caller waits; an interrupt is reported and
        // the result is read anyway.
        if (OZReportAPI.isAPI() == false && !SwingUtilities.isEventDispatchThread() && sc.threadId != Thread.currentThread().getId()) {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            } catch (InvocationTargetException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            }
        } else {
            task.run();
        }
        return sc.result;
    }


    /**
     * Calls an external-event shim of the document script. registry_shim registers param1 and
     * returns "true" or ""; a name starting with call_shim_ calls OnExternalEventShim with the
     * rest of the name; otherwise the command stored in the document's properties is used, and
     * with none "" is returned.
     */
    public String invokeScriptShim(String funcName, String param1, String scopeId, String param3) {
        String cmdName = "";

        if (funcName.equals("registry_shim")) {
            if (OZ.isNullOrEmptyText(param1)) return cmdName;
            String result;
            ScriptContext sc = loadScripts();
            if (sc == null) return cmdName;

            // The function name is built from the script base; its escaped form is the command
            // name given to the compile task.
            funcName = String.format("OZScript.%s.OnExternalEventShim", new Object[]{this.getScriptBase()});
            cmdName = ShapeDocument.escapeScriptName(funcName);
            ScriptContext context = sc;
            final String notify = param1;
            final MutableBoolean o = new MutableBoolean(false);
            Runnable task = new ScriptCompileTask(this, context, cmdName, notify, funcName, o);
            if (OZReportAPI.isAPI() == false && !SwingUtilities.isEventDispatchThread() && sc.threadId != Thread.currentThread().getId()) {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (InterruptedException err) {
                    OZ.SEND_ERROR(err.getMessage());
                    OzException.printStackTrace_Debug(err);
                } catch (InvocationTargetException err) {
                    OZ.SEND_ERROR(err.getMessage());
                    OzException.printStackTrace_Debug(err);
                }
            } else {
                task.run();
            }

            if (o.value) result = "true";
            else result = "";
            return result;
        } else if (funcName.length() >= 10 && funcName.substring(0, 10).equals("call_shim_")) {
            cmdName = ShapeDocument.escapeScriptName(String.format("OZScript.%s.OnExternalEventShim",
                    new Object[]{this.getScriptBase() }));
            funcName = funcName.substring(10);
        } else if (props.has(2230017)) {
            cmdName = props.getString(2230017);
        } else {
            return "";
        }
        if (cmdName.length() == 0) return "";

        String result;
        ScriptContext sc = loadScripts();
        if (sc == null) return "";

        ScriptContext context = sc;
        ShapeDocument self = this;
        Runnable task = new ReportScriptTask(this, self, cmdName, context, param3, scopeId, param1, funcName);
        if (OZReportAPI.isAPI() == false && !SwingUtilities.isEventDispatchThread() && sc.threadId != Thread.currentThread().getId()) {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            } catch (InvocationTargetException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            }
        } else {
            task.run();
        }
        // An undefined or null result gives "", anything else its text.
        Object data = sc.result;
        if (data instanceof Undefined) result = "";
        else if (data != null) result = data.toString();
        else result = "";
        return result;
    }


    /**
     * Runs the location callback command stored in the document's properties. Without that
     * property the label text of state is returned; an empty command or a null result gives
     * "null", an undefined result the label text, and no context "".
     */
    public String invokeScriptCallback(boolean forPrint, String callback, ReportState state) {
        String cmdName;
        if (props.has(2230028)) {
            cmdName = props.getString(2230028);
        } else {
            return state.labels.text;
        }
        if (cmdName.length() == 0) {
            return "null";
        }

        String result;
        ScriptContext sc = loadScripts();
        if (sc == null) return "";

        ScriptContext context = sc;
        ShapeDocument self = this;
        Runnable task = new LocationScriptTask(this, self, cmdName, context, state, callback, forPrint);
        if (OZReportAPI.isAPI() == false && !SwingUtilities.isEventDispatchThread() && sc.threadId != Thread.currentThread().getId()) {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            } catch (InvocationTargetException err) {
                OZ.SEND_ERROR(err.getMessage());
                OzException.printStackTrace_Debug(err);
            }
        } else {
            task.run();
        }
        Object data = sc.result;
        if (data == null) {
            result = "null";
        } else if (data instanceof Undefined) {
            result = state.labels.text;
        } else {
            result = data.toString();
        }
        return result;
    }




    /**
     * Stores one script part under id in both contexts and the value in both value maps, so
     * getFieldData finds it whichever map it uses.
     */
    public void recordChange(String id, String value, String script) {
        setScriptField(id, script);
        setScriptEvent(id, script);
        outputMap.put(id, value);
        cache.put(id, value);
    }


    /**
     * Only document 0 sets the settings label.
     */
    public void applyLock(String value) {
        if (docId == 0) settings.setLabel(value);
    }


    public oz.viewer.document.DocumentView getViewer() { return viewer; }

    /** bookmark names of this document by key, read by the exporters for anchors and links */
    private final BookmarkTable bookmarks = new BookmarkTable();

    public BookmarkTable getBookmarks() { return bookmarks; }

    /** The document's layouts (its children), in order. */
    public ObjectList getLayouts() {
        return children;
    }


    public void applyTree(ReportPage value) {
        settings.setListener(value);
    }


    public ReportPage getTree() {
        return settings.getListener();
    }



    /**
     * First layout whose name equals id, or null.
     */
    public ShapeLayout findGroup(String id) {
        int n = children.size();
        for (int i = 0; i < n; i++) {
            if (((ShapeComponent)children.get(i)).getName().equals(id)) {
                return (ShapeLayout)children.get(i);
            }
        }
        return null;
    }


    public int getDepth() {
        return settings.getLayoutMode();
    }


    public boolean isRoot() {
        return settings.isBusy();
    }


    public void setUpdating(boolean value) {
        if (docId == 0) settings.setBusy(value);
    }


    public int getRowHeight() {
        return settings.getRowHeight();
    }


    public String getTitle() {
        return currentPath;
    }


    public void setTitle(String value) {
        this.currentPath = value;
    }

    /** The language ("ko/KR") the template's multilingual texts are shown in; "" until chosen. */
    private String language = "";
    /** Text of each multilingual field in the chosen language, by field name. */
    private StringMap languageMap = new StringMap();

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
    }

    public StringMap getLanguageMap() {
        return languageMap;
    }


    public app.core.ObjectList getGroups() {
        return connectors;
    }


    /** The radio button groups of the document; the same list as getGroups. */
    public app.core.ObjectList getElementGroups() {
        return connectors;
    }


    public app.core.ObjectList getLinkNodes() {
        return drawItems;
    }


    public app.core.ObjectList getAllNodes() {
        return allNodes;
    }


    public app.core.ObjectList getExtraNodes() {
        return conditions;
    }



    public boolean isFrozen() {
        return settings.isAnimated();
    }



    /**
     * Registers a node in allNodes and marks both name caches for rebuilding; the list is not
     * checked for duplicates. A radio button resets its group's items and an image clears its
     * group's cache.
     */
    public void handleNodeChange(ShapeComponent node) {
        allNodes.add(node);
        autoRefresh = true;
        autoLoad = true;
        if (node.getTypeCode() == 52) {
            ChoiceField band = ((RadioButton)node).getGroup();
            if (band != null) band.resetItems();
        }
        else if (node.getTypeCode() == 57) {
            SignPadShape data = ((ImageShape)node).getGroup();
            if (data != null) data.clearCache();
        }
    }


    /**
     * Radio group whose display value equals id; an empty id gives null.
     */
    public ChoiceField findContainer(String id) {
        if (OZ.isNullOrEmptyText(id)) return null;
        for (int i = 0; i < connectors.size(); i++) {
            ChoiceField band = (ChoiceField)connectors.get(i);
            if (band.getDisplayValue().equals(id)) return band;
        }
        return null;
    }


    /**
     * Entry of drawItems whose label equals id.
     */
    public SignPadShape findLink(String id) {
        if (OZ.isNullOrEmpty(id)) return null;
        for (int i = 0; i < drawItems.size(); i++) {
            SignPadShape data = (SignPadShape)drawItems.get(i);
            if (data.getLabel().equals(id)) return data;
        }
        return null;
    }


    /**
     * Fills map with the current values of input controls, optionally only those on one page,
     * keyed by source reference; radio groups give their value under the group name, and image and
     * audio values become data URLs where needed.
     */
    public void collectAttributes(CJOZAttributeList map, ReportPage page) {
        app.core.ObjectList nodes = getAllNodes();
        String key = "", value = "";
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            ShapeComponent node = (ShapeComponent)nodes.get(i);
            // A null page collects from every page.
            if ((page != null) && (page != node.page)) continue;
            switch (node.getTypeCode()) {
                // Cells count only when they have a source reference and isShrinkToFit is true.
                case 44:
                    key = ((CellShape)node).getSourceRef();
                    if (OZ.isNullOrEmptyText(key)) break;
                    if (((CellShape)node).isShrinkToFit()) map.put(key, ((CellShape)node).getText());
                    break;
                case 52:
                    ShapeControl data = (ShapeControl)node;
                    if (!data.isDetached()) {
                        ChoiceField band = ((RadioButton)node).getGroup();
                        if (band != null) {
                            if (band.isVisible()) {
                                key = band.getDisplayValue();
                                // A grouped radio button adds its group's value once: the first
                                // button of a visible group writes it, and later ones find the key
                                // present.
                                if (map.find(key, new app.core.StringRef("")) < 0) {
                                    map.put(key, band.buildValueString(true));
                                }
                            }
                        }
                        else {
                            // An ungrouped radio button adds its own text under its source
                            // reference.
                            key = data.getSourceRef();
                            if (!OZ.isNullOrEmptyText(key)) {
                                map.put(key, data.getText());
                            }
                        }
                    }
                    break;
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 89:
                    data = (ShapeControl)node;
                    if (data.isDetached()) break;
                    key = data.getSourceRef();
                    if (OZ.isNullOrEmptyText(key)) break;
                    if (!data.isShrinkToFit()) break;
                    value = data.getText();
                    switch (data.getTypeCode()) {
                        case 57:
                            // Image values starting with data:image/oz are kept when they match
                            // the DPI prefix and replaced by the encoded text otherwise; other
                            // images become image data URLs unless the value equals the primary or
                            // secondary name.
                            if ((value.length() > 13) && (value.substring(0, 13).compareTo("data:image/oz") == 0)) {
                                if (!oz.viewer.util.DataUriPrefix.OZDPI.matches(value)) value = ((ImageShape)data).getEncodedText(true);
                            }
                            else if (!value.equals(((ImageShape)data).getPrimaryName()) && !value.equals(((ImageShape)data).getSecondaryName())) {
                                value = getClientContext().toDataUrl(value, "image");
                            }
                            break;
                        // Audio values always become audio data URLs.
                        case 58:
                            value = getClientContext().toDataUrl(value, "audio");
                            break;
                        case 82:
                            if (!value.equals(((ImagePickerComp)data).getTitle2()) && !value.equals(((ImagePickerComp)data).getSubtitle2())) {
                                value = getClientContext().toDataUrl(value, "image");
                            }
                            break;
                    }
                    map.put(key, value);
                    break;
            }
        }
    }


    /**
     * Numeric value of the named input; NaN when none is found or its type has no number.
     */
    public double getNumber(String name) {
        CellShape node = findElement(name, false);
        if (node == null) return Double.NaN;
        switch (node.getTypeCode()) {
            case 44: case 53: case 54: case 55: case 59: case 60: case 87:
                return node.asDouble();
            // A radio button found by its own key gives its own value. Found by group name it
            // gives the group's parsed value (NaN for a read-only group or unparsable text), or,
            // for an ungrouped button, the value of the first selected button with the same group
            // name and index.
            case 52:
                String key = node.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = node.getName();
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    return node.asDouble();
                }
                else {
                    ChoiceField band = ((RadioButton)node).getGroup();
                    if (band != null) {
                        if (band.isReadOnly()) return Double.NaN;
                        try {
                            return OZ.parseDouble(band.buildValueString(false));
                        }
                        catch (Throwable t) {
                            return Double.NaN;
                        }
                    }
                    else {
                        RadioButton data = (RadioButton)node;
                        String groupName = data.getGroupName();
                        int groupIndex = data.getIndex();
                        app.core.ObjectList nodes = getAllNodes();
                        int n = nodes.size();
                        for (int i = 0; i < n; i++) {
                            ShapeComponent item = (ShapeComponent)nodes.get(i);
                            if (item.getTypeCode() != 52) continue;
                            RadioButton child = (RadioButton)item;
                            if (!child.matches(groupName, groupIndex)) continue;
                            if (child.isSelected()) {
                                return child.asDouble();
                            }
                        }
                        return Double.NaN;
                    }
                }
            case 57: case 58: case 82: case 89:
                return Double.NaN;
            default:
                return Double.NaN;
        }
    }


    /**
     * Text counterpart of getNumber: cells give their text, radio buttons follow the same own-key
     * or group rule, and other controls give their value, with image and audio values turned into
     * data URLs where needed; unknown names give "".
     */
    public String getText(String name) {
        CellShape node = findElement(name, false);
        if (node == null) return "";
        switch (node.getTypeCode()) {
            case 44:
                return node.getText();
            case 52:
                String key = node.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = node.getName();
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    return node.getText();
                }
                else {
                    ChoiceField band = ((RadioButton)node).getGroup();
                    if (band != null) {
                        return band.buildValueString(false);
                    }
                    else {
                        RadioButton data = (RadioButton)node;
                        String groupName = data.getGroupName();
                        int groupIndex = data.getIndex();
                        app.core.ObjectList nodes = getAllNodes();
                        int n = nodes.size();
                        for (int i = 0; i < n; i++) {
                            ShapeComponent item = (ShapeComponent)nodes.get(i);
                            if (item.getTypeCode() != 52) continue;
                            RadioButton child = (RadioButton)item;
                            if (!child.matches(groupName, groupIndex)) continue;
                            if (child.isSelected()) {
                                return child.getText();
                            }
                        }
                        return "";
                    }
                }
            case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 89:
                String value = node.getText();
                switch (node.getTypeCode()) {
                    case 57:
                        // Image values with an ozvp, ozpt or ozvs data prefix, a DPI prefix, or
                        // equal to the primary or secondary name are returned as they are.
                        if (((value.length() > 16) && value.substring(0, 16).equals("data:image/ozvp;")) || ((value.length() > 16) && value.substring(0, 16).equals("data:image/ozpt;")) || ((value.length() > 16) && value.substring(0, 16).equals("data:image/ozvs;")) || oz.viewer.util.DataUriPrefix.OZDPI.matches(value) || value.equals(((ImageShape)node).getPrimaryName()) || value.equals(((ImageShape)node).getSecondaryName())) {
                            break;
                        }
                        value = getClientContext().toDataUrl(value, "image");
                        break;
                    case 58:
                        value = getClientContext().toDataUrl(value, "audio");
                        break;
                    case 82:
                        if (!value.equals(((ImagePickerComp)node).getTitle2()) && !value.equals(((ImagePickerComp)node).getSubtitle2())) {
                            value = getClientContext().toDataUrl(value, "image");
                        }
                        break;
                }
                return value;
            default:
                return "";
        }
    }



    /**
     * Puts value into each node of the list and returns true when any node changed. source1, the
     * node the change came from, is only notified and restyled. flag1 chooses updateValue over
     * recordRevision, and flag2 is passed on and becomes true after the first change, so later
     * nodes get true.
     */
    public static boolean moveNodes(app.core.ObjectList source, String value, int options, boolean flag1, boolean flag2, ShapeComponent source1, int options2) {
        boolean result = false;
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            int typeCode = node.getTypeCode();
            switch (typeCode) {
                case 44:
                    // Cells already holding the text are skipped; others accept the input, are
                    // indexed and marked dirty.
                    if ((source1 == node) || (((CellShape)node).getText().equals(value))) continue;
                    ((CellShape)node).acceptUserInput(value);
                    node.document.indexItem(node, 15);
                    node.markDirty(true, 31);
                    result = true;
                    continue;
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (source1 == node) {
                        data.notifyChanged(options);
                        data.updateStyle(options2);
                        continue;
                    }
                    // Unchanged controls and those that reject the input are skipped; an accepted
                    // change marks the page as on disk and is indexed and reported to the session.
                    if (data.getText().equals(value)) continue;
                    if (!data.acceptUserInput(value)) continue;
                    if (data.page != null) data.page.setOnDisk(true);
                    if (flag1) {
                        data.updateValue(options, flag2);
                    }
                    else {
                        data.document.recordRevision(data, options);
                    }
                    flag2 = true;
                    data.document.indexItem(data, 15);
                    data.document.getViewer().getSession().onShapeChanged(data, 15);
                    // Type 89 controls are also added as a page of the viewer.
                    if (typeCode == 89) {
                        data.document.getViewer().addPage((AttachedTextShape)data);
                    }
                    result = true;
                    continue;
                // For a radio group, value is turned into target values; each selectable button of
                // the group matching them is updated, then the group's index, and the old
                // selection flags are put back through setChildOption.
                case 81:
                    ChoiceField band = (ChoiceField)node;
                    if (source1 == node) {
                        band.select(options);
                        band.setChildOption(options2);
                        continue;
                    }
                    app.core.ObjectList targets = new app.core.ObjectList(String.class);
                    // The prior selection flags must be captured before appendValue changes the
                    // group, because setChildOption later restores them onto the items; reading
                    // them afterwards would reapply the new state instead.
                    int oldFlags = band.getSelectionFlags(); // read before appendValue runs
                    band.appendValue(value, targets);
                    int handled = 0;
                    app.core.ObjectList items = band.getItems();
                    int n = items.size();
                    oz.viewer.control.PageView view = band.document.getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)items.get(j);
                        // Buttons detached from a group are skipped.
                        if (child.getGroup() == null) continue;
                        if (!band.canSelect(child)) continue;
                        if (!child.matchesValues(targets)) continue;
                        handled = 1;
                        if (child.page != null) child.page.setOnDisk(true);
                        if (flag1) {
                            child.updateValue(options, flag2);
                        }
                        else {
                            child.document.recordRevision(child, options);
                        }
                        touched.add(child);
                    }
                    if (handled != 0) {
                        if (flag1) {
                            band.setSelectedIndex(options, flag2);
                        }
                        else {
                            band.document.recordRevision(band, options);
                        }
                        flag2 = true;
                        band.setChildOption(oldFlags);
                        result = true;
                    }
                    // Touched buttons are indexed and reported only after the group has been
                    // updated.
                    for (int j = 0; j < touched.length(); j++) {
                        RadioButton child = (RadioButton)touched.elementAt(j);
                        child.document.indexItem(child, 15);
                        view.onShapeChanged(child, 15);
                    }
            }
        }
        return result;
    }



    /**
     * Puts value into the named input and returns true when something changed. With
     * settings.selected every node under the name is changed through moveNodes; otherwise the
     * single element from findElement is handled by its type.
     */
    public boolean setNodeValue(String name, String value, int options, boolean flag1, boolean flag2) {
        if (settings.selected) {
            app.core.ObjectList nodes = new app.core.ObjectList(ShapeComponent.class);
            collectByName(name, nodes);
            return moveNodes(nodes, value, options, flag1, flag2, null, 0);
        }
        CellShape node = findElement(name, false);
        if (node == null) return false;
        int typeCode = node.getTypeCode();
        switch (typeCode) {
            case 44:
                if (!node.getText().equals(value)) {
                    node.acceptUserInput(value);
                    node.document.indexItem(node, 15);
                    node.markDirty(true, 31);
                    return true;
                }
                return false;
            // A radio button named by its own key takes the value itself; named by its group (or
            // its group name when ungrouped), the siblings matching the target values are updated.
            case 52:
                ShapeControl data = (ShapeControl)node;
                String key = data.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = data.getName();
                int oldFlags = 0;
                if ((OZ.isNullOrEmptyText(key)) || (!key.equals(name))) {
                    RadioButton data1 = (RadioButton)data;
                    String groupName = data1.getGroupName();
                    ChoiceField band = data1.getGroup();
                    boolean matched = false;
                    if (band == null) {
                        if (groupName.equals(name)) {
                            matched = true;
                        }
                    }
                    else {
                        if (band.getDisplayValue().equals(name)) {
                            matched = true;
                        }
                    }
                    if (!matched) break;
                    app.core.ObjectList targets = new app.core.ObjectList(String.class);
                    if (band == null) {
                        targets.add(value);
                    }
                    else {
                        // Same ordering rule as in moveNodes: oldFlags has to be read before
                        // appendValue, since setChildOption(oldFlags) below relies on the state
                        // from before the change.
                        oldFlags = band.getSelectionFlags(); // read before appendValue runs
                        band.appendValue(value, targets);
                        // A read-only group returns false when its index is above 0 and below the
                        // number of target values.
                        if (band.isReadOnly()) {
                            if ((band.getIndex() > 0) && (band.getIndex() < targets.count())) return false;
                        }
                    }
                    boolean result = false;
                    // Without a group the target list holds just the value, so only siblings
                    // matching it change.
                    app.core.ObjectList siblings = data1.getSiblings();
                    int n = siblings.size();
                    oz.viewer.control.PageView view = getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton sibling = (RadioButton)siblings.get(j);
                        if (!sibling.matchesValues(targets)) continue;
                        result = true;
                        if (sibling.page != null) sibling.page.setOnDisk(true);
                        if (flag1) {
                            sibling.updateValue(options, flag2);
                        }
                        else {
                            sibling.document.recordRevision(sibling, options);
                        }
                        touched.add(sibling);
                    }
                    if (result && band != null) {
                        if (flag1) {
                            band.setSelectedIndex(options, flag2);
                        }
                        else {
                            band.document.recordRevision(band, options);
                        }
                        band.setChildOption(oldFlags);
                    }
                    for (int j = 0; j < touched.length(); j++) {
                        RadioButton sibling = (RadioButton)touched.elementAt(j);
                        sibling.document.indexItem(sibling, 15);
                        view.onShapeChanged(sibling, 15);
                    }
                    return result;
                }
                // For a button named directly, the group's flags are read before the value is
                // applied and restored after the group is updated.
                if (!data.getText().equals(value)) {
                    ChoiceField group = ((RadioButton)data).getGroup();
                    if (group != null) {
                        oldFlags = group.getSelectionFlags(); // read before the value is applied
                    }
                    if (data.acceptUserInput(value)) {
                        if (data.page != null) data.page.setOnDisk(true);
                        if (flag1) {
                            data.updateValue(options, flag2);
                        }
                        else {
                            data.document.recordRevision(data, options);
                        }
                        data.document.indexItem(data, 15);
                        getViewer().getSession().onShapeChanged(data, 15);
                        if (group != null) {
                            if (flag1) {
                                group.setSelectedIndex(options, flag2);
                            }
                            else {
                                group.document.recordRevision(group, options);
                            }
                            group.setChildOption(oldFlags);
                        }
                        return true;
                    }
                }
                return false;
            // Other controls go through the same accept, index and report steps as in moveNodes,
            // without a source node.
            case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                data = (ShapeControl)node;
                if (!data.getText().equals(value)) {
                    if (data.acceptUserInput(value)) {
                        if (data.page != null) data.page.setOnDisk(true);
                        if (flag1) {
                            data.updateValue(options, flag2);
                        }
                        else {
                            data.document.recordRevision(data, options);
                        }
                        data.document.indexItem(data, 15);
                        getViewer().getSession().onShapeChanged(data, 15);
                        if (typeCode == 89) {
                            data.document.getViewer().addPage((AttachedTextShape)data);
                        }
                        return true;
                    }
                }
                return false;
        }
        return false;
    }



    /**
     * Sets the enabled state of each listed control or group; a group also sets each of its
     * buttons, and a node is marked dirty only when something changed.
     */
    private void applySelection(app.core.ObjectList source, boolean flag) {
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            int flag2 = node.getTypeCode();
            switch (flag2) {
                case 51: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isEnabled() != flag) {
                        data.setEnabled(flag);
                        node.markDirty(true, 50397200);
                    }
                    break;
                case 81: // ChoiceField
                    boolean flag3 = false;
                    ChoiceField band = (ChoiceField)node;
                    if (band.isEnabled() != flag) {
                        flag3 = true;
                    }
                    band.setEnabled(flag);
                    app.core.ObjectList siblings = band.getItems();
                    int n = siblings.size();
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)siblings.get(j);
                        if (child.isEnabled() != flag) {
                            child.setEnabled(flag);
                            flag3 = true;
                        }
                    }
                    if (flag3) {
                        band.markDirty(true, 50397200);
                    }
            }
        }
    }


    /**
     * Enables or disables the named input; with settings.selected every node under the name.
     */
    public void setSelection(String name, boolean flag) {
        if (settings.selected) {
            app.core.ObjectList source = new app.core.ObjectList(ShapeComponent.class);
            collectByName(name, source);
            applySelection(source, flag);
            return;
        }
        CellShape node = findElement(name, false);
        if (node == null) return;
        switch (node.getTypeCode()) {
            case 51: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                ShapeControl data = (ShapeControl)node;
                if (data.isEnabled() != flag) {
                    data.setEnabled(flag);
                    node.markDirty(true, 50397200);
                }
                break;
            // A radio button named by its own key changes alone; named by its group, the group and
            // all siblings change. Ungrouped siblings are indexed and marked dirty one by one,
            // while a group is marked dirty once.
            case 52: // RadioButton
                data = (ShapeControl)node;
                String key = data.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = data.getName();
                if ((OZ.isNullOrEmptyText(key)) || (!key.equals(name))) {
                    RadioButton data1 = (RadioButton)data;
                    String groupName = data1.getGroupName();
                    ChoiceField band = data1.getGroup();
                    boolean flag3 = false;
                    if (band == null) {
                        if (!groupName.equals(name)) {
                            break;
                        }
                    }
                    else {
                        if (!band.getDisplayValue().equals(name)) {
                            break;
                        }
                        if (band.isEnabled() != flag) flag3 = true;
                        band.setEnabled(flag);
                    }
                    app.core.ObjectList siblings = data1.getSiblings();
                    int n = siblings.size();
                    oz.viewer.control.PageView view = getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton sibling = (RadioButton)siblings.get(j);
                        if (sibling.isEnabled() != flag) {
                            flag3 = true;
                            sibling.setEnabled(flag);
                            touched.add(sibling);
                        }
                    }
                    if (band == null) {
                        for (int j = 0; j < touched.length(); j++) {
                            RadioButton sibling = (RadioButton)touched.elementAt(j);
                            sibling.document.indexItem(sibling, 15);
                            sibling.markDirty(true, 50397200);
                        }
                    }
                    else if (flag3) {
                        band.markDirty(true, 50397200);
                    }
                }
                else {
                    // the name addresses this button itself
                    if (data.isEnabled() != flag) {
                        data.setEnabled(flag);
                        node.markDirty(true, 50397200);
                    }
                }
        }
    }


    /**
     * Enables or disables every input control and then every radio group, marking dirty only those
     * that change.
     */
    public void applyVisibility(boolean visibility) {
        app.core.ObjectList nodes = getAllNodes();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            ShapeComponent node = (ShapeComponent)nodes.get(i);
            switch (node.getTypeCode()) {
                case 51: case 52: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isEnabled() != visibility) {
                        data.setEnabled(visibility);
                        node.markDirty(true, 50397200);
                    }
                    break;
            }
        }
        app.core.ObjectList groups = getGroups();
        int n2 = groups.size();
        for (int i = 0; i < n2; i++) {
            ChoiceField band = (ChoiceField)groups.get(i);
            if (band.isEnabled() != visibility) {
                band.setEnabled(visibility);
                band.markDirty(true, 50397200);
            }
        }
    }


    /**
     * Sets the read-only state. For groups this goes through setReadOnly, and each item's read-only
     * flag is compared individually.
     */
    private void applyEnabled(app.core.ObjectList source, boolean flag) {
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            switch (node.getTypeCode()) {
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isReadOnly() != flag) {
                        data.setReadOnly(flag);
                        node.markDirty(true, 50397200);
                    }
                    break;
                case 81: // ChoiceField
                    boolean flag3 = false;
                    ChoiceField band = (ChoiceField)node;
                    // The group is dirty when the group or any of its buttons changed.
                    if (band.isReadOnly()  != flag) {
                        flag3 = true;
                    }
                    band.setReadOnly(flag);
                    app.core.ObjectList siblings = band.getItems();
                    int n = siblings.size();
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)siblings.get(j);
                        if (child.isReadOnly() != flag) {
                            child.setReadOnly(flag);
                            flag3 = true;
                        }
                    }
                    if (flag3) {
                        band.markDirty(true, 50397200);
                    }
            }
        }
    }


    /**
     * Applies the value through setReadOnly to the named field. A name that
     * resolves to a radio button's group reaches every sibling and the group.
     * When settings.selected is set, every component registered under the
     * name is handled instead.
     */
    public void setNamedFlag(String name, boolean value) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyEnabled(list, value);
            return;
        }
        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        switch (element.getKind()) {
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 82:
            case 87:
            case 88:
            case 89:
                ShapeControl control = (ShapeControl) element;
                if (control.isReadOnly() != value) {
                    control.setReadOnly(value);
                    element.markDirty(true, 50397200);
                }
                break;

            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getName();
                }
                // The name equals the button's own key: only this button changes.
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.isReadOnly() != value) {
                        radio.setReadOnly(value);
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.getGroupName();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                // Otherwise the name must be the group's display value, or the group name for a
                // button without a group; any other name changes nothing.
                if (group == null) {
                    // A button without a group matches only by its group name. Any
                    // other name leaves everything unchanged.
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    liveChange = group.isReadOnly() != value;
                    group.setReadOnly(value);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                // The viewer is refreshed before the siblings change.
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.isReadOnly() != value) {
                        liveChange = true;
                        s.setReadOnly(value);
                        touched.add(s);
                    }
                }
                // Ungrouped buttons are reported and marked dirty one by one; a group is marked
                // dirty once if it or any button changed.
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.document.getViewer().getSession().onShapeChanged(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;
            default:/* nothing to apply for this kind */
        }
    }


    /**
     * Applies one value to every input component in the document and every
     * choice group.
     */
    public void setAllFlags(boolean value) {
        // Sets the read-only state of every input control, radio buttons included, then of every
        // group; only changed nodes are marked dirty.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getTypeCode()) {
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) element;
                    if (control.isReadOnly() != value) {
                        control.setReadOnly(value);
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        // Groups are handled after the components, through setReadOnly, because a group is not in
        // the control switch above.
        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField group = (ChoiceField) choices.get(i);
            if (group.isReadOnly() != value) {
                group.setReadOnly(value);
                group.markDirty(true, 50397200);
            }
        }

    }


    /**
     * Applies setStateBit to each control in the list; a choice group gets
     * setColumnFlag and passes the bit on to each of its items.
     */
    private void applyMaskToList(ObjectList list, int mask, boolean flag) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getTypeCode()) {
                case 51:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) target;
                    // setStateBit reports whether the bit changed, and only then is the control
                    // marked dirty. collectMatches reads these bits back through
                    // isStateBitSet(userMode) for the Enable and Disable filters.
                    if (control.setStateBit(mask, flag)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    // A group is dirty when its own column bit or any button's state bit changed.
                    boolean flip = slide.toggleColumnSetBit(mask, flag);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        if (((RadioButton) options.get(m)).setStateBit(mask,
                                flag)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }


    /**
     * Sets or clears one state mask bit on every item matching the name.
     */
    public void setNamedMaskFlag(String name, int mask, boolean flag) {
        // Same name rules as setNamedFlag, applied to one state bit.
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyMaskToList(list, mask, flag);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        switch (element.getKind()) {
            case 51:
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 82:
            case 87:
            case 88:
            case 89:
                ShapeControl control = (ShapeControl) element;
                if (control.setStateBit(mask, flag)) {
                    element.markDirty(true, 50397200);
                }
                break;

            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getName();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.setStateBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.getGroupName();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    // The group's own change from setColumnFlag sets the starting value of
                    // liveChange, the same way isReadOnly does in setNamedFlag.
                    liveChange = group.toggleColumnSetBit(mask, flag);
                }

                // Buttons that changed set liveChange even when the group's own bit did not.
                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.setStateBit(mask, flag)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.document.getViewer().getSession().onShapeChanged(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }


    /**
     * Sets or clears one state mask bit in each component and choice group.
     */
    public void setMaskFlagAll(int mask, boolean flag) {
        // Every input control, then every group through its column bit.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getTypeCode()) {
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) element;
                    if (control.setStateBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            if (master.toggleColumnSetBit(mask, flag)) {
                master.markDirty(true, 50397200);
            }
        }

    }


    /**
     * Applies setModeBit to each control in the list; a choice group gets
     * setRowFlag and passes the bit on to each of its items.
     */
    private void applyMaskToListAlt(ObjectList list, int mask, boolean flag) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getTypeCode()) {
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) target;
                    // setPermissionBit reports a change; collectMatches reads these bits through
                    // isPermissionBitSet(userMode) for the Required and Optional filters. Type 51
                    // controls are not in this list.
                    if (control.setPermissionBit(mask, flag)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    // Groups use their row bit, which collectEntry reads through isRowSetBit for
                    // the same filters.
                    boolean flip = slide.toggleRowSetBit(mask, flag);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        if (((RadioButton) options.get(m)).setPermissionBit(mask,
                                flag)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }


    /**
     * Sets or clears one mode mask bit on every item matching the name.
     */
    public void setNamedMaskFlagAlt(String name, int mask, boolean flag) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyMaskToListAlt(list, mask, flag);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        // Same name rules as setNamedFlag, applied to one permission bit; type 51 is not handled
        // here.
        switch (element.getKind()) {
            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getName();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.setPermissionBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.getGroupName();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    liveChange = group.toggleRowSetBit(mask, flag);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.setPermissionBit(mask, flag)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.document.getViewer().getSession().onShapeChanged(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 82:
            case 87:
            case 88:
            case 89:
                ShapeControl control = (ShapeControl) element;
                if (control.setPermissionBit(mask, flag)) {
                    element.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }


    /**
     * Sets or clears one mode mask bit in each component and choice group.
     */
    public void setMaskFlagAllAlt(int mask, boolean flag) {
        // Type 51 controls are included here, unlike the list and named variants.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getTypeCode()) {
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) element;
                    if (control.setPermissionBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            if (master.toggleRowSetBit(mask, flag)) {
                master.markDirty(true, 50397200);
            }
        }

    }


    /** Marks dirty each item in the list for which the bit check reports true. */
    private void applyBitToList(ObjectList list, int bit) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getTypeCode()) {
                case 51:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) target;
                    // applyMultiScreenMask reports a change for the given bit; groups and their
                    // buttons are checked the same way and the group is marked dirty once.
                    if (control.applyMultiScreenMask(bit)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    boolean flip = slide.applyMultiScreenMask(bit);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        if (((RadioButton) options.get(m)).applyMultiScreenMask(bit)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }


    /**
     * Runs the bit check on every item matching the name and marks the
     * reporting ones dirty.
     */
    public void setNamedBit(String name, int bit) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyBitToList(list, bit);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        // Same name rules as setNamedFlag, with applyMultiScreenMask.
        switch (element.getKind()) {
            case 51:
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 82:
            case 87:
            case 88:
            case 89:
                ShapeControl control = (ShapeControl) element;
                if (control.applyMultiScreenMask(bit)) {
                    element.markDirty(true, 50397200);
                }
                break;

            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getName();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.applyMultiScreenMask(bit)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.getGroupName();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    liveChange = group.applyMultiScreenMask(bit);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.applyMultiScreenMask(bit)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.document.getViewer().getSession().onShapeChanged(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }


    /**
     * Runs the bit check on every component and every group and marks the
     * reporting ones dirty.
     */
    public void setBitAll(int bit) {
        // Every input control, then every group.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getTypeCode()) {
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                    ShapeControl control = (ShapeControl) element;
                    if (control.applyMultiScreenMask(bit)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            if (master.applyMultiScreenMask(bit)) {
                master.markDirty(true, 50397200);
            }
        }

    }


    /**
     * Routes a function through the script context, or returns zero when
     * none is set.
     */
    public int callScript(Function fn) {
        if (fn == null) {
            return 0;
        }
        // Only the field context is used; the event context is not consulted.
        if (extraData != null) {
            return extraData.invoke(this, fn);
        }
        return 0;
    }


    /**
     * Passes a code and its arguments to the script context when one is set;
     * code zero is ignored.
     */
    public void notifyScript(int code, Object[] args) {
        if (code == 0) {
            return;
        }
        if (extraData != null) {
            extraData.dispatch(this, code, args);
        }
    }


    public DocumentView getDocumentView() {
        return viewer;
    }

    /** How the last picture drawn for this document went: whether it was missing, and the last error. */
    public static class DrawStatus {
        public boolean imageMissing;
        public String lastError = "";
        public void setImageMissing(boolean missing) { imageMissing = missing; }
        public void setLastError(String error) { lastError = error; }
    }

    private final DrawStatus drawStatus = new DrawStatus();

    public DrawStatus getStatus() {
        return drawStatus;
    }

    /** True when loaded images are kept for reuse (print.imagecache). */
    public boolean keepImagesLoaded() {
        return viewer != null && viewer.peekPendingResult() != null && viewer.peekPendingResult().getPrintSettings().isImageCache();
    }

    /** True when data errors are kept out of the labels (viewer.label_dataopr_silent). */
    public boolean isQuiet() {
        return viewer != null && viewer.peekPendingResult() != null && viewer.peekPendingResult().getSettings().isSendEmail();
    }

    /** True when the document is shown by a viewer that runs in design mode. */
    public boolean isDesignMode() {
        return viewer != null && viewer.viewer != null && viewer.viewer.isDesignMode();
    }

    public boolean hasScriptHost() {
        return settings.isPaused();
    }


    /** Registers a component definition and schedules an update. */
    /** Adds a component definition; see addDefinition. */
    public void addItem(FormatShape definition) {
        addDefinition(definition);
    }


    /** Puts every report parameter (name and value) into the given map. */
    public void copyParamsTo(StringMap target) {
        ParamList list = getSourceMap();
        for (int i = 0; i < list.size(); i++)
            target.put(list.getEntry(i).name, list.getEntry(i).value);
    }


    /** Converts points back to the document's unit; see fromPoints. */
    public double toUserUnit(double points) {
        return fromPoints(points);
    }


    /**
     * Appends a component definition and marks the input filters for saving; names are not checked
     * for duplicates here, unlike mergeEntries.
     */
    public void addDefinition(FormatShape definition) {
        components.add(definition);
        markPendingUpdate();
    }


    /** Looks up a registered component definition by its exact title. */
    public FormatShape findDefinition(String name) {
        if (OZ.isNullOrEmptyText(name)) {
            return null;
        }
        int count = components.count();
        for (int i = 0; i < count; i++) {
            FormatShape definition = (FormatShape) components.elementAt(i);
            // First definition with exactly this name.
            if (definition.getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }


    /** Returns the first node whose id matches, or null. */
    public ShapeComponent findElementById(int id) {
        // Linear search by serial number over allNodes; the first match wins.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            if (element.getSerial() == id) {
                return element;
            }
        }
        return null;
    }


    // =======================================================================
    // findElement: by-name lookup. While any of the flags in 0x600101a is
    // set, the lookup goes through findElement(String); otherwise a cached
    // name to element map is used, keyed by reference name, falling back to
    // title, and for radio buttons also by group or default title.
    // With forControlOnly, a radio button only matches by its own name.
    // =======================================================================
    public CellShape findElement(String name, boolean forControlOnly) {
        if (OZ.isNullOrEmptyText(name)) {
            return null;
        }

        int eventFlags = getEventFlags();
        if (eventFlags != 0 && (eventFlags & 0x600101a) != 0) {
            CellShape element = findElement(name);

            // forControlOnly rejects a radio button found through its group: its own key must
            // equal the name.
            if (forControlOnly && element != null
                    && element.getKind() == 52) {
                String key = element.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = element.getName();
                }
                if (OZ.isNullOrEmptyText(key) || !key.equals(name)) {
                    return null;
                }
            }
            return element;
        }

        // build (once) or reuse a name to element map
        if (autoRefresh || cacheByName == null) {
            // The flag is cleared before rebuilding; handleNodeChange sets it again when nodes are
            // added.
            autoRefresh = false;
            if (cacheByName != null) {
                cacheByName.clear();
            } else {
                cacheByName = new StringMap();
            }

            ObjectList nodes = getAllNodes();
            int count = nodes.size();
            for (int i = 0; i < count; i++) {
                ShapeComponent e = (ShapeComponent) nodes.get(i);
                switch (e.getTypeCode()) {
                    // Cells are keyed only by source reference; a cell without one cannot be found
                    // here.
                    case 44: {
                        CellShape container = (CellShape) e;
                        String key = container.getSourceRef();
                        // On duplicate keys the first node in allNodes wins: with two cells both
                        // keyed total, the earlier one is returned.
                        if (OZ.isNullOrEmptyText(key)
                                || cacheByName.containsKey(key)) {
                            break;
                        }
                        cacheByName.put(key, container);
                        break;
                    }
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 82:
                    case 87:
                    case 88:
                    case 89:
                        CellShape element = (CellShape) e;
                        String ref = element.getSourceRef();
                        if (OZ.isNullOrEmptyText(ref)) {
                            ref = element.getName();
                        }
                        if (OZ.isNullOrEmptyText(ref)
                                || cacheByName.containsKey(ref)) {
                            break;
                        }
                        cacheByName.put(ref, element);
                        break;

                    // A radio button is keyed by its own key and also by its group's display
                    // value, or its group name when ungrouped; for a group, the first button seen
                    // stands for it.
                    case 52: {
                        CellShape radio = (CellShape) e;
                        String briefText = radio.getSourceRef();
                        if (OZ.isNullOrEmptyText(briefText)) {
                            briefText = radio.getName();
                        }
                        if (!OZ.isNullOrEmptyText(briefText)
                                && !cacheByName.containsKey(briefText)) {
                            cacheByName.put(briefText, radio);
                        }

                        RadioButton r = (RadioButton) radio;
                        String defaultTitle = r.getGroupName();
                        ChoiceField group = r.getGroup();
                        if (group == null) {
                            if (!OZ.isNullOrEmptyText(defaultTitle)
                                    && !cacheByName.containsKey(defaultTitle)) {
                                cacheByName.put(defaultTitle, radio);
                            }
                        } else {
                            String displayValue = group.getDisplayValue();
                            if (!cacheByName.containsKey(displayValue)) {
                                cacheByName.put(displayValue, radio);
                            }
                        }
                        break;
                    }
                    default:/* nothing to apply for this kind */
                }
            }
        }

        if (cacheByName.containsKey(name)) {
            CellShape element = (CellShape) cacheByName.get(name);
            if (forControlOnly && element != null
                    && element.getKind() == 52) {
                String key = element.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) {
                    key = element.getName();
                }
                if (OZ.isNullOrEmptyText(key) || !key.equals(name)) {
                    return null;
                }
            }
            return element;
        }

        return null;
    }


    /**
     * Collects every component registered under the supplied name. While any
     * of the flags in 0x600101a is set, collectNamed does the work; otherwise
     * a cached map of name to list is built once and reused.
     */
    public void collectByName(String name, ObjectList list) {
        if (OZ.isNullOrEmptyText(name)) {
            return;
        }

        int eventFlags = getEventFlags();
        if (eventFlags != 0 && (eventFlags & 0x600101a) != 0) {
            collectNamed(name, list);
            return;
        }

        // Buckets keep every node under a name in allNodes order, then radio groups are added by
        // display value; radio buttons themselves are not listed.
        if (autoLoad || cachedMap == null) {
            autoLoad = false;
            if (cachedMap != null) {
                cachedMap.clear();
            } else {
                cachedMap = new StringMap();
            }

            ObjectList nodes = getAllNodes();
            int count = nodes.size();

            for (int i = 0; i < count; i++) {
                ShapeComponent e = (ShapeComponent) nodes.get(i);
                switch (e.getTypeCode()) {
                    // Cells by source reference only; controls by source reference or, without
                    // one, by name.
                    case 44: {
                        String briefText = ((CellShape) e).getSourceRef();
                        if (OZ.isNullOrEmptyText(briefText)) {
                            break;
                        }
                        ObjectList bucket;
                        if (!cachedMap.containsKey(briefText)) {
                            bucket = new ObjectList(ShapeComponent.class);
                            cachedMap.put(briefText, bucket);
                        } else {
                            bucket = (ObjectList) cachedMap.get(briefText);
                        }
                        bucket.add(e);
                        break;
                    }
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 82:
                    case 87:
                    case 88:
                    case 89:
                        CellShape field = (CellShape) e;
                        String characterSequence = field.getSourceRef();
                        if (OZ.isNullOrEmptyText(characterSequence)) {
                            characterSequence = field.getName();
                        }
                        if (OZ.isNullOrEmptyText(characterSequence)) {
                            break;
                        }

                        ObjectList bucket;
                        if (!cachedMap.containsKey(characterSequence)) {
                            bucket = new ObjectList(ShapeComponent.class);
                            cachedMap.put(characterSequence, bucket);
                        } else {
                            bucket = (ObjectList) cachedMap.get(characterSequence);
                        }
                        bucket.add(e);
                        break;
                    default:/* nothing to apply for this kind */
                }
            }

            for (int i = 0; i < connectors.size(); i++) {
                ChoiceField group = (ChoiceField) connectors.get(i);
                String displayValue = group.getDisplayValue();
                ObjectList bucket;
                if (!cachedMap.containsKey(displayValue)) {
                    bucket = new ObjectList(ShapeComponent.class);
                    cachedMap.put(displayValue, bucket);
                } else {
                    bucket = (ObjectList) cachedMap.get(displayValue);
                }
                bucket.add(group);
            }
        }

        // Matches are appended to list; the list is not cleared first.
        if (cachedMap.containsKey(name)) {
            ObjectList bucket = (ObjectList) cachedMap.get(name);
            for (int i = 0; i < bucket.size(); i++) {
                list.add(bucket.elementAt(i));
            }
        }
    }


  /** The input already registered under the component's field name (its name without one), or null. */
  public ShapeComponent findInput(ShapeComponent c) {
    // Looks up by the cell's field name, or the component's name when it has none, through the
    // uncached findElement(String).
    String key = c instanceof CellShape ? ((CellShape) c).getFieldName() : "";
    return findElement(OZ.isNullOrEmptyText(key) ? c.getName() : key);
  }


  /**
   * Uncached scan of allNodes returning the first match: cells by field name, controls by field
   * name or name, radio buttons also by group name or, when grouped, by the group's name rather
   * than its display value.
   */
  public CellShape findElement(String id) {
    if (OZ.isNullOrEmptyText(id)) {
      return null;
    }
    ObjectList tree = getAllNodes();
    int count = tree.size();
    for (int i = 0; i < count; i++) {
      ShapeComponent o = (ShapeComponent) tree.get(i);
      switch (o.getTypeCode()) {
        case 44:
          CellShape ifm = (CellShape) o;
          String fid = ifm.getFieldName();
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          break;
        case 82:
        case 54:
        case 55:
        case 57:
        case 58:
        case 59:
        case 60:
        case 89:
        case 88:
        case 87:
        case 53:
        case 51:
          ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          break;
        case 52:
          ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              return ifm;
            }
          }
          // otherwise match by the radio button's group
          RadioButton rb = (RadioButton) o;
          fid = rb.getGroupName();
          ChoiceField gr = rb.getGroup();
          if (gr == null) {
            if (fid.equals(id)) {
              return ifm;
            }
          } else {
            if (gr.getName().equals(id)) {
              return ifm;
            }
          }
          break;
        default:
      }
    }
    return null;
  }


  /** Collects all elements with the given id */
  private void collectNamed(String id, ObjectList e) {
    // Uncached counterpart of collectByName: nodes in allNodes order by field name (or name for
    // controls), then groups by name.
    if (OZ.isNullOrEmptyText(id)) {
      return;
    }
    ObjectList tree = getAllNodes();
    int count = tree.size();
    for (int i = 0; i < count; i++) {
      ShapeComponent o = (ShapeComponent) tree.get(i);
      switch (o.getTypeCode()) {
        case 44:
          String fid = ((CellShape) o).getFieldName();
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              e.add(o);
            }
          }
          break;
        case 82:
        case 89:
        case 88:
        case 87:
        case 54:
        case 55:
        case 60:
        case 59:
        case 57:
        case 58:
        case 53:
        case 51:
          CellShape ifm = (CellShape) o;
          fid = ifm.getFieldName();
          if (OZ.isNullOrEmptyText(fid)) {
            fid = ifm.getName();
          }
          if (!OZ.isNullOrEmptyText(fid)) {
            if (fid.equals(id)) {
              e.add(ifm);
            }
          }
          break;
        default:
      }
    }

    //internal radio button connectors
    count = connectors.size();
    for (int i = 0; i < count; i++) {
      ChoiceField cn = (ChoiceField) connectors.get(i);
      if (cn.getName().equals(id)) {
        e.add(cn);
      }
    }
  }


  /** Returns creation time of document */
  public long getCreationTime() {
    return settings.getStartTime();
  }


  /** Returns modification time of document */
  public long getModificationTime() {
    return settings.getLastModified();
  }


  /** Whether the form controls take input: the document is not read only. */
  public boolean isInputEnabled() {
    return !isReadOnly();
  }


  /** Returns read only mode */
  public boolean isReadOnly() {
    return settings.isReadonly();
  }


  /** Returns license */
  public String getLicense() {
    return viewer.getContext().getReportSettings(docKey).getUserName();
  }


  /** Returns the user id of the report settings (the OZSystem User_ID). */
  public String getKeywords() {
    return viewer.getContext().getReportSettings(docKey).getUser();
  }


  /** Returns creator */
  public String getCreator() {
    return settings.getCreatorValue();
  }


  /** Returns producer */
  public String getProducer() {
    return settings.getCreatorTag();
  }


  /** Merges the script contexts of the other document into this one. */
  public void mergeStyles(ShapeDocument s) {
    // Merges each script context of s into this document's, creating an initialized empty one
    // first when missing.
    if (s.extraData != null) {
      if (extraData == null) {
        extraData = new ScriptContext();
        extraData.init(this);
      }
      extraData.merge(s.extraData, this);
    }
    if (s.pendingReport != null) {
      if (pendingReport == null) {
        pendingReport = new ScriptContext();
        pendingReport.init(this);
      }
      pendingReport.merge(s.pendingReport, this);
    }
  }


  /** Merges two documents. */
  public void mergeDocument(ShapeDocument document, ParamList parameters) throws IOException {
    // Adds the other document's report parameters missing here: those named in parameters take the
    // given value resolved through the page loader's server, the rest keep the other document's
    // value, and each brings its form data count. Event handlers are added as copies when no
    // handler of the same name exists.
    ParamList parameters2 = getSourceMap();
    ParamList source2 = document.getSourceMap();
    StringMap v2 = document.getFormData();
    if (parameters != null) {
      for (int i1 = 0; i1 < parameters.size(); i1++) {
        StringRef lv = new StringRef("");
        // A name is taken only when it is missing here and present in the other document.
        if (!parameters2.lookup(parameters.getEntry(i1).name, lv)) {
          if (source2.lookup(parameters.getEntry(i1).name, lv)) {
            String fk = parameters.getEntry(i1).value;
            fk = (new PageLoader()).getServer().loadServer(fk).resolve(fk);
            parameters2.addEntry(parameters.getEntry(i1).name, fk);     
            // The count comes from the other document's form data under the same name.
            int n2 = (Integer) v2.get(parameters.getEntry(i1).name);
            getFormData().put(parameters.getEntry(i1).name, n2);
          }
        }
      }
    }
    //append remaining and assign values in document bindings
    int count = source2.size();
    for (int i1 = 0; i1 < count; i1++) {
      StringRef lv = new StringRef("");
      if (!parameters2.lookup(source2.getEntry(i1).name, lv)) {
        NameValue pe = source2.getEntry(i1);
        parameters2.addEntry(pe.name, pe.value);
        int n2 = (Integer) v2.get(pe.name);
        getFormData().put(pe.name, n2);
      }
    }
    int count2 = document.getEventHandlers().length();
    // count3 is fixed before the loop, so handlers added here are not compared with later ones.
    int count3 = getEventHandlers().length();
    for (int i1 = 0; i1 < count2; i1++) {
      PropertyValue dp1 = (PropertyValue) document.getEventHandlers().item(i1);
      boolean ex = false;
      for (int i2 = 0; i2 < count3; i2++) {
        PropertyValue dp = (PropertyValue) getEventHandlers().item(i2);
        // Keys are compared by value, so a form parameter counts as present when one with the
        // same name is found. New ones are added as copies.
        if (dp1.getName().equals(dp.getName())) {
          ex = true;
        }
      }
      if (!ex) {
        PropertyValue value = new PropertyValue(dp1);
        getEventHandlers().add(value);
      }
    }
  }


  /**
   * Moves component definitions whose names are not found here from source to this document,
   * reassigning document and owner. The loop runs backwards so removeAt(i) does not shift entries
   * still to be visited.
   */
  public void mergeEntries(ShapeDocument source) {
    int count2 = source.components.count();
    int count = components.count();
    for (int i = count2 - 1; i >= 0; i--) {
      FormatShape cs = (FormatShape) source.components.item(i);
      String k = cs.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        FormatShape cs2 = (FormatShape) components.item(i2);
        String k2 = cs2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.components.removeAt(i);
        cs.setDocument(this);
        cs.setOwner(this);
        addDefinition(cs);
      }
    }
  }


  /**
   * Same move for radio groups, by name.
   */
  public void mergeLinks(ShapeDocument source) {
    int count2 = source.connectors.count();
    int count = connectors.count();
    for (int i = count2 - 1; i >= 0; i--) {
      ChoiceField cs = (ChoiceField) source.connectors.item(i);
      String k = cs.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        ChoiceField cs2 = (ChoiceField) connectors.item(i2);
        String k2 = cs2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.connectors.removeAt(i);
        cs.setDocument(this);
        cs.setOwner(this);
        connectors.add(cs);
      }
    }
  }


  /**
   * Same move for the entries of drawItems, by name.
   */
  public void mergeLabels(ShapeDocument source) {
    int count2 = source.drawItems.size();
    int count = drawItems.size();
    for (int i = count2 - 1; i >= 0; i--) {
      ShapeComponent dl = (ShapeComponent) source.drawItems.get(i);
      String k = dl.getName();
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        ShapeComponent dl2 = (ShapeComponent) drawItems.get(i2);
        String k2 = dl2.getName();
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        source.drawItems.remove(i);
        dl.setDocument(this);
        dl.setOwner(this);
        drawItems.add(dl);
      }
    }
  }


  /**
   * Copies target map entries whose names are missing here; source keeps its entries.
   */
  public void mergeAttributes(ShapeDocument source) {
    int count2 = source.getTargetMap().size();
    int count = getTargetMap().size();
    for (int i = count2 - 1; i >= 0; i--) {
      NameValue dl = source.getTargetMap().getEntry(i);
      String k = dl.name;
      boolean ex = false;
      for (int i2 = 0; i2 < count; i2++) {
        NameValue dl2 = getTargetMap().getEntry(i2);
        String k2 = dl2.name;
        if (k2.equals(k)) {
          ex = true;
          break;
        }
      }
      if (!ex) {
        getTargetMap().addEntry(dl.name, dl.value);
      }
    }
  }


  /**
   * Copies both value maps; keys present in both take s2's values.
   */
  public void mergeValues(ShapeDocument s2) {
    outputMap.putAll(s2.outputMap);
    cache.putAll(s2.cache);
  }


  /** Returns the value page count, not taking into account page limits */
  public int getPageCountRaw() {
    return settings.getPageCount();
  }


  /** Returns page count. */
  public int getPageCount() {
    // A page count set through setPageCount wins; 0 falls back to the settings.
    if (defaultValue == 0) {
      return settings.getPageCount();
    }
    return defaultValue;
  }


  /** Returns cached page count */
  public int getCachedPageCount() {
    return defaultValue;
  }


  /** Sets page count. */
  public void setPageCount(int n) {
    defaultValue = n;
  }


  public boolean isPaginated() {
    return settings.isPaginated();
  }

   
  /** Writes the page shapes as JSON */
  public void writeShapesJson(TextBuffer out) {
    // Writes one JSON object per layout, separated by commas, without enclosing brackets.
    ObjectList doc = getLayouts();
    for (int i = 0; i < doc.size(); i++) {
      ShapeLayout e = (ShapeLayout) doc.get(i);
      if (i > 0) {
        out.append(",");
      }
      out.append("{");

      out.append("\"n\":");
      out.append(AttributeMap.escape(e.getName()));

      // Type 300 layouts are PDF pages: pdf_u is empty when exporting to PDF, otherwise the data
      // URL of the cursor text; pdf_p, pdf_a and t_arr with one object per paper follow.
      if (e.getTypeCode() == 300) {
        out.append(",\"pdf_u\":");
        if (SessionState.current().exportFormat.equals("pdf")) {
          out.append("\"\"");
        } else {
          String k = getClientContext().toDataUrl(((PdfPageShape) e).advanceCursor(), "application");
          // data URLs are written as they are, anything else is escaped
          if (k.length() <= 5 || !OZ.safeSubstring(k, 0, 5).toLowerCase().equals("data:")) {
            // Values that are not longer than 5 characters or do not start with data: in any
            // letter case go through AttributeMap.escape; data URLs are written quoted as they
            // are.
            out.append(AttributeMap.escape(k));
          } else {
            out.appendChar('\"');
            out.append(k);
            out.appendChar('\"');
          }
        }
        out.append(",\"pdf_p\":");
        out.append(AttributeMap.escape(((PdfPageShape) e).getPdfBase()));
        out.append(",\"pdf_a\":");
        out.appendInt(((PdfPageShape) e).getAngle());
        out.append(",\"t_arr\":[");
        int tv = e.getPaperCount();
        for (int i1 = 0; i1 < tv; i1++) {
          PageItem t = e.getPaper(i1);
          if (i1 > 0) {
            out.append(",");
          }
          out.append("{");
          t.appendJson(out);
          out.append("}");
        }
        out.append("]");
      } else {
        // Other layouts write their spacing as report_a, then the first paper's own fields inside
        // the same object.
        out.append(",\"report_a\":");
        out.appendInt(e.getSpacing());
        out.append(",");
        e.getPaper(0).appendJson(out);
      }
      out.append("}");
    }
  }


  /**
   * Writes the layout part of the document to doc_init_<docId>.data under docs/<getTimeout()> as
   * gzip data, format 1016 first; any failure becomes a StreamException and the stream is closed
   * in any case.
   */
  public void saveToFile() {
    CJDataOutputStream dos = null;
    try {
      String root = SessionState.current().mainDir;
      root += "/docs/" + getTimeout();
      dos = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(
        root + "/doc_init_" + docId + ".data"))));
      int cv = 1016;
      dos.writeInt(cv);
      writeBody(dos, cv);
    } catch (Throwable e) {
      throw new StreamException(e);
    } finally {
      try {
        if (dos != null) {
          dos.close();
        }
      } catch (Throwable e) {
      }
    }
  }


  /**
   * Reads the next document of settings: its number n is the count of documents already held, the
   * file is doc_init_<n>.data in the owner's document folder, and the document is added to the
   * children before its body is read.
   */
  public static ShapeDocument load(ShapeState settings) {
    CJDataInputStream dis = null;
    try {
      String root = SessionState.current().mainDir;
      root += "/docs/" + settings.getOwner().getDocumentId();
      dis = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(
        root + "/doc_init_" +
        settings.children.count() + ".data"))));
      int cv = dis.readInt();  
      ShapeDocument doc = new ShapeDocument(settings.getOwner(), settings, "", settings.children.count());
      settings.children.add(doc);
      doc.readBody(dis, cv);
      return doc;
    } catch (Error e) {
      // Errors pass through; any other failure becomes a ReportableException.
      throw e;
    } catch (Throwable e) {
      throw new ReportableException(e);
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }
      } catch (Throwable e) {
      }
    }
  }


  /**
   * Order that readBody reads: key, layout count and layouts, label flags, participants, selected
   * participant, then the viewer's string value and string list for the key.
   */
  public void writeBody(CJDataOutputStream out, int cv) throws IOException {
    out.writeUTF2(docKey);

    out.writeInt(children.size());
    for (int i = 0; i < children.size(); i++) {
      ShapeLayout d = (ShapeLayout) children.get(i);
      writeElement(out, cv, d);
    }
    out.writeInt(getLayoutSettings().getFlags());
    out.writeUTF2(participants);
    out.writeInt(blockIndex);

    out.writeUTF2(getViewer().getStringValue(docKey));
    ObjectList tv = getViewer().getStringFactory(docKey);
    out.writeInt(tv.size());
    for (int i = 0; i < tv.size(); i++) {
      String n = (String) tv.get(i);
      out.writeUTF2(n);
    }
  }


  /**
   * Order that readElement reads: type, name, paper count, spacing, margin, the two PDF strings
   * for type 300, then the papers.
   */
  public void writeElement(CJDataOutputStream dos, int cv,
      ShapeLayout e) throws IOException {
    dos.writeInt(e.getTypeCode());
    dos.writeUTF2(e.getName());
    int count = e.getPaperCount();
    dos.writeInt(count);
    dos.writeInt(e.getSpacing());
    dos.writeInt(e.getMargin());
    if (e.getTypeCode() == 300) {
      dos.writeUTF2(((PdfPageShape) e).advanceCursor());
      dos.writeUTF2(((PdfPageShape) e).getPdfBase());
    }
    for (int i1 = 0; i1 < count; i1++) {
      PageItem l1 = e.getPaper(i1);
      l1.writeTo(dos, cv);
    }
  }


  /**
   * Reads a layout written by writeElement. Before format 1002 only papers are stored, and type
   * 100 with one paper is assumed; from 1008 the two ints written from spacing and margin are read
   * back as row and column positions.
   */
  public ShapeLayout readElement(CJDataInputStream dis, int cv)
    throws IOException {
    int n2 = 100;
    int n3 = 1;
    String id = "";
    int ph = -1;
    int pw = -1;
    if (cv >= 1002) {
      n2 = dis.readInt();      
      id = dis.readUTF2();
      n3 = dis.readInt();      
      if (cv >= 1008) {
        ph = dis.readInt();
        pw = dis.readInt();
      }
    }
    ShapeLayout p = null;
    // Type 300 gives a PDF page layout that reads its two strings and adds each paper; any other
    // type gives a plain layout that puts each paper at its own index and band index.
    if (n2 == 300) {
      p = new PdfPageShape(this);
      p.setName(id);
      ((PdfPageShape) p).findInBack(dis.readUTF2());
      ((PdfPageShape) p).findByName(dis.readUTF2());
      for (int i2 = 0; i2 < n3; i2++) {
        PageItem i = PageItem.load(this, dis, cv);
        ((PdfPageShape) p).addShape(i);
      }     
    } else {
      p = new ShapeLayout(this);
      p.setName(id);
      for (int i2 = 0; i2 < n3; i2++) {
        PageItem i = PageItem.load(this, dis, cv);
        p.setPaper(i, i.getIndex(), i.getBandIndex());
      }
    }
    p.setRowPos(ph);
    p.setColPos(pw);
    return p;
  }


  /** Reads body */
  public void readBody(CJDataInputStream dis, int cv) throws IOException {
    // Format 1016 and later carry the key; older data keeps the current key, except that a
    // document numbered above 0 takes its number as text, so document 2 gets "2".
    if (cv >= 1016) {
      docKey = dis.readUTF2();
    } else if (docId > 0) {
      docKey = "" + docId;
    }

    children.clear();
    int e = dis.readInt();
    for (int i = 0; i < e; i++) {
      children.append(readElement(dis, cv));
    }
    getLayoutSettings().setFlags(dis.readInt());
    participants = dis.readUTF2();
    // Names are parsed before the selected position is read, and the screen map is rebuilt only
    // after both are known, since rebuildScreenMap uses them.
    loadNames();
 
    blockIndex = dis.readInt();
    rebuildScreenMap();

    // The string list is cleared and refilled in stored order.
    getViewer().putStringValue(docKey, dis.readUTF2());
    ObjectList tv2 = getViewer().getStringFactory(docKey);
    int count = dis.readInt();
    tv2.clear();
    for (int i = 0; i < count; i++) {
      String v2 = dis.readUTF2();
      tv2.add(v2);
    }
  }


  /** Returns the first page */
  public PageItem getFirstPage() {
    // First paper of the first layout; the document needs at least one layout.
    ShapeLayout e = (ShapeLayout) children.get(0);
    return e.getPaper(0);
  }


  public BaseCanvas getState() {
    return settings.getSkin();
  }


  public void setState(BaseCanvas ds) {
    settings.setSkin(ds);
  }


  public boolean isLocked() {
    return settings.isLocked();
  }


  /** Returns index id of shape */
  public int getIndexOf(ShapeComponent ss) {
    // -1 when the index map was not created or the shape's serial has no entry.
    if (indexMap == null) {
      return -1;
    }
    if (indexMap.containsKey(ss.getSerial())) {
      return indexMap.get(ss.getSerial());
    }
    return -1;
  }


  /** Sets index id of shape */
  public void setIndexOf(ShapeComponent ss, int index) {
    // Ignored when the index map was not created.
    if (indexMap == null) {
      return;
    }
    indexMap.put(ss.getSerial(), index);
  }


  /**
   * 0 for shapes never recorded.
   */
  public long getTimestamp(ShapeComponent ve) {
    if (longValues.containsKey(ve.getSerial())) {
      return (Long) longValues.get(ve.getSerial());
    }
    return 0;
  }


  /** Returns revision */
  public int getRevisionOf(ShapeComponent ss) {
    if (flagStore.containsKey(ss.getSerial())) {
      return (Integer) flagStore.get(ss.getSerial());
    }
    return 0;
  }


  /**
   * A timestamp of 0 records nothing; otherwise time and revision are stored under the shape's
   * serial.
   */
  public void recordTimes(ShapeComponent cid, long ts, int sid) {
    if (ts != 0) {
      longValues.put(cid.getSerial(), ts);
      flagStore.put(cid.getSerial(), sid);
    }
  }


  /** Records the current time and ordinal against a given shape */
  public void recordRevision(ShapeComponent cid, int orn) {
    // Revision is the session level in the high 16 bits and the ordinal in the low 16 bits: level
    // 3 with ordinal 5 gives 3 << 16 | 5 = 196613.
    recordTimes(cid, System.currentTimeMillis(), (getSessionFor(orn) & 0xFFFF) << 16 | (orn & 0xFFFF));
  }


  /** Level of the newest revision saved for this document (its last UserProfile); 0 before any. */
  public int getRevision() {
    ObjectList list = viewer.getTypeFactory(docKey);
    return list.size() == 0 ? 0 : ((UserProfile) list.get(list.size() - 1)).level;
  }

  /** Whether a shape last edited in the given revision shows: it is of the current revision or an earlier one. */
  public boolean isRevisionVisible(int revision) {
    return revision <= getPager().level;
  }


  public UserProfile getPager() {
    if (cachedSelector == null) {
      // Built once from the report entry, this document, the creation time and getLastPageNumber;
      // later calls reuse it.
      ViewerState rs = new ViewerState();
      rs.init(getViewer().getContext().getEntry(docKey), this,
        getCreationTime(), getLastPageNumber());
      cachedSelector = new UserProfile(rs);
    }
    return cachedSelector;
  }


  public String getSourceName() {
    return viewer.getContext().getReportSettings(docKey).getDataSource();
  }


  public double getZoom() {
    return viewer.getContext().getViewerOptions().getZoom();
  }


  public double getRotation() {
    return viewer.getContext().getViewerOptions().getRotation();
  }


  /**
   * No viewer gives 1, and a positive revision milestone option wins. Otherwise the level of the
   * last saved profile is used, plus one when the milestone increments, or 1 with no history; last
   * level 2 with increment gives 3.
   */
  public int getLastPageNumber() {
    if (viewer == null) {
      return 1;
    } else {
      if (viewer.getContext().getOzdOptions().getRevisionMilestone() > 0) {
        return viewer.getContext().getOzdOptions().getRevisionMilestone();
      }
    }
    ObjectList l1 = viewer.getTypeFactory(docKey);
    if (l1.count() == 0) {
      return 1;
    } else {
      int pd = ((UserProfile) l1.item(l1.count() - 1)).level;
      if (viewer.getContext().getOzdOptions().isRevisionIncrementMilestone()) {
        pd++;
      }
      return pd;
    }
  }


  /**
   * History count plus one when edit history is included, else 0: three saved profiles give 4.
   */
  public int getPendingPages() {
    if (viewer == null) {
      return 0;
    }
    if (viewer.getContext().getOzdOptions().isIncludeEditHistory()) {
      return viewer.getTypeFactory(docKey).count() + 1;
    }
    return 0;
  }


  /**
   * Decides whether history entry index (1-based) may be viewed by the current pager profile.
   * Index 0, no history or an index past the history is viewable; otherwise the protect-edits
   * option compares: empty or milestone by level, user by author and title, user_name by author,
   * user_id by title, and any other value denies.
   */
  public boolean canViewPage(int index) {
    if (viewer == null) {
      return true;
    }
    if (index == 0) {
      return true;
    }
    ObjectList l1 = viewer.getTypeFactory(docKey);
    if (l1.count() == 0) {
      return true;
    }
    if (l1.count() < index) {
      return true;
    }
    UserProfile s1 = getPager();
    UserProfile s2 = (UserProfile) l1.item(index - 1);
    String cm = viewer.getContext().getOzdOptions().getRevisionProtectEdits();
    if (OZ.isNullOrEmptyText(cm) || cm.equals("milestone")) {
      return s2.level == s1.level;
    } else if (cm.equals("user")) {
       return (s2.author.equals(s1.author) &&
       s2.title.equals(s1.title));
    } else if (cm.equals("user_name")) {
      return s2.author.equals(s1.author);
    } else if (cm.equals("user_id")) {
      return s2.title.equals(s1.title);
    }
    return false;
  }


  /**
   * True without a viewer or without a viewer session.
   */
  public boolean isDetached() {
    if (viewer == null) {
      return true;
    }
    return viewer.getSession() == null;
  }


  public void setOverrideValues(StringMap mv) {
    cachedFields = mv;
  }


  /**
   * Fills mv with override values: the cached ones when set, otherwise the form parameters named
   * by the revision form parameter option. "a, b" is split at commas and trimmed to a and b, each
   * read from row 0 of the form parameters when that column exists; a failing lookup skips that
   * name.
   */
  public void fillOverrides(StringMap mv) {
    if (cachedFields != null) {
      for (String key : (Set<String>) cachedFields.keySet()) {
        mv.put(key, (String) cachedFields.get(key));
      }
    } else {
      String k = viewer.getContext().getOzdOptions().getRevisionFormParam();
      String[] flds = StringSplitter.split(",", k);
      if (flds.length > 0) {
        SortableDataSet ps = getFormParams();
        for (int i2 = 0; i2 < flds.length; i2++) {
          k = flds[i2];
          if (!OZ.isNullOrEmptyText(k)) {
            k = OZ.trim2(k);            
            if (!OZ.isNullOrEmptyText(k)) {
              try {
                int i1 = ps.findColumn(k);
                if (i1 >= 0) {
                  mv.put(k, ps.getValue(0, i1));
                }
              } catch (Exception e) {}
            }
          }
        }
      }
    }
  }


  /**
   * Reads what writeState wrote, by format: the optional index map, the form definitions, then
   * from 1002 each shape's timestamp (with its revision from 1004), and from 1008 the session key.
   * Timestamps and revisions are cleared even when the format holds none.
   */
  public void readState(CJDataInputStream dis, int cv)
    throws IOException {
    boolean iim = dis.readBoolean();
    if (iim) {
      indexMap = new IntHashMap();
      int n = dis.readInt();
      if (n > 0) {
        for (int i = 0; i < n; i++) {
          int key = dis.readInt();
          int value = dis.readInt();
          indexMap.put(key, value);
        }
      }
    }
    // Form definitions are replaced by the stored ones.
    int e = dis.readInt();
    elements.clear();
    for (int i = 0; i < e; i++) {
      ServiceDescriptor es = new ServiceDescriptor(dis, cv);
      elements.add(es);
    }
    longValues.clear();
    flagStore.clear();
    if (cv >= 1002) {
      int t = dis.readInt();
      if (t > 0) {
        for (int i = 0; i < t; i++) {
          int cid = dis.readInt();
          long ts = dis.readLong();
          if (cv >= 1004) {
            int rev = dis.readInt();
            flagStore.put(cid, rev);
          }
          longValues.put(cid, ts);
        }
      }
    }
    if (cv >= 1008) {
      sessionKey = dis.readUTF2();
    }
  }


  /**
   * Writes every section, revisions and session key included, so readState consumes them all only
   * with a format of 1008 or later. A shape without a revision entry is written with revision 0.
   */
  public void writeState(CJDataOutputStream out, int cv)
    throws IOException {
    if (indexMap != null) {
      out.writeBoolean(true);
      IntIterator i2 = indexMap.keys().iterator();
      out.writeInt(indexMap.size());
      while (i2.hasNext()) {
        int k = i2.next();
        int v = indexMap.get(k);
        out.writeInt(k);
        out.writeInt(v);
      }
    } else {
      out.writeBoolean(false);
    }
    out.writeInt(elements.size());
    for (int i = 0; i < elements.size(); i++) {
      ServiceDescriptor es = (ServiceDescriptor) elements.get(i);
      es.write(out, cv);
    }
    IntIterator i2 = longValues.keys().iterator();
    out.writeInt(longValues.size());
    while (i2.hasNext()) {
      int k1 = i2.next();
      long v1 = (Long) longValues.get(k1);
      out.writeInt(k1);
      out.writeLong(v1);
      if (flagStore.containsKey(k1)) {
        out.writeInt((Integer) flagStore.get(k1));
      } else {
        out.writeInt(0);
      }
    }
    out.writeUTF2(sessionKey);
  }




	/**
	 * Reads four length-prefixed sections written by writeState2; a section of size 0 leaves its
	 * state as it was. The first three are decoded with decodeUnicodeLittle: connection parameters
	 * separated by $OZ$, settings lines separated by newlines, and name=value parameters; the
	 * fourth is a count of override pairs.
	 */
	public void readState2(CJDataInputStream in, int version) throws IOException
	{
		int size = in.readInt();
		if (size > 0)
		{
			byte[] bytes = new byte[size];
			in.readFully(bytes);
			String result = OZ.decodeUnicodeLittle(bytes);
			// "connection.pcount=N$OZ$connection.argsI=name=value$OZ$..." as writeState2 wrote it
			oz.viewer.settings.PropertyMap names = new oz.viewer.settings.PropertyMap();
			names.load(result, "$OZ$");
			(new SettingsApplier(new AppletParams(result, names))).applySettings(getViewer().peekPendingResult(), docKey);
		}

		size = in.readInt();
		if (size > 0)
		{
			byte[] bytes = new byte[size];
			in.readFully(bytes);
			String settings = OZ.decodeUnicodeLittle(bytes);
			if (!OZ.isNullOrEmptyText(settings))
			{
				oz.viewer.settings.PropertyMap names = new oz.viewer.settings.PropertyMap();
				AppletParams params = new AppletParams(settings, names);
				names.load(settings, "\n");
				(new SettingsApplier(params)).applySettings(getViewer().peekPendingResult(), docKey);
			}
		}

		size = in.readInt();
		if (size > 0)
		{
			// The viewer's parameter map for the key is cleared before the new pairs go in.
			getViewer().getParamMap(docKey).clear();

			byte[] bytes = new byte[size];
			in.readFully(bytes);
			String paramString = OZ.decodeUnicodeLittle(bytes);
			String[] params = StringSplitter.split("$OZ$", paramString);
			for (int a = 0; a < params.length; a++)
			{
				String frag = params[a];
				if (!OZ.isNullOrEmptyText(frag))
				{
					// Only fragments with = after their first character count; the value is
					// everything after the first =, so a=b=c gives key a and value b=c.
					int spot = frag.indexOf("=");
					if (spot > 0)
					{
						String key = OZ.safeSubstring(frag, 0, spot);
						String val = OZ.substringFrom(frag, spot + 1);
						getViewer().getParamMap(docKey).put(key, val);
					}
				}
			}
		}

		// Here size counts pairs, not bytes.
		size = in.readInt();
		if (size > 0)
		{
			StringMap mp = new StringMap();
			for (int a = 0; a < size; a++)
			{
				String tb = in.readUTF2();
				String data = in.readUTF2();
				mp.put(tb, data);
			}
			setOverrideValues(mp);
		}
	}


	/**
	 * Writes the four sections that readState2 reads, in the same order; the override pairs come
	 * from fillOverrides.
	 */
	public void writeState2(CJDataOutputStream out, int version) throws IOException
	{
		ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
		ReportLoader.writeOutput(false, bs1, getViewer().peekPendingResult().getTable(docKey).getParameters());
		byte[] bytes1 = bs1.toByteArray();
		out.writeInt(bytes1.length);
		out.write(bytes1);

		byte[] bytes2 = ReportDocument.buildOdiParams(docKey, getViewer().peekPendingResult().getTable(docKey));
		out.writeInt(bytes2.length);
		out.write(bytes2);

		byte[] bytes3 = ReportDocument.writeTables(getViewer().getParamMap(docKey));
		out.writeInt(bytes3.length);
		out.write(bytes3);

		StringMap mp = new StringMap();
		fillOverrides(mp);
		Iterator i = mp.keySet().iterator();
		out.writeInt(mp.size());

		while (i.hasNext())
		{
			String tb = (String)i.next();
			String data = (String)mp.get(tb);
			out.writeUTF2(tb);
			out.writeUTF2(data);
		}
	}


	/**
	 * Reads the document state in writeDocument's order and overlays the table's parameter values,
	 * then runs sendReport, stops the field context's timer and builds the data sets; last, in the
	 * form environment, it parses the table's form text into dataFilter.
	 */
	public void readDocument(CJDataInputStream in, int version) throws IOException
	{
		ignoreNullData = in.readBoolean();
		currentPath = in.readUTF2();
		layoutMode = in.readInt();
		mode = in.readInt();
		dirty = in.readBoolean();

		{
			// Each list and map is cleared before it is refilled, so nothing from an earlier state
			// remains.
			changeQueue.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				String value = in.readUTF2();
				changeQueue.addEntry(key, value);
			}
		}

		{
			formData.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				int refCount = in.readInt();

				formData.put(key, refCount);
			}
		}

		{
			otherPairs.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String key = in.readUTF2();
				String value = in.readUTF2();
				otherPairs.addEntry(key, value);
			}
		}

		{
			dataTypes.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				PropertyValue pair = new PropertyValue(in, version);
				dataTypes.add(pair);
			}
		}

		{
			outputMap.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				outputMap.put(name, value);
			}
		}

		// entries already known to the table take the table's values
		ParamList slist = viewer.peekPendingResult().getTable(docKey).getParameters();
		if (slist != null)
		{
			int reps = slist.size();
			StringRef value = new StringRef("");
			for (int i = 0; i < reps; i++)
			{
				if (changeQueue.lookup(slist.getEntry(i).name, value))
				{
					changeQueue.updateEntry(slist.getEntry(i).name, slist.getEntry(i).value);
				}
			}
		}

		{
			// A false flag means no name list, so every non-hidden layout is shown.
			boolean b = in.readBoolean();
			if (b)
			{
				extraParams2 = new ObjectList(String.class);
				int size = in.readInt();
				for (int i = 0; i < size; i++)
				{
					extraParams2.add(in.readUTF2());
				}
			}
			else
			{
				extraParams2 = null;
			}
		}

		// Extended data definitions are read by DataSourceSet itself, replacing the previous
		// object.
		controller = new DataSourceSet(in, version);
		{
			attributes2.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				attributes2.put(name, value);
			}
		}
		{
			descriptionMap.clear();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				String name = in.readUTF2();
				String value = in.readUTF2();
				descriptionMap.put(name, value);
			}
		}

		{
			// The field context is present only when its flag is true; otherwise it is dropped.
			boolean b = in.readBoolean();
			if (b)
			{
				extraData = new ScriptContext();
				extraData.attach(this);
				extraData.process(in, version);
			}
			else
			{
				extraData = null;
			}
		}

		sendReport();
		stopTimer();

		{
			// An empty window map gives each cursor a skip count of 1 and no windows.
			buildParams(new StringMap());
		}

		// Form text that fails to parse or is not a type 1 node leaves dataFilter as it was.
		if (Environment.s_beForm && !OZ.isNullOrEmptyText(viewer.peekPendingResult().getTable(docKey).getFormText()))
		{
			String formSource = viewer.peekPendingResult().getTable(docKey).getFormText();
			FormParser parser = new FormParser(formSource);
			try
			{
				FormNode node = parser.parse();
				if (node.getType() == 1)
				{
					dataFilter = (AttributeMap)node;
				}
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


	/**
	 * The order must match readDocument field for field; a change on one side needs the same
	 * change on the other.
	 */
	public void writeDocument(CJDataOutputStream out, int version) throws IOException
	{
		out.writeBoolean(ignoreNullData);
		out.writeUTF2(currentPath);
		out.writeInt(layoutMode);
		out.writeInt(mode);
		out.writeBoolean(dirty);

		{
			int size = changeQueue.size();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2(changeQueue.getEntry(a).name);
				out.writeUTF2(changeQueue.getEntry(a).value);
			}
		}

		{
			// formData values are written as ints, in the map's key order.
			Iterator i = formData.keySet().iterator();
			out.writeInt(formData.size());
			while (i.hasNext())
			{
				String key1 = (String)i.next();
				int refCount = (Integer)formData.get(key1);
				out.writeUTF2(key1);
				out.writeInt(refCount);
			}
		}

		{
			int size = otherPairs.size();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2(otherPairs.getEntry(a).name);
				out.writeUTF2(otherPairs.getEntry(a).value);
			}
		}

		{
			int size = dataTypes.count();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				((PropertyValue)dataTypes.elementAt(a)).writeTo(out, version);
			}
		}

		{
			Iterator i = outputMap.keySet().iterator();
			out.writeInt(outputMap.size());
			while (i.hasNext())
			{
				String key = (String)i.next();
				String value = (String)outputMap.get(key);
				out.writeUTF2(key);
				out.writeUTF2(value);
			}
		}

		if (extraParams2 != null)
		{
			out.writeBoolean(true);
			int size = extraParams2.length();
			out.writeInt(size);
			for (int a = 0; a < size; a++)
			{
				out.writeUTF2((String)extraParams2.elementAt(a));
			}
		}
		else
		{
			out.writeBoolean(false);
		}



		controller.writeTo(out, version);


		{
			Iterator i2 = attributes2.keySet().iterator();
			out.writeInt(attributes2.size());
			while (i2.hasNext())
			{
				String key = (String)i2.next();
				String value = (String)attributes2.get(key);
				out.writeUTF2(key);
				out.writeUTF2(value);
			}
		}

		{
			Iterator i = descriptionMap.keySet().iterator();
			out.writeInt(descriptionMap.size());

			while (i.hasNext())
			{
				String tb = (String)i.next();
				String data = (String)descriptionMap.get(tb);
				out.writeUTF2(tb);
				out.writeUTF2(data);
			}
		}

		if (extraData != null)
		{
			out.writeBoolean(true);
			extraData.process(out, version);
		}
		else
		{
			out.writeBoolean(false);
		}
	}


	/**
	 * Reads the data modules from doc_4sdm<docId>.data; Errors pass through and other failures
	 * become ReportableException.
	 */
	public void loadFromDisk()
	{
		CJDataInputStream in = null;
		try
		{
			String filename = SessionState.current().mainDir + "/docs/" + getTimeout() + "/" + "doc_4sdm" + docId + ".data";
			in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(filename))));
			int version = in.readInt();
			readDataModules(in, version);
		}
		catch (Error e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new ReportableException(e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				in = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


	/**
	 * Writes the data modules in format 1001; failures are reported through ErrorReporter rather
	 * than thrown.
	 */
	public void saveToDisk()
	{
		CJDataOutputStream out = null;
		try
		{
			String filename = SessionState.current().mainDir + "/docs/" + getTimeout() + "/" + "doc_4sdm" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));
			int currentVersion = 1001;
			out.writeInt(currentVersion);
			writeDataModules(out, currentVersion);
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getViewerOptions());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


	/**
	 * Builds a fresh module list sized to the form definitions and fills it from the stream by
	 * form name; the table label and each matching spool entry's label are set to "dummy".
	 */
	private void readDataModules(CJDataInputStream in, int version) throws IOException
	{
		ObjectList dataHolders = getFormDefinitions();
		dataModules = new ObjectList(Protocol.class, dataHolders.size());
		getViewer().peekPendingResult().getTable(docKey).setLabel("dummy");

		int refCount = in.readInt();
		for (int a = 0; a < refCount; a++)
		{
			String name = in.readUTF2();
			// An entry without data is skipped; the others carry a length and their bytes.
			boolean hasData = in.readBoolean();
			if (!hasData)
			{
				continue;
			}

			int length = in.readInt();
			byte[] bytes = new byte[length];
			in.readFully(bytes);

			// attach the module to the data holder of the same name
			for (int d = 0; d < dataHolders.size(); d++)
			{
				// The bytes go to the first form with the same name; a name no form has is read
				// and dropped.
				ServiceDescriptor dh = (ServiceDescriptor)dataHolders.get(d);
				if (dh.getName().equals(name))
				{
					dataModules.set(d, dataManager.getFXDataModule(name, bytes, length, 2, getTimeout(), null, null));
					SpoolSettings mp = getViewer().peekPendingResult().getOdiOptions(docKey).findItem(dh.getName());
					if (mp != null)
					{
						mp.setLabel("dummy");
					}
					break;
				}
			}
		}
	}


	/**
	 * Per form: its name, a presence flag and, when a module exists, its byte length and bytes;
	 * the module list must be set.
	 */
	private void writeDataModules(CJDataOutputStream out, int version) throws IOException
	{
		ObjectList dataHolders = getFormDefinitions();
		out.writeInt(dataHolders.size());
		for (int a = 0; a < dataHolders.size(); a++)
		{
			out.writeUTF2(((ServiceDescriptor)dataHolders.get(a)).getName());
			if (dataModules.get(a) != null)
			{
				out.writeBoolean(true);
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				CJDataOutputStream out2 = new CJDataOutputStream(bs);
				((Protocol)dataModules.get(a)).writeVersioned(out2, version);
				out.writeInt(bs.size());
				bs.writeTo(out);
			}
			else
			{
				out.writeBoolean(false);
			}
		}
	}

	
	/**
	 * Records a changed control in contextMap under the name scripts use for it; nothing happens
	 * while contextMap is null.
	 */
	public void indexItem(ShapeComponent item, int mode)
	{
		if (contextMap != null)
		{
			// nothing is indexed unless one of these mode bits is set
			if ((mode & 0xf) == 0 && (mode & 0xf0000) == 0 && (mode & 0x10000000) == 0)
			{
				return;
			}
			// Mode 15, as the setters pass it, has low bits set and is indexed.
			switch (item.getTypeCode())
			{
				// Cells are not indexed.
				case 44:
					if (!OZ.isNullOrEmptyText(((CellShape)item).getSourceRef()))
					{
					}
					break;
				// A radio button indexes its group by display value; ungrouped buttons are not
				// indexed.
				case 52:
					ChoiceField group = ((RadioButton)item).getGroup();
					if (group != null)
					{
						contextMap.put(group.getDisplayValue(), group);
					}
					break;
				case 81:
					String name = ((ChoiceField)item).getDisplayValue();
					contextMap.put(name, item);
					break;
				// Other control types are indexed by source reference, or by name without one.
				default:
					if (ShapeTypes.isControlType(item.getTypeCode()))
					{
						String ref = ((ShapeControl)item).getSourceRef();
						if (OZ.isNullOrEmptyText(ref))
						{
							ref = item.getName();
						}
						contextMap.put(ref, item);
					}
					break;
			}
		}
	}


	/**
	 * Input filters (component definitions) need saving.
	 */
	public void markPendingUpdate()
	{
		dirtyFlags |= DIRTY_FLAG_STRING;
	}


	/**
	 * Radio groups need saving.
	 */
	public void markPendingRefresh()
	{
		dirtyFlags |= DIRTY_FLAG_LINK;
	}


	/**
	 * Data module changes need saving.
	 */
	public void markPendingLayout()
	{
		dirtyFlags |= DIRTY_FLAG_LAYOUT;
	}


	/**
	 * User globals need saving.
	 */
	public void markUserGlobalsChanged()
	{
		dirtyFlags |= DIRTY_FLAG_USER_GLOBALS;
	}


	/**
	 * Globals need saving.
	 */
	public void markGlobalsChanged()
	{
		dirtyFlags |= DIRTY_FLAG_GLOBALS;
	}


	/**
	 * Saves paramStore to doc_globalvar<docId>.data: version, count, then key, type tag and value
	 * per entry. An empty store deletes the file instead.
	 */
	public void saveGlobalVars()
	{
		dirtyFlags &= ~DIRTY_FLAG_GLOBALS;

		if (paramStore.size() < 1)
		{
			String filename = SessionState.current().mainDir + "/docs/" + getTimeout() + "/" + "doc_globalvar" + docId + ".data";
			File f = new VirtualFile(filename);
			if (f.exists())
			{
				f.delete();
			}
			return;
		}

		CJDataOutputStream out = null;
		try
		{
			String root = SessionState.current().mainDir + "/docs/" + getTimeout();
			String filename = root + "/" + "doc_globalvar" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));

			int currentVersion = 1001;
			out.writeInt(currentVersion);
			out.writeInt(paramStore.size());

			// each value is stored as a type tag followed by its data
			IntIterator keys = paramStore.keySet().iterator();
			while (keys.hasNext())
			{
				int i = keys.next();
				out.writeInt(i);
				Object o = paramStore.get(i);
				if (o == null)
				{
					out.writeInt(0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.Undefined"))
				{
					out.writeInt(-1);
				}
				else if (o instanceof Double)
				{
					out.writeInt(1);
					out.writeDouble((Double)o);
				}
				else if (o instanceof Boolean)
				{
					out.writeInt(2);
					out.writeBoolean((Boolean)o);
				}
				else if (o instanceof String)
				{
					out.writeInt(3);
					out.writeUTF2((String)o);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeNumber"))
				{
					out.writeInt(1);
					out.writeDouble(OZ.parseDoubleLenient(o.toString()));
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeBoolean"))
				{
					out.writeInt(2);
					out.writeBoolean(OZ.compareIgnoreCase(o.toString(), "true") == 0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeString"))
				{
					out.writeInt(3);
					out.writeUTF2(o.toString());
				}
				else
				{
					out.writeInt(0);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getViewerOptions());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


	public void loadGlobalVars()
	{
		dirtyFlags &= ~DIRTY_FLAG_GLOBALS;
		paramStore.clear();

		String filename = SessionState.current().mainDir + "/docs/" + getTimeout() + "/" + "doc_globalvar" + docId + ".data";
		File f = new VirtualFile(filename);
		if (!f.exists())
		{
			return;
		}

		CJDataInputStream in = null;
		try
		{
			in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(filename))));
			int version = in.readInt();
			int size = in.readInt();
			for (int a = 0; a < size; a++)
			{
				int key = in.readInt();
				int type = in.readInt();
				switch (type)
				{
					case -1:
						paramStore.put(key, Undefined.instance);
						break;

					default:
						paramStore.put(key, null);
						break;

					case 1:
						paramStore.put(key, in.readDouble());
						break;

					case 2:
						paramStore.put(key, in.readBoolean());
						break;

					case 3:
						paramStore.put(key, in.readUTF2());
						break;
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getViewerOptions());
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				in = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


	public void saveUserGlobalVars()
	{
		dirtyFlags &= ~DIRTY_FLAG_USER_GLOBALS;

		if (addedValues.size() < 1)
		{
			String filename = SessionState.current().mainDir + "/docs/" + getTimeout() + "/" + "doc_userglobalvar" + docId + ".data";
			File f = new VirtualFile(filename);
			if (f.exists())
			{
				f.delete();
			}
			return;
		}

		CJDataOutputStream out = null;
		try
		{
			String root = SessionState.current().mainDir + "/docs/" + getTimeout();
			String filename = root + "/" + "doc_userglobalvar" + docId + ".data";
			out = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(filename))));

			int currentVersion = 1001;
			out.writeInt(currentVersion);
			out.writeInt(addedValues.size());

			Set<String> keySet = (Set<String>)addedValues.keySet();
			for (String key : keySet)
			{
				out.writeUTF2(key);
				Object o = addedValues.get(key);
				if (o == null)
				{
					out.writeInt(0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.Undefined"))
				{
					out.writeInt(-1);
				}
				else if (o instanceof Double)
				{
					out.writeInt(1);
					out.writeDouble((Double)o);
				}
				else if (o instanceof Boolean)
				{
					out.writeInt(2);
					out.writeBoolean((Boolean)o);
				}
				else if (o instanceof String)
				{
					out.writeInt(3);
					out.writeUTF2((String)o);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeNumber"))
				{
					out.writeInt(1);
					out.writeDouble(OZ.parseDoubleLenient(o.toString()));
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeBoolean"))
				{
					out.writeInt(2);
					out.writeBoolean(OZ.compareIgnoreCase(o.toString(), "true") == 0);
				}
				else if (o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeString"))
				{
					out.writeInt(3);
					out.writeUTF2(o.toString());
				}
				else
				{
					out.writeInt(0);
				}
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(e), getViewer().peekPendingResult().getViewerOptions());
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
				out = null;
			}
			catch (Throwable e)
			{
				;
			}
		}
	}


    public void loadGlobalVars2() {
		this.dirtyFlags &= ~0x01;
		this.addedValues.clear();
		String s = SessionState.current().mainDir + "/docs/" + this.getTimeout() + "/doc_userglobalvar" + this.docId + ".data";
		if (!new VirtualFile(s).exists()) {
			return;
		}
		CJDataInputStream dataInputStream2 = null;
		try {
			dataInputStream2 = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(s))));
			dataInputStream2.readInt();
			final int intValue2 = dataInputStream2.readInt();
			for (int i = 0; i < intValue2; ++i) {
				final String utf = dataInputStream2.readUTF2();
				switch (dataInputStream2.readInt()) {
					case 2: {
						this.addedValues.put(utf, dataInputStream2.readBoolean());
						break;
					}
					case 1: {
						this.addedValues.put(utf, dataInputStream2.readDouble());
						break;
					}
					case 3: {
						this.addedValues.put(utf, dataInputStream2.readUTF2());
						break;
					}
					case -1: {
						this.addedValues.put(utf, Undefined.instance);
						break;
					}
					default: {
						this.addedValues.put(utf, null);
						break;
					}
				}
			}
		}
		catch (Throwable t2) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t2), this.getViewer().peekPendingResult().getViewerOptions());
		}
		finally {
			try {
				if (dataInputStream2 != null) {
					dataInputStream2.close();
				}
			}
			catch (Throwable t) {
				// close failures are ignored
			}
		}
	}


	public void saveSdmData() {
		this.dirtyFlags &= ~0x2000;
		final byte[] buildCudBytes = ReportDocument.buildCudBytes(this);
		if (buildCudBytes == null) {
			final File file = new VirtualFile(SessionState.current().mainDir + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data");
			if (file.exists()) {
				file.delete();
			}
			return;
		}
		CJDataOutputStream dataOutputStream2 = null;
		try {
			dataOutputStream2 = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().mainDir + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data"))));
			dataOutputStream2.writeInt(1001);
			dataOutputStream2.writeInt(buildCudBytes.length);
			dataOutputStream2.write(buildCudBytes);
		}
		catch (Throwable t) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t), this.getViewer().peekPendingResult().getViewerOptions());
		}
		finally {
			try {
				if (dataOutputStream2 != null) {
					dataOutputStream2.close();
				}
			}
			catch (Throwable t2) {
				// close failures are ignored
			}
		}
	}


	public void loadSdmData() {
		this.dirtyFlags &= ~0x2000;
		final String string = SessionState.current().mainDir + "/docs/" + this.getTimeout() + "/doc_sdm_cud" + this.docId + ".data";
		if (!new VirtualFile(string).exists()) {
			return;
		}
		CJDataInputStream dataInputStream2 = null;
		try {
			dataInputStream2 = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
			dataInputStream2.readInt();
			final ObjectList formDefinitions = this.getFormDefinitions();
			if (dataInputStream2.readInt() > 0) {
				final int int1 = dataInputStream2.readInt();
				if (dataInputStream2.readInt() == formDefinitions.size()) {
					for (int i = 0; i < formDefinitions.size(); ++i) {
						if (dataInputStream2.readBoolean()) {
							((Protocol)this.dataModules.elementAt(i)).readVersioned(dataInputStream2, int1);
						}
					}
				}
			}
		}
		catch (Throwable t2) {
			ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(t2), this.getViewer().peekPendingResult().getViewerOptions());
		}
		finally {
			try {
				if (dataInputStream2 != null) {
					dataInputStream2.close();
				}
			}
			catch (Throwable t) {
				// close failures are ignored
			}
		}
	}


    public void saveInputFilters() {
        dirtyFlags &= ~0x0200;
        if (components.count() < 1) {
            File file = new VirtualFile(SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data");
            if (file.exists()) file.delete();
            return;
        }
        CJDataOutputStream stream = null;
        try {
            stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data"))));
            stream.writeInt(1001);
            CJDataOutputStream dataOutputStream;
            int n = 9031;
            stream.writeInt(n);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
            IntObjectMap intObjectMap = new IntObjectMap();
            int n2 = components.count();
            dataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n2);
            for (int i = 0; i < n2; ++i) {
                FormatShape formatShape = (FormatShape)components.get(i);
                dataOutputStream.writeInt(formatShape.getTypeCode());
                formatShape.writeTo(dataOutputStream, intObjectMap, n);
                dataOutputStream.writeBoolean(false);
            }
            stream.writeInt(0);
            stream.writeInt(1);
            stream.writeInt(intObjectMap.size());
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                ShapeComponent.writeProperties((PropertyBag)entryIterator.next().getValue(), stream, n);
            }
            dataOutputStream.flush();
            byteArrayOutputStream.writeTo(stream);
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getViewerOptions());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }


    public void loadInputFilters() {
        dirtyFlags &= ~0x0200;
        components.clear();
        String string = SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_inputfilters" + docId + ".data";
        if (!new VirtualFile(string).exists()) {
            return;
        }
        CJDataInputStream stream = null;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
            stream.readInt();
            int n = stream.readInt();
            IntObjectMap intObjectMap = new IntObjectMap();
            IntHashMap intHashMap = new IntHashMap();
            stream.readInt();
            stream.readInt();
            int n2 = stream.readInt();
            for (int i = 0; i < n2; ++i) {
                IntRef intRef = new IntRef(0);
                PropertyBag propertyBag = ShapeComponent.readProperties(stream, n, intRef, true);
                int n3 = intRef.value;
                intObjectMap.put(propertyBag.getId(), propertyBag);
                intHashMap.put(propertyBag.getId(), n3);
            }
            // link each property bag to its parent by the stored parent id
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                PropertyBag propertyBag = (PropertyBag)entryIterator.next().getValue();
                int n4 = -1;
                if (intHashMap.containsKey(propertyBag.getId())) {
                    n4 = intHashMap.get(propertyBag.getId());
                }
                PropertyBag propertyBag2 = null;
                if (n4 != -1) {
                    propertyBag2 = (PropertyBag)intObjectMap.get(n4);
                }
                if (propertyBag2 != null) {
                    propertyBag.setParent(propertyBag2);
                }
            }
            n2 = stream.readInt();
            if (n2 >= 0) {
                for (int i = 0; i < n2; ++i) {
                    FormatShape formatShape;
                    int n5 = stream.readInt();
                    switch (n5) {
                        case 301: {
                            formatShape = new NumberShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 302: {
                            formatShape = new PatternShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 303: {
                            formatShape = new IntegerShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 304: {
                            formatShape = new RangeShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 305: {
                            formatShape = new TextFormatShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 306: {
                            formatShape = new LabelShape(this, stream, n, intObjectMap);
                            break;
                        }
                        case 307: {
                            formatShape = new BooleanShape(this, stream, n, intObjectMap);
                            break;
                        }
                        default: {
                            throw new ReportableException("invalid comp type : (" + n5 + ")");
                        }
                    }
                    if (stream.readBoolean()) {
                        // the trailing flag is read but not used
                    }
                    components.add(formatShape);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getViewerOptions());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }


    public void saveRadioGroups() {
        dirtyFlags &= ~0x0100;
        if (connectors.count() < 1) {
            File file = new VirtualFile(SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data");
            if (file.exists()) file.delete();
            return;
        }
        CJDataOutputStream stream = null;
        try {
            stream = new CJDataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new VirtualFileOutputStream(SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data"))));
            stream.writeInt(1001);
            CJDataOutputStream dataOutputStream;
            int n = 9031;
            stream.writeInt(n);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
            IntObjectMap intObjectMap = new IntObjectMap();
            int n2 = connectors.count();
            dataOutputStream = new CJDataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(n2);
            for (int i = 0; i < n2; ++i) {
                ChoiceField choiceField = (ChoiceField)connectors.get(i);
                dataOutputStream.writeInt(choiceField.getTypeCode());
                choiceField.writeTo(dataOutputStream, intObjectMap, n);
                dataOutputStream.writeBoolean(false);
            }
            stream.writeInt(0);
            stream.writeInt(1);
            stream.writeInt(intObjectMap.size());
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                ShapeComponent.writeProperties((PropertyBag)entryIterator.next().getValue(), stream, n);
            }
            dataOutputStream.flush();
            byteArrayOutputStream.writeTo(stream);
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getViewerOptions());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }


    public void loadRadioGroups() {
        dirtyFlags &= ~0x0100;
        connectors.clear();
        String string = SessionState.current().mainDir + "/docs/" + getTimeout() + "/doc_radiogroups" + docId + ".data";
        if (!new VirtualFile(string).exists()) {
            return;
        }
        CJDataInputStream stream = null;
        try {
            stream = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(string))));
            stream.readInt();
            int n = stream.readInt();
            IntObjectMap intObjectMap = new IntObjectMap();
            IntHashMap intHashMap = new IntHashMap();
            stream.readInt();
            stream.readInt();
            int n3 = stream.readInt();
            for (int i = 0; i < n3; ++i) {
                IntRef intRef = new IntRef(0);
                PropertyBag propertyBag = ShapeComponent.readProperties(stream, n, intRef, true);
                int n4 = intRef.value;
                intObjectMap.put(propertyBag.getId(), propertyBag);
                intHashMap.put(propertyBag.getId(), n4);
            }
            // link each property bag to its parent by the stored parent id
            EntryIterator entryIterator = intObjectMap.values().iterator();
            while (entryIterator.hasNext()) {
                PropertyBag propertyBag = (PropertyBag)entryIterator.next().getValue();
                int n5 = -1;
                if (intHashMap.containsKey(propertyBag.getId())) {
                    n5 = intHashMap.get(propertyBag.getId());
                }
                PropertyBag propertyBag2 = null;
                if (n5 != -1) {
                    propertyBag2 = (PropertyBag)intObjectMap.get(n5);
                }
                if (propertyBag2 != null) {
                    propertyBag.setParent(propertyBag2);
                }
            }
            n3 = stream.readInt();
            if (n3 >= 0) {
                for (int i = 0; i < n3; ++i) {
                    ChoiceField choiceField;
                    int n6 = stream.readInt();
                    switch (n6) {
                        case 81: {
                            choiceField = new ChoiceField(this, stream, n, intObjectMap);
                            break;
                        }
                        default: {
                            throw new ReportableException("invalid comp type : (" + n6 + ")");
                        }
                    }
                    if (stream.readBoolean()) {
                        // the trailing flag is read but not used
                    }
                    connectors.add(choiceField);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.reportCodeSource(1020070000, 1020070003, ErrorReporter.describe(throwable), getViewer().peekPendingResult().getViewerOptions());
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (Throwable throwable) {
                // close failures are ignored
            }
        }
    }


    public void reindexItems() {
        for (int i = 0; i < children.size(); ++i) {
            ((ShapeLayout)children.get(i)).setPaperIndex(i);
        }
    }


    public void setFilePath(String string) {
        if (!OZ.isNullOrEmptyText(string)) {
            FormParser formParser = new FormParser(string);
            try {
                formParser.parse();
            }
            catch (Throwable throwable) {
                string = "";
            }
        }
        dfData = string;
    }


    public String getFilePath() {
        return dfData;
    }


    public boolean hasFlag(int n) {
        return (settings.flags & n) == n;
    }


    public void applyTo(BufferCommand bufferCommand) {
        String string = getLicense();
        if (!OZ.isNullOrEmptyText(string)) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setFontFamily(string);
        }
        string = getKeywords();
        if (!OZ.isNullOrEmptyText(string)) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setFontStyle(string);
        }
        double d = getZoom();
        if (d != 0.0) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setDashOffset(d);
        }
        if ((d = getRotation()) != 0.0) {
            GraphicsState graphicsState = bufferCommand.getSubCommand();
            if (graphicsState == null) {
                graphicsState = bufferCommand.newSubCommand();
            }
            graphicsState.setScale(d);
        }
    }


    public boolean isStorableProperty(String string) {
        if (OZ.isNullOrEmptyText(string)) {
            return false;
        }
        int n = string.indexOf(46);
        if (n <= 0 || n == string.length() - 1) {
            return false;
        }
        String string2 = string.substring(0, n);
        String string3 = OZ.right(string, string.length() - n - 1);
        if (string2.equals("ozsystem") || string2.equals("repository_agent")) {
            return false;
        }
        if (string2.equals("connection")) {
            String[] arrstring = new String[]{"2dbarcodeurl", "clientcachetype", "compressedform", "datafromserver", "extraparam", "formfromserver", "id", "openfile", "password", "port", "reportname", "server", "servlet", "usewinhttp"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("export")) {
            if (string3.equals("externalmodule")) {
                return false;
            }
            if (string3.equals("filename") && SessionState.current().protectFileName) {
                return false;
            }
        } else if (string2.equals("global")) {
            String[] arrstring = new String[]{"address_updatetype", "concatpage", "inheritparameter", "language", "resourcefile", "sidebar_usetoolbar"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("print")) {
            if (string3.equals("externalmodule") || string3.equals("externalmoduleex")) {
                return false;
            }
        } else if (string2.equals("usercomponent")) {
            if (string3.equals("extraparam")) {
                return false;
            }
        } else if (string2.equals("viewer")) {
            String[] arrstring = new String[]{"allowmultiframe", "childcount", "closeframe", "emptyframe", "externalmodule", "external_functions_path", "extraparam", "imageprogressbar_imagepath", "isframe", "label_dataopr_silent", "mode", "namespace", "ozresource_language", "ozscript_dateopr_silent", "ozscript_stropr_silent", "totalparam", "totalparamseparator", "useimageprogressbar", "useprogressbar", "use_rotate_image_by_orientation", "showsidebar"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        } else if (string2.equals("pdf")) {
            if (string3.equals("filename") && SessionState.current().protectFileName) {
                return false;
            }
        } else if (string2.equals("sidebar")) {
            String[] arrstring = new String[]{"showtree", "showthumbnail", "showrequired", "activeview", "width", "required_visibletype"};
            for (String string4 : arrstring) {
                if (!string3.equals(string4)) continue;
                return false;
            }
        }
        return true;
    }


    public boolean isSet(int n) {
        if (settings.hasValue(n)) {
            return settings.getValue(n);
        }
        return n == 1;
    }

    /** Whether drawn images (signs) of this document are rendered in black and white; colour by default. */
    private boolean monochrome;

    public boolean isMonochrome() {
        return monochrome;
    }

    public void setMonochrome(boolean monochrome) {
        this.monochrome = monochrome;
    }


    public String toBooleanString(int n) {
        if (getViewer().peekPendingResult().getOptions().isNumericFlags()) {
            return OZ.toStringOf(n);
        }
        return this.isSet(n) ? "true" : "false";
    }


    public int toIntValue(Object object) {
        if (object == null || object instanceof Undefined) {
            return getPageCount();
        }
        if (object instanceof Number) {
            return ((Number)object).intValue();
        }
        String string = OZ.optString(null, object, "");
        if (string.equals("SubScreenIgnoreCommand")) {
            return 2;
        }
        int n = string.toLowerCase().indexOf(",ignorecommand");
        if (n > 0) {
            string = string.substring(0, n) + string.substring(n + ",ignorecommand".length());
        }
        if (OZ.compareIgnoreCase(string, "true") == 0) {
            return 1;
        }
        if (OZ.compareIgnoreCase(string, "false") == 0) {
            return 2;
        }
        n = this.indexOfName(string);
        if (n > 0 && (n = this.mapScreen(n)) > 0) {
            return n;
        }
        n = OZ.parseIntLenient(string);
        if (n > 0) {
            return n;
        }
        return getPageCount();
    }


    public int toIntValueWithFlag(Object object, MutableBoolean mutableBoolean) {
        mutableBoolean.value = false;
        if (object == null || object instanceof Undefined) {
            return getPageCount();
        }
        if (object instanceof Number) {
            return ((Number)object).intValue();
        }
        String string = OZ.optString(null, object, "");
        if (string.equals("SubScreenIgnoreCommand")) {
            mutableBoolean.value = true;
            return 2;
        }
        int n = string.toLowerCase().indexOf(",ignorecommand");
        if (n > 0) {
            mutableBoolean.value = true;
            string = string.substring(0, n) + string.substring(n + ",ignorecommand".length());
        }
        if (OZ.compareIgnoreCase(string, "true") == 0) {
            return 1;
        }
        if (OZ.compareIgnoreCase(string, "false") == 0) {
            return 2;
        }
        n = this.indexOfName(string);
        if (n > 0 && (n = this.mapScreen(n)) > 0) {
            return n;
        }
        n = OZ.parseIntLenient(string);
        if (n > 0) {
            return n;
        }
        return getPageCount();
    }


    public int getInt(int n) {
        if (n > 0 && this.lookup.containsValue(-n)) {
            return (Integer)this.lookup.get(-n);
        }
        return this.blockIndex;
    }


	/**
	 * Parses the participant list and numbers the names from 1.
	 */
	private void loadNames()
	{
		blockMap.clear();
		nameList.clear();

		int position = 0;
		if (OZ.isNullOrEmptyText(participants))
		{
			return;
		}

		FormParser reader = new FormParser(participants);
		try
		{
			FormNode root = reader.parse();

			if (root != null && root.getNodeType() == 2)
			{
				int count = ((FormArray) root).size();
				for (int i = 0; i < count; i++)
				{
					FormNode node = ((FormArray) root).get(i);
					if (node == null || node.getNodeType() != 1)
					{
						continue;
					}

					if (((AttributeMap) node).has("name"))
					{
						String name = ((AttributeMap) node).get("name").getValue();
						blockMap.put(name, ++position);
						nameList.add(name);
					}
				}
			}
		}
		catch (Throwable x)
		{
			// a malformed list leaves the names empty
		}
	}


	public String getXml()
	{
		return participants;
	}


	public void setXml(String date)
	{
		this.participants = date;
	}


	public void selectByName(String name)
	{
		loadNames();

		blockIndex = 0;
		if (blockMap.containsKey(name))
		{
			blockIndex = (Integer) blockMap.get(name);
		}
		this.rebuildScreenMap();
	}


	/** Selects the participant this document is shown for. */
	public void setParticipant(String name)
	{
		selectByName(name);
	}


	/** 1-based position of the selected participant, 0 when none is selected. */
	public int userIndex()
	{
		return blockIndex;
	}

	/** key of the current user's value in paramStore (GetUserValue/SetUserValue): the user index */
	public int getUserValueKey()
	{
		return userIndex();
	}


	/** Screen the given participant (1-based) inputs on, from the participant/screen map; 0 if none. */
	public int userLevel(int index)
	{
		return index > 0 && lookup.containsKey(index) ? (Integer) lookup.get(index) : 0;
	}


	/** Name of the selected participant, "" when none is selected. */
	public String currentUser()
	{
		return (blockIndex > 0 && blockIndex <= nameList.size()) ? (String) nameList.get(blockIndex - 1) : "";
	}


	/**
	 * @return the 1-based position of the participant, or 0 if unknown
	 */
	public int indexOfName(String name)
	{
		int index = 0;

		if (blockMap.containsKey(name))
		{
			index = (Integer) blockMap.get(name);
		}
		return index;
	}


	public int mapScreen(int screenIndex)
	{
		if (screenIndex > 0 && lookup.containsValue(Integer.valueOf(screenIndex)))
		{
			return (Integer) lookup.get(screenIndex);
		}
		return settings.getScale();
	}


	public double getScaledValue(int screenIndex)
	{
		return getScale(screenIndex) * getViewer().getZoomFactor();
	}


	public double getScale(int screenIndex)
	{
		if (!pageScales.empty() && screenIndex >= 0 && screenIndex < pageScales.count())
		{
			return pageScales.get(screenIndex);
		}
		return 1.0;
	}


	/**
	 * Replaces the items of this document with copies of the same-labelled items of the given document.
	 * @return label -> index of each replaced item
	 */
	public StringMap mergeFrom(ShapeDocument doc)
	{
		StringMap matchingBlocks = new StringMap();

		StringMap nodes = new StringMap();
		int nodeCount = doc.children.size();
		for (int i = 0; i < nodeCount; i++)
		{
			ShapeLayout node = (ShapeLayout) doc.children.get(i);
			nodes.put(node.getName(), node);
		}

		int nodes2Count = children.size();
		for (int i = 0; i < nodes2Count; i++)
		{
			ShapeLayout srcNode = (ShapeLayout) children.get(i);

			String label = srcNode.getName();
			if (nodes.containsKey(label))
			{
				ShapeLayout dstNode = (ShapeLayout) nodes.get(label);

				dstNode = (ShapeLayout) dstNode.copy();
				dstNode.setOwner(this);
				dstNode.setDocument(this);
				dstNode.setPaperIndex(i);

				dstNode.container = srcNode.container;

				dstNode.attachTo(this);
				children.set(i, dstNode);

				matchingBlocks.put(dstNode.getName(), i);
			}
		}
		return matchingBlocks;
	}


	public static int typeCodeOf(String code)
	{
		int x = 0;
		if (ShapeComponent.idsByTypeName.containsKey(code))
			x = (Integer) ShapeComponent.idsByTypeName.get(code);
		else if (OZ.compareIgnoreCase(code, "None") == 0)
			return 44;
		return x;
	}


	/**
	 * Maps a component type code to its filter bit.
	 */
	public static int codeToFlag(int type)
	{
		int v = 0;
		switch (type)
		{
		case 44:
			v = 8192;
			break;
		case 51:
			v = 256;
			break;
		case 52:
			v = 512;
			break;
		case 53:
			v = 1;
			break;
		case 54:
			v = 2;
			break;
		case 55:
			v = 4;
			break;
		case 57:
			v = 8;
			break;
		case 58:
			v = 16;
			break;
		case 59:
			v = 32;
			break;
		case 60:
			v = 64;
			break;
		case 81:
			v = 1024;
			break;
		case 82:
			v = 128;
			break;
		case 87:
			v = 2048;
			break;
		case 88:
			v = 4096;
			break;
		case 89:
			v = 16384;
			break;
		}
		return v;
	}


	/**
	 * @return the filter bits of the included types minus the ignored ones; -1 when nothing is included
	 */
	public static int parseFilterFlags(String includeList, String ignoreList)
	{
		int includeFlags = -1;

		if (!OZ.isNullOrEmptyText(includeList))
		{
			String[] tokens = StringSplitter.split(",", includeList);
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				int type = typeCodeOf(s);
				if (includeFlags == -1)
				{
					includeFlags = 0;
				}

				includeFlags |= codeToFlag(type);
			}
		}

		if (!OZ.isNullOrEmptyText(ignoreList))
		{
			String[] tokens = StringSplitter.split(",", ignoreList);

			int ignoreFlags = 0;
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				int type = typeCodeOf(s);
				ignoreFlags |= codeToFlag(type);
			}

			includeFlags &= ~ignoreFlags;
		}
		return includeFlags;
	}


	/**
	 * Each required state sets a low bit, its opposite the matching bit shifted by 16.
	 */
	public static int parseStateFlags(String code)
	{
		int stateFlags = 0;

		if (!OZ.isNullOrEmptyText(code))
		{
			String[] tokens = StringSplitter.split(",", code);
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				if (s.indexOf("Empty") >= 0)
				{
					stateFlags |= 1;
				}
				else if (s.indexOf("Nonempty") >= 0)
				{
					stateFlags |= 0x10000;
				}

				if (s.indexOf("Required") >= 0)
				{
					stateFlags |= 2;
				}
				else if (s.indexOf("Optional") >= 0)
				{
					stateFlags |= 0x20000;
				}

				if (s.indexOf("Enable") >= 0)
				{
					stateFlags |= 4;
				}
				else if (s.indexOf("Disable") >= 0)
				{
					stateFlags |= 0x40000;
				}

				if (s.indexOf("Confirmed") >= 0)
				{
					stateFlags |= 8;
				}
				else if (s.indexOf("Unconfirmed") >= 0)
				{
					stateFlags |= 0x80000;
				}

				if (s.indexOf("CurrentRevision") >= 0)
				{
					stateFlags |= 0x100;
				}
				else if (s.indexOf("PreviousRevision") >= 0)
				{
					stateFlags |= 0x1000000;
				}

				if (s.indexOf("CurrentMilestone") >= 0)
				{
					stateFlags |= 0x400;
				}
				else if (s.indexOf("OtherMilestone") >= 0)
				{
					stateFlags |= 0x4000000;
				}

				if (s.indexOf("Highlighted") >= 0)
				{
					stateFlags |= 0x200;
				}
				else if (s.indexOf("Nonhighlighted") >= 0)
				{
					stateFlags |= 0x2000000;
				}
			}
		}
		return stateFlags;
	}


	/**
	 * Builds a Selector string.
	 */
	public static String buildSelector(ShapeDocument context, ReportPage page, String includeList, String ignoreList, String reqStates, int userMode)
	{
		int includeFlags = parseFilterFlags(includeList, ignoreList);
		int stateFlags = parseStateFlags(reqStates);

		StringMap pageFlags = new StringMap();
		TextBuffer script = new TextBuffer();

		ObjectList tmpFields = new ObjectList(ShapeComponent.class);

		if (page != null)
		{
			ShapeState doc = page.document.settings;
			for (int i = 0; i < doc.children.getCount(); i++)
			{
				collectMatches(i, (ShapeDocument) doc.children.item(i), page, tmpFields, pageFlags, includeFlags, stateFlags, userMode);
			}

			collectNames(0, page, tmpFields, script, pageFlags, includeFlags, stateFlags, userMode);

			for (int i = 0; i < doc.children.getCount(); i++)
			{
				collectGroup(i, (ShapeDocument) doc.children.item(i), page, script, pageFlags, includeFlags, stateFlags, userMode);
			}
		}
		else
		{
			collectMatches(-1, context, page, tmpFields, pageFlags, includeFlags, stateFlags, userMode);
			collectNames(-1, page, tmpFields, script, pageFlags, includeFlags, stateFlags, userMode);
			collectGroup(-1, context, page, script, pageFlags, includeFlags, stateFlags, userMode);
		}

		script.appendChar(']');
		return "[" + script.toString();
	}


	/**
	 * Collects the components of the document that pass the type and state filters,
	 * and records the enabled state of radio groups in the given map.
	 */
	private static void collectMatches(int docIndex, ShapeDocument context, ReportPage page, ObjectList tmpFields, StringMap assigned, int includeFlags, int stateFlags, int userMode)
	{
		int count;
		ShapeComponent node;
		int type;
		String name;
		ChoiceField field;
		ShapeControl control;

		boolean bCurrentPage = page != null;
		ObjectList nodes = context.getAllNodes();
		count = nodes.size();

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) nodes.get(i);
			if (!bCurrentPage || node.page == page)
			{
				type = node.getTypeCode();
				if (includeFlags != -1 && (includeFlags & codeToFlag(type)) == 0)
				{
					// the radio button is filtered out, but its group may still be wanted
					if (type == 52)
					{
						field = ((RadioButton) node).getGroup();
						if (field != null && (includeFlags & codeToFlag(81)) != 0)
						{
							name = prefixKey(docIndex, field.getDisplayValue());
							if (!assigned.containsKey(name))
								tmpFields.add(field);

							if (stateFlags != 0)
							{
								if ((stateFlags & 0x40004) != 0)
								{
									boolean bEnabled = ((RadioButton) node).isStateBitSet(userMode);
									if (bEnabled || !assigned.containsKey(name))
										assigned.put(name, bEnabled ? 1 : -1);
								}
								else
									assigned.put(name, 0);
							}
							else
								assigned.put(name, 0);
						}
					}
				}
				else
				{
					switch (type)
					{
					case 44:
						if (OZ.isNullOrEmpty(((CellShape) node).getFieldName()))
						{
							break;
						}
						if (stateFlags != 0)
						{
							if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != OZ.isNullOrEmptyText(((CellShape) node).getText()))
								break;
							if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (((CellShape) node).findNamedCell() == null))
								break;

							if ((stateFlags & 0x4000400) != 0)
							{
								UserProfile cell = ((CellShape) node).findNamedCell();
								if ((((stateFlags & 0x400) != 0)) != (!(cell != null && cell.level != context.getPager().level)))
									break;
							}
						}
						tmpFields.add(node);
						break;
					case 51:
					case 88:
						control = (ShapeControl) node;
						if (stateFlags != 0)
						{
							if ((stateFlags & 0x40004) != 0 && ((stateFlags & 4) != 0) != control.isStateBitSet(userMode))
								break;
							if ((stateFlags & 0x2000200) != 0 && ((stateFlags & 0x200) != 0) != control.page.isHighlighted(control))
								break;
						}
						tmpFields.add(node);
						break;
					case 52:
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 89:
						control = (ShapeControl) node;

						if (type == 52)
						{
							field = ((RadioButton) control).getGroup();
							if (field != null)
							{
								name = prefixKey(docIndex, field.getDisplayValue());
								if (!assigned.containsKey(name))
								{
									if ((includeFlags & codeToFlag(81)) != 0)
										tmpFields.add(field);

									assigned.put(name, 0);
								}
							}
						}

						if (stateFlags != 0)
						{
							if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != ((control.getFlags2() & 1) != 0))
								break;
							if ((stateFlags & 0x20002) != 0 && ((stateFlags & 2) != 0) != control.isPermissionBitSet(userMode))
								break;
							if ((stateFlags & 0x40004) != 0)
							{
								boolean bEnabled = control.isStateBitSet(userMode);
								if (type == 52)
								{
									field = ((RadioButton) control).getGroup();
									if (field != null)
									{
										name = prefixKey(docIndex, field.getDisplayValue());

										if (bEnabled || !assigned.containsKey(name) || (Integer) assigned.get(name) == 0)
											assigned.put(name, bEnabled ? 1 : -1);
									}
								}

								if ((stateFlags & 4) != 0 != bEnabled)
									break;
							}

							if ((stateFlags & 0x80008) != 0 && ((stateFlags & 8) != 0) != ((control.getFlags2() & 8) != 0))
								break;

							if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (control.findNamedCell() == null))
								break;

							if ((stateFlags & 0x4000400) != 0)
							{
								UserProfile cell = control.findNamedCell();
								if ((((stateFlags & 0x400) != 0)) != (!(cell != null && cell.level != context.getPager().level)))
									break;
							}

							if ((stateFlags & 0x2000200) != 0 && ((stateFlags & 0x200) != 0) != control.page.isHighlighted(control))
								break;
						}
						tmpFields.add(node);
						break;
					default:
						break;
					}
				}
			}
		}
	}


	/**
	 * Appends the names of the collected components; groups go through collectEntry.
	 */
	private static void collectNames(int docIndex, ReportPage page, ObjectList tmpFields, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		int count = tmpFields.size();
		ShapeComponent node;
		String name;

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) tmpFields.get(i);

			switch (node.getTypeCode())
			{
			case 44:
				name = ((CellShape) node).getFieldName();
				if (OZ.isNullOrEmpty(name))
				{
					break;
				}

				appendName(sb, name);
				break;
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
			case 82:
			case 87:
			case 88:
			case 89:
				name = ((ShapeControl) node).getFieldName();
				if (OZ.isNullOrEmpty(name))
				{
					// Use connect label
					name = ((ShapeControl) node).getLabel();
				}
				if (OZ.isNullOrEmpty(name))
				{
					break;
				}

				appendName(sb, name);
				break;
			case 81:
				collectEntry(prefixKey(docIndex > -1 ? node.document.docId : docIndex, ((ChoiceField) node).getDisplayValue()), (ChoiceField) node, page, sb, pageFlags, includeFlags, stateFlags, userMode);
				break;
			default:
				break;
			}
		}
	}


	private static void collectGroup(int docIndex, ShapeDocument context, ReportPage page, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		// groups not met on a page are added only when no page is given
		if (page == null && (includeFlags & 0x400) != 0)
		{
			ObjectList groups = context.getGroups();

			ChoiceField field;
			String name;

			for (int i = 0; i < groups.size(); i++)
			{
				field = (ChoiceField) groups.get(i);

				name = prefixKey(docIndex, field.getDisplayValue());

				if (!pageFlags.containsKey(name))
					collectEntry(name, field, page, sb, pageFlags, includeFlags, stateFlags, userMode);
			}
		}
	}


	/**
	 * Appends the group name if the group passes the state filters.
	 */
	private static void collectEntry(String entryKey, ChoiceField field, ReportPage page, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		boolean bCollectedPass = page != null;
		String name = field.getDisplayValue();

		int fieldSetResult = 0;

		if (bCollectedPass)
		{
			if (!pageFlags.containsKey(entryKey))
				return;

			fieldSetResult = (Integer) pageFlags.get(entryKey);
		}

		if (stateFlags != 0)
		{
			if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != ((field.getSelectionFlags() & 1) != 0))
				return;

			if ((stateFlags & 0x20002) != 0 && ((stateFlags & 2) != 0) != field.isRowSetBit(userMode))
				return;

			if ((stateFlags & 0x40004) != 0)
			{
				if (!bCollectedPass && pageFlags.containsKey(entryKey))
				{
					fieldSetResult = (Integer) pageFlags.get(entryKey);
				}

				if ((stateFlags & 4) != 0 != fieldSetResult > 0)
					return;
			}

			if ((stateFlags & 0x80008) != 0 && ((stateFlags & 8) != 0) != ((field.getSelectionFlags() & 8) != 0))
				return;

			if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (field.getSelectedProfile() == null))
				return;

			if ((stateFlags & 0x4000400) != 0)
			{
				UserProfile cell = field.getSelectedProfile();
				if (((stateFlags & 0x400) != 0) != (!(cell != null && cell.level != field.document.getPager().level)))
					return;
			}

			if ((stateFlags & 0x2000200) != 0)
			{
				RadioButton rb;
				int i;
				ObjectList nodes;

				nodes = field.getItems();

				boolean bMatch = false;

				// at least one button of the group must match
				for (i = 0; i < nodes.count(); i++)
				{
					rb = (RadioButton) nodes.item(i);

					ReportPage p = rb.page;
					if (!bCollectedPass || p == page)
					{
						if ((stateFlags & 0x200) != 0 != (!p.isHighlighted(rb)))
						{
							bMatch = true;
							break;
						}
					}
				}
				if (!bMatch)
					return;
			}
		}

		appendName(sb, name);
	}


	private static void appendName(TextBuffer sb, String name)
	{
		if (sb.length() > 0)
			sb.appendChar(',');
		sb.append(AttributeMap.quote(name));
	}


	private static String prefixKey(int docIndex, String name)
	{
		if (docIndex > -1)
		{
			return docIndex + "%4rt@#_" + name;
		}
		return name;
	}


	public void writeProperties()
	{
		cachedProfile = null;

		AttributeTable rev = viewer.getPageData(docKey);
		ObjectList nodes = getAllNodes();
		int count = nodes.size();

		StringRef imported = new StringRef("");

		ShapeComponent node;

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) nodes.get(i);

			switch (node.getTypeCode())
			{
			case 44:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
			case 82:
			case 87:
			case 88:
			case 89:
				rev.applyCell((CellShape) node, rev.version, imported);
				break;
			default:
				break;
			}
		}

		// now go through groups as well
		nodes = getGroups();
		count = nodes.size();

		ChoiceField ochoice;

		for (int i = 0; i < count; i++)
		{
			ochoice = (ChoiceField) nodes.get(i);
			rev.applyGroup(ochoice, rev.version, imported);
		}
	}


	/**
	 * Rebuilds the mapping between participant indexes and screen indexes.
	 */
	public void rebuildScreenMap()
	{
		this.lookup.clear();
		cachedProfile = null;

		if (this.settings.fontTree != null && this.settings.fontTree.getNodeType() == 2)
		{
			FormArray block = (FormArray) this.settings.fontTree;

			int bindIndex = 0, screenIndex = 0;
			int count = block.size();

			for (int i = 0; i < count; i++)
			{
				bindIndex = screenIndex = 0;

				FormNode view = block.get(i);
				if (view == null || view.getNodeType() != 1)
				{
					continue;
				}

				FormNode binding = ((AttributeMap) view).find("ozsystem.participant");
				if (binding != null)
				{
					bindIndex = indexOfName(binding.getValue());
				}

				FormNode screen = ((AttributeMap) view).find("ozsystem.screenindex");
				if (screen != null)
				{
					screenIndex = OZ.parseIntLenient(screen.getValue());
				}

				if (bindIndex > 0 && screenIndex > 0)
				{
					lookup.put(bindIndex, screenIndex);
					lookup.put(-screenIndex, bindIndex);
				}
			}

			if (blockIndex > 0 && settings.getScale() > 0)
			{
				lookup.put(blockIndex, settings.getScale());
				lookup.put(-settings.getScale(), blockIndex);
			}
		}
	}


	public void stopTimer()
	{
		if (this.extraData != null)
		{
			this.extraData.stop();
		}
	}


	public void previousPage()
	{
		settings.checkInterrupt();
	}


	public void nextPage()
	{
		settings.checkCancelled();
	}


	/** Shapes selected (given the input focus) in this document. */
	public ObjectList selectedShapes = new ObjectList(ShapeComponent.class);

	public void clearSelection()
	{
		selectedShapes.clear();
	}

	/** Gives up the input focus: no shape of the document stays selected. */
	public void releaseFocus()
	{
		clearSelection();
	}

	/** Events registered to run at a later point, by qualified script name, with their event ids. */
	public final java.util.Map<String, Integer> registeredEvents = new java.util.LinkedHashMap<String, Integer>();

	public void registerEvent(String qualifiedName, int eventId)
	{
		registeredEvents.put(qualifiedName, eventId);
	}

	/** Selects a shape for the participant slot (flags) the caller acts for; a shape is listed once. */
	public void select(ShapeComponent shape, int slot)
	{
		if (!selectedShapes.contains(shape))
			selectedShapes.add(shape);
	}


	public void setFocused(boolean bLocked)
	{
		this.locked = bLocked;
	}


	public boolean isFocused()
	{
		return this.locked;
	}


	public boolean isSelected()
	{
		return this.closing;
	}


	public void setSelected(boolean bClosing)
	{
		this.closing = bClosing;
	}


	/** The name under which the document's scripts are registered (OZScript.&lt;name&gt;...): the document name. */
	public String getScriptBase()
	{
		return getName();
	}


	public String qualify(String text)
	{
		return escapeScriptName(String.format("OZScript.%s.%s", getScriptBase(), text));
	}


    /** document-wide layout switches read by ShapeLayout */
    public static class LayoutSwitches { public boolean printEmptyRow; public boolean flowNodes; public boolean bottomAligned; }
    public final LayoutSwitches subdataList = new LayoutSwitches();
    public final LayoutSwitches widgets = subdataList;
    /** the exporter the document is being exported through; null while viewed */
    public Object exportTarget;
    private int cacheSize;
    private boolean textToNumbers;
    public void setCacheSize(int n) { cacheSize = n; }
    public int getCacheSize() { return cacheSize; }
    public boolean convertsTextToNumbers() { return textToNumbers; }
    public void setConvertsTextToNumbers(boolean b) { textToNumbers = b; }
    /** lays the document out again */
    public void refreshLayout() { update(); }
    /** the revision level (session) an ordinal was recorded in: the current pager level */
    public int getSessionFor(int ordinal) { return viewer == null ? 0 : getPager().level; }

    // Where and when the document was filled in (kept with the saved viewer state).
    private long locationTime;
    private String address = "";
    private double latitude, longitude;
    public void setLocation(long time, String address, double latitude, double longitude) {
        this.locationTime = time; this.address = address == null ? "" : address; this.latitude = latitude; this.longitude = longitude;
    }
    public long getTime() { return locationTime; }
    public String getAddress() { return address; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    /** character encoding of the report's texts (viewer option) */
    private String encoding = "";
    public void setEncoding(String encoding) { this.encoding = encoding == null ? "" : encoding; }
    public String getEncoding() { return encoding; }
    /** the report keeps its own page size: the viewer's fit-to-window option is not applied to it */
    private boolean fixedSize;
    public boolean isFixedSize() { return fixedSize; }
    public void setFixedSize(boolean fixedSize) { this.fixedSize = fixedSize; }

    /** Defines the script event parts (setScriptEvent) in their context. */
    public void runScriptEvents() { pendingReport = runScriptParts(pendingReport); }

    /** Defines the script field parts (setScriptField) in their context. */
    public void runScriptFields() { extraData = runScriptParts(extraData); }

    // As update() does: a context that cannot be prepared is dropped (null is returned).
    private ScriptContext runScriptParts(ScriptContext context) {
        if (context == null) return null;
        try {
            String script = context.getScript();
            if (!OZ.isNullOrEmpty(script)) {
                if (!context.prepare()) return null;
                context.run(script, getScriptObject(true), getTemplateObject(true));
            }
        } catch (Throwable e) {
            OzException.printStackTrace_Debug(e);
        }
        return context;
    }
}
