/*
 * Runnable that passes one context's scriptBuffer to the owner. In immediate mode the owner
 * evaluates the buffer at once, wrapped in with (Global) and with (ReportTemplate) blocks, against
 * the component's script and template objects. Otherwise the text is appended to the owner's own
 * scriptBuffer.
 */
package oz.script.builtin;

import app.client.shape.ShapeDocument;

class TemplateEvalTask
  implements Runnable
{
  final ScriptContext source;
  final int argIndex;
  final ShapeDocument component;
  final ScriptContext editor;

  TemplateEvalTask(
    ScriptContext owner, ScriptContext source, int argIndex, ShapeDocument component)
  {
    this.editor = owner;
    this.source = source;
    this.argIndex = argIndex;
    this.component = component;
  }

  public void run()
  {
    // argIndex + 1 is passed as the evaluate index, and the result of evaluate is discarded.
    if (this.editor.immediate)
      this.editor.evaluate(
        "with (Global){with (ReportTemplate){" + 
        this.source.scriptBuffer.toString() + 
        "}}", this.argIndex + 1, 
        this.component.getScriptObject(true), 
        this.component.getTemplateObject(true));
    else
      this.editor.scriptBuffer.append(this.source.scriptBuffer.toString()); 
  }
}
