/*
 * Runs one named script function, looked up in a given script scope, against the owner shape's
 * document. Before the call it makes that document the session's current one, adds 65536 to its
 * flags and thread flag, and records the function name as its thread string. The function receives
 * the argument, index, flag and the owner's script object, while Global and ReportTemplate are
 * bound to the document's objects. The finally block restores the document state on every exit,
 * including a missing function or a thrown error, which is reported and not rethrown.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.script.builtin.OzException;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;

class ScriptRunner implements Runnable
{
    final String functionName;
    final oz.script.builtin.ScriptContext scope;
    final String argument;
    final int index;
    final boolean flag;
    final TextShape owner;


    ScriptRunner(TextShape owner, String functionName,
                               oz.script.builtin.ScriptContext scope,
                               String argument, int index,
                               boolean flag)
    {
        this.owner = owner;
        this.functionName = functionName;
        this.scope = scope;
        this.argument = argument;
        this.index = index;
        this.flag = flag;
    }


    public void run()
    {
        // Saved so the finally block can restore the exact flags, dropping the 65536 bit added
        // below.
        int ddflags = owner.document.getFlags();

        ShapeDocument callerDocument = SessionState.current().document;
        SessionState.current().document = owner.document;
        owner.document.setFlags(ddflags | 65536);
        owner.document.setThreadFlag(65536);
        String relOwnerName = owner.document.getThreadString();
        owner.document.setThreadString(functionName);
        owner.document.appendThreadBuffer(functionName);

        try
        {
            // A name that is unbound or bound to a non-function returns quietly; the finally block
            // still restores state.
            Object functionHandler = scope.scope.get(functionName, scope.scope);
            if (!(functionHandler instanceof Function))
            {
                return;
            }
            Function function = (Function)functionHandler;

            Object[] args = new Object[4];
            args[0] = argument;
            args[1] = Integer.valueOf(index);
            args[2] = Boolean.valueOf(flag);
            args[3] = owner.getScriptObject(true);
            Object wasGlobal;
            Object wasReportTemplate;

            // Temporarily expose the document objects to the script
            wasGlobal = ScriptableObject.getProperty(scope.scope, "Global");
            wasReportTemplate = ScriptableObject.getProperty(scope.scope, "ReportTemplate");

            ScriptableObject.putProperty(scope.scope,
                                         "Global",
                                         owner.document.getScriptObject(true));
            ScriptableObject.putProperty(scope.scope,
                                         "ReportTemplate",
                                         owner.document.getTemplateObject(true));

            function.call(scope.context,
                          scope.scope,
                          scope.scope, args);

            // Puts back the previous bindings, or deletes them when they were absent, so the scope
            // looks as it did before. This runs only when the call returns normally; a throw goes
            // straight to the catch.
            if (wasGlobal == ScriptableObject.NOT_FOUND)
            {
                ScriptableObject.deleteProperty(scope.scope, "Global");
            }
            else
            {
                ScriptableObject.putProperty(scope.scope,
                                             "Global",
                                             wasGlobal);
            }

            if (wasReportTemplate == ScriptableObject.NOT_FOUND)
            {
                ScriptableObject.deleteProperty(scope.scope, "ReportTemplate");
            }
            else
            {
                ScriptableObject.putProperty(scope.scope,
                                             "ReportTemplate",
                                             wasReportTemplate);
            }

        }
        catch (Throwable t)
        {
            OZ.SEND_ERROR(t.getMessage());
            OzException.printStackTrace_Debug(t);
            return;
        }
        finally
        {
            owner.document.popThreadState();
            owner.document.setFlags(ddflags);
            owner.document.clearThreadBuffer();
            owner.document.setThreadString(relOwnerName);

            SessionState.current().document = callerDocument;
        }
    }
}
