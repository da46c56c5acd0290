/*
 * Presents one level of a NamedTreeNode tree as chart points read through a cursor. setSeries
 * takes depth as the tree height minus one, compacts the tree and calls resetTo(0), which caches
 * levelNodes, the nodes at depth minus span. getPointCount resets the cursor; getRowCount then
 * steps it one node at a time, or getValueCount steps it in strides. The name, path, parsed value,
 * label and scale lookups read the node at cursor. The tree is written after the ChartSeries
 * fields and read back in that order.
 */
package game.client.util;

import app.client.shape.chart.StringList;
import app.core.OZ;
import app.core.DoubleArray;
import app.core.ObjectList;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class StackedSeries extends ChartSeries {
    protected DoubleArray weights;
    protected NamedTreeNode series;
    protected ObjectList levelNodes;
    protected int depth;
    protected int currentLevel;

    public StackedSeries(ObjectList entries, ObjectList values, NamedTreeNode stacks, ObjectList keys, ObjectList items, ObjectList groups, StringList tooltipTemplate, StringList labelTemplate, boolean mixedUnits) {
        super(entries, values, null, keys, items, groups, tooltipTemplate, labelTemplate, mixedUnits);
        this.weights = null;
        this.levelNodes = null;
        this.depth = 1;
        this.currentLevel = -1;
        this.setSeries(stacks);
    }

    public StackedSeries(CJDataInputStream in, int version) throws IOException {
        super(in, version);
        this.weights = null;
        this.levelNodes = null;
        this.depth = 1;
        this.currentLevel = -1;
        this.setSeries(new NamedTreeNode(in, version));
    }

    public StackedSeries(StackedSeries copy) {
        super(copy);
        // Without this reset currentLevel would keep its default 0, and the resetTo(0) inside
        // setSeries would skip building levelNodes.
        this.currentLevel = -1;
        this.setSeries(new NamedTreeNode(copy.series));
    }

    @Override
    public TextSettings getChild() {
        return new StackedSeries(this);
    }

    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException {
        super.writeTo(out, version);
        this.series.write(out, version);
    }

    @Override
    public StringList getLabel() {
        StringList filled = new StringList(this.labelTemplate);
        if (this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor) {
            NamedTreeNode node = (NamedTreeNode)this.levelNodes.get(this.cursor);

            // Walks from the current node up through its parents, filling trailing template slots.
            // Example: depth 3 at level 0 fills three slots with the node, parent and grandparent
            // names.
            for(int i = 0; i < this.depth - this.currentLevel; ++i) {
                filled.setItem(node.getName(), filled.size() - 1 - i);
                node = node.getParent();
            }

            return filled;
        } else {
            return filled;
        }
    }

    @Override
    public DoubleArray getValueArray() {
        return this.weights;
    }

    @Override
    public int getDefaultCount() {
        return this.depth;
    }

    @Override
    public void resetTo(int span) {
        if (this.currentLevel != span) {
            this.currentLevel = span;
            this.levelNodes = this.series.nodesAtDepth(this.depth - span);
        }

    }

    /**
     * Scales index by the leaf count under the current node, leaving it unchanged with no current
     * node. Example: a node with 3 leaves maps index 2 to 6.
     */
    @Override
    public int scaleIndex(int index) {
        return this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor ? ((NamedTreeNode)this.levelNodes.get(this.cursor)).countLeaves() * index : index;
    }

    @Override
    public int getPointCount() {
        this.cursor = -1;
        return 0;
    }

    /**
     * Moves cursor one node on and returns 1, or returns 0 once the last node is current.
     */
    @Override
    public int getRowCount() {
        if (this.levelNodes.size() <= this.cursor + 1) {
            return 0;
        } else {
            ++this.cursor;
            return 1;
        }
    }

    /**
     * Returns how many nodes the next stride covers and moves cursor, or -1 when done or empty.
     * Above level 0 the stride is forced to 1. Example: 5 nodes and step 2 after getPointCount
     * return 2 (cursor 0), 2 (cursor 2), 2 (cursor 4), then -1. With 1 node the first call returns
     * 1.
     */
    @Override
    public int getValueCount(int step) {
        if (this.levelNodes.size() < 1) {
            return -1;
        } else {
            if (this.currentLevel > 0) {
                step = 1;
            }

            if (this.cursor < 0) {
                this.cursor = 0;
                if (this.levelNodes.size() <= this.cursor + step) {
                    return this.levelNodes.size() - this.cursor;
                } else {
                    return step;
                }
            } else if (this.levelNodes.size() <= this.cursor + step) {
                return -1;
            } else {
                this.cursor += step;
                return step;
            }
        }
    }

    /**
     * Row 0 and rows past the last node are always label steps. Other rows are label steps every
     * labelEvery rows, so labelEvery must be non-zero there.
     */
    @Override
    public boolean isLabelStep(int rowIndex, int labelEvery) {
        if (rowIndex >= 1 && this.levelNodes.size() >= rowIndex + 1) {
            return rowIndex % labelEvery == 0;
        } else {
            return true;
        }
    }

    @Override
    public int getSegmentCount() {
        return this.levelNodes.size();
    }

    @Override
    public int getStyle() {
        return this.levelNodes.size();
    }

    /**
     * Parses the current node's name leniently as a number; NaN with no current node.
     */
    @Override
    public double currentValue() {
        return this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor ? OZ.parseDoubleLenient(((NamedTreeNode)this.levelNodes.get(this.cursor)).getName()) : Double.NaN;
    }

    @Override
    public String getLastLine() {
        return this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor ? ((NamedTreeNode)this.levelNodes.get(this.cursor)).getName() : null;
    }

    @Override
    public String getFirstLine() {
        return this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor ? ((NamedTreeNode)this.levelNodes.get(this.cursor)).getName() : null;
    }

    /**
     * Full path of the current node, where getFirstLine and getLastLine give only its name.
     */
    @Override
    public String currentRawValue() {
        return this.levelNodes != null && this.cursor >= 0 && this.levelNodes.size() > this.cursor ? ((NamedTreeNode)this.levelNodes.get(this.cursor)).getPath() : null;
    }

    @Override
    public NamedTreeNode getLines() {
        return this.series;
    }

    @Override
    public int getKind() {
        return 2;
    }

    protected void setSeries(NamedTreeNode stacks) {
        this.series = stacks;
        this.depth = this.series.height() - 1;
        this.weights = null;
        if (this.depth > 1) {
            this.weights = new DoubleArray();
            this.weights.setLength(this.depth);

            for(int i = 0; i < this.depth; ++i) {
                this.weights.push(0.0D);
            }
        }

        this.series.compact();
        this.resetTo(0);
    }
}
