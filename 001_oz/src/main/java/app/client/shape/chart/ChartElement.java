package app.client.shape.chart;

import app.client.shape.ChartContainer;
import app.client.shape.ShapeProperties;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * An element of a laid-out chart that a hit test can return: a chart piece or a label.
 */
public interface ChartElement
{
	/** What kind of element this is (series item, label, legend ...). */
	int getElementType();

	/** The values the element stands for, joined with "#%$oz*&^". */
	String getValueText();

	ShapeProperties getProperties();

	/** Whether the element is shown (a hidden element keeps its place but is not drawn or hit). */
	boolean isVisible();

	/** The script object of the element, made in the chart's document script scope. */
	Scriptable toScriptable(boolean deep, ChartContainer chart);
}
