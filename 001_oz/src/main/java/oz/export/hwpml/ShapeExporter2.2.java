package oz.export.hwpml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import common.io.ExposedByteArrayOutputStream;
import common.io.StreamException;
import core.render.RenderException;
import app.core.IndexedStrings;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArrowLine;
import app.client.shape.CellShape;
import app.client.shape.ChartShape;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import app.client.shape.TextFieldShape;
import oz.util.TextBuffer;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.util.NumberUtil;

/**
 * Writes report pages as an HWPML document.
 */
public class ShapeExporter2 {


  private PageItem canvas;
  private Counters counters;
  private ObjectList shapes;
  private StringMap document;

  /**
   * <li>result output string.
   */
  private TextBuffer buffer = new TextBuffer();

  /**
   * <li>page layout information.
   */
  private PageManager pageLayout;

  private static final String[] imageExtensions = {"emf","wmf","jpg","jpeg","jfif","jpe","png","bmp","dib","gif","emz","pcz","tif","tiff","cdr", "cgm","eps","pct","pict","wpg",};

  /**
   * <li>font-name index map.
   */
  private StringMap faceIndex;

  /**
   * <li>char-shape list.
   */
  private StringMap charShapes;

  private ObjectList lastImage;

  private IdTable context;

  private boolean fontsEnabled;

  private double footerHeight;

  private double headerHeight;
  private boolean keepHeaderFooter;
  private StringMap docInfo;

