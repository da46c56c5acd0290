/*
 * Writes one PresentationML picture element for a PictureShape to the stream held by PartWriter.
 * writePicture hands straight to writePictureBody. That method emits fixed non-visual properties,
 * then a blip that references the image by name. It follows with a transform built from the
 * shape's offset plus position and its size, then rectangle geometry, a white fill and an unfilled
 * outline.
 */
package oz.export.ppt.textbox;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;
import oz.export.ppt.slide.model.PictureShape;
import oz.viewer.util.NumberUtil;

public class PictureWriter extends PartWriter
{
  public PictureWriter( BaseStream stream )
  {
    super( stream );
  }

  public void writePicture( PictureShape picture )
  {
    writePictureBody( picture );
  }

  private void writePictureBody( PictureShape picture )
  {
    write("\n");

    write( "<p:pic xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">\n" );
    write( "<p:nvPicPr><p:cNvPr id=\"3\" name=\"Picture -1023\" /><p:cNvPicPr><a:picLocks noChangeAspect=\"1\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /></p:cNvPicPr><p:nvPr /></p:nvPicPr>\n" );
    write( "<p:blipFill>" );
    write( "<a:blip r:embed=\"" );
    // The name is written into r:embed without escaping, so it has to be a relationship id of the
    // slide part.
    write( picture.getImageName() );
    write( "\">" );
    write( "<a:extLst><a:ext uri=\"{28A0092B-C50C-407E-A947-70E740481C1C}\"><a14:useLocalDpi xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\" val=\"0\"/></a:ext></a:extLst></a:blip>" );
    write( "<a:srcRect /><a:stretch><a:fillRect /></a:stretch></p:blipFill><p:spPr bwMode=\"auto\">" );
    write( "<a:xfrm><a:off x=\"" );

    // Points become EMUs at 12700 per point; an offset of 10 plus a left of 20 gives 30 * 12700 =
    // 381000.
    write( NumberUtil.doubleToIntString( ( picture.getOffsetX() + picture.getLeft() ) * 12700.0 ) );
    write( "\" y=\"" );
    write(  NumberUtil.doubleToIntString( ( picture.getOffsetY() + picture.getTop() ) * 12700.0 ) );
    write("\" /><a:ext cx=\"" );
    write(NumberUtil.doubleToIntString( picture.getWidth() * 12700.0 ) );
    write("\" cy=\"" );
    write( NumberUtil.doubleToIntString( picture.getHeight() * 12700.0 ) );
    write("\" /></a:xfrm>\n" );
    write("<a:prstGeom prst=\"rect\"><a:avLst /></a:prstGeom>\n" );
    write("<a:solidFill><a:srgbClr val=\"FFFFFF\" /></a:solidFill>\n" );

    if ( ( picture.isBorderHidden() ) || ( picture.isLineHidden() ) ) {
        write("<a:ln><a:noFill/></a:ln>\n");
    }
    else {
      write("<a:ln><a:noFill/></a:ln>\n");
    }
    write("</p:spPr></p:pic>\n");
  }
}
