/*
 * Holds a list of integers that round-trips through a delimited string. parse splits on a fixed
 * separator and reads each part leniently, and format joins the values back with the same
 * separator. getItemsOrDefault falls back to the numbers 1 to 13 when nothing was parsed.
 */
package app.client.shape.chart;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;

public class ItemList
{
   /**
    * Null means nothing has been parsed.
    */
   public IntList items;
   private IntList defaultItems;

   public ItemList()
   {
   }

   public ItemList(ItemList orig)
   {
      // Gives this instance its own IntList objects, built from the source's lists.
      if (orig.items != null) items = new IntList(orig.items);
      if (orig.defaultItems != null) defaultItems = new IntList(orig.defaultItems);
   }

   public void parse(String s)
   {
      // The earlier result is dropped first, so an empty string leaves items null and the defaults
      // apply.
      if (items != null) items = null;
      if (s.length() < 1) return;
      // Parts are read leniently in order, e.g. parts "3" and "7" give [3, 7].
      String[] parts = StringSplitter.split("#%$oz*&^", s);
      if (items == null)
      {
         items = new IntList();
      }

      for (int i = 0; i < parts.length; i++)
      {
         items.add(OZ.parseIntLenient(parts[i]));
      }
   }

   public String format()
   {
      // An unset or empty list formats as an empty string, which parse turns back into null.
      if (items == null || items.size() == 0) return "";
      ObjectList strings = new ObjectList(String.class, items.size());

      for (int i = 0; i < items.size(); i++)
      {
         strings.set(i, String.valueOf(items.get(i)));
      }
      return StringSplitter.join("#%$oz*&^", strings);
   }

   public IntList getItemsOrDefault()
   {
      if (items != null) return items;
      // The defaults are built once on first use and then reused.
      if (defaultItems == null)
      {
         defaultItems = new IntList();
         for (int i = 0; i < 13; i++)
         {
            defaultItems.add(i + 1);
         }
      }

      return defaultItems;
   }
}
