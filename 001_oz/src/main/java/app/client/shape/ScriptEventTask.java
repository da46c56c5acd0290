/*
 * Runnable that calls a named script event function with the owner's script object as its only
 * argument, and stores the return value in the script context's result. It makes the owner's
 * document current for the session and ORs a flag chosen from the action id into the document's
 * event flags. It also sets the script name as thread string and buffer entry, and binds Global
 * and ReportTemplate in the scope only around the call. The finally block pops the thread state
 * and restores the flags, thread string and prior document, including after an early return.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class ScriptEventTask
  implements Runnable
{
  final ShapeComponent owner;
  final int actionId;
  final String scriptName;
  final ScriptContext scriptScope;


  ScriptEventTask(ShapeComponent owner, int actionId, String eventName, ScriptContext scope)
  {
    this.owner = owner;
    scriptName = eventName;
    scriptScope = scope;
    this.actionId = actionId;
  }


  public void run()
  {
    int eventFlags = owner.document.getEventFlags();
    int threadFlag = 0;
    ShapeDocument priorDoc = SessionState.current().document;
    SessionState.current().document = owner.document;
    // Nine action ids map to their own flags and anything else maps to 1; e.g. id 2229767 gives 8,
    // so saved flags 2 become 10 during the call.
    if (actionId == 2229762)
      threadFlag = 2;
    else if (actionId == 2229764)
      threadFlag = 32;
    else if (actionId == 2229765)
      threadFlag = 64;
    else if (actionId == 2229768)
      threadFlag = 16;
    else if (actionId == 2229767)
      threadFlag = 8;
    else if (actionId == 2229772)
      threadFlag = 2048;
    else if (actionId == 2229773)
      threadFlag = 4096;
    else if (actionId == 2230017)
      threadFlag = 32768;
    else if (actionId == 2230066)
      threadFlag = 33554432;
    else
      threadFlag = 1;
    owner.document.setEventFlags(eventFlags | threadFlag);
    owner.document.setThreadFlag(threadFlag);
    String threadString = owner.document.getThreadString();
    owner.document.setThreadString(scriptName);
    owner.document.appendThreadBuffer(scriptName);
    try
    {
      // Reset before the lookup, so a missing or non-function name leaves Undefined rather than a
      // previous call's value.
      scriptScope.result = Undefined.instance;
      Object obj = scriptScope.scope.get(scriptName, scriptScope.scope);
      if (!(obj instanceof Function))
        return;
      Object[] params = { owner.getScriptObject(true) };
      Object oldGlobal = ScriptableObject.getProperty(scriptScope.scope, "Global");
      Object oldReportTemplate = ScriptableObject.getProperty(scriptScope.scope, "ReportTemplate");
      ScriptableObject.putProperty(scriptScope.scope, "Global", owner.document.getScriptObject(true));
      ScriptableObject.putProperty(scriptScope.scope, "ReportTemplate", owner.document.getTemplateObject(true));
      // The scope serves as both scope and this object; the return value stays in result for the
      // caller to read after run.
      scriptScope.result = ((Function)obj).call(scriptScope.context, scriptScope.scope, scriptScope.scope, params);
      if (oldGlobal == ScriptableObject.NOT_FOUND)
        ScriptableObject.deleteProperty(scriptScope.scope, "Global");
      else
        ScriptableObject.putProperty(scriptScope.scope, "Global", oldGlobal);
      if (oldReportTemplate == ScriptableObject.NOT_FOUND)
        ScriptableObject.deleteProperty(scriptScope.scope, "ReportTemplate");
      else
        ScriptableObject.putProperty(scriptScope.scope, "ReportTemplate", oldReportTemplate);
    }
    catch (Throwable t)
    {
      // Errors are reported and logged, not rethrown; if the call itself threw, result still holds
      // Undefined.
      OZ.SEND_ERROR(t.getMessage());
      OzException.printStackTrace_Debug(t);
    }
    finally
    {
      owner.document.popThreadState();
      owner.document.setEventFlags(eventFlags);
      owner.document.clearThreadBuffer();
      owner.document.setThreadString(threadString);
      SessionState.current().document = priorDoc;
    }
  }
}
