/*
 * Builds an XML change document for a report by appending tags to one text buffer. writeChanges
 * walks the page grid of the PageManager's PageModel. For each selected page it writes a PAGE
 * element holding a BAND of changed components, an OZCOMMENT of formula text, or both. The other
 * write methods emit matching open and close tags and must be called in nesting order: header,
 * OZMODI, REPORT, PAGE, BAND, then the closers in reverse. getXml returns everything appended
 * since construction, because the buffer is never cleared.
 */
package oz.viewer.layout;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.cache.PropertyDiff;
import app.client.shape.CellShape;
import app.client.shape.MemoArrowShape;
import app.client.shape.MemoCheckMark;
import app.client.shape.MemoCircle;
import app.client.shape.MemoLabel;
import app.client.shape.MemoLine;
import app.client.shape.MemoRectangle;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;
import app.client.shape.TextUtil;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;

public class ModiXmlWriter
{
   private TextBuffer buffer;
   private PageManager document;

   public ModiXmlWriter(PageManager sd)
   {
      document = sd;
      buffer = new TextBuffer();
   }

   /**
    * Returns true only if at least one PAGE element was written. The XML skeleton (header, OZMODI,
    * REPORT) is written even when nothing changed.
    */
   public boolean writeChanges(boolean includeFormulas, String pageName)
   {
      writeXmlHeader();
      writeModiStart();
      writeReportStart();
      boolean changed = false;
      PageModel sm = document.getPageState(false);
      // A locked model is swapped for the unit matching the document's render mode, so the grid
      // walked below comes from that unit.
      if (sm.isLocked()) sm = sm.getUnit(document.document.getRenderMode2());
      // "%@all*>" selects every page
      boolean allPages = "%@all*>".equals(pageName);
      int vcount = sm.getRowTotal();
      // Output row number. With all pages it equals vindex. Otherwise it counts matching rows from
      // 0: if only rows 1 and 3 match, they are written as V=0 and V=1.
      int v = -1;
      for (int vindex = 0 ; vindex < vcount ; vindex++)
      {
         int hcount = sm.getColumnCount(vindex);
         for (int hindex = 0 ; hindex < hcount ; hindex++)
         {
            ReportPage rp = sm.getPage(vindex, hindex);
            if (allPages) v = vindex;
            else if (hindex == 0)
            {
               // Only the first column's band name decides whether a whole row is taken.
               if (!PageLayout.bandName(rp).equals(pageName)) 
               {
                  // Setting hindex to hcount makes the loop's increment end the inner loop, so the
                  // rest of this row is skipped.
                  hindex = hcount;
                  continue;
               }
               v++;
            }
            // With rangeIndex at -1, writePageStart never emits the RN and RI attributes from
            // here.
            String rangeName = "";
            int rangeIndex = -1;
            // Components are written only for pages whose header is set. Other pages can still
            // produce a PAGE element through their formula text.
            boolean components = rp.isHeaderSet();
            if (components)
            {
               writePageStart(v, hindex, rangeName, rangeIndex);
               // The page is cached after the PAGE start tag and before its components are
               // serialised.
               document.cachePage(rp);
               writeBandStart(0);
               writeComponents(rp);
               writeBandEnd();
            }
            String formulas = rp.formulaText(includeFormulas);
            if (formulas.length() != 0)
            {
               // Opens the PAGE here only if the component block did not already open it, so each
               // page gets exactly one start tag.
               if (!components) writePageStart(v, hindex, rangeName, rangeIndex);
               buffer.append("<OZCOMMENT>");
               buffer.append(TextUtil.escapeXml(formulas));
               buffer.append("</OZCOMMENT>\n");
            }
            // Closes the PAGE under the same condition that opened it, keeping the tags balanced.
            if (components || formulas.length() != 0)
            {
               writePageEnd();
               changed = true;
            }
         }
      }
      writeReportEnd();
      writeModiEnd();
      return changed;
   }

   public void writeBandStart(int type)
   {
      buffer.append("<BAND POS=\"");
      buffer.appendInt(type);
      buffer.append("\">");
      buffer.append("\n");
   }

   public void writeXmlHeader()
   {
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      buffer.append("\n");
   }

   public void writeModiStart()
   {
      buffer.append("<OZMODI VERSION=\"1.0\">");
      buffer.append("\n");
   }

   public void writeReportStart()
   {
      buffer.append("<REPORT>");
      buffer.append("\n");
   }

   public void writePageStart(int v, int h, String rangeName, int rangeIndex)
   {
      buffer.append("<PAGE V=\"");
      buffer.appendInt(v);
      buffer.append("\" H=\"");
      buffer.appendInt(h);
      // RN and RI are added only for a non-negative range index.
      if (rangeIndex >= 0)
      {
         buffer.append("\" RN=\"");
         buffer.append(rangeName);
         buffer.append("\" RI=\"");
         buffer.appendInt(rangeIndex);
      }
      buffer.append("\">");
      buffer.append("\n");
   }

