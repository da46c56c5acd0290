package oz.script.builtin;

/**
 * OZ Script Element Operation interface
 */
public interface Element2 {
    /**
     * Marks the start of building an element.
     */
    public void begin();

    public void end();

    public void addChild(Element2 element);

    public void insertChild(Element2 element, int index);

    public void execute();
}
