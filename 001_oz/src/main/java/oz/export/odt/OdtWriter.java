package oz.export.odt;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Streams an OpenDocument text (ODF 1.2) package. Callers open an element (startX, drawX,
 * writeXStyleName), set its attributes with the setX/writeX calls that follow, and close it with
 * endX. Start tags are written lazily, on the first child or on close, so attributes may come
 * after the start call. Body shapes go to content.xml, automatic styles beside them; dashes and
 * markers are common styles of styles.xml, which also gets one page layout per part. Sizes are
 * in inches. A part is one page layout; endPart opens the paragraph that anchors a page's shapes
 * and discardPart closes it.
 */
public class OdtWriter {
   private static final String NS = " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\" office:version=\"1.2\"";
   private static final String[] SIDES = {"left", "right", "top", "bottom"};

   private static class Part {
      String name = "";
      String orientation = "portrait";
      double width = 8.27;
      double height = 11.69;
      double[] margins = new double[4];
   }

   private static class Level {
      String kind;
      StringBuilder out;
      String[] tags;
      ArrayList<LinkedHashMap<String, String>> attrs = new ArrayList<LinkedHashMap<String, String>>();
      boolean opened;
      boolean hasContent;
      String paragraphStyle;
      String textStyle;
      String cellName;
      double[] borderWidth;
      String[] borderColor;
      String[] borderStyle;
      StringBuilder deferred;
   }

   private StringBuilder body;
   private StringBuilder autoStyles;
   private StringBuilder fontDecls;
   private StringBuilder commonStyles;
   private ArrayList<Level> stack;
   private ArrayList<Part> parts;
   private ArrayList<Integer> pageParts;
   private ArrayList<String> masterNames;
   private LinkedHashMap<String, byte[]> pictures;
   private boolean continuousNumbering;
   private int objectCount;
   private byte[] packageBytes;

   public OdtWriter() {
      begin();
   }

   /** Starts an empty document. */
   public void begin() {
      body = new StringBuilder();
      autoStyles = new StringBuilder();
      fontDecls = new StringBuilder();
      commonStyles = new StringBuilder();
      stack = new ArrayList<Level>();
      parts = new ArrayList<Part>();
      pageParts = new ArrayList<Integer>();
      masterNames = new ArrayList<String>();
      pictures = new LinkedHashMap<String, byte[]>();
      objectCount = 0;
      packageBytes = null;
      autoStyles.append("<style:style style:name=\"TFrameGS\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\" fo:padding=\"0in\" fo:border=\"none\"" + WRAP + "/></style:style>");
   }

   private static final String WRAP = " style:wrap=\"run-through\" style:run-through=\"foreground\" style:vertical-pos=\"from-top\" style:vertical-rel=\"paragraph\" style:horizontal-pos=\"from-left\" style:horizontal-rel=\"paragraph\"";

   public void setContinuousNumbering(boolean continuous) {
      continuousNumbering = continuous;
   }

   // ---- parts (page layouts) ----

   public void startPart() {
      parts.add(new Part());
   }

   private Part part() {
      if (parts.isEmpty()) {
         parts.add(new Part());
      }
      return parts.get(parts.size() - 1);
   }

   public void setPageStyleName(String name) {
      part().name = name;
   }

   public void setPageOrientation(String orientation) {
      part().orientation = orientation;
   }

   public void setWidth(double width) {
      part().width = width;
   }

   public void setHeight(double height) {
      part().height = height;
   }

   /** Slots 1 to 4 are left, right, top and bottom. */
   public void setMargin(int side, double value) {
      if (side >= 1 && side <= 4) {
         part().margins[side - 1] = value;
      }
   }

   /** Opens the paragraph of a new page; its style carries the master page of the current part. */
   public void endPart() {
      if (find("page") != null) {
         discardPart();
      }
      part();
      pageParts.add(parts.size() - 1);
      String style = continuousNumbering ? "PS" + pageParts.size() : part().name;
      push("page", body, "text:p");
      attr(0, "text:style-name", style);
   }

   /** Closes the current page's paragraph with everything still open in it. */
   public void discardPart() {
      while (!stack.isEmpty()) {
         boolean page = "page".equals(top().kind);
         pop();
         if (page) {
            break;
         }
      }
   }

   /** Closes every open element. */
   public void close() {
      while (!stack.isEmpty()) {
         pop();
      }
   }

