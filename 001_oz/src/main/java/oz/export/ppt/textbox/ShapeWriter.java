/*
 * Writes one PresentationML rectangle shape with an empty text body for a StrokeStyle. writeShape
 * delegates to writeShapeBody, which first emits fixed non-visual properties. It then builds the
 * geometry, fill, outline, hidden shadow effect and text body as a single concatenated string. All
 * positions and sizes are converted from points to EMUs at 12700 per point.
 */
package oz.export.ppt.textbox;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;
import oz.export.ppt.slide.model.StrokeStyle;
import oz.viewer.util.NumberUtil;

public class ShapeWriter extends PartWriter
{
  public ShapeWriter( BaseStream stream )
  {
    super( stream );
  }

  public void writeShape( StrokeStyle shape )
  {
    writeShapeBody( shape );
  }

  private void writeShapeBody( StrokeStyle shape )
  {
    // The non-visual id and name are constants, so every shape written here carries the same id
    // and name.
    write( "<p:sp xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:nvSpPr><p:cNvPr id=\"2\" name=\"Rectangle -1022\" /><p:cNvSpPr><a:spLocks xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /></p:cNvSpPr><p:nvPr /></p:nvSpPr>\n" );
    write( "<p:spPr bwMode=\"auto\"><a:xfrm xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n" );

    // Position is origin plus left or top, times 12700; origin 5 and left 15 give 254000. A corner
    // radius above zero switches the preset to roundRect and writes the radius unchanged as the
    // adj guide value, while zero or less gives a plain rect. Line width is an int times 12700, so
    // width 2 gives 25400. Width 0 writes a tx1 scheme colour instead of the line colour.
    // Otherwise a line alpha other than 255 is scaled with integer division, so 128 gives 12800000
    // / 255 = 50196.
    write("<a:off x=\"" + NumberUtil.doubleToIntString( ( shape.getOriginX() + shape.getLeft() ) * 12700.0D ) + "\" y=\"" + NumberUtil.doubleToIntString( ( shape.getOriginY() + shape.getTop() ) * 12700.0D ) + "\" /><a:ext cx=\"" + NumberUtil.doubleToIntString( shape.getWidth() * 12700.0D ) + "\" cy=\"" + NumberUtil.doubleToIntString( shape.getHeight() * 12700.0D ) + "\" /></a:xfrm><a:prstGeom prst=\"" + (shape.getCornerRadius() > 0 ? "roundRect" : "rect") + "\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">" + (shape.getCornerRadius() > 0 ? "<a:avLst><a:gd name=\"adj\" fmla=\"val " + NumberUtil.intToString( shape.getCornerRadius() ) + "\"/></a:avLst>" : "<a:avLst />") + "</a:prstGeom>\n" + "<a:solidFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:srgbClr val=\"" + shape.getFillColor() + "\">" + (shape.isFilled() ? "<a:alpha val=\"2\" />" : "") + "</a:srgbClr>" + "</a:solidFill>" + "<a:ln w=\"" + NumberUtil.intToString( shape.getLineWidth() * 12700 ) + "\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">" + "<a:solidFill>\n" + (shape.getLineWidth() == 0 ? "<a:schemeClr val=\"tx1\"><a:alpha val=\"2\"/></a:schemeClr>" : new StringBuilder().append("<a:srgbClr val=\"").append( shape.getLineColor() ).append( "\" >" ).append( shape.getLineAlpha() != 255 ? "<a:alpha val=\"" + NumberUtil.intToString( shape.getLineAlpha() * 100000 / 255 ) + "\" />" : "" ).append( "</a:srgbClr>" ).toString()) + "</a:solidFill>\n" + "<a:round />" + "<a:headEnd /><a:tailEnd />" + "</a:ln>" + "<a:effectLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n" + "<a:extLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\">\n" + "<a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst>\n" + "<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\"><a:schemeClr val=\"bg2\" /></a:outerShdw></a:effectLst></a14:hiddenEffects></a:ext></a:extLst></p:spPr>\n" + "<p:txBody><a:bodyPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:lstStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n" + "<a:p xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></p:txBody></p:sp>\n"
    );
  }
}