  /**
   * <li>section definition.
   * Sizes and margins are written in hundredths of the page unit.
   */
  public void writeSection(TextBuffer buf, Dimensions dim, int pageType, int sectionId, int columns) {
    // Closes the section before this one before opening the next, so this has to run between
    // sections and never first.
    buf.append("</SECTION>\n<SECTION Id=\"");
    buf.append(NumberUtil.intToString(sectionId));
    buf.append("\"><P><TEXT><SECDEF SpaceColumns=\"1134\" TabStop=\"8000\" OutlineShape=\"1\"><STARTNUMBER PageStartsOn=\"Both\" Page=\"0\" Figure=\"0\" Table=\"0\" Equation=\"0\"/>\n");
    buf.append("<HIDE Header=\"false\" Footer=\"false\" MasterPage=\"false\" Border=\"false\" Fill=\"false\" PageNumPos=\"false\" EmptyLine=\"false\"/>\n");
    buf.append("<PAGEDEF Landscape=\"");

    String pageWidth = "";
    String pageHeight = "";
    double defaultWidth = dim.width;
    double defaultHeight = dim.height;
    // Fixed paper sizes in hundredths of the page unit, portrait order. Any pageType not listed
    // falls back to the size in dim.
    if (pageType == 1) {
      //A4
      pageWidth = "59528";
      pageHeight = "84188";
    } else if (pageType == 2) {
      //A3
      pageWidth = "84188";
      pageHeight = "119052";
    } else if (pageType == 5) {
      //A5
      pageWidth = "41976";
      pageHeight = "59528";
    } else if (pageType == 4) {
      pageWidth = "51592";
      pageHeight = "72852";
    } else if (pageType == 6) {
      //LTR
      pageWidth = "61200";
      pageHeight = "79200";
    } else if (pageType == 8) {
      //LGL
      pageWidth = "61200";
      pageHeight = "100800";
    } else {
      // A custom size is always written portrait, shorter side as Width, with Landscape flagging
      // the turn. A 842 x 595 page gives Width="59500" Height="84200" and Landscape="1".
      if (defaultWidth > defaultHeight) {
        pageWidth = NumberUtil.doubleToIntString(OZ.roundToLong(defaultHeight * 100.0));
        pageHeight = NumberUtil.doubleToIntString(OZ.roundToLong(defaultWidth * 100.0));
      } else {
        pageWidth = NumberUtil.doubleToIntString(OZ.roundToLong(defaultWidth * 100.0));
        pageHeight = NumberUtil.doubleToIntString(OZ.roundToLong(defaultHeight * 100.0));
      }
    }

    // Landscape follows the raw dimensions even for the fixed sizes, so a wide page still gets
    // Landscape="1" with the portrait width and height listed above.
    if (defaultWidth > defaultHeight)
      buf.append("1\" ");
    else
      buf.append("0\" ");
    buf.append("Width=\"" + pageWidth + "\" Height=\"" + pageHeight + "\" GutterType=\"LeftOnly\">");
    // Margins, header and footer are scaled by 100 and rounded; a negative value is written as 0.
    // The right margin and gutter are always 0.
    int marginL = (int) OZ.roundToLong(this.canvas.getBounds().left * 100.0);
    if (marginL < 0) {
      marginL = 0;
    }
    buf.append("<PAGEMARGIN Left=\"" + NumberUtil.intToString(marginL) + "\" Right=\"0");
    int marginT = (int) OZ.roundToLong(this.canvas.getBounds().top * 100.0);
    if (marginT < 0) {
      marginT = 0;
    }
    buf.append("\" Top=\"" + NumberUtil.intToString(marginT));
    int marginB = (int) OZ.roundToLong(this.canvas.getBounds().bottom * 100.0);
    if (marginB < 0) {
      marginB = 0;
    }
    buf.append("\" Bottom=\"" + NumberUtil.intToString(marginB));
    int header = (int) OZ.roundToLong(this.headerHeight * 100.0);
    if (header < 0) {
      header = 0;
    }
    buf.append("\" Header=\"" + NumberUtil.intToString(header));
    int footer = (int) OZ.roundToLong(this.footerHeight * 100.0);
    if (footer < 0) {
      footer = 0;
    }
    buf.append("\" Footer=\"" + NumberUtil.intToString(footer));
    buf.append("\" Gutter=\"0\"/>\n");

    buf.append("</PAGEDEF>\n");

    buf.append("<FOOTNOTESHAPE><AUTONUMFORMAT Type=\"Digit\" SuffixChar=\")\" Superscript=\"false\"/>\n");
    buf.append("<NOTELINE Length=\"5cm\" Type=\"Solid\" Width=\"0.1mm\" Color=\"0\"/>\n");
    buf.append("<NOTESPACING AboveLine=\"567\" BelowLine=\"567\" BetweenNotes=\"850\"/>\n");
    buf.append("<NOTENUMBERING Type=\"Continuous\"/>\n");
    buf.append("<NOTEPLACEMENT Place=\"EachColumn\" BeneathText=\"false\"/>\n");
    buf.append("</FOOTNOTESHAPE>\n");
    buf.append("<ENDNOTESHAPE><AUTONUMFORMAT Type=\"Digit\" SuffixChar=\")\" Superscript=\"false\"/>\n");
    buf.append("<NOTELINE Length=\"5cm\" Type=\"Solid\" Width=\"0.1mm\" Color=\"0\"/>\n");
    buf.append("<NOTESPACING AboveLine=\"567\" BelowLine=\"567\" BetweenNotes=\"850\"/>\n");
    buf.append("<NOTENUMBERING Type=\"Continuous\"/>\n");
    buf.append("<NOTEPLACEMENT Place=\"EndOfDocument\" BeneathText=\"false\"/>\n");
    buf.append("</ENDNOTESHAPE>\n");
    buf.append("<PAGEBORDERFILL Type=\"Both\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    buf.append("</PAGEBORDERFILL>\n");
    buf.append("<PAGEBORDERFILL Type=\"Even\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    buf.append("</PAGEBORDERFILL>\n");
    buf.append("<PAGEBORDERFILL Type=\"Odd\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    buf.append("</PAGEBORDERFILL>\n");
    buf.append("</SECDEF>\n");
  }

  /**
   * <li>document head: settings, binary data, fonts and shape lists.
   */
  public void writeDocument(TextBuffer buf, int sectionCount) {
    // Reused as the dot position inside the path loops and later as the number of font languages.
    int max = 0;

    buf.reset();
    buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    buf.append("<!DOCTYPE HWPML [\n");
    buf.append("   <!ENTITY nbsp\t\"&#160;\">\n");
    buf.append("]>\n");
    buf.append("<HWPML Version=\"2.1\"><HEAD SecCnt=\"");
    buf.append(NumberUtil.intToString(sectionCount));
    buf.append("\">\n");

    buf.append("<DOCSETTING><BEGINNUMBER Page=\"1\" Footnote=\"1\" Endnote=\"1\" Picture=\"1\" Table=\"1\" Equation=\"1\"/>\n");
    buf.append("</DOCSETTING>\n");

    buf.append("<MAPPINGTABLE>");
    // The BINDATALIST block is written only when the counter is above zero; with no binary items
    // it is left out entirely.
    if (this.context.counter > 0) {
      String name;
      String ext;
      String filter;
      int id;

      buf.append("<BINDATALIST Count=\"" + NumberUtil.intToString(this.context.counter));
      buf.append("\">\n");

      //each source file
      IndexedStrings items = new IndexedStrings();
      // Items are keyed by BinData id in an IndexedStrings, so an id that comes up again in the
      // link or manifest loop replaces the earlier entry and is output only once.
      for (final Map.Entry pair : (Set<Map.Entry>) context.pathIds.entrySet()) {
        name = (String) pair.getKey();
        id = ((Integer) pair.getValue()).intValue();
        ext = "";
        // For a data: URI, the format is the media subtype before the first ';' when it is in the
        // first 20 entries of imageExtensions; anything else, including a non-image data URI, gets
        // "tmp". With no ';' after position 11, indexOf gives -1 and substring throws.
        if (OZ.compareLeftIgnoreCase(name, "data:", 5) == 0) {
          if (OZ.compareIgnoreCase(name.substring(5, 11), "image/") == 0) {

            String candidate = name.substring(11, name.indexOf(";", 11));
            // Only the first 20 entries of imageExtensions are checked, so the final entries never
            // match.
            for (int I = 0; I < 20; I++) {
              if (OZ.compareIgnoreCase(imageExtensions[I], candidate) == 0) {
                ext = candidate;
                break;
              }
            }
          }
          if (OZ.isNullOrEmptyText(ext)) {
            ext = "tmp";
          }
        } else {
          // For a plain path the format is the text after the last '.', used only when it matches
          // the list; otherwise Format stays empty, not "tmp".
          max = name.lastIndexOf('.');
          if (max > -1) {
            String candidate = OZ.right(name, name.length() - max - 1);
            for (int I = 0; I < 20; I++) {
              if (OZ.compareIgnoreCase(imageExtensions[I], candidate) == 0) {
                ext = candidate;
                break;
              }
            }
          }
        }
        filter = "<BINITEM Type=\"Embedding\" ";
        filter += "BinData=\"";
        filter += OZ.toStringOf(Integer.valueOf(id));
        filter += "\" Format=\"";
        filter += ext;
        filter += "\"/>\n";
        items.put(id, filter);
      }

      //each file link.
      RepositoryAgent reference = this.pageLayout.document.getRepository();
      for (final Map.Entry pair : (Set<Map.Entry>) context.altIds.entrySet()) {
        name = (String) pair.getKey();
        id = ((Integer) pair.getValue()).intValue();
        ResourcePath path = new ResourcePath();
        StringRef source = new StringRef(name);
        // The link is resolved through the repository first; a data: check uses the resolved
        // source, while the extension is taken from the resolved file name.
        reference.resolveSource(source, path);
        name = (String) source.value;
        String filename = path.file;
        ext = "";
        if (OZ.compareLeftIgnoreCase(name, "data:", 5) == 0) {
          if (OZ.compareIgnoreCase(name.substring(5, 11), "image/") == 0) {

            String candidate = name.substring(11, name.indexOf(";", 11));
            for (int I = 0; I < 20; I++) {
              if (OZ.compareIgnoreCase(imageExtensions[I], candidate) == 0) {
                ext = candidate;
                break;
              }
            }
          }
          if (OZ.isNullOrEmptyText(ext)) {
            ext = "tmp";
          }
        } else {
          max = filename.lastIndexOf('.');
          if (max > -1) {
            String candidate = OZ.right(filename, filename.length() - max - 1);
            for (int I = 0; I < 20; I++) {
              if (OZ.compareIgnoreCase(imageExtensions[I], candidate) == 0) {
                ext = candidate;
                break;
              }
            }
          }
        }
        filter = "<BINITEM Type=\"Embedding\" ";
        filter += "BinData=\"";
        filter += OZ.toStringOf(Integer.valueOf(id));
        filter += "\" Format=\"";
        filter += ext;
        filter += "\"/>\n";
        items.put(id, filter);
      }

      //manifest.
      ManifestEntry manifest;
      // Manifest entries use their version as the BinData id and their media type as Format, as
      // given.
      for (int I = 0; I < context.entries.size(); I++) {
        manifest = (ManifestEntry) context.entries.get(I);
        filter = "<BINITEM Type=\"Embedding\" ";
        filter += "BinData=\"";
        filter += OZ.toStringOf(Integer.valueOf(manifest.version));
        filter += "\" Format=\"";
        filter += manifest.mediaType;
        filter += "\"/>\n";
        items.put(manifest.version, filter);
      }

      //output
      for (final String item : (Collection<String>) items.values()) {
        buf.append(item);
      }

      buf.append("</BINDATALIST>\n");
    }

    buf.append("<FACENAMELIST>");
    String face = "";
    max = 7;
    String[] coders = {"Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User"};

    int count = this.faceIndex.size();
    String[] faces = new String[count];
    // Face indexes are taken as positions 0..size-1; an index outside that range throws, and a gap
    // leaves a null name in the output.
    for (final Map.Entry pair : (Set<Map.Entry>) faceIndex.entrySet()) {
      faces[((Integer) pair.getValue()).intValue()] = (String) pair.getKey();
    }

    // The same font list is written once for each of the seven language groups, with Id always
    // equal to the index.
    for (int T = 0; T < max; T++) {

      face = "<FONTFACE Lang=\"" + coders[T];
      face += "\" Count=\"";
      face += this.faceIndex.size();
      buf.append(face + "\">\n");

      // fonts in id order.
      for (int I = 0; I < count; I++) {
        face = "<FONT Id=\"" + NumberUtil.intToString(I);
        face += "\" Type=\"ttf\" Name=\"";
        face += faces[I];
        buf.append(face + "\">\n");
        buf.append(this.typeInfoXml());

      }
      buf.append("</FONTFACE>\n");
    }
    buf.append("</FACENAMELIST>\n");

    //border  fill list
    Object decl = null;
    // Border fills are written only when fonts are enabled; the char shape list and everything
    // after it are always written.
    if (fontsEnabled) {
      writeBorderFills(buf);
    }

    //char shape list
    String id = "<CHARSHAPELIST Count=\""
                + NumberUtil.intToString(this.charShapes.size());
    buf.append(id + "\">\n");

    writeCharShapes(buf);

    buf.append("</CHARSHAPELIST>\n");

    //tab list
    buf.append(tabDefListXml());

    //numbering
    writeNumberingList(buf, sectionCount);

    //para shape list
    writeParaShapeList(buf);

    //style list
    writeStyleList(buf);
  }

  public TextBuffer getOutput() {
    return this.buffer;
  }

  public static boolean isRenderable(final ShapeComponent shape, final int flag) {

    if (!ShapeTypes.needsRenderCheck(shape.getShapeType())) {
      return true;
    }
    // A flag of 4096 always blocks rendering and 4351 always allows it; any other flag defers to
    // the report's image mode, which blocks when set to 4096. Shapes whose type needs no check are
    // always renderable.
    if (flag == 4096) {
      return false;
    }
    if (flag == 4351) {
      return true;
    }
    if (shape.owner.getReport().getSettings().getExportSettings().getImageMode() == 4096) {
      return false;
    }
    return true;
  }

  public boolean isReady() {
    return this.keepHeaderFooter;
  }

  /**
   * <li>Text of a shape; a masked text field gives its mask character once per character.
   */
  public static String getShapeText(CellShape shape) {
    String ret = shape.getText();
    // Type 54 is treated as a TextFieldShape. When masked, the text becomes one mask character per
    // original character, so its length is kept. Example: "abc" with mask '*' gives "***".
    if (shape.getShapeType() == 54) {
      if (((TextFieldShape) shape).isMasked()) {
        char pref = shape.owner.getReport().getSettings().getInputSettings().getMaskChar();
        int max = ret.length();
        ret = "";
        for (int I = 0; I < max; I++) {
          ret += pref;
        }
      }
    }
    return ret;
  }

  /**
   * <li>Encodes an image as JPEG.
   * <p>Images with alpha or a type other than RGB are first drawn onto a white RGB image.
   **/

  public static byte[] encodeJpeg(final BufferedImage rgb,
      final float factor) {
    BufferedImage src = rgb;
    if (src.getColorModel().hasAlpha() || src.getType() != BufferedImage.TYPE_INT_RGB) {
      src = new BufferedImage(rgb.getWidth(), rgb.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = src.createGraphics();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
      g2d.drawImage(rgb, 0, 0, null);
    }
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    try {
      ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpg").next();
      ImageWriteParam param1 = writer.getDefaultWriteParam();
      // Mode 2 is ImageWriteParam.MODE_EXPLICIT, which has to be set or the quality passed to
      // setCompressionQuality is not applied.
      param1.setCompressionMode(2);
      param1.setCompressionQuality(factor);
      // Turns off the ImageIO disk cache so the encoded bytes stay in memory and no temporary file
      // is made.
      ImageIO.setUseCache(false);
      writer.setOutput(ImageIO.createImageOutputStream(stream));
      writer.write(null, new IIOImage(src, null, null), param1);
      return stream.toByteArray();
    } catch (IOException e) {
      throw new StreamException(e);
    }
  }

  public static byte[] encodePng(final BufferedImage rgb) {
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    try {
      ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("png").next();
      ImageWriteParam param1 = writer.getDefaultWriteParam();
      ImageIO.setUseCache(false);
      writer.setOutput(ImageIO.createImageOutputStream(stream));
      writer.write(null, new IIOImage(rgb, null, null), param1);
      return stream.toByteArray();
    } catch (IOException e) {
      throw new StreamException(e);
    }

  }

  public static byte[] renderBytes(ShapeComponent shape, int ppi) {
    return renderBytes(shape, ppi, false, false, false, false);
  }

  public static byte[] renderBytes(ShapeComponent shape, int ppi, boolean preview, boolean inset, boolean png) {
    return renderBytes(shape, ppi, preview, inset, png, false);
  }

  public static byte[] renderBytes(ShapeComponent shape, int ppi, boolean preview, boolean inset, boolean png, boolean accurate) {
    BufferedImage image = renderImage(shape, ppi, preview, inset, png, accurate);
    if (png) {
      return encodePng(image);
    } else {
      // JPEG output always uses the highest quality, 1.0.
      return encodeJpeg(image, 1.0F);
    }
  }

  public static BufferedImage renderImage(ShapeComponent shape, int ppi, boolean preview, boolean inset, boolean png) {
    return renderImage(shape, ppi, preview, inset, png, false);
  }

  public static BufferedImage renderImage(ShapeComponent shape, int ppi,
      boolean preview, boolean inset, boolean png, boolean accurate) {
    double ratio;
    Graphics2D gfx;
    int width = 1;
    int height = 1;

    // Unless inset, one pixel is added to each side to leave room for the right and bottom edge.
    int expansion = 1;
    if (inset) {
      expansion = 0;
    }

    BufferedImage image;
    int offset = 0;
    Rect r = new Rect(0d, 0d, shape.getWidth(), shape.getHeight());
    // An arrow line is drawn using its own bounds. Start arrow styles 5 and 6 add 4 units to the
    // scaled width and height, but only when the ratio is not about 1.
    if (shape instanceof ArrowLine) {
      if (((ArrowLine)shape).getStartArrow()==5 || ((ArrowLine)shape).getStartArrow()==6){
        offset=4;
      }
      r = ((ArrowLine)shape).getBounds();
    }

    // ppi is clamped to 10..1000; 72 ppi is a ratio of 1. At 144 ppi a 100 x 50 shape with
    // expansion 1 becomes 201 x 101 pixels.
    if (ppi < 10) {
      ppi = 10;
    }
    if (ppi > 1000) {
      ppi = 1000;
    }
    ratio = ppi / 72f;

    // Near a ratio of 1, width and height are just rounded with no scaling, and the arrow offset
    // is skipped.
    if (ratio < 1.01f && ratio > 0.99f) {
      width = OZ.roundToInt((float) r.getWidth()) + OZ.roundToInt((float) expansion);
      height = OZ.roundToInt((float) r.getHeight()) + OZ.roundToInt((float) expansion);

    } else {
      width = OZ.roundToInt((float) (r.getWidth() + offset) * (float) ratio) + expansion;
      height = OZ.roundToInt((float) (r.getHeight() + offset) * (float) ratio) + expansion;
    }

    // An empty or negative size returns null rather than an image; callers that encode the result
    // have to expect this.
    if (width < 1 || height < 1) {
      return null;
    }
    // PNG keeps alpha and leaves the background transparent; JPEG gets an opaque white fill.
    image = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);

    if (png) {
      gfx = (Graphics2D) image.createGraphics();
    } else {
      gfx = (Graphics2D) image.getGraphics();
    }

    gfx.setColor(Color.WHITE);
    if (!png) {
      gfx.fillRect(0, 0, width, height);
    }

    PageRenderer device = null;
    if (!preview) {
      try {
        //get print status of shape.
        boolean print = shape.owner.isPrinting();
        // Arrow lines are always drawn as not printing, whatever the owner's state.
        if (shape instanceof ArrowLine) {
          print = false;
        }

        boolean guide = shape.owner.getReport().getSettings().getExportSettings().getErrorMode().equals("all");
        boolean texting = shape.owner.getReport().getSettings().getViewerSettings().isTextMode();

        device =
            new PageRenderer(gfx, shape.owner.document.renderContext, print, shape.owner.getViewScale(),
            shape.owner.document.resources, shape.owner.getPageInfo(), ppi, 1.0d, null, 3);
        device.setShowGuides(guide);
        device.setTextMode(texting);
        device.setExporting(true);

        // accurate and inset draw at the origin and cast to CellShape or ChartShape, so they need
        // a shape of that class. The default path moves the drawing by the bounds so the top-left
        // lands at 0,0.
        if (accurate) {
          ((CellShape)shape).drawContent(device, 0d, 0d);
          ((CellShape)shape).drawShape(device, 0d, 0d);
        } else if (inset) {
          if (ShapeTypes.getCategory(shape.getShapeType()) == 3) {
            ((ChartShape)shape).drawContent(device, 0d, 0d);
            ((ChartShape)shape).drawBody(device, 0d, 0d);
          } else {
            ((CellShape)shape).drawContent(device, 0d, 0d);
            ((CellShape)shape).drawBody(device, 0d, 0d);
          }
        } else {
          shape.draw(device, -r.left, -r.top);
          
          // Types 82 and 57 get their border drawn again with drawShape, but only when a border
          // style is set.
          if (shape instanceof CellShape && (((CellShape)shape).getShapeType()==82 || ((CellShape)shape).getShapeType()==57)){
            if (((CellShape)shape).getBorderStyle() != null) {
              ((CellShape)shape).drawShape(device, 0d, 0d);
            }
          }
        }
      } catch (RenderException ex) {
        if (OZ.compareIgnoreCase(shape.owner.getReport().getSettings().getExportSettings().getErrorMode(), "all") == 0) {
          shape.owner.getReport().setErrorOccurred(true);
          shape.owner.getReport().setErrorMessage(ex.getMessage());
          device = null;
          throw new RenderException(ex.getMessage());
        }
      }
    } else {
      if (OZ.compareIgnoreCase(shape.owner.getReport().getSettings().getExportSettings().getErrorMode(), "all") == 0) {
        shape.owner.getReport().setErrorOccurred(true);
        shape.owner.getReport().setErrorMessage("");
        device = null;
        throw new RenderException("");
      }
    }

    return image;
  }

  public static byte[] renderBytes(ShapeComponent shape, ValueList options, int ppi) {
    BufferedImage image = renderIcon(shape, options, ppi);
    if (image == null) {
      return null;
    } else {
      return encodeJpeg(image, 1.0F);
    }
  }


}