   // ---- element stack ----

   private Level top() {
      return stack.isEmpty() ? null : stack.get(stack.size() - 1);
   }

   private Level find(String kind) {
      for (int i = stack.size() - 1; i >= 0; --i) {
         if (stack.get(i).kind.equals(kind)) {
            return stack.get(i);
         }
      }
      return null;
   }

   private Level push(String kind, StringBuilder out, String... tags) {
      Level parent = top();
      if (parent != null && parent.out == out) {
         open(parent);
         parent.hasContent = true;
      }
      Level level = new Level();
      level.kind = kind;
      level.out = out;
      level.tags = tags;
      for (int i = 0; i < tags.length; ++i) {
         level.attrs.add(new LinkedHashMap<String, String>());
      }
      stack.add(level);
      return level;
   }

   private void open(Level level) {
      if (!level.opened) {
         level.opened = true;
         for (int i = 0; i < level.tags.length; ++i) {
            level.out.append('<').append(level.tags[i]);
            for (Map.Entry<String, String> e : level.attrs.get(i).entrySet()) {
               level.out.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
            }
            level.out.append('>');
         }
         if ("p".equals(level.kind) && level.cellName != null) {
            level.out.append("<text:bookmark text:name=\"").append(escape(level.cellName)).append("\"/>");
         }
      }
   }

   private void pop() {
      Level level = stack.remove(stack.size() - 1);
      if ("cellstyle".equals(level.kind)) {
         for (int i = 0; i < 4; ++i) {
            String style = level.borderStyle[i] == null || level.borderStyle[i].length() == 0 ? "solid" : level.borderStyle[i];
            boolean none = level.borderWidth[i] <= 0.0 || "none".equalsIgnoreCase(style);
            level.attrs.get(1).put("fo:border-" + SIDES[i], none ? "none" : inch(level.borderWidth[i]) + " " + style + " " + color(level.borderColor[i]));
         }
      }
      open(level);
      for (int i = level.tags.length - 1; i >= 0; --i) {
         level.out.append("</").append(level.tags[i]).append('>');
      }
      if (level.deferred != null) {
         level.out.append(level.deferred);
      }
   }

   private void end(String kind) {
      Level level = top();
      if (level != null && level.kind.equals(kind)) {
         pop();
      }
   }

   private void attr(int tag, String name, String value) {
      Level level = top();
      if (level != null && value != null && tag < level.tags.length && !level.opened) {
         level.attrs.get(tag).put(name, value);
      }
   }

   private void attrOn(String kind, int tag, String name, String value) {
      Level level = find(kind);
      if (level != null && value != null && !level.opened) {
         level.attrs.get(tag).put(name, value);
      }
   }

   /** Appends already escaped text; "&lt;TAB/&gt;" or "<TAB/>" become tabs and runs of spaces keep their width. */
   private void text(String str) {
      Level level = top();
      if (level == null || str == null) {
         return;
      }
      open(level);
      level.hasContent = true;
      String s = str.replace("&lt;TAB/&gt;", "<text:tab/>").replace("<TAB/>", "<text:tab/>");
      StringBuilder out = level.out;
      int spaces = 0;
      for (int i = 0; i <= s.length(); ++i) {
         char c = i < s.length() ? s.charAt(i) : 0;
         if (c == ' ') {
            ++spaces;
            continue;
         }
         if (spaces > 0) {
            out.append(' ');
            if (spaces > 1) {
               out.append("<text:s text:c=\"").append(spaces - 1).append("\"/>");
            }
            spaces = 0;
         }
         if (i < s.length()) {
            out.append(c);
         }
      }
   }

   private void frameAttrs(double width, double height, double x, double y, int id) {
      attr(0, "draw:name", "Object" + (++objectCount));
      attr(0, "text:anchor-type", "paragraph");
      attr(0, "svg:x", inch(x));
      attr(0, "svg:y", inch(y));
      attr(0, "svg:width", inch(width));
      attr(0, "svg:height", inch(height));
      attr(0, "draw:z-index", Integer.toString(Math.max(id, 0)));
   }

   // ---- body: text boxes, paragraphs and spans ----

   public void startTextBox(double width, double height, double x, double y, int id) {
      Level level = push("textbox", currentOut(), "draw:frame", "draw:text-box");
      level.deferred = new StringBuilder();
      frameAttrs(width, height, x, y, id);
   }

