/*
 * Runnable that drains the owner's pending scripts. It registers each key and source, joins all
 * the sources one per line inside with (Global) and with (ReportTemplate) blocks, evaluates the
 * combined text against the document's script and template objects, and stores the outcome in the
 * shared MutableBoolean.
 */
package oz.script.builtin;

import app.core.HashNode;
import app.core.MutableBoolean;

class ReportScriptTask
  implements Runnable
{
  final MutableBoolean result;
  final ScriptContext editor;

  ReportScriptTask(ScriptContext owner, MutableBoolean result)
  {
    this.editor = owner;
    this.result = result;
  }

  public void run() {
    int index = 0;
    String items = "";
    for (HashNode n = this.editor.pendingScripts.first(); n != null; n = this.editor.pendingScripts.next(n)) {
      String key = (String)n.getKey();
      String value = (String)n.getValue();
      int r = this.editor.registerSource(key, value);
      // index takes the first nonzero value that registerSource returns and is later passed to
      // evaluate.
      if (index == 0) index = r;
      items = items + value;
      items = items + "\n";
    }
    // The queue is cleared before evaluation, so the scripts gathered here are not registered
    // again by a later run.
    this.editor.pendingScripts.clear();
    String data = "with (Global){with (ReportTemplate){\n" + items + "}}";
    this.result.value = this.editor.evaluate(
      data, index, this.editor.document.getScriptObject(true), this.editor.document.getTemplateObject(true));
  }
}
