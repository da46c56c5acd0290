package oz.script.compiler;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.Script;
import ozs.org.mozilla.javascript.Scriptable;
import ozs.org.mozilla.javascript.ScriptableObject;

import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.script.js.ScriptModule;

/**
 * The script of a scripted query: a JavaScript whose value is the query text. compile compiles it
 * once; each execute runs it with the data module's parameters as variables of the same names,
 * and getResult gives the text of its value.
 */
public class QueryScript {

    private final OZDataModule dataModule;
    private final Scriptable parentScope;
    private final String sourceName;
    private final String source;

    private Script script;
    private String result;

    /**
     * @param dataModule  the module whose parameters the script reads
     * @param parentScope the scope the script runs under; null for a new standard scope
     * @param sourceName  the name errors give for the script
     * @param source      the script
     */
    public QueryScript(OZDataModule dataModule, Scriptable parentScope, String sourceName, String source) {
        this.dataModule = dataModule;
        this.parentScope = parentScope;
        this.sourceName = sourceName;
        this.source = source;
    }

    public void compile() {
        Context cx = ScriptModule.enter();
        try {
            script = cx.compileString(source, sourceName, 1, null);
        } finally {
            Context.exit();
        }
    }

    public void execute() {
        if (script == null)
            compile();
        Context cx = ScriptModule.enter();
        try {
            Scriptable scope;
            if (parentScope == null) {
                scope = cx.initStandardObjects();
            } else {
                scope = cx.newObject(parentScope);
                scope.setPrototype(parentScope);
                scope.setParentScope(null);
            }
            OZDataSet params = dataModule == null ? null : dataModule.getParameterSet();
            OZField[] fields = params == null ? null : params.getDataFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    String name = fields[i].getFieldName();
                    if (name != null)
                        ScriptableObject.putProperty(scope, name, dataModule.getParameterValue(name));
                }
            }
            Object value = script.exec(cx, scope);
            result = (value == null || value instanceof ozs.org.mozilla.javascript.Undefined) ? null : Context.toString(value);
        } finally {
            Context.exit();
        }
    }

    public String getResult() {
        return result;
    }
}