   public void setFrameParagraphStyle(String name) {
      Level level = find("textbox");
      if (level != null) {
         level.paragraphStyle = name;
      }
   }

   public void setFrameGraphicStyle(String name) {
      attrOn("textbox", 0, "draw:style-name", name);
   }

   public void setFrameTextStyle(String name) {
      Level level = find("textbox");
      if (level != null) {
         level.textStyle = name;
      }
   }

   /** One line of the text box, in the box's paragraph and text styles. */
   public void writeText(String str) {
      Level box = find("textbox");
      push("p", currentOut(), "text:p", "text:span");
      if (box != null) {
         attr(0, "text:style-name", box.paragraphStyle);
         attr(1, "text:style-name", box.textStyle);
      }
      text(str);
      pop();
   }

   public void endTextBox() {
      end("textbox");
   }

   public void startParagraph() {
      push("p", currentOut(), "text:p");
   }

   public void setParagraphStyle(String name) {
      attrOn("p", 0, "text:style-name", name);
   }

   public void endParagraph() {
      end("p");
   }

   public void startSpan() {
      push("span", currentOut(), "text:span");
   }

   public void setSpanStyle(String name) {
      attrOn("span", 0, "text:style-name", name);
   }

   public void writeSpanText(String str) {
      text(str);
   }

   public void endSpan() {
      end("span");
   }

   private StringBuilder currentOut() {
      Level level = top();
      return level == null ? body : level.out;
   }

   // ---- body: lines, rectangles, images ----

   /**
    * A standalone line is placed beside the other shapes. A line drawn while a text box is open
    * (a separate border edge) is held back and written after the box, in page coordinates.
    */
   public void drawLine(double x1, double y1, double x2, double y2, int id, boolean standalone) {
      Level box = find("textbox");
      StringBuilder out = !standalone && box != null ? box.deferred : currentOut();
      push("line", out, "draw:line");
      attr(0, "draw:name", "Object" + (++objectCount));
      attr(0, "text:anchor-type", "paragraph");
      attr(0, "draw:z-index", Integer.toString(Math.max(id, 0)));
      attr(0, "svg:x1", inch(x1));
      attr(0, "svg:y1", inch(y1));
      attr(0, "svg:x2", inch(x2));
      attr(0, "svg:y2", inch(y2));
   }

   public void setLineStyle(String name) {
      attrOn("line", 0, "draw:style-name", name);
   }

   public void endLine() {
      end("line");
   }

   public void drawRect(double width, double height, double x, double y, int id) {
      push("rect", currentOut(), "draw:rect");
      frameAttrs(width, height, x, y, id);
   }

   public void setRectStyle(String name) {
      attrOn("rect", 0, "draw:style-name", name);
   }

   public void endRect() {
      end("rect");
   }

   /** Stores the picture under Pictures/, named after href or, when href is empty, after the object count. */
   public void drawImage(double width, double height, double x, double y, int id, String href, byte[] bytes) {
      if (bytes == null || bytes.length == 0) {
         push("image", new StringBuilder(), "draw:frame", "draw:image");
         return;
      }
      push("image", currentOut(), "draw:frame", "draw:image");
      frameAttrs(width, height, x, y, id);
      String name = href == null ? "" : href.replace('\\', '/');
      name = name.substring(name.lastIndexOf('/') + 1);
      int dot = name.lastIndexOf('.');
      name = (dot > 0 ? name.substring(0, dot) : name.length() > 0 ? name : "image" + objectCount) + imageExtension(bytes);
      while (pictures.containsKey("Pictures/" + name)) {
         name = "i" + objectCount + "_" + name;
      }
      pictures.put("Pictures/" + name, bytes);
      attr(1, "xlink:href", "Pictures/" + name);
      attr(1, "xlink:type", "simple");
      attr(1, "xlink:show", "embed");
      attr(1, "xlink:actuate", "onLoad");
   }

   public void setImageStyle(String name) {
      attrOn("image", 0, "draw:style-name", name);
   }

   public void endImage() {
      end("image");
   }

