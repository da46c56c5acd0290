package app.client.shape;

import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Undefined;

/**
 * Runs a button's message script (its text plus the appended part) in the document's script
 * context, with the argument index standing in for the page count during the call.
 */
class ShowMessageTask
  implements Runnable
{
  final TextShape owner;
  final String message;
  final ScriptContext scriptScope;
  final String append;
  final int argIndex;
  final boolean sameIncident;

  ShowMessageTask(TextShape owner, String message, ScriptContext scope, String append, int argIndex, boolean sameIncident)
  {
    this.owner = owner;
    this.message = message;
    this.scriptScope = scope;
    this.append = append;
    this.argIndex = argIndex;
    this.sameIncident = sameIncident;
  }

  public void run()
  {
    ShapeDocument doc = owner.document;
    int cachedPageCount = doc.getCachedPageCount();
    // a new incident starts without the result of the last one
    if (!sameIncident)
      scriptScope.result = Undefined.instance;
    doc.setPageCount(argIndex);
    try
    {
      scriptScope.evaluate(append == null ? message : message + append, 1, doc.getScriptObject(true), doc.getTemplateObject(true));
    }
    finally
    {
      doc.setPageCount(cachedPageCount);
    }
  }
}
