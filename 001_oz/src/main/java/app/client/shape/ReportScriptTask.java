/*
 * Calls a named script function with four text arguments and the document's template object, and
 * stores the return value in scriptContext.result. Around the call, the session's current document
 * becomes the target document, the event flags gain 32768, and the thread string and buffer take
 * the function name. The finally block undoes each of these changes. Global and ReportTemplate are
 * bound in scope to the document's objects only for the call.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class ReportScriptTask implements Runnable{
    final ShapeDocument targetDocument; final String functionName; final ScriptContext scriptContext;
    final String firstArg;
    final ShapeDocument document;
    final String secondArg; final String thirdArg; final String fourthArg;

    ReportScriptTask(ShapeDocument shapeDocument, ShapeDocument targetDocument, String functionName,
                     ScriptContext scriptContext, String firstArg, String secondArg, String thirdArg,
                     String fourthArg){
        document = shapeDocument;
        this.targetDocument = targetDocument;
        this.functionName = functionName;
        this.scriptContext = scriptContext;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    public void run(){
        int eventFlags = document.getEventFlags();
        ShapeDocument pendingDocument = SessionState.current().document;
        SessionState.current().document = targetDocument;
        int scriptFlags = 32768;
        document.setEventFlags(eventFlags | scriptFlags);
        document.setThreadFlag(scriptFlags);
        String threadName = document.getThreadString();
        document.setThreadString(functionName);
        document.appendThreadBuffer(functionName);
        try{
            // Undefined is stored first, so a name that is not a Function returns with Undefined
            // as the result.
            scriptContext.result = Undefined.instance;
            Object scriptObj = scriptContext.scope.get(functionName, scriptContext.scope);
            if (!(scriptObj instanceof Function))
                return;
            Function scriptFunction = (Function) scriptObj;
            // The five arguments go in a fixed order. A function compiled by ScriptCompileTask
            // binds them to ozarg_4, ozarg_3, ozarg_2, ozarg_1 and This, in that order.
            Object[] arguments = new Object[5];
            arguments[0] = firstArg;
            arguments[1] = secondArg;
            arguments[2] = thirdArg;
            arguments[3] = fourthArg;
            arguments[4] = document.getTemplateObject(true);
            // Earlier bindings are saved; those that were NOT_FOUND are deleted after the call,
            // and the others are put back.
            Object previousGlobal = ScriptableObject.getProperty(scriptContext.scope, "Global");
            Object previousTemplate = ScriptableObject.getProperty(scriptContext.scope,
                    "ReportTemplate");
            ScriptableObject.putProperty(scriptContext.scope, "Global",
                    document.getScriptObject(true));
            ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate",
                    document.getTemplateObject(true));
            scriptContext.result = scriptFunction.call(scriptContext.context, scriptContext.scope,
                    scriptContext.scope, arguments);
            if (previousGlobal == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope, "Global");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "Global", previousGlobal);
            }
            if (previousTemplate == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope,
                        "ReportTemplate");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate",
                        previousTemplate);
            }
        } catch (Throwable throwable){
            // A failure is reported through OZ.SEND_ERROR and a debug trace, not rethrown. When
            // the call itself throws, the result stays Undefined.
            OZ.SEND_ERROR(throwable.getMessage());
            OzException.printStackTrace_Debug(throwable);
        } finally{
            // Restores the flags, thread string, buffer and session document on every path.
            document.popThreadState();
            document.setEventFlags(eventFlags);
            document.clearThreadBuffer();
            document.setThreadString(threadName);
            SessionState.current().document = pendingDocument;
        }
    }
}
