/*
 * Holds a visibility flag and ten text fields for chart titles and labels. They can be copied,
 * written and read back in one fixed order. Setters trim their input, while the copy and stream
 * constructors store values as given. The row, column and value reads return neutral defaults
 * here. getLines and getColumns build NamedTreeNode trees from those reads and cache them until
 * clearCache.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.client.shape.chart.StringList;

public class TextSettings {

	protected boolean visible = true;
	protected String title = "";
	protected String subtitle  = "";
	protected String xLabel  = "";
	protected String yLabel  = "";
	protected String footer  = "";
	protected String legend  = "";
	protected String note  = "";
	protected String unit  = "";
	protected String format  = "";
	protected String caption = "";

  public TextSettings() {}
  /**
   * Strings are immutable, so sharing them with the source leaves the two objects independent.
   */
  public TextSettings(TextSettings other){
    visible = other.visible;
    title = other.title;
    subtitle = other.subtitle;
    xLabel = other.xLabel;
    yLabel = other.yLabel;
    footer = other.footer;
    legend = other.legend;
    note = other.note;
    unit = other.unit;
    format = other.format;
    caption=other.caption;
  }

  /**
   * Reads fields in exactly the order writeTo writes them, so any field added or moved must change
   * in both places.
   */
  public TextSettings(CJDataInputStream in,int format) throws IOException {
    visible =in.readBoolean();
    title =in.readUTF2();
    subtitle =in.readUTF2();
    xLabel =in.readUTF2();
    yLabel =in.readUTF2();
    footer =in.readUTF2();
    legend =in.readUTF2();
    note =in.readUTF2();
    unit =in.readUTF2();
    // The parameter named format hides the field, so the field needs this.
    this.format =in.readUTF2();
    caption =in.readUTF2();
  }

  /**
   * This class has no child settings; callers get null.
   */
  public TextSettings getChild() {
	  return null;
  }

	public void writeTo(CJDataOutputStream out,int format) throws IOException {
    out.writeBoolean(visible);
		out.writeUTF2(title);
		out.writeUTF2(subtitle);
		out.writeUTF2(xLabel);
		out.writeUTF2(yLabel);
		out.writeUTF2(footer);
		out.writeUTF2(legend);
		out.writeUTF2(note);
		out.writeUTF2(unit);
		// The field is written through this because the parameter named format hides it.
		out.writeUTF2(this.format);
		out.writeUTF2(caption);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
	}


	public String getTitle() {
		return title;
	}

	/**
	 * Every setter stores the value after OZ.trim2, so stored text differs from what was passed.
	 */
	public void setTitle(String s) {
		title = OZ.trim2(s);
	}

	public String getSubtitle() {
		return subtitle;
	}

  public void setSubtitle(String s) {
		subtitle = OZ.trim2(s);
	}

	public String getXLabel() {
		return xLabel;
	}

	public void setXLabel(String s) {
		xLabel = OZ.trim2(s);
	}

	public String getYLabel() {
		return yLabel;
	}

  public void setYLabel(String s) {
		yLabel = OZ.trim2(s);
	}

	public String getFooter(){
		return footer;
	}

	public void setFooter(String s) {
		footer = OZ.trim2(s);
	}

  public String getCaption() { return caption;}
  public void setCaption(String caption) { this.caption = OZ.trim2(caption);}

	public String getLegend() {
		return legend;
	}

  public void setLegend(String s) {
		legend = OZ.trim2(s);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String s) {
		note = OZ.trim2(s);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String s) {
		unit = OZ.trim2(s);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String s) {
		format = OZ.trim2(s);
	}

	public int getPointCount() {
		return 0;
	}

	public int getRowCount() {
		return 0;
	}

	public int getValueCount(int rowNum) {
		return 0;
	}

	public int getColumnCount() {
		return 0;
	}

	public String getColumnName(int colnum) {
		return null;
	}

	/**
	 * Without categories every column belongs to category 1, as in ChartSeries.
	 */
	public boolean hasCategory(int category) {
		return category == 1;
	}

	public StringList getTooltip(int colnum) {
		return null;
	}

	public int getSegmentCount() {
		return 0;
	}

	public int getStyle() {
		return 0;
	}

	public String getFirstLine() {
		return null;
	}

	public String getLastLine() {
		return null;
	}

  /**
   * Delegates to computeValue with column 0, so an override of computeValue also changes this
   * result.
   */
  public double getScaledValue(int ptnum) {
    return computeValue(ptnum, 0);
  }

  public double computeValue(int ptnum, int colnum) {
    return 0;
  }

  // Row and column reads of the series data; ChartSeries gives them values.
  public int getCategory(int column) { return 1; }
  public double currentValue() { return Double.NaN; }
  public String currentRawValue() { return null; }
  public boolean isMissing(int column) { return true; }
  public double lowAt(int column) { return Double.NaN; }
  public double highAt(int column) { return Double.NaN; }
  public double absoluteSum(int category) { return 0; }
  public double absoluteSumFiltered(int category, IntList styles, boolean areaCategory) { return 0; }
  public double positiveSum(int category) { return 0; }
  public double negativeSum(int category) { return 0; }
  // Levels of grouped category (rows) and series (columns) labels; one level of each here.
  public int getDefaultCount() { return 1; }
  public void resetTo(int level) { }
  public int scaleIndex(int index) { return index; }
  public boolean isSupported() { return true; }
  public boolean isLabelStep(int index, int step) { return true; }
  public DoubleArray getValueArray() { return null; }
  public int getDefaultSpan() { return 1; }
  public void setSpan(int level) { }
  public int getUnitFor(int column) { return 1; }
  public boolean isEnabled() { return true; }
  /** Whether a line or area series is drawn across a missing value (column); by default a null breaks it. */
  public boolean connectsNulls(int column) { return false; }
  /** Cleared by painters that place the plot themselves. */
  public boolean autoLayout = true;
  public DoubleArray getBoundArray() { return null; }

  public int getKind(){
	  return 0;
  }

  /**
   * A null field means the tree has not been built yet. getLines keeps its tree in cachedColumns
   * and getColumns keeps its tree in cachedLines.
   */
  private NamedTreeNode cachedLines = null;
  private NamedTreeNode cachedColumns = null;

  /** Drops both cached trees, so the next getLines and getColumns build them afresh. */
  public void clearCache() {
    cachedLines = null;
    cachedColumns = null;
  }

  /**
   * At style 1, no values or an empty first line return null without caching, so the check repeats
   * on each call. Otherwise, each positive getValueCount(1) adds getFirstLine as a child, and the
   * loop ends only once that count is no longer positive. With this class's defaults an empty tree
   * is cached.
   */
  public NamedTreeNode getLines() {
    if (cachedColumns != null)
      return cachedColumns;
    if (getStyle() == 1) {
      // The result of getPointCount is not used; only getValueCount(1) and getFirstLine decide the
      // outcome.
      getPointCount();
      if(getValueCount(1)<=0)
        return null;
      if(getFirstLine().length()<1)
        return null;
    }
    cachedColumns = new NamedTreeNode();
    getPointCount();
    while (getValueCount(1)>0)
      cachedColumns.addNamedChild(getFirstLine());
    return cachedColumns;
  }

  public NamedTreeNode getColumns() {
    if (cachedLines != null)
      return cachedLines;
    // A single unnamed column yields null and nothing is cached. With this class's defaults the
    // column count is 0, so an empty tree is built and cached.
    if (getColumnCount() == 1 && getColumnName(0).length() < 1)
      return null;
    cachedLines = new NamedTreeNode();
    for (int i = 0; i < getColumnCount(); i++)
      cachedLines.addNamedChild(getColumnName(i));
    return cachedLines;
  }

}
