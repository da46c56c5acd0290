/*
 * Contract for script nodes: begin and end calls, adding or inserting child elements, and execute.
 */
package oz.script.builtin;

/**
 * OZ Script Element Operation interface
 */
public interface ScriptElement {
    public void begin();

    public void end();

    public void addChild(ScriptElement element);

    public void insertChild(ScriptElement element, int index);

    public void execute();
}
