/*
 * Keeps a list of FontRecord entries, calling newNode five times when built, and hands out their
 * positions. findOrAddNode returns the position of the first existing record that matches a given
 * one, never position 4. Otherwise it creates a record, attaches the given entry to it and returns
 * the new record's index.
 */
package oz.export.sheet;

import oz.export.excel.ExcelWorkbook;

public class FontTable extends ObjectList
{
   // - backing stores
   private ExcelWorkbook settings;

   // - construction
   public FontTable(ExcelWorkbook settings)
   {
      this.settings = settings;
      newNode();
      newNode();
      newNode();
      newNode();
      newNode();
   }

   // - properties
   private FontRecord getNodeAt(int index)
   {
      return (FontRecord)items.get(index);
   }

   // - operations
   @Override
   public void removeAt(int index)
   {
   }

   public FontRecord newNode()
   {
      return new FontRecord(this);
   }

   /**
    * Creates a record, then returns getCount() - 1, the last position after that creation.
    */
   public int lastIndex()
   {
      newNode();
      return getCount() - 1;
   }

   /**
    * @return the index of the first node (other than index 4) matching entry, or -1
    */
   public int indexOf(FontRecord entry)
   {
      for (int i = 0; i < getCount(); i++)
         if (i != 0x0004 && getNode(i).matches(entry))
            return i;
      return -1;
   }

   public int findOrAddNode(FontRecord entry)
   {
      // Same scan as indexOf. When nothing matches, including when only position 4 would match, a
      // new record is made and entry is attached to it.
      for (int i = 0; i < getCount(); i++)
         if (i != 0x0004 && getNode(i).matches(entry))
            return i;

      FontRecord temp = newNode();
      temp.attach((Record)entry);
      return temp.getIndex();
   }

   // - runtime
   public FontRecord getNode(int index)
   {
      return getNodeAt(index);
   }
}
