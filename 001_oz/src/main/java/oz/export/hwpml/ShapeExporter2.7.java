package oz.export.hwpml;

import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.FontSpec;
import app.client.shape.ArcShape;
import app.client.shape.ArrowLine;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.LineShape;
import app.client.shape.RadioButton;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import oz.export.ExportUtil;
import oz.util.TextBuffer;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.ShapeItem;
import oz.viewer.util.NumberUtil;

/**
 * HWPML 개체 및 텍스트 렌더링 익스포터.
 */
public class ShapeExporter2 {

  private PageItem canvas;

  private ShapeItem exportOptions;

  private Counters counters;

  private TextBuffer out;

  private TextBuffer buffer = new TextBuffer();

  private StringMap faceIndex;

  private StringMap charShapes;

  private ObjectList charShapeRecords;

  private IdTable context;

  private double pageTop;

  private double maxBottom;

  private double originX;

  private double originY;

  private double headerHeight;

  private boolean flowMode;

  private String marginXml(CellShape cell, boolean cellMargin) {
    int top = (int) OZ.roundToLong(cell.getMarginTop() * 100.0);

    if (cellMargin) {
      top += 120;
    }

    int bottom = (int) OZ.roundToLong(cell.getMarginBottom() * 100.0);
    String prefix = (cellMargin) ? "<CELLMARGIN" : "<TEXTMARGIN";
    int left = 0;
    int right = 0;
    int kind = cell.getShapeType();

    if (((kind == 59) || (kind == 60)) && (cell.getHorizontalAlign() == 2)
      && !((ShapeControl) cell).canDrag()) {
      right = (int) OZ.roundToLong((cell.getMarginRight() + 12.0)
        * 100.0);
    } else if ((kind == 53)
      && (((CheckBox) cell).getCheckStyle() != 2)) {

      if (((CheckBox) cell).isBoxLeft()) {
        left = (int) OZ.roundToLong((cell.getMarginLeft()
          + ((CheckBox) cell).getBoxSize() + 2.0) * 100.0);
      } else if (((CheckBox) cell).isBoxRight()) {
        right = (int) OZ.roundToLong((cell.getMarginRight()
          + ((CheckBox) cell).getBoxSize() + 2.0) * 100.0);
      }
    } else if ((kind == 52)
      && (((RadioButton) cell).getButtonStyle() != 2)) {

      if (((RadioButton) cell).isButtonLeft()) {
        left = (int) OZ.roundToLong((cell.getMarginLeft()
          + ((RadioButton) cell).getButtonSize() + 2.0) * 100.0);
      } else if (((RadioButton) cell).isButtonRight()) {
        right = (int) OZ.roundToLong((cell.getMarginRight()
          + ((RadioButton) cell).getButtonSize() + 2.0) * 100.0);
      }
    } else if ((kind == 55) && !((ShapeControl) cell).canDrag()) {

      if ((((ChoiceShape) cell).clearLink() == 2)
        && (cell.getHorizontalAlign() == 2)) {
        right = (int) OZ.roundToLong((cell.getMarginRight()
          + 12.0) * 100.0);
      } else if ((((ChoiceShape) cell).clearLink() == 1)
        && (cell.getHorizontalAlign() == 1)) {
        left = (int) OZ.roundToLong((cell.getMarginLeft()
          + 12.0) * 100.0);
      }
    } else if (ShapeTypes.hasLeadingArea(kind)) {

      double extra = ((ShapeControl) cell).getExtraWidth();

      if (extra > 0.0) {
        left = (int) OZ.roundToLong((cell.getMarginLeft()
          + extra + 2.0) * 100.0);
      }
    }

    String part1 = prefix + " Left=\"";
    String part2 = part1 + NumberUtil.intToString(left);
    String part3 = part2 + "\" Right=\"";
    String part4 = part3 + NumberUtil.intToString(right);
    String part5 = part4 + "\" Top=\"";
    String part6 = part5 + NumberUtil.intToString(top);
    String part7 = part6 + "\" Bottom=\"";
    String part8 = part7 + NumberUtil.intToString(bottom);
    return part8 + "\"/>";
  }

