/*
 * Holds one placement entry: a position, a page index, a size, an at-page-end flag, and two lists
 * of shape components that start and end there. addStart and addEnd create their list on first
 * use, so either list may be passed as null and filled later.
 */
package oz.export.word;

import app.core.ObjectList;
import app.client.shape.ShapeComponent;

public class ExportItem
{
   public double size;
   public ObjectList startItems;
   public ObjectList endItems;
   public boolean atPageEnd;
   public int pageIndex;
   public double position;

   public ExportItem(double position, int pageIndex, double size, ObjectList startItems, ObjectList endItems, boolean atPageEnd)
   {
      this.position = position;
      this.pageIndex = pageIndex;
      this.size = size;
      this.startItems = startItems;
      this.endItems = endItems;
      this.atPageEnd = atPageEnd;
   }

   public void addStart(ShapeComponent item)
   {
      if (startItems == null)
      {
         startItems = new ObjectList(ShapeComponent.class);
      }
      startItems.add(item);
   }

   public void addEnd(ShapeComponent item)
   {
      if (endItems == null)
      {
         endItems = new ObjectList(ShapeComponent.class);
      }
      endItems.add(item);
   }
}