   private static String imageExtension(byte[] b) {
      if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P') {
         return ".png";
      }
      if (b.length > 3 && b[0] == 'G' && b[1] == 'I') {
         return ".gif";
      }
      if (b.length > 3 && b[0] == 'B' && b[1] == 'M') {
         return ".bmp";
      }
      return ".jpg";
   }

   // ---- body: tables ----

   public void startTable(double width, double height, double x, double y, int id, String styleName) {
      push("table", currentOut(), "draw:frame", "draw:text-box", "table:table");
      frameAttrs(width, height, x, y, id);
      attr(0, "draw:style-name", "TFrameGS");
      attr(2, "table:name", "Table" + objectCount);
      attr(2, "table:style-name", styleName);
   }

   /** Closes the open table, or the table style written last. */
   public void endTable() {
      Level level = top();
      if (level != null && ("table".equals(level.kind) || "tablestyle".equals(level.kind))) {
         pop();
      }
   }

   public void startColumn() {
      push("column", currentOut(), "table:table-column");
   }

   public void setColumnStyle(String name) {
      attrOn("column", 0, "table:style-name", name);
   }

   public void endColumn() {
      end("column");
   }

   public void startRow() {
      push("row", currentOut(), "table:table-row");
   }

   public void setRowStyle(String name) {
      attrOn("row", 0, "table:style-name", name);
   }

   public void endRow() {
      end("row");
   }

   public void startCell() {
      push("cell", currentOut(), "table:table-cell");
   }

   public void setColumnSpan(int span) {
      attrOn("cell", 0, "table:number-columns-spanned", Integer.toString(span));
   }

   public void setRowSpan(int span) {
      attrOn("cell", 0, "table:number-rows-spanned", Integer.toString(span));
   }

   /** A covered cell stands in for a part of a merged cell; it spans nothing itself. */
   public void setCovered(boolean covered) {
      Level level = find("cell");
      if (level != null && covered && !level.opened) {
         level.tags[0] = "table:covered-table-cell";
         level.attrs.get(0).remove("table:number-columns-spanned");
         level.attrs.get(0).remove("table:number-rows-spanned");
      }
   }

   /** The name becomes a bookmark at the start of the cell's first paragraph. */
   public void setCellName(String name) {
      Level level = find("cell");
      if (level != null) {
         level.cellName = name;
      }
   }

   public void setCellStyle(String name) {
      attrOn("cell", 0, "table:style-name", name);
   }

   public void setCellParagraphStyle(String name) {
      Level level = find("cell");
      if (level != null) {
         level.paragraphStyle = name;
      }
   }

   public void setCellTextStyle(String name) {
      Level level = find("cell");
      if (level != null) {
         level.textStyle = name;
      }
   }

   public void startCellParagraph() {
      Level cell = find("cell");
      Level level = push("p", currentOut(), "text:p");
      if (cell != null && cell.cellName != null && cell.cellName.length() > 0) {
         level.cellName = cell.cellName;
         cell.cellName = null;
      }
   }

   private void bookmark(Level cell) {
      if (cell != null && cell.cellName != null && cell.cellName.length() > 0) {
         Level level = top();
         open(level);
         level.out.append("<text:bookmark text:name=\"").append(escape(cell.cellName)).append("\"/>");
         cell.cellName = null;
      }
   }

   /** One line of cell text, in the cell's paragraph and text styles. */
   public void writeCellText(String str) {
      Level cell = find("cell");
      push("p", currentOut(), "text:p");
      if (cell != null) {
         attr(0, "text:style-name", cell.paragraphStyle);
      }
      bookmark(cell);
      push("span", currentOut(), "text:span");
      if (cell != null) {
         attr(0, "text:style-name", cell.textStyle);
      }
      text(str);
      pop();
      pop();
   }

   public void endCell() {
      end("cell");
   }

   // ---- automatic styles ----

   private Level style(String kind, String family, String properties) {
      Level level = push(kind, autoStyles, "style:style", properties);
      level.attrs.get(0).put("style:family", family);
      return level;
   }

   /** A page style is the paragraph style that switches to a master page. */
   public void startPageStyle() {
      style("pagestyle", "paragraph", "style:paragraph-properties");
      attr(0, "style:parent-style-name", "Standard");
   }

   public void writePageStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeMasterPageName(String name) {
      attr(0, "style:master-page-name", name);
      if (!masterNames.contains(name)) {
         masterNames.add(name);
      }
   }

   public void endPageStyle() {
      end("pagestyle");
   }

   public void startParagraphStyle() {
      style("parastyle", "paragraph", "style:paragraph-properties");
   }

   public void writeParagraphStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeTextAlign(String align) {
      String a = align == null ? "" : align.toLowerCase();
      attr(1, "fo:text-align", a.equals("left") || a.equals("right") || a.equals("center") || a.equals("justify") ? a : "start");
   }

   public void writeMarginTop(double value) {
      attr(1, "fo:margin-top", inch(value));
   }

   public void writeMarginBottom(double value) {
      attr(1, "fo:margin-bottom", inch(value));
   }

   public void endParagraphStyle() {
      end("parastyle");
   }

   public void startGraphicStyle() {
      style("graphicstyle", "graphic", "style:graphic-properties");
      wrapAttrs();
   }

   private void wrapAttrs() {
      attr(1, "style:wrap", "run-through");
      attr(1, "style:run-through", "foreground");
      attr(1, "style:vertical-pos", "from-top");
      attr(1, "style:vertical-rel", "paragraph");
      attr(1, "style:horizontal-pos", "from-left");
      attr(1, "style:horizontal-rel", "paragraph");
   }

   public void writeGraphicStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeStrokeHidden(boolean hidden) {
      attr(1, "draw:stroke", hidden ? "none" : "solid");
      attr(1, "fo:border", "none");
   }

   public void writeStrokeWidth(double width) {
      attr(1, "svg:stroke-width", inch(width));
   }

   public void writeStrokeColor(String color) {
      if (color != null && color.length() > 0) {
         attr(1, "svg:stroke-color", color(color));
      }
   }

   /** Slots 1 to 4 are left, right, top and bottom. */
   public void writePadding(int side, double value) {
      if (side >= 1 && side <= 4) {
         attr(1, "fo:padding-" + SIDES[side - 1], inch(value));
      }
   }

   public void writeMargin(int side, double value) {
      if (side >= 1 && side <= 4) {
         attr(1, "fo:margin-" + SIDES[side - 1], inch(value));
      }
   }

   public void writeFillColor(String color) {
      if (color != null && color.length() > 0) {
         attr(1, "draw:fill", "solid");
         attr(1, "draw:fill-color", color(color));
      } else {
         attr(1, "draw:fill", "none");
      }
   }

   public void writeFillTransparent(boolean transparent) {
      if (transparent) {
         attr(1, "draw:fill", "none");
      }
   }

   public void writeVerticalAlign(String align) {
      if (align != null && align.length() > 0) {
         attr(1, "draw:textarea-vertical-align", "center".equalsIgnoreCase(align) ? "middle" : align.toLowerCase());
      }
   }

   public void writeHorizontalAlign(String align) {
      if (align != null && align.length() > 0) {
         attr(1, "draw:textarea-horizontal-align", align.toLowerCase());
      }
   }

   /** Opacity in percent; 0 leaves the default. */
   public void writeOpacity(int opacity) {
      if (opacity > 0) {
         attr(1, "draw:opacity", Math.min(opacity, 100) + "%");
      }
   }

   public void endGraphicStyle() {
      end("graphicstyle");
   }

   public void startTextStyle() {
      style("textstyle", "text", "style:text-properties");
   }

   public void writeTextStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeFontName(String name) {
      if (name != null && name.length() > 0) {
         attr(1, "style:font-name", name);
      }
   }

   public void writeFontSize(int size) {
      attr(1, "fo:font-size", size + "pt");
   }

   public void writeFontColor(String color) {
      if (color != null && color.length() > 0) {
         attr(1, "fo:color", color(color));
      }
   }

   public void writeLetterSpacing(double spacing) {
      attr(1, "fo:letter-spacing", spacing == 0.0 ? "normal" : inch(spacing));
   }

   public void writeTextScale(int percent) {
      attr(1, "style:text-scale", percent + "%");
   }

   public void writeBold(boolean bold) {
      attr(1, "fo:font-weight", bold ? "bold" : "normal");
   }

   public void writeItalic(boolean italic) {
      attr(1, "fo:font-style", italic ? "italic" : "normal");
   }

   public void writeShadow(boolean shadow) {
      attr(1, "fo:text-shadow", shadow ? "1pt 1pt" : "none");
   }

   public void writeStrikeout(boolean strike) {
      attr(1, "style:text-line-through-style", strike ? "solid" : "none");
   }

   public void writeAllCaps(boolean caps) {
      attr(1, "fo:text-transform", caps ? "uppercase" : "none");
   }

   public void writeSubscript(boolean sub) {
      if (sub) {
         attr(1, "style:text-position", "sub 58%");
      }
   }

   public void writeSuperscript(boolean sup) {
      if (sup) {
         attr(1, "style:text-position", "super 58%");
      }
   }

   /** Shadow style 2 is a drop shadow, 3 engraved text (ShapeBase.toShadowStyleName). */
   public void writeTextEffect(int effect) {
      if (effect == 2) {
         attr(1, "fo:text-shadow", "1pt 1pt");
      } else if (effect == 3) {
         attr(1, "style:font-relief", "engraved");
      }
   }

   public void endTextStyle() {
      end("textstyle");
   }

   public void startFontFace() {
      push("fontface", fontDecls, "style:font-face");
   }

   public void writeFontFaceName(String name) {
      attr(0, "style:name", name);
      attr(0, "svg:font-family", name != null && name.indexOf(' ') >= 0 ? "'" + name + "'" : name);
   }

   public void endFontFace() {
      end("fontface");
   }

   public void startLineStyle() {
      style("linestyle", "graphic", "style:graphic-properties");
      wrapAttrs();
   }

   public void writeLineStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeStroke(String stroke) {
      attr(1, "draw:stroke", stroke == null || stroke.length() == 0 ? "solid" : stroke);
   }

   public void writeLineColor(String color) {
      if (color != null && color.length() > 0) {
         attr(1, "svg:stroke-color", color(color));
      }
   }

   public void writeLineWidth(double width) {
      attr(1, "svg:stroke-width", inch(width));
   }

   public void writeDashName(String name) {
      if (name != null && name.length() > 0) {
         attr(1, "draw:stroke-dash", name);
      }
   }

   public void writeLineCap(String cap) {
      if (cap != null && cap.length() > 0) {
         attr(1, "svg:stroke-linecap", cap);
      }
   }

   public void writeMarkerStart(String name) {
      if (name != null && name.length() > 0) {
         attr(1, "draw:marker-start", name);
         attr(1, "draw:marker-start-width", "0.1in");
      }
   }

   public void writeMarkerEnd(String name) {
      if (name != null && name.length() > 0) {
         attr(1, "draw:marker-end", name);
         attr(1, "draw:marker-end-width", "0.1in");
      }
   }

   public void endLineStyle() {
      end("linestyle");
   }

   public void startRectStyle() {
      style("rectstyle", "graphic", "style:graphic-properties");
      wrapAttrs();
   }

   public void writeRectStyleName(String name) {
      attr(0, "style:name", name);
   }

   public void writeRectFillColor(String color) {
      writeFillColor(color);
   }

   public void writeRectStrokeColor(String color) {
      attr(1, "draw:stroke", "solid");
      writeLineColor(color);
   }

   public void writeRectStrokeWidth(double width) {
      if (width <= 0.0) {
         attr(1, "draw:stroke", "none");
      }
      attr(1, "svg:stroke-width", inch(width));
   }

   public void writeRectTransparent(boolean transparent) {
      writeFillTransparent(transparent);
   }

   public void endRectStyle() {
      end("rectstyle");
   }

   public void writeTableStyle(String name, String displayName, double width) {
      style("tablestyle", "table", "style:table-properties");
      attr(0, "style:name", name);
      if (displayName != null && displayName.length() > 0) {
         attr(0, "style:display-name", displayName);
      }
      attr(1, "style:width", inch(width));
      attr(1, "table:align", "left");
   }

   public void writeColumnStyle(String name, double width) {
      style("columnstyle", "table-column", "style:table-column-properties");
      attr(0, "style:name", name);
      attr(1, "style:column-width", inch(width));
   }

   public void endColumnStyle() {
      end("columnstyle");
   }

   public void writeRowStyle(String name, double height) {
      style("rowstyle", "table-row", "style:table-row-properties");
      attr(0, "style:name", name);
      attr(1, "style:row-height", inch(height));
   }

   public void endRowStyle() {
      end("rowstyle");
   }

   /** Borders are put together from width, style and colour of each side when the style ends. */
   public void startCellStyle(String name) {
      Level level = style("cellstyle", "table-cell", "style:table-cell-properties");
      attr(0, "style:name", name);
      level.borderWidth = new double[4];
      level.borderColor = new String[4];
      level.borderStyle = new String[4];
   }

   public void writeCellBorderWidth(int side, double width) {
      Level level = find("cellstyle");
      if (level != null && side >= 1 && side <= 4) {
         level.borderWidth[side - 1] = width;
      }
   }

   public void writeCellBorderColor(int side, String color) {
      Level level = find("cellstyle");
      if (level != null && side >= 1 && side <= 4) {
         level.borderColor[side - 1] = color;
      }
   }

   public void writeCellBorderStyle(int side, String style) {
      Level level = find("cellstyle");
      if (level != null && side >= 1 && side <= 4) {
         level.borderStyle[side - 1] = style;
      }
   }

   public void writeCellPadding(int side, double value) {
      if (side >= 1 && side <= 4) {
         attr(1, "fo:padding-" + SIDES[side - 1], inch(value));
      }
   }

   public void writeCellBackground(String color) {
      if (color != null && color.length() > 0) {
         attr(1, "fo:background-color", color(color));
      }
   }

   /** Table cells have no opacity of their own: a fully transparent cell shows no background. */
   public void writeCellOpacity(int opacity) {
      if (opacity == 0) {
         attr(1, "fo:background-color", "transparent");
      }
   }

   public void writeCellTransparent(boolean transparent) {
      if (transparent) {
         attr(1, "fo:background-color", "transparent");
      }
   }

   public void writeCellVerticalAlign(String align) {
      if (align != null && align.length() > 0) {
         attr(1, "style:vertical-align", "center".equalsIgnoreCase(align) ? "middle" : align.toLowerCase());
      }
   }

   public void endCellStyle() {
      end("cellstyle");
   }

   // ---- common styles of styles.xml ----

   public void writeDashStyleName(String name) {
      push("dash", commonStyles, "draw:stroke-dash");
      attr(0, "draw:name", name);
      attr(0, "draw:style", "rect");
   }

   public void writeDashDisplayName(String name) {
      attr(0, "draw:display-name", name);
   }

   public void writeDashLength(double length) {
      attr(0, "draw:dots1", "1");
      attr(0, "draw:dots1-length", inch(length));
   }

   public void writeDashDistance(double distance) {
      attr(0, "draw:distance", inch(distance));
   }

   public void endDashStyle() {
      end("dash");
   }

   /** Arrow type 2 is a circle, 3 a square; any other type an arrow head. */
   public void writeMarker(String name, int type) {
      push("marker", commonStyles, "draw:marker");
      attr(0, "draw:name", name);
      if (type == 2) {
         attr(0, "svg:viewBox", "0 0 20 20");
         attr(0, "svg:d", "M10 0a10 10 0 1 0 0.01 0z");
      } else if (type == 3) {
         attr(0, "svg:viewBox", "0 0 10 10");
         attr(0, "svg:d", "M0 0h10v10h-10z");
      } else {
         attr(0, "svg:viewBox", "0 0 20 30");
         attr(0, "svg:d", "M10 0l-10 30h20z");
      }
   }

   public void endMarker() {
      end("marker");
   }

   // ---- package ----

   /** Closes what is open and builds the zip package in memory. */
   public void flush() {
      close();
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ZipOutputStream zip = new ZipOutputStream(bytes);
         byte[] mime = "application/vnd.oasis.opendocument.text".getBytes("UTF-8");
         ZipEntry entry = new ZipEntry("mimetype");
         entry.setMethod(ZipEntry.STORED);
         entry.setSize(mime.length);
         CRC32 crc = new CRC32();
         crc.update(mime);
         entry.setCrc(crc.getValue());
         zip.putNextEntry(entry);
         zip.write(mime);
         zip.closeEntry();
         put(zip, "META-INF/manifest.xml", manifestXml());
         put(zip, "content.xml", contentXml());
         put(zip, "styles.xml", stylesXml());
         put(zip, "meta.xml", metaXml());
         for (Map.Entry<String, byte[]> e : pictures.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
            zip.closeEntry();
         }
         zip.close();
         packageBytes = bytes.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
      zip.putNextEntry(new ZipEntry(name));
      zip.write(xml.getBytes("UTF-8"));
      zip.closeEntry();
   }

   public void writeTo(OutputStream out) throws IOException {
      if (packageBytes == null) {
         flush();
      }
      try {
         out.write(packageBytes);
         out.flush();
      } finally {
         out.close();
      }
   }

   public void saveAs(String path) throws IOException {
      writeTo(new FileOutputStream(path));
   }

   private String contentXml() {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content" + NS + "><office:font-face-decls>" + fontDecls
            + "</office:font-face-decls><office:automatic-styles>" + autoStyles + "</office:automatic-styles><office:body><office:text>"
            + body + "</office:text></office:body></office:document-content>";
   }

   /** Each master page takes the layout of its part; with continuous numbering "MPn" is the layout of page n. */
   private String stylesXml() {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-styles" + NS + "><office:styles>");
      sb.append("<style:style style:name=\"Standard\" style:family=\"paragraph\" style:class=\"text\"><style:paragraph-properties fo:margin-top=\"0in\" fo:margin-bottom=\"0in\"/></style:style>");
      sb.append(commonStyles).append("</office:styles><office:automatic-styles>");
      if (parts.isEmpty()) {
         parts.add(new Part());
      }
      for (int i = 0; i < parts.size(); ++i) {
         Part p = parts.get(i);
         sb.append("<style:page-layout style:name=\"PL").append(i).append("\"><style:page-layout-properties fo:page-width=\"").append(inch(p.width))
               .append("\" fo:page-height=\"").append(inch(p.height)).append("\" style:print-orientation=\"").append(escape(p.orientation))
               .append("\" fo:margin-left=\"").append(inch(p.margins[0])).append("\" fo:margin-right=\"").append(inch(p.margins[1]))
               .append("\" fo:margin-top=\"").append(inch(p.margins[2])).append("\" fo:margin-bottom=\"").append(inch(p.margins[3]))
               .append("\"/></style:page-layout>");
      }
      sb.append("</office:automatic-styles><office:master-styles><style:master-page style:name=\"Standard\" style:page-layout-name=\"PL0\"/>");
      for (String name : masterNames) {
         if (name.equals("Standard")) {
            continue;
         }
         int index = 0;
         if (name.startsWith("MP")) {
            try {
               index = Integer.parseInt(name.substring(2));
            } catch (NumberFormatException e) {
               index = 0;
            }
         }
         if (continuousNumbering) {
            index = pageParts.isEmpty() ? 0 : pageParts.get(Math.min(index, pageParts.size() - 1));
         }
         index = Math.max(0, Math.min(index, parts.size() - 1));
         sb.append("<style:master-page style:name=\"").append(escape(name)).append("\" style:page-layout-name=\"PL").append(index).append("\"/>");
      }
      return sb.append("</office:master-styles></office:document-styles>").toString();
   }

   private String metaXml() {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      String now = format.format(new Date());
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-meta" + NS + "><office:meta><meta:generator>OZ REPORTVIEWER</meta:generator><meta:creation-date>"
            + now + "</meta:creation-date><dc:date>" + now + "</dc:date><meta:document-statistic meta:page-count=\"" + Math.max(1, pageParts.size())
            + "\" meta:image-count=\"" + pictures.size() + "\"/></office:meta></office:document-meta>";
   }

   private String manifestXml() {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">");
      sb.append("<manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>");
      String[] parts = {"content.xml", "styles.xml", "meta.xml"};
      for (String p : parts) {
         sb.append("<manifest:file-entry manifest:full-path=\"").append(p).append("\" manifest:media-type=\"text/xml\"/>");
      }
      for (String name : pictures.keySet()) {
         String ext = name.substring(name.lastIndexOf('.') + 1);
         sb.append("<manifest:file-entry manifest:full-path=\"").append(escape(name)).append("\" manifest:media-type=\"image/")
               .append(ext.equals("jpg") ? "jpeg" : ext).append("\"/>");
      }
      return sb.append("</manifest:manifest>").toString();
   }

   // ---- helpers ----

   private static String inch(double value) {
      return String.format(Locale.US, "%.4fin", value);
   }

   private static String color(String color) {
      if (color == null || color.length() == 0) {
         return "#000000";
      }
      return color.startsWith("#") ? color : "#" + color;
   }

   private static String escape(String value) {
      if (value == null) {
         return "";
      }
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
