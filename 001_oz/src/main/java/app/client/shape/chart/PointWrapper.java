/*
 * An AxisPoint with a fixed layer type and command name. It exposes the axis minimum and maximum
 * as x and y, and forwards index reads and writes to parent2 according to index.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.client.Rect;
import app.client.shape.ChartContainer;

public class PointWrapper extends AxisPoint
{

   public PointWrapper(Rect rect, int parentType, ChartPiece context, AxisSettings axis, ChartContainer parent)
   {
      super(rect, parentType, context, axis, parent);
   }

   @Override
   public int getLayerType()
   {
      return 16777472;
   }

   public void setIndex(int line)
   {
      // Index 2 treats parent2 as a Polyline and index 3 calls it directly; any other value
      // ignores the write.
      switch (index)
      {
         case 2:
            ((Polyline) parent2).setIndex(line);
            break;
         case 3:
            parent2.setIndex(line);
            break;
      }
   }

   public double getX()
   {
      return axis.minValue;
   }

   public double getY()
   {
      return axis.maxValue;
   }

   public int getIndex()
   {
      switch (index)
      {
         case 2:
            return ((Polyline) parent2).getIndex();
         case 3:
            return parent2.getIndex();
      }
      // When neither case applies, the result is OZ.rgb(0, 0, 0).
      return OZ.rgb(0, 0, 0);
   }

	@Override
	protected String getCommandName() {
		return "OZChartBaseAreaCmd";
	}
}
