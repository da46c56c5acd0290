/*
 * Holds a name and a list of values typed as String. Node lookup is backed by private methods, so
 * getNode always returns null and getNodeCount always returns 0.
 */
package oz.export.excel;

import app.core.ObjectList;

public class NamedNodeList {
    private String name;
    private ObjectList values;
    public static final String CONSTANT_KEY = new String(new byte[] { 1, 4, 0 });

    public NamedNodeList() {
        values = new ObjectList(String.class);
    }

    private ShapeGroup2 findNode(int id) {
        return null;
    }

    private int countNodes() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public ObjectList getValues() {
        return values;
    }

    public ShapeGroup2 getNode(int id) {
        return findNode(id);
    }

    public int getNodeCount() {
        return countNodes();
    }
}
