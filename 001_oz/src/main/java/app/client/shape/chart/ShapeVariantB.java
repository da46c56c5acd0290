/*
 * A ChartLayer that passes every argument unchanged to its base and reports layer type 2097152;
 * the five-argument constructor sets sourceType to true.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;

public class ShapeVariantB extends ChartLayer {
    public ShapeVariantB(int pos, int originId, ChartContainer container, PieceList shapeSettings2, StringList stringList) {
        this(pos, originId, container, shapeSettings2, stringList, true);
    }

    public ShapeVariantB(int pos, int originId, ChartContainer container, PieceList shapeSettings2, StringList stringList, boolean sourceType) {
        super(pos, originId, container, shapeSettings2, stringList, sourceType);
    }

    @Override
    public int getLayerType() {
        return 2097152;
    }
}
