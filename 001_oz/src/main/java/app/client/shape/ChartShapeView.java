/*
 * Declares what a chart element view offers: its ChartContainer style, stream output, moving, a
 * selected flag, drawing at an offset, IntPoint listener handling, hit testing, geometry
 * collection, visibility and a Scriptable form.
 */
package app.client.shape;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntPoint;
import app.core.ObjectList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.chart.ChartStyle;
import game.client.util.TextSettings;

import ozc.org.mozilla.javascript.Scriptable;

public interface ChartShapeView
{
    ChartContainer getStyle();
    
    /**
     * Returns a ChartShapeView rather than void; whether that is the receiver is up to each
     * implementation.
     */
    ChartShapeView setStyle(final ChartContainer p0);
    
    void write(final CJDataOutputStream p0, final int p1) throws IOException;
    
    void moveBy(final double p0, final double p1);
    
    void select();
    
    boolean isSelected();
    
    void deselect();
    
    TextSettings getData();
    
    /**
     * Both drawing methods take the canvas plus an x,y shift.
     */
    void draw(final BaseCanvas p0, final double p1, final double p2);
    
    void drawSelection(final BaseCanvas p0, final double p1, final double p2);
    
    void addListener(final IntPoint p0);
    
    void setState(final IntPoint p0, final int p1, final boolean p2);
    
    void removeListener(final IntPoint p0);
    
    ChartStyle hitTest(final double p0, final double p1);
    
    void collectGeometry(final Rect p0, final ObjectList p1);
    
    boolean isVisible();
    
    Scriptable toScriptable(final boolean p0);
}
