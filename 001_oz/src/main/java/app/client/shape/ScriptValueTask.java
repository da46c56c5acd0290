/*
 * Runnable that calls a named script function with two arguments, the document's isSet answer for
 * an index and the owner's script object, and stores the return value in the script context's
 * result. Like the event task, it makes the owner's document current, ORs an action-dependent flag
 * into the event flags, sets the thread string and buffer to the script name, and binds Global and
 * ReportTemplate for the call. In addition, it passes the index to setPageCount for the duration
 * of the run. The finally block puts back the cached page count with the other saved state.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.ScriptableObject;
import ozc.org.mozilla.javascript.Undefined;

class ScriptValueTask
  implements Runnable
{
  final ShapeComponent owner;
  final int actionId;
  final int argIndex;
  final String scriptName;
  final ScriptContext scriptScope;


  ScriptValueTask(ShapeComponent owner, int actionId, int argument, String eventName, ScriptContext scope)
  {
    this.owner = owner;
    scriptName = eventName;
    scriptScope = scope;
    argIndex = argument;
    this.actionId = actionId;
  }


  public void run()
  {
    int eventFlags = owner.document.getEventFlags();
    // Read before setPageCount below, so finally can restore it.
    int cachedPageCount = owner.document.getCachedPageCount();
    int threadFlag = 0;
    ShapeDocument priorDoc = SessionState.current().document;
    SessionState.current().document = owner.document;
    // Five action ids map to 8192, 16384, 128, 1024 or 524288, and others map to 1; e.g. id
    // 2229766 with saved flags 0 gives 128.
    if (actionId == 2229774)
      threadFlag = 8192;
    else if (actionId == 2229775)
      threadFlag = 16384;
    else if (actionId == 2229766)
      threadFlag = 128;
    else if (actionId == 2229771)
      threadFlag = 1024;
    else if (actionId == 2229788)
      threadFlag = 524288;
    else
      threadFlag = 1;
    owner.document.setEventFlags(eventFlags | threadFlag);
    owner.document.setThreadFlag(threadFlag);
    owner.document.setPageCount(argIndex);
    String threadString = owner.document.getThreadString();
    owner.document.setThreadString(scriptName);
    owner.document.appendThreadBuffer(scriptName);
    try
    {
      // Reset first, so a failed lookup leaves Undefined in result.
      scriptScope.result = Undefined.instance;
      Object obj = scriptScope.scope.get(scriptName, scriptScope.scope);
      if (!(obj instanceof Function))
        return;
      // isSet is asked about the same index that was just passed to setPageCount.
      Object[] params = { owner.document.isSet(argIndex), owner.getScriptObject(true) };
      Object oldGlobal = ScriptableObject.getProperty(scriptScope.scope, "Global");
      Object oldReportTemplate = ScriptableObject.getProperty(scriptScope.scope, "ReportTemplate");
      ScriptableObject.putProperty(scriptScope.scope, "Global", owner.document.getScriptObject(true));
      ScriptableObject.putProperty(scriptScope.scope, "ReportTemplate", owner.document.getTemplateObject(true));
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
      // Errors are reported and logged, not rethrown; finally still restores the page count, flags
      // and prior document.
      OZ.SEND_ERROR(t.getMessage());
      OzException.printStackTrace_Debug(t);
    }
    finally
    {
      owner.document.popThreadState();
      owner.document.setEventFlags(eventFlags);
      owner.document.setPageCount(cachedPageCount);
      owner.document.clearThreadBuffer();
      owner.document.setThreadString(threadString);
      SessionState.current().document = priorDoc;
    }
  }
}
