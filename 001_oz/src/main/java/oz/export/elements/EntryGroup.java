/*
 * Collects DefaultTextStyle entries made through addEntry, next to a capacity that defaults to 250
 * and a position that defaults to 0. The shown code never checks either value against the list
 * size.
 */
package oz.export.elements;

import app.core.ObjectList;

public class EntryGroup {
   private ObjectList m_entries = new ObjectList(DefaultTextStyle.class);
   private int m_count = 250;
   private int m_offset = 0;

   /**
    * Returns the instance it just appended, so the caller sets up the entry in place.
    */
   public DefaultTextStyle addEntry() {
      DefaultTextStyle entry = new DefaultTextStyle();
      this.m_entries.add(entry);
      return entry;
   }

   public ObjectList getEntries() {
      return this.m_entries;
   }

   public void setCapacity(int capacity) {
      this.m_count = capacity;
   }

   public int getCapacity() {
      return this.m_count;
   }

   public void setPosition(int position) {
      this.m_offset = position;
   }

   public int getPosition() {
      return this.m_offset;
   }
}
