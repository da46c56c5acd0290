/*
 * Supplies a chart's columns from a tree of named nodes that is read after the base run data,
 * showing one depth of that tree at a time as the column set. initSeries stores the tree and
 * derives the number of levels from its height. When there is more than one level, it also
 * prepares a zeroed bound array. It then loads the deepest level through setSpan. The index
 * accessors read names, paths, leaf counts and tooltip items from the nodes of the level that
 * setSpan loaded.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.client.shape.chart.StringList;
import app.core.DoubleArray;
import app.core.ObjectList;

public class ChartSeriesData extends RunIterator {
	private DoubleArray trendLine = null;
	private NamedTreeNode seriesInfo = null;
	/**
	 * Nodes of the level picked by setSpan. Every index accessor except getColumnCount falls back
	 * to 1 or null when this list is null or the index is out of range.
	 */
	private ObjectList points = null;
	private int span = 1;
	private int selectedIndex = -1;

	@Override
	public void writeTo(CJDataOutputStream stream, int version) throws IOException {
		super.writeTo(stream, version);
		this.seriesInfo.write(stream, version);
	}

	@Override
	public DoubleArray getBoundArray() {
		return this.trendLine;
	}

	@Override
	public int getDefaultSpan() {
		return this.span;
	}

	@Override
	public void setSpan(int index) {
		if (this.selectedIndex == index) {
			return;
		} else {
			this.selectedIndex = index;
			if (this.points != null) {
				this.points = null;
			}

			// Index 0 maps to depth span, the deepest level, and each higher index steps one level
			// toward the root. A repeat call with the current index returns early and keeps the
			// loaded list.
			this.points = this.seriesInfo.nodesAtDepth(this.span - index);
		}
	}

	@Override
	public int getUnitFor(int index) {
		return this.points == null || index < 0 || this.points.count() <= index ? 1
				: ((NamedTreeNode) this.points.elementAt(index)).countLeaves();
	}

	@Override
	public String getColumnName(int index) {
		return this.points != null && index >= 0 && this.points.count() > index ? ((NamedTreeNode) this.points
				.elementAt(index)).getName()
				: null;
	}

	@Override
	public String getLabelText(int index) {
		return this.points != null && index >= 0 && this.points.count() > index ? ((NamedTreeNode) this.points
				.elementAt(index)).getPath()
				: null;
	}

	@Override
	public StringList getTooltip(int index) {
		// Copies the inherited template and overwrites its trailing items, walking from the node
		// up through its parents. With span 2 and a four-item template, item 3 gets the node's
		// name and item 2 its parent's name.
		StringList point = new StringList(this.tooltipTemplate);
		if (this.points != null && index >= 0 && this.points.size() > index) {
			NamedTreeNode node = (NamedTreeNode) this.points.elementAt(index);
			// fill the trailing items with the names of the node and its ancestors
			for (int level = 0; level < this.span && node != null; level++) {
				point.setItem(node.getName(), point.size() - 1 - level);
				node = node.getParent();
			}
		}

		return point;
	}

	@Override
	public NamedTreeNode getColumns() {
		return this.seriesInfo;
	}

	protected void initSeries(NamedTreeNode info) {
		this.seriesInfo = info;
		// The height is read before compact runs. A tree of height 3 gives span 2, and the bound
		// array then holds two zeros.
		this.span = this.seriesInfo.height() - 1;
		
		if (this.trendLine != null) {
			this.trendLine = null;
		}

		if (this.span > 1) {
			this.trendLine = new DoubleArray();
			this.trendLine.reserve(this.span);

			for (int level = 0; level < this.span; level++) {
				this.trendLine.push(0.0D);
			}
		}

		this.seriesInfo.compact();
		// selectedIndex starts at -1, so this call always passes the early return and loads the
		// deepest level.
		this.setSpan(0);
	}

	@Override
	public int getKind() {
		return 12;
	}

	@Override
	public int getColumnCount() {
		return this.points.count();
	}

	public ChartSeriesData(CJDataInputStream stream, int version) throws IOException {
		super(stream, version);
		this.initSeries(new NamedTreeNode(stream, version));
	}

	public ChartSeriesData(ObjectList values, NamedTreeNode info, NamedTreeNode secondInfo,
			ObjectList firstList, ObjectList secondList, ObjectList thirdList,
			StringList firstLabels, StringList secondLabels, boolean flag) {
		super(values, null, secondInfo, firstList, secondList, thirdList, firstLabels, secondLabels,
				flag);
		this.initSeries(info);
	}
}
