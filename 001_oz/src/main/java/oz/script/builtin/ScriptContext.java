package oz.script.builtin;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntList;
import app.core.LongTreeMap;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeDocument;

import ozc.org.mozilla.javascript.Context;
import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.RhinoException;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.ScriptableObject;

/**
 * JavaScript (Rhino) context of a document. It holds the named script parts of the document
 * (set, merged and written with the document), the Rhino context and global scope they run in,
 * the result of the last call, and the functions queued for later calls by slot
 * ({@link TemplateRunner}).
 * <p>
 * A Rhino context belongs to the thread that entered it; threadId records that thread so callers
 * can hand work from other threads over to it.
 */
public class ScriptContext {
    /**
     * Host objects (the command classes of oz.client.shape.cmd and oz.client.shape.chart.cmd and
     * the script objects of oz.application.script.scriptobj) that the document and scripts create
     * by class name.
     */
    private static final String[] HOST_CLASSES = {
        "oz.application.script.scriptobj.ZSORVGlobal",
        "oz.application.script.scriptobj.ZSOLocationObject",
        "oz.application.script.scriptobj.ZSOAddressObject",
        "oz.application.script.scriptobj.ZSODrawingContext",
        "oz.application.script.scriptobj.ZSOSDMMaker",
        "oz.application.script.scriptobj.ZSOSDMMakerDataSet",
        "oz.client.shape.cmd.OZBarcodeScanFilterCmd",
        "oz.client.shape.cmd.OZCArrowCmd",
        "oz.client.shape.cmd.OZCAttachmentButtonCmd",
        "oz.client.shape.cmd.OZCBandCmd",
        "oz.client.shape.cmd.OZCButtonCmd",
        "oz.client.shape.cmd.OZCCalFieldCmd",
        "oz.client.shape.cmd.OZCChartLabelCmd",
        "oz.client.shape.cmd.OZCCheckBoxCmd",
        "oz.client.shape.cmd.OZCCircleCmd",
        "oz.client.shape.cmd.OZCCompCmd",
        "oz.client.shape.cmd.OZCCrosstabCmd",
        "oz.client.shape.cmd.OZCDFCompCmd",
        "oz.client.shape.cmd.OZCDFGroupCmd",
        "oz.client.shape.cmd.OZCDFStatementCmd",
        "oz.client.shape.cmd.OZCDFThankyouStatementCmd",
        "oz.client.shape.cmd.OZCDFWelcomeStatementCmd",
        "oz.client.shape.cmd.OZCDataBandCmd",
        "oz.client.shape.cmd.OZCDataBandImplCmd",
        "oz.client.shape.cmd.OZCDataExpanderBandCmd",
        "oz.client.shape.cmd.OZCDataExpanderBandImplCmd",
        "oz.client.shape.cmd.OZCDateTimePickerCmd",
        "oz.client.shape.cmd.OZCExpanderCmd",
        "oz.client.shape.cmd.OZCGanttBarCmd",
        "oz.client.shape.cmd.OZCGanttCmd",
        "oz.client.shape.cmd.OZCImagePickerCmd",
        "oz.client.shape.cmd.OZCLineCmd",
        "oz.client.shape.cmd.OZCListBoxCmd",
        "oz.client.shape.cmd.OZCMShapeCmd",
        "oz.client.shape.cmd.OZCNFCScanFilterCmd",
        "oz.client.shape.cmd.OZCNoteCmd",
        "oz.client.shape.cmd.OZCNumberFilterCmd",
        "oz.client.shape.cmd.OZCNumericUpDownCmd",
        "oz.client.shape.cmd.OZCOZDRevisionCmd",
        "oz.client.shape.cmd.OZCOneCmd",
        "oz.client.shape.cmd.OZCOneICCmd",
        "oz.client.shape.cmd.OZCPDFDocCmd",
        "oz.client.shape.cmd.OZCPDFPageCmd",
        "oz.client.shape.cmd.OZCPageCmd",
        "oz.client.shape.cmd.OZCPageFooterBandCmd",
        "oz.client.shape.cmd.OZCPageHeaderBandCmd",
        "oz.client.shape.cmd.OZCRadioButtonCmd",
        "oz.client.shape.cmd.OZCRadioButtonGroupCmd",
        "oz.client.shape.cmd.OZCRectCmd",
        "oz.client.shape.cmd.OZCRegionCmd",
        "oz.client.shape.cmd.OZCReportCmd",
        "oz.client.shape.cmd.OZCReportTemplateCmd",
        "oz.client.shape.cmd.OZCShapeCmd",
        "oz.client.shape.cmd.OZCSideBandCmd",
        "oz.client.shape.cmd.OZCSignPadCmd",
        "oz.client.shape.cmd.OZCSignPadGroupCmd",
        "oz.client.shape.cmd.OZCStringFilterCmd",
        "oz.client.shape.cmd.OZCSubReportBandCmd",
        "oz.client.shape.cmd.OZCTShapeCmd",
        "oz.client.shape.cmd.OZCTableCmd",
        "oz.client.shape.cmd.OZCTableLabelCmd",
        "oz.client.shape.cmd.OZCTailBandCmd",
        "oz.client.shape.cmd.OZCTextBoxCmd",
        "oz.client.shape.cmd.OZCToggleButtonCmd",
        "oz.client.shape.cmd.OZCVShapeCmd",
        "oz.client.shape.cmd.OZCVideoPlayerCmd",
        "oz.client.shape.cmd.OZCVoiceRecorderCmd",
        "oz.client.shape.cmd.OZCmd",
        "oz.client.shape.cmd.OZCmdBase",
        "oz.client.shape.cmd.OZIDScanFilterCmd",
        "oz.client.shape.cmd.OZImageFilterCmd",
        "oz.client.shape.cmd.OZSealSCanFilterCmd",
        "oz.client.shape.chart.cmd.ChartCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartArea3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartAreaCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartAreaRotational3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartBar3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartBarCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartBarRotational3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartCone3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartCylinder3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartCylinderCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartGaugeCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartLine3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartLineCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartLineRotational3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartPie3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartPieCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartPyramid3DCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartRadiantCmd",
        "oz.client.shape.chart.cmd.ColumnType.OZChartScatterCmd",
        "oz.client.shape.chart.cmd.ColumnTypeCmd",
        "oz.client.shape.chart.cmd.EtcType.OZChartBaseAreaCmd",
        "oz.client.shape.chart.cmd.EtcType.OZChartBaseLineCmd",
        "oz.client.shape.chart.cmd.EtcType.OZChartBaseValueCmd",
        "oz.client.shape.chart.cmd.OZChartRootUnitCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartBarPiece3DCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartBarPieceCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartConePiece3DCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartCylinderPiece3DCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartCylinderPieceCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartGaugePieceCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartPiePiece3DCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartPiePieceCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartPointPieceCmd",
        "oz.client.shape.chart.cmd.RowType.OZChartPyramidPiece3DCmd",
        "oz.client.shape.chart.cmd.RowTypeCmd",
        "oz.client.shape.chart.cmd.RowTypeR3D.OZChartAreaPieceRotational3DCmd",
        "oz.client.shape.chart.cmd.RowTypeR3D.OZChartBarPieceRotational3DCmd",
        "oz.client.shape.chart.cmd.RowTypeR3D.OZChartLinePieceRotational3DCmd",
        "oz.client.shape.chart.cmd.RowTypeR3DCmd",
    };

