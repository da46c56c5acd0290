/*
 * Stores cell records in a map keyed by one int per cell and derives the occupied column and row
 * range from those keys. When a record replaces another, it can keep the existing style. The
 * min/max fields change only in updateBounds, so callers must run it after puts and before reading
 * the bound getters.
 */
package oz.export.excel.cell;

import app.core.IndexedStrings;
import app.core.IntIterator;
import oz.export.excel.StreamCodec;

public class CellTable
{
   private IndexedStrings records;
   private int minX;
   private int maxX;
   private int minY;
   private int maxY;

   public CellTable()
   {
      records = new IndexedStrings();
   }

   public IndexedStrings getRecords()
   {
      return (records);
   }

   private CellRecord findRecord(int key)
   {
      return ((CellRecord)records.get(key));
   }

   /**
    * A replacement with style 0 or below takes the old record's style, e.g. old 5 and new 0 stores
    * 5; a positive new style is kept.
    */
   private void storeRecord(int key, CellRecord v)
   {
      CellRecord previous = (CellRecord)records.get(key);
      if (previous != null)
      {
         int style = previous.getStyle();
         if (v != null && v.getStyle() <= 0)
         {
            v.setStyle(style);
         }
      }

      records.put(key, v);
      v = null;
   }

   // ==================================================================
   // Maintenance
   // ==================================================================
   public void updateBounds()
   {
      // Minimums start high and maximums at 0, so the first key sets both.
      minX = Integer.MAX_VALUE;
      maxX = 0;
      minY = Integer.MAX_VALUE;
      maxY = 0;
      IntIterator cursor = records.keySet().intIterator();
      while (cursor.hasNext() == true)
      {
         int key = cursor.next();
         // Example: key 0x0305 gives row 3 and column 5, and the mask keeps columns within 0..255.
         int row = key >>> 8;
         int col = (key & 0xFF);
         if (col < minX)
         {
            minX = col;
         }
         if (col > maxX)
         {
            maxX = col;
         }
         if (row < minY)
         {
            minY = row;
         }
         if (row > maxY)
         {
            maxY = row;
         }
      }

      // With no keys the loop never runs, so the minimums are reset and all four bounds end at 0.
      if (records.size() == 0)
      {
         minX = 0;
         minY = 0;
      }
   }

   // ==================================================================
   // Get/Put
   // ==================================================================
   public CellRecord getRecord(int key)
   {
      return (findRecord(key));
   }

   public void putRecord(int key, CellRecord v)
   {
      storeRecord(key, v);
   }

   /**
    * The key comes from StreamCodec.packShort applied to the column and row.
    */
   public CellRecord getRecordAt(int col, int row)
   {
      return (findRecord(StreamCodec.packShort(col, row)));
   }

   public int getMinX()
   {
      return (minX);
   }

   public int getMaxX()
   {
      return (maxX);
   }

   public int getMinY()
   {
      return (minY);
   }

   public int getMaxY()
   {
      return (maxY);
   }
}
