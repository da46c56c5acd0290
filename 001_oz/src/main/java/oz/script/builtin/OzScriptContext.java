package oz.script.builtin;

import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.RecordSource;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.client.shape.chart.ChartStyle;

/**
 * State of one OZ script: its source, the operation tree built from it, the operand stack the
 * operations push to and pop from, and the shape, document and data row it runs against.
 * {@link ScriptHost} fills it in; every {@link Operation} reads it through its context field.
 */
public class OzScriptContext {
    /** The script text as given to the constructor. */
    public final String source;

    /** Operation tree; its top element is the script's root operation. */
    public ScopeStack program;

    /** Operand stack shared by all operations of the script. */
    public ObjectList stack;

    /** Name of the owning shape (or owner name), used as prefix of error messages. */
    public String name;
    /** Name of the owning shape's container; also the key prefix of script globals. */
    public String parentName;

    public ShapeComponent shape;
    public ShapeDocument document;
    public RecordSource dataSet;
    public int rowIndex;

    public boolean enabled;
    public boolean hasDocument;
    public boolean isDocument;
    public boolean autoRun;
    public boolean autoReturn;

    public StringMap valueMap;
    public StringMap params;
    public StringMap attributes;

    /** Document flags copied in by ScriptHost. */
    public boolean lenient;
    public boolean autoFit;
    public boolean hidden;
    public boolean allowEmpty;

    /** Error handling switches read by the operations. */
    public boolean strictMode;
    public boolean compatMode;
    public boolean ignoreErrors;
    public boolean ignoreDateErrors;
    public boolean ignoreStringErrors;
    public boolean continueOnError;
    public boolean allowMissingDataSet;

    /** The value the script returns (set by SetVariable). */
    public Object result;

    public ChartStyle chartStyle;
    public ObjectList errorHandler;

    public OzScriptContext(String source) {
        this.source = source;
        this.program = new ScopeStack();
        this.stack = new ObjectList(Object.class);
        this.name = "";
        this.parentName = "";
    }

    /**
     * Builds the operation tree from the source on the first call (see {@link ScriptParser}); the
     * host runs it with executeOn.
     */
    public void run() {
        if (program.depth() == 0) {
            program.push(new ScriptParser(this).parse());
        }
    }
}
