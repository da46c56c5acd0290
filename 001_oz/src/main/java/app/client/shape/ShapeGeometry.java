/*
 * Declares a shape's size and angle, a prepare step against a canvas, a data set and an index, and
 * page building from two extent trackers.
 */
package app.client.shape;

import game.client.util.ExtentTracker;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;

public interface ShapeGeometry
{

	public abstract double getWidth();
	
	public abstract double getHeight();
	
	public abstract double getAngle();
	
	public abstract boolean prepare(BaseCanvas baseCanvas, SortableDataSet sortableDataSet, int i);

	public abstract ObjectList buildPages(ExtentTracker extentTracker, ExtentTracker extentTracker1);

}
