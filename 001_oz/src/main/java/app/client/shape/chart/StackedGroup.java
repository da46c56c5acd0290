/*
 * Groups BarBounds children into one block whose weighted centre (getWidth), low and high edges
 * are updated as children are added. A child's weight is its getIndex, and the group's weight is
 * the sum of its children's. setVisible lays the children end to end around the centre, and
 * setWidth shifts the group and every child by the same amount. Adding a child sets sorted, which
 * tells sortChildren that a sort is due.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ChartTextShape;

public class StackedGroup implements BarBounds
{
   protected ObjectList children = new ObjectList(BarBounds.class);
   /**
    * average is the centre, reported by getWidth; getHeight returns low, getX returns high and
    * getY returns the span.
    */
   protected double average, low, high;
   protected boolean sorted = true;

   public double getWidth()
   {
      return average;
   }

   public StackedGroup()
   {
      average = 0;
      high = 0;
      low = 0;
   }

   public double getHeight()
   {
      return low;
   }

   public double getX()
   {
      return high;
   }

   public double getY()
   {
      return high - low;
   }

   public void merge(BarBounds a, BarBounds b)
   {
      children.add(a);
      children.add(b);
      // Weighted centre, e.g. a at 10 with weight 1 and b at 40 with weight 2 give (10 + 80) / 3 =
      // 30.
      average = (a.getWidth() * a.getIndex() + b.getWidth() * b.getIndex()) / (a.getIndex() + b.getIndex());
      low = OZ.minDouble(a.getHeight(), b.getHeight());
      high = OZ.maxDouble(a.getX(), b.getX());
      sorted = true;
   }

   public boolean overlaps(BarBounds child)
   {
      // The weight is read before the child is added; this method inserts the child at the front,
      // while contains appends it, and both return true.
      int num = getIndex();
      average = (child.getWidth() * child.getIndex() + average * num) / (num + child.getIndex());
      low = OZ.minDouble(child.getHeight(), low);
      high = OZ.maxDouble(child.getX(), high);
      children.insert(0, child);
      sorted = true;
      return true;
   }

   public boolean contains(BarBounds child)
   {
      int num = getIndex();
      average = (child.getWidth() * child.getIndex() + average * num) / (num + child.getIndex());
      low = OZ.minDouble(child.getHeight(), low);
      high = OZ.maxDouble(child.getX(), high);
      children.add(child);
      sorted = true;
      return true;
   }

   public void setWidth(double width)
   {
      // The argument is an offset, passed unchanged to each child and added to this group's own
      // positions.
      int size = children.size();
      for (int i = 0; i < size; i++)
      {
         ((BarBounds) children.get(i)).setWidth(width);
      }

      average += width;
      low += width;
      high += width;
   }

   public int getIndex()
   {
      int num = 0;
      int size = children.size();
      for (int i = 0; i < size; i++)
      {
         num += ((BarBounds) children.get(i)).getIndex();
      }

      return num;
   }

   public void sortChildren()
   {
      int size = children.size();
      if (size < 2) return;
      // Sorts only when a child was added since the last sort, then clears the flag; passes repeat
      // until one makes no swap, giving ascending centres.
      if (sorted)
      {
         boolean sorted = false;

         BarBounds temp;
         while (!sorted)
         {
            sorted = true;
            for (int i = 1; i < size; i++)
            {
               if (((BarBounds) children.at(i - 1)).getWidth() > ((BarBounds) children.at(i)).getWidth())
               {
                  temp = (BarBounds) children.at(i - 1);
                  children.set(i - 1, children.at(i));
                  children.set(i, temp);
                  sorted = false;
               }
            }
         }

         this.sorted = false;
      }
   }

   public void setVisible(boolean horizontal)
   {
      int size = children.size();
      double pos = 0;
      ChartTextShape last = null;
      DoubleArray dimTable = new DoubleArray();

      double val;
      int i;
      BarBounds iso;
      for (i = 0; i < size; i++)
      {
         iso = (BarBounds) children.get(i);
         val = 0;
         // neighbours aligned on the same text share that text's extent
         if (last != null)
         {
            ChartTextShape text = iso.getFillStyle();
            if ((horizontal && Math.abs(text.getLeft() - last.getLeft()) < 0.1)
               || (!horizontal && Math.abs(text.getTop() - last.getTop()) < 0.1))
            {
               if (text.getText().equals(last.getText()))
               {
                  val = horizontal ? text.getWidth() : text.getHeight();
               }
            }
         }

         last = iso.getLineStyle();
         double total = iso.getY();
         pos += total - val;
         dimTable.addIndex(val);
      }

      // The total length is centred on average, and each child is then shifted so its centre
      // follows the previous one, e.g. centre 100 and spans 20 and 30 give low 75, centres 85 and
      // 110, and high 125.
      low = average - pos / 2;
      high = average + pos / 2;
      double cur = low;

      for (i = 0; i < size; i++)
      {
         iso = (BarBounds) children.get(i);
         val = cur - dimTable.getAt(i);
         double total = iso.getY();
         iso.setWidth(val + total / 2 - iso.getWidth());
         cur = val + total;
      }
   }

   public ChartTextShape getFillStyle()
   {
      // The group's fill text comes from its first child, and its line text from its last.
      return ((BarBounds) children.get(0)).getFillStyle();
   }

   public ChartTextShape getLineStyle()
   {
      return ((BarBounds) children.get(children.size() - 1)).getLineStyle();
   }
}
