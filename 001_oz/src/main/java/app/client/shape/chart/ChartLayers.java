package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;

/**
 * The drawing layers of one laid-out chart, painted from layerA to layerO: each holds chart
 * pieces and text shapes in the order they were added.
 */
public class ChartLayers
{
    public final PieceList layerA = new PieceList(Object.class);
    public final PieceList layerB = new PieceList(Object.class);
    public final PieceList layerC = new PieceList(Object.class);
    public final PieceList layerD = new PieceList(Object.class);
    public final PieceList layerE = new PieceList(Object.class);
    public final PieceList layerF = new PieceList(Object.class);
    public final PieceList layerG = new PieceList(Object.class);
    public final PieceList layerH = new PieceList(Object.class);
    public final PieceList layerI = new PieceList(Object.class);
    public final PieceList layerJ = new PieceList(Object.class);
    public final PieceList layerK = new PieceList(Object.class);
    public final PieceList layerL = new PieceList(Object.class);
    public final PieceList layerM = new PieceList(Object.class);
    public final PieceList layerN = new PieceList(Object.class);
    public final PieceList layerO = new PieceList(Object.class);

    // The layers under the names the chart's script commands use.
    public final PieceList titles = layerA;
    public final PieceList rightAxisTitles = layerB;
    public final PieceList xAxis = layerC;
    public final PieceList zAxis = layerD;
    public final PieceList yLeftAxis = layerE;
    public final PieceList yRightAxis = layerF;
    public final PieceList legend = layerG;
    public final PieceList shapeList = layerH;
    public final PieceList baseValues = layerO;
    /** Set only for a surface chart, whose labels belong to its series. */
    public ChartSurface surface;

    public boolean hasSurface()
    {
        return surface != null;
    }

    /*
     * The painters name the layers by what they put there: titles (A), axis titles (B), category
     * labels (C), side labels (E, F), the plot back (J), depth lines (K), main grid (L), series
     * (H), lines and labels over the series (I, N), grid in front and base lines (M), hit
     * commands (O).
     */

    /** All layers, in painting order. */
    public PieceList[] all()
    {
        return new PieceList[] { layerA, layerB, layerC, layerD, layerE, layerF, layerG, layerH, layerI, layerJ,
                                  layerK, layerL, layerM, layerN, layerO };
    }

    public void clear()
    {
        ObjectList[] layers = all();
        for (int i = 0; i < layers.length; i++)
            layers[i].clear();
    }

    /**
     * Paints every layer in order. Within a layer the pieces' bodies come first, then their
     * texts and their overlays; text shapes paint their content with the bodies.
     */
    public void draw(BaseCanvas g)
    {
        ObjectList[] layers = all();
        for (int i = 0; i < layers.length; i++)
        {
            ObjectList layer = layers[i];
            // an angled chart's layer starts with its scene centre, which projects the pieces first
            if (layer.size() > 0 && layer.get(0) instanceof BarCenter)
                ((BarCenter) layer.get(0)).arrange((PieceList) layer);
            for (int j = 0; j < layer.size(); j++)
            {
                Object item = layer.get(j);
                if (item instanceof ChartPiece)
                    ((ChartPiece) item).draw(g);
                else if (item instanceof ChartTextShape)
                    ((ChartTextShape) item).paint(g);
            }
            for (int j = 0; j < layer.size(); j++)
            {
                Object item = layer.get(j);
                if (item instanceof ChartPiece)
                {
                    ((ChartPiece) item).drawText(g);
                    ((ChartPiece) item).drawOverlay(g);
                }
            }
        }
    }

    /** The topmost element at a point, searching the layers from the last one painted. */
    /** The topmost value label (the element carrying a data value) at the point, or null. */
    public ChartElement findDataElementAt(double x, double y)
    {
        ObjectList[] layers = all();
        for (int i = layers.length - 1; i >= 0; i--)
        {
            ObjectList layer = layers[i];
            for (int j = layer.size() - 1; j >= 0; j--)
            {
                Object item = layer.get(j);
                ChartElement hit = item instanceof ChartTextShape ? ((ChartTextShape) item).hitTest(x, y) : null;
                if (hit != null)
                    return hit;
            }
        }
        return null;
    }

    public ChartElement findElementAt(double x, double y)
    {
        ObjectList[] layers = all();
        for (int i = layers.length - 1; i >= 0; i--)
        {
            ObjectList layer = layers[i];
            for (int j = layer.size() - 1; j >= 0; j--)
            {
                Object item = layer.get(j);
                ChartElement hit = null;
                if (item instanceof ChartPiece)
                    hit = ((ChartPiece) item).hitTest(x, y);
                else if (item instanceof ChartTextShape)
                    hit = ((ChartTextShape) item).hitTest(x, y);
                if (hit != null)
                    return hit;
            }
        }
        return null;
    }
}
