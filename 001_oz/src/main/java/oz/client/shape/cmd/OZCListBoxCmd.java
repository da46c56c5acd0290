/*
 * Drives a list/choice component from script through the ChoiceShape in m_pComp. It covers the
 * selected index or indexes, item list text, multi-select, the drop-down count, button side and a
 * few text properties. Setters that change selection or items call refreshText before markDirty so
 * the displayed text matches the new state. GetItemsJSON reads the item list as comma-separated
 * rows and turns it into a JSON array of id/value objects. SetSelectedIndexes cleans a
 * comma-joined index list before it stores it. GetText and SetText are overridden to mean the item
 * list, and GetItems and SetItems forward to them.
 */
package oz.client.shape.cmd;

import java.util.Iterator;

import app.core.OZ;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import app.core.ObjectList;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.client.shape.ChoiceShape;

public class OZCListBoxCmd extends OZCOneICCmd {
   public OZCListBoxCmd(Object object) {
      super(object);
   }

   public OZCListBoxCmd() {
   }

   public int jsFunction_GetSelectedIndex() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? 0 : choiceShape.getSelectedIndex();
   }

   /**
    * Stores the index and also sets the display text to its decimal form, so index 3 shows "3".
    * The index is not range-checked here.
    */
   public void jsFunction_SetSelectedIndex(int i) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         choiceShape.setSelectedIndex(i);
         choiceShape.setDisplayText(OZ.toStringOf(Integer.valueOf(i)));
         choiceShape.refreshText();
         choiceShape.markDirty(true, 15);
      }
   }

   public int jsFunction_GetDropDownItemCount() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? 0 : choiceShape.getVisibleCount();
   }

   public void jsFunction_SetDropDownItemCount(int i) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         choiceShape.setVisibleCount(i);
         choiceShape.markDirty(true);
      }
   }

   /**
    * The int parameter is not read. Style 1 reads as "Left", and any other style reads as "Right".
    */
   public String jsFunction_GetButtonAlign(int i) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return "";
      } else {
         return choiceShape.getStyle() == 1 ? "Left" : "Right";
      }
   }

   public void jsFunction_SetButtonAlign(String string) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         // Exactly "Left" selects style 1; any other text, including "left", selects style 2.
         if (OZ.requireText(string).equals("Left")) {
            choiceShape.setStyle(1);
         } else {
            choiceShape.setStyle(2);
         }

         // Two markDirty calls run in turn: first one with only a fixed code, then the plain form
         // with true.
         choiceShape.markDirty(61440);
         choiceShape.markDirty(true);
      }
   }

   public void jsFunction_SetFormPDFScript(String string) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         choiceShape.setFormPdfScript(OZ.requireText(string));
         choiceShape.markDirty(false);
      }
   }

   /**
    * Returns the shape's current text, not the item list. GetText returns the item list.
    */
   public String jsFunction_GetSelectedItemText() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? "" : choiceShape.getText();
   }

   /**
    * Overridden so that for this component "text" means the raw item list.
    */
   @Override
   public String jsFunction_GetText() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? "" : choiceShape.getItemList();
   }

   @Override
   public void jsFunction_SetText(String string) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         // requireText runs before the event check. A denied call then stops before setItemList,
         // so the list is left unchanged.
         String text = OZ.requireText(string);
         choiceShape.document.checkEventDenied(768);
         choiceShape.setItemList(text);
         choiceShape.refreshText();
         choiceShape.markDirty(true, 65552);
      }
   }

   public String jsFunction_GetItems() {
      return this.jsFunction_GetText();
   }

   public void jsFunction_SetItems(String string) {
      this.jsFunction_SetText(string);
   }

   /**
    * Output for rows ["a","Apple"] and ["b"] is
    * [{"id":"a","value":"Apple"},{"id":"b","value":"b"}]. Rows whose id is empty or null are
    * skipped. With no component or no usable rows the result is "[]".
    */
   public String jsFunction_GetItemsJSON() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return "[]";
      } else {
         String string = choiceShape.getItemList();
         // Items are read row by row with empty rows skipped; each row is split into fields at the
         // commas.
         Tokenizer tokenizer = new Tokenizer(string);
         tokenizer.setIgnoreEmptyRow(true);
         tokenizer.setDelimiter(",");
         TextBuffer stringBuilder = new TextBuffer();

         try {
            ObjectList objectList = new ObjectList(String.class);
            while (true) {
               // The list is reused between rows, so it is emptied before each nextRow fills it.
               objectList.truncate(0);
               if (!tokenizer.nextRow(objectList)) {
                  break;
               }

               int fieldCount = objectList.size();
               // With a second field it is the value; otherwise the id is used as the value too.
               if (fieldCount > 1) {
                  String value = (String)objectList.get(1);
                  // Only the id is checked for emptiness here. An empty value is still written as
                  // a quoted empty string.
                  if (!OZ.isNullOrEmptyText((String)objectList.get(0))) {
                     // A comma goes in only once an object has been written, so skipped rows leave
                     // no stray separators.
                     if (stringBuilder.getLength() > 0) {
                        stringBuilder.appendChar(',');
                     }

                     stringBuilder.append("{\"id\":");
                     stringBuilder.append(AttributeMap.jsonQuote((String)objectList.get(0)));
                     stringBuilder.append(",\"value\":");
                     stringBuilder.append(AttributeMap.jsonQuote(value));
                     stringBuilder.appendChar('}');
                  }
               } else if (fieldCount > 0) {
                  String value = (String)objectList.get(0);
                  if (!OZ.isNullOrEmptyText(value)) {
                     if (stringBuilder.getLength() > 0) {
                        stringBuilder.appendChar(',');
                     }

                     stringBuilder.append("{\"id\":");
                     stringBuilder.append(AttributeMap.jsonQuote(value));
                     stringBuilder.append(",\"value\":");
                     stringBuilder.append(AttributeMap.jsonQuote(value));
                     stringBuilder.appendChar('}');
                  }
               }
            }
         } catch (Exception e) {
         }

         stringBuilder.appendChar(']');
         // The opening bracket is added here and the closing one just above, so the buffer holds
         // only the comma-joined objects while the loop runs.
         return "[" + stringBuilder.toString();
      }
   }

   /**
    * Normalises a comma-joined index list before calling setSelection. Empty text and "-1" both
    * become "-1", meaning no selection.
    */
   public void jsFunction_SetSelectedIndexes(String string) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         string = OZ.requireText(string);
         if (!OZ.isNullOrEmptyText(string) && !string.equals("-1")) {
            // Splits the text at character code 44.
            String[] strings = StringSplitter.splitOnChar(44, string);
            int count = strings.length;
            if (count > 0) {
               IndexedStrings indexedStrings = new IndexedStrings();

               for (int i = 0; i < count; ++i) {
                  // Each piece is trimmed and parsed leniently. Only results of 0 or more are
                  // kept.
                  int index = OZ.parseIntLenient(OZ.trim(strings[i]));
                  if (index >= 0) {
                     // Keying by the index itself drops duplicates, so "2, 0, 2" keeps the entries
                     // 2 and 0 once each.
                     indexedStrings.put(index, Integer.valueOf(index));
                  }
               }

               if (indexedStrings.count() > 0) {
                  Iterator iterator = indexedStrings.getEntries().iterator();
                  TextBuffer stringBuilder = new TextBuffer();

                  while (iterator.hasNext()) {
                     IndexEntry indexEntry = (IndexEntry) iterator.next();
                     if (stringBuilder.getLength() > 0) {
                        stringBuilder.appendChar(',');
                     }

                     // The rebuilt string joins the stored keys in the order getEntries returns
                     // them.
                     stringBuilder.append(OZ.toStringOf(Integer.valueOf(indexEntry.getKey())));
                  }

                  string = stringBuilder.toString();
               } else {
                  // All pieces were dropped, for example "-3,-4", so the selection is cleared the
                  // same way as for "-1".
                  string = "-1";
               }
            } else {
               string = "-1";
            }
         } else {
            string = "-1";
         }

         // The normalised string, or "-1", is stored, then refreshText updates the shown text
         // before the shape is marked dirty.
         choiceShape.setSelection(string);
         choiceShape.refreshText();
         choiceShape.markDirty(true, 15);
      }
   }

   /**
    * Reads back through getDisplayText3, which is not necessarily the string exactly as
    * SetSelectedIndexes stored it.
    */
   public String jsFunction_GetSelectedIndexes() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? "" : choiceShape.getDisplayText3();
   }

   /**
    * Runs the same event check as SetText before multi-select is changed. Because the text shown
    * depends on the mode, it is refreshed.
    */
   public void jsFunction_SetMultiSelectable(boolean flag) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         choiceShape.document.checkEventDenied(768);
         choiceShape.setMultiple(flag);
         choiceShape.refreshText();
         choiceShape.markDirty(true, 65552);
      }
   }

   public boolean jsFunction_IsMultiSelectable() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? false : choiceShape.isMultiple();
   }

   public String jsFunction_GetDialogueFlowItemSynonyms() {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      return choiceShape == null ? "" : choiceShape.getHint2();
   }

   /**
    * Synonyms are kept in the hint2 field, and the shape is marked dirty with the same code as
    * SetText.
    */
   public void jsFunction_SetDialogueFlowItemSynonyms(String string) {
      ChoiceShape choiceShape = (ChoiceShape)this.m_pComp;
      if (choiceShape == null) {
         return;
      } else {
         choiceShape.setHint2(OZ.requireText(string));
         choiceShape.markDirty(false, 65552);
      }
   }
}
