/*
 * Exposes one level of a NamedTreeNode tree as chart columns. setSeries takes depth as the tree
 * height minus one, holds depth zero weights when depth exceeds 1, compacts the tree and calls
 * setSpan(0). setSpan caches levelNodes, the nodes at depth minus span, which the tooltip, unit,
 * count and name lookups read. The tree is written after the ChartSeries fields and read back in
 * the same order.
 */
package game.client.util;

import app.client.shape.chart.StringList;
import app.core.DoubleArray;
import app.core.ObjectList;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FlatSeries extends ChartSeries {
    private DoubleArray weights;
    private NamedTreeNode series;
    private ObjectList levelNodes;
    private int depth;
    private int currentLevel;

    public FlatSeries(ObjectList entries, NamedTreeNode series, ObjectList keys, ObjectList items, ObjectList groups, ObjectList values, StringList tooltipTemplate, StringList labelTemplate, boolean mixedUnits) {
        super(entries, null, keys, items, groups, values, tooltipTemplate, labelTemplate, mixedUnits);
        this.weights = null;
        this.levelNodes = null;
        this.depth = 1;
        this.currentLevel = -1;
        this.setSeries(series);
    }

    public FlatSeries(CJDataInputStream in, int version) throws IOException {
        super(in, version);
        this.weights = null;
        this.levelNodes = null;
        this.depth = 1;
        this.currentLevel = -1;
        this.setSeries(new NamedTreeNode(in, version));
    }

    public FlatSeries(FlatSeries copy) {
        super(copy);
        // Reset to -1 so the setSpan(0) inside setSeries sees a changed level and builds
        // levelNodes. With the default 0 it would skip the rebuild.
        this.currentLevel = -1;
        this.setSeries(new NamedTreeNode(copy.series));
    }

    @Override
    public TextSettings getChild() {
        return new FlatSeries(this);
    }

    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException {
        super.writeTo(out, version);
        this.series.write(out, version);
    }

    /**
     * Fills the last (depth - span) template slots with the row's node name and its non-root ancestors' names,
     * nearest slot last.
     */
    @Override
    public StringList getTooltip(int row) {
        StringList filled = new StringList(this.tooltipTemplate);
        if (this.levelNodes != null && row >= 0 && this.levelNodes.length() > row) {
            NamedTreeNode node = (NamedTreeNode)this.levelNodes.get(row);

            // Example: depth 3 and currentLevel 1 run two steps, putting the node's name in the
            // last slot and its parent's name in the one before.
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
    public DoubleArray getBoundArray() {
        return this.weights;
    }

    @Override
    public int getDefaultSpan() {
        return this.depth;
    }

    @Override
    public void setSpan(int span) {
        // Rebuilds only when span changes, so repeated calls reuse the cached list. Example: depth
        // 3 and span 1 select the nodes at depth 2.
        if (this.currentLevel != span) {
            this.currentLevel = span;
            this.levelNodes = this.series.nodesAtDepth(this.depth - span);
        }

    }

    /**
     * Leaf count under the row's node, so a higher-level column spans as many units as the leaves
     * it groups. Rows out of range, or a missing level list, count as 1.
     */
    @Override
    public int getUnitFor(int row) {
        return this.levelNodes != null && row >= 0 && this.levelNodes.length() > row ? ((NamedTreeNode)this.levelNodes.get(row)).countLeaves() : 1;
    }

    @Override
    public int getColumnCount() {
        return this.levelNodes.size();
    }

    @Override
    public String getColumnName(int index) {
        return this.levelNodes != null && index >= 0 && this.levelNodes.size() > index ? ((NamedTreeNode)this.levelNodes.get(index)).getName() : null;
    }

    @Override
    public String getLabelText(int index) {
        return this.levelNodes != null && index >= 0 && this.levelNodes.size() > index ? ((NamedTreeNode)this.levelNodes.get(index)).getPath() : null;
    }

    @Override
    public NamedTreeNode getColumns() {
        return this.series;
    }

    @Override
    public int getKind() {
        return 4;
    }

    protected void setSeries(NamedTreeNode series) {
        this.series = series;
        // depth is taken from the tree height before compact is called.
        this.depth = this.series.height() - 1;
        this.weights = null;
        if (this.depth > 1) {
            this.weights = new DoubleArray();
            this.weights.reserve(this.depth);

            for(int i = 0; i < this.depth; ++i) {
                this.weights.push(0.0D);
            }
        }

        this.series.compact();
        this.setSpan(0);
    }
}
