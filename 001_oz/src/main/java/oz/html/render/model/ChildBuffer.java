/*
 * Collects Tokens in arrival order until closed, noting whether any head or foot token has been
 * seen. Once close is called, add refuses further tokens and returns false.
 */
package oz.html.render.model;

import app.core.ObjectList;

public class ChildBuffer {
   private boolean closed;
   private boolean hasHead;
   private boolean hasFoot;
   private final ObjectList items;

   public ChildBuffer() {
      this.items = new ObjectList(Token.class);
      this.closed = false;
      this.hasHead = false;
      this.hasFoot = false;
   }

   public void close() {
      this.closed = true;
   }

   public boolean isClosed() {
      return this.closed;
   }

   public boolean hasHead() {
      return this.hasHead;
   }

   public boolean hasFoot() {
      return this.hasFoot;
   }

   /**
    * Type 2 marks a head and type 3 a foot. Other types are stored without a flag.
    */
   public boolean add(Token t) {
      if (this.closed) {
         return false;
      } else {
         this.items.addElement(t);
         switch(t.getType()) {
         case 2:
            this.hasHead = true;
            break;
         case 3:
            this.hasFoot = true;
         }

         return true;
      }
   }

   /**
    * Out-of-range indexes, negatives included, yield null rather than an exception.
    */
   public Token get(int idx) {
      return idx >= 0 && idx < this.items.count() ? (Token)this.items.elementAt(idx) : null;
   }
}
