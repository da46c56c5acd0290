/*
 * Holds an image given as a path or a data URI, along with caption texts, style, format and layout
 * definition names, and several numeric settings kept in the props map. Flag 1 tracks whether the
 * path is empty, and every constructor and setTextSilent keep it in step. Two stream layouts
 * exist: the full one writes every field in a fixed order and reads later fields only from given
 * format versions, while the module layout writes only the path and alt text after the parent.
 * Drawing has three paths: an empty path shows a placeholder and caption, a data URI matching
 * DataUriPrefix.OZDPI is scaled by its dpi and placed by image style, and any other path is loaded
 * and drawn to the bounds.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringRef;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.shape.barcode.FormatShape;
import oz.client.shape.barcode.LabelShape;
import oz.client.shape.barcode.RangeShape;
import oz.client.shape.barcode.TextFormatShape;
import game.client.util.AttributeTable;
import game.client.util.ShapePainter;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.FileStream;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;

public class ImagePickerComp extends ShapeControl
{

  /**
   * The image text. An empty or blank value marks the control as empty through flag 1.
   */
  private String    imagePath;
  private String    altText;
  private boolean   dirty = false;
  /**
   * The last definitions found by name for style, format and layout. They are reused until their
   * name check fails, and copies share them with the source.
   */
  private RangeShape cachedStyle;
  private TextFormatShape cachedFormat;
  private LabelShape cachedLayout;

  public ImagePickerComp(ShapeContext context)
  {
    super(context);

    // Flag 1 is added because the path starts out empty.
    setTypeCode(82);
    imagePath           = "";

    // This key is set directly. It is the first of the three UTF2 strings in the full layout, but
    // it has no setter here.
    props = props.set(2229771, "");

    setTitle2("");
    setSubtitle2("");
    setImageStyle(0x11);
    setCameraDpi(0);
    setCameraZoom(0);
    setDepth(3);
    setAlign(0);
    setStyleName2("");
    setFormatName("");
    setLayoutName("");
    cachedStyle = null;
    cachedFormat = null;
    cachedLayout = null;

    addFlags(1);
    altText = "";
  }

  public ImagePickerComp(ImagePickerComp source, ShapeContext context)
  {
    super(source, context);
    dirty = false;

    imagePath = source.imagePath;

    altText = source.altText;
    cachedStyle = source.cachedStyle;
    cachedFormat = source.cachedFormat;
    cachedLayout = source.cachedLayout;

    // This re-derives flag 1 from the copied path, because the superclass copy may carry flags
    // that do not match.
    if (OZ.isNullOrEmptyText(imagePath))
      addFlags(1);
    else
      removeFlags(1);
  }

  public ImagePickerComp(ShapeContext context, CJDataInputStream inp,
      int version) throws IOException
  {
    this(context, inp, version, null);
  }

  public ImagePickerComp(ShapeContext context, CJDataInputStream inp,
      int version, IntObjectMap propertiesFromModule) throws IOException
  {
    super(context, inp, version, propertiesFromModule);
    // The path is read in both layouts, directly after the parent's fields, and alt text is reset
    // before either branch.
    imagePath = inp.readString();
    altText = "";

    if (propertiesFromModule == null)
    {

      props = props.set(2229771, inp.readUTF2());
      props = props.set(2229825, inp.readUTF2());
      props = props.set(2229826, inp.readUTF2());

      // Each later field is present only from a given format version; older streams get the first
      // constructor's defaults. For example, version 7020 reads style, the three camera ints,
      // align, style name and format name, but not layout name (7035) or alt text (7025).
      if (version >= 6027)
        setImageStyle(inp.readInt());
      else
        setImageStyle(0x11);

      if (version >= 6051)
      {
        setCameraDpi(inp.readInt());
        setCameraZoom(inp.readInt());
        setDepth(inp.readInt());
      }
      else
      {
        setCameraDpi(0);
        setCameraZoom(0);
        setDepth(3);
      }

      if (version >= 7013)
        setAlign(inp.readInt());
      else
        setAlign(0);

      if (version >= 7015)
        setStyleName2(inp.readString());
      else
        setStyleName2("");

      if (version >= 7017)
        setFormatName(inp.readString());
      else
        setFormatName("");

      if (version >= 7035)
        setLayoutName(inp.readString());
      else
        setLayoutName("");

      if (version >= 7025)
        setAltText2(inp.readString());
      else
        setAltText2("");
    }
    else
    {
      // Keys that the module map did not supply get the same defaults the first constructor sets.
      if (!props.has(2229825))
        props = props.set(2229825, "");

      if (!props.has(2229826))
        props = props.set(2229826, "");

      if (!props.has(2163713))
        setImageStyle(0x11);

      if (!props.has(2229843))
        setCameraDpi(0);

      if (!props.has(2229844))
        setCameraZoom(0);

      if (!props.has(2229845))
        setDepth(3);

      if (!props.has(2229891))
        setStyleName2("");

      if (!props.has(2229892))
        setFormatName("");

      if (!props.has(2229905))
        setLayoutName("");

      // Alt text still comes from the stream in this layout, right after imagePath, the order
      // writeTo writes them.
      if (version >= 7025)
        setAltText2(inp.readString());
      else
        setAltText2("");

    }

    if (OZ.isNullOrEmptyText(imagePath))
      addFlags(1);
    else
      removeFlags(1);
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    // The field index is refreshed before the copy constructor reads this shape.
    refreshFieldIndex();
    return new ImagePickerComp(this, context);
  }

  @Override
  public void writeTo(CJDataOutputStream out, int version) throws IOException
  {
    // The order must match the stream constructor's reads when no module map is used: path, three
    // UTF2 strings, five ints, three names, then alt text. Every field is written whatever the
    // version, and only the reader applies version gates.
    super.writeTo(out, version);
    out.writeString(imagePath);

    out.writeUTF2(props.getString(2229771));
    out.writeUTF2(props.getString(2229825));
    out.writeUTF2(props.getString(2229826));

    out.writeInt(getImageStyle());
    out.writeInt(getCameraDpi());
    out.writeInt(getCameraZoom());
    out.writeInt(getDepth());
    out.writeInt(getAlign());

    out.writeString(getStyleName2());
    out.writeString(getFormatName());
    out.writeString(getLayoutName());

    out.writeString(getAltText2());
  }

  @Override
  public void writeTo(CJDataOutputStream out,
      IntObjectMap propertiesToModule, int version) throws IOException
  {
    // Only the path and alt text follow the parent's data here; everything else goes through
    // propertiesToModule.
    super.writeTo(out, propertiesToModule, version);
    out.writeString(imagePath);
    out.writeString(altText);
  }

  @Override
  public String getText()
  {
    // With a path, the text is the title if one is set and otherwise the path itself. Without a
    // path, it is the subtitle.
    if (!OZ.isNullOrEmptyText(imagePath))
    {
      String title = getTitle2();
      if (OZ.isNullOrEmptyText(title))
        return imagePath;
      else
        return title;
    }
    else
    {
      return getSubtitle2();
    }
  }

  @Override
  public void setTextSilent(String value)
  {
    // Keeps flag 1 in step but does not mark the viewer dirty; updateImage adds that step.
    imagePath = value;
    if (OZ.isNullOrEmptyText(imagePath))
      addFlags(1);
    else
      removeFlags(1);

  }

  @Override
  public String getLabel2()
  {
    return imagePath;
  }

  public void setAltText2(String value)
  {
    altText = value;
  }

  public String getAltText2()
  {
    return altText;
  }

  @Override
  public void renderWith(BaseCanvas canvas, boolean active, boolean viewOnly,
      double x, double y, int index)
  {
    // Only an index of zero or less draws. The viewOnly argument is merged into the active flag,
    // and false is passed on as viewOnly.
    if (index <= 0)
      drawShape(canvas, active || viewOnly, x, y, null, false);
  }

  @Override
  public void paint(BaseCanvas canvas, double x, double y)
  {
    // Nothing is drawn for fontKind values other than 2, 3 and 4. For 4, the active state comes
    // from isEnabledFor on the raw page count or from the document's force-active setting; 2 and 3
    // always draw as active.
    if (canvas.fontKind == 2
        || (canvas.fontKind == 3)
        || (canvas.fontKind == 4))
    {
      if (getBorderStyle() != null)
        drawOverlay(canvas, x, y);

      if (canvas.fontKind == 4)
        drawShape(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), x, y, null, false);
      else
        drawShape(canvas, true, x, y, null, false);
    }
  }
  
  @Override
  public void paintContent(BaseCanvas canvas, double x, double y)
  {
    // This matches paint except that it never draws the overlay.
    if (canvas.fontKind == 2
        || (canvas.fontKind == 3)
        || (canvas.fontKind == 4))
    {
      if (canvas.fontKind == 4)
        drawShape(canvas, isEnabledFor(document.getPageCountRaw()) || document.isForceActive(), x, y, null, false);
      else
        drawShape(canvas, true, x, y, null, false);
    }
  }

  public void drawShape(BaseCanvas canvas, boolean active, double offsetX,
      double offsetY, ImageTask cache, boolean viewOnly)
  {

    // Cleared after an inset caption is drawn, so that the closing border is skipped.
    boolean drawDecoration = true;
    if (OZ.isNullOrEmptyText(imagePath))
    {

      if (!isTransparent())
      {
        int color;
        // View-only drawing fills with white instead of the fill colour.
        if (viewOnly)
          color = OZ.rgb(255, 255, 255);
        else
          color = getFillColor();
        
        paintBackground(canvas, offsetX, offsetY, color);

        if ((getAlign() == 1) && (getKind() == 1))
        {
          TextShape.drawInset(this, canvas, offsetX, offsetY);
          drawDecoration = false;
        }

      }

      // viewOnly is reused as a skip flag. When false, it takes the result of canResize(active)
      // for fontKind 1 or 4 and of canDrag() otherwise, and a true result skips the placeholder
      // and caption.
      if (!viewOnly)
      {

        if (canvas.fontKind == 1
            || canvas.fontKind == 4)
          viewOnly = canResize(active);
        else
          viewOnly = canDrag();
      }

      if (!viewOnly)
      {
        // Kind 1 paints across the full bounds, kind 8 draws cell content, and kind 2 uses the
        // empty bounds. Other kinds draw nothing here, though the caption can still appear.
        switch (getKind())
        {
          case 1:
          {
            Rect box = getBounds();
            paintShape(canvas, offsetX, offsetY, box.left, box.top, box.right, box.bottom, active);
            break;
          }

          case 8:
          {

            Rect box = getBounds();
            drawCellContent(canvas, offsetX, offsetY, box.left, box.top, box.right, box.bottom, active);
            break;
          }

          case 2:
          {
            Rect box = getEmptyBounds();
            paintAltShape(canvas, offsetX, offsetY, box.left, box.top, box.right, box.bottom, active);
            break;
          }
        }

        // Positive only for an empty path with align 0, so the caption label is drawn just in that
        // case.
        double extraWidth = getExtraWidth();

        if (extraWidth > 0)
          ShapePainter.drawCaptionedLabel(this, canvas, offsetX, offsetY, extraWidth, active);
      }
    }
    else
    {
      if (DataUriPrefix.OZDPI.matches(imagePath))
      {

        // The base64 data and the dpi both come from the parsed URI.
        DataUri uri = new DataUri(imagePath);
        String base64Image = uri.getData();
        double dpi = uri.dpi;

        double x = offsetX;
        double y = offsetY;
        double boundWidth = getWidth();
        double boundHeight = getHeight();
        double newWidth = 0.0D;
        double newHeight = 0.0D;
        int diffWidth = 0;
        int diffHeight = 0;
        int cursorY = 0;
        int type = getImageStyle();

        // Cached image data is used when a task with data was passed in; otherwise the image is
        // loaded from the base64 part.
        if ((cache != null) && (cache.getImageData() != null))
        {
          // Scale from the image's DPI to points (72 per inch)
          if (dpi != 0.0D)
          {
            // Pixels are converted to points at the image's dpi. For example, 300 px at 150 dpi
            // gives 300 / 150 * 72 = 144 points. A dpi of 0 stretches the image to the bounds
            // instead.
            newWidth = cache.getImageData().getWidth() / dpi * 72.0D;
            newHeight = cache.getImageData().getHeight() / dpi * 72.0D;
          }
          else
          {
            newHeight = boundHeight;
            newWidth = boundWidth;
          }

          // Position the image inside the bounds by the placement code
          diffWidth = (int) (boundWidth / 2.0D - newWidth / 2.0D);
          diffHeight = (int) (boundHeight / 2.0D - newHeight / 2.0D);

          if (type == 8)
          {
            diffHeight = 0;
          }
          else if (type == 9)
          {
            diffHeight = 0;
            diffWidth = (int) (boundWidth - newWidth);
          }
          else if (type == 10)
          {
            diffWidth = 0;
          }
          else if (type == 11)
          {
            diffWidth = (int) (boundWidth - newWidth);
          }
          else if (type == 12)
          {
            diffWidth = 0;
            diffHeight = (int) (boundHeight - newHeight);
          }
          else if (type == 13)
          {
            diffHeight = (int) (boundHeight - newHeight);
          }
          else if (type == 14)
          {
            diffWidth = (int) (boundWidth - newWidth);
            diffHeight = (int) (boundHeight - newHeight);
          }

          // Position is already folded into the offsets. The plain-path branch instead passes
          // getImageStyle() to drawImageAt.
          canvas.drawImageAt(cache, x + diffWidth, y + diffHeight, newWidth, newHeight, 17);
        }
        else
        {
          // The loaded task is kept only in the local parameter; nothing on the shape stores it.
          cache = document.settings.renderer.loadImage(base64Image, false, getImageDpi(), getFetchLimit());

          if (dpi != 0.0D)
          {
            // The task's default size is used when it has no image data.
            int defaultWidth = cache.getDefaultWidth();
            int defaultHeight = cache.getDefaultHeight();

            if (cache.getImageData() != null)
            {
              defaultWidth = cache.getImageData().getWidth();
              defaultHeight = cache.getImageData().getHeight();
            }
            newWidth = defaultWidth / dpi * 72.0D;
            newHeight = defaultHeight / dpi * 72.0D;
          }
          else
          {
            newWidth = boundWidth;
            newHeight = boundHeight;
          }

          // Placement follows the same rules as the cached branch above.
          diffWidth = (int) (boundWidth / 2.0D - newWidth / 2.0D);
          diffHeight = (int) (boundHeight / 2.0D - newHeight / 2.0D);

          if (type == 8)
          {
            diffHeight = 0;
          }
          else if (type == 9)
          {
            diffHeight = 0;
            diffWidth = (int) (boundWidth - newWidth);
          }
          else if (type == 10)
          {
            diffWidth = 0;
          }
          else if (type == 11)
          {
            diffWidth = (int) (boundWidth - newWidth);
          }
          else if (type == 12)
          {
            diffWidth = 0;
            diffHeight = (int) (boundHeight - newHeight);
          }
          else if (type == 13)
          {
            diffHeight = (int) (boundHeight - newHeight);
          }
          else if (type == 14)
          {
            diffWidth = (int) (boundWidth - newWidth);
            diffHeight = (int) (boundHeight - newHeight);
          }
          canvas.drawImageAt(cache, x + diffWidth, y + diffHeight, newWidth, newHeight, 17);
        }
      }
      else
      {
        // beginOverlay's result is later passed to drawExtra only when it is non-null.
        Object prep1 = beginOverlay(canvas, offsetX, offsetY);
        paintBackground(canvas, offsetX, offsetY, OZ.rgb(255, 255, 255));

        if (cache == null)
        {
          // A task passed in by the caller is used as given; only a null one triggers a load by
          // path.
          cache = document.settings.renderer.loadImage(imagePath, false, getImageDpi(), getFetchLimit());
        }

        // Unlike the data URI branch, the image is drawn to the full bounds, and getImageStyle()
        // is passed as the placement mode.
        canvas.drawImageAt(cache, offsetX, offsetY, getWidth(),
            getHeight(), getImageStyle());

        if (prep1 != null)
          drawExtra(prep1, canvas);

      }
    }

    // Skipped after a caption was painted, and whenever a link target is set or isFrameHidden is true.
    if (drawDecoration && (getBorderStyle() == null) && (!isPrintable()))
      paintBorder(canvas, offsetX, offsetY);
  }

  @Override
  public void drawOverlay(BaseCanvas canvas, double offsetX, double offsetY)
  {
  }

  @Override
  public String getPropertyText(int index)
  {
    // The index is ignored; the path is converted by the client context with the "image" kind.
    return document.getClientContext().toDataUrl(imagePath, "image");
  }

  @Override
  public void writeAttribute(AttributeTable table, int index)
  {
    table.setShapeValue(this, index, getPropertyText(index));
  }

  @Override
  public void readAttribute(AttributeTable table, int index)
  {
    StringRef value = new StringRef("");

    // The path is changed only when the table reports a value, and silently, so the viewer is not
    // marked dirty.
    if (table.getShapeValue(this, index, value))
      setTextSilent((String) value.value);
  }

  public void updateImage(String newImage, int id)
  {
    // An unchanged path does nothing. Otherwise flags2 is read before the change so that
    // applyChange receives the previous flags with the id.
    if (imagePath.equals(newImage))
      return;

    int fl2 = getFlags2();
    setTextSilent(newImage);

    if (document.getViewer() != null)
      document.getViewer().setDirty(true);
    applyChange(id, fl2);
  }

  @Override
  public boolean updateValue(String newImage)
  {
    String oldImage = imagePath;

    // A value equal to the subtitle is treated as clearing the image, since the subtitle is what
    // getText shows for an empty path.
    if (getSubtitle2().equals(newImage))
      setTextSilent("");
    else
      setTextSilent(newImage);

    // Alt text is cleared only when the path actually changed, and the result reports whether it
    // did.
    if (!oldImage.equals(imagePath))
    {
      setAltText2("");
      return true;
    }

    return false;
  }

  @Override
  public Spacing getTopSpacing()
  {
    return (Spacing) props.getObject(1179650);
  }

  @Override
  public Spacing getLeftSpacing()
  {
    return (Spacing) props.getObject(1179649);

  }

  @Override
  public Spacing getBottomSpacing()
  {
    return (Spacing) props.getObject(1179652);
  }

  @Override
  public Spacing getRightSpacing()
  {
    return (Spacing) props.getObject(1179651);
  }

  @Override
  public int getDiagonalColor()
  {
    return props.getIntValue(1179681);
  }

  @Override
  public int getOutlineColor()
  {
    return props.getIntValue(1179683);
  }

  @Override
  public int getHighlightColor()
  {
    return props.getIntValue(1179682);
  }

  @Override
  public int getShadeColor()
  {
    return props.getIntValue(1179684);
  }

  @Override
  public int getVerticalAlign()
  {
    // Whenever a border style is set, vertical align is forced to 2.
    if (getBorderStyle() != null)
      return 2;
    else
      return props.getInt(2162693);
  }

  @Override
  public boolean isPrintable()
  {
    return props.getBool(1179654);
  }

  public void setTitle2(String value)
  {
    props = props.set(2229825, value);
  }

  public String getTitle2()
  {
    return props.getString(2229825);
  }

  public void setSubtitle2(String value)
  {
    props = props.set(2229826, value);
  }

  public String getSubtitle2()
  {
    return props.getString(2229826);
  }

  public void setCameraDpi(int value)
  {
    props = props.set(2229843, value);
  }

  public int getCameraDpi()
  {
    return props.getInt(2229843);
  }

  public void setCameraZoom(int value)
  {
    props = props.set(2229844, value);
  }

  public int getCameraZoom()
  {
    return props.getInt(2229844);
  }

  public void setDepth(int value)
  {
    props = props.set(2229845, value);
  }

  public int getDepth()
  {
    return props.getInt(2229845);
  }

  public int getAlign()
  {
    return props.getInt(2229881);
  }

  public void setAlign(int value)
  {
    props = props.set(2229881, value);
  }

  public void setStyleName2(String value)
  {
    props = props.set(2229891, value);
  }

  public String getStyleName2()
  {
    return props.getString(2229891);
  }

  public RangeShape getStyle()
  {
    String styleName = getStyleName2();
    // The lookup runs when nothing is cached or the != test on the names is true. A definition
    // that is not found, or whose type code is not 304, returns null and leaves the old cache in
    // place.
    if ((cachedStyle == null) || (cachedStyle.getName() != styleName))
    {
      FormatShape shape = document.findDefinition(styleName);
      if (shape == null)
        return null;

      switch (shape.getTypeCode())
      {
        case 304:
        {
          cachedStyle = (RangeShape) shape;
          return cachedStyle;
        }

        default:
          return null;
      }
    }

    return cachedStyle;
  }

  public TextFormatShape getTextFormat()
  {
    String formatName = getFormatName();
    // This follows the same rule as getStyle, accepting only type code 305.
    if ((cachedFormat == null) || (cachedFormat.getName() != formatName))
    {
      FormatShape shape = document.findDefinition(formatName);
      if (shape == null)
        return null;

      switch (shape.getTypeCode())
      {
        case 305:
        {
          cachedFormat = (TextFormatShape) shape;
          return cachedFormat;
        }

        default:
          return null;
      }
    }

    return cachedFormat;
    
  }

  public void setFormatName(String value)
  {
    props = props.set(2229892, value);
  }

  public String getFormatName()
  {
    return props.getString(2229892);
  }

  public LabelShape getLayout()
  {
    String layoutName = getLayoutName();
    // This follows the same rule as getStyle, accepting only type code 306.
    if ((cachedLayout == null) || (cachedLayout.getName() != layoutName))
    {
      FormatShape shape = document.findDefinition(layoutName);
      if (shape == null)
        return null;

      switch (shape.getTypeCode())
      {
        case 306:
        {
          cachedLayout = (LabelShape) shape;
          return cachedLayout;
        }

        default:
          return null;
      }
    }

    return cachedLayout;
    
    
  }

  public void setLayoutName(String value)
  {
    props = props.set(2229905, value);
  }

  public String getLayoutName()
  {
    return props.getString(2229905);
  }

  public String renderToImage(String path)
  {
    // The whole file is read into a buffer and copied into a memory stream before encoding.
    FileStream stream = new FileStream(path, 16);
    byte[] buff = new byte[stream.getSize()];
    stream.read(buff, 0, stream.getSize());


    CachedMemoryStream byteStream = new CachedMemoryStream();
    byteStream.write(buff, 0, stream.getSize());

    RangeShape rs = getStyle();

    // Without a style the image is encoded at full quality with no dpi limit. A style minimum
    // above 0 replaces the limit.
    int minSize = 0;
    int maxColorDepth = 100;

    if (rs != null)
    {
      // For example, a style with minimum 0 and percent 80 gives minSize 0 and maxColorDepth 80. A
      // percent of 150 is out of range and leaves the depth at 100.
      if (rs.getMinimum() > 0)
          minSize = rs.getMinimum();

      if ((rs.getPercent() >= 0)  && (rs.getPercent() <= 100))
          maxColorDepth = OZ.minInt(rs.getPercent(), maxColorDepth);
    }

    String rendered = getPainter().toDataUrl(byteStream, getWidth(),
            getHeight(), minSize, maxColorDepth);

    // When the painter returns nothing, the caller gets back the original path.
    if (OZ.isNullOrEmptyText(rendered))
      return path;
    else
      return rendered;
  }
  
  /**
   * Extra width is getIconSize() only for an empty path with align 0; otherwise 0.
   */
  @Override
  public double getExtraWidth()
  {  
    if (!OZ.isNullOrEmptyText(imagePath))
      return 0;
    
    // For an empty path, any align value other than 0 gives no extra width.
    if (getAlign()==0)
      return getIconSize();
    
    return 0;
  }

  @Override
  public void resolveTokens(String pageName)
  {
    // Only delegates to the superclass; nothing specific to images is resolved here.
    super.resolveTokens(pageName);
  }
  
}
