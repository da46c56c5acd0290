/*
 * Converts the shapes of one report page into HWPML elements by driving HwpWriter's begin, set and
 * end calls. collectShapes sorts the visible shapes into body, header, footer and watermark lists
 * and measures the header and footer band heights. renderPage then walks each list inside the
 * matching writer section, and renderShape sends each shape by type code to a text, table, image,
 * line, box or rasterised-picture writer. Caches shared with the caller map font names, character
 * shapes, border fills, paragraph shapes and image paths to writer indexes, so repeated attributes
 * reuse one entry. The fields offsetX, offsetY, inSection, baseY and maxY carry positioning state
 * from renderShape into scaleY and applyTransform, so one shape must be fully written before the
 * next one starts.
 */
package oz.export.hwpml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.core.BarcodeException;
import common.io.resource.ResourceHandle;
import app.core.DoubleArray;
import app.core.FileUtil;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.Spacing;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArcShape;
import app.client.shape.ArrowLine;
import app.client.shape.BoxShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.ControlShape;
import app.client.shape.ShapeControl;
import app.client.shape.LineShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import app.client.shape.ToggleShape;
import game.client.util.CellValue;
import oz.export.ExportUtil;
import oz.export.word.GeometryUtil;
import oz.util.ResourceLoader;
import oz.util.TextBuffer;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.HmlSettings;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;
import oz.viewer.util.NumberUtil;

/**
 * Writes the shapes of one report page as HWPML through HwpWriter. Call collectShapes before
 * render or renderPage, because the four band lists stay null until it runs. Positions are in the
 * report's units, taken relative to the current offsetX/offsetY. Style, font, border and paragraph
 * indexes are cached in maps passed in by the caller, so one entry can serve many pages.
 */
public class ShapeRenderer {

  /**
   * Output target. Every rendering method opens an element here, sets its properties and closes it
   * before returning, so calls into it must keep that nesting.
   */
  private HwpWriter writer;

  /**
   * Page item whose margins and positionCopy height set the header and footer origins in
   * renderShape and the reset value of baseY.
   */
  private PageItem document;

  private HmlSettings options;

  /**
   * Shared tallies. renderPage adds one to rows for each shape it renders, and renderShape adds
   * one to cells for each text or rich-text cell it writes.
   */
  private Counters counters;

  /**
   * Maps an image path to the binary id already written for it, through altIds and putFixed, so
   * renderImageCell embeds a file only once while this table is shared.
   */
  private IdTable resourceCache;

  /**
   * Per-renderer map from an image path to its Dimensions in points, so each path is decoded for
   * its size only once.
   */
  private StringMap imageSizeCache;

  private ObjectList pageShapes;

  /**
   * Bookmark names that were already used. getCellLabel reads it so that a name becomes a link
   * target only the first time it appears.
   */
  private StringMap nameCounts;

  private ReportPage pageData;

  /**
   * Scratch map that ShapeExporter2.addItem fills during collectShapes; layoutBoxes reads it at
   * the start of renderPage.
   */
  private StringMap pendingText;

  private ReportController viewerContext;

  /**
   * Page manager of the controller's current page; getCellLabel asks it whether the report is
   * composite.
   */
  private PageManager layoutSettings;

  /**
   * When true, renderPage opens header and footer sections even if their shape lists are empty.
   */
  private boolean repeatHeader;

  private int pageLimit;

  private static final String[] imageExtensions = new String[] { "emf", "wmf", "jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif", "emz", "pcz", "tif", "tiff", "cdr", "cgm", "eps", "pct", "pict", "wpg" };

  private int shapeIndex;

  /**
   * Set when renderShape meets a layer-101 shape in flipped mode, and cleared by the next shape
   * from any other layer.
   */
  private boolean pendingPageBreak;

  /**
   * Number of layer-101 shapes seen since renderPage began, plus header shapes when the dashed
   * option is on. renderShape compares it with the row index to decide when to reset baseY.
   */
  private int pageCount;

  /**
   * Incremented once for each header or footer shape; renderPage resets it to -1.
   */
  private int pageIndex;

  /**
   * Font name to font index, filled by getTextStyleIndex so each face is added to the writer once.
   */
  private StringMap patternCache;

  /**
   * Character-shape key to the index returned by endCharShape.
   */
  private StringMap styleCache;

  /**
   * In flipped mode, decides whether layer-101 shapes are kept as watermark shapes or dropped.
   */
  private boolean keepHidden;

  private boolean lineFlag;

  /**
   * Border-fill key to the index returned by endBorderFill, used by getFrameStyleIndex.
   */
  private StringMap linkCache;

  /**
   * Paragraph-shape key to the index returned by endParaShape, used by getParaStyleIndex.
   */
  private StringMap borderCache;

  /**
   * Top of the body area. It starts at the rounded top margin, and scaleY subtracts it from body y
   * values in dashed mode.
   */
  private double baseY;

  /**
   * Largest bottom edge, y plus height, that scaleY has seen for any shape.
   */
  private double maxY;

  /**
   * Subtracted from each shape's left edge. It is zero for body shapes and the left margin for
   * header and footer shapes.
   */
  private double offsetX;

  /**
   * Subtracted from each shape's top edge. It is zero for body shapes, the top margin for header
   * shapes and the top of the footer band for footer shapes.
   */
  private double offsetY;

  /**
   * True while renderShape handles a header (layer 1) or footer (layer 9) shape in rotated mode.
   * scaleY and applyTransform read it to choose section-relative placement.
   */
  private boolean inSection;

  /**
   * Holds the header band height measured by collectShapes; renderPage passes it to
   * setHeaderHeight.
   */
  private double leftOffset;

  /**
   * Holds the footer band height measured by collectShapes; renderPage passes it to
   * setFooterHeight.
   */
  private double topOffset;

  /**
   * Set by collectShapes when at least one header shape was found.
   */
  private boolean hasCollected;

  /**
   * Set by collectShapes when at least one footer shape was found.
   */
  private boolean hasTopLevel;

  /**
   * Replaced with the page's item list on every collectShapes call.
   */
  private ObjectList allShapes = new ObjectList(ShapeComponent.class);

  /**
   * Shapes written in the main body section; null until collectShapes runs.
   */
  private ObjectList bodyShapes;

  private ObjectList headerShapes;

  private ObjectList footerShapes;

  private ObjectList watermarkShapes;

  /**
   * Keeps references to the caches passed in, so several renderers working on one document share
   * the same font, style, border-fill and image indexes. viewerContext must have a current page,
   * because its page manager is read here.
   */
  public ShapeRenderer(HwpWriter w, ReportPage pageData, HmlSettings options, ObjectList pageShapes, StringMap nameCounts, StringMap patternCache, StringMap styleCache, IdTable resourceCache, Counters counters, ReportController viewerContext, StringMap linkCache, StringMap borderCache, PageItem document, boolean lineFlag, boolean repeatHeader, boolean keepHidden, boolean rotateFlag, int pageLimit) 
  {
    this.pendingText = new StringMap();

    this.writer = w;

    this.options = options;

    this.pageShapes = pageShapes;

    this.nameCounts = nameCounts;

    this.patternCache = patternCache;

    this.styleCache = styleCache;

    this.resourceCache = resourceCache;

    this.counters = counters;

    this.viewerContext = viewerContext;

    this.linkCache = linkCache;

    this.borderCache = borderCache;

    this.document = document;

    this.keepHidden = keepHidden;

    this.lineFlag = lineFlag;

    this.shapeIndex = 0;

    this.layoutSettings = this.viewerContext.getCurrentPage().getPageManager();

    // The body origin is the top margin rounded to a whole unit; maxY starts there too, so the
    // first shape below it raises maxY.
    baseY = OZ.roundToLong(this.document.getMargins().top);

    maxY = baseY;

    offsetX = 0.0D;

    offsetY = 0.0D;

    this.imageSizeCache = new StringMap();

    this.leftOffset = 0.0D;

    this.topOffset = 0.0D;

    this.pageData = pageData;

    this.repeatHeader = repeatHeader;

    this.pageLimit = pageLimit;
  }

  /**
   * Replaces the flag read by render() and by the header and footer checks in renderPage.
   */
  public void setRepeatHeader(boolean x) {
    repeatHeader = x;
  }

  /**
   * Renders the page, header flag and page limit given to the constructor. collectShapes must have
   * run first.
   */
  public void render() {
    renderPage(pageData, repeatHeader, pageLimit);
  }

  /**
   * Writes the body section first and closes it with endBody, then the header, footer and
   * watermark, each wrapped in its own sub-list. The header and footer tests read the field
   * this.repeatHeader, set by the constructor or setRepeatHeader.
   */
  public void renderPage(ReportPage page, boolean repeatHeader, int pageLimit) {
    // Band heights measured by collectShapes go to the writer before the section opens; a zero
    // height is not sent.
    if (leftOffset > 0.0D) {
      writer.setHeaderHeight(leftOffset);
    }
    if (topOffset > 0.0D) {
      writer.setFooterHeight(topOffset);
    }
    // Per-page counters restart here, so renderShape's page-break test works from row 0 of each
    // list.
    pendingPageBreak = false;
    pageCount = 0;
    pageIndex = -1;

    TextBuffer bodyOut = new TextBuffer();

    TextBuffer headerOut = new TextBuffer();

    TextBuffer backgroundOut = new TextBuffer();

    TextBuffer footerOut = new TextBuffer();

    // Adds the bordered cells that collectShapes queued in pendingText to bodyShapes, so the count
    // taken next includes them.
    ShapeExporter2.layoutBoxes(pendingText, bodyShapes);

    int bodyCount = bodyShapes.size();

    writer.beginSection("");
    // A begin-page marker is written only when a positive page limit was given.
    if (pageLimit > 0) {
      writer.beginPage();
    }
    for (int i = 0; i < bodyCount; i++) {
      // The index passed to renderShape is the shape's position in its own list; renderShape
      // compares it with pageCount in flipped mode.
      counters.rows += 1;
      renderShape((ShapeComponent)bodyShapes.get(i), page, i);
    }
    writer.endBody();

    int headerCount = headerShapes.size();
    // A header is opened when it has shapes or when repeatHeader asks for an empty one; the
    // closing test below repeats the same condition so begin and end stay paired.
    if ((headerCount > 0) || (this.repeatHeader)) {
      writer.beginHeader(0);
      writer.beginSubList("");
    }
    for (int i = 0; i < headerCount; i++) {
      counters.rows += 1;
      renderShape((ShapeComponent)headerShapes.get(i), page, i);
    }
    if ((headerCount > 0) || (this.repeatHeader)) {
      writer.endSubList();
      writer.endHeader();
    }

    int footerCount = footerShapes.size();
    // Footer sections follow the same rule as headers: opened when shapes exist or repeatHeader is
    // set.
    if ((footerCount > 0) || (this.repeatHeader)) {
      writer.beginFooter(0);
      writer.beginSubList("");
    }
    for (int i = 0; i < footerCount; i++) {
      counters.rows += 1;
      renderShape((ShapeComponent)footerShapes.get(i), page, i);
    }
    if ((footerCount > 0) || (this.repeatHeader)) {
      writer.endSubList();
      writer.endFooter();
    }

    int watermarkCount = watermarkShapes.size();
    // A watermark block is written only when collectShapes kept at least one layer-101 shape.
    if (watermarkCount > 0) {
      writer.beginWatermark(0);
      writer.beginSubList("");
    }
    for (int i = 0; i < watermarkCount; i++) {
      counters.rows += 1;
      renderShape((ShapeComponent)watermarkShapes.get(i), page, i);
    }
    if (watermarkCount > 0) {
      writer.endSubList();
      writer.endWatermark();
    }

    if ((options.getRotated()) || (!options.getFlipped()) || (!OZ.isNullOrEmpty(backgroundOut.toString())) || (pageCount == watermarkCount)) {
    }
  }

  /**
   * Rebuilds the four band lists from the page's items. Invisible shapes and shapes that
   * ShapeExporter2.isShownIn rejects are skipped. In rotated mode, layer 1 goes to the header and
   * layer 9 to the footer. In flipped mode, layer 101 goes to the watermark only when keepHidden
   * is set and is dropped otherwise. A CellShape that has a border style while the visible option
   * is on is handed to addItem, and every other shape goes to the body.
   */
  public void collectShapes()
  {
    ShapeComponent sc = null;

    int layerType = -1;
    bodyShapes = new ObjectList(ShapeComponent.class);
    headerShapes = new ObjectList(ShapeComponent.class);
    footerShapes = new ObjectList(ShapeComponent.class);
    watermarkShapes = new ObjectList(ShapeComponent.class);

    allShapes = pageData.getItems();

    int shapeCount = allShapes.size();

    hasCollected = false;
    hasTopLevel = false;

    // The page height is needed for the footer band, which is measured upward from the page
    // bottom.
    double pageHeight = pageData.getLayout().getSize().height;

    boolean checkTopOffset = false;
    // Band heights are measured only while both are still zero. A second call on the same renderer
    // keeps the heights found by the first.
    if ((leftOffset == 0.0D) && (topOffset == 0.0D)) {
      checkTopOffset = true;
    }

    for (int i = 0; i < shapeCount; i++)
    {
      sc = (ShapeComponent)allShapes.get(i);
      if ((!sc.isVisible()) || 

        (!ShapeExporter2.isShownIn(sc, options)))
        continue;
      layerType = sc.getSectionKind();

      if (options.getRotated())
      {
        if (layerType == 1)
        {
          headerShapes.add(sc);
          if (checkTopOffset) {
            // The header height is the bottom of the lowest header shape minus the top margin,
            // kept as a running maximum. For example, top 20, height 30 and margin 10 give 40.
            leftOffset = OZ.maxDouble(sc.getTop() + sc.getHeight() - pageData.getLayout().getMargins().top, leftOffset);
          }
          hasCollected = true;
          continue;
        }if (layerType == 9)
        {
          footerShapes.add(sc);
          if (checkTopOffset) {
            // The footer height is the distance from the topmost footer shape to the bottom
            // margin. For example, page height 842, shape top 780 and bottom margin 20 give 42;
            // the maximum over all footer shapes is kept.
            topOffset = OZ.maxDouble(pageHeight - sc.getTop() - pageData.getLayout().getMargins().bottom, topOffset);
          }
          hasTopLevel = true;
          continue;
        }
      }

      // Layer 101 is handled before the CellShape test, so a watermark cell never reaches the
      // border-splitting path.
      if ((options.getFlipped()) && (layerType == 101)) {
        if (keepHidden)
          watermarkShapes.add(sc);
        continue;
      }if ((sc instanceof CellShape))
      {
        CellShape cell = (CellShape)sc;
        ShapeBounds borders = cell.getBorderStyle();
        // A cell with no border style, or any cell while the visible option is off, is added as it
        // is.
        if ((borders == null) || (!options.getVisible()))
        {
          bodyShapes.add(sc);
        }
        else
        {
          // A fresh ShapeBounds copy is built from the border style and passed to addItem with
          // pendingText, and the queued cells are merged back into bodyShapes by layoutBoxes in
          // renderPage.
          ShapeBounds pos = new ShapeBounds(borders);

          ShapeExporter2.addItem(pendingText, bodyShapes, pageData, pos, cell);
        }
      }
      else {
        bodyShapes.add(sc);
      }
    }
  }