   public void writeComponents(ReportPage rp)
   {
      // Every component of the page is looked at; INDEX in the output is this position in
      // the page's component list.
      for (int index = 0 ; index < rp.getItemCount() ; index++)
      {
         ShapeComponent sc = rp.getComponent(index);
         // Hidden components produce no output, but they still use up an index, so INDEX values
         // can have gaps.
         if (!sc.isHidden())
         {
            // The numeric type code picks the concrete class to cast to. A code that does not
            // match its class would throw ClassCastException here.
            if (sc.getType() == 80 || sc.getType() == 91)
            {
               MemoLabel ml = (MemoLabel) sc;
               buffer.append(ml.toXml(rp));
            }
            else if (sc.getType() == 85)
            {
               MemoLine line = (MemoLine) sc;
               buffer.append(line.toXml(rp));
            }
            else if (sc.getType() == 86)
            {
               MemoArrowShape arrow = (MemoArrowShape) sc;
               buffer.append(arrow.toXml(rp));
            }
            else if (sc.getType() == 83)
            {
               MemoRectangle shape = (MemoRectangle) sc;
               buffer.append(shape.toXml(rp));
            }
            else if (sc.getType() == 84)
            {
               MemoCircle circle = (MemoCircle) sc;
               buffer.append(circle.toXml(rp));
            }
            else if (sc.getType() == 90)
            {
               MemoCheckMark mcm = (MemoCheckMark) sc;
               buffer.append(mcm.toXml(rp));
            }
            else if (sc.getType() == 44 || 
                     sc.getType() == 61 || 
                     sc.getType() == 63 || 
                     sc.getType() == 64 || 
                     sc.getType() == 47)
            {
               // Process complex text editing cell states.
               if (((CellShape) sc).isWrapped())
               {
                  // Wrapped cells emit their full text in addition to any changed-attribute
                  // element below.
                  String text = ((CellShape) sc).getText();
                  String xml = String.format("<OZEDITEDLABEL INDEX=\"%d\">%s</OZEDITEDLABEL>", index, TextUtil.escapeXml(text));
                  buffer.append(xml);
               }
               // An empty attribute string means nothing reportable changed, so no OZCHANGEDCOMP
               // is written for this cell.
               String ca = buildChangeAttributes(sc);
               if (!OZ.isNullOrEmptyText(ca))
               {
                  String xml = String.format("<OZCHANGEDCOMP INDEX=\"%d\" CHANGEDNAMES=\"%s\">%s</OZCHANGEDCOMP>", index, TextUtil.escapeXml(sc.getChangedNames()), TextUtil.escapeXml(ca));
                  buffer.append(xml);
               }
            }
            else
            {
               // Any type not listed above is reported only through its changed attributes.
               String ca = buildChangeAttributes(sc);
               if (!OZ.isNullOrEmptyText(ca))
               {
                  String xml = String.format("<OZCHANGEDCOMP INDEX=\"%d\" CHANGEDNAMES=\"%s\">%s</OZCHANGEDCOMP>", index, TextUtil.escapeXml(sc.getChangedNames()), TextUtil.escapeXml(ca));
                  buffer.append(xml);
               }
            }
         }
      }
   }

   /**
    * Turns the component's changed-name list into a serialised AttributeMap. It returns "" when
    * there are no names or no name yields a value.
    */
   private String buildChangeAttributes(ShapeComponent sc)
   {
      if (OZ.isNullOrEmptyText(sc.getChangedNames())) return "";
      // names are separated by ','
      String[] allNames = StringSplitter.split(44, sc.getChangedNames());
      AttributeMap am = new AttributeMap();
      for (int index = 0 ; index < allNames.length ; index++)
      {
         if ("bounds".equals(allNames[index]))
         {
            ObjectList res = new ObjectList(String.class);
            // Bounds are stored as x;y;width;height, with x and y relative to the layout origin.
            // For example, x=120 with origin x=20 gives 100.
            res.add(OZ.toStringOf(sc.getX() - sc.page.getLayout().getOrigin().x));
            res.add(OZ.toStringOf(sc.getY() - sc.page.getLayout().getOrigin().y));
            res.add(OZ.toStringOf(sc.getWidth()));
            res.add(OZ.toStringOf(sc.getHeight()));
            am.put(allNames[index], new AttributeValue(StringSplitter.join(";", res)));
         }
         else if ("comptype".equals(allNames[index]))
         {
            // For a component that is not a CellShape, "comptype" adds no entry.
            if (sc instanceof CellShape)
            {
               String type = ShapeBase.toObjectTypeName(((CellShape) sc).getKind());
               am.put(allNames[index], new AttributeValue(type));
            }
         }
         else if ("noprint".equals(allNames[index]))
         {
            am.put(allNames[index], new AttributeValue(OZ.booleanToString(sc.isNoPrint())));
         }
         else
         {
            // Any other name is read from the component's properties, and names with no value
            // (null) are left out.
            String value = PropertyDiff.getProperty(allNames[index], sc.props);
            if (value != null) am.put(allNames[index], new AttributeValue(value));
         }
      }
      // An empty map returns "" instead of a serialised empty map, which lets callers skip the
      // element.
      if (am.getEntries().size() < 1) return "";
      return am.serialize();
   }

   public void writeBandEnd()
   {
      buffer.append("</BAND>\n");
   }

   public void writeModiEnd()
   {
      buffer.append("</OZMODI>\n");
   }

   public void writePageEnd()
   {
      buffer.append("</PAGE>\n");
   }

   public void writeReportEnd()
   {
      buffer.append("</REPORT>\n");
   }

   /**
    * Contains every string appended so far, so calling writeChanges twice on one writer returns
    * both documents joined together.
    */
   public String getXml()
   {
      return buffer.toString();
   }
}
