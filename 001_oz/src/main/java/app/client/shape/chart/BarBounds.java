/*
 * Describes one bar's placement: size, position, overlap and containment tests against other bars,
 * visibility, index and styles.
 */
package app.client.shape.chart;

import app.client.shape.ChartTextShape;

public interface BarBounds {

	void setWidth(double px);

	double getWidth();

	double getHeight();

	double getX();

	double getY();

	boolean overlaps(BarBounds other);

	boolean contains(BarBounds other);

	void setVisible(boolean visible);

	int getIndex();

	ChartTextShape getFillStyle();

	ChartTextShape getLineStyle();

}