  /**
   * Header band height measured by collectShapes, or the value left from an earlier call.
   */
  public double getLeftOffset()
  {
    return leftOffset;
  }

  /**
   * Footer band height measured by collectShapes, or the value left from an earlier call.
   */
  public double getTopOffset()
  {
    return topOffset;
  }

  @SuppressWarnings("unused")
  private void renderShape(ShapeComponent sc, ReportPage page, int row) {
    CellShape cell = null;

    // A new PageRenderer built from the document settings serves as the measuring canvas for text
    // layout and character-spacing scaling in the text methods.
    PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());

    int kind = sc.getTypeCode();
    int ct = ShapeTypes.classifySecondary(kind);
    if (ct == 7)
      cell = (CellShape)sc;
    else if (ct == 8)
      cell = (CellShape)sc;
    int layerType = sc.getSectionKind();

    // inSection is set here and read by scaleY and applyTransform for all output of this shape, so
    // it must be set before any writer call below.
    if ((options.getRotated()) && ((layerType == 1) || (layerType == 9)))
      inSection = true;
    else {
      inSection = false;
    }
    boolean atBottomOfSection = false;
    // Page number fields (mode 3) inside a header or footer are written as auto numbers
    // instead of their current text.
    if ((inSection) && (cell != null) && (cell.getMode() == 3))
    {
      // compareTo returning 0 is plain string equality on the field name.
      if ((cell.getFieldName().compareTo("Total_Page") == 0) || (cell.getFieldName().compareTo("Page_Of_Total") == 0) || (cell.getFieldName().compareTo("Page_Number") == 0))
      {
        atBottomOfSection = true;
      }
    }
    // In flipped mode each layer-101 shape counts toward pageCount and, unless keepHidden is set,
    // is not drawn. For example, 101 shapes at rows 0 and 1 make pageCount 2, so a body shape at
    // row 2 resets baseY and maxY to the top margin.
    if (options.getFlipped())
    {
      if (layerType == 101)
      {
        pendingPageBreak = true;
        pageCount += 1;
        if (!keepHidden) { 
          return;
        }
      }
      else {
        if ((pendingPageBreak) && (row == pageCount))
        {
          baseY = OZ.roundToLong(document.getMargins().top);
          maxY = baseY;
        }
        pendingPageBreak = false;
      }
    }
    // With the dashed option, header shapes also count toward pageCount.
    if ((options.getDashed()) && (inSection) && (layerType == 1))
      pageCount += 1;
    // Header and footer shapes are positioned relative to the left margin and their band. For
    // example, page height 842 and footer height 42 give offsetY 800, so a footer shape at top 810
    // is written at 10.
    if (inSection)
    {
      pageIndex += 1;
      offsetX = document.getMargins().left;
      if (layerType == 9)
        offsetY = (document.getPositionCopy().height - topOffset);
      else
        offsetY = document.getMargins().top;
    }
    else {
      offsetX = 0.0D;
      offsetY = 0.0D;
    }
    // Plain cells: kind 1 is a text block, kind 8 is rich text, and kind 2 is an image unless the
    // hidden option is on. Every other kind is rasterised.
    if (ct == 7)
    {
      int stype = cell.getKind();
      if (1 == stype)
      {
        counters.cells += 1;
        renderTextBlock(renderer, cell, page, atBottomOfSection);
      }
      else if (8 == stype)
      {
        counters.cells += 1;
        renderTextCell(renderer, cell, page);
      }
      else if ((2 == stype) && (!options.getHidden()))
      {
        renderImageCell(cell);
      }
      else
      {
        renderAsPicture(sc);
      }
    }
    else if (ct == 8)
    {
      boolean isFormcontrol = false;

      // A type-82 control with a non-empty label is treated as a form control; it is drawn as an
      // image further down rather than rasterised.
      if ((kind == 82) && (!OZ.isNullOrEmpty(((ShapeControl)cell).getLabel())))
      {
        isFormcontrol = true;
      }
      // These control types are written like plain cells by kind, then get an icon overlay when
      // the control reports a positive icon size.
      if ((((82 == kind) || (57 == kind)) && (OZ.isNullOrEmpty(((ShapeControl)cell).getLabel())))
          || (58 == kind) || (89 == kind) || (51 == kind) || (54 == kind) || (87 == kind) || (88 == kind))
      {
        int stype = cell.getKind();
        if (1 == stype)
        {
          counters.cells += 1;
          renderTextBlock(renderer, cell, page, atBottomOfSection);
        }
        else if (8 == stype)
        {
          counters.cells += 1;
          renderTextCell(renderer, cell, page);
        }
        else if ((2 == stype) && (!options.getHidden()))
        {
          renderImageCell(cell);
        }
        else
        {
          renderAsPicture(sc);
        }
        if (((ShapeControl)cell).getIconSize() > 0.0D)
        {
          renderControlIcon(sc);
        }
      }
      else if ((52 == kind) || (53 == kind) || (59 == kind) || (60 == kind))
      {
        int stype = cell.getKind();
        if (1 == stype)
        {
          counters.cells += 1;
          renderTextBlock(renderer, cell, page, atBottomOfSection);
        }
        else if (8 == stype)
        {
          counters.cells += 1;
          renderTextCell(renderer, cell, page);
        }
        else if ((2 == stype) && (!options.getHidden()))
        {
          renderImageCell(cell);
        }
        else
        {
          renderAsPicture(sc);
        }
        if ((53 == kind) && (((CheckBox)cell).getStyle() == 2))
        {
          if (((CheckBox)cell).isChecked())
          {
            renderBox(cell, kind);
          }
        }
        else if ((52 == kind) && (((RadioButton)cell).getLayoutMode() == 2))
        {
          if (((RadioButton)cell).isSelected())
          {
            renderBox(cell, kind);
          }
        }
        else {
          renderControlIcon(sc);
        }
      }
      else if (55 == kind)
      {
        if (2 == cell.getKind())
        { 
          renderImageCell(cell);
          renderControlIcon(sc);
        }
        else
        {
          renderWithPadding(renderer, sc, page);
        }
      }
      else if ((!isFormcontrol) || (options.getHidden()))
      {
        renderAsPicture(sc);
      }
      else
      {
        renderImageCell(cell);
      }
    } else if ((kind == 23) || (kind == 83))
      renderFrame((ArcShape)sc);
    else if ((kind == 25) || (kind == 85)) {
      renderCurve((LineShape)sc);
    }
    else if ((kind == 49) || (kind == 86))
      renderLine((ArrowLine)sc);
    else if ((kind == 24) || (kind == 84))
      renderBox((BoxShape)sc, 24);
    else if (kind == 56) {
      renderTable(renderer, (ShapeRegion)sc, page);
    }
    else
      renderAsPicture(sc);
  }

  @SuppressWarnings("unused")
  private void renderTable(BaseCanvas canvas, ShapeRegion tableShape, ReportPage page)
  {
    Rect bounds = new Rect();
    ObjectList spanGrid = ShapeExporter2.layoutShapes(tableShape, bounds);
    if (spanGrid == null) {
      return;
    }
    int cols = tableShape.startY;
    int rows = tableShape.startX;
    double shapeX = bounds.left - offsetX;
    double shapeY = bounds.top - offsetY;
    double shapeWidth = bounds.getWidth();
    double shapeHeight = bounds.getHeight();
    double savedY = shapeY;
    double savedHeight = shapeHeight;
    // Type code 1001 marks a table, so applyTransform anchors it with anchor type 2 when outside a
    // header or footer.
    double adjustedY = scaleY(shapeX, shapeY, shapeWidth, shapeHeight, 1001);
    // Position and size are rounded to two decimals. For example, 10.126 becomes 1012.6, rounds to
    // 1013 and is written as 10.13.
    double roundedX = Math.round(shapeX * 100.0D) / 100.0D;
    double roundedY = Math.round(adjustedY * 100.0D) / 100.0D;
    double roundedWidth = Math.round(shapeWidth * 100.0D) / 100.0D;
    double roundedHeight = Math.round(shapeHeight * 100.0D) / 100.0D;

    writer.beginTable(roundedX, roundedY, roundedWidth, roundedHeight, rows, cols);
    applyTransform(1001);

    // Cells are written with zero spacing between them.
    writer.setCellSpacing(0, 0.0D);

    DoubleArray columnWidths = null;

    DoubleArray rowHeights = null;

    ObjectList childShapes = new ObjectList(CellShape.class);

    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        CellShape cell = (CellShape)((ObjectList)spanGrid.get(row)).elementAt(col);
        if (cell == null) {
          // Grid step sizes are computed only once, when the first empty slot is met, and reused
          // for later empty slots.
          if (columnWidths == null) {
            columnWidths = new DoubleArray();
            rowHeights = new DoubleArray();

            ShapeExporter2.emitGridSteps(tableShape, spanGrid, columnWidths, rowHeights);
          }

          writer.beginCell(row, col);

          // Empty-slot sizes are truncated to whole units.
          writer.setCellSize((int)columnWidths.get(col), (int)rowHeights.get(row));

          writer.endCell();
        } else {
          ShapeBounds span;
          // textInfo gives the cell's starting column and row in left and top, and its column and
          // row spans in right and bottom. A cell missing from it gets a fresh ShapeBounds.
          if (tableShape.textInfo.containsKey(cell))
            span = (ShapeBounds)tableShape.textInfo.get(cell);
          else {
            span = new ShapeBounds();
          }
          // Cells covered by a span starting elsewhere are skipped
          if (span.left < col)
          {
            // For example, a cell spanning columns 2 and 3 has left 2; at column 3 its left is
            // smaller than 3, so the slot is skipped and no extra cell is written.
            continue;
          }if (span.top < row) {
            continue;
          }
          boolean isTransparent = false;
          int transparentPart = 0;
          double cx = cell.getWidth();
          double cy = cell.getHeight();

          writer.beginCell(row, col);

          writer.setCellSize((int)cx, (int)cy);

          // Spans of one need no attribute; only wider cells get colSpan or rowSpan.
          if (span.right > 1) {
            writer.setColSpan(span.right);
          }
          if (span.bottom > 1) {
            writer.setRowSpan(span.bottom);
          }
          // Cell kinds 3, 5, 7, 9, 10 and 11 are always rasterised and used as the cell's fill
          // image. Unlabelled type 82 and 57 controls, and other kinds, get a border fill without
          // an image, except that kind 2 embeds its fetched image as the fill. A hidden option, a
          // failed fetch or a labelled control falls back to the rasterised picture.
          if ((cell.getKind() != 3) && (cell.getKind() != 7) && (cell.getKind() != 9) && (cell.getKind() != 11) && (cell.getKind() != 10) && (cell.getKind() != 5))
          {
            if ((cell.getTypeCode() != 82) && (cell.getTypeCode() != 57))
            {
              if (cell.getKind() == 2)
              {
                if (options.getHidden()) {
                  isTransparent = true;
                }
                else
                {
                  int imageId = getImageIndex(cell);
                  if (imageId == -1) {
                    isTransparent = true;
                  }
                  else {
                    transparentPart = getFrameStyleIndex(cell, 0, imageId, true);
                  }
                }
              }
              else {
                transparentPart = getFrameStyleIndex(cell, -1, -1, true);
              }

            }
            else
            {
              isTransparent = ((ShapeControl)cell).getLabel().length() != 0;
              if (!isTransparent) {
                transparentPart = getFrameStyleIndex(cell, -1, -1, true);
              }

            }

          }
          else
          {
            isTransparent = true;
          }
          // Here isTransparent means the cell is drawn as a rendered picture, which
          // getFrameStyleIndex uses as the fill image.
          if (isTransparent) {
            transparentPart = getFrameStyleIndex(cell, 0, getPictureIndex(cell), true);
          }

          writer.setBorderFillRef(transparentPart);

          writer.setCellLayout(cell.getVerticalAnchor());
          // true sends the insets as cell margins rather than text margins.
          setBorderInsets(cell, true);
          // Rich-text cells write one paragraph per InlineRow of the laid-out box; all other kinds
          // go through renderTextRuns with inCell set.
          if (cell.getKind() == 8)
          {
            SpacedBox box = cell.layoutLine(canvas);
            if (box != null) {
              int rcnt = box.childCount();

              boolean fixedLineSpacing = false;
              // With horizontal alignment 4 outside fit modes 1 and 3, only row 0 opens a
              // paragraph; text runs of later rows are added without opening or closing one.
              if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getHorizontalAlignment() == 4))
              {
                fixedLineSpacing = true;
              }

              for (int ridx = 0; ridx < rcnt; ridx++)
              {
                if ((box.getChild(ridx) instanceof InlineRow))
                {
                  InlineRow ir = (InlineRow)box.getChild(ridx);
                  int align = ir.getTextAlign();
                  ir.getStyleValue();

                  String padString = "";
                  // The row's left inset becomes four spaces per whole 30 units. For example, an
                  // inset of 65 gives two groups, eight spaces.
                  int tabCount = (int)(ir.getInsets().left / 30.0D);
                  for (int i = 0; i < tabCount; i++) {
                    padString = padString + "    ";
                  }
                  int itemCount = ir.childCount();
                  int stext = -1;
                  boolean hasBullet = false;

                  int offset = 0;
                  for (int ii = 0; ii < itemCount; ii++) {
                    if (ir.getChild(ii).isText())
                    {
                      TextNode text = (TextNode)ir.getChild(ii);

                      String txt = text.getText();

                      double fontSize = text.getStyle().getSize();

                      // The first text run of a row opens the paragraph with its paragraph shape,
                      // and hasBullet records that the paragraph is open so it is closed after the
                      // loop.
                      if ((!hasBullet) && ((ridx == 0) || (!fixedLineSpacing)))
                      {
                        stext = getParaStyleIndex(cell, align, fontSize, 0.0D, true);

                        writer.beginCellParagraph("");
                        writer.setParaShapeRef(stext);
                        hasBullet = true;
                      }

                      String fontName = text.getStyle().getFamily();

                      int fontStyle = text.getStyle().getFontStyle();

                      boolean isBold = text.getStyle().isBold();

                      boolean isItalic = text.getStyle().isItalic();

                      boolean antiAlias = text.getStyle().isAntiAlias();

                      boolean isUnderline = text.getStyle().isUnderline();

                      boolean isShadow = false;

                      boolean isOutline = false;

                      // Only the first effect flag is read: true marks a shadow, false an outline.
                      if (text.getStyle().getEffects().count() > 0) {
                        if (((Boolean)text.getStyle().getEffects().elementAt(0)).booleanValue())
                          isShadow = true;
                        else {
                          isOutline = true;
                        }
                      }
                      // Character spacing is scaled by the measured string width. For example,
                      // spacing 2 on the five-letter "abcde" measuring 40 gives 2 × 4 / 40 = 0.2.
                      // Text shorter than two characters gets zero.
                      double spacing = cell.getCharacterSpacing();
                      if (spacing != 0.0D) {
                        if (txt.length() < 2)
                          spacing = 0.0D;
                        else {
                          // The canvas font is switched to the cell font only for the measurement
                          // and restored right after, so later measurements on the shared canvas
                          // are not affected.
                          FontSpec font1 = canvas.setFont(cell.getFont());

                          spacing = spacing * (txt.length() - 1) / canvas.getStringWidth(txt);
                          canvas.setFont(font1);
                        }
                      }
                      // The clamped font-style value is passed as the last numeric argument of
                      // getTextStyleIndex, which writes it with setRatio.
                      int foregroundColor = ExportUtil.clampPercent(cell.getFontStyle());
                      // Before the first run, the indent is written as its own paragraph of
                      // spaces, using a character shape with zero spacing.
                      if ((ii == 0) && (!OZ.isNullOrEmpty(padString)))
                      {
                        int padIndex = getTextStyleIndex((int)fontSize, fontName, fontStyle, isBold, isItalic, false, isShadow, isOutline, isUnderline, 0.0D, 100, cell);

                        writer.beginCellParagraph(padString);
                        writer.setParaShapeRef(stext);
                        writer.addCharShapeRef(0, padIndex);
                        writer.endCellParagraph();
                      }
                      int colorIndex = getTextStyleIndex((int)fontSize, fontName, fontStyle, isBold, isItalic, antiAlias, isShadow, isOutline, isUnderline, spacing, foregroundColor, cell);

                      String cellLabel = getCellLabel(cell, page);
                      if (!OZ.isNullOrEmpty(cellLabel)) {
                        writer.addLinkedText(cellLabel, txt);
                      }
                      else {
                        writer.addText(txt);
                      }
                      // Each character shape starts at the running offset. For example, runs "ab"
                      // and "cde" get shape references at 0 and 2.
                      writer.addCharShapeRef(offset, colorIndex);
                      offset += txt.length();
                    } else if ((!hasBullet) && (ii == itemCount - 1))
                    {
                      double fontSize = cell.getFontSize();

                      if ((ridx == 0) || (!fixedLineSpacing))
                      {
                        stext = getParaStyleIndex(cell, align, fontSize, cell.getLineSpacing(), true);

                        writer.beginCellParagraph("");
                        writer.setParaShapeRef(stext);
                        writer.endCellParagraph();
                      }
                    }
                  }
                  if (hasBullet)
                    writer.endCellParagraph();
                  // A row with no items, or a box with no rows, still gets one empty paragraph so
                  // the cell is not left without content.
                  if (itemCount == 0)
                    writer.addEmptyCellParagraph(1);
                }
              }
              if (rcnt == 0) {
                writer.addEmptyCellParagraph(1);
              }
            }
            else
            {
              writer.addEmptyCellParagraph(1);
            }
          }
          else
          {
            renderTextRuns(canvas, cell, page, false, true);
          }
          writer.endCell();

          // Controls are drawn after endTable, because their boxes and icons are separate shapes
          // placed over the table.
          if (ShapeTypes.isControlType(cell.getTypeCode()))
            childShapes.addElement(cell);
        }
      }
    }
    writer.endTable();

    int count = childShapes.count();
    for (int i = 0; i < count; i++) {
      CellShape childCell = (CellShape)childShapes.elementAt(i);
      int shapeType = childCell.getTypeCode();
      // The same overlay rules as in renderShape: a drawn box for a checked style-2 check box or a
      // selected layout-mode-2 radio button, and the rendered icon otherwise.
      if ((53 == shapeType) && (((CheckBox)childCell).getStyle() == 2))
      {
        if (((CheckBox)childCell).isChecked())
        {
          renderBox(childCell, shapeType);
        }
      }
      else if ((52 == shapeType) && (((RadioButton)childCell).getLayoutMode() == 2))
      {
        if (((RadioButton)childCell).isSelected())
        {
          renderBox(childCell, shapeType);
        }
      }
      else
        renderControlIcon(childCell);
    }
    if (spanGrid != null) {
      spanGrid.count();
      // The grid is cleared once the table and overlays are written.
      spanGrid.clear();
      spanGrid = null;
    }
  }

  private void renderTextBlock(BaseCanvas canvas, CellShape cell, ReportPage page, boolean atBottomOfSection)
  {
    double cellX = cell.getLeft() - offsetX;
    double cellY = cell.getTop() - offsetY;
    double cellW = cell.getWidth();
    double cellH = cell.getHeight();
    // Type code 1000 marks a text rectangle for scaleY and applyTransform.
    double adjustedY = scaleY(cellX, cellY, cellW, cellH, 1000);

    writer.beginRectangle(cellX, adjustedY, cellW, cellH);
    applyTransform(1000);

    // With the filled option the rectangle is written inline with the text.
    if (options.getFilled()) {
      writer.setInline();
    }
    boolean mustRenderBorders = false;
    // A border is drawn only when isPrintable returns false; otherwise the rectangle gets line
    // type 0.
    if (!cell.isPrintable())
    {
      if (GeometryUtil.hasUniformBorder(cell))
      {
        // For a uniform border the top side's width stands for all four sides.
        double lineWidth = cell.getTopSpacing().getSum();

        writer.setLineType(getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true));

        // pickBestValue supplies the single colour used for the whole outline.
        int lineColor = ExportUtil.toBgr(ShapeExporter2.pickBestValue(cell));

        writer.setLineColor(lineColor);
        writer.setLineWidth(lineWidth);
      }
      else
      {
        mustRenderBorders = true;

        writer.setLineType(0);
      }
    }
    else
    {
      writer.setLineType(0);
    }
    // Transparent cells get no fill; others get their fill colour converted with toBgr.
    if (!cell.isTransparent()) {
      int fillIdx = ExportUtil.toBgr(cell.getFillColor());
      writer.setFillColor(fillIdx);
    }
    else {
      writer.setNoFill(0);
    }

    // false sends the insets as text margins of the rectangle rather than as cell margins.
    setBorderInsets(cell, false);

    renderTextRuns(canvas, cell, page, atBottomOfSection, false);

    writer.endRectangle();

    // Separate border lines are written after endRectangle, because each is its own line element.
    if (mustRenderBorders)
      renderBorders(cell);
  }

  private void renderTextRuns(BaseCanvas canvas, CellShape cell, ReportPage page, boolean atBottomOfSection, boolean inCell)
  {
    String text = "";
    int rowCount = 1;
    double fontSize = cell.getFontSize();
    ObjectList lines = null;
    // This value is passed to getTextStyleIndex as its colour argument, which converts it with
    // toBgr into the text colour; when display text exists, getSpanLength(true) supplies it
    // instead.
    int alignment = cell.getTextColor();
    try
    {
      String displayText = cell.getDisplayText(canvas);
      if (OZ.isNullOrEmptyText(displayText)) {
        // Horizontal alignment 4 outside fit modes 1 and 3 writes the whole text at once. Inside a
        // table cell, line feeds are removed from it.
        if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getHorizontalAlignment() == 4))
        {
          text = ShapeExporter2.getShapeText(cell);
          if (inCell)
            text = OZ.replaceText(text, "\n", "");
        }
        else
        {
          text = cell.getText(canvas);
        }
        lines = cell.getLines(canvas);
      }
      else {
        alignment = cell.getSpanLength(true);
        if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getHorizontalAlignment() == 4))
        {
          text = cell.getRawText();
          if (inCell)
            text = OZ.replaceText(text, "\n", "");
        }
        else
        {
          text = displayText;
        }
        lines = cell.getDecoration(canvas);
      }
      if (lines != null) {
        rowCount = lines.count();
      }
      // A table cell with no text and no lines takes its font size from fitText applied to a
      // sample string.
      if ((inCell) && (OZ.isNullOrEmptyText(text)) && (lines == null))
      {
        fontSize = cell.fitText(canvas, cell.getFontSize(), 2, "TEST");
      }
    }
    catch (Exception ex)
    {
    }

    // The paragraph shape uses the cell's configured font size, not the fitted one found above.
    int stext = getParaStyleIndex(cell, cell.getHorizontalAlignment(), cell.getFontSize(), cell.getLineSpacing(), inCell);

    if (!inCell) {
      // Cell vertical codes map to writer codes: 1 to 0, 0 and 3 to 1, 2 to 2, and 4 to 0 or 2
      // depending on isVAlignStart. The table-cell branch below uses the same mapping.
      int v = cell.getVerticalAlignment();
      if (v == 1)
        writer.setVerticalAlign(0);
      else if (v == 0)
        writer.setVerticalAlign(1);
      else if (v == 2)
        writer.setVerticalAlign(2);
      else if (v == 3)
        writer.setVerticalAlign(1);
      else if (v == 4) {
        if (cell.isVAlignStart())
          writer.setVerticalAlign(0);
        else
          writer.setVerticalAlign(2);
      }
    }
    else {
      int v = cell.getVerticalAlignment();
      if (v == 1)
        writer.setCellVerticalAlign(0);
      else if (v == 0)
        writer.setCellVerticalAlign(1);
      else if (v == 2)
        writer.setCellVerticalAlign(2);
      else if (v == 3)
        writer.setCellVerticalAlign(1);
      else if (v == 4) {
        if (cell.isVAlignStart())
          writer.setCellVerticalAlign(0);
        else {
          writer.setCellVerticalAlign(2);
        }
      }

    }

    String fontName = cell.getFontName();

    boolean isBold = cell.getFont().isBold();

    boolean isItalic = cell.getFont().isItalic();

    boolean isUnderline = cell.isEmphasis();

    boolean isShadow = cell.isShadow();

    int foregroundColor = ExportUtil.clampPercent(cell.getFontStyle());
    double spacing = cell.getCharacterSpacing();
    // Spacing is scaled by the measured width of the whole text, as in renderTable.
    if (spacing != 0.0D) {
      if (text.length() < 2)
        spacing = 0.0D;
      else {
        FontSpec font1 = canvas.setFont(cell.getFont());

        spacing = spacing * (text.length() - 1) / canvas.getStringWidth(text);
        canvas.setFont(font1);
      }
    }

    int colorIndex = getTextStyleIndex((int)fontSize, fontName, alignment, isBold, isItalic, isUnderline, false, false, isShadow, spacing, foregroundColor, cell);

    // An index of -1 is replaced by 1.
    if (-1 == colorIndex) colorIndex = 1;

    String titlePrefix = "";
    // For page fields, the leading non-digits become a prefix written before the auto numbers. For
    // example, "Page 3" gives the prefix "Page ".
    if (atBottomOfSection)
    {
      int length = text.length();
      int index;
      for (index = 0; (length > index) && ((text.charAt(index) < '0') || (text.charAt(index) > '9')); index++) {
      }
      if (index > 0)
      {
        titlePrefix = text.substring(0, index);
      }
      String fieldName = cell.getFieldName();
      if (fieldName.equals("Page_Of_Total"))
      {
        // For Page_Of_Total, text is kept from the first character after the total's digits. For
        // example, "3/12 pages" with 12 pages has its slash at 1, so it keeps from index 1 + 1 + 2
        // = 4, giving " pages".
        int pageNum = page.document.getViewer().getPageManager().getPageCount(false);
        int digitCount = String.format("%d", Integer.valueOf(pageNum)).length();
        int slashIndex = text.indexOf('/');
        if (slashIndex > 0)
          text = text.substring(text.length() - (text.length() - slashIndex - 1 - digitCount), text.length());
      }
      else if ((fieldName.equals("Page_Number")) || (fieldName.equals("Total_Page")))
      {
        // For Page_Number and Total_Page, only the text after the last digit is kept. "5 of" keeps
        // " of", and "Page 5" keeps nothing.
        int last = length - 1;
        while ((last >= 0) && ((text.charAt(last) < '0') || (text.charAt(last) > '9'))) {
          last--;
        }
        if (length - last > 1)
          text = text.substring(last + 1, text.length());
        else
          text = "";
      }
    }
    cell.getLineSpacing();
    for (int ridx = 0; ridx < rowCount; ridx++)
    {
      // Wrapped lines are written one by one unless this is a page field. Fit modes 1 and 3 take
      // the lines in reverse order.
      if ((lines != null) && (!atBottomOfSection)) {
        int i = ridx;
        if ((cell.getMappedFitMode() == 1) || (cell.getMappedFitMode() == 3))
          i = rowCount - (ridx + 1);
        text = ((CellValue)lines.elementAt(i)).text;

        double lineSpacing = cell.getLineSpacing();
        if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getHorizontalAlignment() == 4))
        {
          // Wrapped continuation lines are joined into one paragraph
          for (; (((CellValue)lines.elementAt(ridx)).wrap) && (ridx + 1 < rowCount); ridx++)
            text += ((CellValue)lines.elementAt(ridx + 1)).text;
        }
        else
        {
          boolean isFirst = ridx > 0 ? ((CellValue)lines.elementAt(ridx - 1)).wrap : false;
          double y = 0.0D;
          if (((lineSpacing > 0.0D) && (!isFirst)) || ((lineSpacing < 0.0D) && (isFirst)))
          {
            if (lineSpacing < 0.0D)
              y = lineSpacing * -1.0D;
          }
          else y = 0.0D;
        }
      }
      // Tabs become the writer's tab markup, and carriage returns and line feeds are dropped
      // because each paragraph holds one line.
      text = text.replace("\t", "<TAB/>").replace("\r", "").replace("\n", "");

      if (inCell)
      {
        writer.beginCellParagraph("");
        String cellLabel = getCellLabel(cell, page);
        if (!OZ.isNullOrEmpty(cellLabel)) {
          writer.addLinkedText(cellLabel, text);
        }
        else {
          writer.addText(text);
        }
        writer.setParaShapeRef(stext);
        writer.addCharShapeRef(0, colorIndex);
        writer.endCellParagraph();
      }
      else {
        writer.beginParagraph("");
        // Page_Of_Total writes auto number 0, a slash, then auto number 6, the same codes
        // Page_Number and Total_Page use alone. The remaining text is written after them.
        if (atBottomOfSection) {
          if (!OZ.isNullOrEmptyText(titlePrefix))
            writer.addText(titlePrefix);
          // fontName is reused here to hold the field name.
          fontName = cell.getFieldName();
          if ("Page_Of_Total".equals(fontName))
          {
            writer.addAutoNumber(0, 0);
            writer.addText("/");
            writer.addAutoNumber(6, 0);
          }
          else if ("Page_Number".equals(fontName))
          {
            writer.addAutoNumber(0, 0);
          }
          else if ("Total_Page".equals(fontName))
          {
            writer.addAutoNumber(6, 0);
          }
        }
        String cellLabel = getCellLabel(cell, page);
        if (!OZ.isNullOrEmpty(cellLabel)) {
          writer.addLinkedText(cellLabel, text);
        }
        else {
          writer.addText(text);
        }
        writer.setParaShapeRef(stext);
        writer.addCharShapeRef(0, colorIndex);
        writer.endParagraph();
      }
    }

    // The cached line layout is cleared after writing.
    if (lines != null)
      cell.clearLines();
  }

  /**
   * Writes a rich-text cell as a rectangle with one paragraph per row. Same border and fill rules
   * as renderTextBlock. If layoutLine returns null, only the rectangle is written.
   */
  @SuppressWarnings("unused")
  private void renderTextCell(BaseCanvas canvas, CellShape cell, ReportPage page) {
    double cellX = cell.getLeft() - offsetX;
    double cellY = cell.getTop() - offsetY;
    double cellW = cell.getWidth();
    double cellH = cell.getHeight();
    double adjustedY = scaleY(cellX, cellY, cellW, cellH, 1000);

    writer.beginRectangle(cellX, adjustedY, cellW, cellH);
    applyTransform(1000);

    if (options.getFilled()) {
      writer.setInline();
    }
    boolean mustRenderBorders = false;
    if (!cell.isPrintable())
    {
      if (GeometryUtil.hasUniformBorder(cell))
      {
        // When the border is uniform, the thinnest of the four sides gives the rectangle's line
        // width.
        double lineWidth = OZ.minDouble(OZ.minDouble(OZ.minDouble(cell.getTopSpacing().getSum(), cell.getRightSpacing().getSum()), cell.getBottomSpacing().getSum()), cell.getLeftSpacing().getSum());

        writer.setLineType(getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true));

        int lineColor = ExportUtil.toBgr(ShapeExporter2.pickBestValue(cell));

        writer.setLineColor(lineColor);
        writer.setLineWidth(lineWidth);
      }
      else
      {
        writer.setLineType(0);

        mustRenderBorders = true;
      }
    }
    else
    {
      writer.setLineType(0);
    }
    if (!cell.isTransparent()) {
      int fillIdx = ExportUtil.toBgr(cell.getFillColor());
      writer.setFillColor(fillIdx);
    }
    else {
      writer.setNoFill(0);
    }

    // Rows come from the cell's laid-out rich-text box; insets are set only when a box exists.
    SpacedBox box = cell.layoutLine(canvas);
    if (box != null) {
      int rcnt = box.childCount();

      setBorderInsets(cell, false);

      boolean fixedLineSpacing = false;
      if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getHorizontalAlignment() == 4))
      {
        fixedLineSpacing = true;
      }

      for (int ridx = 0; ridx < rcnt; ridx++) {
        if ((box.getChild(ridx) instanceof InlineRow))
        {
          InlineRow ir = (InlineRow)box.getChild(ridx);

          if (ir != null)
          {
            int align = ir.getTextAlign();
            int valign = ir.getStyleValue();

            String padString = "";
            int tabCount = (int)(ir.getInsets().left / 30.0D);
            for (int i = 0; i < tabCount; i++) {
              padString = padString + "    ";
            }
            int stext = -1;
            int itemCount = ir.childCount();
            int offset = 0;
            boolean hasBullet = false;

            boolean hasText = false;
            for (int ii = 0; ii < itemCount; ii++) {
              if (ir.getChild(ii).isText())
              {
                TextNode text = (TextNode)ir.getChild(ii);

                String txt = text.getText();

                double fontSize = text.getStyle().getSize();

                if ((!hasBullet) && ((ridx == 0) || (!fixedLineSpacing)))
                {
                  // getFillIndex also sets the vertical alignment on the open rectangle as a side
                  // effect.
                  stext = getFillIndex(cell, align, valign, (int)fontSize);

                  // hasText ensures that only one paragraph is opened per row and that it is
                  // closed after the row's runs.
                  if (!hasText) {
                    writer.beginParagraph("");
                    writer.setParaShapeRef(stext);
                    hasText = true;
                  }
                  hasBullet = true;
                }
                String fontName = text.getStyle().getFamily();

                int fontStyle = text.getStyle().getFontStyle();

                boolean isBold = text.getStyle().isBold();

                boolean isItalic = text.getStyle().isItalic();

                boolean antiAlias = text.getStyle().isAntiAlias();

                boolean isUnderline = text.getStyle().isUnderline();

                boolean isShadow = false;

                boolean isOutline = false;

                if (text.getStyle().getEffects().count() > 0) {
                  if (((Boolean)text.getStyle().getEffects().elementAt(0)).booleanValue())
                    isShadow = true;
                  else {
                    isOutline = true;
                  }
                }

                if ((ii == 0) && (!OZ.isNullOrEmpty(padString)))
                {
                  // The indent paragraph uses zero spacing and a ratio of 0. The runs below use
                  // zero spacing and a ratio of 100, unlike the table path, which passes the
                  // scaled spacing and clamped ratio.
                  int padIndex = getTextStyleIndex((int)fontSize, fontName, fontStyle, isBold, isItalic, false, isShadow, isOutline, isUnderline, 0.0D, 0, cell);

                  writer.beginParagraph(padString);
                  writer.setParaShapeRef(stext);
                  writer.addCharShapeRef(0, padIndex);
                  writer.endParagraph();
                }

                int colorIndex = getTextStyleIndex((int)fontSize, fontName, fontStyle, isBold, isItalic, antiAlias, isShadow, isOutline, isUnderline, 0.0D, 100, cell);

                String cellLabel = getCellLabel(cell, page);
                if (!OZ.isNullOrEmpty(cellLabel)) {
                  writer.addLinkedText(cellLabel, txt);
                }
                else {
                  writer.addText(txt);
                }
                writer.addCharShapeRef(offset, colorIndex);
                offset += txt.length();
              } else if ((!hasBullet) && (ii == itemCount - 1))
              {
                double fontSize = cell.getFontSize();

                if ((ridx == 0) || (!fixedLineSpacing))
                {
                  // A row without text writes an empty paragraph whose line gap is the cell's line
                  // spacing truncated to an integer.
                  stext = getFillIndexWithPadding(cell, align, valign, (int)fontSize, (int)cell.getLineSpacing());

                  writer.beginParagraph("");
                  writer.setParaShapeRef(stext);
                  writer.endParagraph();
                }
              }
            }
            if (hasText)
            {
              writer.endParagraph();
            }
            // An empty row still produces one paragraph with the row's alignment and the cell's
            // font size.
            if (itemCount == 0) {
              int emptyIndex = getFillIndex(cell, align, valign, (int)(float)cell.getFontSize());

              writer.beginParagraph("");
              writer.setParaShapeRef(emptyIndex);
              writer.endParagraph();
            }
          }
        }
      }
      if (rcnt == 0) {
        writer.addEmptyParagraph(1);
      }
    }
    writer.endRectangle();

    if (mustRenderBorders)
      renderBorders(cell);
  }

  /**
   * Sets the four inner margins of a rectangle or table cell. Top and bottom come from the cell
   * padding. Left and right stay zero unless a control needs room beside its text for a box, icon
   * or dropdown. For example, a left-aligned check box with padding 2 and box size 10 gets a left
   * margin of 14.
   */
  private void setBorderInsets(CellShape cell, boolean inGroup)
  {
    double top = cell.getPaddingTop();
    double bottom = cell.getPaddingBottom();
    double left = 0.0D;
    double right = 0.0D;

    int cellType = cell.getTypeCode();
    // Types 59 and 60 with horizontal alignment 2 that cannot be dragged skip to the else branch
    // and reserve 12 units on the right.
    if (((cellType != 59) && (cellType != 60)) || (cell.getHorizontalAlignment() != 2) || (((ShapeControl)cell).canDrag()))
    {
      if ((cellType == 53) && (((CheckBox)cell).getStyle() != 2))
      {
        if (((CheckBox)cell).isLeftAligned()) {
          left = cell.getPaddingLeft() + ((CheckBox)cell).getBoxSize() + 2.0D;
        } else if (((CheckBox)cell).isRightAligned()) {
          right = cell.getPaddingRight() + ((CheckBox)cell).getBoxSize() + 2.0D;
        }
      }
      else if ((cellType == 52) && (((RadioButton)cell).getLayoutMode() != 2))
      {
        if (((RadioButton)cell).isFirstAlign()) {
          left = cell.getPaddingLeft() + ((RadioButton)cell).getBoxSize() + 2.0D;
        } else if (((RadioButton)cell).isSecondAlign()) {
          right = cell.getPaddingRight() + ((RadioButton)cell).getBoxSize() + 2.0D;
        }
      }
      else if ((cellType == 55) && (!((ShapeControl)cell).canDrag()))
      {
        // A non-draggable type 55 reserves 12 units on the right for orientation 2 with alignment
        // 2, or on the left for orientation 1 with alignment 1.
        if ((((ChoiceShape)cell).getOrientation() == 2) && (cell.getHorizontalAlignment() == 2))
        {
          right = cell.getPaddingRight() + 12.0D;
        }
        else if ((((ChoiceShape)cell).getOrientation() == 1) && (cell.getHorizontalAlignment() == 1))
        {
          left = cell.getPaddingLeft() + 12.0D;
        }
      }
      else if (ShapeTypes.isControlType(cellType))
      {
        // Other controls with a positive icon size reserve the icon width plus 2 on the left.
        double iconWidth = ((ShapeControl)cell).getIconSize();
        if (iconWidth > 0.0D) {
          left = cell.getPaddingLeft() + iconWidth + 2.0D;
        }
      }
    }
    else
    {
      right = cell.getPaddingRight() + 12.0D;
    }

    // Side codes are 1 left, 2 right, 3 top and 4 bottom, the same numbering used for borders and
    // image clips.
    if (inGroup)
    {
      writer.setCellMargin(1, left);
      writer.setCellMargin(3, top);
      writer.setCellMargin(2, right);
      writer.setCellMargin(4, bottom);
    }
    else
    {
      writer.setTextMargin(1, left);
      writer.setTextMargin(3, top);
      writer.setTextMargin(2, right);
      writer.setTextMargin(4, bottom);
    }
  }

  /**
   * Draws each side with a non-zero width as its own line, with width, line type and colour taken
   * from that side. Top uses the outline colour, right the highlight colour, bottom the shade
   * colour and left the diagonal colour, matching the per-side colours in getFrameStyleIndex.
   */
  private void renderBorders(CellShape cell)
  {
    double cellX = cell.getLeft() - offsetX;
    double cellY = cell.getTop() - offsetY;
    double cellW = cell.getWidth();
    double cellH = cell.getHeight();

    if (cell.getTopSpacing().getSum() > 0.0D)
    {
      // A height of 0 is passed so scaleY treats the top edge as a flat line.
      double topY = scaleY(cellX, cellY, cellW, 0.0D);

      writer.addLine(cellX, topY, cellX + cellW, topY);

      applyShapeDefaults();

      double lineWidth = cell.getTopSpacing().getSum();
      writer.setLineWidth(lineWidth);

      writer.setLineType(getAlignmentType(cell.getTopSpacing(), cell.getTopSeries(), true));

      int lineColor = ExportUtil.toBgr(cell.getOutlineColor());
      writer.setLineColor(lineColor);

      // The dashed option selects wrap style 2; otherwise 0 is used, as for every other body
      // shape.
      if (options.getDashed())
        writer.setWrapStyle(2);
      else
        writer.setWrapStyle(0);
      writer.setRotation(0);

      writer.endLine();
    }

    if (cell.getRightSpacing().getSum() > 0.0D)
    {
      double rightY = scaleY(cellX, cellY, 0.0D, cellH);

      double lineX = cellX + cellW;
      writer.addLine(lineX, rightY, lineX, rightY + cellH);

      applyShapeDefaults();

      double lineWidth = cell.getRightSpacing().getSum();
      writer.setLineWidth(lineWidth);

      writer.setLineType(getAlignmentType(cell.getRightSpacing(), cell.getRightSeries(), true));

      int lineColor = ExportUtil.toBgr(cell.getHighlightColor());
      writer.setLineColor(lineColor);

      if (options.getDashed())
        writer.setWrapStyle(2);
      else
        writer.setWrapStyle(0);
      writer.setRotation(0);

      writer.endLine();
    }

    if (cell.getBottomSpacing().getSum() > 0.0D)
    {
      // The bottom edge is the adjusted top y plus the cell height.
      double bottomY = scaleY(cellX, cellY, cellW, 0.0D);

      double lineY = bottomY + cellH;
      writer.addLine(cellX, lineY, cellX + cellW, lineY);

      applyShapeDefaults();

      double lineWidth = cell.getBottomSpacing().getSum();
      writer.setLineWidth(lineWidth);

      writer.setLineType(getAlignmentType(cell.getBottomSpacing(), cell.getBottomSeries(), true));

      int lineColor = ExportUtil.toBgr(cell.getShadeColor());
      writer.setLineColor(lineColor);

      if (options.getDashed())
        writer.setWrapStyle(2);
      else
        writer.setWrapStyle(0);
      writer.setRotation(0);

      writer.endLine();
    }

    if (cell.getLeftSpacing().getSum() > 0.0D)
    {
      double lastPosY = scaleY(cellX, cellY, 0.0D, cellH);

      writer.addLine(cellX, lastPosY, cellX, lastPosY + cellH);

      applyShapeDefaults();

      double lineWidth = cell.getLeftSpacing().getSum();
      writer.setLineWidth(lineWidth);

      writer.setLineType(getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true));

      int lineColor = ExportUtil.toBgr(cell.getDiagonalColor());
      writer.setLineColor(lineColor);

      if (options.getDashed())
        writer.setWrapStyle(2);
      else
        writer.setWrapStyle(0);
      writer.setRotation(0);

      writer.endLine();
    }
  }

  private int getTextStyleIndex(int fontHeight, String fontName, int alignment, boolean isBold, boolean isItalic, boolean isUnderline, boolean isDoubleUnderline, boolean isStrikeOut, boolean isShadow, double spacing, int foregroundColor, CellShape cell)
  {
    FontSpec spec = cell.getFont();

    // A font name is first translated through the document properties when they exist, then
    // resolved with the font's antialiasing flag, and leading whitespace is trimmed.
    if (cell.document.settings.properties != null) {
      fontName = cell.document.settings.properties.translate(fontName, true);
    }
    String resolvedName = OZ.trimStart(FontSpec.resolveFontName(fontName, spec.isAntialiased()));

    // The alignment argument is converted with toBgr and written as the text colour.
    int align = ExportUtil.toBgr(alignment);

    // Spacing is shifted down by 5 and clamped to plus or minus 50. For example, 0 becomes -5 and
    // 80 becomes 50.
    double clampedSpacing = spacing - 5.0D;

    if (clampedSpacing > 50.0D) clampedSpacing = 50.0D; else if (clampedSpacing < -50.0D) {
      clampedSpacing = -50.0D;
    }

    String styleKey = resolvedName + "," + NumberUtil.intToString(fontHeight) + "," + NumberUtil.intToString(align) + "," + NumberUtil.intToString(isBold ? 1 : 0) + "," + NumberUtil.intToString(isItalic ? 1 : 0) + "," + NumberUtil.intToString(isUnderline ? 1 : 0) + "," + NumberUtil.doubleToFloatString(clampedSpacing) + "," + NumberUtil.intToString(foregroundColor) + "," + NumberUtil.intToString(isDoubleUnderline ? 1 : 0) + "," + NumberUtil.intToString(isStrikeOut ? 1 : 0) + "," + NumberUtil.intToString(isShadow ? 1 : 0);

    if (patternCache.containsKey(resolvedName)) {
      int fontIndex = ((Integer)patternCache.get(resolvedName)).intValue();

      // A cached style is returned only when its font is also already cached.
      if (styleCache.containsKey(styleKey))
      {
        return ((Integer)styleCache.get(styleKey)).intValue();
      }

      writer.beginCharShape();

      if (isBold)
        writer.setBold();
      if (isItalic)
        writer.setItalic();
      if (isUnderline) {
        writer.setUnderline(1);
      }
      writer.setTextColor(align);

      writer.setFontRef(fontIndex);
      writer.setFontSize((double)fontHeight);

      writer.setSpacing((int)clampedSpacing);

      writer.setRatio(foregroundColor);

      if (isBold)
        writer.setBold();
      if (isItalic)
        writer.setItalic();
      if (isUnderline)
        writer.setUnderline(1);
      if (isDoubleUnderline)
        writer.setDoubleUnderline();
      if (isStrikeOut)
        writer.setStrikeOut();
      if (isShadow) {
        writer.setShadow();
      }
      int styleIndex = writer.endCharShape();
      styleCache.put(styleKey, styleIndex);

      return styleIndex;
    }

    // A font not yet in patternCache is added here and its index cached, so later styles using it
    // take the branch above.
    writer.addFont(resolvedName);
    int fontIndex = writer.endFont();
    patternCache.put(resolvedName, fontIndex);

    writer.beginCharShape();

    if (isBold)
      writer.setBold();
    if (isItalic)
      writer.setItalic();
    if (isUnderline)
      writer.setUnderline(1);
    if (isDoubleUnderline)
      writer.setDoubleUnderline();
    if (isStrikeOut)
      writer.setStrikeOut();
    if (isShadow) {
      writer.setShadow();
    }
    writer.setSpacing((int)clampedSpacing);

    writer.setRatio(foregroundColor);

    writer.setTextColor(align);
    writer.setFontRef(fontIndex);
    writer.setFontSize((double)fontHeight);

    int textStyleIndex = writer.endCharShape();
    styleCache.put(styleKey, textStyleIndex);
    return textStyleIndex;
  }

  private void renderBox(ShapeComponent shape, int kind)
  {
    double boxX;
    double boxY;
    double boxWidth;
    double boxHeight;
    if ((kind != 53) && (kind != 52)) {
      boxX = shape.getLeft() - offsetX;
      boxY = shape.getTop() - offsetY;
      boxWidth = shape.getWidth();
      boxHeight = shape.getHeight();
    }
    else {
      // Check marks are drawn inset inside the control frame
      boxX = shape.getLeft() - offsetX + 3.0D + 0.75D;
      boxY = shape.getTop() - offsetY + 3.0D + 0.75D;
      boxWidth = shape.getWidth() - 3.0D - 3.0D - 1.5D;
      boxHeight = shape.getHeight() - 3.0D - 3.0D - 1.5D;
    }
    double adjustedY = scaleY(boxX, boxY, boxWidth, boxHeight);
    writer.beginBox(boxX, adjustedY, boxWidth, boxHeight);
    applyShapeDefaults();
    double lineWidth;
    int lineColor;
    if (kind == 53) {
      lineWidth = 1.5D;
      lineColor = ExportUtil.toBgr(((CheckBox)shape).getTextColor3());
    }
    else if (kind == 52) {
      lineWidth = 1.5D;
      lineColor = ExportUtil.toBgr(((RadioButton)shape).getTextColor2());
    }
    else {
      lineWidth = ((BoxShape)shape).getLineWidth();
      lineColor = ExportUtil.toBgr(((BoxShape)shape).getLineColor());
    }
    writer.setLineWidth(lineWidth);
    writer.setLineColor(lineColor);
    // Only a non-transparent BoxShape is filled; control marks are left empty.
    if ((!shape.isTransparent()) && (kind != 53) && (kind != 52)) {
      writer.setFillColor(ExportUtil.toBgr(shape.getFillColor()));
    }
    else {
      writer.setNoFill(0);
    }
    writer.endBox();
  }

  private void renderLine(ArrowLine lineShape)
  {
    double lineX = lineShape.getLeft() - offsetX;
    double lineY = lineShape.getTop() - offsetY;
    double lineWidth = lineShape.getWidth();
    double lineHeight = lineShape.getHeight();

    switch (lineShape.getLineType()) {
    case 1:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, 0.0D);
      writer.addLine(lineX, adjustedY, lineX + lineWidth, adjustedY);
      applyShapeDefaults();
      break;
    }
    case 2:
    {
      double adjustedY = scaleY(lineX, lineY, 0.0D, lineHeight);
      writer.addLine(lineX, adjustedY, lineX, adjustedY + lineHeight);
      applyShapeDefaults();
      break;
    }
    case 3:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, lineHeight);
      writer.addLine(lineX, adjustedY + lineHeight, lineX + lineWidth, adjustedY);
      applyShapeDefaults();
      break;
    }
    case 4:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, lineHeight);
      writer.addLine(lineX, adjustedY, lineX + lineWidth, adjustedY + lineHeight);
      applyShapeDefaults();
      break;
    }
    default:
      break;
    }

    writer.setLineWidth(lineShape.getLineWidth());
    int lineColor = ExportUtil.toBgr(lineShape.getLineColor());
    writer.setLineColor(lineColor);

    // A positive dash length and offset give line type 3; otherwise the line is solid, type 1.
    if ((lineShape.getLength() > 0.0D) && (lineShape.getOffset() > 0.0D))
    {
      writer.setLineType(3);
    }
    else {
      writer.setLineType(1);
    }

    applyLineStyle(lineShape);

    writer.endLine();
  }

  private void applyLineStyle(ArrowLine shape)
  {
    int key;
    if (shape.getArrowSize() < 10.0D)
      key = 0;
    else if (shape.getArrowSize() < 15.0D) {
      key = 4;
    }
    else key = 8;

    int headKind = -1;
    int tailKind = -1;

    int headLen;
    int tailLen;

    if (shape.getEndArrow() == 1) {
      headKind = 0;
      headLen = 8;
      tailLen = key;
      switch (shape.getStartArrow()) {
      case 1:
        tailKind = 1;
        break;
      case 2:
      case 3:
        tailKind = 3;
        break;
      case 4:
        tailKind = 7;
        break;
      case 5:
      case 6:
        tailKind = 8;
        break;
      default:
        break;
      }

    }
    else if (shape.getEndArrow() == 2) {
      tailKind = 0;
      headLen = key;
      tailLen = 8;
      switch (shape.getStartArrow()) {
      case 1:
        headKind = 1;
        break;
      case 2:
      case 3:
        headKind = 3;
        break;
      case 4:
        headKind = 7;
        break;
      case 5:
      case 6:
        headKind = 8;
        break;
      default:
        break;
      }

    }
    else
    {
      tailLen = key;
      headLen = key;
      switch (shape.getStartArrow()) {
      case 1:
        tailKind = 1;
        headKind = 1;
        break;
      case 2:
      case 3:
        tailKind = 3;
        headKind = 3;
        break;
      case 4:
        tailKind = 7;
        headKind = 7;
        break;
      case 5:
      case 6:
        tailKind = 8;
        headKind = 8;
        break;
      default:
        break;
      }

    }

    writer.setStartArrowStyle(headKind);
    writer.setEndArrowStyle(tailKind);

    writer.setStartArrowSize(headLen);
    writer.setEndArrowSize(tailLen);
  }

  /**
   * Writes an arc shape as a rectangle. A zero line width gives line type 0; otherwise a solid
   * line with the shape's colour. Transparent shapes get no fill.
   */
  private void renderFrame(ArcShape shape) {
    double centerX = shape.getLeft() - offsetX;
    double centerY = shape.getTop() - offsetY;
    double outerDiameter = shape.getWidth();
    double outerRadius = shape.getHeight();
    double adjustedY = scaleY(centerX, centerY, outerDiameter, outerRadius);

    writer.beginRectangle(centerX, adjustedY, outerDiameter, outerRadius);
    applyShapeDefaults();

    double minSide = OZ.minDouble(shape.getWidth(), shape.getHeight());
    int pctD = (int)OZ.roundToLong(50.0D * shape.getCornerRadius() / minSide);
    if (pctD > 50) {
      pctD = 50;
    }

    double lineWidth = shape.getLineWidth();

    if (lineWidth == 0.0D) {
      writer.setLineType(0);
    }
    else {
      int lineColorIdx = ExportUtil.toBgr(shape.getLineColor());

      writer.setLineType(1);
      writer.setLineWidth(lineWidth);

      writer.setLineColor(lineColorIdx);
    }
    if (!shape.isTransparent()) {
      int fillColor = ExportUtil.toBgr(shape.getFillColor());
      writer.setFillColor(fillColor);
    }
    else {
      writer.setNoFill(0);
    }

    writer.endRectangle();
  }

  /**
   * Writes a line shape with the same four geometries as renderLine. Style index 1 selects line
   * type 7 and takes precedence over the dash test.
   */
  private void renderCurve(LineShape shape) {
    double lineX = shape.getLeft() - offsetX;
    double lineY = shape.getTop() - offsetY;
    double lineWidth = shape.getWidth();
    double lineHeight = shape.getHeight();

    switch (shape.getLineType()) {
    case 1:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, 0.0D);
      writer.addLine(lineX, adjustedY, lineX + lineWidth, adjustedY);
      applyShapeDefaults();
      break;
    }
    case 2:
    {
      double adjustedY = scaleY(lineX, lineY, 0.0D, lineHeight);
      writer.addLine(lineX, adjustedY, lineX, adjustedY + lineHeight);
      applyShapeDefaults();
      break;
    }
    case 3:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, lineHeight);
      writer.addLine(lineX, adjustedY + lineHeight, lineX + lineWidth, adjustedY);
      applyShapeDefaults();
      break;
    }
    case 4:
    {
      double adjustedY = scaleY(lineX, lineY, lineWidth, lineHeight);
      writer.addLine(lineX, adjustedY, lineX + lineWidth, adjustedY + lineHeight);
      applyShapeDefaults();
      break;
    }
    default:
      break;
    }

    writer.setLineWidth(shape.getLineWidth());
    int lineColorIdx = ExportUtil.toBgr(shape.getLineColor());
    writer.setLineColor(lineColorIdx);

    if (shape.getStyleIndex() == 1) {
      writer.setLineType(7);
    }
    else if ((shape.getLength() > 0.0D) && (shape.getOffset() > 0.0D))
    {
      writer.setLineType(3);
    }
    else {
      writer.setLineType(1);
    }

    writer.endLine();
  }

  private void renderWithPadding(BaseCanvas canvas, ShapeComponent shape, ReportPage page)
  {
    double savedHeight = ((CellShape)shape).getHeight();

    if ((shape.document.settings.flags & 1) == 0)
    {
      double fontSize = ((CellShape)shape).getFontSize() + 4.0D;
      ((CellShape)shape).setHeight(fontSize);
    }

    renderTextBlock(canvas, (CellShape)shape, page, false);

    ((CellShape)shape).setHeight(savedHeight);

    renderControlIcon(shape);
  }

  /**
   * Rasterises the control's icon into a 12 by 12 area and embeds it as a compressed jpg binary.
   * It places the picture at the shape's origin plus the x and y read from pos after renderBytes,
   * clipped to pos's size. Nothing is written when no bytes come back.
   */
  private void renderControlIcon(ShapeComponent shape) {
    IconPlacement pos = new IconPlacement(0.0D, 0.0D, 12, 12);

    byte[] imageData = ShapeExporter2.renderBytes(shape, pos, options.getDpi());
    if (imageData != null) {
      writer.beginBinary();
      writer.setBinaryCompress(1);
      writer.writeBinary("jpg", imageData, 0, imageData.length);

      int mode = writer.endBinary();

      double posX = shape.getLeft() - offsetX + pos.x;
      double posY = shape.getTop() - offsetY + pos.y;
      double sizeX = pos.width;
      double sizeY = pos.height;
      double adjustedY = scaleY(posX, posY, sizeX, sizeY);
      writer.beginPicture((int)posX, (int)adjustedY, (int)sizeX, (int)sizeY, mode);

      applyShapeDefaults();

      writer.setImageClip(2, sizeX);
      writer.setImageClip(4, sizeY);

      writer.endPicture();
    }
  }

  /**
   * Draws the shape through its rasterised image; placeGraphic writes nothing when rasterising
   * fails and returns -1.
   */
  private void renderAsPicture(ShapeComponent shape)
  {
    placeGraphic(shape, getPictureIndex(shape));
  }

  /**
   * Writes an image cell from its source path. The method resolves the path through the document's
   * repository, embeds the bytes once per path, and places the picture cropped to the cell with
   * its size in points. Whenever a step fails or is not available, the cell is drawn from its
   * rasterised image as type 2.
   */
  private void renderImageCell(CellShape cell) {
    String source = cell.getText();
    // Type-82 controls take their image source from label2 instead of the cell text.
    if (cell.getTypeCode() == 82) {
      source = ((ShapeControl)cell).getLabel2();
    }
    String url = OZ.trim2(source);
    double imageWidth = 0.0D;
    double imageHeight = 0.0D;
    // A data URI with a non-zero dpi falls back to the rasterised picture. Otherwise only its
    // path is used.
    if (DataUriPrefix.OZDPI.matches(url)) {
      DataUri dataUri = new DataUri(url);
      if (dataUri.dpi != 0) {
        placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
        return;
      }
      url = dataUri.getData();
    }
    int pictureId = -1;
    // Source images are used only when the client is not in mode 3 and the image offset is
    // non-negative or the layout is not 3; otherwise the rasterised image is drawn.
    if ((!viewerContext.getClient().matchesMode(3)) && ((cell.getImageOffset() >= 0.0D) || (cell.getImageLayout() != 3)))
    {
      if (OZ.isNullOrEmptyText(url)) {
        return;
      }
      RepositoryAgent repository = cell.document.getClientContext();
      if (repository != null) {
        ResourcePath resolvedPath = new ResourcePath();
        StringRef urlRef = new StringRef(url);
        // resolve returns a code that selects the loading route. Connector items are forced to
        // code 3, which fetches through the repository. Code 6 builds a mime-prefixed path, 4
        // keeps the path, 2 and 5 use the local alias, and any other code fetches the bytes.
        int cacheAlias = repository.resolve(urlRef, resolvedPath);
        String path = (String)urlRef.value;
        if (repository.isConnectorItem(path)) {
          cacheAlias = 3;
        }
        if (cacheAlias == 6) {
          path = resolvedPath.mime + resolvedPath.getPath();
        }
        else if (cacheAlias != 4) {
          if (cacheAlias == 2) {
            path = resolvedPath.alias;
            if (!FileUtil.fileExists(path))
              path = "";
          }
          else
          {
            if (cacheAlias != 5) {
              StringRef dataRef = new StringRef(null);
              StringRef finalUrlRef = new StringRef(path);
              OZByteArray imageBuf;
              try {
                repository.fetch(finalUrlRef, dataRef, false);
                path = (String)finalUrlRef.value;
                imageBuf = (OZByteArray)dataRef.value;
              }
              catch (IOException ex)
              {
                imageBuf = null;
              }
              catch (Throwable ex)
              {
                // When the export options say not to export at any invalid image ("all"), the
                // viewer is flagged and a BarcodeException aborts the export; otherwise the fetch
                // is treated as failed.
                if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
                  cell.document.getViewer().setImageErrorShown(true);
                  cell.document.getViewer().setImageErrorDetail(ex.getMessage());
                  throw new BarcodeException(ex.getMessage());
                }
                imageBuf = null;
              }
              if (imageBuf != null) {
                double width;
                double height;
                if (imageSizeCache.containsKey(path)) {
                  Dimensions size = (Dimensions)imageSizeCache.get(path);
                  width = size.width;
                  height = size.height;
                }
                else {
                  // The cell's cached frame is preferred for sizing; the fetched bytes are decoded
                  // only when no frame exists.
                  ScaledImage image = cell.getFrame();
                  if (image == null) {
                    try {
                      image = viewerContext.getClient().decodeImage(imageBuf.toArray(), 3, cell.getImageDpi(), cell.getFetchLimit());
                    }
                    catch (IOException ex)
                    {
                    }
                    cell.clearCache();
                  }
                  if (image == null) {
                    placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
                    return;
                  }
                  // Pixel sizes are converted from 96 dpi to points
                  width = image != null ? (int)(image.getWidth() * 72 / 96.0D) : -1.0D;
                  height = image != null ? (int)(image.getHeight() * 72 / 96.0D) : -1.0D;
                  imageSizeCache.put(path, new Dimensions(width, height));
                }
                int id;
                // Bytes are embedded once per path; later cells with the same path reuse the
                // stored binary id.
                if (!resourceCache.altIds.containsKey(path)) {
                  writer.beginBinary();
                  writer.setBinaryCompress(1);
                  writer.writeBinary("", imageBuf.array(), 0, imageBuf.length());
                  id = writer.endBinary();
                  resourceCache.putFixed(path, id);
                }
                else {
                  id = ((Integer)resourceCache.altIds.get(path)).intValue();
                }
                placeImage(cell, id, 1, width, height);
              }
              else {
                placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
              }
              return;
            }
            path = resolvedPath.alias;
            if (!FileUtil.fileExists(path))
              path = "";
          }
        }

        ResourceHandle res = null;
        try {
          res = ResourceLoader.loadFile(path);
          // Sizes are read only when the image offset is non-negative or the layout is not 2;
          // otherwise they stay 0.
          if ((cell != null) && ((cell.getImageOffset() >= 0.0D) || (cell.getImageLayout() != 2)))
          {
            if (imageSizeCache.containsKey(path)) {
              Dimensions size = (Dimensions)imageSizeCache.get(path);
              imageWidth = size.width;
              imageHeight = size.height;
            }
            else
            {
              ScaledImage image = cell.getFrame();
              if (image != null) {
                imageWidth = image != null ? (int)(image.getWidth() * 72 / 96.0D) : -1.0D;
                imageHeight = image != null ? (int)(image.getHeight() * 72 / 96.0D) : -1.0D;
                cell.clearCache();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                res.writeTo(outputStream);
                byte[] imageData = outputStream.toByteArray();
                if (!resourceCache.altIds.containsKey(path)) {
                  writer.beginBinary();
                  writer.setBinaryCompress(1);
                  writer.writeBinary("", imageData, 0, imageData.length);
                  pictureId = writer.endBinary();
                  resourceCache.putFixed(path, pictureId);
                }
                else {
                  pictureId = ((Integer)resourceCache.altIds.get(path)).intValue();
                }
              }
              else {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                res.writeTo(outputStream);
                byte[] imageData = outputStream.toByteArray();
                ScaledImage scaledImage = viewerContext.getClient().decodeImage(imageData, 3, cell.getImageDpi(), cell.getFetchLimit());
                if (scaledImage == null) {
                  res.close();
                  placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
                  return;
                }
                imageWidth = scaledImage != null ? (int)(scaledImage.getWidth() * 72 / 96.0D) : -1.0D;
                imageHeight = scaledImage != null ? (int)(scaledImage.getHeight() * 72 / 96.0D) : -1.0D;
                cell.clearCache();
                if (!resourceCache.altIds.containsKey(path)) {
                  writer.beginBinary();
                  writer.setBinaryCompress(1);
                  writer.writeBinary("", imageData, 0, imageData.length);
                  pictureId = writer.endBinary();
                  resourceCache.putFixed(path, pictureId);
                }
                else {
                  pictureId = ((Integer)resourceCache.altIds.get(path)).intValue();
                }
              }
              imageSizeCache.put(path, new Dimensions(imageWidth, imageHeight));
            }
          }
          // When no binary id was obtained, the rasterised image is drawn instead.
          if (pictureId < 0)
            placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
          else
            placeImage(cell, pictureId, 1, imageWidth, imageHeight);
        }
        catch (Throwable ex)
        {
          placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
          return;
        }
        finally
        {
          if (res != null) {
            res.close();
          }
        }
        return;
      }
      placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
      return;
    }
    placeImage(cell, getPictureIndex(cell), 2, imageWidth, imageHeight);
  }

  /**
   * Returns a binary id for a table cell's fill image, or -1. Scaling layouts 5, 6, 7, 15, 16 and
   * 17 with a negative image offset, an empty path, or no repository give -1. Each successful call
   * writes a new binary, with no lookup in resourceCache.
   */
  private int getImageIndex(CellShape cell) {
    String url = OZ.trim2(cell.getText());
    int pictureId = -1;

    if (((cell.getImageOffset() >= 0.0D) || ((cell.getImageLayout() != 5) && (cell.getImageLayout() != 6) && (cell.getImageLayout() != 7) && (cell.getImageLayout() != 15) && (cell.getImageLayout() != 16) && (cell.getImageLayout() != 17)))
        && (!OZ.isNullOrEmpty(url)))
    {
      RepositoryAgent repository = cell.document.getClientContext();
      if (repository == null)
        return pictureId;
      ResourcePath resolvedPath = new ResourcePath();
      StringRef urlRef = new StringRef(url);

      int cacheAlias = repository.resolve(urlRef, resolvedPath);
      String path = (String)urlRef.value;
      if (repository.isConnectorItem(path)) {
        cacheAlias = 3;
      }
      if (cacheAlias == 6) {
        path = resolvedPath.mime + resolvedPath.getPath();
      }
      else if (cacheAlias != 4) {
        if (cacheAlias == 2) {
          path = resolvedPath.alias;
          if (!FileUtil.fileExists(path))
            path = "";
        }
        else
        {
          if (cacheAlias != 5) {
            StringRef dataRef = new StringRef(null);
            StringRef finalUrlRef = new StringRef(path);
            OZByteArray imageBuf;
            try {
              repository.fetch(finalUrlRef, dataRef, false);
              imageBuf = (OZByteArray)dataRef.value;
            }
            catch (IOException ex)
            {
              imageBuf = null;
            }
            int id;
            if (imageBuf != null) {
              writer.beginBinary();
              writer.setBinaryCompress(1);
              writer.writeBinary("", imageBuf.array(), 0, imageBuf.length());
              id = writer.endBinary();
            }
            else {
              id = -1;
            }
            return id;
          }
          path = resolvedPath.alias;
          if (!FileUtil.fileExists(path))
            path = "";
        }
      }

      ResourceHandle res = null;
      try {
        res = ResourceLoader.loadFile(path);
        // File bytes are embedded only when the cell has no code value; any failure leaves -1.
        if (cell.getCode() == null) {
          ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          res.writeTo(outputStream);
          byte[] imageData = outputStream.toByteArray();
          writer.beginBinary();
          writer.setBinaryCompress(1);
          writer.writeBinary("", imageData, 0, imageData.length);
          pictureId = writer.endBinary();
        }
      }
      catch (Throwable ex)
      {
      }
      finally
      {
        if (res != null) {
          res.close();
        }
      }
    }
    return pictureId;
  }

  /**
   * Rasterises a shape at the export dpi and embeds the result, returning its binary id or -1. A
   * type-57 control that is transparent or has no left offset, and is printable or has a uniform
   * border, is rendered in check-box mode. A type-class-7 cell of kind 11 is rendered at full
   * size.
   */
  private int getPictureIndex(ShapeComponent cellShape)
  {
    int picIdx = -1;

    boolean isCheckBox = (cellShape.getTypeCode() == 57) && ((cellShape.isTransparent()) || (((CellShape)cellShape).getLeftOffset() == 0)) && ((((CellShape)cellShape).isPrintable()) || (GeometryUtil.hasUniformBorder((CellShape)cellShape)));

    String extension = isCheckBox ? ".png" : ".jpg";
    boolean isFullSize = false;
    if ((ShapeTypes.classifyPrimary(cellShape.getTypeCode()) == 7))
      isFullSize = ((CellShape)cellShape).getKind() == 11;
    try
    {
      byte[] imageData = ShapeExporter2.renderBytes(cellShape, options.getDpi(), false, false, isCheckBox, isFullSize);
      if (imageData != null) {
        writer.beginBinary();
        writer.setBinaryCompress(1);
        writer.writeBinary("", imageData, 0, imageData.length);

        picIdx = writer.endBinary();
      }
      return picIdx;
    }
    catch (Throwable ex)
    {
      // Under the "all" invalid-image policy, a rendering failure aborts the export; otherwise the
      // shape is skipped with -1.
      if (OZ.compareIgnoreCase(cellShape.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
      {
        throw new BarcodeException(ex.getMessage());
      }
      return -1;
    }
  }

  private void placeImage(CellShape shape, int imageIndex, int imageType, double origWidth, double origHeight)
  {
    if (imageIndex < 0) {
      return;
    }
    int shapeX = (int)OZ.roundToLong(shape.getLeft() - offsetX);

    int shapeY = (int)OZ.roundToLong(shape.getTop() - offsetY);

    int shapeWidth = (int)OZ.roundToLong(shape.getWidth());

    int shapeHeight = (int)OZ.roundToLong(shape.getHeight());

    if (shapeWidth <= 0) {
      return;
    }
    if (shapeHeight <= 0) {
      return;
    }
    int adjustedY = (int)OZ.roundToLong(scaleY(shapeX, shapeY, shapeWidth, shapeHeight));

    int offsetLeft = 0;
    int offsetRight = 0;
    int offsetTop = 0;
    int offsetBottom = 0;

    int imageWidth = shapeWidth;
    int imageHeight = shapeHeight;

    double angle = shape.getImageOffset();

    int align = shape.getImageLayout();

    boolean isFlipped = false;
    // Rasterised images (type 2) use layout 2, which places the picture at the cell size without
    // clipping. A non-negative image offset forces layout 0, using the offset as the top crop. A
    // negative offset keeps the cell's layout, and layouts 15, 16 and 17 mark the centred-fit
    // variants.
    if (imageType == 2) {
      align = 2;
    }
    else if (angle >= 0.0D) {
      align = 0;
    }
    else {
      angle = 0.0D;
      if ((align == 15) || (align == 16) || (align == 17))
        isFlipped = true;
    }
    if ((align != 2) && (align != 3))
    {
      if ((origWidth <= 0.0D) || (origHeight <= 0.0D))
      {
        return;
      }
      int dpi = shape.getImageDpi();

      // For example, a 150-point-wide image at 96 dpi is 200 wide; in a 120-wide cell that gives
      // diffX 80.
      double width = origWidth * dpi / 72.0D;
      double height = origHeight * dpi / 72.0D;

      int diffX = (int)OZ.roundToLong(width - shapeWidth);

      int diffY = (int)OZ.roundToLong(height - shapeHeight);

      // Layout 0 keeps the top-left corner. For example, an image offset of 10 on an image 20
      // shorter than an 80-high cell gives a top clip of 10 and a bottom clip of 80 + 10 - (20 +
      // 10) = 60.
      if (align == 0)
      {
        if (diffX > 0)
          offsetRight = shapeWidth;
        else
          offsetRight = shapeWidth - -diffX;
        offsetTop = (int)OZ.roundToLong(angle);

        if (diffY > offsetTop)
          offsetBottom = shapeHeight + (int)OZ.roundToLong(angle);
        else
          offsetBottom = shapeHeight + (int)OZ.roundToLong(angle) - (-diffY + offsetTop);
      }
      else if (align == 1)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX / 2;
          offsetRight = shapeWidth + diffX / 2;
        }
        else {
          offsetRight = shapeWidth + diffX;
        }

        if (diffY > 0)
        {
          offsetTop = diffY / 2;
          offsetBottom = shapeHeight + diffY / 2;
        }
        else {
          offsetBottom = shapeHeight + diffY;
        }
      }
      else if (align == 5)
      {
        double ratio = shapeWidth / width;
        offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

        offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

        if (height * ratio > shapeHeight)
        {
          imageHeight = shapeHeight;
        }
        else {
          imageHeight = (int)(height * ratio);
          OZ.roundToInt((float)imageHeight);
        }
      }
      else if (align == 15)
      {
        double ratio = shapeWidth / width;
        offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

        offsetTop = (int)OZ.roundToLong((height * ratio - shapeHeight) / 2.0D);

        if (height * ratio > shapeHeight)
        {
          offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio + offsetTop);
          imageHeight = shapeHeight;
        }
        else {
          offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);
          imageHeight = (int)(height * ratio);
          OZ.roundToInt((float)imageHeight);
        }
      }
      else if (align == 6)
      {
        double ratio = shapeHeight / height;

        offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

        offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

        if (width * ratio > shapeWidth)
        {
          imageWidth = shapeWidth;
        }
        else {
          imageWidth = (int)(width * ratio);
          OZ.roundToInt((float)imageWidth);
        }
      }
      else if (align == 16)
      {
        double ratio = shapeHeight / height;

        offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

        offsetLeft = (int)OZ.roundToLong((width * ratio - shapeWidth) / 2.0D);

        if (width * ratio > shapeWidth)
        {
          offsetRight = (int)OZ.roundToLong(shapeWidth / ratio + offsetLeft);
          imageWidth = shapeWidth;
        }
        else {
          offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);
          imageWidth = (int)(width * ratio);
          OZ.roundToInt((float)imageWidth);
        }
      }
      else if (align == 7)
      {
        if (shapeWidth / width < shapeHeight / height)
        {
          double ratio = shapeWidth / width;
          offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

          offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

          if (height * ratio > shapeHeight)
          {
            imageHeight = shapeHeight;
          }
          else {
            imageHeight = (int)(height * ratio);
            OZ.roundToInt((float)imageHeight);
          }
        }
        else {
          double ratio = shapeHeight / height;

          offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

          offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

          if (width * ratio > shapeWidth)
          {
            imageWidth = shapeWidth;
          }
          else {
            imageWidth = (int)(width * ratio);
            OZ.roundToInt((float)imageWidth);
          }
        }
      }
      else if (align == 17)
      {
        if (shapeWidth / width < shapeHeight / height)
        {
          double ratio = shapeWidth / width;
          offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);

          offsetTop = (int)OZ.roundToLong((height * ratio - shapeHeight) / 2.0D);

          if (height * ratio > shapeHeight)
          {
            offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio + offsetTop);
            imageHeight = shapeHeight;
          }
          else {
            offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);
            imageHeight = (int)(height * ratio);
            OZ.roundToInt((float)imageHeight);
          }
        }
        else {
          double ratio = shapeHeight / height;

          offsetBottom = (int)OZ.roundToLong(shapeHeight / ratio);

          offsetLeft = (int)OZ.roundToLong((width * ratio - shapeWidth) / 2.0D);

          if (width * ratio > shapeWidth)
          {
            offsetRight = (int)OZ.roundToLong(shapeWidth / ratio + offsetLeft);
            imageWidth = shapeWidth;
          }
          else {
            offsetRight = (int)OZ.roundToLong(shapeWidth / ratio);
            imageWidth = (int)(width * ratio);
            OZ.roundToInt((float)imageWidth);
          }
        }
      }
      else if (align == 8)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX / 2;
          offsetRight = shapeWidth + diffX / 2;
        }
        else {
          offsetRight = shapeWidth + diffX;
        }
        if (diffY > 0)
          offsetBottom = shapeHeight;
        else {
          offsetBottom = shapeHeight + -diffY;
        }
      }
      else if (align == 9)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX;
          offsetRight = shapeWidth + diffX;
        }
        else {
          offsetRight = shapeWidth + diffX;
        }
        if (diffY > 0)
          offsetBottom = shapeHeight;
        else {
          offsetBottom = shapeHeight + -diffY;
        }
      }
      else if (align == 10)
      {
        if (diffX > 0)
          offsetRight = shapeWidth;
        else
          offsetRight = shapeWidth - -diffX;

        if (diffY > 0)
        {
          offsetTop = diffY / 2;
          offsetBottom = shapeHeight + diffY / 2;
        }
        else {
          offsetBottom = shapeHeight + diffY;
        }
      }
      else if (align == 11)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX;
          offsetRight = shapeWidth + diffX;
        }
        else {
          offsetRight = shapeWidth - -diffX;
        }

        if (diffY > 0)
        {
          offsetTop = diffY / 2;
          offsetBottom = shapeHeight + diffY / 2;
        }
        else {
          offsetBottom = shapeHeight + diffY;
        }
      }
      else if (align == 12)
      {
        if (diffX > 0)
          offsetRight = shapeWidth;
        else
          offsetRight = shapeWidth - -diffX;

        if (diffY > 0)
        {
          offsetTop = diffY;
          offsetBottom = shapeHeight + diffY;
        }
        else {
          offsetBottom = shapeHeight - -diffY;
        }
      }
      else if (align == 13)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX / 2;
          offsetRight = shapeWidth + diffX / 2;
        }
        else {
          offsetRight = shapeWidth + diffX;
        }

        if (diffY > 0)
        {
          offsetTop = diffY;
          offsetBottom = shapeHeight + diffY;
        }
        else {
          offsetBottom = shapeHeight - -diffY;
        }
      }
      else if (align == 14)
      {
        if (diffX > 0)
        {
          offsetLeft = diffX;
          offsetRight = shapeWidth + diffX;
        }
        else {
          offsetRight = shapeWidth - -diffX;
        }

        if (diffY > 0)
        {
          offsetTop = diffY;
          offsetBottom = shapeHeight + diffY;
        }
        else {
          offsetBottom = shapeHeight - -diffY;
        }
      }
      if (isFlipped)
      {
        // For the centred-fit layouts, a negative clip offset moves the picture by that amount
        // instead of being written as a clip.
        writer.beginPicture(shapeX - (offsetLeft < 0 ? offsetLeft : 0), adjustedY - (offsetTop < 0 ? offsetTop : 0), imageWidth, imageHeight, imageIndex);
      }
      else
      {
        writer.beginPicture(shapeX, adjustedY, imageWidth, imageHeight, imageIndex);
      }

      // Only positive clip values are written: 1 left, 3 top, 2 right and 4 bottom.
      if (offsetLeft > 0)
        writer.setImageClip(1, (double)offsetLeft);
      if (offsetTop > 0)
        writer.setImageClip(3, (double)offsetTop);
      if (offsetRight > 0)
        writer.setImageClip(2, (double)offsetRight);
      if (offsetBottom > 0)
        writer.setImageClip(4, (double)offsetBottom);
    }
    else
    {
      writer.beginPicture(shapeX, adjustedY, imageWidth, imageHeight, imageIndex);
    }
    applyShapeDefaults();

    boolean mustRenderBorders = false;
    // Tiled images (layout 3) get no border handling. Otherwise a border on all four sides becomes
    // the picture's outline at the thinnest side's width, and any other non-printable border is
    // drawn as separate lines after endPicture.
    if (align != 3) {
      if (!shape.isPrintable())
      {
        if ((!isFlipped) && (shape.getTopSpacing().getSum() > 0.0D) && (shape.getRightSpacing().getSum() > 0.0D) && (shape.getBottomSpacing().getSum() > 0.0D) && (shape.getLeftSpacing().getSum() > 0.0D))
        {
          double lineWidth = OZ.minDouble(OZ.minDouble(OZ.minDouble(shape.getTopSpacing().getSum(), shape.getRightSpacing().getSum()), shape.getBottomSpacing().getSum()), shape.getLeftSpacing().getSum());

          int lineColor = ExportUtil.toBgr(ShapeExporter2.pickBestValue(shape));

          writer.setPictureLineType(1);
          writer.setPictureLineColor(lineColor);
          writer.setPictureBorderWidth(lineWidth);
        }
        else {
          writer.setLineType(0);
          mustRenderBorders = true;
        }
      }
      else
      {
        writer.setLineType(0);
      }
    }

    writer.endPicture();

    if (mustRenderBorders)
      renderBorders(shape);
  }

  /**
   * Places a rasterised picture at the shape's bounds, with positions truncated rather than
   * rounded, clipped to its full size, unrotated, and wrapped as other body shapes are. A negative
   * id writes nothing.
   */
  private void placeGraphic(ShapeComponent shape, int pictureId)
  {
    if (pictureId < 0) {
      return;
    }
    int posX = (int)(shape.getLeft() - offsetX);
    int posY = (int)(shape.getTop() - offsetY);
    int sizeX = (int)shape.getWidth();
    int sizeY = (int)shape.getHeight();

    int adjustedY = (int)OZ.roundToLong(scaleY(posX, posY, sizeX, sizeY));
    writer.beginPicture(posX, adjustedY, sizeX, sizeY, pictureId);

    applyShapeDefaults();

    writer.setImageClip(2, (double)sizeX);
    writer.setImageClip(4, (double)sizeY);

    writer.setRotation(0);

    if (options.getDashed())
      writer.setWrapStyle(2);
    else
      writer.setWrapStyle(0);
    writer.endPicture();
  }

  private int toBorderWidthCode(double borderWidth)
  {
    // Points to millimetres
    double borderWidth2 = borderWidth * 0.013888888888888888D * 2.54D * 10.0D;
    int borderCode;
    if ((borderWidth2 > 0.0D) && (borderWidth2 <= 0.12D))
      borderCode = 1;
    else if ((borderWidth2 > 0.12D) && (borderWidth2 <= 0.15D))
      borderCode = 2;
    else if ((borderWidth2 > 0.15D) && (borderWidth2 <= 0.2D))
      borderCode = 3;
    else if ((borderWidth2 > 0.2D) && (borderWidth2 <= 0.25D))
      borderCode = 4;
    else if ((borderWidth2 > 0.25D) && (borderWidth2 <= 0.3D))
      borderCode = 5;
    else if ((borderWidth2 > 0.3D) && (borderWidth2 <= 0.4D))
      borderCode = 6;
    else if ((borderWidth2 > 0.4D) && (borderWidth2 <= 0.5D))
      borderCode = 7;
    else if ((borderWidth2 > 0.5D) && (borderWidth2 <= 0.6D))
      borderCode = 8;
    else if ((borderWidth2 > 0.6D) && (borderWidth2 <= 0.7D))
      borderCode = 9;
    else if ((borderWidth2 > 0.7D) && (borderWidth2 <= 1.0D))
      borderCode = 10;
    else if ((borderWidth2 > 1.0D) && (borderWidth2 <= 1.5D))
      borderCode = 11;
    else if ((borderWidth2 > 1.5D) && (borderWidth2 <= 2.0D))
      borderCode = 12;
    else if ((borderWidth2 > 2.0D) && (borderWidth2 <= 3.0D))
      borderCode = 13;
    else if ((borderWidth2 > 3.0D) && (borderWidth2 <= 4.0D))
      borderCode = 14;
    else if ((borderWidth2 > 4.0D) && (borderWidth2 <= 5.0D))
      borderCode = 15;
    else if (borderWidth2 > 5.0D) {
      borderCode = 15;
    }
    else {
      borderCode = 0;
    }
    return borderCode;
  }

  private int getFrameStyleIndex(CellShape cell, int gradientType, int imageId, boolean isCard)
  {
    boolean wordwrap = false;

    boolean isShadow = false;

    boolean isTransparent = cell.isTransparent();

    double leftBorder = cell.getLeftSpacing().getSum();

    double topBorder = cell.getTopSpacing().getSum();

    double rightBorder = cell.getRightSpacing().getSum();

    double bottomBorder = cell.getBottomSpacing().getSum();

    int fill = ExportUtil.toBgr(cell.getFillColor());
    int leftColor = ExportUtil.toBgr(cell.getDiagonalColor());
    int topColor = ExportUtil.toBgr(cell.getOutlineColor());
    int rightColor = ExportUtil.toBgr(cell.getHighlightColor());
    int bottomColor = ExportUtil.toBgr(cell.getShadeColor());

    // A ToggleShape with SHOWDEVIDELINE set to true turns on the 64 effect flag written by
    // setDiagonal below.
    if ((cell instanceof ToggleShape)) {
      Object showLine = ((ToggleShape)cell).getProperty("SHOWDEVIDELINE");
      if ((showLine != null) && ((showLine instanceof Boolean))) {
        isShadow = ((Boolean)showLine).booleanValue();
      }
    }

    String name = cell.getText();
    // An empty cell with diagonals enabled sets flag 8 for diagonal type 2, flag 64 for type 3,
    // and both for type 4.
    if ((OZ.isNullOrEmptyText(name)) && (cell.isDiagonalEnabled()))
    {
      int hAlign = cell.getDiagonalType();
      if (hAlign == 2)
        wordwrap = true;
      else if (hAlign == 3)
        isShadow = true;
      else if (hAlign == 4) {
        wordwrap = true;
        isShadow = true;
      }
    }
    // Printable cells get zero widths on all sides, so the widths below give code 0.
    if (cell.isPrintable()) {
      bottomBorder = 0.0D;
      rightBorder = 0.0D;
      topBorder = 0.0D;
      leftBorder = 0.0D;
    }
    if (!isCard) {
      writer.setLineType(getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true));
      writer.setLineType(getAlignmentType(cell.getTopSpacing(), cell.getTopSeries(), true));
      writer.setLineType(getAlignmentType(cell.getRightSpacing(), cell.getRightSeries(), false));
      writer.setLineType(getAlignmentType(cell.getBottomSpacing(), cell.getBottomSeries(), false));
    }

    int leftType = 0;
    int topType = 0;
    int rightType = 0;
    int bottomType = 0;

    // Per-side line types go into the key only for table cells; otherwise they stay 0.
    if (isCard) {
      leftType = getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true);

      topType = getAlignmentType(cell.getTopSpacing(), cell.getTopSeries(), true);

      rightType = getAlignmentType(cell.getRightSpacing(), cell.getRightSeries(), false);

      bottomType = getAlignmentType(cell.getBottomSpacing(), cell.getBottomSeries(), false);
    }

    String styleKey;
    // Without a gradient type the key uses -1 and an empty fill name; with one it records the
    // image id and the fill anchor taken from the image layout.
    if (gradientType == -1) {
      styleKey = String.format("%fmm,%fmm,%fmm,%fmm,%d,%d,%d,%d,%d,%d,%d,%d,%d,%s,%d,%d,%d,%d", new Object[] { Double.valueOf(leftBorder), Double.valueOf(topBorder), Double.valueOf(rightBorder), Double.valueOf(bottomBorder), Integer.valueOf(fill), Integer.valueOf(leftColor), Integer.valueOf(topColor), Integer.valueOf(rightColor), Integer.valueOf(bottomColor), Integer.valueOf(wordwrap ? 1 : 0), Integer.valueOf(isTransparent ? 1 : 0), Integer.valueOf(isShadow ? 1 : 0), Integer.valueOf(-1), "", Integer.valueOf(leftType), Integer.valueOf(topType), Integer.valueOf(rightType), Integer.valueOf(bottomType) });
    }
    else
    {
      String fillType;
      if (cell.getKind() == 2) {
        int fillMode = cell.getImageLayout();

        if (fillMode == 0)
          fillType = "LeftTop";
        else if (fillMode == 3)
          fillType = "Tile";
        else if (fillMode == 1)
          fillType = "Center";
        else if (fillMode == 8)
          fillType = "CenterTop";
        else if (fillMode == 9)
          fillType = "RightTop";
        else if (fillMode == 10)
          fillType = "LeftCenter";
        else if (fillMode == 11)
          fillType = "RightCenter";
        else if (fillMode == 12)
          fillType = "LeftBottom";
        else if (fillMode == 13)
          fillType = "CenterBottom";
        else if (fillMode == 14)
          fillType = "RightBottom";
        else
          fillType = "Total";
      }
      else {
        fillType = "Total";
      }
      styleKey = String.format("%fmm,%fmm,%fmm,%fmm,%d,%d,%d,%d,%d,%d,%d,%d,%d,%s,%d,%d,%d,%d", new Object[] { Double.valueOf(leftBorder), Double.valueOf(topBorder), Double.valueOf(rightBorder), Double.valueOf(bottomBorder), Integer.valueOf(fill), Integer.valueOf(leftColor), Integer.valueOf(topColor), Integer.valueOf(rightColor), Integer.valueOf(bottomColor), Integer.valueOf(wordwrap ? 1 : 0), Integer.valueOf(isTransparent ? 1 : 0), Integer.valueOf(isShadow ? 1 : 0), Integer.valueOf(imageId), fillType, Integer.valueOf(leftType), Integer.valueOf(topType), Integer.valueOf(rightType), Integer.valueOf(bottomType) });
    }

    if (linkCache.containsKey(styleKey)) {
      return ((Integer)linkCache.get(styleKey)).intValue();
    }
    writer.beginBorderFill();

    if (isCard)
    {
      // A zero-width side gets border type 0; other sides use the type derived from their spacing
      // and dash pattern, with the outer-first order for right and bottom.
      if (leftBorder == 0.0D)
        writer.setBorderType(1, 0);
      else {
        writer.setBorderType(1, getAlignmentType(cell.getLeftSpacing(), cell.getLeftSeries(), true));
      }

      if (topBorder == 0.0D)
        writer.setBorderType(3, 0);
      else {
        writer.setBorderType(3, getAlignmentType(cell.getTopSpacing(), cell.getTopSeries(), true));
      }

      if (rightBorder == 0.0D)
        writer.setBorderType(2, 0);
      else {
        writer.setBorderType(2, getAlignmentType(cell.getRightSpacing(), cell.getRightSeries(), false));
      }
      if (bottomBorder == 0.0D)
        writer.setBorderType(4, 0);
      else
        writer.setBorderType(4, getAlignmentType(cell.getBottomSpacing(), cell.getBottomSeries(), false));
    }
    writer.setBorderWidth(1, toBorderWidthCode(leftBorder));

    writer.setBorderWidth(3, toBorderWidthCode(topBorder));

    writer.setBorderWidth(2, toBorderWidthCode(rightBorder));

    writer.setBorderWidth(4, toBorderWidthCode(bottomBorder));

    writer.setBorderColor(1, leftColor);

    writer.setBorderColor(3, topColor);

    writer.setBorderColor(2, rightColor);

    writer.setBorderColor(4, bottomColor);

    // An image fill uses fill type 3 and maps the layout to an image mode: 1 to 6, 8 to 7, 13 to
    // 8, 10 to 9, 0 to 10, 12 to 11, 11 to 12, 9 to 13, 14 to 14, 3 to 0, and any other value to
    // 5. A transparent table cell gets fill type 0, and everything else a solid fill.
    if ((isCard) && (imageId != -1))
    {
      writer.setFillType(3);

      writer.setFillImageRef(imageId);

      int fillMode = cell.getImageLayout();

      if (fillMode == 1)
        writer.setFillImageMode(6);
      else if (fillMode == 8)
        writer.setFillImageMode(7);
      else if (fillMode == 13)
        writer.setFillImageMode(8);
      else if (fillMode == 10)
        writer.setFillImageMode(9);
      else if (fillMode == 0)
        writer.setFillImageMode(10);
      else if (fillMode == 12)
        writer.setFillImageMode(11);
      else if (fillMode == 11)
        writer.setFillImageMode(12);
      else if (fillMode == 9)
        writer.setFillImageMode(13);
      else if (fillMode == 14)
        writer.setFillImageMode(14);
      else if (fillMode == 3)
        writer.setFillImageMode(0);
      else
        writer.setFillImageMode(5);
    }
    else if ((isCard) && (cell.isTransparent()))
    {
      writer.setFillType(0);
    }
    else {
      writer.setFillType(1);
    }
    // Diagonal effects are written only when at least one flag is set, using the cell's diagonal
    // colour.
    if ((wordwrap) || (isShadow)) {
      int effectFlags = 0;
      if (wordwrap)
        effectFlags |= 8;
      if (isShadow)
        effectFlags |= 64;
      int effectColor = ExportUtil.toBgr(cell.getDiagonalColor());

      writer.setDiagonal(effectFlags, effectColor);
    }

    writer.setFaceColor(fill);

    int styleIndex = writer.endBorderFill();
    linkCache.put(styleKey, styleIndex);
    return styleIndex;
  }

  private int getParaStyleIndex(CellShape cell, int alignment, double fontSize, double lineGap, boolean inCell)
  {
    if ((cell.getMappedFitMode() != 1) && (cell.getMappedFitMode() != 3) && (cell.getMappedFitMode() != 4) && (cell.getMappedFitMode() != 5))
    {
      if (options.getDashed())
        writer.setWrapStyle(2);
      else
        writer.setWrapStyle(0);
    }
    else if (inCell) {
      if (cell.getMappedFitMode() == 1)
        writer.setCellTextDirection(2);
      else
        writer.setCellTextDirection(1);
    }
    else if (cell.getMappedFitMode() == 1)
      writer.setTextDirection(2);
    else
      writer.setTextDirection(1);

    // Line spacing is the cell's line height plus 3 plus the truncated font size. For example,
    // font size 10 adds 13 and font size 12 adds 15.
    double lineSpacing = cell.getLineHeight() + (13 - (10 - (int)fontSize));

    int horzAlign = alignment;
    if ((cell.getMappedFitMode() == 1) || (cell.getMappedFitMode() == 3) || (cell.getMappedFitMode() == 4) || (cell.getMappedFitMode() == 5))
    {
      // In vertical fit modes the cell's vertical alignment is used as the paragraph alignment.
      horzAlign = cell.getVerticalAlign();
    }
    double paraSpace = cell.getPaddingLeft();

    double indentSpace = cell.getPaddingRight();

    // The gap used in the key is truncated and raised to the next even number. For example, 3.7
    // becomes 3 and then 4.
    int minCol = OZ.roundToInt((float)(int)lineGap);

    if (minCol % 2 != 0) {
      minCol++;
    }
    String key = String.format("%f%d%f%f%d", new Object[] { Double.valueOf(lineSpacing), Integer.valueOf(horzAlign), Double.valueOf(paraSpace), Double.valueOf(indentSpace), Integer.valueOf(minCol) });

    if (borderCache.containsKey(key)) {
      return ((Integer)borderCache.get(key)).intValue();
    }
    writer.beginParaShape();
    // Alignment codes map as 1 to 1, 0 to 3, 2 to 2, 3 to 4 and 4 to 0; other values leave the
    // writer's default.
    if (horzAlign == 1)
      writer.setAlignment(1);
    else if (horzAlign == 0)
      writer.setAlignment(3);
    else if (horzAlign == 2)
      writer.setAlignment(2);
    else if (horzAlign == 3)
      writer.setAlignment(4);
    else if (horzAlign == 4)
      writer.setAlignment(0);
    writer.setLineSpacing(1, lineSpacing);

    writer.setLeftMargin(paraSpace);
    writer.setRightMargin(indentSpace);

    writer.setLineGap(lineGap);

    writer.setBreakLatinWord(0);
    writer.setBreakNonLatinWord(0);
    int styleIndex = writer.endParaShape();
    borderCache.put(key, styleIndex);
    return styleIndex;
  }

  /**
   * Returns the bookmark name to link the cell's text to, or an empty string when the cell has no
   * bookmark, the name is empty, or the name was already used. In a single report, slashes in the
   * name become underscores.
   */
  private String getCellLabel(CellShape cell, ReportPage page) {
    int entryCount = 0;
    String result = "";
    if (cell.getBookmarkIndex() > -1) {
      String target = page.document.getBookmarks().getName(cell.getBookmarkKey());

      // In a composite (multi-report) model, everything up to and including the first "/" is dropped.
      // Example: "Sales/Q1" gives "Q1". In a single report it gives "Sales_Q1".
      if (layoutSettings.getFormatSettings(false).isComposite()) {
        int index = target.indexOf('/');
        if (index >= 0) {
          target = target.substring(index + 1);
        }
      }

      // Only the first occurrence of a name becomes a bookmark
      if (nameCounts.containsKey(target)) {
        entryCount = ((Integer)nameCounts.get(target)).intValue();
      }
      else {
        // The first sighting stores 1 but leaves entryCount at 0, so this call still returns the
        // name; later calls read 1 and return empty.
        nameCounts.put(target, 1);
      }
      if ((!OZ.isNullOrEmptyText(target)) && (entryCount == 0)) {
        target = OZ.replaceChars(target, '/', '_');
      }
      if ((!OZ.isNullOrEmptyText(target)) && (entryCount == 0)) {
        return target;
      }
    }
    return result;
  }

  public int getAlignmentType(Spacing spacing, NumberSeriesList dashPattern, boolean endOnly)
  {
    int alignment = 1;

    double margin = spacing.getSum();
    DoubleArray borderInsets = spacing.getValues();

    DoubleArray dashLengths = dashPattern.getVector(0);

    if (borderInsets != null) {
      if (borderInsets.size() == 3) {
        double innerWidth;
        double outerWidth;
        if (endOnly) {
          innerWidth = borderInsets.get(0);

          outerWidth = borderInsets.get(2);
        }
        else {
          innerWidth = borderInsets.get(2);

          outerWidth = borderInsets.get(0);
        }
        if (innerWidth > outerWidth)
          alignment = 9;
        else if (innerWidth < outerWidth)
          alignment = 10;
        else
          alignment = 8;
      }
      else if (borderInsets.size() >= 5) {
        alignment = 11;
      }
      else {
        alignment = 1;
      }
    }

    // A dash pattern on a non-zero border overrides the code above. Three or more pairs give 5 and
    // two pairs give 4. With one pair, the first dash length decides: above 15 gives 6, above 5 up
    // to 15 gives 4, and shorter gives 3. For example, [20, 5] is one pair with a first dash of
    // 20, so it gives 6.
    if ((dashLengths != null) && (margin != 0.0D))
    {
      // The size is halved with integer division before conversion, so five entries count as two
      // pairs.
      double dashDiff = dashLengths.size() / 2;
      double dwUDashLengths = dashLengths.get(0);

      if (dashDiff >= 3.0D)
        alignment = 5;
      else if (dashDiff == 2.0D)
        alignment = 4;
      else if (dwUDashLengths > 15.0D)
        alignment = 6;
      else if ((dwUDashLengths > 5.0D) && (dwUDashLengths <= 15.0D))
        alignment = 4;
      else
        alignment = 3;
    }
    return alignment;
  }

  /**
   * Paragraph shape for rich-text rows outside tables, with no line gap.
   */
  private int getFillIndex(CellShape cell, int hAlign, int vAlign, int fontSize) {
    return getFillIndexWithPadding(cell, hAlign, vAlign, fontSize, 0);
  }

  private int getFillIndexWithPadding(CellShape cell, int hAlign, int vAlign, int fontSize, int lineGap)
  {
    return getFillIndexFull(cell, hAlign, vAlign, fontSize, lineGap, false);
  }

  /**
   * Builds the paragraph shape, then sets the vertical alignment of the open element with the same
   * code mapping as renderTextRuns.
   */
  private int getFillIndexFull(CellShape cell, int hAlign, int vAlign, int fontSize, int lineGap, boolean inCell)
  {
    int styleIndex = getParaStyleIndex(cell, hAlign, fontSize, lineGap, inCell);

    if (vAlign == 1) {
      writer.setVerticalAlign(0);
    }
    else if (vAlign == 0)
      writer.setVerticalAlign(1);
    else if (vAlign == 2)
      writer.setVerticalAlign(2);
    else if (vAlign == 3)
      writer.setVerticalAlign(1);
    else if (vAlign == 4) {
      if (cell.isVAlignStart())
        writer.setVerticalAlign(0);
      else
        writer.setVerticalAlign(2);
    }
    return styleIndex;
  }

  /**
   * Shapes that are not text rectangles or tables pass type 0.
   */
  private double scaleY(double x, double y, double width, double height) {
    return scaleY(x, y, width, height, 0);
  }

  // Moves y into the coordinates of the current section and tracks the lowest extent seen
  private double scaleY(double x, double y, double width, double height, int shapeType) {
    double originalY = y;
    // Body shapes in dashed mode are moved up by the body top and the header height. For example,
    // y 300 with baseY 40 and header height 60 becomes 200.
    if ((!inSection) && (options.getDashed())) {
      y = y - baseY - leftOffset;
    }
    // A header shape keeps the y it was given. A footer shape, whose offsetY is not the top
    // margin, gets the bottom margin added; for example, relative y 10 with a bottom margin of 20
    // becomes 30.
    if (inSection) {
      if (offsetY == document.getMargins().top)
        y = originalY;
      else
        y += document.getMargins().bottom;
    }
    // maxY tracks the bottom edge from the y passed in, before any adjustment.
    if (maxY < originalY + height) {
      maxY = originalY + height;
    }
    return y;
  }

  private void applyShapeDefaults()
  {
    applyTransform(0);
  }

  /**
   * Sets the common placement attributes of the shape just opened. Each call takes the next id
   * from the session-wide counter. Tables outside a header or footer get anchor type 2; every
   * other shape gets anchor type 1. Vertical placement is relative to 1 for body shapes in dashed
   * mode and to 0 otherwise.
   */
  private void applyTransform(int shapeType)
  {
    writer.setShapeId(SessionState.getInstance().shapeInstanceId);

    SessionState.getInstance().shapeInstanceId += 1;

    if ((!inSection) && (shapeType == 1001)) {
      writer.setAnchorType(2);
      if (options.getDashed()) {
        writer.setVertRelTo(1);
      } else {
        writer.setVertRelTo(0);
        writer.setHorzRelTo(0);
      }
    }
    else {
      writer.setAnchorType(1);
      if ((!inSection) && (options.getDashed()))
        writer.setVertRelTo(1);
      else
        writer.setVertRelTo(0);
    }
    // With the filled option, text rectangles and tables are written inline, and every shape is
    // marked protected.
    if (((shapeType == 1000) || (shapeType == 1001)) && 
      (options.getFilled()))
      writer.setInline();

    if (options.getFilled()) {
      writer.setProtect();
    }
    // Body shapes flow with the text and use wrap style 2 in dashed mode or 0 otherwise; all of
    // them except tables may overlap.
    if (!inSection) {
      if (options.getDashed())
        writer.setWrapStyle(2);
      else {
        writer.setWrapStyle(0);
      }
      writer.setFlowWithText();
      if (shapeType != 1001) {
        writer.setAllowOverlap();
      }
    }
    writer.setRotation(0);

    writer.setOffset(0, 0.0D);
  }
}
