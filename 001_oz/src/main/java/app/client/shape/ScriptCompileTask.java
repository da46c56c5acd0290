/*
 * Compiles a script body into a named function in the script scope and stores the boolean returned
 * by evaluate in result.
 */
package app.client.shape;

import app.core.MutableBoolean;
import oz.script.builtin.ScriptContext;

class ScriptCompileTask implements Runnable{
    final String name;
    final ScriptContext scriptContext;
    final ShapeDocument report;
    final String source;
    final String jsBody;
    final MutableBoolean result;

    ScriptCompileTask(ShapeDocument shapeDocument, ScriptContext scriptContext, String name, String jsBody,
                      String source, MutableBoolean result){
        report = shapeDocument;
        this.scriptContext = scriptContext;
        this.name = name;
        this.jsBody = jsBody;
        this.source = source;
        this.result = result;
    }

    public void run(){
        scriptContext.result = null;
        // The function takes ozarg_4, ozarg_3, ozarg_2, ozarg_1 and This, in that order, so with
        // five arguments the first binds to ozarg_4 and the fifth to This. The body runs inside
        // with (This), and errors go to Global._ERROR with the name.
        String wrapper = String.format(
                "with (Global){with (ReportTemplate){%s = function(ozarg_4,ozarg_3,ozarg_2,ozarg_1,This){try{with (This){\n%s\n}}catch(oze){Global._ERROR(\"<<Script Error reporting.>>%s \"+oze.message);}};}}\n",
                name, jsBody, name);
        // source is the key under which the wrapper is registered, and the returned line number is
        // passed to evaluate.
        int lineNum = scriptContext.registerSource(source, wrapper);
        result.value = scriptContext.evaluate(wrapper,
                lineNum, report.getScriptObject(true),
                report.getTemplateObject(true));
    }
}
