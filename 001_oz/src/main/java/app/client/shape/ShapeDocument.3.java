package app.client.shape;

import common.io.CJDataInputStream;
import common.io.StreamException;
import common.io.vfs.VirtualFileInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;

import app.core.BarcodeException;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataManager;
import oz.client.canvas.PageRenderer;
import oz.client.data.MissingDataException;
import oz.client.data.Observer;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.client.shape.cmd.OZCReportTemplateCmd;
import oz.datamodule.ParamList;
import oz.cell.DataItem;
import oz.cell.StringValue;
import oz.cell.ValueBuffers;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;
import oz.util.TextBuffer;
import oz.util.attributes.AttributeMap;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.ReportState;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.Undefined;

public class ShapeDocument extends ShapeContext implements Observer {

    public ShapeState settings;
    public int docId;
    public String docKey;
    public PrefetchShape dataGroup = null;

    private boolean ignoreNullData;
    private boolean checkRequired;
    private ShapeAttributes2 layoutSettings;
    private SortableDataSet mainParams;
    private SortableDataSet auxParams;
    private SortableDataSet extraParams;
    private ParamList changeQueue = new ParamList();
    private ParamList otherPairs = new ParamList();
    private ObjectList dataTypes = new ObjectList(DataItem.class);
    private StringMap formData = new StringMap();
    private ObjectList elements;
    public DataSourceSet controller;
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
    private boolean hasSubReports;
    ScriptContext extraData;
    private ScriptContext pendingReport;
    private Scriptable scope = null;
    private ScriptContext scriptRunner = null;
    private StringMap outputMap = new StringMap();
    private StringMap cache = new StringMap();
    private String dfData;
    public AttributeMap layout;
    public IntHashMap indexMap;
    private String participants = "";
    public FloatArray bindings = new FloatArray();
    private StringMap cachedFields;

    public StringMap contextMap = null;