  private int styleId(int fontSize, String fontName, int color,
    boolean bold, boolean italic, boolean underline, boolean strike,
    boolean outline, boolean shadow, double spacing, int alignment,
    CellShape cell) {

    int weight = 0;
    FontSpec spec = cell.getFontSpec();

    if (cell.owner.report.fontMapper != null) {
      fontName = cell.owner.report.fontMapper.map(fontName, true);
    }

    fontName = FontSpec.resolveFontName(fontName, spec.isAntialiased());

    if ((cell.getFontStyle() == 2) || (cell.getFontStyle() == 3)) {
      weight = cell.getFontStyle();
    }

    String key = OZ.trimStart(fontName);
    int bgr = ExportUtil.toBgr(color);

    String part1 = key + ",";
    String part2 = part1 + NumberUtil.intToString(fontSize);
    String part3 = part2 + ",";
    String part4 = part3 + NumberUtil.intToString(bgr);
    String part5 = part4 + ",";
    String part6 = part5 + NumberUtil.intToString(bold ? 1 : 0);
    String part7 = part6 + ",";
    String part8 = part7 + NumberUtil.intToString(italic ? 1 : 0);
    String part9 = part8 + ",";
    String part10 = part9 + NumberUtil.intToString(underline ? 1 : 0);
    String part11 = part10 + ",";
    String part12 = part11 + NumberUtil.doubleToFloatString(spacing);
    String part13 = part12 + ",";
    String part14 = part13 + NumberUtil.intToString(alignment);
    String part15 = part14 + ",";
    String part16 = part15 + NumberUtil.intToString(strike ? 1 : 0);
    String part17 = part16 + ",";
    String part18 = part17 + NumberUtil.intToString(outline ? 1 : 0);
    String part19 = part18 + ",";
    String part20 = part19 + NumberUtil.intToString(shadow ? 1 : 0);
    String part21 = part20 + ",";
    String part22 = part21 + NumberUtil.intToString(weight);
    String cacheKey = part22;

    if (faceIndex.containsKey(key)) {
      int fontIndex = (Integer) faceIndex.get(key);

      if (charShapes.containsKey(cacheKey)) {
        return (Integer) charShapes.get(cacheKey);
      }

      int size = charShapes.size();
      charShapes.put(cacheKey, size);
      StyleRecord styleRecord = new StyleRecord(size, fontIndex, key,
        fontSize, bgr, bold, italic, underline, strike, outline, shadow,
        spacing, alignment, weight);
      charShapeRecords.add(styleRecord);
      return size;
    } else {
      int size = faceIndex.size();
      faceIndex.put(key, size);
      int size1 = charShapes.size();
      charShapes.put(cacheKey, size1);
      StyleRecord styleRecord = new StyleRecord(size1, size, key, fontSize,
        bgr, bold, italic, underline, strike, outline, shadow, spacing,
        alignment, weight);
      charShapeRecords.add(styleRecord);
      return size1;
    }
  }

  private String shapeObjectXml(double left, double top, double width,
    double height) {
    return shapeObjectXmlOfKind(left, top, width, height, 0);
  }

