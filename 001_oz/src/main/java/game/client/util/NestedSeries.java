/*
 * Extends StackedSeries with a second NamedTreeNode, series2, returned by getColumns, while the
 * inherited tree handles the stacks. setSeries2 follows StackedSeries.setSeries for this tree:
 * depth3 is its height minus one and weights2 holds depth3 zeros when depth3 exceeds 1. setSpan
 * caches the nodes at depth3 minus span in stackLevelNodes, which the tooltip, unit and column
 * lookups read. series2 is written after everything StackedSeries writes and read back in the same
 * order.
 */
package game.client.util;

import app.client.shape.chart.StringList;
import app.core.DoubleArray;
import app.core.ObjectList;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class NestedSeries extends StackedSeries {
    private DoubleArray weights2;
    private NamedTreeNode series2;
    private ObjectList stackLevelNodes;
    private int depth3;
    private int currentLevel2;

    public NestedSeries(ObjectList values, NamedTreeNode columns, NamedTreeNode stacks, ObjectList groups, ObjectList valueGroups, ObjectList tags, StringList labelTemplate, StringList valueTemplate, boolean groupScale) {
        // Arguments reach StackedSeries by position: values fills its first slot and stacks
        // becomes its tree. columns goes to setSeries2 instead.
        super(values, null, stacks, groups, valueGroups, tags, labelTemplate, valueTemplate, groupScale);
        this.weights2 = null;
        this.stackLevelNodes = null;
        this.depth3 = 1;
        this.currentLevel2 = -1;
        this.setSeries2(columns);
    }

    public NestedSeries(CJDataInputStream in, int version) throws IOException {
        super(in, version);
        this.weights2 = null;
        this.stackLevelNodes = null;
        this.depth3 = 1;
        this.currentLevel2 = -1;
        this.setSeries2(new NamedTreeNode(in, version));
    }

    public NestedSeries(NestedSeries copy) {
        super(copy);
        // Without this reset currentLevel2 would keep its default 0, and the setSpan(0) in
        // setSeries2 would skip building stackLevelNodes.
        this.currentLevel2 = -1;
        this.setSeries2(new NamedTreeNode(copy.series2));
    }

    @Override
    public TextSettings getChild() {
        return new NestedSeries(this);
    }

    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException {
        super.writeTo(out, version);
        this.series2.write(out, version);
    }

    @Override
    public StringList getTooltip(int row) {
        StringList filled = new StringList(this.tooltipTemplate);
        if (this.stackLevelNodes != null && row >= 0 && this.stackLevelNodes.length() > row) {
            NamedTreeNode node = (NamedTreeNode)this.stackLevelNodes.get(row);

            // Unlike the span-dependent loop in StackedSeries.getLabel, this always fills depth3
            // trailing slots. Example: depth3 2 puts the node's name last and its parent's name
            // before it.
            for(int i = 0; i < this.depth3; ++i) {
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
        return this.weights2;
    }

    @Override
    public int getDefaultSpan() {
        return this.depth3;
    }

    @Override
    public void setSpan(int span) {
        // Rebuilds only on a changed span. Example: depth3 3 and span 1 list the nodes at depth 2
        // of series2.
        if (this.currentLevel2 != span) {
            this.currentLevel2 = span;
            if (this.stackLevelNodes != null) {
                this.stackLevelNodes = null;
            }

            this.stackLevelNodes = this.series2.nodesAtDepth(this.depth3 - span);
        }

    }

    /**
     * Leaf count under the row's node, or 1 when there is no such node.
     */
    @Override
    public int getUnitFor(int row) {
        return this.stackLevelNodes != null && row >= 0 && this.stackLevelNodes.size() > row ? ((NamedTreeNode)this.stackLevelNodes.get(row)).countLeaves() : 1;
    }

    @Override
    public int getColumnCount() {
        return this.stackLevelNodes.size();
    }

    @Override
    public String getColumnName(int index) {
        if (this.stackLevelNodes != null && index >= 0 && this.stackLevelNodes.size() > index) {
            return ((NamedTreeNode)this.stackLevelNodes.get(index)).getName();
        } else {
            return null;
        }
    }

    @Override
    public String getLabelText(int index) {
        if (this.stackLevelNodes != null && index >= 0 && this.stackLevelNodes.size() > index) {
            return ((NamedTreeNode)this.stackLevelNodes.get(index)).getPath();
        } else {
            return null;
        }
    }

    @Override
    public NamedTreeNode getColumns() {
        return this.series2;
    }

    @Override
    public int getKind() {
        return 5;
    }

    protected void setSeries2(NamedTreeNode stacks) {
        this.series2 = stacks;
        this.depth3 = this.series2.height() - 1;
        if (this.weights2 != null) {
            this.weights2 = null;
        }

        if (this.depth3 > 1) {
            this.weights2 = new DoubleArray();
            this.weights2.reserve(this.depth3);

            for(int i = 0; i < this.depth3; ++i) {
                this.weights2.push(0.0D);
            }
        }

        this.series2.compact();
        this.setSpan(0);
    }
}