    @Override
    public boolean applyOption(String optionName, String optionValue) {
        if (super.applyOption(optionName, optionValue)) return true;

        if (optionName.equals("TITLE")) {
            // Most options are applied only before settings are initialized, so later option
            // passes cannot override them. Several also apply only to document id 0.
            if (settings.initialized == false) {
                applyLock(optionValue);
            }
        } else if (optionName.equals("REPORT_SCRIPT_OPTION")) {
            options.put("REPORT_SCRIPT_OPTION", optionValue);
        } else if (optionName.equals("IGNORENULLDATA")) {
            ignoreNullData = (OZ.compareIgnoreCase(optionValue, "true") == 0);
        } else if (optionName.equals("DISPLAYNAME")) {
            if (settings.initialized == false) {
                // The display name is used only when no title has been set yet, so an explicit
                // title wins.
                if (viewer.peekPendingResult().lookup(docKey).getTitle().length() == 0)
                    viewer.peekPendingResult().lookup(docKey).setTitle(optionValue);
            }
        } else if (optionName.equals("REPORTTYPE")) {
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
                // A true value sets both bits 1 and 256; a false value leaves any bits already
                // set. Bits are only ever added here, never cleared.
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
            if (OZ.compareIgnoreCase(optionValue, "true") == 0) {
                if (settings.initialized == false && this.docId == 0)
                    settings.addOption(4096);
            }
        } else if (optionName.equals("DFDATA")) {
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

    public void putFieldValue(String fieldName, String fieldValue) {
        fieldName = fieldName.toLowerCase();
        // Field names are lowercased before the check and the store, so lookups do not depend on
        // case.
        if (!isStorableProperty(fieldName)) {
            return;
        }
        attributes.put(fieldName, fieldValue);
    }

    public void setParameters(StringMap params, boolean hasSubReports) {
        this.overrides = params;
        this.hasSubReports = hasSubReports;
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

    public void applyParameterValues(StringMap params) {
        cachedFields = null;
        ObjectList formDefs = getFormDefinitions();
        for (int iForm = 0; iForm < formDefs.size(); ++iForm) {
            ServiceDescriptor descriptor = (ServiceDescriptor)formDefs.get(iForm);
            ParamList entries = descriptor.bindings;
            for (int i = 0; i < entries.size(); ++i) {
                String key = descriptor.getName() + ',' + entries.getEntry(i).name;
                if (params.containsKey(key)) {
                    String paramValue = (String)params.get(key);
                    // If updating an existing entry fails, the entry is added instead.
                    if (!entries.updateEntry(entries.getEntry(i).name, paramValue)) {
                        entries.addEntry(entries.getEntry(i).name, paramValue);
                    }
                }
            }
            //noinspection LoopStatementThatDoesntLoop
            for (;;) {
                SortableDataSet dataSet = findParam(descriptor.getName(), "OZParam");
                if (null == dataSet) {
                    break;
                }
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
                        boolean changed = false;
                        try {
                            changed = !dataSet.getString(0, i).equals(paramValue);
                        } catch (MissingDataException mde) {
                            // numeric field types: an empty value counts as unchanged
                            switch (dataSet.getFieldType(i)) {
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
                            value = ValueBuffers.createByType(1, dataSet.getFieldType(i));
                            // The change flag is cleared before the value is filled and stored,
                            // and the layout is marked as pending so it is rebuilt with the new
                            // parameter.
                            value.setChanged(false);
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

    public void scaleShapes(double width, double height, int shapeIndex) {
        // An index of -1 scales every shape; any other index scales only that one shape.
        if (shapeIndex == -1) {
            for (int i = 0; i < shapeList.size(); i++) {
                ShapeLayout shape = (ShapeLayout) ((ShapeLayout) shapeList.get(i));
                shape.setPosX(shape.getPosX() * width);
                shape.setPosY(shape.getPosY() * height);
                shape.setExtentX(shape.getExtentX() * width);
                shape.setExtentY(shape.getExtentY() * height);
            }
        } else {
            ShapeLayout shape = (ShapeLayout) ((ShapeLayout) shapeList.get(shapeIndex));
            shape.setPosX(shape.getPosX() * width);
            shape.setPosY(shape.getPosY() * height);
            shape.setExtentX(shape.getExtentX() * width);
            shape.setExtentY(shape.getExtentY() * height);
        }
    }

    public double computeMaxHeight(ObjectList objectList, ShapeLayout shape) {
        double d = 0.0D;
        for (int i = 0; i < objectList.size(); i++) {
            BaseBand in = (BaseBand) objectList.get(i);
            if (in != null) {
                double d1 = 0.0D;
                // A band of type 4 or 75 with a fixed title also counts the height of its matching
                // title sub-band.
                if ((in.getBandType() == 4 || in.getBandType() == 75) && ((DataBandShape) in).isFixedTitle()) {
                    ObjectList list = shape.getSubBands();
                    if (list != null) {
                        for (int k = 0; k < list.size(); k++) {
                            BaseBand band2 = (BaseBand) list.get(k);
                            if (band2.getParent().equals(in.getTitle())) {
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
            // Only bands whose types are not in this list count toward the maximum height.
            switch (band.getBandType()) {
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

    public boolean fitsWithin(double maxHeight) {
        for (int i = 0; i < shapeList.size(); i++) {
            double totalHeight = 0.0;
            ShapeLayout shape = (ShapeLayout) shapeList.get(i);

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

            ObjectList subBands = shape.getFlowNodes();
            double maxBandHeight = computeMaxHeight(subBands, shape);

            // Fails as soon as any layout's header, footer and detail heights, plus its tallest
            // flow band, exceed the limit.
            if (maxHeight < totalHeight + maxBandHeight) {
                return false;
            }
        }

        return true;
    }

    public void renderPage(ReportPage page) {
        if (dataGroup == null) {
            return;
        }
        int pageNum = page.getPageNumber();

        // Page numbers count from 1; a page number of 0 or less would give a negative seek offset
        // below, so such pages are skipped.
        if (pageNum < 1) return;

        if (pendingReport == null) {
            pendingReport = new ScriptContext();
            pendingReport.attach(this);
        }
        try {
            String msg = pendingReport.getMessage();
            if (!OZ.isNullOrEmpty(msg)) {
                // If the page script cannot be prepared, the context is dropped so the next page
                // builds a fresh one instead of reusing a broken one.
                if (pendingReport.prepare() == false) {
                    pendingReport = null;
                    return;
                }
                pendingReport.run(msg, this.getScriptObject(true), this.getDepth(true));
            }
        } catch (Throwable s) {
            BarcodeException.printStackTrace_Debug(s);
        }
        // Seeking, picking the first layout and rendering run under one lock, so two pages
        // rendered at once cannot interleave reads from the same buffer.
        synchronized (lock) {
            try {
                // keeps the IOException handler below reachable for the compiler
                if (false) {
                    throw (IOException) null;
                }
                // Moves the shared buffer to this page's chunk: base offset limit plus chunkSize
                // times (pageNum - 1), so page 1 starts at limit and page 3 at limit + 2 *
                // chunkSize. This must happen inside the lock because the buffer position is
                // shared by every caller.
                dataGroup.buffer.seek(dataGroup.count, dataGroup.limit + dataGroup.chunkSize * (pageNum - 1), true);
                ShapeLayout layout = (ShapeLayout) shapeList.get(0);
                PageRenderer renderer = new PageRenderer(null, page.context.settings.properties, false, page.context.getDepth(), page.context.settings.styleMask, page.context.getScale());
                BandLayoutTask task = new BandLayoutTask();
                task.owner = this;
                try {
                    // Any failure while laying out one page is swallowed, so the renderer below is
                    // still flushed and the lock is released normally.
                    layout.render(page, renderer, task);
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

    public void setScriptField(String name, String value) {
        if (extraData == null) {
            extraData = new ScriptContext();
            extraData.attach(this);
        }
        extraData.set(name, value);
    }

    public void setScriptEvent(String name, String value) {
        if (pendingReport == null) {
            pendingReport = new ScriptContext();
            pendingReport.attach(this);
        }
        pendingReport.set(name, value);
    }

    public Scriptable getScriptObject(boolean fromPage) {
        ScriptContext sc = getActiveScripts();

        // The scope object belongs to one script context; when the active context changes, the old
        // scope is dropped and a new global object is built from the new context.
        if (scope != null && scriptRunner != sc) scope = null;

        if (scope == null) {
            scriptRunner = sc;
            scope = sc.engine.newObject(sc.globalScope, "ZSORVGlobal", new Object[]{viewer.viewer});
        }
        return scope;
    }

    @Override
    protected String getCommandName() {
        return "OZCReportTemplateCmd";
    }

    public double toPoints(double val) {
        if (dirty) {
            if (mode == 4) {
                // Mode 4 treats values as centimetres: multiplying by 0.3937 converts to inches
                // and by 72 converts to points, so 2.54 becomes 72. The conversion only applies
                // when SCRIPTBYMAPMODE is true.
                return val * 0.39370078740157477D * 72;
            } else if (mode == 5) {
                // Mode 5 treats values as inches, so 1 becomes 72 points.
                return val * 72d;
            }
        }
        return val;
    }

    public double fromPoints(double points) {
        if (dirty) {
            if (mode == 4) {
                // This is the inverse of toPoints: points / 72 * 2.54 gives centimetres, so 72
                // becomes 2.54.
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

    public boolean hasFlags(int bits) {
        // True only when every requested bit is set for the calling thread.
        return (getEventFlags() & bits) == bits;
    }

    public ScriptContext getActiveScripts() {
        ScriptContext scripts = getCachedScripts();
        // A cached context is only reused on the thread that created it; on any other thread the
        // document scripts are used instead.
        if (scripts == null || scripts.threadId != Thread.currentThread().getId()) {
            scripts = loadScripts();
        }
        return scripts;
    }

    public boolean hasScripts() {
        if (extraData == null) return false;
        return extraData.isActive();
    }

    public ScriptContext loadScripts() {
        if (extraData == null) {
            // all session flags of 0x401110 must be set to load the document scripts
            if ((SessionState.current().flagMask & 0x401110) == 4198672) {
                loadGlobalVars2();
                loadGlobalVars();
                CJDataInputStream in = null;
                try {
                    in = new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(SessionState.current().serverRoot + "/docs/" + this.getTimeout() + "/doc_4script" + this.docId + ".data"))));
                    int codeLength = in.readInt();
                    readDocument(in, codeLength);
                } catch (Error se) {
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
            // A context that exists but is not loaded yet, including the empty one set after a
            // failed load, is prepared here before it is returned.
            if (extraData.loaded == false) extraData.prepare();
        }
        return extraData;
    }

    public ScriptContext getCachedScripts() {
        return pendingReport;
    }

    public int getEventFlags() {
        long id = Thread.currentThread().getId();
        // Event flags are stored per thread id, so each rendering or script thread sees its own
        // flags; a thread that has none reads 0.
        Integer flags = settings.preFlight.get(id);
        if (flags == null) {
            flags = 0;
        }
        return flags;
    }

    public void setEventFlags(int flags) {
        long id = Thread.currentThread().getId();
        settings.preFlight.put(id, flags);
    }

    public IntList getThreadState() {
        long id = Thread.currentThread().getId();
        return settings.postFlight.get(id);
    }

    public void setThreadState(IntList state) {
        long id = Thread.currentThread().getId();
        settings.postFlight.put(id, state);
    }

    public void setThreadFlag(int flag) {
        long id = Thread.currentThread().getId();
        IntList st = settings.postFlight.get(id);
        if (st == null) {
            st = new IntList();
            settings.postFlight.put(id, st);
        }
        st.add(flag);
    }

    public void popThreadState() {
        long id = Thread.currentThread().getId();
        IntList st = settings.postFlight.get(id);
        // Popping from an empty or missing stack does nothing.
        if (st != null && st.count() > 0) {
            st.pop();
        }
    }

    public String getThreadString() {
        long id = Thread.currentThread().getId();
        return settings.deferred.get(id);
    }

    public void setThreadString(String s) {
        long id = Thread.currentThread().getId();
        settings.deferred.put(id, s);
    }

    public ObjectList getThreadBuffer() {
        long id = Thread.currentThread().getId();
        return settings.observers.get(id);
    }

    public void appendThreadBuffer(String value) {
        long id = Thread.currentThread().getId();
        ObjectList buffer = settings.observers.get(id);
        if (buffer == null) {
            buffer = new ObjectList(String.class);
            settings.observers.put(id, buffer);
        }
        buffer.add(value);
    }

    public void clearThreadBuffer() {
        long id = Thread.currentThread().getId();
        ObjectList buffer = settings.observers.get(id);
        if (buffer != null && buffer.length() > 0) {
            buffer.clear();
        }
    }

    public int checkEventAllowed(int bits) {
        int flags = getEventFlags();
        // A thread with no event flags set, which reads as 0, is not restricted at all.
        if (flags == 0) return flags;
        if ((flags & bits) == 0) {
            // At least one of the requested bits must be present in the current thread's flags.
            OZ.throwError(1003, "function is denied in this event");
        }
        return flags;
    }

    public int checkEventDenied(int bits) {
        int flags = getEventFlags();
        if (flags == 0) return flags;
        // Fails if any of the requested bits is set for the current thread.
        if ((flags & bits) != 0) {
            OZ.throwError(1003, "function is denied in this event");
        }
        return flags;
    }

    public static String escapeScriptName(String key) {
        // Every character in this set is replaced with '_'. The loop below then writes any
        // remaining character outside printable ASCII (33 to 126) as a 4-digit hex escape, so "a
        // b" becomes "a_b".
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
                buffer.append(TextUtil.hexEscape(c, 4));
            }
        }

        return buffer.toString();
    }

    public Object getFieldData(RecordSource source, int fieldIndex, StringValue value, String expectedType, StringRef refValue) {
        refValue.valid = true;
        String funcName = String.format("OZScript.%s.%s.%s.GetFieldData", new Object[] {
                source.getDataName(),
                source.getSourceName(),
                value.getDisplayText() });
        StringMap map = cache;
        ScriptContext sc = getCachedScripts();
        // On a thread other than the cached context's own, results go into outputMap instead of
        // cache, so values from different threads are kept apart.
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
        // Outside the API, and when called from neither the event thread nor the context's own
        // thread, the script runs on the event thread and this call waits for it to finish.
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
        // The result is read from the context after the task has run; if invokeAndWait was
        // interrupted or failed, this may still hold an earlier result.
        return sc.result;
    }

    public String invokeScriptShim(String funcName, String param1, String scopeId, String param3) {
        String cmdName = "";

        // The registry shim only compiles the handler; it returns "true" when compilation reports
        // success and "" otherwise.
        if (funcName.equals("registry_shim")) {
            if (OZ.isNullOrEmptyText(param1)) return cmdName;
            String result;
            ScriptContext sc = loadScripts();
            if (sc == null) return cmdName;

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
        } else if (stringTable.has(2230017)) {
            cmdName = stringTable.getString(2230017);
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
        Object data = sc.result;
        // Undefined and null script results both become "", so callers always get a non-null
        // string.
        if (data instanceof Undefined) result = "";
        else if (data != null) result = data.toString();
        else result = "";
        return result;
    }

    public String invokeScriptCallback(boolean forPrint, String callback, ReportState state) {
        String cmdName;
        if (stringTable.has(2230028)) {
            cmdName = stringTable.getString(2230028);
        } else {
            // Without a callback entry in the string table, the label text is returned unchanged.
            return state.labels.text;
        }
        if (cmdName.length() == 0) {
            // An entry that is present but empty gives the literal text "null", not the label
            // text.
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
        // A null result gives "null", while an undefined result falls back to the label text.
        if (data == null) {
            result = "null";
        } else if (data instanceof Undefined) {
            result = state.labels.text;
        } else {
            result = data.toString();
        }
        return result;
    }

}