    public Context context;
    public ScriptableObject scope;

    /** Result of the last script run or call. */
    public Object result;

    /** Id of the thread that entered the Rhino context, or -1 before prepare. */
    public long threadId = -1;

    /** Set once run has finished the document script. */
    public boolean done;
    /** Set once prepare has built the context and scope. */
    public boolean loaded;

    public ShapeDocument document;

    /** Named script parts, in the order they were first set. */
    private final ObjectList partNames = new ObjectList(String.class);
    private final ObjectList partSources = new ObjectList(String.class);

    /** Line at which the next registered source starts, for evaluate. */
    private int lineCount = 1;

    /** Scripts queued by addScript for the next run(), by key. */
    public final LongTreeMap pendingScripts = new LongTreeMap();
    /** When false, template scripts are collected in scriptBuffer instead of run at once. */
    public boolean immediate = true;
    public final StringBuffer scriptBuffer = new StringBuffer();

    /** Functions queued by invoke, called later by slot (1-based) through dispatch. */
    public final ObjectList threadFunctions = new ObjectList(Object.class);
    public final IntList threadFlags = new IntList();
    public final ObjectList threadStates = new ObjectList(Object.class);
    public final ObjectList threadDocuments = new ObjectList(Object.class);
    public final ObjectList threadArgs = new ObjectList(Object.class);
    public final IntList threadPages = new IntList();

