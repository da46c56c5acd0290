/*
 * Runnable that calls a named script function with two arguments: a drawing-context object started
 * on a canvas at a given position, and the owner's script object. run makes the owner's document
 * the session's current one and ORs an action-dependent flag into its event flags. It also records
 * the script name as thread string and binds Global and ReportTemplate in the scope to the
 * document's objects. The finally block ends the drawing context and restores the document state,
 * also when the name is not a function or something throws.
 */
package app.client.shape;

import app.core.OZ;
import app.core.SessionState;
import oz.application.script.scriptobj.ZSODrawingContext;
import oz.client.canvas.BaseCanvas;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.ScriptableObject;

class ScriptDrawTask
  implements Runnable
{
  final ShapeComponent owner;
  final int actionId;
  final String scriptName;
  final ScriptContext scriptScope;
  final BaseCanvas drawContext;
  final double startX;
  final double startY;


  ScriptDrawTask(ShapeComponent owner, int actionId, String eventName, ScriptContext scope, BaseCanvas dc, double startX, double endX)
  {
    this.owner = owner;
    scriptName = eventName;
    scriptScope = scope;
    drawContext = dc;
    this.startX = startX;
    startY = endX;
    this.actionId = actionId;
  }


  public void run()
  {
    // Flags, thread string and the prior session document are saved here and put back in finally,
    // so the caller sees its own state again.
    int eventFlags = owner.document.getEventFlags();
    int threadFlag = 0;
    ShapeDocument priorDoc = SessionState.current().document;
    SessionState.current().document = owner.document;
    // Action id 2229769 gives flag 256, 2229770 gives 512, and any other id gives 1; e.g. saved
    // flags 1 with id 2229770 become 513 during the call.
    if (actionId == 2229769)
      threadFlag = 256;
    else if (actionId == 2229770)
      threadFlag = 512;
    else
      threadFlag = 1;
    owner.document.setEventFlags(eventFlags | threadFlag);
    owner.document.setThreadFlag(threadFlag);
    String threadString = owner.document.getThreadString();
    owner.document.setThreadString(scriptName);
    owner.document.appendThreadBuffer(scriptName);
    Scriptable wrapper = null;
    try
    {
      Object obj = scriptScope.scope.get(scriptName, scriptScope.scope);
      if (!(obj instanceof Function))
      {
        return;
      }

      // Created through the script context and kept in wrapper, so finally ends it only if
      // creation succeeded.
      wrapper = scriptScope.context.newObject(scriptScope.scope, "ZSODrawingContext", new Object[] { owner.document });
      ((ZSODrawingContext)wrapper).start(drawContext, startX, startY);
      Object[] params = { wrapper, owner.getScriptObject(true) };
      Object oldGlobal = ScriptableObject.getProperty(scriptScope.scope, "Global");
      Object oldReportTemplate = ScriptableObject.getProperty(scriptScope.scope, "ReportTemplate");
      ScriptableObject.putProperty(scriptScope.scope, "Global", owner.document.getScriptObject(true));
      ScriptableObject.putProperty(scriptScope.scope, "ReportTemplate", owner.document.getTemplateObject(true));
      ((Function)obj).call(scriptScope.context, scriptScope.scope, scriptScope.scope, params);
      // A property that did not exist before the call is deleted rather than set, leaving the
      // scope as it was found.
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
      // Errors, including those from the script, are reported and logged and are not passed to the
      // caller of run.
      OZ.SEND_ERROR(t.getMessage());
      OzException.printStackTrace_Debug(t);
    }
    finally
    {
      // The drawing context is ended before the document's thread state is popped.
      if (wrapper != null)
        ((ZSODrawingContext)wrapper).end();
      owner.document.popThreadState();
      owner.document.setEventFlags(eventFlags);
      owner.document.clearThreadBuffer();
      owner.document.setThreadString(threadString);
      SessionState.current().document = priorDoc;
    }
  }
}