  // kind 1001은 표 개체이며, 1000과 1001만 보호 설정을 따른다.
  private String shapeObjectXmlOfKind(double left, double top,
    double width, double height, int kind) {
    double originalTop = top;
    String part1 = "<SHAPEOBJECT InstId=\""
      + NumberUtil.intToString(SessionState.current().shapeInstanceId);
    SessionState.current().shapeInstanceId += 1;
    String part2;

    if (!flowMode && (kind == 1001)) {
      String part3 = part1 + "\" ZOrder=\"1\" NumberingType=\"Table\" ";
      part2 = (exportOptions.isTopAndBottomWrap()) ? part3
        + "TextWrap=\"TopAndBottom\" Lock=\"false\">" : part3
        + "TextWrap=\"Square\" TextFlow=\"BothSides\" Lock=\"false\">";
    } else {
      String part3 = part1 + "\" ZOrder=\"1\" NumberingType=\"Figure\" ";
      part2 = (!flowMode && exportOptions.isTopAndBottomWrap()) ? part3
        + "TextWrap=\"TopAndBottom\" Lock=\"false\">" : part3
        + "TextWrap=\"Square\" Lock=\"false\">";
    }

    String part4 = part2 + "<SIZE Width=\"";
    String part5 = part4 + NumberUtil.doubleToIntString(width);
    String part6 = part5 + "\" ";
    String part7 = part6 + "Height=\"";
    String part8 = part7 + NumberUtil.doubleToIntString(height);
    String part9 = part8
      + "\" WidthRelTo=\"Absolute\" HeightRelTo=\"Absolute\" ";
    String part10;

    if ((kind == 1000) || (kind == 1001)) {
      part10 = (exportOptions.isProtected()) ? part9 
        + "Protect=\"true\"/>\n" : part9
        + "Protect=\"false\"/>\n";
    } else {
      part10 = part9 + "Protect=\"false\"/>\n";
    }

    String part11 = (exportOptions.isTreatAsChar()) ? part10 
      + "<POSITION TreatAsChar=\"true"
      : part10 + "<POSITION TreatAsChar=\"false";
    String part12;

    if ((flowMode) || (!exportOptions.isTopAndBottomWrap())) {
      part12 = part11 + "\" VertRelTo=\"Paper";
    } else {
      double headerOffset = headerHeight * 100.0;
      double basis;

      if (kind == 1001) {
        basis = 0.0 + top - maxBottom;
      } else {
        basis = top - pageTop;
      }

      top = basis - headerOffset;
      part12 = part11 + "\" VertRelTo=\"Para";
    }

    String part13 = part12
      + "\" HorzRelTo=\"Paper\" VertAlign=\"Top\" HorzAlign=\"Left\" VertOffset=\"";

    if (flowMode) {
      if (originY == canvas.getBounds().top) {
        top = originalTop;
      } else {
        top = top + (canvas.getBounds().shiftY * 100.0);
      }
    }

    String part14 = part13 + NumberUtil.doubleToIntString(top);
    String part15 = part14 + "\" HorzOffset=\"";
    String part16 = part15 + NumberUtil.doubleToIntString(left);
    String part17;

    if (flowMode) {
      part17 = part16 + "\" FlowWithText=\"false";
    } else {
      part17 = part16 + "\" FlowWithText=\"true";
    }

    String part18 = (flowMode || (kind != 1001)) ? part17
      + "\" AllowOverlap=\"true\"/>\n" : part17
      + "\" AllowOverlap=\"false\"/>\n";
    String part19 = part18
      + "<OUTSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n";
    String part20 = part19 + "</SHAPEOBJECT>\n";

    if (maxBottom < (originalTop + height)) {
      maxBottom = originalTop + height;
    }

    return part20;
  }

  private String shapeComponentXml(double width, double height) {
    double centerX = width / 2.0;
    double centerY = height / 2.0;
    String part1 = "<SHAPECOMPONENT XPos=\"0\" YPos=\"0\" "
      + "GroupLevel=\"0\" OriWidth=\""
      + NumberUtil.doubleToIntString(width);
    String part2 = part1 + "\" OriHeight=\"";
    String part3 = part2 + NumberUtil.doubleToIntString(height);
    String part4 = part3 + "\" HorzFlip=\"false\" VertFlip=\"false\">";
    String part5 = part4 + "<ROTATIONINFO Angle=\"0\" CenterX=\"";
    String part6 = part5 + NumberUtil.doubleToIntString(centerX);
    String part7 = part6 + "\" CenterY=\"";
    String part8 = part7 + NumberUtil.doubleToIntString(centerY);
    String part9 = part8 + "\"/>\n";
    String part10 = part9
      + "<RENDERINGINFO><TRANSMATRIX E1=\"1.00\" E2=\"0.00\" E3=\"0.00\" "
      + "E4=\"0.00\" E5=\"1.00\" E6=\"0.00\"/>\n";
    String part11 = part10
      + "<SCAMATRIX E1=\"1.00\" E2=\"0.00\" E3=\"0.00\" E4=\"0.00\" E5=\"1.00\" E6=\"0.00\"/>\n";
    String part12 = part11
      + "<ROTMATRIX E1=\"1.00\" E2=\"0.00\" E3=\"0.00\" E4=\"0.00\" E5=\"1.00\" E6=\"0.00\"/>\n";
    String part13 = part12 + "</RENDERINGINFO>\n";
    return part13 + "</SHAPECOMPONENT>\n";
  }

