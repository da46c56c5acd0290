package oz.export.xlsx;

import app.export.excel.model.Effects;
import app.export.excel.model.LineFormat;
import app.export.excel.model.Anchor;
import app.export.excel.model.Picture;
import app.export.excel.model.Shape;
import app.export.excel.model.SheetModel;
import oz.export.ExportUtil;
import oz.export.stream.BaseStream;
import oz.util.TextBuffer;

/**
 * Writes the drawing part of a sheet (SpreadsheetML drawing): one two-cell anchor per picture
 * and per shape. A picture's blip points at the relation id that the drawing relations gave it.
 */
public class DrawingWriter extends XlsxPart
{
  private int nextId = 1;

  public DrawingWriter(BaseStream stream)
  {
    super(stream);
  }

  public void write(SheetModel sheet)
  {
    writeHeader();
    write("<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
    WriterSelection selection = new WriterSelection();
    for (int i = 0; i < sheet.getPictureCount(); i++) {
      selection.setPicture(sheet.getPicture(i));
      writePicture(selection);
    }
    for (int i = 0; i < sheet.getShapeCount(); i++) {
      selection.setShape(sheet.getShape(i));
      writeShape(selection);
    }
    write("</xdr:wsDr>");
  }

  /** The anchor's left and top are the first column and row, width and height the last ones. */
  private void writeAnchorStart(Anchor anchor, String editAs)
  {
    TextBuffer buf = new TextBuffer();
    buf.append("<xdr:twoCellAnchor editAs=\"");
    buf.append(editAs);
    buf.append("\"><xdr:from><xdr:col>");
    buf.appendInt(anchor.getLeft());
    buf.append("</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>");
    buf.appendInt(anchor.getTop());
    buf.append("</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:from><xdr:to><xdr:col>");
    buf.appendInt(anchor.getWidth());
    buf.append("</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>");
    buf.appendInt(anchor.getHeight());
    buf.append("</xdr:row><xdr:rowOff>0</xdr:rowOff></xdr:to>");
    write(buf.toString());
  }

  private void writePicture(WriterSelection selection)
  {
    Picture picture = selection.picture;
    writeAnchorStart(selection.primary, "oneCell");
    int id = nextId++;
    TextBuffer buf = new TextBuffer();
    buf.append("<xdr:pic><xdr:nvPicPr><xdr:cNvPr id=\"");
    buf.appendInt(id);
    buf.append("\" name=\"");
    buf.append(ExportUtil.escapeXml(picture.getName()));
    buf.append("\"");
    if (picture.getAltText().length() > 0) {
      buf.append(" descr=\"");
      buf.append(ExportUtil.escapeXml(picture.getAltText()).replace("\"", "&quot;"));
      buf.append("\"");
    }
    buf.append("/><xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\"");
    if (picture.isLocked()) {
      buf.append(" noSelect=\"1\"");
    }
    buf.append("/></xdr:cNvPicPr></xdr:nvPicPr><xdr:blipFill><a:blip r:embed=\"rId");
    buf.appendInt(picture.getRelId());
    buf.append("\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill><xdr:spPr><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>");
    LineFormat line = picture.getLine();
    if (line.isVisible()) {
      buf.append("<a:ln w=\"");
      buf.appendInt(line.getWidthEmu());
      buf.append("\"><a:prstDash val=\"");
      buf.append(line.getDashName());
      buf.append("\"/></a:ln>");
    }
    Effects effects = picture.getEffects();
    if (effects.hasEffects()) {
      buf.append("<a:effectLst>");
      if (effects.getGlowRadius() != 0) {
        buf.append("<a:glow rad=\"");
        buf.appendInt(effects.getGlowRadius());
        buf.append("\"><a:srgbClr val=\"000000\"/></a:glow>");
      }
      if (effects.getShadowDistance() != 0 || effects.getShadowBlur() != 0) {
        buf.append("<a:outerShdw blurRad=\"");
        buf.appendInt(effects.getShadowBlur());
        buf.append("\" dist=\"");
        buf.appendInt(effects.getShadowDistance());
        buf.append("\" dir=\"2700000\"><a:srgbClr val=\"000000\"><a:alpha val=\"40000\"/></a:srgbClr></a:outerShdw>");
      }
      if (effects.getReflection() != 0) {
        buf.append("<a:reflection endPos=\"");
        buf.appendInt(effects.getReflection());
        buf.append("\"/>");
      }
      buf.append("</a:effectLst>");
    }
    buf.append("</xdr:spPr></xdr:pic><xdr:clientData/></xdr:twoCellAnchor>");
    write(buf.toString());
  }

  /** Shapes of a geometry the format has no preset for are left out. */
  private void writeShape(WriterSelection selection)
  {
    Shape shape = selection.shape;
    String geometry = shape.geometry();
    if (geometry.equals("NOT SUPPORT")) {
      return;
    }
    writeAnchorStart(selection.primary, "twoCell");
    int id = nextId++;
    TextBuffer buf = new TextBuffer();
    buf.append("<xdr:sp macro=\"\" textlink=\"\"><xdr:nvSpPr><xdr:cNvPr id=\"");
    buf.appendInt(id);
    buf.append("\" name=\"");
    buf.append(ExportUtil.escapeXml(shape.getName()));
    buf.append("\"");
    if (shape.isHidden()) {
      buf.append(" hidden=\"1\"");
    }
    buf.append("/><xdr:cNvSpPr/></xdr:nvSpPr><xdr:spPr>");
    if (shape.getRotation() != 0 || shape.isFlipped()) {
      buf.append("<a:xfrm");
      if (shape.getRotation() != 0) {
        buf.append(" rot=\"");
        buf.appendInt(shape.getRotation());
        buf.append("\"");
      }
      if (shape.isFlipped()) {
        buf.append(" flipV=\"1\"");
      }
      buf.append("/>");
    }
    buf.append("<a:prstGeom prst=\"");
    buf.append(geometry);
    buf.append("\"><a:avLst/></a:prstGeom>");
    if (geometry.equals("line")) {
      buf.append("<a:noFill/>");
    }
    if (shape.isVisible()) {
      buf.append("<a:ln w=\"");
      buf.appendInt(shape.getWidthEmu());
      buf.append("\" cmpd=\"");
      buf.append(shape.compoundStyle());
      buf.append("\"><a:solidFill><a:srgbClr val=\"000000\"/></a:solidFill><a:prstDash val=\"");
      buf.append(shape.dashStyle());
      buf.append("\"/><a:headEnd type=\"");
      buf.append(shape.getArrowType(false));
      buf.append("\" w=\"");
      buf.append(shape.getArrowWidth(false));
      buf.append("\" len=\"");
      buf.append(shape.getArrowLength(false));
      buf.append("\"/><a:tailEnd type=\"");
      buf.append(shape.getArrowType(true));
      buf.append("\" w=\"");
      buf.append(shape.getArrowWidth(true));
      buf.append("\" len=\"");
      buf.append(shape.getArrowLength(true));
      buf.append("\"/></a:ln>");
    }
    else {
      buf.append("<a:ln><a:noFill/></a:ln>");
    }
    buf.append("</xdr:spPr></xdr:sp><xdr:clientData/></xdr:twoCellAnchor>");
    write(buf.toString());
  }
}
