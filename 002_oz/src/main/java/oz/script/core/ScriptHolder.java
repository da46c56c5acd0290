package oz.script.core;

/**
 * The script of a field (a NoSQL or REST API field whose value a script gives): its source and,
 * once compiled, the compiled script.
 */
public class ScriptHolder {

    private String source;
    private Object compiled;

    public ScriptHolder(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public Object getCompiled() {
        return compiled;
    }

    public void setCompiled(Object compiled) {
        this.compiled = compiled;
    }
}
