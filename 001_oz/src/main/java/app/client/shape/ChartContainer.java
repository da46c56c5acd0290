package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Rect;

/**
 * Style model and options of a chart.
 * <p>
 * Every option is kept as text under its template attribute name (the names the report template
 * gives to the chart element, set through {@link #setProperty}); the typed accessors below read
 * them. Indexed options (per series or per label kind) hold a comma separated list, read by index
 * and repeated cyclically when a chart has more series than entries. The thirteen label templates
 * of a chart (titles, axis labels, value labels) are kept in {@link #labels}.
 */
public class ChartContainer
{
	/** Names of the label templates by index, for scripts that address a label by name. */
	public static final IntObjectMap names = new IntObjectMap();

	/** Label templates: ChartTextShape copies are made from these for titles, axis and value labels. */
	public ObjectList labels = new ObjectList(ChartTextShape.class);
	public ShapeDocument document;
	public Locale locale = Locale.getDefault();

	private final StringMap props = new StringMap();
	private final ValueFormat legacyFormat = new ValueFormat();
	private boolean locked;
	private int visualIndex;
	private boolean textDirty;
	private boolean captionDirty;

	/**
	 * A number pattern (java.text.DecimalFormat syntax) used for value labels.
	 */
	public static class ValueFormat
	{
		private String pattern = "";

		public void setPattern(String pattern)
		{
			this.pattern = pattern == null ? "" : pattern;
		}

		public String getPattern()
		{
			return pattern;
		}

		public String format(double value)
		{
			if (pattern.length() == 0 || Double.isNaN(value) || Double.isInfinite(value))
				return OZ.doubleToString(value);
			try
			{
				return new java.text.DecimalFormat(pattern).format(value);
			}
			catch (IllegalArgumentException e)
			{
				return OZ.doubleToString(value);
			}
		}
	}

	public ChartContainer()
	{
	}

	public ChartContainer(ShapeDocument document)
	{
		this.document = document;
	}

