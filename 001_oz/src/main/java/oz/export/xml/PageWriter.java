/*
 * Renders one ReportPage as an XML PAGE element, with a COMPONENT element for each shape that
 * ShapeExporter2 reports as shown under the given settings. The constructor does all the work.
 * fillPage builds the full text in a TextBuffer, and flushTo writes it to the caller's writer only
 * if at least one component was added. A page with no shown shapes therefore writes nothing, not
 * even its PAGE tags. Label-like and control shapes also carry text content and mapping ids split
 * from their format pattern. This class never closes the writer, which stays with the caller.
 */
package oz.export.xml;

import java.io.Writer;
import java.util.Locale;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import oz.export.hwpml.ShapeExporter2;
import oz.util.TextBuffer;
import oz.viewer.settings2.ComponentInfoSettings;
import oz.viewer.util.NumberUtil;

public class PageWriter {
   private TextBuffer m_text;
   private ComponentInfoSettings m_settings;
   private int m_shapeCount;
   private int m_currentPage;
   protected boolean m_disposed = false;

   /**
    * pageIndex is written unchanged as the PAGE INDEX attribute.
    */
   public PageWriter(ComponentInfoSettings settings, ReportPage page, Writer writer, int pageIndex) {
      this.m_text = new TextBuffer();
      this.m_settings = settings;
      this.m_currentPage = pageIndex;
      this.fillPage(page);
      // fillPage sets m_shapeCount, so it must run before this check.
      if (this.m_shapeCount > 0) {
         this.flushTo(writer);
      }

   }

   protected void finalize() throws Throwable {
      this.dispose();
      super.finalize();
   }

   /**
    * Only sets the flag; no buffer or writer is released.
    */
   public void dispose() {
      this.m_disposed = true;
   }

   private void fillPage(ReportPage page) {
      // The renderer is used only to get the text of HTML cells (kind 8) further down.
      PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
      this.m_shapeCount = 0;
      // The PAGE width and height come from a copy of the layout position, formatted like the
      // component coordinates.
      Dimensions size = page.getLayout().getPositionCopy();
      String pageTag = "<PAGE INDEX=\"" + NumberUtil.intToString(this.m_currentPage) + "\" WIDTH=\"" + this.formatNumber(size.width) + "\" HEIGHT=\"" + this.formatNumber(size.height) + "\">\n";
      this.m_text.append(pageTag);
      ObjectList shapes = page.getItems();

      for(int index = 0; index < shapes.size(); ++index) {
         ShapeComponent shape = (ShapeComponent)shapes.get(index);
         // Shapes that are not shown are skipped and do not add to the count.
         if (ShapeExporter2.isShownIn(shape, this.m_settings)) {
            String extra1 = "";
            String extra2 = "";
            String extra3 = "";
            String extra4 = "";
            String extra5 = "";
            String extra6 = "";
            String mappingId = "";
            String subMappingId = "";
            String content = "";
            int type = shape.getTypeCode();
            String typeLabel;
            // Label-like shapes and type 45 are named by their cell kind, so kind 3 gives
            // "Barcode". All other shapes are named by type code through typeName. The cast relies
            // on these shapes being CellShape instances.
            if (ShapeTypes.isLabelLike(type) || type == 45) {
               CellShape cell = (CellShape)shape;
               typeLabel = this.dataTypeName(cell.getKind());
            } else {
               typeLabel = this.typeName(type);
            }

            if (ShapeTypes.isLabelLike(type) || ShapeTypes.isControlType(type)) {
               // Kind 8 cells get their text through the renderer; every other kind gets its text
               // through ShapeExporter2.getShapeText.
               if (((CellShape)shape).getKind() == 8) {
                  content = ((CellShape)shape).getText(renderer);
               } else {
                  content = ShapeExporter2.getShapeText((CellShape)shape);
               }

               // "mapping::submapping"
               String pattern = ((CellShape)shape).getFormatPattern();
               // Only the first "::" splits the pattern. "A::B" gives mapping "A" and submapping
               // "B", "A::B::C" gives "A" and "B::C", and "A" alone gives mapping "A" with no
               // submapping.
               int separator = pattern.indexOf("::");
               if (separator != -1) {
                  mappingId = pattern.substring(0, separator);
                  subMappingId = pattern.substring(separator + 2, pattern.length());
               } else {
                  mappingId = pattern;
                  subMappingId = "";
               }
            }

            String name = shape.getName();
            // The name is XML-escaped, and each coordinate goes through formatNumber, so 10.0
            // prints as "10".
            String tag = "<COMPONENT TYPE=\"" + typeLabel + "\" NAME=\"" + TextUtil.escapeXml(name) + "\" LEFT=\"" + this.formatNumber(shape.getLeft()) + "\" TOP=\"" + this.formatNumber(shape.getTop()) + "\" WIDTH=\"" + this.formatNumber(shape.getWidth()) + "\" HEIGHT=\"" + this.formatNumber(shape.getHeight()) + "\"";
            // The MAPPINGID and SUBMAPPINGID attributes appear only when they are non-empty, so
            // shapes that are neither label-like nor controls never carry them.
            if (!OZ.isNullOrEmpty(mappingId)) {
               tag = tag + " MAPPINGID=\"" + TextUtil.escapeXml(mappingId) + "\"";
            }

            if (!OZ.isNullOrEmpty(subMappingId)) {
               tag = tag + " SUBMAPPINGID=\"" + TextUtil.escapeXml(subMappingId) + "\"";
            }

            // Empty content produces a self-closing tag; otherwise the escaped text becomes the
            // element body.
            if (OZ.isNullOrEmpty(content)) {
               tag = tag + "/>\n";
            } else {
               tag = tag + ">" + TextUtil.escapeXml(content) + "</COMPONENT>\n";
            }

            this.m_text.append(tag);
            ++this.m_shapeCount;
         }
      }

      this.m_text.append("</PAGE>\n");
      if (this.m_shapeCount < 1) {
      }

   }