  private String paraListXml(CellShape cell) {
    String out = "";

    if ((cell.getTextDirection() == 1) || (cell.getTextDirection() == 3)
      || (cell.getTextDirection() == 4) || (cell.getTextDirection() == 5)) {

      if (cell.getTextDirection() == 1) {
        out = out + "<PARALIST TextDirection=\"2\" LineWrap=\"Break\" ";
      } else {
        out = out + "<PARALIST TextDirection=\"1\" LineWrap=\"Break\" ";
      }
    } else {
      out = out + "<PARALIST TextDirection=\"0\" LineWrap=\"Break\" ";
    }

    if (cell.getVerticalAlign() == 1) {
      out = out + "VertAlign=\"Top\">";
    } else if (cell.getVerticalAlign() == 0) {
      out = out + "VertAlign=\"Center\">";
    } else if (cell.getVerticalAlign() == 2) {
      out = out + "VertAlign=\"Bottom\">";
    } else if (cell.getVerticalAlign() == 3) {
      out = out + "VertAlign=\"Center\">";
    } else if (cell.getVerticalAlign() == 4) {

      if (cell.isTopAligned()) {
        out = out + "VertAlign=\"Top\">";
      } else {
        out = out + "VertAlign=\"Bottom\">";
      }
    }

    return out;
  }

  private String paraShapeXml(CellShape cell, int alignment,
    double indent) {
    return paraShapeXmlWithGap(cell, alignment, indent, 0.0);
  }

  private String paraShapeXmlWithGap(CellShape cell, int alignment,
    double indent, double paragraphGap) {
    String out = "";
    int shapeId = 11 + paraShapeIndex(cell, alignment, indent,
      paragraphGap);
    out = "<P ParaShape=\"" + OZ.toStringOf(Integer.valueOf(shapeId)) + "\">";
    return out;
  }

  private void writeRectangle(ArcShape rect) {
    String text = "";
    int left = (int) OZ.roundToLong((rect.getPageX() - originX)
      * 100.0);
    int top = (int) OZ.roundToLong((rect.getPageY() - originY)
      * 100.0);
    int width = (int) OZ.roundToLong(rect.getWidth() * 100.0);
    int height = (int) OZ.roundToLong(rect.getHeight() * 100.0);
    double minSide = OZ.minDouble(rect.getWidth(), rect.getHeight());
    int ratio = (int) OZ.roundToLong(50.0 * rect.getCornerRadius()
      / minSide);

    if (ratio > 50) {
      ratio = 50;
    }

    String part1 = "<RECTANGLE Ratio=\"" + NumberUtil.intToString(ratio);
    String part2 = part1 + "\" X0=\"0\" Y0=\"0\" X1=\"";
    String part3 = part2 + NumberUtil.intToString(width);
    String part4 = part3 + "\" Y1=\"0\" X2=\"";
    String part5 = part4 + NumberUtil.intToString(width);
    String part6 = part5 + "\" Y2=\"";
    String part7 = part6 + NumberUtil.intToString(height);
    String part8 = part7 + "\" X3=\"0\" Y3=\"";
    String part9 = part8 + NumberUtil.intToString(height);
    String part10 = part9 + "\">\n";
    out.append2(part10);
    out.append2(shapeObjectXml(left, top, width, height));
    out.append2("<DRAWINGOBJECT>\n");
    out.append2(shapeComponentXml(width, height));
    double lineWidth = rect.getLineWidth();

    if (lineWidth == 0.0) {
      out.append2("<LINESHAPE Style=\"None\"/>\n");
    } else {
      double widthValue = lineWidth * 100.0;
      int color = ExportUtil.toBgr(rect.getLineColor());
      String part11 = "" + "<" + "LINESHAPE Color=\"";
      String part12 = part11 + NumberUtil.intToString(color);
      String part13 = part12 + "\" Width=\"";
      String part14 = part13 + NumberUtil.doubleToIntString(widthValue);
      String part15 = part14 + "\" Style=\"Solid\" EndCap=\"Flat\"/>\n";
      out.append2(part15);
    }

    if (!rect.isTransparent()) {
      int color = ExportUtil.toBgr(rect.getFillColor());
      String part11 = "<FILLBRUSH><WINDOWBRUSH FaceColor=\""
        + NumberUtil.intToString(color);
      String part12 = part11 + "\" HatchColor=\"0\"/></FILLBRUSH>";
      out.append2(part12);
    }

    out.append2("</DRAWINGOBJECT></RECTANGLE>\n");
  }

