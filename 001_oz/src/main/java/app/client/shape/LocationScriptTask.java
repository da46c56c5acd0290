/*
 * Calls a named script function with address and location objects built from a ReportState, plus a
 * text and a switch, and stores the return value in scriptContext.result. Before the call, the
 * session's current document becomes the target document, and the document's event flags, thread
 * flag, thread string and thread buffer are set for the call. The finally block puts them back.
 * Global and ReportTemplate are bound in scope to the document's objects only for the call.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.application.script.scriptobj.ZSOAddressObject;
import oz.application.script.scriptobj.ZSOLocationObject;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;
import oz.viewer.layout.ReportState;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class LocationScriptTask implements Runnable{
    final ShapeDocument targetDocument;
    final String functionName;
    final ScriptContext scriptContext;
    final ReportState state;
    final ShapeDocument document;
    final String stringArg;
    final boolean booleanArg;

    LocationScriptTask(ShapeDocument shapeDocument, ShapeDocument targetDocument, String functionName,
                       ScriptContext scriptContext, ReportState state, String stringArg, boolean booleanArg){
        document = shapeDocument;
        this.targetDocument = targetDocument;
        this.functionName = functionName;
        this.scriptContext = scriptContext;
        this.state = state;
        this.stringArg = stringArg;
        this.booleanArg = booleanArg;
    }

    public void run(){
        int scriptFlags = document.getEventFlags();
        ShapeDocument scriptReport = SessionState.current().document;
        SessionState.current().document = targetDocument;
        // 1048576 is ORed into the saved flags for the call only; the original value is put back
        // in finally.
        int eventFlags = 1048576;
        document.setEventFlags(scriptFlags | eventFlags);
        document.setThreadFlag(eventFlags);
        String scriptThreadName = document.getThreadString();
        document.setThreadString(functionName);
        document.appendThreadBuffer(functionName);
        try{
            // Set before the lookup so that a missing or non-function name returns with Undefined
            // rather than an earlier result.
            scriptContext.result = Undefined.instance;
            Object scriptObject = scriptContext.scope.get(functionName, scriptContext.scope);
            if (!(scriptObject instanceof Function)) return;
            // Both script objects are created through the context with the target document and
            // filled from state, even when the address object is later left out.
            Scriptable locationScriptObj = scriptContext.context.newObject(scriptContext.scope,
                    "ZSOLocationObject", new Object[] { targetDocument });
            ((ZSOLocationObject) locationScriptObj).setProperty(state);
            Scriptable addressScriptObj = scriptContext.context.newObject(scriptContext.scope,
                    "ZSOAddressObject", new Object[] { targetDocument });
            ((ZSOAddressObject) addressScriptObj).setProperty(state);
            Function scriptFunction = (Function) scriptObject;
            Object[] args = new Object[5];
            // When state.noAddress is set, the script receives null in place of the address
            // object.
            if (state.noAddress){
                args[0] = null;
            } else{
                args[0] = addressScriptObj;
            }
            args[1] = locationScriptObj;
            args[2] = stringArg;
            // booleanArg is boxed to Boolean. The fifth argument is the same template object that
            // is also bound to ReportTemplate.
            args[3] = booleanArg;
            args[4] = document.getTemplateObject(true);
            // NOT_FOUND marks a name that was absent before the call; such a name is deleted
            // afterwards instead of being set back.
            Object old_Global = ScriptableObject.getProperty(scriptContext.scope, "Global");
            Object old_ReportTemplate = ScriptableObject.getProperty(scriptContext.scope, "ReportTemplate");
            ScriptableObject.putProperty(scriptContext.scope, "Global", document.getScriptObject(true));
            ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate", document.getTemplateObject(true));
            scriptContext.result = scriptFunction.call(scriptContext.context, scriptContext.scope,
                    scriptContext.scope, args);
            if (old_Global == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope, "Global");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "Global", old_Global);
            }
            if (old_ReportTemplate == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope, "ReportTemplate");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate", old_ReportTemplate);
            }
        } catch (Throwable throwable){
            // The error message is sent on and printed as a debug trace. scriptContext.result
            // keeps whatever it held when the error was thrown.
            OZ.SEND_ERROR(throwable.getMessage());
            OzException.printStackTrace_Debug(throwable);
        } finally{
            // These run on every path, including the early return for a missing function, so the
            // document does not stay in the script-call state.
            document.popThreadState();
            document.setEventFlags(scriptFlags);
            document.clearThreadBuffer();
            document.setThreadString(scriptThreadName);
            SessionState.current().document = scriptReport;
        }
    }
}
