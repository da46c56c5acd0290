/*
 * Reads and sets the top and bottom margins of the MemoNote in m_pComp. Every getter and setter
 * first calls checkEventAllowed with the same code on the shape's document. The setters do not
 * call markDirty, unlike the other command classes here.
 */
package oz.client.shape.cmd;

import app.client.shape.MemoNote;

public class OZCNoteCmd extends OZCOneCmd {
   public OZCNoteCmd(Object object) {
      super(object);
   }

   public OZCNoteCmd() {
   }

   /**
    * The event check runs on reads as well as writes. With no component the result is 0.0.
    */
   public double jsFunction_GetTopNoteMargin() {
      MemoNote memoNote = (MemoNote)this.m_pComp;
      if (memoNote == null) {
         return 0.0;
      } else {
         memoNote.document.checkEventAllowed(24);
         return memoNote.getTopMargin();
      }
   }

   /**
    * The margin is stored as given, with no range check, once the event check has returned.
    */
   public void jsFunction_SetTopNoteMargin(double margin) {
      MemoNote memoNote = (MemoNote)this.m_pComp;
      if (memoNote == null) {
         return;
      } else {
         memoNote.document.checkEventAllowed(24);
         memoNote.setTopMargin(margin);
      }
   }

   public double jsFunction_GetBottomNoteMargin() {
      MemoNote memoNote = (MemoNote)this.m_pComp;
      if (memoNote == null) {
         return 0.0;
      } else {
         memoNote.document.checkEventAllowed(24);
         return memoNote.getBottomMargin();
      }
   }

   public void jsFunction_SetBottomNoteMargin(double margin) {
      MemoNote memoNote = (MemoNote)this.m_pComp;
      if (memoNote == null) {
         return;
      } else {
         memoNote.document.checkEventAllowed(24);
         memoNote.setBottomMargin(margin);
      }
   }
}