   /**
    * Any Throwable from the write is caught here and goes no further, so the caller gets no signal
    * that the write failed.
    */
   private void flushTo(Writer writer) {
      try {
         writer.write(this.m_text.toString());
      } catch (Throwable e) {
      }

   }

   /**
    * Maps a shape type code to its XML type name. Some names have two or three codes, for example
    * 23 and 83 both give "Rectangle". Any code not listed gives "", which leaves TYPE empty.
    */
   private String typeName(int type) {
      switch (type) {
         case 23:
         case 83:
            return "Rectangle";
         case 24:
         case 84:
            return "Circle";
         case 25:
         case 85:
            return "Line";
         case 34:
            return "Chart";
         case 44:
         case 80:
         case 91:
            return "Label";
         case 45:
            return "Note";
         case 49:
         case 86:
            return "Arrow";
         case 51:
            return "Button";
         case 52:
            return "RadioButton";
         case 53:
            return "CheckBox";
         case 54:
            return "TextBox";
         case 55:
            return "ComboBox";
         case 57:
            return "SignPad";
         case 58:
            return "VoiceRecorder";
         case 59:
            return "DateTimePicker";
         case 60:
            return "NumericUpDown";
         case 82:
            return "ImagePicker";
         case 87:
            return "ToggleButton";
         case 88:
            return "VideoPlayer";
         case 89:
            return "AttachmentButton";
         case 90:
            return "CheckMark";
         default:
            return "";
      }
   }

   /**
    * Maps a cell kind to a type name. Kind 6 and any kind not listed give "".
    */
   private String dataTypeName(int kind) {
      switch (kind) {
         case 1:
            return "Label";
         case 2:
            return "Image";
         case 3:
         case 4:
            return "Barcode";
         case 5:
            return "User";
         case 7:
            return "PDF417";
         case 8:
            return "HTML";
         case 9:
            return "QR";
         case 10:
            return "DataMatrix";
         case 6:
         default:
            return "";
      }
   }

   /**
    * Whole values print as integers; others use three decimals, for example 12.5 gives "12.500".
    * String.format uses Locale.US, so the decimal separator is always a dot. The int cast
    * limits the integer form to values in int range.
    */
   private String formatNumber(double value) {
      int whole = (int)value;
      if ((double)whole == value) {
         return NumberUtil.intToString(whole);
      } else {
         return String.format(Locale.US, "%.3f", value);
      }
   }
}
