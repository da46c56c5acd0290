/*
 * Exposes the parts of a rendered chart to scripts: counts and index lookups for shapes, axis
 * labels, legend labels and base values, and single lookups for titles. Every method first gets
 * the renderer from the held ChartShape through renderer(), then reads one of its lists and wraps
 * the chosen element with toScriptable, passing the chart's style. When the renderer has a
 * surface, axis labels and axis titles come from the last usable series on that surface instead of
 * from the renderer's own axes and title lists. Each count method picks its list the same way as
 * its getter, so indexes line up.
 */
package oz.client.shape.chart.cmd;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ChartTextShape;
import app.client.shape.chart.ChartElement;
import app.client.shape.chart.ChartLayers;
import app.client.shape.chart.ChartView;
import oz.client.shape.ChartShape;
import app.client.shape.chart.ChartSurface;
import app.client.shape.chart.SeriesShape;

import oz.client.shape.cmd.OZCCompCmd;
import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script-facing wrapper over one ChartShape, the script object of a chart component (type 34) with
 * the functions of every component. Each jsFunction_ method is exposed to Rhino scripts under the
 * name after the prefix. Lookups return 0 or null rather than throwing when the renderer is absent
 * (a chart of the template, which is not built) or an index is out of range.
 */
public class OZChartRootUnitCmd extends OZCCompCmd {
	private static final long serialVersionUID = 8074037624222685609L;
	/**
	 * Stays null after the no-argument constructor or for a component that is not a ChartShape.
	 * renderer() then gives null and every script function returns 0 or null.
	 */
	private ChartShape m_pShape = null;

	/**
	 * Any other component (the template's chart) is kept as the component only, without a renderer.
	 */
	public OZChartRootUnitCmd(Object ps) {
		super(ps);
		if (ps instanceof ChartShape)
			m_pShape = (ChartShape) ps;
	}

	public OZChartRootUnitCmd() {
		// Passing null leaves m_pShape unset, so this instance answers every lookup with 0 or
		// null.
		this(null);
	}

	/**
	 * Called only after renderer() returned non-null, which means m_pShape is already set.
	 */
	private ChartShape getMShape() {
		return m_pShape;
	}

	private ChartLayers renderer() {
		// Read again on each call and never cached. The cast requires getChart() to return a
		// ChartView; anything else throws ClassCastException.
		return m_pShape == null ? null : ((ChartView) m_pShape.getChart()).renderer;
	}

	public int jsFunction_GetShapeCount() {
		if (renderer() == null)
			return 0;
		return renderer().shapeList.items().size();
	}

