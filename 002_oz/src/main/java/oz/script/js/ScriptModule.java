package oz.script.js;

import java.util.HashMap;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.Script;
import ozs.org.mozilla.javascript.Scriptable;
import ozs.org.mozilla.javascript.ScriptableObject;
import ozs.org.mozilla.javascript.Undefined;

/**
 * The JavaScript of a data module: the SCRIPT events of its ODI, each kept by its event ID and the
 * name of the component it belongs to (the module, a set, a transaction …). All events of a module
 * run in one scope, so what one event defines the next can use; the component the event is for is
 * a variable of its own name there. The value of the last statement of an event is its result.
 */
public class ScriptModule {

    private final HashMap scripts = new HashMap();
    private final HashMap compiled = new HashMap();
    private Scriptable scope;
    private ObjectCreator objCreator;
    private Object eventResult;

    private static String key(int eventID, String name) {
        return eventID + ":" + name;
    }

    /** Adds the script of an event of a component. */
    public void addScript(int eventID, String name, String source) {
        scripts.put(key(eventID, name), source);
        compiled.remove(key(eventID, name));
    }

    /** True when the component has a script for the event. */
    public boolean hasScriptEvent(int eventID, String name) {
        return scripts.containsKey(key(eventID, name));
    }

    /**
     * Runs the script of the event of the component named, with target as that component; does
     * nothing when there is none. Returns whether a script ran.
     */
    public boolean executeScriptEvent(int eventID, String name, Object target) throws OZJavaScriptException {
        String k = key(eventID, name);
        String source = (String) scripts.get(k);
        eventResult = null;
        if (source == null)
            return false;
        Context cx = enter();
        try {
            if (scope == null) {
                scope = cx.initStandardObjects();
                objCreator = new ObjectCreator(scope);
                ScriptableObject.putProperty(scope, "OZCreator", Context.javaToJS(objCreator, scope));
            }
            Script script = (Script) compiled.get(k);
            if (script == null) {
                script = cx.compileString(source, name + "[" + eventID + "]", 1, null);
                compiled.put(k, script);
            }
            if (name != null && target != null)
                ScriptableObject.putProperty(scope, name, Context.javaToJS(target, scope));
            Object value = script.exec(cx, scope);
            if (value != null && !(value instanceof Undefined))
                eventResult = Context.jsToJava(value, Object.class);
            return true;
        } catch (RuntimeException e) {
            throw new OZJavaScriptException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Enters a context that interprets the scripts: the compiled-class mode makes classes naming
     * the library under its own package name, which the relocated library does not have.
     */
    public static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /** The result of the last event run. */
    public Object getEventResult() {
        return eventResult;
    }

    /** Lets go of the scope. */
    public void release() {
        if (objCreator != null)
            objCreator.Release();
        objCreator = null;
        scope = null;
    }
}