    public ScriptContext() {
    }

    /** Binds this context to its document. */
    public void attach(ShapeDocument doc) {
        this.document = doc;
    }

    /** Binds this context to its document and drops every script part. */
    public void init(ShapeDocument doc) {
        attach(doc);
        partNames.clear();
        partSources.clear();
        done = false;
    }

    /** Sets the script part of that name, replacing an earlier one. */
    public void set(String name, String value) {
        int i = partNames.indexOf(name);
        if (i >= 0) {
            partSources.set(i, value);
        } else {
            partNames.add(name);
            partSources.add(value);
        }
    }

    /** All script parts, one after the other, each ended by a line break. */
    public String getScript() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < partSources.size(); i++) {
            String s = (String) partSources.get(i);
            if (s == null || s.length() == 0) continue;
            sb.append(s);
            if (!s.endsWith("\n")) sb.append('\n');
        }
        return sb.toString();
    }

    /** True when there is something to run: script parts, or an already built context. */
    public boolean isActive() {
        return loaded || getScript().length() > 0;
    }

    /**
     * Enters the Rhino context on the calling thread, again when another thread entered it (the
     * loader defines the scripts, the layout thread then runs them and their events), and builds
     * the global scope once. Returns false when that fails.
     */
    public boolean prepare() {
        if (loaded && threadId == Thread.currentThread().getId()) return true;
        try {
            context = Context.enter();
            // interpreted: the class generator of the relocated engine names the unrelocated classes
            context.setOptimizationLevel(-1);
            // the scope, with what the scripts defined in it, outlives stop()
            if (scope == null) {
                scope = context.initStandardObjects();
                for (int i = 0; i < HOST_CLASSES.length; i++) {
                    // A host class that cannot be defined is reported and skipped; scripts that
                    // use it fail when they create one.
                    try {
                        // inheritance mapped: a command object also has the functions of the command classes it extends
                        ScriptableObject.defineClass(scope, Class.forName(HOST_CLASSES[i]).asSubclass(Scriptable.class), false, true);
                    } catch (Throwable e) {
                        OzException.printStackTrace_Debug(e);
                    }
                }
            }
            threadId = Thread.currentThread().getId();
            loaded = true;
            return true;
        } catch (Throwable e) {
            OzException.printStackTrace_Debug(e);
            return false;
        }
    }

    /**
     * Runs the script with Global and ReportTemplate bound to the given objects; the previous
     * bindings are restored afterwards. Marks the context done.
     */
    public void run(String source, Scriptable global, Scriptable template) {
        evaluate(source, 1, global, template);
        done = true;
    }

    /**
     * Records a source under its key and returns the line it starts at, counting all sources
     * registered so far, so error lines stay distinct between sources.
     */
    public int registerSource(String key, String source) {
        int start = lineCount;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == '\n') lineCount++;
        }
        lineCount++;
        return start;
    }

    /**
     * Evaluates source starting at the given line with Global and ReportTemplate bound; the value
     * goes to result. Returns false, after reporting the error, when the script fails.
     */
    public boolean evaluate(String source, int line, Scriptable global, Scriptable template) {
        if (!prepare()) return false;
        Object oldGlobal = ScriptableObject.getProperty(scope, "Global");
        Object oldTemplate = ScriptableObject.getProperty(scope, "ReportTemplate");
        ScriptableObject.putProperty(scope, "Global", global);
        ScriptableObject.putProperty(scope, "ReportTemplate", template);
        try {
            result = context.evaluateString(scope, source, "OZScript", line, null);
            return true;
        } catch (RhinoException e) {
            OZ.SEND_ERROR(e.getMessage());
            OzException.printStackTrace_Debug(e);
            return false;
        } finally {
            restore("Global", oldGlobal);
            restore("ReportTemplate", oldTemplate);
        }
    }

    /** Queues a script under its key for the next {@link #run()}. */
    public void addScript(String key, String source) {
        pendingScripts.put(key, source);
    }

    /**
     * Evaluates all queued scripts in one run inside the Global and ReportTemplate scopes (see
     * ReportScriptTask) and empties the queue. Returns whether the evaluation succeeded.
     */
    public boolean run() {
        MutableBoolean ok = new MutableBoolean(false);
        new ReportScriptTask(this, ok).run();
        return ok.value;
    }

    private void restore(String name, Object old) {
        if (old == ScriptableObject.NOT_FOUND) {
            ScriptableObject.deleteProperty(scope, name);
        } else {
            ScriptableObject.putProperty(scope, name, old);
        }
    }

    /**
     * Queues the function together with the document's current event flags, thread state, thread
     * string and page count, and returns its slot (counted from 1) for dispatch.
     */
    public int invoke(ShapeDocument doc, Function fn) {
        threadFunctions.add(fn);
        threadFlags.add(doc.getEventFlags());
        threadStates.add(doc.getThreadState());
        threadDocuments.add(doc.getThreadString());
        threadArgs.add(null);
        threadPages.add(doc.getCachedPageCount());
        return threadFunctions.size();
    }

    /** Calls the function queued at slot code (from invoke) once, with the given arguments. */
    public void dispatch(ShapeDocument doc, int code, Object[] args) {
        new TemplateRunner(this, code, doc, args == null ? new Object[0] : args).run();
    }

    /** Appends the script parts of the other context that this one does not have yet. */
    public void merge(ScriptContext other, ShapeDocument doc) {
        attach(doc);
        for (int i = 0; i < other.partNames.size(); i++) {
            String name = (String) other.partNames.get(i);
            if (partNames.indexOf(name) < 0) {
                set(name, (String) other.partSources.get(i));
            }
        }
    }

    /** Replaces the script parts with those of the other context. */
    public void copyFrom(ScriptContext other) {
        partNames.clear();
        partSources.clear();
        merge(other, other.document);
    }

    /** Reads the script parts: a count, then name and source of each. */
    public void process(CJDataInputStream in, int version) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String name = in.readString();
            set(name, in.readString());
        }
    }

    /** Writes the script parts as read by {@link #process(CJDataInputStream, int)}. */
    public void process(CJDataOutputStream out, int version) throws IOException {
        out.writeInt(partNames.size());
        for (int i = 0; i < partNames.size(); i++) {
            out.writeString((String) partNames.get(i));
            out.writeString((String) partSources.get(i));
        }
    }

    /**
     * Leaves the Rhino context when called on its thread; the context must be prepared again, over
     * the same scope (the functions the scripts defined stay for later events).
     */
    public void stop() {
        if (loaded && threadId == Thread.currentThread().getId()) {
            Context.exit();
        }
        loaded = false;
        context = null;
        threadId = -1;
    }
}
