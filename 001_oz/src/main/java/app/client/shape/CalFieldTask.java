/*
 * Evaluates the script behind one calculated field for one row and leaves the converted value in
 * scriptContext.result. The first run for a scriptKey compiles the source into a named function in
 * the script scope and caches the name in functionNames; later runs reuse that name. Around the
 * call, the session's current document and the document's event flags, thread string and thread
 * buffer are switched for this task and restored in finally. The Global and ReportTemplate scope
 * bindings are swapped in for the call and put back afterwards. Failure is reported by setting
 * status.value to false.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.data.RecordSource;
import oz.client.shape.cmd.OZCCalFieldCmd;
import oz.cell.StringValue;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.Null;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;
import oz.util.DateValue;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class CalFieldTask implements Runnable{
    final RecordSource recordSource;
    final String scriptKey;
    final int rowIndex;
    final StringValue currentField;
    final ShapeDocument document;
    final ShapeDocument targetDocument;
    final StringMap functionNames;
    final ScriptContext scriptContext;
    final StringRef status;
    final String scriptSource;

    CalFieldTask(ShapeDocument shapeDocument, ScriptContext scriptContext, StringMap functionNames, String scriptKey,
                 String scriptSource, StringRef status, ShapeDocument targetDocument, RecordSource recordSource,
                 StringValue currentField, int rowIndex){
        document = shapeDocument;
        this.scriptContext = scriptContext;
        this.functionNames = functionNames;
        this.scriptKey = scriptKey;
        this.scriptSource = scriptSource;
        this.status = status;
        this.targetDocument = targetDocument;
        this.recordSource = recordSource;
        this.currentField = currentField;
        this.rowIndex = rowIndex;
    }

    public void run(){
        // Cleared first so that every return that sets no value leaves null, not a value from an
        // earlier run.
        scriptContext.result = null;
        String funcName;
        if (!functionNames.containsKey(scriptKey)){
            // Sources under five characters are rejected before anything is cached. From five
            // characters on, the first five are dropped and the rest becomes the function body.
            if (scriptSource.length() < 5){
                status.value = false;
                return;
            }
            funcName = ShapeDocument.escapeScriptName(scriptKey);
            // The name is cached before the evaluation below. A later run with the same key
            // therefore skips compiling even if this evaluation did not define the function, and
            // the lookup then finds no Function and sets status false.
            functionNames.put(scriptKey, funcName);
            String scriptBody = OZ.substringFrom(scriptSource, 5);
            // The body runs inside with (This), so bare names resolve first against the command
            // passed as the only argument. A thrown error is caught inside the function and passed
            // to Global._ERROR with the function name, so it does not reach the catch below.
            String wrapper = String.format("with (Global){with (ReportTemplate){%s = function(This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};}}\n", funcName, scriptBody, funcName);
            int lineNum = scriptContext.registerSource(scriptKey, wrapper);
            scriptContext.evaluate(wrapper, lineNum, document.getScriptObject(true), document.getTemplateObject(true));
        } else{
            funcName = (String) functionNames.get(scriptKey);
        }
        // The flags, session document and thread string saved here are restored in finally, so an
        // early return or an exception still leaves the document as it was.
        int scriptFlags = document.getEventFlags();
        ShapeDocument pendingDocument = SessionState.current().document;
        SessionState.current().document = targetDocument;
        // The value 4 is ORed into the event flags and set as the thread flag only for the length
        // of the call.
        int evalFlag = 4;
        document.setEventFlags(scriptFlags | evalFlag);
        document.setThreadFlag(evalFlag);
        String threadName = document.getThreadString();
        document.setThreadString(funcName);
        document.appendThreadBuffer(funcName);
        try{
            Object scriptObj = scriptContext.scope.get(funcName, scriptContext.scope);
            if (!(scriptObj instanceof Function))
            {
                status.value = false;
                return;
            }
            Function scriptFunction = (Function) scriptObj;
            Object[] arguments = new Object[1];
            // The command is created through the script context. Setting then gives it the target
            // document, data and source names, field name and SQL type, row index and record
            // source.
            OZCCalFieldCmd calFieldCmd = (OZCCalFieldCmd) scriptContext.context.newObject(scriptContext.scope, "OZCCalFieldCmd", new Object[0]);
            calFieldCmd.Setting(targetDocument, recordSource.getDataName(), recordSource.getSourceName(),
                    currentField.getName(), currentField.getSqlType(), rowIndex, recordSource);
            arguments[0] = calFieldCmd;
            // The previous bindings are kept for restoring after the call. NOT_FOUND means the
            // name was absent, so it is deleted again rather than set to NOT_FOUND.
            Object previousGlobal = ScriptableObject.getProperty(scriptContext.scope, "Global");
            Object previousTemplate = ScriptableObject.getProperty(scriptContext.scope, "ReportTemplate");
            ScriptableObject.putProperty(scriptContext.scope, "Global", document.getScriptObject(true));
            ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate", document.getTemplateObject(true));
            Object scriptResult = scriptFunction.call(scriptContext.context, scriptContext.scope, scriptContext.scope, arguments);
            if (previousGlobal == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope, "Global");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "Global", previousGlobal);
            }
            if (previousTemplate == ScriptableObject.NOT_FOUND){
                ScriptableObject.deleteProperty(scriptContext.scope, "ReportTemplate");
            } else{
                ScriptableObject.putProperty(scriptContext.scope, "ReportTemplate", previousTemplate);
            }
            // A script that returns nothing yields Undefined, and the value from
            // calFieldCmd.GetFieldData() is used instead.
            if (scriptResult instanceof Undefined){
                scriptResult = calFieldCmd.GetFieldData();
            }
            // Null maps to Null.NULL. If GetFieldData also gave Undefined, the result stays null
            // from the start of run. Strings and Booleans pass through unchanged, and any other
            // non-Number leaves null without failing status.
            if (scriptResult == null){
                scriptContext.result = Null.NULL;
                return;
            }
            if (scriptResult == Undefined.instance){
                return;
            }
            if (scriptResult instanceof String){
                scriptContext.result = scriptResult;
                return;
            }
            if (scriptResult instanceof Boolean){
                scriptContext.result = scriptResult;
                return;
            }
            if (!(scriptResult instanceof Number)){
                return;
            }
            // SQL date, time and timestamp field types
            switch (currentField.getSqlType()) {
                case 91:
                case 92:
                case 93:
                    // Numbers for these types become a DateValue built from longValue, so a
                    // fractional value is truncated first, for example 1.5 becomes 1.
                    scriptContext.result = new DateValue(((Number) scriptResult).longValue());
                    return;
            }
            // Whole numbers within int range become IntValue and all others DoubleValue. For
            // example, 3.0 gives IntValue 3 and 2.5 gives DoubleValue 2.5. Long 5000000000 casts
            // to 2147483647, which is unequal, so it gives DoubleValue 5.0E9.
            if (scriptResult instanceof Double || scriptResult instanceof Float || scriptResult instanceof Long){
                double number = ((Number) scriptResult).doubleValue();
                int truncated = (int) number;
                if (truncated == number){
                    scriptContext.result = new IntValue(truncated);
                } else{
                    scriptContext.result = new DoubleValue(number);
                }
            } else if (scriptResult instanceof Integer || scriptResult instanceof Byte || scriptResult instanceof Short){
                scriptContext.result = new IntValue(((Number) scriptResult).intValue());
            } else{
                // Any other Number subclass, such as BigInteger or BigDecimal, counts as failure.
                status.value = false;
            }
        } catch (Throwable throwable){
            // Any Throwable from the lookup, call or conversion is printed only as a debug trace
            // and becomes status false.
            OzException.printStackTrace_Debug(throwable);
            status.value = false;
        } finally{
            // These steps run on every path and undo each change made before try.
            document.popThreadState();
            document.setEventFlags(scriptFlags);
            document.clearThreadBuffer();
            document.setThreadString(threadName);
            SessionState.current().document = pendingDocument;
        }
    }
}
