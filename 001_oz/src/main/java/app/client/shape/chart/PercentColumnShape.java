/*
 * A ChartLayer kind that reports its own fixed layer type code and passes every constructor
 * argument straight to ChartLayer.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;

public class PercentColumnShape extends ChartLayer {
    public PercentColumnShape(int itemIndex, int itemSize, ChartContainer node, PieceList items, StringList dataField) {
        // The short form passes true for allowNull.
        this(itemIndex, itemSize, node, items, dataField, true);
    }

    public PercentColumnShape(int itemIndex, int itemSize, ChartContainer node, PieceList items,
            StringList dataIndex, boolean allowNull) {
        super(itemIndex, itemSize, node, items, dataIndex, allowNull);
    }

    @Override
    public int getLayerType() {
        return 917504;
    }
}