	/**
	 * Reads the options written by {@link #writeTo}: a count, then name and value pairs.
	 */
	public ChartContainer(ShapeDocument document, Object viewer, Object viewOptions, ShapeContext root,
	                      CJDataInputStream in, int version) throws IOException
	{
		this.document = document;
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			String name = in.readUTF2();
			String value = in.readUTF2();
			props.put(name, value);
		}
		locked = in.readBoolean();
		visualIndex = in.readInt();
		legacyFormat.setPattern(in.readUTF2());
	}

	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		out.writeInt(props.size());
		for (Iterator it = props.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = (Map.Entry) it.next();
			out.writeUTF2((String) e.getKey());
			out.writeUTF2((String) e.getValue());
		}
		out.writeBoolean(locked);
		out.writeInt(visualIndex);
		out.writeUTF2(legacyFormat.getPattern());
	}

	/**
	 * Copies the options and the label templates; the label copies belong to the new container.
	 */
	public ChartContainer copy(ShapeContext root)
	{
		ChartContainer c = new ChartContainer(document);
		c.props.putAll(props);
		c.locale = locale;
		c.locked = locked;
		c.visualIndex = visualIndex;
		c.legacyFormat.setPattern(legacyFormat.getPattern());
		for (int i = 0; i < labels.size(); i++)
		{
			Object label = labels.get(i);
			if (label instanceof ChartLabelShape)
				c.labels.add(((ChartLabelShape) label).copyWith(root, c));
			else
				c.labels.add(label);
		}
		return c;
	}

	// ------------------------------------------------------------------ raw option access

	public boolean setProperty(String name, String value)
	{
		if (name == null)
			return false;
		if (value == null)
			props.remove(name);
		else
			props.put(name, value);
		return true;
	}

	public String getProperty(String name)
	{
		return (String) props.get(name);
	}

	public boolean hasProperty(String name)
	{
		return props.containsKey(name);
	}

	protected String getString(String name)
	{
		String v = (String) props.get(name);
		return v == null ? "" : v;
	}

	protected int getInt(String name)
	{
		String v = (String) props.get(name);
		return v == null ? 0 : OZ.parseIntLenient(v.trim());
	}

	protected double getDouble(String name)
	{
		String v = (String) props.get(name);
		if (v == null || v.trim().length() == 0)
			return 0.0;
		return OZ.parseDoubleLenient(v.trim());
	}

	protected boolean getBoolean(String name)
	{
		String v = (String) props.get(name);
		if (v == null)
			return false;
		v = v.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	/** The index-th entry of a comma separated option, repeated cyclically; "" when unset. */
	protected String getStringAt(String name, int index)
	{
		String v = (String) props.get(name);
		if (v == null || v.length() == 0)
			return "";
		String[] parts = v.split(",", -1);
		if (index < 0)
			index = 0;
		return parts[index % parts.length].trim();
	}

	protected int getIntAt(String name, int index)
	{
		String v = getStringAt(name, index);
		return v.length() == 0 ? 0 : OZ.parseIntLenient(v);
	}

	protected double getDoubleAt(String name, int index)
	{
		String v = getStringAt(name, index);
		return v.length() == 0 ? 0.0 : OZ.parseDoubleLenient(v);
	}

	protected boolean getBooleanAt(String name, int index)
	{
		String v = getStringAt(name, index);
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	/** A comma separated option as a list of its entries. */
	protected ObjectList getList(String name)
	{
		ObjectList list = new ObjectList(String.class);
		String v = (String) props.get(name);
		if (v != null && v.length() > 0)
		{
			String[] parts = v.split(",");
			for (int i = 0; i < parts.length; i++)
				list.add(parts[i].trim());
		}
		return list;
	}

	/** Four numbers "left,top,right,bottom". */
	protected Rect getRect(String name)
	{
		return new Rect(getDoubleAt(name, 0), getDoubleAt(name, 1), getDoubleAt(name, 2), getDoubleAt(name, 3));
	}

	// ------------------------------------------------------------------ state

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public int getVisualIndex()
	{
		return visualIndex;
	}

	public void setVisualIndex(int index)
	{
		visualIndex = index;
	}

	public void setTextDirty(boolean dirty)
	{
		textDirty = dirty;
	}

	public boolean isTextDirty()
	{
		return textDirty;
	}

	public void setCaptionDirty(boolean dirty)
	{
		captionDirty = dirty;
	}

	public boolean isCaptionDirty()
	{
		return captionDirty;
	}

	// settings of files written before version 3010
	public void setLegacyType(int value)
	{
		setProperty("LEGACY_TYPE", String.valueOf(value));
	}

	public void setLegacyRatio(float value)
	{
		setProperty("LEGACY_RATIO", String.valueOf(value));
	}

	public void setLegacyFlag(boolean value)
	{
		setProperty("LEGACY_FLAG", String.valueOf(value));
	}

	public void setLegacyStart(int value)
	{
		setProperty("LEGACY_START", String.valueOf(value));
	}

	public void setLegacyEnd(int value)
	{
		setProperty("LEGACY_END", String.valueOf(value));
	}

	public void setLegacyStep(int value)
	{
		setProperty("LEGACY_STEP", String.valueOf(value));
	}

	public void setLegacyPrecision(int value)
	{
		setProperty("LEGACY_PRECISION", String.valueOf(value));
	}

	public void setLegacyOrder(int value)
	{
		setProperty("LEGACY_ORDER", String.valueOf(value));
	}

	public ValueFormat getLegacyFormat()
	{
		return legacyFormat;
	}

	// ------------------------------------------------------------------ formatting and placement

	/** A value label's text in the chart's value format. */
	public String formatValue(double value)
	{
		ValueFormat f = new ValueFormat();
		f.setPattern(getString("VALUE_FORMAT"));
		return f.format(value);
	}

	/** A percentage with the chart's precision, followed by "%" when withSign is set. */
	public String formatPercent(double percent, boolean withSign)
	{
		int digits = getInt("PERCENT_PRECISION");
		double scale = Math.pow(10.0, digits);
		String text = OZ.doubleToString(Math.round(percent * scale) / scale);
		return withSign ? text + "%" : text;
	}

	/** Label alignments 2, 5 and 8 centre the label on its item. */
	public boolean isCentered(int alignment, boolean unflipped)
	{
		return alignment == 2 || alignment == 5 || alignment == 8;
	}

	/**
	 * Alignments 1, 4, 7 and 10 put the label outside the item's end, 3, 6 and 9 inside; a
	 * flipped item (a negative bar) swaps the two ends.
	 */
	public boolean isBottomAligned(int alignment, boolean unflipped)
	{
		if (isCentered(alignment, unflipped))
			return false;
		boolean outside = alignment == 1 || alignment == 4 || alignment == 7 || alignment == 10;
		return unflipped ? !outside : outside;
	}

	public Rect getPlotMargins()
	{
		return getRect("PLOT_MARGINS");
	}

	public Rect getInsets()
	{
		return getRect("PLOT_MARGINS");
	}

	/** Pie and doughnut charts are drawn by the pie painter. */
	public boolean isPieChart()
	{
		return getBoolean("PIE_CHART");
	}

	public int getHorizontalGap()
	{
		return getInt("HORIZONTAL_GAP");
	}

	public int getVerticalGap()
	{
		return getInt("VERTICAL_GAP");
	}

	public boolean keepsIndent()
	{
		return getBoolean("KEEP_INDENT");
	}

	/** The chart is turned by 90 degrees: categories run down, values across. */
	public boolean isHorizontal()
	{
		return getBoolean("HORIZONTAL");
	}

	public boolean isXReversed()
	{
		return getBoolean("X_REVERSED");
	}

	/** Per side (1 left, -1 right) options hold two entries, the left one first. */
	private static int sideIndex(int side)
	{
		return side == 1 ? 0 : 1;
	}

	public boolean isLogScale(int side)
	{
		return getBooleanAt("LOG_SCALE", sideIndex(side));
	}

	public boolean isReversed(int side)
	{
		return getBooleanAt("REVERSED", sideIndex(side));
	}

	/** The configured minimum of a side's value axis; 365441351 when unset. */
	public double getMinValue(int side)
	{
		String v = getStringAt("MIN_VALUE", sideIndex(side));
		return v.length() == 0 ? 365441351.0 : OZ.parseDoubleLenient(v);
	}

	/** The configured maximum of a side's value axis; -365441351 when unset. */
	public double getMaxValue(int side)
	{
		String v = getStringAt("MAX_VALUE", sideIndex(side));
		return v.length() == 0 ? -365441351.0 : OZ.parseDoubleLenient(v);
	}

	/** Value of the category axis target line; NaN (no line) when unset. */
	public double getXTargetValue()
	{
		return hasProperty("X_TARGET_VALUE") ? getDouble("X_TARGET_VALUE") : Double.NaN;
	}

	/** Value of the value axis target line; NaN (no line) when unset. */
	public double getYTargetValue()
	{
		return hasProperty("Y_TARGET_VALUE") ? getDouble("Y_TARGET_VALUE") : Double.NaN;
	}

	/** The series of the two value sides are drawn each against its own axis. */
	public boolean isSeriesDrawn()
	{
		return getBoolean("SERIES_DRAWN");
	}

	public boolean isTitleVisible()
	{
		return getBoolean("TITLE_VISIBLE");
	}

	// ------------------------------------------------------------------ template options

	/** The configured minimum of the category axis; 365441351 when unset. */
	public double getAxisMin()
	{
		return hasProperty("AXIS_MIN") ? getDouble("AXIS_MIN") : 365441351.0;
	}

	public void setAxisMin(double value)
	{
		setProperty("AXIS_MIN", String.valueOf(value));
	}

	public void setAxisMax(double value)
	{
		setProperty("AXIS_MAX", String.valueOf(value));
	}

	/** The configured maximum of the category axis; -365441351 when unset. */
	public double getAxisMax()
	{
		return hasProperty("AXIS_MAX") ? getDouble("AXIS_MAX") : -365441351.0;
	}

	/** The width of a bar, the most it takes of its category slot; 20 when unset. */
	public int barWidth()
	{
		return hasProperty("BAR_WIDTH") ? getInt("BAR_WIDTH") : 20;
	}

	public int bindings(int index)
	{
		return getIntAt("BINDINGS", index);
	}

	public int chartType()
	{
		return getInt("CHART_TYPE");
	}

	public int chartType(int index)
	{
		return getIntAt("CHART_TYPE", index);
	}

	public int colorAt(int index)
	{
		return getIntAt("COLOR_AT", index);
	}

	public int connectorColor()
	{
		return getInt("CONNECTOR_COLOR");
	}

	public double connectorDash()
	{
		return getDouble("CONNECTOR_DASH");
	}

	public int connectorStyle()
	{
		return getInt("CONNECTOR_STYLE");
	}

	public int connectorWidth()
	{
		return getInt("CONNECTOR_WIDTH");
	}

	public int edgeBrightness()
	{
		return getInt("EDGE_BRIGHTNESS");
	}

	public int fillAlpha()
	{
		return getInt("FILL_ALPHA");
	}

	public int fillPattern(int index)
	{
		return getIntAt("FILL_PATTERN", index);
	}

	public int fillPatternStyle()
	{
		return getInt("FILL_PATTERN_STYLE");
	}

	/** The fill pattern codes of the series. */
	public app.core.IntList fillPatterns()
	{
		ObjectList texts = getList("FILL_PATTERNS");
		app.core.IntList codes = new app.core.IntList();
		for (int i = 0; i < texts.size(); i++)
			codes.add(OZ.parseIntLenient((String) texts.get(i)));
		return codes;
	}

	public boolean fitsLabelsToColumns()
	{
		return getBoolean("FITS_LABELS_TO_COLUMNS");
	}

	public double frameBackground()
	{
		return getDouble("FRAME_BACKGROUND");
	}

	public int frameBorderColor()
	{
		return getInt("FRAME_BORDER_COLOR");
	}

	public double frameCornerRadius()
	{
		return getDouble("FRAME_CORNER_RADIUS");
	}

	public double frameInset()
	{
		return getDouble("FRAME_INSET");
	}

	public int frameShadowColor()
	{
		return getInt("FRAME_SHADOW_COLOR");
	}

	public double frameShadowDx()
	{
		return getDouble("FRAME_SHADOW_DX");
	}

	public double frameShadowDy()
	{
		return getDouble("FRAME_SHADOW_DY");
	}

	public int gapSize()
	{
		return getInt("GAP_SIZE");
	}

	public int getAlignMode()
	{
		return getInt("ALIGN_MODE");
	}

	public int getAlignmentMode()
	{
		return getInt("ALIGNMENT_MODE");
	}

	/** Opacity of the chart's fills, 0 to 255; 255 (opaque) when unset. */
	public int getAlpha()
	{
		return hasProperty("ALPHA") ? getInt("ALPHA") : 255;
	}

	/** Degrees the pie spans (ANGLE_OPT, which the parser sets to 360). */
	public int getArcExtent()
	{
		return getInt("ANGLE_OPT");
	}

	public int getArcStyle()
	{
		return getInt("ARC_STYLE");
	}

	/** Width of a pie to its height in percent; 100 (round) when unset. */
	public int getAspectRatio()
	{
		return hasProperty("ASPECT_RATIO") ? getInt("ASPECT_RATIO") : 100;
	}

	/**
	 * Bits 16-23 the value axis', bits 24-31 the other axis' auto-scale flags: 0x1 automatic
	 * maximum, 0x2 automatic minimum; both automatic when unset.
	 */
	public int getAutoScaleFlags()
	{
		return hasProperty("AUTO_SCALE_FLAGS") ? getInt("AUTO_SCALE_FLAGS") : 0x03030000;
	}

	public String getAuxAggregate(int index)
	{
		return getStringAt("AUX_AGGREGATE", index);
	}

	public ObjectList getAuxColumns()
	{
		return getList("AUX_COLUMNS");
	}

	public int getAxisColor()
	{
		return getInt("AXIS_COLOR");
	}

	public int getAxisLineColor()
	{
		return getInt("AXIS_LINE_COLOR");
	}

	public double getAxisLineFill()
	{
		return getDouble("AXIS_LINE_FILL");
	}

	public int getAxisLineStyle()
	{
		return getInt("AXIS_LINE_STYLE");
	}

	public int getAxisLineWidth()
	{
		return getInt("AXIS_LINE_WIDTH");
	}

	public int getAxisType()
	{
		return getInt("AXIS_TYPE");
	}

	public int getBackWallColor()
	{
		return getInt("BACK_WALL_COLOR");
	}

	public int getBackWallLineColor()
	{
		return getInt("BACK_WALL_LINE_COLOR");
	}

	public int getBackWallLineWidth()
	{
		return getInt("BACK_WALL_LINE_WIDTH");
	}

	public int getBarColor(int index)
	{
		return getIntAt("BAR_COLOR", index);
	}

	/** The depth of an angled chart's bar; 20 when unset, as a bar's width. */
	public double getBarDepth()
	{
		return hasProperty("BAR_DEPTH") ? getDouble("BAR_DEPTH") : 20.0;
	}

	public int getBarGap()
	{
		return getInt("BAR_GAP");
	}

	public int getBarMode()
	{
		return getInt("BAR_MODE");
	}

	public int getBarPlacement()
	{
		return getInt("BAR_PLACEMENT");
	}

	public double getBarSlot()
	{
		return getDouble("BAR_SLOT");
	}

	public int getBarWidth()
	{
		return barWidth();
	}

	public int getBaseColor()
	{
		return getInt("BASE_COLOR");
	}

	public double getBaseHeight()
	{
		return getDouble("BASE_HEIGHT");
	}

	public double getBaseMargin()
	{
		return getDouble("BASE_MARGIN");
	}

	public double getBaseValue()
	{
		return getDouble("BASE_VALUE");
	}

	public double getBlockGapX()
	{
		return getDouble("BLOCK_GAP_X");
	}

	public double getBlockGapY()
	{
		return getDouble("BLOCK_GAP_Y");
	}

	public int getBorderShade()
	{
		return getInt("BORDER_SHADE");
	}

	public int getBorderStyle()
	{
		return getInt("BORDER_STYLE");
	}

	public double getBottomMargin()
	{
		return getDouble("BOTTOM_MARGIN");
	}

	public int getBrightnessDelta()
	{
		return getInt("BRIGHTNESS_DELTA");
	}

	public int getCategoryAlignment()
	{
		return getInt("CATEGORY_ALIGNMENT");
	}

	public double getCategoryInset()
	{
		return getDouble("CATEGORY_INSET");
	}

	public int getCeilingColor()
	{
		return getInt("CEILING_COLOR");
	}

	public int getCeilingLineColor()
	{
		return getInt("CEILING_LINE_COLOR");
	}

	public int getCeilingLineWidth()
	{
		return getInt("CEILING_LINE_WIDTH");
	}

	public int getChartKind()
	{
		return getInt("CHART_KIND");
	}

	/** The data layout (getLayoutType): 1 keeps the categories as text, the others key the rows by number. */
	public int getChartMode()
	{
		return getLayoutType();
	}

	public int getChartType()
	{
		return getInt("CHART_TYPE");
	}

	/** The index-th colour (COLOR: a pie's slices); a series' colour (SERIES_COLOR) when COLOR is unset. */
	public int getColor(int index)
	{
		return hasProperty("COLOR") ? getIntAt("COLOR", index) : getSeriesColor(index);
	}

	public ObjectList getColumnDimensions()
	{
		return getList("COLUMN_DIMENSIONS");
	}

	public String getColumnLabel()
	{
		return getString("COLUMN_LABEL");
	}

	public String getColumnSubLabel()
	{
		return getString("COLUMN_SUB_LABEL");
	}

	public int getConnectorAlpha()
	{
		return getInt("CONNECTOR_ALPHA");
	}

	public int getConnectorColor()
	{
		return getInt("CONNECTOR_COLOR");
	}

	public double getConnectorDash()
	{
		return getDouble("CONNECTOR_DASH");
	}

	public int getConnectorStyle()
	{
		return getInt("CONNECTOR_STYLE");
	}

	public int getConnectorWidth()
	{
		return getInt("CONNECTOR_WIDTH");
	}

	public int getCurveType()
	{
		return getInt("CURVE_TYPE");
	}

	public int getDateUnit()
	{
		return getInt("DATE_UNIT");
	}

	public int getDefaultColor()
	{
		return getInt("DEFAULT_COLOR");
	}

	/** Width of a series' line (0 draws only its points); 1 when unset. */
	public double getDefaultTension()
	{
		return hasProperty("DEFAULT_TENSION") ? getDouble("DEFAULT_TENSION") : 1.0;
	}

	public double getDepth()
	{
		return getDouble("DEPTH");
	}

	public double getDepth3d()
	{
		return getDouble("DEPTH3D");
	}

	public double getEndPad()
	{
		return getDouble("END_PAD");
	}

	public ObjectList getExtraLabels()
	{
		return getList("EXTRA_LABELS");
	}

	public int getFillAlpha()
	{
		return getInt("FILL_ALPHA");
	}

	public int getFillMode()
	{
		return getInt("FILL_MODE");
	}

	public int getFillStyle()
	{
		return getInt("FILL_STYLE");
	}

	/** The series' colour (SERIES_COLOR), as getSeriesColor. */
	public int getFillStyle(int index)
	{
		return getSeriesColor(index);
	}

	public int getFloorColor()
	{
		return getInt("FLOOR_COLOR");
	}

	public int getFloorLineColor()
	{
		return getInt("FLOOR_LINE_COLOR");
	}

	public int getFloorLineWidth()
	{
		return getInt("FLOOR_LINE_WIDTH");
	}

	public String getFooterText()
	{
		return getString("FOOTER_TEXT");
	}

	public int getForcedMode()
	{
		return getInt("FORCED_MODE");
	}

	public String getFormat2(int index)
	{
		return getStringAt("FORMAT2", index);
	}

	public int getGap()
	{
		return getInt("GAP");
	}

	public int getGapSize()
	{
		return getInt("GAP_SIZE");
	}

	public int getGradientFlags()
	{
		return getInt("GRADIENT_FLAGS");
	}

	public int getGradientMode()
	{
		return getInt("GRADIENT_MODE");
	}

	public int getGradientShade()
	{
		return getInt("GRADIENT_SHADE");
	}

	public double getGridFill()
	{
		return getDouble("GRID_FILL");
	}

	public int getGridShape()
	{
		return getInt("GRID_SHAPE");
	}

	public int getGroupSize()
	{
		return getInt("GROUP_SIZE");
	}

	public String getHeaderText()
	{
		return getString("HEADER_TEXT");
	}

	public int getHighlightColor()
	{
		return getInt("HIGHLIGHT_COLOR");
	}

	public int getHitSize()
	{
		return getInt("HIT_SIZE");
	}

	/** Part of a pie's radius its slices cover in percent; 100 (no hole) when unset. */
	public int getHoleSize()
	{
		return hasProperty("HOLE_SIZE") ? getInt("HOLE_SIZE") : 100;
	}

	public int getIconFlags()
	{
		return getInt("ICON_FLAGS");
	}

	public double getIconSet(int index)
	{
		return getDoubleAt("ICON_SET", index);
	}

	public int getInnerPercent()
	{
		return getInt("INNER_PERCENT");
	}

	public int getInterval()
	{
		return getInt("INTERVAL");
	}

	/** Names of the value columns' series, one per value column; the value columns when unset. */
	public ObjectList getKeyColumns()
	{
		return hasProperty("KEY_COLUMNS") ? getList("KEY_COLUMNS") : getValueColumns();
	}

	public int getLabelAlign()
	{
		return getInt("LABEL_ALIGN");
	}

	public int getLabelAlign(int index)
	{
		return getIntAt("LABEL_ALIGN", index);
	}

	public ObjectList getLabelColumns()
	{
		return getList("LABEL_COLUMNS");
	}

	/** Ticks between value labels; 1 (every tick) when unset. */
	public int getLabelEvery()
	{
		return hasProperty("LABEL_EVERY") ? getInt("LABEL_EVERY") : 1;
	}

	public int getLabelGap()
	{
		return getInt("LABEL_GAP");
	}

	public int getLabelInterval()
	{
		return getInt("LABEL_INTERVAL");
	}

	public double getLabelMarginX()
	{
		return getDouble("LABEL_MARGIN_X");
	}

	public double getLabelMarginY()
	{
		return getDouble("LABEL_MARGIN_Y");
	}

	public double getLabelPadding()
	{
		return getDouble("LABEL_PADDING");
	}

	public int getLabelPlacement()
	{
		return getInt("LABEL_PLACEMENT");
	}

	public int getLabelPosition()
	{
		return getInt("LABEL_POSITION");
	}

	public int getLabelSafeGap()
	{
		return getInt("LABEL_SAFE_GAP");
	}

	public String getLabelSeparator()
	{
		return getString("LABEL_SEPARATOR");
	}

	public int getLabelStyle()
	{
		return getInt("LABEL_STYLE");
	}

	public int getLayoutMode()
	{
		return getInt("LAYOUT_MODE");
	}

	public int getLayoutType()
	{
		return hasProperty("LAYOUT_TYPE") ? getInt("LAYOUT_TYPE") : 1;
	}

	public int getLeaderColor()
	{
		return getInt("LEADER_COLOR");
	}

	public double getLeaderInset()
	{
		return getDouble("LEADER_INSET");
	}

	public double getLeaderLength()
	{
		return getDouble("LEADER_LENGTH");
	}

	public double getLeaderOffset()
	{
		return getDouble("LEADER_OFFSET");
	}

	public int getLeaderWidth()
	{
		return getInt("LEADER_WIDTH");
	}

	public double getLeadingInset()
	{
		return getDouble("LEADING_INSET");
	}

	public double getLeftInset()
	{
		return getDouble("LEFT_INSET");
	}

	public double getLeftPadding()
	{
		return getDouble("LEFT_PADDING");
	}

	public int getLevelCount()
	{
		return getInt("LEVEL_COUNT");
	}

	public int getLineAlpha()
	{
		return getInt("LINE_ALPHA");
	}

	public int getLineColor()
	{
		return getInt("LINE_COLOR");
	}

	public double getLineEffect()
	{
		return getDouble("LINE_EFFECT");
	}

	public int getLineMode()
	{
		return getInt("LINE_MODE");
	}

	public int getLineStyle()
	{
		return getInt("LINE_STYLE");
	}

	public int getLineStyle(int index)
	{
		return getIntAt("LINE_STYLE", index);
	}

	public int getLineWidth()
	{
		return getInt("LINE_WIDTH");
	}

	public int getLineWidth(int index)
	{
		return getIntAt("LINE_WIDTH", index);
	}

	public int getMainLineColor()
	{
		return getInt("MAIN_LINE_COLOR");
	}

	public double getMainLineFill()
	{
		return getDouble("MAIN_LINE_FILL");
	}

	public int getMainLineWidth()
	{
		return getInt("MAIN_LINE_WIDTH");
	}

	public double getMainTickFill()
	{
		return getDouble("MAIN_TICK_FILL");
	}

	public int getMainTickShape()
	{
		return getInt("MAIN_TICK_SHAPE");
	}

	public int getMainTickSize()
	{
		return getInt("MAIN_TICK_SIZE");
	}

	public int getMajorGridAlpha()
	{
		return getInt("MAJOR_GRID_ALPHA");
	}

	public int getMajorGridColor()
	{
		return getInt("MAJOR_GRID_COLOR");
	}

	public int getMajorGridColorY()
	{
		return getInt("MAJOR_GRID_COLOR_Y");
	}

	public double getMajorGridFill()
	{
		return getDouble("MAJOR_GRID_FILL");
	}

	public int getMajorGridStyle()
	{
		return getInt("MAJOR_GRID_STYLE");
	}

	public int getMajorGridWidth()
	{
		return getInt("MAJOR_GRID_WIDTH");
	}

	public int getMajorStepX()
	{
		return getInt("MAJOR_STEP_X");
	}

	public int getMajorStepY()
	{
		return getInt("MAJOR_STEP_Y");
	}

	public int getMajorStyle()
	{
		return getInt("MAJOR_STYLE");
	}

	public int getMajorTickColor()
	{
		return getInt("MAJOR_TICK_COLOR");
	}

	public double getMajorTickFill()
	{
		return getDouble("MAJOR_TICK_FILL");
	}

	public int getMajorTickShape()
	{
		return getInt("MAJOR_TICK_SHAPE");
	}

	public int getMajorTickSize()
	{
		return getInt("MAJOR_TICK_SIZE");
	}

	public int getMajorTickStep()
	{
		return getInt("MAJOR_TICK_STEP");
	}

	public int getMajorTickStyle()
	{
		return getInt("MAJOR_TICK_STYLE");
	}

	public double getMarkerBorder()
	{
		return getDouble("MARKER_BORDER");
	}

	public double getMarkerRadius()
	{
		return getDouble("MARKER_RADIUS");
	}

	public int getMarkerSize()
	{
		return getInt("MARKER_SIZE");
	}

	public int getMarkerSize(int index)
	{
		return getIntAt("MARKER_SIZE", index);
	}

	public int getMarkerStyle(int index)
	{
		return getIntAt("MARKER_STYLE", index);
	}

	public int getMarkerSymbol(int index)
	{
		return getIntAt("MARKER_SYMBOL", index);
	}

	public int getMarkerType(int index)
	{
		return getIntAt("MARKER_TYPE", index);
	}

	public int getMaxRounding()
	{
		return getInt("MAX_ROUNDING");
	}

	public double getMaxValue()
	{
		return hasProperty("MAX_VALUE") ? getDouble("MAX_VALUE") : -365441351.0;
	}

	public int getMinGap()
	{
		return getInt("MIN_GAP");
	}

	public int getMinRounding()
	{
		return getInt("MIN_ROUNDING");
	}

	public double getMinValue()
	{
		return hasProperty("MIN_VALUE") ? getDouble("MIN_VALUE") : 365441351.0;
	}

	public int getMinorGridAlpha()
	{
		return getInt("MINOR_GRID_ALPHA");
	}

	public int getMinorGridColor()
	{
		return getInt("MINOR_GRID_COLOR");
	}

	public int getMinorGridColorX()
	{
		return getInt("MINOR_GRID_COLOR_X");
	}

	public int getMinorGridColorY()
	{
		return getInt("MINOR_GRID_COLOR_Y");
	}

	public double getMinorGridFill()
	{
		return getDouble("MINOR_GRID_FILL");
	}

	public int getMinorGridStyle()
	{
		return getInt("MINOR_GRID_STYLE");
	}

	public int getMinorGridWidth()
	{
		return getInt("MINOR_GRID_WIDTH");
	}

	/** Columns between minor grid lines; 1 (every column, the 3D grid takes it modulo) when unset. */
	public int getMinorStepX()
	{
		return hasProperty("MINOR_STEP_X") ? getInt("MINOR_STEP_X") : 1;
	}

	/** Series between minor grid lines; 1 (every series, the 3D grid takes it modulo) when unset. */
	public int getMinorStepY()
	{
		return hasProperty("MINOR_STEP_Y") ? getInt("MINOR_STEP_Y") : 1;
	}

	public int getMinorStyle()
	{
		return getInt("MINOR_STYLE");
	}

	public int getMinorTickColor()
	{
		return getInt("MINOR_TICK_COLOR");
	}

	/** Steps between minor ticks; 1 (every step, the painters take it modulo) when unset. */
	public int getMinorTickEvery()
	{
		return hasProperty("MINOR_TICK_EVERY") ? getInt("MINOR_TICK_EVERY") : 1;
	}

	public double getMinorTickFill()
	{
		return getDouble("MINOR_TICK_FILL");
	}

	public int getMinorTickShape()
	{
		return getInt("MINOR_TICK_SHAPE");
	}

	public int getMinorTickSize()
	{
		return getInt("MINOR_TICK_SIZE");
	}

	/** Steps between minor ticks, as getMinorTickEvery. */
	public int getMinorTickStep()
	{
		return getMinorTickEvery();
	}

	public int getMinorTickStyle()
	{
		return getInt("MINOR_TICK_STYLE");
	}

	public int getOffsetMode()
	{
		return getInt("OFFSET_MODE");
	}

	public int getOptionCode()
	{
		return getInt("OPTION_CODE");
	}

	public int getOrder()
	{
		return getInt("ORDER");
	}

	public int getOrientation()
	{
		return getInt("ORIENTATION");
	}

	public int getOrientationBits()
	{
		return getInt("ORIENTATION_BITS");
	}

	public int getOutlineAlpha()
	{
		return getInt("OUTLINE_ALPHA");
	}

	public int getOutlineBrightness()
	{
		return getInt("OUTLINE_BRIGHTNESS");
	}

	public int getOutlineColor()
	{
		return getInt("OUTLINE_COLOR");
	}

	public int getOutlineShade()
	{
		return getInt("OUTLINE_SHADE");
	}

	public int getOutlineStyle()
	{
		return getInt("OUTLINE_STYLE");
	}

	public int getOutlineWidth()
	{
		return getInt("OUTLINE_WIDTH");
	}

	public int getPageHeight()
	{
		return hasProperty("PAGE_HEIGHT") ? getInt("PAGE_HEIGHT") : Integer.MAX_VALUE;
	}

	public int getPageWidth()
	{
		return hasProperty("PAGE_WIDTH") ? getInt("PAGE_WIDTH") : Integer.MAX_VALUE;
	}

	public int getPattern(int index)
	{
		return getIntAt("PATTERN", index);
	}

	public int getPatternStyle()
	{
		return getInt("PATTERN_STYLE");
	}

	public int getPieLayout()
	{
		return getInt("PIE_LAYOUT");
	}

	/** The dash offset of series index, from POINT_AT "x0,y0,x1,y1,...". */
	public oz.client.Point2 getPointAt(int index)
	{
		return new oz.client.Point2(getDoubleAt("POINT_AT", index * 2), getDoubleAt("POINT_AT", index * 2 + 1));
	}

	public double getRangeValue()
	{
		return getDouble("RANGE_VALUE");
	}

	/**
	 * Reference lines and bands (AxisSettings) drawn over the plot, from the REFERENCES option;
	 * null when there are none.
	 */
	public ObjectList getReferences()
	{
		app.client.shape.chart.LabelSet set = new app.client.shape.chart.LabelSet();
		set.parse(getString("REFERENCES"));
		return set.items;
	}

	public int getRenderFlags()
	{
		return getInt("RENDER_FLAGS");
	}

	public double getRightInset()
	{
		return getDouble("RIGHT_INSET");
	}

	public double getRightPadding()
	{
		return getDouble("RIGHT_PADDING");
	}

	public ObjectList getRowDimensions()
	{
		return getList("ROW_DIMENSIONS");
	}

	public String getRowLabel()
	{
		return getString("ROW_LABEL");
	}

	public String getRowSubLabel()
	{
		return getString("ROW_SUB_LABEL");
	}

	public double getScaleValue()
	{
		return getDouble("SCALE_VALUE");
	}

	public ObjectList getSecondaryAxisColumns()
	{
		return getList("SECONDARY_AXIS_COLUMNS");
	}

	public ObjectList getSeriesAColumns()
	{
		return getList("SERIES_ACOLUMNS");
	}

	public ObjectList getSeriesBColumns()
	{
		return getList("SERIES_BCOLUMNS");
	}

	public int getSeriesColor(int index)
	{
		return getIntAt("SERIES_COLOR", index);
	}

	public int getSeriesEnd()
	{
		return getInt("SERIES_END");
	}

	public int getSeriesKind()
	{
		return getInt("SERIES_KIND");
	}

	public ObjectList getSeriesLabelList()
	{
		return getList("SERIES_LABEL_LIST");
	}

	public int getSeriesLabelPosition()
	{
		return getInt("SERIES_LABEL_POSITION");
	}

	public int getSeriesStart()
	{
		return getInt("SERIES_START");
	}

	/** The series' colour (SERIES_COLOR), as getSeriesColor. */
	public int getSeriesStyle(int index)
	{
		return getSeriesColor(index);
	}

	public int getSeriesType(int index)
	{
		return getIntAt("SERIES_TYPE", index);
	}

	public double getShadeOffset()
	{
		return getDouble("SHADE_OFFSET");
	}

	public int getShadowColor()
	{
		return getInt("SHADOW_COLOR");
	}

	public int getShadowAlpha()
	{
		return getInt("SHADOW_ALPHA");
	}

	public int getShapeType(int index)
	{
		return getIntAt("SHAPE_TYPE", index);
	}

	public int getSideWallColor()
	{
		return getInt("SIDE_WALL_COLOR");
	}

	public int getSideWallLineColor()
	{
		return getInt("SIDE_WALL_LINE_COLOR");
	}

	public int getSideWallLineWidth()
	{
		return getInt("SIDE_WALL_LINE_WIDTH");
	}

	public int getSliceLabelContent()
	{
		return getInt("SLICE_LABEL_CONTENT");
	}

	public int getSliceLabelPosition()
	{
		return getInt("SLICE_LABEL_POSITION");
	}

	public int getSpokeColor()
	{
		return getInt("SPOKE_COLOR");
	}

	public int getStartAngle()
	{
		return getInt("START_ANGLE");
	}

	public double getStartPad()
	{
		return getDouble("START_PAD");
	}

	public int getStepCount()
	{
		return getInt("STEP_COUNT");
	}

	public int getStroke(int index)
	{
		return getIntAt("STROKE", index);
	}

	public int getStrokeStyle(int index)
	{
		return getIntAt("STROKE_STYLE", index);
	}

	public int getStyle(int index)
	{
		return getIntAt("STYLE", index);
	}

	public int getSubLineColor()
	{
		return getInt("SUB_LINE_COLOR");
	}

	public double getSubLineFill()
	{
		return getDouble("SUB_LINE_FILL");
	}

	public int getSubLineWidth()
	{
		return getInt("SUB_LINE_WIDTH");
	}

	/** Steps between sub ticks; 1 (every step, the painters take it modulo) when unset. */
	public int getSubTickEvery()
	{
		return hasProperty("SUB_TICK_EVERY") ? getInt("SUB_TICK_EVERY") : 1;
	}

	public double getSubTickFill()
	{
		return getDouble("SUB_TICK_FILL");
	}

	public int getSubTickShape()
	{
		return getInt("SUB_TICK_SHAPE");
	}

	public int getSubTickSize()
	{
		return getInt("SUB_TICK_SIZE");
	}

	public String getSubtitle()
	{
		return getString("SUBTITLE");
	}

	public int getTextShape()
	{
		return getInt("TEXT_SHAPE");
	}

	public int getTextSize(int index)
	{
		return getIntAt("TEXT_SIZE", index);
	}

	public int getTexture(int index)
	{
		return getIntAt("TEXTURE", index);
	}

	public int getTextureStyle()
	{
		return getInt("TEXTURE_STYLE");
	}

	public int getTickCount()
	{
		return getInt("TICK_COUNT");
	}

	public int getTickInterval()
	{
		return getInt("TICK_INTERVAL");
	}

	public int getTickSpacing()
	{
		return getInt("TICK_SPACING");
	}

	/** Categories between category labels; 1 (every category) when unset. */
	public int getTickStep()
	{
		return hasProperty("TICK_STEP") ? getInt("TICK_STEP") : 1;
	}

	public double getTimeStepValue()
	{
		return getDouble("TIME_STEP_VALUE");
	}

	public String getTitle()
	{
		return getString("TITLE");
	}

	public int getTitleMode()
	{
		return getInt("TITLE_MODE");
	}

	public int getTitlePlacement()
	{
		return getInt("TITLE_PLACEMENT");
	}

	public double getTopMargin()
	{
		return getDouble("TOP_MARGIN");
	}

	public double getTrailingInset()
	{
		return getDouble("TRAILING_INSET");
	}

	public ObjectList getValueColumns()
	{
		return getList("VALUE_COLUMNS");
	}

	public String getValueFormat()
	{
		return getString("VALUE_FORMAT");
	}

	public int getValueLabelPosition()
	{
		return getInt("VALUE_LABEL_POSITION");
	}

	public int getValuePlacement()
	{
		return getInt("VALUE_PLACEMENT");
	}

	public int getWallEdgeColor()
	{
		return getInt("WALL_EDGE_COLOR");
	}

	public double getWallEdgeFill()
	{
		return getDouble("WALL_EDGE_FILL");
	}

	public int getWallEdgeStyle()
	{
		return getInt("WALL_EDGE_STYLE");
	}

	public int getWallEdgeWidth()
	{
		return getInt("WALL_EDGE_WIDTH");
	}

	public int getXBaseColor()
	{
		return getInt("XBASE_COLOR");
	}

	public double getXBaseFill()
	{
		return getDouble("XBASE_FILL");
	}

	public int getXBaseStyle()
	{
		return getInt("XBASE_STYLE");
	}

	public int getXBaseWidth()
	{
		return getInt("XBASE_WIDTH");
	}

	public int getXMaxRounding()
	{
		return getInt("XMAX_ROUNDING");
	}

	public double getXMaxValue()
	{
		return getDouble("XMAX_VALUE");
	}

	public int getXMinRounding()
	{
		return getInt("XMIN_ROUNDING");
	}

	public double getXMinValue()
	{
		return getDouble("XMIN_VALUE");
	}

	public int getXScaleType()
	{
		return getInt("XSCALE_TYPE");
	}

	public int getXTargetColor()
	{
		return getInt("XTARGET_COLOR");
	}

	public double getXTargetFill()
	{
		return getDouble("XTARGET_FILL");
	}

	public int getXTargetStyle()
	{
		return getInt("XTARGET_STYLE");
	}

	public int getXTargetWidth()
	{
		return getInt("XTARGET_WIDTH");
	}

	public int getXTickCount()
	{
		return getInt("XTICK_COUNT");
	}

	public int getXTickInterval()
	{
		return getInt("XTICK_INTERVAL");
	}

	public int getY2BaseColor()
	{
		return getInt("Y2_BASE_COLOR");
	}

	public double getY2BaseFill()
	{
		return getDouble("Y2_BASE_FILL");
	}

	public int getY2BaseStyle()
	{
		return getInt("Y2_BASE_STYLE");
	}

	public int getY2BaseWidth()
	{
		return getInt("Y2_BASE_WIDTH");
	}

	public int getY2TargetColor()
	{
		return getInt("Y2_TARGET_COLOR");
	}

	public double getY2TargetFill()
	{
		return getDouble("Y2_TARGET_FILL");
	}

	public int getY2TargetStyle()
	{
		return getInt("Y2_TARGET_STYLE");
	}

	public int getY2TargetWidth()
	{
		return getInt("Y2_TARGET_WIDTH");
	}

	public int getYBaseColor()
	{
		return getInt("YBASE_COLOR");
	}

	public double getYBaseFill()
	{
		return getDouble("YBASE_FILL");
	}

	public int getYBaseStyle()
	{
		return getInt("YBASE_STYLE");
	}

	public int getYBaseWidth()
	{
		return getInt("YBASE_WIDTH");
	}

	public int getYTargetColor()
	{
		return getInt("YTARGET_COLOR");
	}

	public double getYTargetFill()
	{
		return getDouble("YTARGET_FILL");
	}

	public int getYTargetStyle()
	{
		return getInt("YTARGET_STYLE");
	}

	public int getYTargetWidth()
	{
		return getInt("YTARGET_WIDTH");
	}

	public int guideColor(int index)
	{
		return getIntAt("GUIDE_COLOR", index);
	}

	public int handleSize()
	{
		return getInt("HANDLE_SIZE");
	}

	public boolean hasAxis()
	{
		return getBoolean("AXIS");
	}

	public boolean hasBackWall()
	{
		return getBoolean("BACK_WALL");
	}

	public boolean hasBase()
	{
		return getBoolean("BASE");
	}

	public boolean hasBaseValue()
	{
		return getBoolean("BASE_VALUE");
	}

	public boolean hasBorder()
	{
		return getBoolean("BORDER");
	}

	public boolean hasBottomTitle()
	{
		return getBoolean("BOTTOM_TITLE");
	}

	public boolean hasCaption()
	{
		return getBoolean("CAPTION");
	}

	public boolean hasConnectors()
	{
		return getBoolean("CONNECTORS");
	}

	public boolean hasCustomColor()
	{
		return getBoolean("CUSTOM_COLOR");
	}

	public boolean hasEdges()
	{
		return getBoolean("EDGES");
	}

	public boolean hasFloor()
	{
		return getBoolean("FLOOR");
	}

	public boolean hasFrame()
	{
		return getBoolean("FRAME");
	}

	public boolean hasGradient()
	{
		return getBoolean("GRADIENT");
	}

	public boolean hasLabels()
	{
		return getBoolean("LABELS");
	}

	public boolean hasLeftTitle()
	{
		return getBoolean("LEFT_TITLE");
	}

	public boolean hasLeftTopTitle()
	{
		return getBoolean("LEFT_TOP_TITLE");
	}

	public boolean hasMainGrid()
	{
		return getBoolean("MAIN_GRID");
	}

	public boolean hasMajorGrid()
	{
		return getBoolean("MAJOR_GRID");
	}

	public boolean hasMajorTicks()
	{
		return hasProperty("MAJOR_TICKS") ? getBoolean("MAJOR_TICKS") : true;
	}

	public boolean hasMinorTicks()
	{
		return hasProperty("MINOR_TICKS") ? getBoolean("MINOR_TICKS") : true;
	}

	public boolean hasOutline()
	{
		return getBoolean("OUTLINE");
	}

	public boolean hasPattern()
	{
		return getBoolean("PATTERN");
	}

	public boolean hasRightTopTitle()
	{
		return getBoolean("RIGHT_TOP_TITLE");
	}

	public boolean hasSecondaryGrid()
	{
		return getBoolean("SECONDARY_GRID");
	}

	public boolean hasSeriesTypes()
	{
		return getBoolean("SERIES_TYPES");
	}

	public boolean hasShadow()
	{
		return getBoolean("SHADOW");
	}

	public boolean hasSideWall()
	{
		return getBoolean("SIDE_WALL");
	}

	public boolean hasSpecialLayout()
	{
		return getBoolean("SPECIAL_LAYOUT");
	}

	public boolean hasSubGrid()
	{
		return getBoolean("SUB_GRID");
	}

	public boolean hasValueBase()
	{
		return getBoolean("VALUE_BASE");
	}

	public boolean interactive()
	{
		return getBoolean("INTERACTIVE");
	}

	public boolean isAngleReversed()
	{
		return getBoolean("ANGLE_REVERSED");
	}

	public boolean isAxisAtBase()
	{
		return getBoolean("AXIS_AT_BASE");
	}

	public boolean isAxisLabelVisible()
	{
		return getBoolean("AXIS_LABEL_VISIBLE");
	}

	public boolean isBackWallTransparent()
	{
		return getBoolean("BACK_WALL_TRANSPARENT");
	}

	public boolean isBackdropShown()
	{
		return getBoolean("BACKDROP_SHOWN");
	}

	public boolean isCategoryLabelVisible()
	{
		return getBoolean("CATEGORY_LABEL_VISIBLE");
	}

	public boolean isCategoryReversed()
	{
		return getBoolean("CATEGORY_REVERSED");
	}

	public boolean isCeilingTransparent()
	{
		return getBoolean("CEILING_TRANSPARENT");
	}

	public boolean isChartMode()
	{
		return getBoolean("CHART_MODE");
	}

	public boolean isClockwise()
	{
		return getBoolean("CLOCKWISE");
	}

	public boolean isCompact()
	{
		return getBoolean("COMPACT");
	}

	public boolean isCompactAllowed()
	{
		return getBoolean("COMPACT_ALLOWED");
	}

	/** STACKED_MODE, as some painters name it. */
	public boolean isCumulative()
	{
		return isStackedMode();
	}

	public boolean isCustomColor()
	{
		return getBoolean("CUSTOM_COLOR");
	}

	/** A chart of one series gives each of its points a colour of its own. */
	public boolean isColorByPoint()
	{
		return getBoolean("COLOR_BY_POINT");
	}

	public boolean isDoubled()
	{
		return getBoolean("DOUBLED");
	}

	public boolean isDrillable()
	{
		return getBoolean("DRILLABLE");
	}

	public boolean isEventEnabled()
	{
		return getBoolean("EVENT_ENABLED");
	}

	public boolean isFillType(int index)
	{
		return getBooleanAt("FILL_TYPE", index);
	}

	public boolean isFilled()
	{
		return getBoolean("FILLED");
	}

	public boolean isFixed()
	{
		return getBoolean("FIXED");
	}

	public boolean isFlat()
	{
		return getBoolean("FLAT");
	}

	public boolean isFlatFrame()
	{
		return getBoolean("FLAT_FRAME");
	}

	public boolean isFloorTransparent()
	{
		return getBoolean("FLOOR_TRANSPARENT");
	}

	public boolean isFooterVisible()
	{
		return getBoolean("FOOTER_VISIBLE");
	}

	public boolean isGradient()
	{
		return getBoolean("GRADIENT");
	}

	public boolean isGridInFront()
	{
		return getBoolean("GRID_IN_FRONT");
	}

	public boolean isGridVisible()
	{
		return hasProperty("GRID_VISIBLE") ? getBoolean("GRID_VISIBLE") : true;
	}

	public boolean isHighlightEnabled()
	{
		return getBoolean("HIGHLIGHT_ENABLED");
	}

	public boolean isHighlighted()
	{
		return getBoolean("HIGHLIGHTED");
	}

	public boolean isHitTestEnabled()
	{
		return getBoolean("HIT_TEST_ENABLED");
	}

	/** Colour the chart is drawn selected with (set by the placed chart while selected). */
	public int selectionColor;

	/** Labels of the chart elements show their own tooltips. */
	public boolean hasElementTooltips()
	{
		return getBoolean("ELEMENT_TOOLTIP");
	}

	/** Data points show the tooltip text of their style. */
	public boolean hasDataTooltips()
	{
		return getBoolean("DATA_TOOLTIP");
	}

	/** Chart elements carry link properties of their own. */
	public boolean hasElementLinks()
	{
		return getBoolean("ELEMENT_LINK");
	}

	/** Script run for a data point to give its link properties. */
	public String getDataScript()
	{
		return getString("DATA_SCRIPT");
	}

	public boolean hasDataScript()
	{
		String s = getDataScript();
		return s.length() > 0 && !s.equals("NULL");
	}

	public boolean isInteractive()
	{
		return getBoolean("INTERACTIVE");
	}

	public boolean isLabelEnabled()
	{
		return getBoolean("LABEL_ENABLED");
	}

	public boolean isLabelNoWrap()
	{
		return getBoolean("LABEL_NO_WRAP");
	}

	public boolean isLabelRotated()
	{
		return getBoolean("LABEL_ROTATED");
	}

	public boolean isLabelRotatedWide()
	{
		return getBoolean("LABEL_ROTATED_WIDE");
	}

	public boolean isLabelsEnabled()
	{
		return getBoolean("LABELS_ENABLED");
	}

	public boolean isLabelsWide()
	{
		return getBoolean("LABELS_WIDE");
	}

	public boolean isLeafOrdered()
	{
		return getBoolean("LEAF_ORDERED");
	}

	public boolean isLeftLabelsRotated()
	{
		return getBoolean("LEFT_LABELS_ROTATED");
	}

	public boolean isLeftLabelsVisible()
	{
		return getBoolean("LEFT_LABELS_VISIBLE");
	}

	public boolean isLeftTitleVisible()
	{
		return getBoolean("LEFT_TITLE_VISIBLE");
	}

	public boolean isLineType(int index)
	{
		return getBooleanAt("LINE_TYPE", index);
	}

	public boolean isListened()
	{
		return getBoolean("LISTENED");
	}

	public boolean isLogScale()
	{
		return getBoolean("LOG_SCALE");
	}

	public boolean isMajorGridVisible()
	{
		return getBoolean("MAJOR_GRID_VISIBLE");
	}

	public boolean isMajorGridX()
	{
		return getBoolean("MAJOR_GRID_X");
	}

	public boolean isMajorGridY()
	{
		return getBoolean("MAJOR_GRID_Y");
	}

	public boolean isMinorGridVisible()
	{
		return getBoolean("MINOR_GRID_VISIBLE");
	}

	public boolean isMinorGridX()
	{
		return getBoolean("MINOR_GRID_X");
	}

	public boolean isMinorGridY()
	{
		return getBoolean("MINOR_GRID_Y");
	}

	public boolean isMirrorAxis()
	{
		return getBoolean("MIRROR_AXIS");
	}

	public boolean isMirrored()
	{
		return getBoolean("MIRRORED");
	}

	public boolean isNoteVisible()
	{
		return getBoolean("NOTE_VISIBLE");
	}

	public boolean isOpaqueFill()
	{
		return getBoolean("OPAQUE_FILL");
	}

	public boolean isOutlineEnabled()
	{
		return getBoolean("OUTLINE_ENABLED");
	}

	public boolean isOutlined()
	{
		return getBoolean("OUTLINED");
	}

	public boolean isOverlapping()
	{
		return getBoolean("OVERLAPPING");
	}

	public boolean isPaginated()
	{
		return getBoolean("PAGINATED");
	}

	public boolean isPaginatedAllowed()
	{
		return getBoolean("PAGINATED_ALLOWED");
	}

	/** PERCENT_MODE, as some painters name it. */
	public boolean isPercent()
	{
		return isPercentMode();
	}

	public boolean isPercentMode()
	{
		return getBoolean("PERCENT_MODE");
	}

	/** PERCENT_MODE, as some painters name it. */
	public boolean isPercentStacked()
	{
		return isPercentMode();
	}

	public boolean isPixelScaled()
	{
		return getBoolean("PIXEL_SCALED");
	}

	public boolean isPlainFill()
	{
		return getBoolean("PLAIN_FILL");
	}

	public boolean isRaw()
	{
		return getBoolean("RAW");
	}

	public boolean isReversed()
	{
		return getBoolean("REVERSED");
	}

	public boolean isRightLabelsRotated()
	{
		return getBoolean("RIGHT_LABELS_ROTATED");
	}

	public boolean isRightLabelsVisible()
	{
		return getBoolean("RIGHT_LABELS_VISIBLE");
	}

	public boolean isRotated()
	{
		return getBoolean("ROTATED");
	}

	public boolean isRotatedRight()
	{
		return getBoolean("ROTATED_RIGHT");
	}

	public boolean isSavedFlag()
	{
		return getBoolean("SAVED_FLAG");
	}

	public boolean isSelectionEnabled()
	{
		return getBoolean("SELECTION_ENABLED");
	}

	public boolean isSeriesVisible(int index)
	{
		return getBooleanAt("SERIES_VISIBLE", index);
	}

	public boolean isShadowed()
	{
		return getBoolean("SHADOWED");
	}

	public boolean isShowArcs()
	{
		return getBoolean("SHOW_ARCS");
	}

	public boolean isShowLabels()
	{
		return getBoolean("SHOW_LABELS");
	}

	public boolean isShowLegend()
	{
		return getBoolean("SHOW_LEGEND");
	}

	public boolean isShown()
	{
		return getBoolean("SHOWN");
	}

	public boolean isSideWallTransparent()
	{
		return getBoolean("SIDE_WALL_TRANSPARENT");
	}

	public boolean isSimpleRender()
	{
		return getBoolean("SIMPLE_RENDER");
	}

	public boolean isSmoothStyle()
	{
		return getBoolean("SMOOTH_STYLE");
	}

	public boolean isSorted()
	{
		return getBoolean("SORTED");
	}

	public boolean isSortedAllowed()
	{
		return getBoolean("SORTED_ALLOWED");
	}

	public boolean isSpecialMode()
	{
		return getBoolean("SPECIAL_MODE");
	}

	public boolean isSplineEnabled()
	{
		return getBoolean("SPLINE_ENABLED");
	}

	public boolean isSpokeVisible()
	{
		return getBoolean("SPOKE_VISIBLE");
	}

	/** STACKED_MODE, as some painters name it. */
	public boolean isStacked()
	{
		return isStackedMode();
	}

	public boolean isStackedMode()
	{
		return getBoolean("STACKED_MODE");
	}

	public boolean isSummaryMode()
	{
		return getBoolean("SUMMARY_MODE");
	}

	public boolean isSymbolMode()
	{
		return getBoolean("SYMBOL_MODE");
	}

	public boolean isSymbolType(int index)
	{
		return getBooleanAt("SYMBOL_TYPE", index);
	}

	public boolean isTextured()
	{
		return getBoolean("TEXTURED");
	}

	public boolean isTickCountFixed()
	{
		return getBoolean("TICK_COUNT_FIXED");
	}

	public boolean isTitleShown()
	{
		return getBoolean("TITLE_SHOWN");
	}

	public boolean isTitled()
	{
		return getBoolean("TITLED");
	}

	/** The series bars stand upright, stepping back in depth: UPRIGHT, and always for the grouped type 440. */
	public boolean isUpright()
	{
		return getBoolean("UPRIGHT") || getChartType() == 440;
	}

	public boolean isValueAxisVisible()
	{
		return getBoolean("VALUE_AXIS_VISIBLE");
	}

	public boolean isValueReversed()
	{
		return getBoolean("VALUE_REVERSED");
	}

	public boolean isWireframe()
	{
		return getBoolean("WIREFRAME");
	}

	public boolean isXLabelsEnabled()
	{
		return hasProperty("XLABELS_ENABLED") ? getBoolean("XLABELS_ENABLED") : true;
	}

	public boolean isXLogScale()
	{
		return getBoolean("XLOG_SCALE");
	}

	public boolean isXTickCountFixed()
	{
		return getBoolean("XTICK_COUNT_FIXED");
	}

	public boolean isY2LabelRotated()
	{
		return getBoolean("Y2_LABEL_ROTATED");
	}

	public boolean isYAxisMirrored()
	{
		return getBoolean("YAXIS_MIRRORED");
	}

	public boolean isYLabelRotated()
	{
		return getBoolean("YLABEL_ROTATED");
	}

	public boolean isYLabelsEnabled()
	{
		return hasProperty("YLABELS_ENABLED") ? getBoolean("YLABELS_ENABLED") : true;
	}

	public boolean isYLabelsRotated()
	{
		return getBoolean("YLABELS_ROTATED");
	}

	public boolean labelsEnabled()
	{
		return getBoolean("LABELS_ENABLED");
	}

	public double leadingOffset()
	{
		return getDouble("LEADING_OFFSET");
	}

	public int lineColor(int index)
	{
		return getIntAt("LINE_COLOR", index);
	}

	/** Dash and gap length of a series line, written "dash:gap"; (0, 0) is a solid line. */
	public oz.client.Point2 linePattern(int index)
	{
		String v = getStringAt("LINE_PATTERN", index);
		int colon = v.indexOf(':');
		if (colon < 0)
			return new oz.client.Point2(v.length() == 0 ? 0 : OZ.parseDoubleLenient(v), 0);
		return new oz.client.Point2(OZ.parseDoubleLenient(v.substring(0, colon)), OZ.parseDoubleLenient(v.substring(colon + 1)));
	}

	public ObjectList linePatterns()
	{
		return getList("LINE_PATTERNS");
	}

	public int markerSize()
	{
		return getInt("MARKER_SIZE");
	}

	public int outlineMode()
	{
		return getInt("OUTLINE_MODE");
	}

	public double outlineScale()
	{
		return getDouble("OUTLINE_SCALE");
	}

	/** Colours of the bands filled between consecutive value ticks, from BAND_COLORS "rgb,rgb,..."; empty for none. */
	public app.core.IntList bandColors()
	{
		ObjectList texts = getList("BAND_COLORS");
		app.core.IntList colors = new app.core.IntList();
		for (int i = 0; i < texts.size(); i++)
			colors.add(OZ.parseIntLenient((String) texts.get(i)));
		return colors;
	}

	public double pool2()
	{
		return getDouble("POOL2");
	}

	public int resolveStyle(int index)
	{
		return getIntAt("RESOLVE_STYLE", index);
	}

	/**
	 * The kind of the series' chart type (CHART_TYPE, per series) as the painters group series:
	 * bars (1, 11, 21, 41, 51, 61 and the 3D bars 2xx) 1, areas (4, 14, 24) 4; other types (step
	 * area 8, lines, points) their own code.
	 */
	public int seriesType(int index)
	{
		int type = getIntAt("CHART_TYPE", index);
		if (type % 10 == 1 || type >= 200)
			return 1;
		return type % 10 == 4 && type < 40 ? 4 : type;
	}

	/** The option read by getAxisMin. */
	public void setAxisMinimum(double value)
	{
		setProperty("AXIS_MIN", String.valueOf(value));
	}

	/** The option read by hasAxis. */
	public void setAxisVisible(boolean value)
	{
		setProperty("AXIS", String.valueOf(value));
	}

	public void setFixedDomain(boolean value)
	{
		setProperty("FIXED_DOMAIN", String.valueOf(value));
	}

	public void setFixedRange(boolean value)
	{
		setProperty("FIXED_RANGE", String.valueOf(value));
	}

	/** The option read by isGridVisible. */
	public void setGridVisible(boolean value)
	{
		setProperty("GRID_VISIBLE", String.valueOf(value));
	}

	/** The option read by isShowLegend. */
	public void setLegendVisible(boolean value)
	{
		setProperty("SHOW_LEGEND", String.valueOf(value));
	}

	/** The option read by getPageWidth. */
	public void setLimit(int value)
	{
		setProperty("PAGE_WIDTH", String.valueOf(value));
	}

	public void setSeriesCount(int value)
	{
		setProperty("SERIES_COUNT", String.valueOf(value));
	}

	/** The option read by isSavedFlag. */
	public void setStatic(boolean value)
	{
		setProperty("SAVED_FLAG", String.valueOf(value));
	}

	/** The option read by hasMajorTicks. */
	public void setTickVisible(boolean value)
	{
		setProperty("MAJOR_TICKS", String.valueOf(value));
	}

	/** The option read by isValueAxisVisible. */
	public void setValueVisible(boolean value)
	{
		setProperty("VALUE_AXIS_VISIBLE", String.valueOf(value));
	}

	public boolean showConnectors()
	{
		return getBoolean("SHOW_CONNECTORS");
	}

	public boolean showLegendSymbols()
	{
		return getBoolean("SHOW_LEGEND_SYMBOLS");
	}

	public boolean showMarkers()
	{
		return getBoolean("SHOW_MARKERS");
	}

	public boolean showOutlines()
	{
		return getBoolean("SHOW_OUTLINES");
	}

	public boolean showSeriesLabels()
	{
		return getBoolean("SHOW_SERIES_LABELS");
	}

	public boolean showValueLabels()
	{
		return getBoolean("SHOW_VALUE_LABELS");
	}

	public boolean showsMarkers()
	{
		return getBoolean("SHOWS_MARKERS");
	}

	public boolean showsSliceLabels(int index)
	{
		return getBooleanAt("SHOWS_SLICE_LABELS", index);
	}

	public int slotMode(int index)
	{
		return getIntAt("SLOT_MODE", index);
	}

	public int specialCode()
	{
		return getInt("SPECIAL_CODE");
	}

	public int specialFlavor()
	{
		return getInt("SPECIAL_FLAVOR");
	}

	public int stackCountB(int index)
	{
		return getIntAt("STACK_COUNT_B", index);
	}

	public int stackCountC(int index)
	{
		return getIntAt("STACK_COUNT_C", index);
	}

	public int stackDepth(int index)
	{
		return getIntAt("STACK_DEPTH", index);
	}

	public int stackDepthB(int index)
	{
		return getIntAt("STACK_DEPTH_B", index);
	}

	public int stackDepthC(int index)
	{
		return getIntAt("STACK_DEPTH_C", index);
	}

	/** Bars of a category side by side (1) or stacked (2); side by side when unset. */
	public int stackMode()
	{
		return hasProperty("STACK_MODE") ? getInt("STACK_MODE") : 1;
	}

	/**
	 * Bars side by side in a category; the callers pass the series count, which it is when unset
	 * (all series in one group).
	 */
	public int stackSize(int index)
	{
		return hasProperty("STACK_SIZE") ? getIntAt("STACK_SIZE", index) : index;
	}

	public int symbolKind(int index)
	{
		return getIntAt("SYMBOL_KIND", index);
	}

	public ObjectList symbolKinds()
	{
		return getList("SYMBOL_KINDS");
	}

	public int symbolSize()
	{
		return getInt("SYMBOL_SIZE");
	}

	public double tickLength()
	{
		return getDouble("TICK_LENGTH");
	}

	public int tickSize()
	{
		return getInt("TICK_SIZE");
	}

	public double trailingOffset()
	{
		return getDouble("TRAILING_OFFSET");
	}

	public boolean useSeriesColorForLines()
	{
		return getBoolean("USE_SERIES_COLOR_FOR_LINES");
	}

	public boolean usesAltLayout()
	{
		return getBoolean("ALT_LAYOUT");
	}

	public boolean usesBarLayout()
	{
		return getBoolean("BAR_LAYOUT");
	}

	public boolean usesGapDefault()
	{
		return getBoolean("GAP_DEFAULT");
	}

	public boolean usesGroupedRows()
	{
		return getBoolean("GROUPED_ROWS");
	}

	public boolean usesRowIndex()
	{
		return getBoolean("ROW_INDEX");
	}

	public boolean usesShapeLineWidth()
	{
		return getBoolean("SHAPE_LINE_WIDTH");
	}

	public double valueBase()
	{
		return getDouble("VALUE_BASE");
	}
}