  private void writeLine(LineShape line) {
    int left = (int) OZ.roundToLong((line.getPageX() - originX)
      * 100.0);
    int top = (int) OZ.roundToLong((line.getPageY() - originY)
      * 100.0);
    int width = (int) OZ.roundToLong(line.getWidth() * 100.0);
    int height = (int) OZ.roundToLong(line.getHeight() * 100.0);
    String part29 = "";

    switch (line.getLineType()) {
    case 1:
      String part11 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\""
        + NumberUtil.intToString(width);
      String part12 = part11 + "\" EndY=\"0\" IsReverseHY=\"false\">";
      out.append2(part12);
      out.append2(shapeObjectXml(left, top, width, 0.0));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 2:
      String part13 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\"0\" "
        + "EndY=\"";
      String part14 = part13 + NumberUtil.intToString(height);
      String part15 = part14 + "\" IsReverseHY=\"false\">";
      out.append2(part15);
      out.append2(shapeObjectXml(left, top, 0.0, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 3:
      String part16 = "<LINE StartX=\"0\" StartY=\""
        + NumberUtil.intToString(height);
      String part17 = part16 + "\" EndX=\"";
      String part18 = part17 + NumberUtil.intToString(width);
      String part19 = part18 + "\" EndY=\"0\" IsReverseHY=\"false\">";
      out.append2(part19);
      out.append2(shapeObjectXml(left, top, width, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 4:
      String part20 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\""
        + NumberUtil.intToString(width);
      String part21 = part20 + "\" EndY=\"";
      String part22 = part21 + NumberUtil.intToString(height);
      String part23 = part22 + "\" IsReverseHY=\"false\">";
      out.append2(part23);
      out.append2(shapeObjectXml(left, top, width, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    default:
      break;
    }

    double widthValue = line.getLineWidth() * 100.0;
    int color = ExportUtil.toBgr(line.getLineColor());
    String part24 = "<LINESHAPE Color=\"" + NumberUtil.intToString(color);
    String part25 = part24 + "\" Width=\"";
    String part26 = part25 + NumberUtil.doubleToIntString(widthValue);
    String part27 = part26 + "\" ";

    if (line.getStyleIndex() == 1) {
      part27 = part27 + "Style=\"Circle\" ";
    } else if ((line.getOffset() > 0.0) && (line.getLength() > 0.0)) {
      part27 = part27 + "Style=\"Dot\" ";
    } else {
      part27 = part27 + "Style=\"Solid\" ";
    }

    String part28 = part27
      + "" + "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" "
      + "" + "HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/></DRAWINGOBJECT></LINE>";
    out.append2(part28);
  }

  private void writeArrowLine(ArrowLine arrow) {
    int left = (int) OZ
      .roundToLong((arrow.getPageX() - originX) * 100.0);
    int top = (int) OZ
      .roundToLong((arrow.getPageY() - originY) * 100.0);
    int width = (int) OZ.roundToLong(arrow.getWidth() * 100.0);
    int height = (int) OZ.roundToLong(arrow.getHeight() * 100.0);
    String text = "";

    switch (arrow.getLineType()) {
    case 1:
      String part11 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\""
        + NumberUtil.intToString(width);
      String part12 = part11 + "\" EndY=\"0\" IsReverseHY=\"false\">";
      out.append2(part12);
      out.append2(shapeObjectXml(left, top, width, 0.0));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 2:
      String part13 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\"0\" "
        + "EndY=\"";
      String part14 = part13 + NumberUtil.intToString(height);
      String part15 = part14 + "\" IsReverseHY=\"false\">";
      out.append2(part15);
      out.append2(shapeObjectXml(left, top, 0.0, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 3:
      String part16 = "<LINE StartX=\"0\" StartY=\""
        + NumberUtil.intToString(height);
      String part17 = part16 + "\" EndX=\"";
      String part18 = part17 + NumberUtil.intToString(width);
      String part19 = part18 + "\" EndY=\"0\" IsReverseHY=\"false\">";
      out.append2(part19);
      out.append2(shapeObjectXml(left, top, width, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    case 4:
      String part20 = "<LINE StartX=\"0\" StartY=\"0\" EndX=\""
        + NumberUtil.intToString(width);
      String part21 = part20 + "\" EndY=\"";
      String part22 = part21 + NumberUtil.intToString(height);
      String part23 = part22 + "\" IsReverseHY=\"false\">";
      out.append2(part23);
      out.append2(shapeObjectXml(left, top, width, height));
      out.append2("<DRAWINGOBJECT>\n");
      out.append2(shapeComponentXml(width, height));
      break;
    default:
      break;
    }

    double widthValue = arrow.getLineWidth() * 100.0;
    int color = ExportUtil.toBgr(arrow.getLineColor());
    String part24 = "<LINESHAPE Color=\""
      + NumberUtil.intToString(color);
    String part25 = part24 + "\" Width=\"";
    String part26 = part25 + NumberUtil.doubleToIntString(widthValue);
    String part27 = part26 + "\" ";
    String part28;

    if ((arrow.getOffset() > 0.0) && (arrow.getLength() > 0.0)) {
      part28 = part27 + "Style=\"Dot\" ";
    } else {
      part28 = part27 + "Style=\"Solid\" ";
    }

    out.append2(part28);
    writeArrowHeads(arrow);
  }

  private void writeArrowHeads(ArrowLine arrow) {
    String text = "";
    String size;

    if (arrow.getArrowSize() < 10.0) {
      size = "SmallSmall";
    } else if (arrow.getArrowSize() < 15.0) {
      size = "MediumMedium";
    } else {
      size = "LargeLarge";
    }

    String headStyle = "";
    String tailStyle = "";
    String headSize;
    String tailSize;
    String part11;
    String part12;
    String part13;
    String part14;
    String part15;
    String part16;
    String part17;
    String part18;

    if (arrow.getArrowDirection() == 1) {
      headStyle = "Normal";
      headSize = "MediumMedium";
      tailSize = size;

      switch (arrow.getArrowKind()) {
      case 1:
        tailStyle = "Arrow";
        break;
      case 2:
      case 3:
        tailStyle = "ConcaveArrow";
        break;
      case 4:
        tailStyle = "FilledDiamond";
        break;
      case 5:
      case 6:
        tailStyle = "FilledCircle";
        break;
      default:
        break;
      }
    } else if (arrow.getArrowDirection() == 2) {
      tailStyle = "Normal";
      headSize = size;
      tailSize = "MediumMedium";

      switch (arrow.getArrowKind()) {
      case 1:
        headStyle = "Arrow";
        break;
      case 2:
      case 3:
        headStyle = "ConcaveArrow";
        break;
      case 4:
        headStyle = "FilledDiamond";
        break;
      case 5:
      case 6:
        headStyle = "FilledCircle";
        break;
      default:
        break;
      }
    } else {
      tailSize = size;
      headSize = size;

      switch (arrow.getArrowKind()) {
      case 1:
        tailStyle = "Arrow";
        headStyle = "Arrow";
        break;
      case 2:
      case 3:
        tailStyle = "ConcaveArrow";
        headStyle = "ConcaveArrow";
        break;
      case 4:
        tailStyle = "FilledDiamond";
        headStyle = "FilledDiamond";
        break;
      case 5:
      case 6:
        tailStyle = "FilledCircle";
        headStyle = "FilledCircle";
        break;
      default:
        break;
      }
    }

    part11 = "EndCap=\"Flat\" HeadStyle=\"" + headStyle;
    part12 = part11 + "\" TailStyle=\"";
    part13 = part12 + tailStyle;
    part14 = part13 + "\" HeadSize=\"";
    part15 = part14 + headSize;
    part16 = part15 + "\" TailSize=\"";
    part17 = part16 + tailSize;
    part18 = part17 + "\"/></DRAWINGOBJECT></LINE>\n";
    out.append2(part18);
  }

  private void writeDrawingBlock(ShapeComponent shape) {
    writeEllipse(shape, 24);
  }
}
