package oz.script.builtin;

/**
 * JavaScript (Rhino) context of a document: the context, its scope and the queued thread
 * functions that {@link TemplateRunner} runs.
 */
public class ScriptContext {
    public ScriptContext() {
    }
}
