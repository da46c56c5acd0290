/*
 * Keeps ShapeModel vertices together with the settings given to the constructor or configure.
 * addVertex records each vertex in vertices and also updates sortedVertices, where the entry at a
 * getHeight() index gives way to a vertex with a smaller getColumn(). computeShortestPath walks
 * vertices by index to fill path, returning it or null.
 */
package oz.export.elements;

import app.core.ObjectList;

public class GraphElement extends Element {
    private ObjectList vertices = new ObjectList(ShapeModel.class);
    private ObjectList path = new ObjectList(ShapeModel.class);
    private ObjectList sortedVertices = new ObjectList(ShapeModel.class);
    private int sizeX;
    private int sizeY;
    private int startIndex;
    private int endIndex;
    private int cost;
    private int padding;
    private boolean directed;
    private int bestIndex = -1;

    /** Default constructor */
    public GraphElement() {}

    /**
     * The opacity argument is stored in padding, and bestIndex starts at -1 until setBestIndex
     * runs.
     */
    public GraphElement(int startIdx, int endIdx, int scaleX, int scaleY, int cost, int opacity, boolean directed) {
        this.sizeX = scaleX;
        this.sizeY = scaleY;
        this.startIndex = startIdx;
        this.endIndex = endIdx;
        this.cost = cost;
        this.padding = opacity;
        this.directed = directed;
        this.bestIndex = -1;
    }

    /**
     * Sets the same fields as the constructor but leaves bestIndex and all three lists untouched.
     */
    public void configure(int startIdx, int endIdx, int scaleX, int scaleY, int cost, int opacity, boolean directed) {
        this.sizeX = scaleX;
        this.sizeY = scaleY;
        this.startIndex = startIdx;
        this.endIndex = endIdx;
        this.cost = cost;
        this.padding = opacity;
        this.directed = directed;
    }

    public ShapeModel addVertex(int name, int row, int height, int width, int column, int group, int dotFlags) {
        ShapeModel n = new ShapeModel(name, row, height, width, column, group, dotFlags);
        this.vertices.add(n);
        // The column argument, not n.getColumn(), picks this branch, and 0 always adds. Otherwise
        // a vertex with getHeight() 1 and getColumn() 3 replaces an entry at index 1 whose column
        // is 5; if index 1 is past the end, the vertex is added at the end, whatever index that
        // is.
        if (column == 0) {
            this.sortedVertices.add(n);
        } else if (this.sortedVertices.size() > n.getHeight()) {
            if (((ShapeModel) this.sortedVertices.get(n.getHeight())).getColumn() > n.getColumn()) {
                this.sortedVertices.set(n.getHeight(), n);
            }
        } else {
            this.sortedVertices.add(n);
        }
        return n;
    }

    public ObjectList getSortedVertices() {
        return this.sortedVertices;
    }

    public ObjectList getVertices() {
        return this.vertices;
    }

    /**
     * path is a field never cleared here, so repeated calls add the height-0 vertices again. The
     * walk returns null as soon as a vertex's getWidth() is not below path.size(), for example
     * when the first vertex has getHeight() 1 and path is still empty.
     */
    public ObjectList computeShortestPath() {
        int i = 0;
        while (i < this.vertices.size()) {
            ShapeModel n = (ShapeModel) this.vertices.get(i);
            if (n.getHeight() == 0) {
                this.path.add(n);
            }
            if (!(this.path.size() > n.getWidth())) {
                return null;
            }
            ShapeModel best = (ShapeModel) this.path.get(n.getWidth());
            if (n.getRow() > best.getRow()) {
                this.path.set(n.getWidth(), n);
            }
            i = i+1;
        }
        return this.path;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public boolean isDirected() {
        return this.directed;
    }

    public void setBestIndex(int index) {
        this.bestIndex = index;
    }
}