	public Scriptable jsFunction_GetShape(int i) {
		if (renderer() == null)
			return null;
		// Negative indexes stop here, so list.get is reached only with 0 <= i < size. For example,
		// i = 3 on a list of 3 fails the next check and returns null.
		if (i < 0)
			return null;

		ObjectList list = renderer().shapeList.items();
		if (list.size() <= i)
			return null;

		// Shapes are wrapped with the chart's style even when that style is null. Only the
		// base-value methods refuse to work without a style.
		return ((ChartElement) list.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public int jsFunction_GetXAxisLabelCount() {
		if (renderer() == null)
			return 0;
		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Walks the series from last to first and reports the size of the first series that
			// exists and has an x label list. An empty surface, or one with no such series, gives
			// 0. Example: for series [A, null, C] where C.labels() is null, C is skipped at 2 and
			// null at 1, so the result is A's count.
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(i)).labels();
				if (labels == null) {
					continue;
				}
				return labels.size();
			}
			return 0;
		}
		// Without a surface the count comes straight from the x axis. The shape and legend counts
		// have no surface branch at all.
		return renderer().xAxis.labels().size();
	}

	public Scriptable jsFunction_GetXAxisLabel(int i) {
		if (renderer() == null)
			return null;
		if (i < 0)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Picks the series exactly as GetXAxisLabelCount does, so an index below that count is
			// valid here.
			for (int j = pSurface.series.size() - 1; j > -1; j--) {
				if (pSurface.series.itemAt(j) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(j)).labels();
				if (labels == null) {
					continue;
				}
				// An index past this series' labels returns null at once; earlier series are not
				// tried.
				if (labels.size() <= i)
					return null;

				// Surface labels are cast to ChartTextShape, while axis labels are cast to
				// ChartElement. Each branch assumes its own element type.
				return ((ChartTextShape) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
			}
			// Reached only when no series on the surface has an x label list.
			return null;
		}
		ObjectList labels = renderer().xAxis.labels();
		if (labels.size() <= i)
			return null;

		return ((ChartElement) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public int jsFunction_GetYLeftAxisLabelCount() {
		if (renderer() == null)
			return 0;
		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Same last-to-first series search as the x axis, reading yLeftLabels instead.
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(i)).yLeftLabels();
				if (labels == null) {
					continue;
				}
				return labels.size();
			}
			return 0;
		}
		return renderer().yLeftAxis.labels().size();
	}

	public Scriptable jsFunction_GetYLeftAxisLabel(int i) {
		if (renderer() == null)
			return null;
		if (i < 0)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Must pick the same series as GetYLeftAxisLabelCount, or counts and indexes would
			// disagree.
			for (int j = pSurface.series.size() - 1; j > -1; j--) {
				if (pSurface.series.itemAt(j) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(j)).yLeftLabels();
				if (labels == null) {
					continue;
				}
				if (labels.size() <= i)
					return null;

				return ((ChartTextShape) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().yLeftAxis.labels();
		if (labels.size() <= i)
			return null;

		return ((ChartElement) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public int jsFunction_GetYRightAxisLabelCount() {
		if (renderer() == null)
			return 0;
		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Same series search, reading yRightLabels.
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(i)).yRightLabels();
				if (labels == null) {
					continue;
				}
				return labels.size();
			}
			return 0;
		}

		return renderer().yRightAxis.labels().size();
	}

	public Scriptable jsFunction_GetYRightAxisLabel(int i) {
		if (renderer() == null)
			return null;
		if (i < 0)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Matches GetYRightAxisLabelCount's choice of series.
			for (int j = pSurface.series.size() - 1; j > -1; j--) {
				if (pSurface.series.itemAt(j) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(j)).yRightLabels();
				if (labels == null) {
					continue;
				}
				if (labels.size() <= i)
					return null;

				return ((ChartTextShape) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}

		ObjectList labels = renderer().yRightAxis.labels();
		if (labels.size() <= i)
			return null;

		return ((ChartElement) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public int jsFunction_GetZAxisLabelCount() {
		if (renderer() == null)
			return 0;
		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Same series search, reading zLabels.
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(i)).zLabels();
				if (labels == null) {
					continue;
				}
				return labels.size();
			}
			return 0;
		}
		return renderer().zAxis.labels().size();
	}

	public Scriptable jsFunction_GetZAxisLabel(int i) {
		if (renderer() == null)
			return null;
		if (i < 0)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// Matches GetZAxisLabelCount's choice of series.
			for (int j = pSurface.series.size() - 1; j > -1; j--) {
				if (pSurface.series.itemAt(j) == null) {
					continue;
				}
				ObjectList labels = ((SeriesShape) pSurface.series.itemAt(j)).zLabels();
				if (labels == null) {
					continue;
				}
				if (labels.size() <= i)
					return null;

				return ((ChartTextShape) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}

		ObjectList labels = renderer().zAxis.labels();
		if (labels.size() <= i)
			return null;

		return ((ChartElement) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public int jsFunction_GetLegendLabelCount() {
		if (renderer() == null)
			return 0;
		// Legend labels are read from the renderer whether or not a surface exists.
		return renderer().legend.labels().size();
	}

	public Scriptable jsFunction_GetLegendLabel(int i) {
		if (renderer() == null)
			return null;
		if (i < 0)
			return null;

		ObjectList labels = renderer().legend.labels();
		if (labels.size() <= i)
			return null;

		return ((ChartElement) labels.get(i)).toScriptable(true, getMShape().getChart().getStyle());
	}

	public Scriptable jsFunction_GetTopTitleLabel() {
		if (renderer() == null)
			return null;

		ObjectList labels = renderer().titles.labels();
		// Returns the first title whose element type is 0. Later entries of the same type are
		// never reached, and no match gives null.
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			if (pElement.getElementType() != 0) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetBottomTitleLabel() {
		if (renderer() == null)
			return null;

		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			// Same scan as GetTopTitleLabel, matching element type 1.
			if (pElement.getElementType() != 1) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetLegendTitleLabel() {
		if (renderer() == null)
			return null;

		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			// Matches element type 11 in the same titles list that holds the chart titles.
			if (pElement.getElementType() != 11) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetXAxisBottomTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			// On a surface chart the title comes from the last series whose xBottomTitle is
			// non-null, and the titles list is not read.
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).xBottomTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			// Element type 3 here and 2 in GetXAxisRightTitleLabel separate the two x-axis titles
			// within one list.
			if (pElement.getElementType() != 3) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetXAxisRightTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).xRightTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			if (pElement.getElementType() != 2) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetYAxisLeftTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).yLeftTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			// Type 5 is also used by GetYAxisRightTitleLabel; the two differ only in which list
			// they search.
			if (pElement.getElementType() != 5) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetYAxisLeftTopTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).yLeftTopTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().titles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			if (pElement.getElementType() != 4) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetYAxisRightTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).yRightTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		// Right-axis titles sit in their own list, so types 5 and 4 are reused there for the right
		// and right-top titles.
		ObjectList labels = renderer().rightAxisTitles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			if (pElement.getElementType() != 5) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public Scriptable jsFunction_GetYAxisRightTopTitleLabel() {
		if (renderer() == null)
			return null;

		if (renderer().hasSurface() == true) {
			ChartSurface pSurface = renderer().surface;
			for (int i = pSurface.series.size() - 1; i > -1; i--) {
				if (pSurface.series.itemAt(i) == null) {
					continue;
				}
				ChartTextShape pLabel = ((SeriesShape) pSurface.series.itemAt(i)).yRightTopTitle();
				if (pLabel == null) {
					continue;
				}
				return pLabel.toScriptable(true, getMShape().getChart().getStyle());
			}
			return null;
		}
		ObjectList labels = renderer().rightAxisTitles.labels();
		for (int i = 0; i < labels.size(); i++) {
			ChartElement pElement = (ChartElement) labels.get(i);
			if (pElement.getElementType() != 4) {
				continue;
			}
			return pElement.toScriptable(true, getMShape().getChart().getStyle());
		}

		return null;
	}

	public int jsFunction_GetBaseValueCount() {
		if (renderer() == null)
			return 0;
		// Unlike the other lookups, a null style returns 0 here. This keeps the count in step with
		// GetBaseValue, which also returns nothing without a style.
		if (m_pShape.getChart().getStyle() == null)
			return 0;
		return renderer().baseValues.items().size();
	}

	public Scriptable jsFunction_GetBaseValue(int i) {
		if (renderer() == null)
			return null;
		if (m_pShape.getChart().getStyle() == null)
			return null;
		if (i < 0)
			return null;

		ObjectList baseValues = renderer().baseValues.items();
		if (baseValues.size() <= i)
			return null;

		// m_pShape is read directly; a non-null renderer() already shows it is set.
		return ((ChartElement) baseValues.get(i)).toScriptable(true, m_pShape.getChart().getStyle());
	}

	@Override
	public String getClassName() {
		String cls = getClass().getName();
		// n is the index of the last dot, so n + 1 is the first character of the simple name. For
		// oz.client.shape.chart.cmd.OZChartRootUnitCmd that gives OZChartRootUnitCmd. A name
		// without a dot is returned whole.
		int n = cls.lastIndexOf(".");
		if (n != -1) {
			return OZ.substringFrom(cls, n + 1);
		}
		return cls;
	}
}
