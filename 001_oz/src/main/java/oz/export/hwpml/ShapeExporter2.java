/*
 * Turns the printable shapes of one report page into HWPML markup text, and also writes the
 * document head and section settings that refer back to the ids collected along the way.
 * Construction stores the shared tables and at once runs writePageBody. That method splits header,
 * footer and body shapes, can group table cells into regions through addItem, layoutBoxes and the
 * merge helpers, and hands each item to a writer that appends XML to out. The writers share id
 * tables: faceIndex, charShapes and lastImage for fonts and character shapes, borderFillIds and
 * lines for border fills, bodySink and footnoteList for paragraph shapes, and context for binary
 * images. writeDocument lists exactly those tables, so it must run after the pages, and positions
 * everywhere are page units times 100, rounded.
 */
package oz.export.hwpml;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ShapeTypes;
import app.client.shape.ArrowLine;
import app.client.shape.LineShape;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeComponent;
import app.client.shape.TableCell;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.CheckBox;
import app.client.shape.ArcShape;
import app.client.shape.CellShape;
import app.client.shape.ShapeControl;
import app.client.shape.BoxShape;
import oz.viewer.settings2.HmlSettings;
import oz.viewer.util.NumberUtil;
import oz.viewer.layout.PageItem;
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
import app.core.BarcodeException;
import app.core.IndexedStrings;
import app.core.StringRef;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.PageRenderer;
import oz.client.shape.ChartShape;
import app.client.shape.TextFieldShape;
import oz.util.TextBuffer;
import oz.viewer.layout.PageManager;
import app.core.IntObjectMap;
import app.client.shape.ChoiceShape;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeContext;
import game.client.util.ShapePainter;
import java.util.Iterator;
import app.core.IndexEntry;
import oz.client.canvas.BaseCanvas;
import oz.export.ExportUtil;
import oz.export.word.GeometryUtil;
import oz.viewer.controller.ReportController;
import oz.client.FontSpec;
import app.client.shape.TextUtil;
import game.client.util.CellValue;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import app.core.SessionState;
import java.io.ByteArrayOutputStream;
import common.io.resource.ResourceHandle;
import app.core.FileUtil;
import app.core.OZByteArray;
import oz.client.ScaledImage;
import oz.util.ResourceLoader;
import oz.viewer.util.DataUri;
import oz.util.Base64Encoder;
import app.core.DoubleArray;
import oz.client.Point2;
import oz.viewer.settings2.PageSettings;
import oz.client.NumberSeriesList;
import oz.client.Spacing;
import app.client.shape.ShapeProperties;
import app.client.shape.ToggleShape;

/**
 * Writes the shapes of a report page as HWPML markup.
 */
public class ShapeExporter2 {

	 /**
	  * Collects the body-section markup that writePageBody moves out of out while a section-101
	  * shape is current. getOutput returns this buffer, not out.
	  */
	 private oz.util.TextBuffer buffer  = new oz.util.TextBuffer();

	 /**
	  * Gives the page manager of the current page, the client mode checks, and the image decoder
	  * that writePictureShape uses to measure images.
	  */
	 private oz.viewer.controller.ReportController viewerContext;
	 /**
	  * Page manager of the viewer's current page. writeDocument takes the repository agent from
	  * its document, and the bookmark and hyperlink writers ask it whether the model is composite.
	  */
	 private oz.viewer.layout.PageManager pageLayout;
	 /**
	  * Extensions accepted as a BINITEM Format in writeDocument; a candidate is compared without
	  * regard to case. The search loops there run over exactly these 20 entries, so the loop bound
	  * must change together with the array.
	  */
	 private  static final String[] imageExtensions =
		{"emf", "wmf", "jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif",
		"emz", "pcz", "tif", "tiff", "cdr", "cgm", "eps", "pct", "pict", "wpg"};
	 /**
	  * Maps a resolved font name to its face id. styleId gives a new name the current size as its
	  * id, and writeDocument inverts the map into an array indexed by id, so the ids must stay
	  * dense from 0 upwards.
	  */
	 private StringMap faceIndex;
	 /**
	  * Maps a character-shape key to its id. styleId caches by its comma-joined key and gives a
	  * new key the current size as its id, which keeps the ids dense.
	  */
	 private StringMap charShapes;
	 /**
	  * CharShape records in the order their ids were handed out. initCharShapes seeds ids 0 to 4,
	  * styleId appends the rest, and writeCharShapes writes only those with id 5 or more.
	  */
	 private ObjectList lastImage;
	 /**
	  * Binary item table shared with the caller. Its counter, pathIds, altIds and entries feed the
	  * BINDATALIST, and internPath, internAlt and addEntry return the ids written as BinItem.
	  */
	 private IdTable context;
	 /**
	  * Decides whether writeDocument writes the BORDERFILLLIST. It is true when the border-fill
	  * list passed in is not empty, and writeTable sets it again after every table.
	  */
	 private boolean fontsEnabled;
	 /**
	  * Holds the constructor's bRotated flag. It decides whether body-section shapes are written
	  * when the flipped option is on, and it changes which wrapper paragraphs are opened and
	  * closed around text.
	  */
	 private  boolean enabled;
	 private boolean lastSectionOnly;
	 /**
	  * Maps a border-fill key to its id. lines holds the matching CellStyle records in the same
	  * order, and writeBorderFills writes each of them with Id weight+1.
	  */
	 private StringMap borderFillIds;

	 /**
	  * CellStyle records for the border-fill list, appended in id order by cellStyleId and
	  * writeTable.
	  */
	 private ObjectList lines;

	 /**
	  * Maps a paragraph-shape key from borderEntryId to its id; footnoteList holds the matching
	  * ParaShape records.
	  */
	 private StringMap bodySink;
	 /**
	  * ParaShape records in id order. writeParaShapeList writes them after the eleven fixed
	  * shapes, with each id raised by 11.
	  */
	 private ObjectList footnoteList;
	 /**
	  * Reference top, in hundredths, for the paragraph-relative vertical offsets of non-table
	  * shapes. It starts at the canvas top and moves to the bottom of each table that is written.
	  */
	 private double pageTop;
	 /**
	  * Largest bottom edge, in hundredths, that shapeObjectXmlOfKind has seen. In
	  * paragraph-relative mode, tables measure their offset from it.
	  */
	 private double maxBottom;
	 /**
	  * Offsets subtracted from every shape position. Both stay 0 except inside a header or footer,
	  * where they move to the header or footer band so positions become relative to that band.
	  */
	 private double originX;
	 private double originY;
	 /**
	  * Largest footer and header extents found in the first pass of writePageBody. writePageSetup
	  * and writeSection write them as the Footer and Header margins.
	  */
	 private double footerHeight;
	private double headerHeight;
	/**
	 * True while the current shape belongs to a header or footer of a flowing section. It switches
	 * shapeObjectXmlOfKind to paper-relative, non-flowing placement.
	 */
	private boolean flowMode;
	/**
	 * Starts from bContinuedAgain and becomes true once a header or footer shape is written. When
	 * it is true and a page has neither, writePageBody writes an empty pair. isReady returns it.
	 */
	private boolean keepHeaderFooter;
	private boolean hasHeader;
	private boolean hasFooter;
    /**
     * Number of paragraph-and-text wrappers opened and closed on this page. The last step of
     * writePageBody appends closing pairs until the two counts match.
     */
    private int openedTags;
    private int closedTags;
	/**
	 * Caches image sizes in points by image path, so an image used several times in this exporter
	 * is decoded only once.
	 */
	private StringMap docInfo;
	/**
	 * Counts the IMAGE elements written by writeBinPicture, writeImageShape and writePictureTag.
	 */
	private int binItemCount;
  	/**
  	 * Page layout item. Its bounds give the page margins (left, right, top, bottom), and its
  	 * position copy gives the page width and height.
  	 */
  	private PageItem canvas;
  	private HmlSettings exportOptions;
  	/**
  	 * Running counters shared across pages. rows counts every item written, so it is 0 only before
  	 * the first item of the whole export; cells counts text cells.
  	 */
  	private Counters counters;
  	private ObjectList shapes;
  	/**
  	 * Bookmark names already written, each mapped to 1, so writeBookmarkField begins a field for a
  	 * name only once per document.
  	 */
  	private StringMap document;
  	/**
  	 * Target of every writer. writePageBody moves parts of it into the header, footer, body and
  	 * margin buffers, and rebuilds it at the end of the page.
  	 */
  	private oz.util.TextBuffer out;


  /**
   * Stores the export context and writes the body of the given page.
   *
   * @see #writePageBody(ReportPage, boolean, ObjectList)
   */
  public ShapeExporter2(ReportPage page,
					   oz.util.TextBuffer oTextBuffer,
					   HmlSettings exportItem,
					   ObjectList oShapes,
					   StringMap docItem,
					   StringMap fontDict,
					   StringMap phaseOneOutPut,
					   IdTable shapeIds,
					   ObjectList fontSizes,
					   Counters stringCounters,
					   oz.viewer.controller.ReportController viewerContext,
					   StringMap borderStyles,
					   ObjectList fontIds,
					   StringMap docStyles,
					   ObjectList footnotes,
					   PageItem canvas,
					   boolean bRotated,
					   boolean bContinued,
					   boolean bContinuedAgain,
					   boolean bLandscape,
					   ObjectList extraShape) {

	 // All shared tables are stored first, because writePageBody, called last, reads them.
	 exportOptions = exportItem;
	 out = oTextBuffer;
	 shapes = oShapes;
	 document = docItem;
	 faceIndex = fontDict;
	 charShapes = phaseOneOutPut;
	 context = shapeIds;
	 lastImage = fontSizes;
	 counters = stringCounters;
	 this.viewerContext = viewerContext;
	 fontsEnabled = false;
	 borderFillIds = borderStyles;
	 lines = fontIds;
	 bodySink = docStyles;
	 footnoteList = footnotes;
	 this.canvas = canvas;
	 enabled =  bRotated;
	 lastSectionOnly = bContinued;
	 keepHeaderFooter = bContinuedAgain;
	 binItemCount =0;
	 closedTags = 0;
	 // The page manager comes from the viewer's current page, not from the page argument.
	 pageLayout= viewerContext.getCurrentPage().getPageManager();


	  // With rotation or landscape, one wrapper already counts as open. The closing loop at the
	  // end of writePageBody therefore appends one more closing pair than this page itself opened.
	  if( (enabled == true) || (bLandscape == true)) {
		openedTags = 1;
	  }else openedTags =0;

	 // A non-empty border-fill list means earlier tables exist, so the list must appear in the
	 // head even if this page has none.
	 if( fontIds.count() > 0) {
	 	fontsEnabled = true;
	 }

	 // Top margin in hundredths, e.g. 56.7 becomes 5670. maxBottom starts at the same value, so
	 // the first table is measured from the top margin.
	 pageTop = OZ.roundToLong(canvas.getBounds().top * 100.0);
	 maxBottom = pageTop;
	 originX = 0;
	 originY = 0;

	 // The image size cache lives only as long as this exporter.
	 docInfo = new StringMap();

	  // Construction does the work: the page body is already in out when the constructor returns.
	  writePageBody(page, bLandscape, extraShape);
  }


  /**
   * Writes the shapes of the page into the output; header, footer and body
   * sections are collected separately and written together at the end.
   */
  public void writePageBody(ReportPage page, boolean forceCharShapes, ObjectList shapeParameter) {

	   // A renderer without graphics, built from the document settings, serves the text layout and
	   // measuring done by the writers below.
	   oz.client.canvas.PageRenderer pageRenderer =
		  new oz.client.canvas.PageRenderer(null,
					   page.document.settings.properties,
					   false,
					   page.document.settings.getLayoutMode(),
					   page.document.settings.styleMask,
					   page.document.settings.getRowHeight());

	  ShapeComponent shapeComponent = null;

	  // Stays -1 when the page has no items. The final closing loop compares it with 56, the table
	  // type, and so reads the type of the last item.
	  int shapeTypeCode = -1;

	  // Items written on this page, in order: printable shapes, table regions built from cells,
	  // and the caller's extra shapes.
	  ObjectList pageItems = new ObjectList(ShapeComponent.class);

	  // The five base character shapes are seeded only before the first item of the whole export,
	  // and only when enabled is set.
	  if ((0 == counters.rows) && (enabled == true) ) {
		 initCharShapes();
	  }

	  ObjectList pageShapes = page.getItems();
	  // Table regions built by addItem, keyed by the string of their region id.
	  StringMap lookupTable = new StringMap();

	  int shapeCount = pageShapes.size();
          hasHeader = false;
          hasFooter = false;
	  // Header and footer handling applies only when the rotated option is set, and is turned off
	  // below if the page has neither.
	  boolean isFlowingSection = exportOptions.getRotated();
          headerHeight = 0;
          footerHeight = 0;
	  // First pass, measuring the header and footer bands. A header shape with top 20 and height
	  // 30 under a top margin of 15 gives a header height of 35. A footer shape at top 780 on an
	  // 842-high page with bottom margin 20 gives 42.
	  for (int i=0; i<shapeCount; i++) {
		 shapeComponent = (ShapeComponent)  pageShapes.get(i);

		 // Non-printable shapes and shapes hidden by isShownIn are left out of both passes.
		 if(!shapeComponent.isNoPrint() && isShownIn(shapeComponent, exportOptions)) { //skip non-printable

			int nSectionType = shapeComponent.getSectionKind();

                        if(isFlowingSection) {
                           if(nSectionType == 1) { // header
                             hasHeader = true;
                             headerHeight = OZ.maxDouble( (shapeComponent.getTop() +
                                 shapeComponent.getHeight() -
                                 (page.getLayout().getMargins().top)), headerHeight);
                           }else if(nSectionType == 9) { // footer
                             hasFooter = true;
                             footerHeight = OZ.maxDouble( (page.getLayout()
                                 .getPositionCopy().height - shapeComponent.getTop() -
                                 (page.getLayout().getMargins().bottom)), footerHeight);
                           }
                        }

		 }
	  }

          // Without any header or footer shape the page is treated as non-flowing: origins stay 0
          // and no header or footer blocks are built.
          if (!hasHeader && !hasFooter) {
              isFlowingSection = false;
          }

          //create empty header and footer if non-existent
          if(!hasHeader && !hasFooter && keepHeaderFooter) {
             StringBuilder sb = new StringBuilder();
             
             sb.append("<HEADER ApplyPageType=\"Both\" TextWidth=\"30\" TextHeight=\"30\"><PARALIST>\n");
             sb.append("<P><TEXT></TEXT></P>");
             String headerNode = sb.toString();
             headerNode += "</PARALIST></HEADER>";
             
             sb = new StringBuilder();
             sb.append("<FOOTER ApplyPageType=\"Both\" TextWidth=\"30\" TextHeight=\"30\"><PARALIST>\n");
             sb.append("<P><TEXT></TEXT></P>");
             String footerNode = sb.toString();
             footerNode += "</PARALIST></FOOTER>";
             
             footerNode += headerNode;
             out.append2(footerNode);
          }

	  // Second pass, building the item list in page order.
	  for (int i=0; i<shapeCount; i++) {
		 shapeComponent = (ShapeComponent)  pageShapes.get(i);

		 if(!shapeComponent.isNoPrint() && isShownIn(shapeComponent, exportOptions)) { //skip non-printable
                       // A cell with a border style is added through addItem only when the
                       // options are movable. All other printable shapes go into the list in their
                       // page order.
                       if(shapeComponent instanceof CellShape ) {
                            
                            ShapeBounds bounds = ( (CellShape) shapeComponent).getBorderStyle();
                            if(bounds != null && exportOptions.getVisible() ) {
                               boolean isFixed = exportOptions.getMovable();
                               if(isFixed) {
                                 addItem(lookupTable, pageItems,
                                     page, new ShapeBounds(bounds) , (CellShape) shapeComponent);                   
                               }
                           } else {
                               pageItems.add(shapeComponent);
                           }
                         }else {
                           pageItems.add(shapeComponent);
                       }
		  }
	  }

          // Extra shapes from the caller are added only when the options are not movable.
          if(exportOptions.getMovable() == false) {
              for(int i =0; i< shapeParameter.size(); i++) {
                 pageItems.add((ShapeComponent) shapeParameter.get(i));
              }
          }

		// previousShapeWasText is 1 after a table or a closed wrapper. nextTextItemCount is the
		// item index at which a new wrapper paragraph starts, and header or body items move it on.
		int previousShapeWasText = 0;
                int fullPageTextRow = 1;
                int inBodySection = 0;
                int nextTextItemCount = 0;

                // -1 means no header or footer block is open; it becomes 0 at the first shape of a
                // block.
                int nHeaderFooterCount = -1;
                // Header and footer markup is collected apart from out and assembled at the end.
                // margin_str holds body text written before the footer, and b_text the body
                // section.
                oz.util.TextBuffer footer_str = new oz.util.TextBuffer();
                oz.util.TextBuffer header_str = new oz.util.TextBuffer();
                oz.util.TextBuffer margin_str = new oz.util.TextBuffer();
                oz.util.TextBuffer b_text = new oz.util.TextBuffer(); //create buffers for headers and footers

          // Only movable mode has regions built by addItem, so only then are they merged into
          // tables.
          if(exportOptions.getMovable()) {
                  layoutBoxes(lookupTable, pageItems);
          }

             // Merging removes absorbed regions from pageItems, so the count is read again.
             shapeCount = pageItems.size();

		for (int i = 0; i < shapeCount; i++)  {
		// Counts every item across the whole export, including body items that are skipped later.
		counters.rows =  counters.rows + 1;
		shapeComponent = (ShapeComponent)  pageItems.get(i);

		shapeTypeCode = shapeComponent.getTypeCode();

                // Secondary classes 7 and 8 are cell-like shapes, so both are cast to CellShape
                // for the checks that follow.
                int inumber = ShapeTypes.classifySecondary(shapeTypeCode);

		CellShape textShape =null;
                if(inumber == 7 ) {
                   textShape = (CellShape) shapeComponent;
                } else if (inumber == 8) {
                    textShape = (CellShape) shapeComponent;
                }

		int nSectionType = shapeComponent.getSectionKind();

                // Only header (1) and footer (9) shapes of a flowing section are in flow mode.
                // keepHeaderFooter is set so later pages also keep a header and footer.
                if(isFlowingSection && (nSectionType == 1 || nSectionType == 9)) {
                    flowMode = true;
                    keepHeaderFooter = true;
                } else {
                    flowMode = false;
                }

                boolean isPageField = false;

		// Page-number fields (mode 3) are flagged only inside headers and footers, and are passed
		// on to writeShapeDetail.
		if (flowMode && (textShape !=null) ) {
                    if(textShape.getMode() == 3 ) {
                         if(textShape.getFieldName().equals("Total_Page") ||
                            textShape.getFieldName().equals("Total_Page") ||
                            textShape.getFieldName().equals("Page_Of_Total")) {
                           isPageField = true;
                         }

                    }
                }

		// With the flipped option, body-section shapes (101) are counted and, when enabled is
		// false, skipped entirely. The first non-body shape at index nextTextItemCount resets
		// pageTop and maxBottom to the top margin.
		if(exportOptions.getFlipped()) {
			if(nSectionType == 101 ) {  // body section
                         inBodySection = 1;
                         nextTextItemCount++;
                         if(!enabled) {
                              // continue skips the writers and every buffer move below for this
                              // item.
                              continue;
                         }
                       }else  {
                          if(inBodySection != 0 && i ==nextTextItemCount) {
                                pageTop = OZ.roundToLong(canvas.getBounds().top * 100.0);
				maxBottom = pageTop;
                          }
			  inBodySection = 0;
                       }
		}

                // Each header shape moves the paragraph start index on by one, so the body wrapper
                // opens after the header items.
                if (exportOptions.getDashed()) {

                     if(flowMode && nSectionType == 1) {

                         nextTextItemCount++;

                     }
                }

                // Decides which wrapper opens before this item. On a rotated page at the start
                // index nothing opens. On a non-flowing, non-rotated page a plain wrapper opens at
                // the start index, unless the item is a table or forceCharShapes is set. After a
                // table or closed wrapper, a wrapper opens: plain at the start index, and with
                // character shape 4 elsewhere.
                if (exportOptions.getDashed()) {
                   if(enabled && i == nextTextItemCount) {

                         fullPageTextRow = 1;
                    }else if(!isFlowingSection && !enabled && i ==nextTextItemCount && shapeTypeCode != 56) {
                                if(!forceCharShapes) {
                                    openedTags++;
                                    out.append2("<P>\n<TEXT>\n");

                                }
			
                    }else if(previousShapeWasText !=0 && flowMode==false) {
                        if(i == nextTextItemCount)
                        {
                            openedTags++;
                             out.append2("<P>\n<TEXT>\n");
                        } else {
                            openedTags++;
                            out.append2("<P>\n<TEXT CharShape=\"4\">\n");
                        }
                        fullPageTextRow = 1;

                    }

                }

                // In flow mode the first shape of a block opens its HEADER or FOOTER element. For
                // a footer, the body text written so far moves to margin_str first, so the footer
                // starts in an empty out.
                if(flowMode) {
                    nHeaderFooterCount++;

                    if(nHeaderFooterCount == 0) {
                        // nWidth is the left bound minus the right bound, truncated, and TextWidth
                        // is (page width − nWidth) × 100. With width 595, left 30 and right 30,
                        // nWidth is 0 and TextWidth is 59500.
                        int nWidth = (int) canvas.getBounds().left - (int) canvas.getBounds().right;
                        String margin_str1 = "";
                        if(nSectionType == 1 ) {
                            margin_str1 = "<HEADER ApplyPageType=\"Both\" TextWidth=\"";
                        } else if(nSectionType == 9) {
                            margin_str.append2(this.out.toString());
                            this.out.setLength(0);
                            margin_str1 = "<FOOTER ApplyPageType=\"Both\" TextWidth=\"";
                            
                        }
                                
                        margin_str1 += NumberUtil.doubleToIntString((double) OZ.roundToLong((canvas.getPositionCopy().width - nWidth) * 100.0));
                        margin_str1 +=  "\" TextHeight=\"";
                        // TextHeight is the top bound, written without the ×100 scaling used for
                        // TextWidth.
                        margin_str1 +=  NumberUtil.doubleToIntString(canvas.getBounds().top);
                        margin_str1 +=  "\">";
                        this.out.append2(margin_str1);
                        this.out.append2("<PARALIST>\n");
                        this.out.append2("<P><TEXT>\n");
                        openedTags++;
                    }
                    // Positions inside the block become relative to the left margin, and to the
                    // header top or to the footer band, whose top is the page height minus
                    // footerHeight.
                    originX  = canvas.getBounds().left;
                    if(nSectionType == 9) {
                       originY = canvas.getPositionCopy().height - footerHeight  ;
                    } else {
                       originY = canvas.getBounds().top ;
                    }

                }else {
                     // Outside headers and footers, positions stay absolute on the page.
                     originX = 0;
                     originY = 0;
                }
				 
         // Cell shapes are written by kind: 1 as a text rectangle through writeShapeDetail, 8 as
         // laid-out rich text, 2 as a picture unless pictures are hidden, and anything else as a
         // rendered bitmap.
         if (inumber == 7) {
                        int imode = textShape.getKind();

                         if (1 == imode) {
                               counters.cells += 1;
								writeShapeDetail(pageRenderer, textShape, page, isPageField);

				} else if (8 == imode) {
				
                                    counters.cells += 1;
                                    writeRectangle(pageRenderer, textShape, page);
				} else if(2 == imode && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}
				else {
                                    insertPicture(shapeComponent);
				}


		}else if(inumber == 8) {

                          // A type-82 control with a non-empty label2 is treated as a picture
                          // cell, not as text.
                          boolean isGroupedCell = false;

                         if( (shapeTypeCode  == 82 ) && (OZ.isNullOrEmptyText(((ShapeControl) textShape).getLabel2())==false) ) {
                             isGroupedCell = true;
                         }
                       // These control types, and types 82 or 57 without label2, are written like
                       // plain cells. A positive extra width then adds the control's icon as a
                       // separate picture.
                       if( ((shapeTypeCode == 82 || shapeTypeCode == 57) && OZ.isNullOrEmptyText(((ShapeControl) textShape).getLabel2()))
                               || shapeTypeCode == 58
                               || shapeTypeCode == 89
                               || shapeTypeCode == 51
                               || shapeTypeCode == 54
                               || shapeTypeCode == 87
                               || shapeTypeCode == 88 ) {

			int imode = textShape.getKind();
                       if (1 == imode) {
                               counters.cells += 1;
						 writeShapeDetail(pageRenderer, textShape, page, isPageField );
			 } else if (8 == imode) {
                                   counters.cells += 1;
                                   writeRectangle(pageRenderer, textShape, page);
			} else if((2 == imode) && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}
				else {
                                   insertPicture(shapeComponent);
				}

                       if( ((ShapeControl) textShape).getExtraWidth() > 0.0 ) {
                           writePictureTag(shapeComponent);
                       }

                       } else if (shapeTypeCode == 52 || shapeTypeCode == 53
                               || shapeTypeCode == 59 || shapeTypeCode == 60) {
                             		// Check boxes, radio buttons and types 59 and 60 write their
                             		// text first. Then a style-2 check box or layout-2 radio
                             		// button draws a filled ellipse only when it is checked or
                             		// selected, and the others get their icon picture.
                             		int imode = textShape.getKind();

                         if (1 == imode) {
                               counters.cells += 1;
								writeShapeDetail(pageRenderer, textShape, page, isPageField);

				} else if (8 == imode) {

                                    counters.cells += 1;
                                    writeRectangle(pageRenderer, textShape, page);
				}  else if((2 == imode) && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}

				else {
                                    insertPicture(shapeComponent);
				}

                          if( (shapeTypeCode == 53) && (((CheckBox) textShape).getStyle() == 2)) {
                               if(((CheckBox) textShape).initDefaults()) {
                                  writeEllipse(textShape, shapeTypeCode);
                               }
                          } else if( (shapeTypeCode == 52) && (((RadioButton) textShape).getLayoutMode() == 2)) {
                                if(((RadioButton) textShape).isSelected()) {
                                   writeEllipse(textShape, shapeTypeCode);
                                }
                          } else {
                             writePictureTag(shapeComponent);
                          }

                       } else if (shapeTypeCode == 55) {
                           // Type 55 is either a picture plus its icon, or a one-line text frame
                           // plus its icon through exportWithOffset.
                           if(2 == textShape.getKind()) {
                               writePictureShape(textShape);
                               writePictureTag(shapeComponent);
                           } else {
                               exportWithOffset(pageRenderer, shapeComponent, page);
                           }
                       } else if(isGroupedCell && (exportOptions.getHidden()== false)) {
                           writePictureShape(textShape);
                       } else {
                           // Any other control becomes a rendered bitmap. A grouped picture cell,
                           // handled just above, is written as a picture while pictures are shown.
                           insertPicture(shapeComponent);
                       }
                                       
		   }else if(shapeTypeCode == 23
				|| shapeTypeCode == 83 )     {
                           // Types 23 and 83 are rounded rectangles, 25 and 85 lines, 49 and 86
                           // arrows, and 24 and 84 ellipses; each writer uses the current origin.
                           writeRectangle((ArcShape) pageItems.get(i));
                   }else if (shapeTypeCode == 25
				|| shapeTypeCode == 85 )      {
                              LineShape lineFrame = (LineShape) pageItems.get(i);
                              writeLine(lineFrame);
                        } else if (shapeTypeCode == 49
				|| shapeTypeCode == 86) {
                                ArrowLine arrowFrame = (ArrowLine) pageItems.get(i);
                               writeArrowLine(arrowFrame);                           
			} else if(shapeTypeCode == 24 || shapeTypeCode  == 84) {
                              BoxShape boxFrame = (BoxShape) pageItems.get(i);
                              writeDrawingBlock(boxFrame);
                        }else if (shapeTypeCode == 56) { // table
				
                                      // Tables. In a header or footer the table goes straight into
                                      // the block. Elsewhere, in dashed mode, it gets its own
                                      // wrapper with character shape 4, any open text wrapper is
                                      // closed first, and the table's wrapper closes right after
                                      // it.
                                      ShapeRegion frame = (ShapeRegion) pageItems.get(i);
                                        if(flowMode) {
                                           fullPageTextRow = 0;
                                           writeTable(pageRenderer,  frame,  page);

                                        }else {
                                        if(exportOptions.getDashed()) {
                                            if(previousShapeWasText == 0 && i != nextTextItemCount) {
                                                if(fullPageTextRow != 0) {
                                                    closedTags++;
                                                    out.append2("</TEXT>\n</P>\n");
                                                }
                                                openedTags++;
                                                out.append2("<P>\n<TEXT CharShape=\"4\">\n");
                                            } else if(!isFlowingSection && !enabled && i == nextTextItemCount && !forceCharShapes) {
                                                openedTags++;
                                                out.append2("<P>\n<TEXT>\n");
                                            }
                                        }
                                          fullPageTextRow = 0;
                                          writeTable(pageRenderer,  frame,  page);
                                          if(exportOptions.getDashed()) {
                                               closedTags++;
                                               out.append2("</TEXT>\n</P>\n");
                                          }
                                           // Marks that the last thing written closed its wrapper,
                                           // so the next text item opens a new one.
                                           previousShapeWasText = 1;
                                        }

		} else {
                                     insertPicture(shapeComponent);
                               }

                // One-item look-ahead; it is null for the last item, and every use below checks
                // the index before reading it.
                ShapeComponent nextShape = null;

                if( i < shapeCount - 1) {
                     nextShape = (ShapeComponent) pageItems.get(i+1);
                }

                if(isFlowingSection) {

                    if(flowMode) {
                        // A header or footer block closes at the last item, before an item outside
                        // headers and footers, or when a header is directly followed by a footer
                        // and no body text is saved yet. Its markup then moves from out to
                        // header_str or footer_str.
                        if(i == shapeCount -1 || (nextShape!=null && ((nextShape.getSectionKind()!= 1) && (nextShape.getSectionKind() != 9))) ||
                                (margin_str.toString().length() ==0 && (shapeComponent.getSectionKind() == 1) &&
                                (nextShape.getSectionKind() == 9)) ) {
                             closedTags++;
                             out.append2("</TEXT></P>\n");
                             if(nSectionType == 1) {
                                 out.append2("</PARALIST></HEADER>\n");
                                 // Reset so that the next header shape opens a new block.
                                 nHeaderFooterCount = -1;
                                 header_str.append2(this.out.toString());
                                 this.out.setLength(0);
                             }else if(nSectionType == 9) {
                                 out.append2("</PARALIST></FOOTER>\n");
                                 footer_str.append2(this.out.toString());
                                 this.out.setLength(0);
                             }

                        }
                    } else {
                        // Outside blocks, in dashed mode and with no block open, a text wrapper
                        // closes before the first footer shape. It also closes at the last
                        // non-table item of a page that has a footer. nextShape is read only after
                        // the index check passed.
                        if( ( (exportOptions.getDashed()==true) && (i < shapeCount - 1) && (nHeaderFooterCount ==-1) && (shapeTypeCode  != 56) &&
                           (nextShape.getSectionKind() == 9) ) ||
                           ((inBodySection == 0) && (i == shapeCount - 1) && (shapeTypeCode  != 56) && hasFooter)) {
                          closedTags++;
                          out.append2("</TEXT></P>\n");
                          previousShapeWasText = 1;
                        }


                    }
                    // At the last item outside the body section, the remaining out text is saved
                    // as margin_str if nothing was saved there yet.
                    if((inBodySection == 0) && (i == shapeCount - 1) && OZ.isNullOrEmptyText(margin_str.toString())) {
                          margin_str.append2(this.out.toString());
                          this.out.setLength(0);
                    }
                }

                // Closes the open wrapper at the last item when previousShapeWasText is 0. The
                // check below covers the other case for non-table items. Both leave the wrapper
                // open when the last item is a body item and every item was counted as body text.
                if(exportOptions.getDashed()) {
                    if((previousShapeWasText ==0)  && (i == shapeCount - 1) && ( (inBodySection == 0 || (nextTextItemCount != shapeCount)))) {
                     closedTags++;
                     out.append2("</TEXT>\n</P>\n");
                     fullPageTextRow = 0;
                    }

                    // Non-table items clear previousShapeWasText after the closing check, so a
                    // table's flag only lasts into the next item.
                    if(shapeTypeCode  != 56) {
                        if( (previousShapeWasText != 0)  && (i == shapeCount - 1) && ((inBodySection == 0 || (nextTextItemCount != shapeCount)) )) {
                         closedTags++;
                         this.out.append2("</TEXT>\n</P>\n");

                        }
                        previousShapeWasText = 0;

                    }
                }

                // When the body section ends and the options are not flipped, the body markup
                // moves to b_text. In dashed mode a text wrapper is closed first if a table
                // follows.
                if( (exportOptions.getFlipped()== false) &&
                    isFlowingSection  && (nSectionType == 101) && (i < shapeCount - 1) &&
                       nextShape.getSectionKind() != 101 ) {
                    if(exportOptions.getDashed()==true) {
                       if((shapeTypeCode  != 56) && (nextShape.getTypeCode() == 56)) {
                           closedTags++;
                           this.out.append2("</TEXT>\n</P>\n");
                       }
                    }
                    b_text.append2(this.out.toString());
                    this.out.setLength(0);

                }

                // Body-section markup moves to buffer after every body item, so out holds only
                // non-body text.
                if(inBodySection != 0) {
                       String bodyText = this.out.toString();
                       buffer.append2(bodyText);
                       this.out.setLength(0);
                }

	} //end loop through shapes


          // Assembles a flowing page: an optional page-break paragraph, then the footer, the
          // header, the body, and the saved margin text, in that order. The result replaces out,
          // and closedTags is lowered by one when anything was assembled.
          if(isFlowingSection) {
            String final_str = "";

            if(enabled == false && (forceCharShapes== false) ) {
               openedTags++;
               final_str += "<P PageBreak=\"true\">\n<TEXT>\n";
            }

            if(OZ.isNullOrEmptyText(footer_str.toString()) == false) {
               final_str +=  footer_str.toString();
            }


            if(OZ.isNullOrEmptyText(header_str.toString()) == false) {
               final_str +=  header_str.toString();
            }

            if(OZ.isNullOrEmptyText(b_text.toString()) == false) {
               final_str += b_text.toString();
            }


            if(OZ.isNullOrEmptyText(margin_str.toString()) == false) {
               final_str +=  margin_str.toString();
            }

            if(OZ.isNullOrEmptyText(final_str) == false) {
               closedTags--;
               this.out.setLength(0);
                out.append2(final_str);

            }
        } else if (( exportOptions.getFlipped()) && (OZ.isNullOrEmptyText(margin_str.toString())) && (nextTextItemCount == shapeCount) ){
               // On a flipped page where every item was body text and no margin text was saved,
               // one closing pair is written.
               closedTags++;
                out.append2("</TEXT>\n</P>\n");
        }


        // Closes every wrapper still open, one closing pair per unmatched opening, unless the last
        // item was a table, which closed its own wrapper.
        if(exportOptions.getDashed() && shapeTypeCode  != 56) {
            while( openedTags > closedTags ) {

                out.append2("</TEXT>\n</P>\n");
                closedTags++;
            }
        }

 }

  /**
   * Begins section 0 and writes its page definition, margins and note settings. headerHeight and
   * footerHeight come from the last writePageBody, so that must run first. Unlike writeSection,
   * this method does not append the closing SECDEF.
   */
  public void writePageSetup(oz.util.TextBuffer out, oz.client.Dimensions size, int paperSize) {
	  out.append2("<BODY><SECTION Id=\"0\"><P><TEXT><SECDEF SpaceColumns=\"1134\" TabStop=\"2600\" OutlineShape=\"1\"><STARTNUMBER PageStartsOn=\"Both\" Page=\"0\" Figure=\"0\" Table=\"0\" Equation=\"0\"/>\n"); //write body text and basic settings
	  out.append2("<HIDE Header=\"false\" Footer=\"false\" MasterPage=\"false\" Border=\"false\" Fill=\"false\" PageNumPos=\"false\" EmptyLine=\"false\"/>\n");

          out.append2("<PAGEDEF Landscape=\"");

           double nWidth = size.width;
           double nHeight =  size.height;

           String text_size = "";
           String text_size_2 = "";

           // A paper name from the options overrides the paperSize argument. The name can match
           // only one of these checks.
           if(OZ.compareIgnoreCase(exportOptions.getText(), "A4") == 0) {
                paperSize = 1;
           }

           if(OZ.compareIgnoreCase(exportOptions.getText(), "A3") == 0) {
                paperSize = 2;
           }

           if(OZ.compareIgnoreCase(exportOptions.getText(),  "A5") == 0) {
                paperSize = 5;
           }

           if(OZ.compareIgnoreCase(exportOptions.getText(), "B5") == 0) {
                paperSize = 4;
           }

           if(OZ.compareIgnoreCase(exportOptions.getText(), "LETTER") == 0) {
                paperSize = 6;
           }

           if(OZ.compareIgnoreCase(exportOptions.getText(), "LEGAL") == 0) {
                paperSize = 8;
           }


            // Known papers use fixed sizes in hundredths of a point; A4 is 595.28 × 841.88 points,
            // written as 59528 and 84188.
            if(paperSize == 1 ) {//A4
                text_size =  "59528";
                text_size_2 =  "84188";
          } else if(paperSize == 2 ) {//A3
                text_size =  "84188";
                text_size_2 =  "119052";
          } else if(paperSize == 5 ) {//A5
                text_size =  "41976";
                text_size_2 =  "59528";
            } else if(paperSize == 4 ) { //B5
                text_size  = "51592";
                text_size_2 =  "72852";
            } else if (paperSize == 6) { // LETTER 8.5 x 11
                text_size =  "61200";
                text_size_2 =  "79200";

            } else if (paperSize == 8) { // LEGAL 8.5 x 14
                text_size =  "61200";
                text_size_2 =  "100800";

            } else if(nWidth > nHeight) { // the shorter side is written as the width
                // Other sizes take the shorter side as Width, so the definition is always
                // portrait-shaped and the Landscape attribute carries the orientation. A page 842
                // by 595 gives Width 59500 and Height 84200.
                text_size = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nHeight * 100.0));
                text_size_2 = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nWidth * 100.0));
            } else {
                text_size = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nWidth * 100.0));
                text_size_2 = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nHeight * 100.0));
            }

         // A description option of "landscape" or "portrait" sets the flag; otherwise a page wider
         // than it is tall is landscape.
         if(OZ.compareIgnoreCase(exportOptions.getDescription(), "landscape") == 0) {
                out.append( "1\" ");
          }else if(OZ.compareIgnoreCase(exportOptions.getDescription(), "portrait") == 0) {
                out.append( "0\" ");
          }else if(nWidth > nHeight) {
                out.append( "1\" ");
          }else  {
                out.append( "0\" ");
          }

         text_size = "Width=\"" +  text_size;
         text_size += "\" Height=\"";
         text_size += text_size_2;

         out.append2(text_size + "\" GutterType=\"LeftOnly\">");

	  // Margins come from the canvas bounds times 100, and negative values are clamped to 0.
	  String margins = "<PAGEMARGIN Left=\"";
            int vl = (int) OZ.roundToLong(canvas.getBounds().left * 100.0);
            if(vl < 0) {
                vl = 0;
            }

	    margins += NumberUtil.intToString(vl);
	    margins += "\" Right=\"";
          vl= (int) OZ.roundToLong(canvas.getBounds().right * 100.0);
          if(vl < 0) {
                vl = 0;
            }


	    margins += NumberUtil.intToString(vl);
	    margins += "\" Top=\"";
            vl= (int) OZ.roundToLong(canvas.getBounds().top * 100.0);
            if(vl < 0) {
                vl = 0;
            }

	  margins += NumberUtil.intToString(vl);
	  margins += "\" Bottom=\"";

            vl= (int) OZ.roundToLong(canvas.getBounds().bottom * 100.0);

            if(vl < 0) {
                vl = 0;
            }
	  margins += NumberUtil.intToString(vl);

	  margins += "\" Header=\"";

            // The Header and Footer margins use the band heights measured in writePageBody.
            vl= (int) OZ.roundToLong(headerHeight * 100.0);
            if(vl < 0) {
                vl = 0;
            }
	  margins += NumberUtil.intToString(vl);
	  margins += "\" Footer=\"";
            vl= (int) OZ.roundToLong(footerHeight * 100.0);
            if(vl < 0) {
                vl = 0;
            }
	  margins += NumberUtil.intToString(vl);

    out.append2(margins + "\" Gutter=\"0\"/>\n");
    out.append2("</PAGEDEF>\n");
    // The footnote, endnote and page border settings are fixed text.
    out.append2("<FOOTNOTESHAPE><AUTONUMFORMAT Type=\"Digit\" SuffixChar=\")\" Superscript=\"false\"/>\n");
    out.append2("<NOTELINE Length=\"5cm\" Type=\"Solid\" Width=\"0.1mm\" Color=\"0\"/>\n");
    out.append2("<NOTESPACING AboveLine=\"567\" BelowLine=\"567\" BetweenNotes=\"850\"/>\n");
    out.append2("<NOTENUMBERING Type=\"Continuous\"/>\n");
    out.append2("<NOTEPLACEMENT Place=\"EachColumn\" BeneathText=\"false\"/>\n");
    out.append2("</FOOTNOTESHAPE>\n");
    out.append2("<ENDNOTESHAPE><AUTONUMFORMAT Type=\"Digit\" SuffixChar=\")\" Superscript=\"false\"/>\n");
    out.append2("<NOTELINE Length=\"5cm\" Type=\"Solid\" Width=\"0.1mm\" Color=\"0\"/>\n");
    out.append2("<NOTESPACING AboveLine=\"567\" BelowLine=\"567\" BetweenNotes=\"850\"/>\n");
    out.append2("<NOTENUMBERING Type=\"Continuous\"/>\n");
    out.append2("<NOTEPLACEMENT Place=\"EndOfDocument\" BeneathText=\"false\"/>\n");
    out.append2("</ENDNOTESHAPE>\n");
    out.append2("<PAGEBORDERFILL Type=\"Both\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    out.append2("</PAGEBORDERFILL>\n");
    out.append2("<PAGEBORDERFILL Type=\"Even\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    out.append2("</PAGEBORDERFILL>\n");
    out.append2("<PAGEBORDERFILL Type=\"Odd\" BorferFill=\"0\" TextBorder=\"true\" HeaderInside=\"false\" FooterInside=\"false\" FillArea=\"Paper\"><PAGEOFFSET Left=\"1417\" Right=\"1417\" Top=\"1417\" Bottom=\"1417\"/>\n");
    out.append2("</PAGEBORDERFILL>\n");
}

  /**
   * <li>section definition.
   * Sizes and margins are written in hundredths of the page unit.
   */
  public void writeSection(TextBuffer buf, Dimensions dim, int pageType, int sectionId, int columns) {
    // Closes the open section and starts a new one with its own page definition. Unlike
    // writePageSetup, the Right margin is always 0, orientation comes only from width against
    // height, and SECDEF is closed at the end.
    buf.append("</SECTION>\n<SECTION Id=\"");
    buf.append(NumberUtil.intToString(sectionId));
    buf.append("\"><P><TEXT><SECDEF SpaceColumns=\"1134\" TabStop=\"8000\" OutlineShape=\"1\"><STARTNUMBER PageStartsOn=\"Both\" Page=\"0\" Figure=\"0\" Table=\"0\" Equation=\"0\"/>\n");
    buf.append("<HIDE Header=\"false\" Footer=\"false\" MasterPage=\"false\" Border=\"false\" Fill=\"false\" PageNumPos=\"false\" EmptyLine=\"false\"/>\n");
    buf.append("<PAGEDEF Landscape=\"");

    String pageWidth = "";
    String pageHeight = "";
    double defaultWidth = dim.width;
    double defaultHeight = dim.height;
    // Page types use the same paper codes as writePageSetup, with sizes in hundredths. Unknown
    // types use the given size with the shorter side first.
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
      if (defaultWidth > defaultHeight) {
        pageWidth = NumberUtil.doubleToIntString(OZ.roundToLong(defaultHeight * 100.0));
        pageHeight = NumberUtil.doubleToIntString(OZ.roundToLong(defaultWidth * 100.0));
      } else {
        pageWidth = NumberUtil.doubleToIntString(OZ.roundToLong(defaultWidth * 100.0));
        pageHeight = NumberUtil.doubleToIntString(OZ.roundToLong(defaultHeight * 100.0));
      }
    }

    if (defaultWidth > defaultHeight)
      buf.append("1\" ");
    else
      buf.append("0\" ");
    buf.append("Width=\"" + pageWidth + "\" Height=\"" + pageHeight + "\" GutterType=\"LeftOnly\">");
    // Margins are clamped at 0, as in writePageSetup.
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
    // Holds the position of the last dot while extensions are read, and later the number of
    // language groups.
    int max = 0;

    // The buffer is cleared, so the head must be written before anything else is appended to it.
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
    // The binary data list is written only when the table holds items. Its Count is the table's
    // counter, not the number of BINITEMs built below.
    if (this.context.counter > 0) {
      String name;
      String ext;
      String filter;
      int id;

      buf.append("<BINDATALIST Count=\"" + NumberUtil.intToString(this.context.counter));
      buf.append("\">\n");

      //each source file
      IndexedStrings items = new IndexedStrings();
      for (final Map.Entry pair : (Set<Map.Entry>) context.pathIds.entrySet()) {
        name = (String) pair.getKey();
        id = ((Integer) pair.getValue()).intValue();
        ext = "";
        // A data URI takes its Format from the media subtype, so "data:image/png;base64,..." gives
        // "png". The URI must have a ';' after the subtype, because indexOf finds the end of the
        // substring.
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
          // A data URI whose subtype is not in the list is given "tmp".
          if (OZ.isNullOrEmptyText(ext)) {
            ext = "tmp";
          }
        } else {
          // A path takes the text after its last dot. If that is not a listed extension, Format is
          // left empty.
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
      RepositoryAgent reference = this.pageLayout.document.getRepositoryAgent();
      // Alternate items are resolved through the repository agent first. The resolved name decides
      // the data-URI case, and the resolved file name supplies the extension.
      for (final Map.Entry pair : (Set<Map.Entry>) context.altIds.entrySet()) {
        name = (String) pair.getKey();
        id = ((Integer) pair.getValue()).intValue();
        ResourcePath path = new ResourcePath();
        StringRef source = new StringRef(name);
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
      // Manifest entries use their version as the item id and their media type as Format, without
      // checking the list. Because items are keyed by id, an id seen twice keeps the BINITEM built
      // last.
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
        // Writes the BINITEMs in the order the IndexedStrings values come back.
        buf.append(item);
      }

      buf.append("</BINDATALIST>\n");
    }

    // The same face list is written once for each of the seven language groups.
    buf.append("<FACENAMELIST>");
    String face = "";
    max = 7;
    String[] coders = {"Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User"};

    int count = this.faceIndex.size();
    // Inverts faceIndex into an array. A face id outside 0..count-1 would fail here, so styleId
    // must keep the ids dense.
    String[] faces = new String[count];
    for (final Map.Entry pair : (Set<Map.Entry>) faceIndex.entrySet()) {
      faces[((Integer) pair.getValue()).intValue()] = (String) pair.getKey();
    }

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
        // typeInfoXml also closes the FONT element opened here.
        buf.append(this.typeInfoXml());

      }
      buf.append("</FONTFACE>\n");
    }
    buf.append("</FACENAMELIST>\n");

    //border  fill list
    Object decl = null;
    // Border fills exist only after tables, or when the caller passed a non-empty list.
    if (fontsEnabled) {
      writeBorderFills(buf);
    }

    //char shape list
    String id = "<CHARSHAPELIST Count=\""
                + NumberUtil.intToString(this.charShapes.size());
    // Count is the number of keys in charShapes.
    buf.append(id + "\">\n");

    writeCharShapes(buf);

    // Tab, numbering, paragraph-shape and style lists follow. writeStyleList also closes
    // MAPPINGTABLE and HEAD, so it must be the last call.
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
    // Returns the collected body-section markup, not out.
    return this.buffer;
  }

  public static boolean isRenderable(final ShapeComponent shape, final int flag) {

    // Non-control shapes are always rendered. For controls, flag 4096 hides them and 4351 shows
    // them; any other flag falls back to the viewer's default display mode, where 4096 hides them.
    if (!ShapeTypes.isControlType(shape.getTypeCode())) {
      return true;
    }
    if (flag == 4096) {
      return false;
    }
    if (flag == 4351) {
      return true;
    }
    if (shape.document.getViewer().getOptions().getExportSettings().getDefaultDisplayMode() == 4096) {
      return false;
    }
    return true;
  }

  public boolean isReady() {
    // True once a header or footer was written on this or an earlier page, or when keeping them
    // was requested at construction.
    return this.keepHeaderFooter;
  }

  /**
   * <li>Text of a shape; a masked text field gives its mask character once per character.
   */
  public static String getShapeText(CellShape shape) {
    String ret = shape.getText();
    // Only masked text fields (type 54) are changed: "abc" with echo character '*' becomes "***",
    // keeping the length but not the text.
    if (shape.getTypeCode() == 54) {
      if (((TextFieldShape) shape).isMasked()) {
        char pref = shape.document.getViewer().peekPendingResult().getFormSettings().getEchoChar();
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
    // JPEG has no alpha, so any image that is not plain RGB is first painted over white;
    // transparent pixels come out white.
    if (src.getColorModel().hasAlpha() || src.getType() != BufferedImage.TYPE_INT_RGB) {
      src = new BufferedImage(rgb.getWidth(), rgb.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = src.createGraphics();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
      g2d.drawImage(rgb, 0, 0, null);
    }
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    try {
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
      ImageWriteParam param1 = writer.getDefaultWriteParam();
      // Mode 2 is ImageWriteParam.MODE_EXPLICIT, which lets the quality factor take effect; the
      // callers here pass 1.0.
      param1.setCompressionMode(2);
      param1.setCompressionQuality(factor);
      // Turning the cache off keeps ImageIO from using temporary files.
      ImageIO.setUseCache(false);
      writer.setOutput(ImageIO.createImageOutputStream(stream));
      writer.write(null, new IIOImage(src, null, null), param1);
      return stream.toByteArray();
    } catch (IOException e) {
      // IOException is rethrown as the unchecked StreamException.
      throw new StreamException(e);
    }
  }

  public static byte[] encodePng(final BufferedImage rgb) {
    ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    try {
      // Writes with the default parameters, so the alpha channel is kept.
      ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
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
    // Whole shape as JPEG at the given resolution, not preview, not inset.
    return renderBytes(shape, ppi, false, false, false, false);
  }

  public static byte[] renderBytes(ShapeComponent shape, int ppi, boolean preview, boolean inset, boolean png) {
    // Same as the full form with accurate set to false.
    return renderBytes(shape, ppi, preview, inset, png, false);
  }

  public static byte[] renderBytes(ShapeComponent shape, int ppi, boolean preview, boolean inset, boolean png, boolean accurate) {
    // png selects PNG with alpha; otherwise the image is JPEG at quality 1.0.
    BufferedImage image = renderImage(shape, ppi, preview, inset, png, accurate);
    if (png) {
      return encodePng(image);
    } else {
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

    // One extra pixel on each axis, unless inset drawing is requested.
    int expansion = 1;
    if (inset) {
      expansion = 0;
    }

    BufferedImage image;
    int offset = 0;
    Rect r = new Rect(0d, 0d, shape.getWidth(), shape.getHeight());
    // Arrow lines use their own bounds. Start arrows 5 and 6 add 4 units to each side length so
    // the round head fits.
    if (shape instanceof ArrowLine) {
      if (((ArrowLine)shape).getStartArrow()==5 || ((ArrowLine)shape).getStartArrow()==6){
        offset=4;
      }
      r = ((ArrowLine)shape).getBounds();
    }

    // The resolution is clamped to 10..1000 dpi, and the scale is dpi over 72.
    if (ppi < 10) {
      ppi = 10;
    }
    if (ppi > 1000) {
      ppi = 1000;
    }
    ratio = ppi / 72f;

    // Near 72 dpi the size is used unscaled. Otherwise 144 dpi and width 100 give round(200) + 1 =
    // 201 pixels.
    if (ratio < 1.01f && ratio > 0.99f) {
      width = OZ.roundToInt((float) r.getWidth()) + OZ.roundToInt((float) expansion);
      height = OZ.roundToInt((float) r.getHeight()) + OZ.roundToInt((float) expansion);

    } else {
      width = OZ.roundToInt((float) (r.getWidth() + offset) * (float) ratio) + expansion;
      height = OZ.roundToInt((float) (r.getHeight() + offset) * (float) ratio) + expansion;
    }

    // Returns null when the shape rounds to no pixels.
    if (width < 1 || height < 1) {
      return null;
    }
    // PNG images are ARGB and left clear; JPEG images are RGB and filled with white.
    image = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);

    if (png) {
      gfx = image.createGraphics();
    } else {
      gfx = (Graphics2D) image.getGraphics();
    }

    gfx.setColor(Color.WHITE);
    if (!png) {
      gfx.fillRect(0, 0, width, height);
    }

    PageRenderer device = null;
    // preview skips drawing. In error mode "all" it flags the viewer and throws; otherwise the
    // blank image is returned.
    if (!preview) {
      try {
        //get print status of shape.
        boolean print = false;
        // print stays false for every shape.
        if (shape instanceof ArrowLine) {
          print = false;
        }

        // Guides are shown only when the invalid-image option equals "all" exactly, with case.
        boolean guide = shape.document.viewer.getReport().getExportOptions().getDoNotExportAtInvalidImage().equals("all");
        boolean texting = false;

        device =
            new PageRenderer(gfx, shape.document.settings.properties, print, shape.document.settings.getLayoutMode(),
            shape.document.settings.styleMask, shape.document.settings.getRowHeight(), ppi, 1.0d, null, 3);
        device.setShowGuides(guide);
        device.setTextMode(texting);
        device.setExporting(true);

        // accurate draws content and border at the origin, and inset draws charts through
        // drawContents. All other shapes paint shifted by their bounds, so their top-left lands on
        // pixel 0.
        if (accurate) {
          ((CellShape)shape).drawContent(device, 0d, 0d);
          ((CellShape)shape).drawBorder(device, 0d, 0d);
        } else if (inset) {
          if (ShapeTypes.classifySecondary(shape.getTypeCode()) == 3) {
            ((ChartShape)shape).drawContents(device, 0d, 0d);
            ((ChartShape)shape).drawBorder(device, 0d, 0d);
          } else {
            ((CellShape)shape).drawContent(device, 0d, 0d);
            ((CellShape)shape).drawBorder(device, 0d, 0d);
          }
        } else {
          shape.paint(device, -r.left, -r.top);
          
          // Types 82 and 57 with a border style get their border drawn again over the painted
          // shape.
          if (shape instanceof CellShape && (((CellShape)shape).getTypeCode()==82 || ((CellShape)shape).getTypeCode()==57)){
            if (((CellShape)shape).getBorderStyle() != null) {
              ((CellShape)shape).drawBorder(device, 0d, 0d);
            }
          }
        }
      } catch (BarcodeException ex) {
        // A barcode failure is swallowed unless the option is "all". In that case the viewer
        // records the message, and a new BarcodeException carries it.
        if (OZ.compareIgnoreCase(shape.document.viewer.getReport().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
          shape.document.viewer.setImageErrorShown(true);
          shape.document.viewer.setImageErrorDetail(ex.getMessage());
          device = null;
          throw new BarcodeException(ex.getMessage());
        }
      }
    } else {
      if (OZ.compareIgnoreCase(shape.document.viewer.getReport().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
        shape.document.viewer.setImageErrorShown(true);
        shape.document.viewer.setImageErrorDetail("");
        device = null;
        throw new BarcodeException("");
      }
    }

    return image;
  }

  public static byte[] renderBytes(ShapeComponent shape, IconPlacement options, int ppi) {
    // Icons are always JPEG; no icon means null.
    BufferedImage image = renderIcon(shape, options, ppi);
    if (image == null) {
      return null;
    } else {
      return encodeJpeg(image, 1.0F);
    }
  }

	// Draws the control's icon at the given dpi; offset receives the icon's position and size.
	public static BufferedImage renderIcon(ShapeComponent shape, IconPlacement offset, int dpi) {
		// combo is set when the control draws inside a container or with document insets. Such
		// combos then also trim the icon by the spacing.
		boolean combo = false;
		int shapekind = ((CellShape)shape).getTypeCode();
		// Draggable combos have no icon.
		if (shapekind == 55 || shapekind == 59 || shapekind == 60) {
			if (((ShapeControl)shape).canDrag()) return null;
		}

		// The default icon is 12 × 12 at the shape's top-left.
		offset.x = 0.0;
		offset.y = 0.0;
		offset.width = 12;
		offset.height = 12;
		// Type 55 is 14 wide. With settings flag bit 1 and a container or insets, its height is
		// the box minus padding and, by vertical alignment, minus full spacing (1), half spacing
		// (2) or none (3). Without insets it is the full height; without the flag it is one line
		// plus 1, moved down 2.
		if (shapekind == 55) {
			offset.width = 14;
			if ((shape.document.settings.flags & 1) != 0) {
				if (((CellShape)shape).getContainerRef() != null || (shape.document.usesInsets())) {
					combo = true;
					if (((CellShape)shape).getContainerRef() != null || !((CellShape)shape).isFlat()) {
						switch (((CellShape)shape).getVerticalAlign()) {
						case 1:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom() - ((ShapeControl)shape).getTopSpacing().getSum() - ((ShapeControl)shape).getBottomSpacing().getSum());
							break;
						case 2:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom() - ((ShapeControl)shape).getTopSpacing().getSum() / 2.0 - ((ShapeControl)shape).getBottomSpacing().getSum() / 2.0);
							break;
						case 3:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom());
							break;
						}
					} else {
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom());
					}
				} else {
					offset.height = (int)((CellShape)shape).getHeight();
				}
			} else {
				offset.height = (int) ((CellShape)shape).getLineHeight() + 1;
				offset.y = 2;
			}
		} else if (shapekind == 59 || shapekind == 60) {
			// Types 59 and 60 follow the same height rules, without the flag check.
			offset.width = 14;
			if (((CellShape)shape).getContainerRef() != null || (shape.document.usesInsets())) {
				combo = true;
				if (((CellShape)shape).getContainerRef() != null || !((CellShape)shape).isFlat()) {
					switch (((CellShape)shape).getVerticalAlign()) {
					case 1:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom() - ((ShapeControl)shape).getTopSpacing().getSum() - ((ShapeControl)shape).getBottomSpacing().getSum());
						break;
					case 2:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom() - ((ShapeControl)shape).getTopSpacing().getSum() / 2.0 - ((ShapeControl)shape).getBottomSpacing().getSum() / 2.0);
						break;
					case 3:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom());
						break;
					}
				} else {
					offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom());
				}
			} else {
				offset.height = (int)((CellShape)shape).getHeight();
			}
		} else if (shapekind == 53) {
			// Check boxes and radio buttons get a square one unit larger than their box.
			offset.width = (int)(((CheckBox)shape).getBoxSize() + 1);
			offset.height = offset.width;
		} else if (shapekind == 52) {
			offset.width = (int)(((RadioButton)shape).getBoxSize() + 1);
			offset.height = offset.width;
		} else if (((CellShape)shape).getKind() == 2) {
			// Picture cells have no icon.
			return null;
		} else {
			// Other controls use their extra width as a square; extra width 10 gives 11 × 11.
			// Without extra width there is no icon.
			double w = ((ShapeControl)shape).getExtraWidth();
			if (w > 0) {
				offset.width = (int)(w + 1);
				offset.height = offset.width;
			} else return null;
		}
		
		// Same dpi clamp as renderImage. Near 72 dpi the size is used as it is; otherwise it is
		// scaled and rounded.
		if (dpi < 10) dpi = 10;
		if (dpi > 1000) dpi = 1000;
		int ww = 0;
		int hh = 0;
		double scale = ((double)dpi) / 72d;
		if (scale < 1.01f && scale > 0.99f) {
			scale = 1;
			ww = offset.width;
			hh = offset.height;
		} else {
			ww = (int)OZ.roundToLong((double)offset.width * scale);
			hh = (int)OZ.roundToLong((double)offset.height * scale);
		}
		
		// Drawn on an RGB image that is filled with white for transparent shapes, or otherwise
		// with the background colour.
		BufferedImage img = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D)img.getGraphics();
    	PageRenderer g2 = new PageRenderer(g2d, shape.document.settings.properties, false, shape.document.settings.getLayoutMode(), shape.document.settings.styleMask, shape.document.settings.getRowHeight(), dpi, 1, null, 3);
    	g2.fillRect(0, 0, ww, hh, ((CellShape)shape).isTransparent() ? OZ.rgb(0xff, 0xff, 0xff) : shape.getBackgroundColor());
    	double left = 0.0;
    	double top = 0.0;
    	double width = shape.getWidth();
    	double height = shape.getHeight();
    	// The drawing area starts as the whole shape. In a container or with insets it shrinks by
    	// the padding, the right side by getMarginRight2, and combos then take off full or half
    	// spacing for vertical alignments 1 and 2.
    	if (((CellShape)shape).getContainerRef() != null || (shape.document.usesInsets())) {
    		left += ((ShapeControl)shape).getPaddingLeft();
    		top += ((ShapeControl)shape).getPaddingTop();
    		width = width - ((ShapeControl)shape).getPaddingLeft() - ((ShapeControl)shape).getMarginRight2();
    		height = height - ((ShapeControl)shape).getPaddingTop() - ((ShapeControl)shape).getPaddingBottom();
    		if (combo && (((CellShape)shape).getContainerRef() != null || !((CellShape)shape).isFlat())) {
    			switch (((ShapeControl)shape).getVerticalAlign()) {
    			case 1:
    				left += ((ShapeControl)shape).getLeftSpacing().getSum();
    				top += ((ShapeControl)shape).getTopSpacing().getSum();
    				width -= ((ShapeControl)shape).getLeftSpacing().getSum() + ((ShapeControl)shape).getRightSpacing().getSum();
    				height -= ((ShapeControl)shape).getTopSpacing().getSum() + ((ShapeControl)shape).getBottomSpacing().getSum();
    				break;
    			case 2:
    				left += ((ShapeControl)shape).getLeftSpacing().getSum() / 2.0;
    				top += ((ShapeControl)shape).getTopSpacing().getSum() / 2.0;
    				width -= ((ShapeControl)shape).getLeftSpacing().getSum() / 2.0 + ((ShapeControl)shape).getRightSpacing().getSum() / 2.0;
    				height -= ((ShapeControl)shape).getTopSpacing().getSum() / 2.0 + ((ShapeControl)shape).getBottomSpacing().getSum() / 2.0;
    				break;
    			}
    		}
    	}
    	// Check box: the painter draws the label and returns the box's y. The x follows the
    	// alignment: 0 left, 1 centre, 2 right, each 1.5 from the edge. 3 places the box before
    	// the text and 4 after it, using the text width from dispatchBounds.
    	if (shapekind == 53) {
    		if (((CheckBox)shape).getStyle() == 1) offset.y = ShapePainter.drawCheckLabelAligned((CheckBox)shape, g2, 0, 0, height, true, true);
    		else offset.y = ShapePainter.drawRadioLabelAligned((CheckBox)shape, g2, 0, 0, height, true, true);
    		offset.y += top;
    		switch (((CheckBox)shape).getAlignment3()) {
    		case 0:
    			offset.x = left + 1.5;
    			break;
    		case 1:
    			offset.x = left + (width - ((CheckBox)shape).getBoxSize()) / 2;
    			break;
    		case 2:
    			offset.x = (left + (width - ((CheckBox)shape).getBoxSize())) - 1.5;
    			break;
			case 3:
				if (((CheckBox)shape).getKind() == 2) {
	    			offset.x = left + 1.5;
				} else {
	    			switch (((CheckBox)shape).getHorizontalAlignment()) {
	    			case 0:
		    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width) / 2;
	    				break;
	    			case 1:
		    			offset.x = left + 1.5;
	    				break;
	    			case 2:
		    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width);
	    				break;
	    			case 3:
	    			case 4:
	    				if (((CheckBox)shape).getOrientation() >= 0) {
			    			offset.x = left + 1.5;
	    				} else {
			    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width);
	    				}
	    				break;
	    			}
				}
    			break;
			case 4:
				{
					double textWidth = ((CellShape)shape).dispatchBounds(g2, 17, false).width;
					if (((CheckBox)shape).getKind() == 2) {
		    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth;
					} else {
		    			switch (((CheckBox)shape).getHorizontalAlignment()) {
		    			case 0:
			    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth + (width - textWidth) / 2;
		    				break;
		    			case 1:
			    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth;
		    				break;
		    			case 2:
		    			case 3:
			    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth + (width - textWidth);
		    				break;
		    			case 4:
		    				if (((CheckBox)shape).getOrientation() >= 0) {
				    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth;
		    				} else {
				    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth + (width - textWidth);
		    				}
		    				break;
		    			}
					}
				}
    			break;
    		}
    	} else if (shapekind == 52) {
			// Radio buttons repeat the check-box placement with their own layout, alignment and
			// orientation values.
			if (((RadioButton)shape).getLayoutMode() == 0) offset.y = ShapePainter.drawRadioLabelAligned((RadioButton)shape, g2, 0, 0, height, true, true);
			else offset.y = ShapePainter.drawCheckLabelAligned((RadioButton)shape, g2, 0, 0, height, true, true);
			offset.y += top;
    		switch (((RadioButton)shape).getAlignment2()) {
    		case 0:
    			offset.x = left + 1.5;
    			break;
    		case 1:
    			offset.x = left + (width - ((RadioButton)shape).getBoxSize()) / 2;
    			break;
    		case 2:
    			offset.x = (left + (width - ((RadioButton)shape).getBoxSize())) - 1.5;
    			break;
			case 3:
				if (((RadioButton)shape).getKind() == 2) {
	    			offset.x = left + 1.5;
				} else {
	    			switch (((RadioButton)shape).getHorizontalAlignment()) {
	    			case 0:
		    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width) / 2;
	    				break;
	    			case 1:
		    			offset.x = left + 1.5;
	    				break;
	    			case 2:
		    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width);
	    				break;
	    			case 3:
	    			case 4:
	    				if (((RadioButton)shape).getOrientation() >= 0) {
			    			offset.x = left + 1.5;
	    				} else {
			    			offset.x = left + 1.5 + (width - ((CellShape)shape).dispatchBounds(g2, 17, false).width);
	    				}
	    				break;
	    			}
				}
    			break;
			case 4:
				{
					double textWidth = ((CellShape)shape).dispatchBounds(g2, 17, false).width;
					if (((RadioButton)shape).getKind() == 2) {
		    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth;
					} else {
		    			switch (((RadioButton)shape).getHorizontalAlignment()) {
		    			case 0:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth + (width - textWidth) / 2;
		    				break;
		    			case 1:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth;
		    				break;
		    			case 2:
		    			case 3:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth + (width - textWidth);
		    				break;
		    			case 4:
		    				if (((RadioButton)shape).getOrientation() >= 0) {
				    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth;
		    				} else {
				    			offset.x = left - 1.5 - ((RadioButton)shape).getBoxSize() + textWidth + (width - textWidth);
		    				}
		    				break;
		    			}
					}
				}
    			break;
    		}
		} else if (shapekind == 55 || shapekind == 59) {
			// Flat combos outside containers grow the arrow area by 1.5 vertically at each end.
			// The icon sits at the right edge, or at the left for a type-55 choice with
			// orientation 1.
			if (!combo && ((CellShape)shape).isFlat()) {
				left += 1.5;
				top -= 1.5;
				height += 3.0;
			}
			ShapePainter.drawArrowButton((ShapeControl)shape, g2, 0, 0, width, height, true);
			if (shapekind == 55) {
				if (((ChoiceShape)shape).getOrientation() == 1) offset.x = left;
				else offset.x = left + width - offset.width;
			} else offset.x = left + width - offset.width;
			offset.y = top;
		} else if (shapekind == 60) {
			if (!combo && ((CellShape)shape).isFlat()) {
				left += 1.5;
				top -= 1.5;
				height += 3.0;
			}
			// Type 60 draws a pair of arrows at the right edge.
			ShapePainter.drawArrowButtonPair((ShapeControl)shape, g2, 0, 0, width, height, true);
			offset.x = left + width - offset.width;
			offset.y = top;
		} else {
			// Other controls draw their bar, then move x by the text alignment: 0 centres by the
			// text width, while 2 and reversed orientations push it right.
			offset.y = ShapePainter.layoutAndDrawBar((ShapeControl)shape, g2, 0, 0, height, ((ShapeControl)shape).getExtraWidth(), true, true);
			offset.y += top;

			switch (((CellShape)shape).getHorizontalAlignment()) {
			case 0:
				left += (shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width) / 2;
				break;
			case 1:
				break;
			case 2:
	    		left += shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width;
				break;
			case 3:
			case 4:
				if (((CellShape)shape).getOrientation() >= 0) {
				} else {
		    		left += shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width;
				}
				break;
			}
			
			offset.x = left + 1.5;
		}
		// The image holds the icon only; offset tells the caller where it sits relative to the
		// shape.
		return img;
	}
    
    // Returns the color with the lowest channel sum; ties go to the lower green, then blue, then red value.
    public static int pickBestValue(CellShape shape) {
    	// The four candidates are the colours that writeLines gives the left, top, right and
    	// bottom borders, so the result is the darkest border colour.
    	int values[] = new int[4];
    	values[0] = shape.getDiagonalColor();
    	values[1] = shape.getOutlineColor();
    	values[2] = shape.getHighlightColor();
    	values[3] = shape.getShadeColor();
    	
    	// maxIndex holds the index of the current minimum.
    	int maxIndex = 0;
    	int sums[] = new int[4];
    	for (int i = 0; i < 4; i++) {
    		sums[i] = OZ.red(values[i]) + OZ.green(values[i]) + OZ.blue(values[i]);
    	}

    	int min = sums[0];
    	for (int i = 1; i < 4; i++) {
			if (sums[i] < min) {
				min = sums[i];
				maxIndex = i;
			} else if (min == sums[i]) {
	    		// Equal sums go to the lower green: (10,20,0) and (20,10,0) both sum to 30, and
	    		// the second wins with green 10.
	    		int red1 = OZ.red(values[i]);
	    		int green1 = OZ.green(values[i]);
	    		int blue1 = OZ.blue(values[i]);

				int red2 = OZ.red(values[maxIndex]);
	    		int green2 = OZ.green(values[maxIndex]);
	    		int blue2 = OZ.blue(values[maxIndex]);
	    		
	    		if (green1 < green2) {
	    			min = sums[i];
					maxIndex = i;
	    		} else if (green1 == green2) {
	    			if (blue1 < blue2) {
		    			min = sums[i];
						maxIndex = i;
	    			} else if (blue1 == blue2) {
	    				if (red1 < red2) {
			    			min = sums[i];
							maxIndex = i;
	    				}
	    			}
	    		}
			}
    	}
    	
    	return values[maxIndex];
    }
    
	public static void addItem(StringMap boundsMap, ObjectList list, ShapeContext context, ShapeBounds cellBounds, CellShape shape) {
		// Regions are keyed by the string of cellBounds.angle, which serves as the region id. The
		// first cell with a new id creates the region and appends it to the list at that cell's
		// position.
		ShapeRegion b = (ShapeRegion)boundsMap.get(String.valueOf(cellBounds.angle));
		if (b == null) {
			b = new ShapeRegion(context);
			// Type 56 makes the writer loop treat the region as a table.
			b.setTypeCode(56);
			b.index = cellBounds.angle;
			b.setDataIndex(shape.getDataIndex());
			list.append(b);
			b.caption = (String)context.document.settings.styleMap.get(cellBounds.angle);
		}
		int stype = shape.getTypeCode();
		// Types 61, 63 and 64 make the whole region unselectable.
		if (stype == 61 || stype == 63 || stype == 64) {
			b.selectable = false;
		}
		b.addChild(shape);
		b.textInfo.put(shape, cellBounds);
		// In ShapeBounds, left and right are the column start and span, and top and bottom the row
		// start and span. startY tracks the column count and startX the row count; a cell at
		// column 2 spanning 3 raises startY to 5.
		b.startY = OZ.maxInt(b.startY, cellBounds.left + cellBounds.right);
		b.startX = OZ.maxInt(b.startX, cellBounds.top + cellBounds.bottom);
		// Ids with no bits above the low 24 get level 1; others take the row count.
		if ((b.index & ~0xffffff) == 0) b.level = 1;
		else b.level = b.startX;
		boundsMap.put(String.valueOf(cellBounds.angle), b);
    	
    	// borderInfo maps a row grid index to a rounded y, and fillInfo a column grid index to a
    	// rounded x. The merge helpers compare these maps.
    	b.borderInfo.put(cellBounds.top, (int)(OZ.roundScaled(shape.getTop())));
    	b.borderInfo.put(cellBounds.top + cellBounds.bottom, (int)(OZ.roundScaled(shape.getTop() + shape.getHeight())));
    	b.fillInfo.put(cellBounds.left, (int)(OZ.roundScaled(shape.getLeft())));
    	b.fillInfo.put(cellBounds.left + cellBounds.right, (int)(OZ.roundScaled(shape.getLeft() + shape.getWidth())));
    	
    	// minColumn and maxColumn track half the top and bottom y, and minRow and maxRow half the
    	// left and right x. A cell from y 100 to 140 gives 50 and 70; these halved extents decide
    	// which regions touch.
    	b.minColumn = (int)OZ.minLong(b.minColumn, OZ.roundToLong(shape.getTop() / 2.0));
    	b.maxColumn = (int)OZ.maxLong(b.maxColumn, OZ.roundToLong((shape.getTop() + shape.getHeight()) / 2.0));
    	b.minRow = (int)OZ.minLong(b.minRow, OZ.roundToLong(shape.getLeft() / 2.0));
    	b.maxRow = (int)OZ.maxLong(b.maxRow, OZ.roundToLong((shape.getLeft() + shape.getWidth()) / 2.0));
    	b.startColumn = OZ.maxInt(b.startColumn, cellBounds.top + cellBounds.bottom);
    	b.startRow = OZ.maxInt(b.startRow, cellBounds.left + cellBounds.right);
    	// xmin and xmax keep the unhalved vertical extent.
    	b.xmin = OZ.minDouble(b.xmin, shape.getTop());
    	b.xmax = OZ.maxDouble(b.xmax, shape.getTop() + shape.getHeight());
	}
	
	public static boolean isFilledShape(CellShape cell) {
		// Says whether a cell is written as text. Label controls count only without label2, check
		// boxes and radio buttons never, combos only when draggable and of kind 1 or 8, and other
		// cells when of kind 1 or 8.
		int stype = cell.getTypeCode();
    	switch (stype) {
    	case 82:
    	case 57:
    		if (OZ.isNullOrEmptyText(((ShapeControl)cell).getLabel2())) return true;
    	    return false;
    	case 53:
    	case 52:
    		return false;
    	case 60:
    	case 55:
    	case 59:
    		if (((ShapeControl)cell).canDrag()) {
		    	switch (cell.getKind()) {
		    	case 1:
		    	case 8:
		    		return true;
		    	}
    		}
    		return false;
    	default:
	    	switch (cell.getKind()) {
	    	case 1:
	    	case 8:
	    		return true;
	    	}
		    return false;
    	}
	}
	
	public static boolean isTextVisible(CellShape cell) {
		// Same rule as isFilledShape, without the check-box and combo cases.
		int stype = cell.getTypeCode();
    	switch (stype) {
    	case 82:
    	case 57:
    		if (OZ.isNullOrEmptyText(((ShapeControl)cell).getLabel2())) return true;
    	    return false;
    	default:
	    	switch (cell.getKind()) {
	    	case 1:
	    	case 8:
	    		return true;
	    	}
		    return false;
    	}
	}
	
	// Marks every box whose column range overlaps another box's range as hidden.
	public static void markOverlapGroups(StringMap boundsMap) {
    	ObjectList list = new ObjectList(ShapeRegion.class);
    	// Regions without horizontal extent take no part.
    	for (Object key : boundsMap.keySet()) {
    		ShapeRegion b = (ShapeRegion)boundsMap.get(key);
    		if (b.minRow == b.maxRow) continue;
    		list.add(b);
    	}

    	for (Object item : list) {
    		ShapeRegion b = (ShapeRegion)item;
    		// Regions already hidden by an earlier group are not used as seeds.
    		if (b.hidden) continue;

    		int minC = b.minColumn;
    		int maxC = b.maxColumn;
    		
    		IntObjectMap cluster = new IntObjectMap();
    		
    		ObjectList group = new ObjectList(ShapeRegion.class);
    		group.add(b);
    		// Grows the group by one region per round. The first region whose vertical range
    		// overlaps the accumulated range joins, the range widens, and the scan restarts; a
    		// round with no join ends the growth.
    		while (true) {
	    		boolean eflag = true;
	    		for (Object j : list) {
	    			ShapeRegion bb = (ShapeRegion)j;
	        		if (b == bb) continue;

	    			if (cluster.containsKey(bb.index)) continue;
	    			
	    			// Ranges that only touch do not overlap: [0,10] and [10,20] stay apart.
	    			boolean xflag = minC >= bb.maxColumn || maxC <= bb.minColumn;
	                if (!xflag) {
	                	group.add(bb);
	                	cluster.put(bb.index, bb);
	                	eflag = false;
	                	minC = OZ.minInt(minC, bb.minColumn);
	                	maxC = OZ.maxInt(maxC, bb.maxColumn);
	                	break;
	            	}
	    		}

	    		if (eflag) {
	    			break;
	    		}
    		}
    		// A seed that found no partner stays visible.
    		if (group.count() > 1) {
    			for (int j = 0; j < group.size(); j++) {
    				((ShapeRegion)group.get(j)).hidden = true;
    			}
    		}
    	}
	}
	
	public static void layoutBoxes(StringMap boundsMap, ObjectList list) {
		// Default mode merges side by side and then stacked, without removing overlaps.
		layoutBoxes(boundsMap, list, false, false);
	}
	
	public static void layoutBoxes(StringMap boundsMap, ObjectList list, boolean remove, boolean rowOption) {
		// With remove set, overlapping regions are first cut down by removeOverlaps, and the
		// survivors are merged into one by normalizeShapes.
		if (remove) {
			mergeSameColumn(boundsMap, list, false);
			ObjectList all = new ObjectList(ShapeRegion.class);
			for (Object key : boundsMap.keySet()) {
				ShapeRegion b = (ShapeRegion)boundsMap.get(key);
	    		if (b.minRow == b.maxRow) continue;
				all.add(b);
			}

			ObjectList slist = new ObjectList(ShapeRegion.class);
			slist.addAll(all);
			for (Object o : slist) {
				ShapeRegion anchor = (ShapeRegion)o;
				// A seed that was already merged away is skipped.
				if (!boundsMap.containsKey(String.valueOf(anchor.index))) continue;

	    		int minC = anchor.minColumn;
	    		int maxC = anchor.maxColumn;
	    		
	    		IntObjectMap cluster = new IntObjectMap();
	    		
	    		ObjectList group = new ObjectList(ShapeRegion.class);
	    		group.add(anchor);
	    		// Same clustering as in markOverlapGroups.
	    		while (true) {
		    		boolean eflag = true;
		    		for (Object j : all) {
		    			ShapeRegion bb = (ShapeRegion)j;
		        		if (anchor == bb) continue;

		    			if (cluster.containsKey(bb.index)) continue;
		    			
		    			boolean xflag = minC >= bb.maxColumn || maxC <= bb.minColumn;
		                if (!xflag) {
		                	group.add(bb);
		                	cluster.put(bb.index, bb);
		                	eflag = false;
		                	minC = OZ.minInt(minC, bb.minColumn);
		                	maxC = OZ.maxInt(maxC, bb.maxColumn);
		                	break;
		            	}
		    		}

		    		if (eflag) {
		    			break;
		    		}
	    		}
	    		if (group.count() > 1) {
	    			removeOverlaps(group);
		    		if (group.count() > 1) {
			    		normalizeShapes(group);
			    		
		    			// Every group member other than the anchor is dropped from the candidates,
		    			// the item list and the map, because its cells now belong to the anchor.
		    			for (int j = 0; j < group.size(); j++) {
		    				ShapeRegion b = (ShapeRegion)group.get(j);
		    				if (anchor == b) continue;
		    				
		    				all.remove(b);
		    				
		    				int count = list.length();
		    				for (int i = 0; i < count; i++) {
		    					if (b == list.elementAt(i)) {
		    						list.removeAt(i);
		    						break;
		    					}
		    				}
		    				boundsMap.remove(String.valueOf(b.index));
		    			}
		    		}
	    		}
			}
		} else {
			mergeSameColumn(boundsMap, list, false);
		}
		// Stacked merging runs last in both modes; rowOption lets regions of different widths
		// stack.
		mergeSameRow(boundsMap, list, rowOption);
	}

/** Remove boxes that overlap with others already placed. */
private static void removeOverlaps(ObjectList shapes)
{
    // Distinct region edges on both axes; their ranks become the grid lines.
    IndexedStrings rows = new IndexedStrings();
    IndexedStrings cols = new IndexedStrings();
    for (int i = 0; i < shapes.size(); i++) {
        ShapeRegion shape = (ShapeRegion)shapes.get(i);
        rows.put(shape.minRow, 0);
        rows.put(shape.maxRow, 0);
        cols.put(shape.minColumn, 0);
        cols.put(shape.maxColumn, 0);
    }
    // number the edges in order; the counts give the size of the grid
    int r = 0;
    // Numbers the edges from 0 in sorted order. The next entry is fetched before the value of the
    // current one is replaced.
    IndexEntry entry = rows.firstEntry();
    while (null != entry) {
        int value = entry.getKey();
        entry = rows.nextEntry(entry);
        rows.put(value, r);
        r++;
    }
    int c = 0;
    entry = cols.firstEntry();
    while (null != entry) {
        int value = entry.getKey();
        entry = cols.nextEntry(entry);
        cols.put(value, c);
        c++;
    }
    // Edge counts minus one are the cell counts. Fewer than one cell on either axis empties the
    // list.
    r--;
    c--;
    if (r < 1 || c < 1) {
        shapes.clear();
    }
    ObjectList shapeMatrix = new ObjectList(ObjectList.class);
    Object obj = null;
    for (int i = 0; i < c; i++) {
        shapeMatrix.add(
            new ObjectList(ShapeRegion.class, r));
    }
    boolean error = false;
    // Each region claims the grid cells between its edge ranks, and a region that hits a cell
    // already claimed is removed. Row edges 0, 5, 10 and 15 give ranks 0..3; a region [0,10]
    // claims rows 0 and 1, so a later region [5,15], which needs rows 1 and 2, is removed.
    shapeLoop: for (int a = 0; a < shapes.size(); a++) {
        ShapeRegion shape = (ShapeRegion)shapes.get(a);
        entry = rows.ceilingEntry(shape.minRow);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int sr = ((Integer)entry.getValue()).intValue();
        entry = rows.ceilingEntry(shape.maxRow);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int er = ((Integer)entry.getValue()).intValue();
        int rs = er - sr;
        // A region with no span on an axis, or an edge missing from the index, ends the check and
        // empties the whole list.
        if (rs <= 0) {
            error = true;
            break shapeLoop;
        }
        entry = cols.ceilingEntry(shape.minColumn);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int sc = ((Integer)entry.getValue()).intValue();
        entry = cols.ceilingEntry(shape.maxColumn);
        if (null == entry) {
            error = true;
            break shapeLoop;
        }
        int ec = ((Integer)entry.getValue()).intValue();
        int cs = ec - sc;
        if (cs <= 0) {
            error = true;
            break shapeLoop;
        }
        boolean good = true;
        for (c = cs - 1; c >= 0; c--) {
            for (r = rs - 1; r >= 0; r--) {
                if (null != ((ObjectList)shapeMatrix.get(sc + c))
                    .get(sr + r))
                {
                    good = false;
                    break;
                }
                ((ObjectList)shapeMatrix.get(sc + c))
                    .set(sr + r, shape);
            }
            if (false == good) break;
        }
        if (false == good) {
            shapes.removeAt(a);
            // The index steps back because removeAt shifts the following regions down.
            a--;
        }
    }
    if (error) {
        shapes.clear();
    }
}

/** Merge the given shapes into the first one, renumbering the rows and columns of their cells. */
private static boolean normalizeShapes(ObjectList shapes) {
    // The first region absorbs the others; the method returns false if any cell cannot be placed
    // on the merged grid.
    ShapeRegion normal = (ShapeRegion)shapes.get(0);
    IndexedStrings rows = new IndexedStrings();
    IndexedStrings cols = new IndexedStrings();
    // collect the row and column edges of every cell
    for (int s = 0; s < shapes.size(); s++) {
        ShapeRegion shape = (ShapeRegion)shapes.get(s);
        ObjectList cells = shape.getChildren();
        int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++) {
            CellShape cell = (CellShape)cells.get(i);
            // Cell positions are passed through OZ.roundScaled and truncated to int, so edges that differ
            // only in fractions are keyed on the same integer.
            int sr = (int)OZ.roundScaled(cell.getTop());
            int er = (int)OZ.roundScaled(cell.getTop() + cell.getHeight());
            rows.put(sr, 0);
            rows.put(er, 0);
            int sc = (int)OZ.roundScaled(cell.getLeft());
            int ec = (int)OZ.roundScaled(cell.getLeft() + cell.getWidth());
            cols.put(sc, 0);
            cols.put(ec, 0);
        }
    }
    // Ranks the distinct row edges from 0.
    int c = 0;
    IndexEntry entry = rows.firstEntry();
    while (null != entry) {
        int value = entry.getKey();
        entry = rows.nextEntry(entry);
        rows.put(value, c);
        c++;
    }
    // Second walk, from the highest edge down; last holds the key seen just before.
    int last = -1;
    c = 0;
    entry = rows.lastEntry();
    while (null != entry) {
        int value = entry.getKey();
        int newValue = ((Integer)entry.getValue()).intValue();
        entry = rows.previousEntry(entry);
        // Example: edges 100 and 101 with ranks 4 and 5. At 100, last is 101, so 100 is dropped
        // and 101 takes rank 4. Later lookups of 100 then land on 101.
        if (last == value + 1) {
            rows.remove(value);
            IndexEntry e = rows.ceilingEntry(value);
            while (null != e) {
                int v0 = e.getKey();
                int v1 = ((Integer)e.getValue()).intValue();
                e = rows.nextEntry(e);
                rows.put(v0, v1 - 1);
            }
            continue;
        }
        last = value;
    }
    // Columns get the same ranking and the same merging of neighbouring edges.
    c = 0;
    entry = cols.firstEntry();
    while (null != entry) {
        int value = entry.getKey();
        entry = cols.nextEntry(entry);
        cols.put(value, c);
        c++;
    }
    last = -1;
    c = 0;
    entry = cols.lastEntry();
    while (null != entry) {
        int value = entry.getKey();
        int newValue = ((Integer)entry.getValue()).intValue();
        entry = cols.previousEntry(entry);
        if (last == value + 1) {
            cols.remove(value);
            IndexEntry e = cols.ceilingEntry(value);
            while (null != e) {
                int v0 = e.getKey();
                int v1 = ((Integer)e.getValue()).intValue();
                e = cols.nextEntry(e);
                cols.put(v0, v1 - 1);
            }
            continue;
        }
        last = value;
    }
    // convert the shapes to the main shape
    normal.startY = 0;
    // The counts and grid maps are rebuilt from the merged grid below.
    normal.startX = 0;
    normal.startRow = 0;
    normal.startColumn = 0;
    normal.borderInfo.clear();
    normal.fillInfo.clear();
    for (int s = 0; s < shapes.size(); s++) {
        ShapeRegion shape = (ShapeRegion)shapes.get(s);
        ObjectList cells = shape.getChildren();
        int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++) {
            CellShape cell = (CellShape)cells.get(i);
            // Each cell's start and end edges map to ranks, and a span of 0 or less fails the
            // merge.
            entry = rows.ceilingEntry((int)OZ.roundScaled(cell.getTop()));
            if (null == entry) {
                return false;
            }
            int sr = ((Integer)entry.getValue()).intValue();
            entry = rows.ceilingEntry((int)OZ.roundScaled(cell.getTop() + cell.getHeight()));
            if (null == entry) {
                return false;
            }
            int r = ((Integer)entry.getValue()).intValue() - sr;
            if (r <= 0) {
                return false;
            }
            entry = cols.ceilingEntry((int)OZ.roundScaled(cell.getLeft()));
            if (null == entry) {
                return false;
            }
            int sc = ((Integer)entry.getValue()).intValue();
            entry = cols.ceilingEntry((int)OZ.roundScaled(cell.getLeft() + cell.getWidth()));
            if (null == entry) {
                return false;
            }
            c = ((Integer)entry.getValue()).intValue() - sc;
            if (c <= 0) {
                return false;
            }
            // Cells of the other regions become children of the first one.
            if (normal != shape) {
                normal.addChild(cell);
            }
            ShapeBounds oldBox = (ShapeBounds)shape.textInfo.get((ShapeComponent)cell);
            ShapeBounds box = null;
            if (oldBox == null) {
                box = new ShapeBounds();
            } else {
                box = new ShapeBounds(oldBox);
            }
            box.angle = normal.index;
            box.top = sr;
            box.bottom = r;
            box.left = sc;
            box.right = c;
            normal.textInfo.put(
                (ShapeComponent)cell, box);
            normal.startY = OZ.maxInt(normal.startY,
                box.left + box.right);
            normal.startX = OZ.maxInt(normal.startX,
                box.top + box.bottom);
            normal.startRow = OZ.maxInt(normal.startRow,
                box.left + box.right);
            normal.startColumn = OZ.maxInt(normal.startColumn,
                box.top + box.bottom);
            // The borderInfo and fillInfo maps record grid index to original coordinate for each row and column
            // line. They were cleared above, so they reflect only the merged grid.
            normal.fillInfo.put(box.left,
                (int)OZ.roundScaled(cell.getLeft()));
            normal.fillInfo.put(box.left + box.right,
                (int)OZ.roundScaled(cell.getLeft() + cell.getWidth()));
            normal.borderInfo.put(box.top,
                (int)OZ.roundScaled(cell.getTop()));
            normal.borderInfo.put(box.top + box.bottom,
                (int)OZ.roundScaled(cell.getTop() + cell.getHeight()));
        }
        // The region extents widen to cover every merged region.
        normal.minRow = OZ.minInt(normal.minRow, shape.minRow);
        normal.maxRow = OZ.maxInt(normal.maxRow, shape.maxRow);
        normal.minColumn = OZ.minInt(normal.minColumn, shape.minColumn);
        normal.maxColumn = OZ.maxInt(normal.maxColumn, shape.maxColumn);
        normal.xmin = OZ.minDouble(normal.xmin, shape.xmin);
        normal.xmax = OZ.maxDouble(normal.xmax, shape.xmax);
    }
    return true;
}

/**
 * Merge shapes whose top edge meets the bottom edge of another shape.
 *
 * @param cellMap the map of shapes; merged-away shapes are removed from it
 * @param shapes the list of shapes; merged-away shapes are removed from it
 * @param fixate merge even when the column extents of the shapes differ
 */
private static void mergeSameRow(StringMap cellMap,
    ObjectList shapes, boolean fixate)
{
    IndexedStrings sameRows = new IndexedStrings();
    ObjectList addedShapes = new ObjectList(ShapeRegion.class);
    Iterator it = cellMap.keySet().iterator();
    while (it.hasNext()) {
        Object value = it.next();
        ShapeRegion shape = (ShapeRegion)cellMap.get(value);
        // Shapes with zero height, where minColumn equals maxColumn, are never merged.
        if (shape.minColumn == shape.maxColumn) continue;
        // Shapes are grouped by top edge minColumn. The bottom edge maxColumn of one shape is then
        // looked up as the top edge of its neighbours.
        if (!sameRows.containsKey(shape.minColumn)) {
            ObjectList sameRow = new ObjectList(ShapeRegion.class);
            sameRows.put(shape.minColumn, sameRow);
        }
        ((ObjectList)sameRows.get(shape.minColumn)).add(shape);
        addedShapes.add(shape);
    }
    Iterator it2 = addedShapes.iterator();
    same: while (it2.hasNext()) {
        ShapeRegion same = (ShapeRegion)it2.next();
        // A region absorbed earlier was removed from its group list, so this check skips it.
        if (!sameRows.containsKey(same.minColumn)) continue;
        ObjectList sameList =
            (ObjectList)sameRows.get(same.minColumn);
        boolean found = false;
        Iterator it3 = sameList.iterator();
        while (it3.hasNext()) {
            if (same == it3.next()) {
                found = true;
                break;
            }
        }
        if (!found) continue;
        // The merge keeps chaining downward: after each success same.maxColumn has grown to the
        // neighbour's bottom edge, and the next group is looked up.
        while (sameRows.containsKey(same.maxColumn)) {
            ObjectList adjColumns =
                (ObjectList)sameRows.get(same.maxColumn);
            // The first neighbour that merges is absorbed; if none does, the chain stops.
            boolean merged = false;
            Iterator it4 = adjColumns.iterator();
            while (it4.hasNext()) {
                ShapeRegion adjacent = (ShapeRegion)it4.next();
                if (tryMerge(same, adjacent, fixate))
                {
                    // Removing it from its group keeps it from being used as a seed later.
                    adjColumns.remove(adjacent);
                    // remove the adjacent shape from the list
                    int num = shapes.size();
                    for (int i = 0; i < num; i++) {
                        if (adjacent == shapes.get(i)) {
                            shapes.removeAt(i);
                            break;
                        }
                    }
                    // cellMap is keyed by the string of a shape's index field. The removal relies on
                    // that keying.
                    cellMap.remove(String.valueOf(adjacent.index));
                    merged = true;
                    break;
                }
            }
            if (!merged) break;
        }
    }
}

/** Try to merge two shapes. */
static boolean tryMerge(ShapeRegion prv, ShapeRegion shp,
    boolean notAlign)
{
    // Stacked merge, without the vertical-merge handling of minColumn.
    return mergeInto(prv, shp, notAlign, false);
}

/* Merge previous shape with given shape. */
static boolean mergeInto(ShapeRegion prv, ShapeRegion shp,
    boolean notAlign, boolean vMerge)
{
    // Only shapes with the enabled flag set can be absorbed.
    if (!shp.enabled) return false;
    // check for the same size
    if (prv.fillInfo.size() == shp.fillInfo.size()
        && prv.minRow == shp.minRow
        && prv.maxRow == shp.maxRow)
    {
        // Fast path: identical column grids (same fillInfo keys and coordinates and same
        // horizontal extent) let shp's cells be stacked under prv without renumbering columns.
        Iterator it1 = prv.fillInfo.entrySet().iterator();
        Iterator it2 = shp.fillInfo.entrySet().iterator();
        boolean sameSize = true;
        // Both maps are walked in key order, pair by pair.
        while (it1.hasNext() && it2.hasNext()) {
            IndexEntry e1 = (IndexEntry)it1.next();
            IndexEntry e2 = (IndexEntry)it2.next();
            if (e1.getKey() != e2.getKey()) {
                sameSize = false;
                break;
            }
            if (((Integer)e1.getValue()).intValue() !=
                ((Integer)e2.getValue()).intValue())
            {
                sameSize = false;
                break;
            }
        }
        if (sameSize) {
            ObjectList cells = shp.getChildren();
            int cellCount = cells.size();
            for (int i = 0; i < cellCount; i++) {
                CellShape cell = (CellShape)cells.get(i);
                prv.addChild(cell);
                ShapeBounds oldBox = (ShapeBounds)shp.textInfo.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                // Absorbed cells take prv's region id.
                box.angle = prv.index;
                // The cells of shp are offset by the current row count startColumn of prv, so they are
                // placed below its rows.
                box.top += prv.startColumn;
                prv.startX = OZ.maxInt(prv.startX,
                    box.top + box.bottom);
                prv.textInfo.put((ShapeComponent)cell, box);
                prv.borderInfo.put(box.top,
                    (int)OZ.roundScaled(cell.getTop()));
                prv.borderInfo.put(box.top + box.bottom,
                    (int)OZ.roundScaled(cell.getTop() + cell.getHeight()));
            }
            // prv now ends where shp ends, and its row count grows by shp's.
            prv.maxColumn = shp.maxColumn;
            prv.startColumn += shp.startColumn;
            prv.xmax = shp.xmax;
            // For a vertical merge, minColumn is reset from minValue, which narrows a double to an int.
            if (vMerge) prv.minColumn = (int)prv.xmin;
            prv.level = OZ.maxInt(prv.level, shp.level);
            return true;
        }
    }
    // try to align
    if (prv.minRow == shp.minRow && prv.maxRow == shp.maxRow
        || notAlign)
    {
        // Slow path, taken when the horizontal extent is the same or notAlign is set: the column
        // edges of both regions are merged and every cell's columns are renumbered.
        IndexedStrings cols = new IndexedStrings();
        int prvStart = 0;
        int shpStart = 0;
        int prvEnd = 0;
        int shpEnd = 0;
        ObjectList prvCells = prv.getChildren();
        int prvCellCount = prvCells.size();
        for (int i = 0; i < prvCellCount; i++) {
            CellShape cell = (CellShape)prvCells.get(i);
            int sc = (int)OZ.roundScaled(cell.getLeft());
            int ec = (int)OZ.roundScaled(cell.getLeft() + cell.getWidth());
            cols.put(sc, 0);
            cols.put(ec, 0);
            // prvStart begins at 0, so OZ.minInt keeps 0 unless a column coordinate is negative. In
            // practice this start check compares against zero.
            prvStart = OZ.minInt(prvStart, sc);
            prvEnd = OZ.maxInt(prvEnd, ec);
        }
        ObjectList shpCells = shp.getChildren();
        int shpCellCount = shpCells.size();
        for (int i = 0; i < shpCellCount; i++) {
            CellShape cell = (CellShape)shpCells.get(i);
            int sc = (int)OZ.roundScaled(cell.getLeft());
            int ec = (int)OZ.roundScaled(cell.getLeft() + cell.getWidth());
            cols.put(sc, 0);
            cols.put(ec, 0);
            shpStart = OZ.minInt(shpStart, sc);
            shpEnd = OZ.maxInt(shpEnd, ec);
        }
        // check for covering
        if (prvStart == shpStart && prvEnd == shpEnd || notAlign) {
            // With notAlign unset, both regions must end at the same right edge.
            int c = 0;
            IndexEntry entry = cols.firstEntry();
            while (null != entry) {
                int value = entry.getKey();
                entry = cols.nextEntry(entry);
                cols.put(value, c);
                c++;
            }
            // Neighbouring edges one unit apart are merged, as in normalizeShapes.
            int last = -1;
            c = 0;
            entry = cols.lastEntry();
            while (null != entry) {
                int value = entry.getKey();
                int newValue = ((Integer)entry.getValue()).intValue();
                entry = cols.previousEntry(entry);
                if (last == value + 1) {
                    cols.remove(value);
                    IndexEntry e = cols.ceilingEntry(value);
                    while (null != e) {
                        int v0 = e.getKey();
                        int v1 = ((Integer)e.getValue()).intValue();
                        e = cols.nextEntry(e);
                        cols.put(v0, v1 - 1);
                    }
                    continue;
                }
                last = value;
            }
            // recompute the column index and span of each cell on the shared column edges
            StringMap prvMap = new StringMap();
            // New column boxes for prv's cells keep their rows. A missing edge or an empty span
            // fails the merge before prv is changed.
            ObjectList prvMatrix = prv.getChildren();
            int prvMatrixCount = prvMatrix.size();
            for (int pi = 0; pi < prvMatrixCount; pi++) {
                CellShape cell = (CellShape)prvMatrix.get(pi);
                entry = cols.ceilingEntry((int)OZ.roundScaled(cell.getLeft()));
                if (null == entry) {
                    return false;
                }
                int cs = ((Integer)entry.getValue()).intValue();
                int ce = (int)OZ.roundScaled(cell.getLeft() + cell.getWidth());
                entry = cols.ceilingEntry(ce);
                if (null == entry) {
                    return false;
                }
                ce = ((Integer)entry.getValue()).intValue() - cs;
                if (ce <= 0) {
                    return false;
                }
                ShapeBounds oldBox = (ShapeBounds)prv.textInfo.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                box.left = cs;
                box.right = ce;
                prvMap.put((ShapeComponent)cell, box);
            }
            StringMap shpMap = new StringMap();
            ObjectList shpMatrix = shp.getChildren();
            int shpMatrixCount = shpMatrix.size();
            for (int pi = 0; pi < shpMatrixCount; pi++) {
                CellShape cell = (CellShape)shpMatrix.get(pi);
                entry = cols.ceilingEntry((int)OZ.roundScaled(cell.getLeft()));
                if (null == entry) {
                    return false;
                }
                int cs = ((Integer)entry.getValue()).intValue();
                int ce = (int)OZ.roundScaled(cell.getLeft() + cell.getWidth());
                entry = cols.ceilingEntry(ce);
                if (null == entry) {
                    return false;
                }
                ce = ((Integer)entry.getValue()).intValue() - cs;
                if (ce <= 0) {
                    return false;
                }
                ShapeBounds oldBox = (ShapeBounds)shp.textInfo.get((ShapeComponent)cell);
                ShapeBounds box = null;
                if (oldBox == null) {
                    box = new ShapeBounds();
                } else {
                    box = new ShapeBounds(oldBox);
                }
                box.left = cs;
                box.right = ce;
                shpMap.put((ShapeComponent)cell, box);
            }
            // prv's counts and box map are rebuilt from the renumbered boxes, and its column grid
            // map from its cells.
            prv.startY = 0;
            prv.startX = 0;
            prv.startRow = 0;
            prv.startColumn = 0;
            prv.textInfo.clear();
            Iterator it = prvMap.keySet().iterator();
            while (it.hasNext()) {
                ShapeComponent cell = (ShapeComponent)it.next();
                ShapeBounds mm = (ShapeBounds)prvMap.get(cell);
                prv.startY = OZ.maxInt(prv.startY,
                    mm.left + mm.right);
                prv.startX = OZ.maxInt(prv.startX,
                    mm.top + mm.bottom);
                prv.startRow = OZ.maxInt(prv.startRow,
                    mm.left + mm.right);
                prv.startColumn = OZ.maxInt(prv.startColumn,
                    mm.top + mm.bottom);
                prv.textInfo.put(cell, mm);
            }
            ObjectList reflMatrix = prv.getChildren();
            int reflMatrixCount = reflMatrix.size();
            prv.fillInfo.clear();
            for (int pi = 0; pi < reflMatrixCount; pi++) {
                CellShape cell = (CellShape)reflMatrix.get(pi);
                ShapeBounds mm = (ShapeBounds)prv.textInfo.get((ShapeComponent)cell);
                if (mm != null) {
                    prv.fillInfo.put(mm.left, (int)OZ.roundScaled(cell.getLeft()));
                    prv.fillInfo.put(mm.left + mm.right,
                        (int)OZ.roundScaled(cell.getLeft() + cell.getWidth()));
                }
            }
            Iterator it2 = shpMap.keySet().iterator();
            // the cells of the second shape go below the rows of the first
            int lw = prv.startColumn;
            while (it2.hasNext()) {
                ShapeComponent cell = (ShapeComponent)it2.next();
                ShapeBounds mm = (ShapeBounds)shpMap.get(cell);
                mm.angle = prv.index;
                mm.top += lw;
                prv.startY = OZ.maxInt(prv.startY,
                    mm.left + mm.right);
                prv.startX = OZ.maxInt(prv.startX,
                    mm.top + mm.bottom);
                prv.startRow = OZ.maxInt(prv.startRow,
                    mm.left + mm.right);
                prv.startColumn = OZ.maxInt(prv.startColumn,
                    mm.top + mm.bottom);
                prv.textInfo.put(cell, mm);
            }
            // shp's cells join prv, and their edges enter prv's grid maps.
            ObjectList reflMatrix2 = shp.getChildren();
            int reflMatrix2Count = reflMatrix2.size();
            for (int pi = 0; pi < reflMatrix2Count; pi++) {
                CellShape cell = (CellShape)reflMatrix2.get(pi);
                prv.addChild(cell);
                ShapeBounds mm = (ShapeBounds)prv.textInfo.get((ShapeComponent)cell);
                if (mm != null) {
                    prv.fillInfo.put(mm.left, (int)OZ.roundScaled(cell.getLeft()));
                    prv.fillInfo.put(mm.left + mm.right,
                        (int)OZ.roundScaled(cell.getLeft() + cell.getWidth()));
                    prv.borderInfo.put(mm.top, (int)OZ.roundScaled(cell.getTop()));
                    prv.borderInfo.put(mm.top + mm.bottom,
                        (int)OZ.roundScaled(cell.getTop() + cell.getHeight()));
                }
            }
            prv.minRow = OZ.minInt(prv.minRow, shp.minRow);
            prv.maxRow = OZ.maxInt(prv.maxRow, shp.maxRow);
            prv.maxColumn = OZ.maxInt(prv.maxColumn, shp.maxColumn);
            // In a vertical merge, minColumn is taken from minValue and the minValue of prv is kept. Otherwise both are
            // widened to the union.
            if (!vMerge) {
                prv.xmin = OZ.minDouble(prv.xmin, shp.xmin);
                prv.minColumn = OZ.minInt(prv.minColumn, shp.minColumn);
            } else {
                prv.minColumn = (int)prv.xmin;
            }
            prv.xmax = OZ.maxDouble(prv.xmax, shp.xmax);
            prv.level = OZ.maxInt(prv.level, shp.level);
            return true;
        }
    }
    return false;
}

/**
 * Merge shapes whose left edge meets the right edge of another shape.
 *
 * @param cellMap the map of shapes; merged-away shapes are removed from it
 * @param shapes the list of shapes; merged-away shapes are removed from it
 * @param fixate passed on to the merge of two shapes
 */
private static void mergeSameColumn(StringMap cellMap,
    ObjectList shapes, boolean fixate)
{
    IndexedStrings sameCols = new IndexedStrings();
    ObjectList addedShapes = new ObjectList(ShapeRegion.class);
    Iterator it = cellMap.keySet().iterator();
    while (it.hasNext()) {
        Object key = it.next();
        ShapeRegion shape = (ShapeRegion)cellMap.get(key);
        // Shapes with zero width are skipped. This groups by left edge minRow and chains on right
        // edge maxRow, which mirrors mergeSameRow along the other axis.
        if (shape.minRow == shape.maxRow) continue;
        if (!sameCols.containsKey(shape.minRow)) {
            ObjectList sameCol = new ObjectList(
                ShapeRegion.class);
            sameCols.put(shape.minRow, sameCol);
        }
        ((ObjectList)sameCols.get(shape.minRow)).add(shape);
        addedShapes.add(shape);
    }
    Iterator it2 = addedShapes.iterator();
    same: while (it2.hasNext()) {
        ShapeRegion same = (ShapeRegion)it2.next();
        // Skips regions already absorbed, as in mergeSameRow.
        if (!sameCols.containsKey(same.minRow)) continue;
        ObjectList sameList =
            (ObjectList)sameCols.get(same.minRow);
        boolean found = false;
        Iterator it3 = sameList.iterator();
        while (it3.hasNext()) {
            if (same == it3.next()) {
                found = true;
                break;
            }
        }
        if (!found) continue;
        // Chains rightwards while some group starts at the merged region's right edge.
        while (sameCols.containsKey(same.maxRow)) {
            ObjectList adjRows =
                (ObjectList)sameCols.get(same.maxRow);
            boolean merged = false;
            Iterator it4 = adjRows.iterator();
            while (it4.hasNext()) {
                ShapeRegion adjacent = (ShapeRegion)it4.next();
                if (mergeShapes(same, adjacent, fixate))
                {
                    adjRows.remove(adjacent);
                    // remove the adjacent shape from the list
                    int num = shapes.size();
                    for (int i = 0; i < num; i++) {
                        if (adjacent == shapes.get(i)) {
                            shapes.removeAt(i);
                            break;
                        }
                    }
                    cellMap.remove(String.valueOf(adjacent.index));
                    merged = true;
                    break;
                }
            }
            if (!merged) break;
        }
    }
}

	private static boolean mergeShapes(ShapeRegion bounds1, ShapeRegion bounds2, boolean force)
	{
		Iterator entries1, entries2;
		IndexEntry entry1, entry2;
		IndexEntry entry3;
		IndexEntry entry4;
		int key1;
		int key2;
		int key3;
		int key4;
		int i;
		int k, l, m;
		int max;
		int min;
		int val1;
		int val2;
		int length1;
		int length2;
		ObjectList shapes1, shapes2;
		int n1, n2;
		ShapeComponent component;
		ShapeBounds box1;
		IndexedStrings index1;
		StringMap map1, map2;
		boolean hasHits;
		CellShape cell;

		// Only enabled regions can be absorbed.
		if(!bounds2.enabled)
		{
			return false;
		}
		else if(bounds1.borderInfo.size() == bounds2.borderInfo.size() && bounds1.minColumn == bounds2.minColumn && bounds1.maxColumn == bounds2.maxColumn)
		{
			// Fast path: identical row grids and vertical extent. bounds2's cells go to the right
			// of bounds1, with their columns shifted by bounds1's column count.
			hasHits = true;
			entries1 = bounds1.borderInfo.entrySet().iterator();
			entries2 = bounds2.borderInfo.entrySet().iterator();

			while(entries1.hasNext() && entries2.hasNext())
			{
				entry3 = (IndexEntry)entries1.next();
				entry4 = (IndexEntry)entries2.next();
				if(entry3.getKey() != entry4.getKey())
				{
					hasHits = false;
					break;
				}
				else if(entry3.getValue() != entry4.getValue())
				{
					hasHits = false;
					break;
				}
			}

			if(hasHits)
			{
				// identical row layout: append the second group's shapes as further columns
				shapes1 = bounds2.getChildren();

				length1 = shapes1.size();
				for(i = 0; i < length1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					bounds1.addChild(component);
					box1 = (ShapeBounds)bounds2.textInfo.get((CellShape)component);

					if(box1 == null)
					{
						box1 = new ShapeBounds();
					}
					else
					{
						box1 = new ShapeBounds(box1);
					}

					box1.angle = bounds1.index;
					// A bounds1 with 3 columns moves a bounds2 cell at column 1 to column 4.
					box1.left += bounds1.startRow;

					bounds1.startY = OZ.maxInt(bounds1.startY, box1.left + box1.right);

					bounds1.textInfo.put((CellShape)component, box1);

					bounds1.fillInfo.put(box1.left, (int)OZ.roundScaled(component.getLeft()));
					bounds1.fillInfo.put(box1.left + box1.right, (int)OZ.roundScaled(component.getLeft() + component.getWidth()));
				}

				// bounds1 now ends where bounds2 ends, and its column count grows by bounds2's.
				bounds1.maxRow = bounds2.maxRow;
				bounds1.startRow += bounds2.startRow;
				return true;
			}
		}

		// Slow path, taken with the same vertical extent or force: rows are renumbered over the
		// union of both regions' row edges.
		if((bounds1.minColumn == bounds2.minColumn && bounds1.maxColumn == bounds2.maxColumn) || force)
		{
			index1 = new IndexedStrings();
			// min and val1 start at 0, so the start comparison only differs for negative
			// coordinates; in practice the bottom ends must match.
			min = 0;
			val1 = 0;
			max = 0;
			val2 = 0;
			shapes1 = bounds1.getChildren();

			length1 = shapes1.size();
			for(i = 0; i < length1; i++)
			{
				component = (ShapeComponent)shapes1.get(i);
				k = (int)OZ.roundScaled(component.getTop());
				l = (int)OZ.roundScaled(component.getTop() + component.getHeight());

				index1.put(k, 0);
				index1.put(l, 0);

				min = OZ.minInt(min, k);
				max = OZ.maxInt(max, l);
			}

			shapes2 = bounds2.getChildren();
			length2 = shapes2.size();
			for(i = 0; i < length2; i++)
			{
				component = (ShapeComponent)shapes2.get(i);

				k = (int)OZ.roundScaled(component.getTop());
				l = (int)OZ.roundScaled(component.getTop() + component.getHeight());

				index1.put(k, 0);
				index1.put(l, 0);

				val1 = OZ.minInt(val1, k);
				val2 = OZ.maxInt(val2, l);
			}

			if((min == val1 && max == val2) || force)
			{
				// number the row positions in ascending order
				i = 0;
				for(entry1 = index1.firstEntry(); entry1 != null;)
				{
					k = entry1.getKey();
					entry1 = index1.nextEntry(entry1);
					index1.put(k, i);
					i++;
				}

				// drop positions lying directly below the next one and shift the following numbers down
				k = -1;
				for(entry1 = index1.lastEntry(); entry1 != null;)
				{
					l = entry1.getKey();
					m = ((Integer)entry1.getValue()).intValue();

					entry1 = index1.previousEntry(entry1);
					if(k == l + 1)
					{
						key1 = l;
						index1.remove(key1);

						entry2 = index1.ceilingEntry(key1);
						for(entry3 = entry2; entry3 != null;)
						{
							key2 = entry3.getKey();
							key3 = ((Integer)entry3.getValue()).intValue();
							entry3 = index1.nextEntry(entry3);
							index1.put(key2, key3 - 1);
						}
					}
					else
					{
						k = l;
					}
				}

				// Row boxes for bounds1's cells; any missing edge or empty span fails before
				// bounds1 is changed.
				map1 = new StringMap();
				shapes1 = bounds1.getChildren();

				length1 = shapes1.size();
				for(i = 0; i < length1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					key1 = (int)OZ.roundScaled(component.getTop());
					entry1 = index1.ceilingEntry(key1);
					if(entry1 == null)
					{
						return false;
					}
					key2 = ((Integer)entry1.getValue()).intValue();

					key3 = (int)OZ.roundScaled(component.getTop() + component.getHeight());
					entry2 = index1.ceilingEntry(key3);
					if(entry2 == null)
					{
						return false;
					}
					key4 = ((Integer)entry2.getValue()).intValue() - key2;
					if(key4 <= 0)
					{
						return false;
					}

					box1 = (ShapeBounds)bounds1.textInfo.get((CellShape)component);

					if(box1 == null)
					{
						box1 = new ShapeBounds();
					}
					else
					{
						box1 = new ShapeBounds(box1);
					}

					box1.top = key2;
					box1.bottom = key4;

					map1.put((CellShape)component, box1);
				}

				map2 = new StringMap();
				shapes1 = bounds2.getChildren();
				n1 = shapes1.size();

				for(i = 0; i < n1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					key1 = (int)OZ.roundScaled(component.getTop());
					entry1 = index1.ceilingEntry(key1);

					if(entry1 == null)
					{
						return false;
					}

					key2 = ((Integer)entry1.getValue()).intValue();
					key3 = (int)OZ.roundScaled(component.getTop() + component.getHeight());
					entry2 = index1.ceilingEntry(key3);
					if(entry2 == null)
					{
						return false;
					}
					key4 = ((Integer)entry2.getValue()).intValue() - key2;
					if(key4 <= 0)
					{
						return false;
					}

					box1 = (ShapeBounds)bounds2.textInfo.get((CellShape)component);
					if(box1 == null)
					{
						box1 = new ShapeBounds();
					}
					else
					{
						box1 = new ShapeBounds(box1);
					}

					box1.top = key2;
					box1.bottom = key4;

					map2.put((CellShape)component, box1);
				}

				// bounds1's counts, boxes and row grid are rebuilt from its renumbered cells.
				bounds1.startY = 0;
				bounds1.startX = 0;
				bounds1.startRow = 0;
				bounds1.startColumn = 0;

				bounds1.textInfo.clear();

				Iterator iter1 = map1.keySet().iterator();
				while(iter1.hasNext())
				{
					cell = (CellShape)iter1.next();
					box1 = (ShapeBounds)map1.get(cell);
					bounds1.startY = OZ.maxInt(bounds1.startY, box1.left + box1.right);
					bounds1.startX = OZ.maxInt(bounds1.startX, box1.top + box1.bottom);
					bounds1.startRow = OZ.maxInt(bounds1.startRow, box1.left + box1.right);
					bounds1.startColumn = OZ.maxInt(bounds1.startColumn, box1.top + box1.bottom);
					bounds1.textInfo.put(cell, box1);
				}

				shapes1 = bounds1.getChildren();
				n1 = shapes1.size();
				bounds1.borderInfo.clear();

				for(i = 0; i < n1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					box1 = (ShapeBounds)bounds1.textInfo.get((CellShape)component);
					if(box1 != null)
					{
						bounds1.borderInfo.put(box1.top, (int)OZ.roundScaled(component.getTop()));
						bounds1.borderInfo.put(box1.top + box1.bottom, (int)OZ.roundScaled(component.getTop() + component.getHeight()));
					}
				}

				Iterator iter2 = map2.keySet().iterator();
				// bounds2's cells are placed after bounds1's columns.
				int startRow = bounds1.startRow;
				while(iter2.hasNext())
				{
					cell = (CellShape)iter2.next();
					box1 = (ShapeBounds)map2.get(cell);
					box1.angle = bounds1.index;
					box1.left += startRow;
					bounds1.startY = OZ.maxInt(bounds1.startY, box1.left + box1.right);
					bounds1.startX = OZ.maxInt(bounds1.startX, box1.top + box1.bottom);
					bounds1.startRow = OZ.maxInt(bounds1.startRow, box1.left + box1.right);
					bounds1.startColumn = OZ.maxInt(bounds1.startColumn, box1.top + box1.bottom);
					bounds1.textInfo.put(cell, box1);
				}

				shapes1 = bounds2.getChildren();
				n2 = shapes1.size();

				for(i = 0; i < n2; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					bounds1.addChild(component);
					box1 = (ShapeBounds)bounds1.textInfo.get((CellShape)component);
					if(box1 != null)
					{
						bounds1.fillInfo.put(box1.left, (int)OZ.roundScaled(component.getLeft()));
						bounds1.fillInfo.put(box1.left + box1.right, (int)OZ.roundScaled(component.getLeft() + component.getWidth()));
						bounds1.borderInfo.put(box1.top, (int)OZ.roundScaled(component.getTop()));
						bounds1.borderInfo.put(box1.top + box1.bottom, (int)OZ.roundScaled(component.getTop() + component.getHeight()));
					}
				}

				// The extents widen to the union of both regions.
				bounds1.minRow = OZ.minInt(bounds1.minRow,bounds2.minRow);
				bounds1.maxRow = OZ.maxInt(bounds1.maxRow, bounds2.maxRow);
				bounds1.minColumn = OZ.minInt(bounds1.minColumn, bounds2.minColumn);
				bounds1.maxColumn = OZ.maxInt(bounds1.maxColumn, bounds2.maxColumn);
				bounds1.xmin = OZ.minDouble(bounds1.xmin, bounds2.xmin);
				bounds1.xmax = OZ.maxDouble(bounds1.xmax, bounds2.xmax);
				return true;
			}
		}

		return false;
	}

	public static ObjectList layoutShapes(ShapeRegion bounds, oz.client.Rect rect)
	{
		// Plain layout, without clamping the top.
		return layoutShapesFlagged(bounds, rect, false);
	}

	public static ObjectList layoutShapesFlagged(ShapeRegion bounds, oz.client.Rect rect, boolean flag)
	{
		CellShape cell;
		int i, j;
		int n1, n2, n3;
		int rows;
		int val1 = 0, val2 = 0;
		ObjectList shapes, list2;
		int length1, length2;
		ShapeBounds box;
		int a;
		IndexEntry entry;

		// Starts the bounding rectangle inverted at ±2147483647, so the first cell sets every
		// side.
		rect.set(2.147483647E09, 2.147483647E09, -2.147483647E09, -2.147483647E09);
		shapes = bounds.getChildren();

		length1 = bounds.startY;
		length2 = bounds.startX;
		n3 = shapes.size();

		// No grid when the region has no columns, no rows or no cells.
		if(length1 < 1 || length2 < 1 || n3 < 1)
		{
			return null;
		}

		// map every column and row position to the number of positions before it
		for(app.core.IntIterator iter = bounds.fillInfo.keys().intIterator(); iter.hasNext();)
		{
			// Replaces each column grid value with the number of unused indexes below its key:
			// keys 0, 2 and 3 get 0, 1 and 1. After this call fillInfo and borderInfo hold these
			// gap counts, not coordinates.
			a = iter.next();
			bounds.fillInfo.put(a, a - val1);
			val1++;
		}

		val2 = 0;
		for(app.core.IntIterator iter = bounds.borderInfo.keys().intIterator(); iter.hasNext();)
		{
			a = iter.next();
			bounds.borderInfo.put(a, a - val2);
			val2++;
		}

		n1 = 0;
		n2 = 0;
		rows = 0;

		for(i = 0; i < n3; i++)
		{
			// Each cell's start drops by the gap count at its start, and its span by the gaps
			// inside it. With row keys 0, 2 and 3, a cell at row 2 spanning 1 moves to row 1. When
			// the start is not a key, n1 keeps its value from the previous cell.
			cell = (CellShape)shapes.get(i);
			box = null;

			if(bounds.textInfo.containsKey(cell))
			{
				box = (ShapeBounds)bounds.textInfo.get(cell);
			}
			else
			{
				box = new ShapeBounds();
			}

			if(bounds.borderInfo.containsKey(box.top))
			{
				n1 = (Integer)bounds.borderInfo.get(box.top);
			}

			// A span of 1 cannot contain a gap and is left as it is.
			if(box.bottom > 1)
			{
				// Without a key at or above the end, the end gap count is taken as the end minus
				// the number of keys.
				entry = bounds.borderInfo.ceilingEntry(box.top + box.bottom);

				if(entry == null)
				{
					a = box.top + box.bottom - val2;
				}
				else
				{
					a = ((Integer)entry.getValue()).intValue() - (entry.getKey() - (box.top + box.bottom));
				}

				box.bottom -= a - n1;
			}

			box.top -= n1;

			if(bounds.fillInfo.containsKey(box.left))
			{
				n1 = (Integer)bounds.fillInfo.get(box.left);
			}

			if(box.right > 1)
			{
				entry = bounds.fillInfo.ceilingEntry(box.left + box.right);

				if(entry == null)
				{
					a = box.left + box.right - val1;
				}
				else
				{
					a = ((Integer)entry.getValue()).intValue() - (entry.getKey() - (box.left + box.right));
				}

				box.right -= a - n1;
			}

			box.left -= n1;
			bounds.textInfo.put(cell, box);

			rect.left = OZ.minDouble(rect.left, cell.getLeft());
			rect.top = OZ.minDouble(rect.top, cell.getTop());

			// With flag, the rectangle top is raised to at least bounds.minColumn.
			if(flag)
			{
				rect.top = OZ.maxDouble(rect.top, bounds.minColumn);
			}

			rect.right = OZ.maxDouble(rect.right, cell.getLeft() + cell.getWidth());
			rect.bottom = OZ.maxDouble(rect.bottom, cell.getTop() + cell.getHeight());

			n2 = OZ.maxInt(n2, box.left + box.right);
			rows = OZ.maxInt(rows, box.top + box.bottom);
		}

		if(n2 < 1 || rows < 1)
		{
			return null;
		}

		// One list per row, each sized to the column count, filled with the cell at every position
		// it spans. Positions beyond the grid are ignored.
		ObjectList list = new ObjectList(ObjectList.class);
		list2 = null;

		for(i = 0; i < rows; i++)
		{
			list.add(new ObjectList(CellShape.class, n2));
		}

		// place each shape into every grid cell it spans
		for(i = 0; i < n3; i++)
		{
			cell = (CellShape)shapes.get(i);
			list2 = null;

			if(bounds.textInfo.containsKey(cell))
			{
				box = (ShapeBounds)bounds.textInfo.get(cell);
			}
			else
			{
				box = new ShapeBounds();
			}

			for(j = box.bottom - 1; j >= 0; j--)
			{
				if(box.top + j < rows)
				{
					for(n1 = box.right - 1; n1 >= 0; n1--)
					{
						if(box.left + n1 < n2)
						{
							((ObjectList)list.get(box.top + j)).set(box.left + n1, cell);
						}
					}
				}
			}
		}

		// The region's counts become the compacted column and row counts that writeTable uses.
		bounds.startY = n2;
		bounds.startX = rows;

		return list;
	}

	public static void emitGridSteps(ShapeRegion bounds, ObjectList list, app.core.DoubleArray arr1, app.core.DoubleArray arr2)
	{
		int i, j;
		int n1 = bounds.startY;
		int n2 = bounds.startX;
		CellShape cell;
		ShapeBounds box;
		IndexedStrings index1 = null;
		IndexedStrings index2 = null;
		index1 = new IndexedStrings();
		index2 = new IndexedStrings();

		// Reads every grid position and records the coordinate of each column and row line from
		// the cells. A line shared by several cells keeps the coordinate of the last one read.
		for(i = 0; i < n2; i++)
		{
			for(j = 0; j < n1; j++)
			{
				cell = (CellShape)((ObjectList)list.get(i)).getOrNull(j);
				if(cell != null)
				{
					box = (ShapeBounds)bounds.textInfo.get(cell);
					if(box != null)
					{
						index1.put(box.left, cell.getLeft());
						index1.put(box.left + box.right, cell.getLeft() + cell.getWidth());
						index2.put(box.top, cell.getTop());
						index2.put(box.top + box.bottom, cell.getTop() + cell.getHeight());
					}
				}
			}
		}

		// emit the distances between consecutive column positions
		if(arr1 != null && index1.size() > 0)
		{
			// Widths are the differences of consecutive lines: lines at 0, 10 and 40 give 10 and
			// 30.
			double dval = 0.0;
			long lval = -1;
			for(IndexEntry entry = index1.firstEntry(); entry != null;)
			{
				double dbltemp = (Double)entry.getValue();
				entry = index1.nextEntry(entry);

				if(lval >= 0)
				{
					arr1.add(dbltemp - dval);
				}

				dval = dbltemp;
				lval++;
			}
		}

		// emit the distances between consecutive row positions
		if(arr2 != null && index2.size() > 0)
		{
			// Heights come the same way from the row lines.
			double dval = 0.0;
			long lval = -1;
			for(IndexEntry entry = index2.firstEntry(); entry != null;)
			{
				double dbltemp = (Double)entry.getValue();
				entry = index2.nextEntry(entry);

				if(lval >= 0)
				{
					arr2.add(dbltemp - dval);
				}

				dval = dbltemp;
				lval++;
			}
		}
	}

	private void writeShape(BaseCanvas canvas, CellShape cell, ReportPage page)
	{
		// Plain text cell, without automatic page numbers.
		writeShapeDetail(canvas, cell, page, false);
	}

	/**
	 * Writes a text cell as a rectangle drawing object whose text writeText fills in. debug is
	 * passed on as numberOnly, so page-number fields come out as automatic numbers.
	 */
	private void writeShapeDetail(BaseCanvas canvas, CellShape cell, ReportPage page, boolean debug)
	{
		BaseCanvas c = canvas;

		double left, top;
		double width, height;
		double val1;
		int alpha1;
		int color1;
		int color2;
		int index1, index2;
		int num1 = 0;
		String str1, str2, str3, str4, str5;
		int cx, cy;
		int angle;

		// Position relative to the origin, and size, all in hundredths: a cell at 12.5 with origin
		// 0 gives 1250.
		left = (int)OZ.roundToLong((cell.getLeft() - originX) * 100.0);
		top = (int)OZ.roundToLong((cell.getTop() - originY) * 100.0);
		width = (int)OZ.roundToLong(cell.getWidth() * 100.0);
		height = (int)OZ.roundToLong(cell.getHeight() * 100.0);

		// Corners of the rectangle in its own frame, clockwise from the top-left.
		str1 = "<RECTANGLE Ratio=\"0\" X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString((int)width);
		str1 += "\" Y1=\"0\" X2=\"";
		str1 += NumberUtil.intToString((int)width);
		str1 += "\" Y2=\"";
		str1 = str1 + NumberUtil.intToString((int)height);
		str1 += "\" X3=\"0\" Y3=\"";
		str1 = str1 + NumberUtil.intToString((int)height);
		str1 += "\">";

		out.append2(str1);
		// Kind 1000 makes the Protect flag follow the filled option.
		out.append2(shapeObjectXmlOfKind((int)left, (int)top, (int)width, (int)height, 1000));
		out.append2("<DRAWINGOBJECT>");
		out.append2(shapeComponentXml((int)width, (int)height));

		// When isPrintable is false, the border is written here. A uniform border is one LINESHAPE
		// using the top width and the darkest of the four border colours.
		if(!cell.isPrintable())
		{
			if(GeometryUtil.hasUniformBorder(cell))
			{
				val1 = cell.getTopSpacing().getSum(); // the uniform border width (getBorder is the link settings)
				str2 = lineStyleOf(cell.getTopSpacing(), cell.getTopSeries(), true);
				color1 = ExportUtil.toBgr(pickBestValue(cell));

				str3 = "<LINESHAPE Color=\"" + NumberUtil.intToString(color1);
				str3 += "\" Width=\"";
				str3 += NumberUtil.doubleToIntString(val1 * 100.0);
				str3 += "\" Style=\"" + str2 + "\" EndCap=\"Flat\"/>\n";
				out.append2(str3);
			}
			else
			{
				// borders differ per side: they are written as separate lines afterwards
				out.append2("<LINESHAPE Width=\"0\" Style=\"None\"/>\n");
				num1 = 1;
			}
		}
		else
		{
			out.append2("<LINESHAPE Style=\"None\"/>\n");
		}

		if(!cell.isTransparent())
		{
			color1 = ExportUtil.toBgr(cell.getFillColor());
			// The fill alpha is the cell's background alpha (255 is opaque).
			alpha1 = cell.getLeftOffset();

			str4 = "<FILLBRUSH>\n";

			// Gradient fill, where the grow mode picks the angle, centre and colour order. The
			// default is a linear 90-degree gradient from the fill to the grow-limit colour. Mode
			// 4 swaps the colours, centres at 100,100 and turns 135 degrees; 65540 keeps the order
			// with the same geometry.
			if(cell.isAutoHeight())
			{
				color2 = ExportUtil.toBgr(cell.getGrowLimit());
				cx = 0;
				cy = 0;
				angle = 90;
				index1 = color1;
				index2 = color2;
				str5 = "Linear";

				switch(cell.getGrowMode())
				{
					case 1:
					{
						angle = 0;
						break;
					}

					case 3:
					{
						cy = 100;
						angle = 0;
						str5 = "Radial";
						break;
					}

					case 4:
					{
						index1 = color2;
						index2 = color1;
						cx = 100;
						cy = 100;
						angle = 135;
						break;
					}

					case 5:
					{
						index1 = color2;
						index2 = color1;
						cx = 50;
						cy = 50;
						angle = 0;
						break;
					}

					case 6:
					{
						cx = 50;
						cy = 0;
						index1 = color2;
						index2 = color1;
						break;
					}

					case 7:
					{
						index1 = color2;
						index2 = color1;
						cx = 50;
						cy = 50;
						angle = 45;
						break;
					}

					case 8:
					{
						index1 = color2;
						index2 = color1;
						cx = 50;
						cy = 50;
						angle = 135;
						break;
					}

					case 65537:
					{
						index1 = color2;
						index2 = color1;
						angle = 0;
						break;
					}

					case 65538:
					{
						cx = 100;
						break;
					}

					case 65539:
					{
						cx = 100;
						angle = 0;
						str5 = "Radial";
						break;
					}

					case 65540:
					{
						cx = 100;
						cy = 100;
						angle = 135;
						break;
					}

					case 65541:
					{
						cx = 50;
						cy = 50;
						angle = 0;
						break;
					}

					case 65542:
					{
						cx = 50;
						cy = 50;
						index1 = color1;
						index2 = color2;
						break;
					}

					case 65543:
					{
						cx = 50;
						cy = 50;
						angle = 45;
						break;
					}

					case 65544:
					{
						cx = 50;
						cy = 50;
						angle = 135;
						break;
					}

					default:
					{
						break;
					}
				}

				str4 += "<GRADATION Alpha=\"";
				str4 += NumberUtil.intToString(alpha1);
				str4 += "\" Angle=\"";
				str4 += NumberUtil.intToString(angle);
				str4 += "\" CenterX=\"";
				str4 += NumberUtil.intToString(cx);
				str4 += "\" CenterY=\"";
				str4 += NumberUtil.intToString(cy);
				str4 += "\" ColorNum=\"2\" Step=\"255\" StepCenter=\"50\" Type=\"";
				str4 += str5;
				str4 += "\">";
				str4 += "<COLOR Value=\"";
				str4 += NumberUtil.intToString(index1);
				str4 += "\"/>";

				str4 += "<COLOR Value=\"";
				str4 += NumberUtil.intToString(index2);
				str4 += "\"/>";
				str4 += "</GRADATION>\n";
			}
			else
			{
				// Solid fill with the cell's alpha.
				str4 = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(color1);
				str4 += "\" HatchColor=\"0\" Alpha=\"";
				str4 += NumberUtil.intToString(alpha1);
				str4 += "\"/>";
			}

			str4 += "</FILLBRUSH>\n";
			out.append2(str4);
		}

		// The text area is as wide as the shape. writeText opens the PARALIST, which is closed
		// here together with the drawing.
		str5 = "<DRAWTEXT LastWidth=\"" + NumberUtil.intToString((int)width);
		str5 += "\">";
		out.append2(str5);
		out.append2(formatText(cell));

		writeText(c, cell, page, debug, false);

		out.append("</PARALIST></DRAWTEXT></DRAWINGOBJECT></RECTANGLE>\n");

		if(num1 != 0)
	    {
			writeLines(cell);
	    }
	}
	
	private void writeText(BaseCanvas g, CellShape shape, ReportPage page, boolean numberOnly, boolean foldLine)
	{
	String text = "";
	int line_count = 1;
    // Named shapeWidth but holds the font size passed to styleId. A fold-line cell without text or
    // lines measures it again with fitText.
    double shapeWidth = shape.getFontSize();
    ObjectList lines = null;
    int align;

    // The text colour goes into styleId's colour slot; the prefix branch replaces it with
    // getSpanLength(true).
    align = shape.getTextColor();

		try
		{
			String prefix = shape.getPrefix(g);
			if (OZ.isNullOrEmptyText(prefix))
			{
			    // Justified text (alignment 4) outside fit modes 1 and 3 takes the raw text, and
			    // foldLine removes its line breaks.
			    if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
			    {
			    	text = getShapeText(shape);
		        	if (foldLine) text = OZ.replaceText(text, "\n", "");
			    }
			    else
			    	text = shape.getText(g);
		        lines = shape.getLines(g);
			}
			else
			{
			    align = shape.getSpanLength(true);
			    if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
			    {
			    	text = shape.getSuffix2();
		        	if (foldLine) text = OZ.replaceText(text, "\n", "");
			    }
			    else
			    	text = prefix;
		    	lines = shape.getDecoration(g);
			}	
	    	if (lines != null) line_count = lines.size();
		            
	    	if (foldLine && OZ.isNullOrEmptyText(text) && lines == null)
				shapeWidth = shape.fitText(g, shape.getFontSize(), 2, "TEST");
				
			}
			catch(Exception lex){}

    // Layout errors are swallowed, and the cell is written with whatever text and lines were read
    // before.
    out.append2(paraListXml(shape));
    
    String	face = shape.getFontName();
    boolean  font_bold   = shape.getFont().isBold();
    boolean  font_type   = shape.getFont().isItalic();
    boolean  font_italic = shape.isEmphasis();
    boolean  font_under  = shape.isSuperscript();
    double letterSpacing = shape.getCharacterSpacing();
    int scalePercent = (int) shape.getScale();
    // The width scale is clamped by ExportUtil.clampPercent before use as the ratio.
    scalePercent = ExportUtil.clampPercent(scalePercent);
    // Converts the spacing into spacing per unit of measured width: spacing 2 over "abcd"
    // measuring 40 gives 2 × 3 / 40 = 0.15. Texts shorter than two characters get none.
    if (0 != letterSpacing)
    {
      if (text.length() < 2)
        letterSpacing = 0;
      else
        {
        FontSpec font = g.setFont(shape.getFont());
        letterSpacing = (letterSpacing * (text.length() - 1))/g.measureString(text);
        g.setFont(font);
        }
    }
    // The emphasis flag goes in styleId's underline slot and the superscript flag in its shadow
    // slot; this order must match styleId's parameter list.
    int shape_id = styleId (	(int) shapeWidth,
                                face,
																align,
																font_bold, 
																font_type, font_italic, false, false, font_under, 
                                letterSpacing,
                                scalePercent,
                                shape);    
    String str = "";
    // A result of -1 falls back to character shape 1.
    if (-1 == shape_id)
      shape_id = 1;
		str += "<TEXT CharShape=\"" + NumberUtil.intToString(shape_id) + "\">";
        text = TextUtil.escapeXml(text);

        text = OZ.replaceText(text, "\t", "<TAB/>");
        // Page fields: the text before the first digit stays as characters, and AUTONUM elements
        // then stand in for the numbers.
        if (numberOnly) {
            // text before the first digit stays as plain characters
            int length = text.length();
            int number_index = 0;
            String string_before_num = "";
           
           while (	length > number_index && 
                    (
                    text.charAt(number_index) < '0' || 
                    text.charAt(number_index) > '9'))
            {
                number_index ++;
            }
           if (number_index > 0)
           {
               string_before_num = text.substring(0, number_index);
               string_before_num = "<CHAR>" + string_before_num + "</CHAR>";
               str += string_before_num;
           }
   	    String field_name = shape.getFieldName();
        if ("Page_Of_Total".equals(field_name))
        {
            str += "<AUTONUM NumberType=\"Page\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";

            str += "<CHAR>/</CHAR><AUTONUM NumberType=\"TotalPage\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
             
            // Keeps the text after "current/total". In "Page 3/12 pages" the slash is at 6 and the
            // total 12 has 2 digits, so the text from index 9, " pages", remains.
            int total_page_number = page.document.getViewer().getPageManager().getPageCount(false);
            int total_page_number_digit_length = String.format("%d", total_page_number).length();
            
            int here_num_index_start = text.indexOf('/');
            if (here_num_index_start > 0)
            {
                String here_string = text.substring(
                        text.length() - (text.length() - here_num_index_start - 1 - total_page_number_digit_length), 
                        text.length());
                text = here_string;
            }
            
        }
        else
        {
            if ("Page_Number".equals(field_name))
            {
                str += "<AUTONUM NumberType=\"Page\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
            }
            else if ("Total_Page".equals(field_name))
            {
                str += "<AUTONUM NumberType=\"TotalPage\"><AUTONUMFORMAT Type=\"Digit\" Superscript=\"false\"/></AUTONUM>\n";
            }

            // keep only the text after the last digit
            int i = length -1;
            // Keeps only the text after the last digit, so "3 pages" leaves " pages". A text
            // ending in a digit is kept whole, because then length − i is 1.
            String string_after_num = "";
            while(	
                    i >= 0 && 
                    (
                    text.charAt(i) < '0' ||
                    text.charAt(i) > '9'
                    )
                    )
            {
                i--;
            }
            if (length - i > 1)
            {
                string_after_num = text.substring(i + 1, text.length());
                text = string_after_num;
            }
        }
        }
		
		// The paragraph gap starts as the indent for cells without laid-out lines.
		double para_width = shape.getIndent();
		
        for (int i = 0; i < line_count; ++i)
        {
	        // With laid-out lines, each line becomes a paragraph; fit modes 1 and 3 write them in
	        // reverse.
	        if (lines != null && !numberOnly)
    	    {
				int index = i;
		        if (shape.getMappedFitMode() == 1 || shape.getMappedFitMode() == 3)
					index = line_count - (i + 1);
				text = ((CellValue)lines.get(index)).text;
				
				para_width = shape.getIndent();
	        if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
	        {
				    // Justified text joins wrapped lines into one paragraph, advancing i past
				    // them.
				    while (((CellValue)lines.get(i)).wrap && i + 1 < line_count)
					    text += ((CellValue)lines.get(++ i)).text;
	        }
 		        else
				{
					// A positive indent applies to the first line of a paragraph, and a negative
					// one, made positive, to wrapped lines. Indent −10 gives 0 on the first line
					// and 10 on the rest.
					boolean wrap = i > 0 ? ((CellValue)lines.get(i - 1)).wrap : false; 
						
					if ((para_width > 0 && !wrap) || (para_width < 0 && wrap))
					{
						if (para_width < 0) para_width *= -1;
					}
					else
						para_width = 0;
				}
    	    }
	        
	        text = TextUtil.escapeXml(text);
            text = OZ.replaceText(text, "\t", "<TAB/>");
	        	        
	        out.append(paraShapeXmlWithGap(shape, shape.getHorizontalAlignment(), shape.getFontSize(), para_width));
	        // The hyperlink field begins before the TEXT element and ends after it.
	        boolean linked = writeHyperlinkField(shape, text);
    	    out.append(str);

	        boolean bookmarkPresent = writeBookmarkField(shape, page);
    		out.append("<CHAR>");
	        
            // Label controls that have a label2 write an empty character run.
            switch (shape.getTypeCode()) {
            case 57:
            case 82:
	        	if (OZ.isNullOrEmptyText(((ShapeControl)shape).getLabel2())) out.append(text);
	        	break;
            default:
	        	out.append(text);
	        	break;
            }

	        out.append("</CHAR>\n");
		    if (bookmarkPresent)
		       out.append("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
       		out.append("</TEXT>\n");
            if (linked)
                out.append("<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n");        		
        		
		    out.append("</P>");
        }
        
        if (lines != null )
            {
            // Clears the cached lines after use.
            shape.clearLines();
            }
	}

	/**
	 * Writes a rich-text cell with the same frame and fill as writeShapeDetail, but its text comes
	 * from the laid-out box, with one TEXT per styled run.
	 */
	private void writeRectangle(BaseCanvas g, CellShape shape, ReportPage page)
	{
		int pos_x, pos_y, width, height;
		pos_x		= (int)(OZ.roundToLong((shape.getLeft() - originX) * 100));
		pos_y		= (int)OZ.roundToLong((shape.getTop() - originY) * 100);
		width		= (int)OZ.roundToLong((shape.getWidth()) * 100);
		height	= (int)OZ.roundToLong((shape.getHeight()) * 100);


		String str = "<RECTANGLE Ratio=\"0\" " +
						"X0=\"" + "0" + "\" Y0=\"" + "0" + "\" " +
						"X1=\"" + NumberUtil.intToString(width) + "\" Y1=\"0\" " +
						"X2=\"" + NumberUtil.intToString(width) + "\" Y2=\""  + NumberUtil.intToString(height) + "\" " +
						"X3=\"0\" " +
						"Y3=\""  + NumberUtil.intToString(height) + "\">";
		out.append2(str);
		
		out.append2(shapeObjectXmlOfKind(pos_x, pos_y, width, height, 1000));
		out.append2("<DRAWINGOBJECT>");
 		out.append2(shapeComponentXml(width, height));
		
		boolean drawSingle = false;


		if (!shape.isPrintable())
		{
			if(GeometryUtil.hasUniformBorder(shape))
			{
				String style = lineStyleOf(shape.getLeftSpacing(), shape.getLeftSeries(), true);
				// A uniform border uses the thinnest side and the left side's style.
				double width3 = OZ.minDouble(OZ.minDouble(OZ.minDouble (
								shape.getTopSpacing().getSum(), shape.getRightSpacing().getSum()), shape.getBottomSpacing().getSum()), shape.getLeftSpacing().getSum());
				int color = ExportUtil.toBgr(pickBestValue(shape));
		
				String str_line = "<LINESHAPE Color=\"" + NumberUtil.intToString(color);
				str_line += "\" Width=\"" + NumberUtil.doubleToIntString(width3 * 100);

				str_line += "\" Style=\"" + style + "\" EndCap=\"Flat\"/>\n";
				out.append2(str_line);
			} else
			{
				// borders differ: they are drawn as separate lines afterwards
				out.append2("<LINESHAPE Width=\"0\" Style=\"None\"/>\n");
				drawSingle = true;
			}				
		} else
		{
			out.append2("<LINESHAPE Style=\"None\"/>\n");
		}

		if (!shape.isTransparent())
		{						
			int bgr = ExportUtil.toBgr(shape.getBackgroundColor());
			// The fill alpha is the shape's background alpha (255 is opaque).
			int alpha = shape.getLeftOffset();

			String fillBrush = "<FILLBRUSH>\n";
			if (shape.isAutoHeight())
			{
				int color1, color2, ColorNum = 2, Step = 255;
				String Type = "Linear";
				int centerX, centerY, degree;
				int gradientColor = ExportUtil.toBgr(shape.getGrowLimit());
				color1 = bgr;
				color2 = gradientColor;
				centerX=0; centerY=0; degree = 90;

				// map the gradient type to angle, centre and colour order
				switch(shape.getGrowMode())
				{
				case 1:
					degree = 0;
					break;
				case 3:
					centerY = 100;
					degree = 0;
					Type = "Radial";
					break;
				case 4:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 100; centerY = 100;
					degree = 135;
					break;
				case 5:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 0;
					break;
				case 6:
					centerX = 50; centerY = 0;
					color1 = gradientColor;
					color2 = bgr;
					break;
				case 7:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 45;
					break;
				case 8:
					color1 = gradientColor;
					color2 = bgr;
					centerX = 50; centerY = 50;
					degree = 135;
					break;
				case 65537:
					color1 = gradientColor;
					color2 = bgr;
					degree = 0;
					break;
				case 65538:
					centerX = 100;
					break;
				case 65539:
					centerX = 100;
					degree = 0;
					Type = "Radial";
					break;
				case 65540:
					centerX = 100; centerY = 100;
					degree = 135;
					break;
				case 65541:
					centerX = 50; centerY = 50;
					degree = 0;
					break;
				case 65542:
					centerX = 50; centerY = 50;
					color1 = bgr;
					color2 = gradientColor;
					break;
				case 65543:
					centerX = 50; centerY = 50;
					degree = 45;
					break;
				case 65544:
					centerX = 50; centerY = 50;
					degree = 135;
					break;
				default:
					break;
				}				

				fillBrush  += "<GRADATION Alpha=\"" + NumberUtil.intToString(alpha) + "\" " +
								"Angle=\"" + NumberUtil.intToString(degree) + "\" " +
								"CenterX=\"" + NumberUtil.intToString(centerX) + "\" " +
								"CenterY=\"" + NumberUtil.intToString(centerY) + "\" " +
								"ColorNum=\"" + ColorNum + "\" Step=\"" + Step + "\" " +
								"StepCenter=\"50\" Type=\"" + Type + "\">";

				fillBrush += "<COLOR Value=\"" + NumberUtil.intToString(color1) + "\"/>";
				fillBrush += "<COLOR Value=\"" + NumberUtil.intToString(color2) + "\"/>";

				fillBrush += "</GRADATION>\n";
			}
			else
			{
				fillBrush  = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(bgr) + "\" " +
				              "HatchColor=\"" + "0" + "\" " +
				              "Alpha=\"" + NumberUtil.intToString(alpha)+ "\"";
			    fillBrush += "/>";
			}
			fillBrush += "</FILLBRUSH>\n";
			out.append2(fillBrush);
		}		
        // Without a layout box, only the frame is written.
        SpacedBox box = shape.layoutLine(g);
		if (box != null)
		{
			int j, line_length;

			line_length = box.childCount();
			
			String str_0 = "<DRAWTEXT LastWidth=\"" + NumberUtil.intToString(width) + "\">";
			out.append2(str_0);
			
			out.append2(formatText(shape));
			out.append2(paraListXml(shape));


			// Justified multi-line text is one paragraph across all lines; otherwise each line is
			// its own paragraph.
			boolean m_bMultiLine = false;
			if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
				m_bMultiLine = true;

			for (j = 0; j < line_length; ++j)
			{
				if (!(box.getChild(j) instanceof InlineRow))
					continue;
				InlineRow line = (InlineRow)box.getChild(j);
				int line_align = line.getTextAlign();

				String padded_string = "";
				int indent_length;
				// Each 30 units of left inset become four spaces. An inset of 65 gives 2 steps and
				// 8 spaces, written in their own TEXT before the first run.
				indent_length = (int)(line.getInsets().left / 30.0);
				for (int h = 0; h < indent_length; ++ h)
					padded_string += "    ";

				int item_length = line.childCount();
				boolean shape_str_exist = false;

				for (int k = 0; k < item_length; ++k)
				{
					if (line.getChild(k).isText())
					{
						TextNode item = (TextNode)line.getChild(k);
						str = item.getText();
						double shapeSize 	= item.getStyle().getSize();
						// The paragraph opens at the first text run, and in multi-line mode only
						// on the first line.
						if (shape_str_exist == false && (j == 0 || !m_bMultiLine))
						{
							out.append2(paraShapeXml(shape, line_align, shapeSize));
							shape_str_exist = true;
						}
						
						String shape_face	= item.getStyle().getFontName();
						int textDecoration = item.getStyle().getColor();
						boolean shape_bold   = item.getStyle().isBold() ;
						boolean shape_italic = item.getStyle().isItalic();
						boolean shape_under  = item.getStyle().isUnderline();
						boolean strikeout = item.getStyle().isStrikeout();
						boolean shape_super = false;
						boolean shape_sub = false;
						// The first script flag decides between superscript (true) and subscript.
						if (item.getStyle().getScriptFlags().size() > 0)
						{
							Boolean b = (Boolean)item.getStyle().getScriptFlags().get(0);
							if (b.booleanValue() == true)
								shape_super = true;
							else
								shape_sub = true;
						}

						if (k == 0 && ! OZ.isNullOrEmptyText(padded_string))
						{
							int shapeId = styleId((int)shapeSize, shape_face, textDecoration,
										shape_bold, shape_italic, false, 
										shape_super, shape_sub, strikeout, 0, 100, 
										shape);
							if (-1 == shapeId)
								shapeId = 1;
							String	str_tab = "<TEXT CharShape=\"" + NumberUtil.intToString(shapeId) + "\">";
                            str_tab += "<CHAR>" + padded_string + "</CHAR></TEXT>\n";
							out.append2(str_tab);
						}
						int shapeId = styleId((int)shapeSize, shape_face, textDecoration,
												shape_bold, shape_italic, shape_under, 
                                                shape_super, shape_sub, strikeout, 0, 100, 
												shape);
						boolean linked = writeHyperlinkField(shape, str);

						if (-1 == shapeId)
							shapeId = 1;
						String str_before_field = "<TEXT CharShape=\"" + NumberUtil.intToString(shapeId) + "\">";
						out.append2(str_before_field);

						str = TextUtil.escapeXml(str);
		        str = OZ.replaceText(str, "\t", "<TAB/>");

                boolean bookmarkPresent = writeBookmarkField(shape, page);
				out.append2("<CHAR>" + str);
				out.append2("</CHAR>\n");
				if (bookmarkPresent)
					out.append2("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
				str_before_field = "</TEXT>\n";
				if (linked)   str_before_field += "<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n";
				
				out.append2(str_before_field);
					}
					else if (!shape_str_exist && (k == item_length - 1))
					{
                        // A line without text still gets an opening paragraph at its last item,
                        // which is closed at once.
                        int line_width = shape.getFontSize();
                        if ((j == 0 || !m_bMultiLine))                        
                        {
							out.append(paraShapeXml(shape, line_align, line_width));
							out.append("</P>");
						}
					}

				}

				// A multi-line paragraph with an empty first line still needs its opening tag.
				if (j == 0 && m_bMultiLine && item_length == 0)
				{
                    int line_width = shape.getFontSize();
					out.append(paraShapeXml(shape, line_align, line_width));
				}
				
				if ((shape_str_exist && !m_bMultiLine) || (j == line_length - 1 && m_bMultiLine))
				    out.append("</P>");

				// Empty lines: left-aligned (1) lines become "<P/>", and others a paragraph with
				// an empty black run, so the alignment is kept.
				if (item_length == 0 && !m_bMultiLine)
				{
					if (line_align == 1)
					{
						out.append("<P/>");
					}
					else
					{
						float shape_width 	= shape.getFontSize();
						String	face = shape.getFontName();
						int font_rgb, charShapeId;
						boolean font_bold = false, font_type = false, font_italic = false,
										font_under = false;

						out.append(paraShapeXml(shape, line_align, shape_width));

						font_rgb = OZ.rgb(0, 0, 0);
						charShapeId = styleId((int)shape_width, face, font_rgb,
														font_bold, font_type, font_italic, 
                                                        false, false, font_under, 
														0,
														100, shape);
						if (-1 == charShapeId)
							charShapeId = 1;
						String str_temp = "<TEXT CharShape=\"" + NumberUtil.intToString(charShapeId) + "\">";
						out.append(str_temp);
						out.append("</TEXT>\n");
						out.append("</P>");
					}
				}			
			}

			// A box without lines still needs one paragraph.
			if (0 == line_length)
				out.append("<P></P>");
			out.append2("</PARALIST></DRAWTEXT>");
		} 
		out.append2("</DRAWINGOBJECT></RECTANGLE>\n");

		// Differing border sides are drawn as separate lines after the rectangle.
		if (drawSingle) writeLines(shape);
	}

	/**
	 * Draws each border side with a positive width as its own LINE: top with the outline colour,
	 * right with highlight, bottom with shade, left with diagonal. Top and left pass isOuter true
	 * to lineStyleOf and right and bottom false, which flips the order of compound lines.
	 */
	private void writeLines(CellShape shape)
	{
		int pos_x, pos_y, pos_end_x, pos_end_y, width, height;
		pos_x		= (int)(OZ.roundToLong((shape.getLeft() - originX) * 100));
		pos_y		= (int)OZ.roundToLong((shape.getTop() - originY) * 100);
		width		= (int)OZ.roundToLong((shape.getWidth()) * 100);
		height	= (int)OZ.roundToLong((shape.getHeight()) * 100);
		// Line ends are relative to their own start, so each side is as long as the shape.
		pos_end_x = width;
		pos_end_y = height;

		if (shape.getTopSpacing().getSum() > 0)
		{
			String str;
			String style = lineStyleOf(shape.getTopSpacing(), shape.getTopSeries(), true);
			double width3 = shape.getTopSpacing().getSum(); 
				
			str  = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + NumberUtil.intToString(pos_end_x) + "\" " +
							"EndY=\"" + "0" + "\" IsReverseHY=\"false\">";
			out.append2(str);
			out.append2(shapeObjectXml(pos_x, pos_y, pos_end_x, 0.0));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getOutlineColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getRightSpacing().getSum() > 0)
		{
			String str;
			String style = lineStyleOf(shape.getRightSpacing(), shape.getRightSeries(), false);
			double width3 = shape.getRightSpacing().getSum(); 
				
			str  = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + "0" + "\" " +
							"EndY=\"" + NumberUtil.intToString(pos_end_y) + "\" IsReverseHY=\"false\">";
			out.append2(str);
			// The right side starts at the shape's right edge, and the bottom side at its bottom
			// edge.
			out.append2(shapeObjectXml(pos_x + pos_end_x, pos_y, 0.0, pos_end_y));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getHighlightColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getBottomSpacing().getSum() > 0)
		{
			String str;
			String style = lineStyleOf(shape.getBottomSpacing(), shape.getBottomSeries(), false);
			double width3 = shape.getBottomSpacing().getSum(); 
				
			str =  "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + NumberUtil.intToString(pos_end_x) + "\" " +
							"EndY=\"" + "0" + "\" IsReverseHY=\"false\">";
			out.append2(str);
			out.append2(shapeObjectXml(pos_x, pos_y + pos_end_y, pos_end_x, 0.0));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getShadeColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}
		if (shape.getLeftSpacing().getSum() > 0)
		{
			String str;
			String style = lineStyleOf(shape.getLeftSpacing(), shape.getLeftSeries(), true);
			double width3 = shape.getLeftSpacing().getSum(); 
							
			str = "<LINE StartX=\"" + "0" + "\" StartY=\"" + "0" + "\" " +
							"EndX=\"" + "0" + "\" " +
							"EndY=\"" + NumberUtil.intToString(pos_end_y) + "\" IsReverseHY=\"false\">";
			out.append2(str);
			out.append2(shapeObjectXml(pos_x, pos_y, 0.0, pos_end_y));
			out.append2("<DRAWINGOBJECT>\n");
			out.append2(shapeComponentXml(width, height));

			str = "<LINESHAPE Color=\"" + NumberUtil.intToString(ExportUtil.toBgr(shape.getDiagonalColor()));
			str += "\" Width=\"" + NumberUtil.doubleToIntString((width3 * 100));
			str += "\" ";
			str += "Style=\"" + style + "\" ";
			str += "EndCap=\"Flat\" HeadStyle=\"Normal\" TailStyle=\"Normal\" " +
							"HeadSize=\"MediumMedium\" TailSize=\"MediumMedium\"/>\n</DRAWINGOBJECT></LINE>\n";
			out.append2(str);
		}		
	}

	private String formatText(CellShape shape)
	{
		// Text margin of a drawn text cell.
		return marginXml(shape, false);
	}

  /**
   * Builds a TEXTMARGIN, or a CELLMARGIN for table cells, in hundredths. Control icons reserve
   * room on their side.
   */
  private String marginXml(CellShape cell, boolean cellMargin) {
    int top = (int) OZ.roundToLong(cell.getTopMargin() * 100.0);

    // Table cells get 120 more at the top.
    if (cellMargin) {
      top += 120;
    }

    int bottom = (int) OZ.roundToLong(cell.getBottomMargin() * 100.0);
    String prefix = (cellMargin) ? "<CELLMARGIN" : "<TEXTMARGIN";
    int left = 0;
    int right = 0;
    int kind = cell.getTypeCode();

    // Types 59 and 60, right-aligned and not draggable, keep the right padding plus 12 free for
    // the arrow.
    if (((kind == 59) || (kind == 60)) && (cell.getHorizontalAlignment() == 2)
      && !((ShapeControl) cell).canDrag()) {
      right = (int) OZ.roundToLong((cell.getPaddingRight() + 12.0)
        * 100.0);
    } else if ((kind == 53)
      && (((CheckBox) cell).getStyle() != 2)) {

      // Check boxes other than style 2 keep padding + box + 2 on the box's side; padding 2 and box
      // 10 give 1400.
      if (((CheckBox) cell).isLeftAligned()) {
        left = (int) OZ.roundToLong((cell.getPaddingLeft()
          + ((CheckBox) cell).getBoxSize() + 2.0) * 100.0);
      } else if (((CheckBox) cell).isRightAligned()) {
        right = (int) OZ.roundToLong((cell.getPaddingRight()
          + ((CheckBox) cell).getBoxSize() + 2.0) * 100.0);
      }
    } else if ((kind == 52)
      && (((RadioButton) cell).getLayoutMode() != 2)) {

      if (((RadioButton) cell).isFirstAlign()) {
        left = (int) OZ.roundToLong((cell.getPaddingLeft()
          + ((RadioButton) cell).getBoxSize() + 2.0) * 100.0);
      } else if (((RadioButton) cell).isSecondAlign()) {
        right = (int) OZ.roundToLong((cell.getPaddingRight()
          + ((RadioButton) cell).getBoxSize() + 2.0) * 100.0);
      }
    } else if ((kind == 55) && !((ShapeControl) cell).canDrag()) {

      // Type 55 keeps padding + 12 on the side that matches both its orientation and its
      // alignment.
      if ((((ChoiceShape) cell).getOrientation() == 2)
        && (cell.getHorizontalAlignment() == 2)) {
        right = (int) OZ.roundToLong((cell.getPaddingRight()
          + 12.0) * 100.0);
      } else if ((((ChoiceShape) cell).getOrientation() == 1)
        && (cell.getHorizontalAlignment() == 1)) {
        left = (int) OZ.roundToLong((cell.getPaddingLeft()
          + 12.0) * 100.0);
      }
    } else if (ShapeTypes.isControlType(kind)) {

      // Other controls with extra width keep it on the left.
      double extra = ((ShapeControl) cell).getExtraWidth();

      if (extra > 0.0) {
        left = (int) OZ.roundToLong((cell.getPaddingLeft()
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

  /**
   * Returns the character shape id for a run, creating it when the combination is new.
   */
  private int styleId(int fontSize, String fontName, int color,
    boolean bold, boolean italic, boolean underline, boolean strike,
    boolean outline, boolean shadow, double spacing, int alignment,
    CellShape cell) {

    int weight = 0;
    FontSpec spec = cell.getFont();

    // The font name is translated through the document properties and resolved before use, so the
    // face key is the resolved name.
    if (cell.document.settings.properties != null) {
      fontName = cell.document.settings.properties.translate(fontName, true);
    }

    fontName = FontSpec.resolveFontName(fontName, spec.isAntialiased());

    // Font styles 2 and 3, drop shadow and outline in writeCharShapes, are kept as the weight.
    if ((cell.getFontStyle() == 2) || (cell.getFontStyle() == 3)) {
      weight = cell.getFontStyle();
    }

    String key = OZ.trimStart(fontName);
    int bgr = ExportUtil.toBgr(color);

    // The key joins every parameter: face, size, colour in BGR, the flags, spacing, alignment and
    // weight. Two runs share an id only when all of them match.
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

      // A known face reuses the cached id or appends a new record.
      if (charShapes.containsKey(cacheKey)) {
        return (Integer) charShapes.get(cacheKey);
      }

      int size = charShapes.size();
      charShapes.put(cacheKey, size);
      CharShape styleRecord = new CharShape(size, fontIndex, key,
        fontSize, bgr, bold, italic, underline, strike, outline, shadow,
        spacing, alignment, weight);
      lastImage.add(styleRecord);
      return size;
    } else {
      // A new face gets the next face id, and a new character shape is always created for it.
      int size = faceIndex.size();
      faceIndex.put(key, size);
      int size1 = charShapes.size();
      charShapes.put(cacheKey, size1);
      CharShape styleRecord = new CharShape(size1, size, key, fontSize,
        bgr, bold, italic, underline, strike, outline, shadow, spacing,
        alignment, weight);
      lastImage.add(styleRecord);
      return size1;
    }
  }

  private String shapeObjectXml(double left, double top, double width,
    double height) {
    // Kind 0: a figure whose Protect flag is always false.
    return shapeObjectXmlOfKind(left, top, width, height, 0);
  }

  // kind 1001은 표 개체이며, 1000과 1001만 보호 설정을 따른다.
  private String shapeObjectXmlOfKind(double left, double top,
    double width, double height, int kind) {
    double originalTop = top;
    // Every call takes a new instance id from the session counter.
    String part1 = "<SHAPEOBJECT InstId=\""
      + NumberUtil.intToString(SessionState.current().shapeInstanceId);
    SessionState.current().shapeInstanceId += 1;
    String part2;

    // Tables outside headers and footers wrap top and bottom in dashed mode, and square on both
    // sides otherwise. Figures do the same without TextFlow, and in headers and footers they are
    // always square.
    if (!flowMode && (kind == 1001)) {
      String part3 = part1 + "\" ZOrder=\"1\" NumberingType=\"Table\" ";
      part2 = (exportOptions.getDashed()) ? part3
        + "TextWrap=\"TopAndBottom\" Lock=\"false\">" : part3
        + "TextWrap=\"Square\" TextFlow=\"BothSides\" Lock=\"false\">";
    } else {
      String part3 = part1 + "\" ZOrder=\"1\" NumberingType=\"Figure\" ";
      part2 = (!flowMode && exportOptions.getDashed()) ? part3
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
      part10 = (exportOptions.getFilled()) ? part9 
        + "Protect=\"true\"/>\n" : part9
        + "Protect=\"false\"/>\n";
    } else {
      part10 = part9 + "Protect=\"false\"/>\n";
    }

    // The locked option places the object as a character.
    String part11 = (exportOptions.getLocked()) ? part10 
      + "<POSITION TreatAsChar=\"true"
      : part10 + "<POSITION TreatAsChar=\"false";
    String part12;

    // Headers, footers and non-dashed pages use paper-relative offsets; dashed pages use
    // paragraph-relative ones.
    if ((flowMode) || (!exportOptions.getDashed())) {
      part12 = part11 + "\" VertRelTo=\"Paper";
    } else {
      double headerOffset = headerHeight * 100.0;
      double basis;

      // Tables measure from maxBottom and other shapes from pageTop, both minus the header height.
      // A table at 10000 with maxBottom 8000 and header height 20 gets offset 0.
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

    // In a footer the band offset is added back. With page height 842, footer height 50 and top
    // margin 30, originY is 792, so 76200 is added.
    if (flowMode) {
      if (originY == canvas.getBounds().top) {
        top = originalTop;
      } else {
        top = top + ((originY - canvas.getBounds().top) * 100.0);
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

    // Only tables in the body forbid overlap.
    String part18 = (flowMode || (kind != 1001)) ? part17
      + "\" AllowOverlap=\"true\"/>\n" : part17
      + "\" AllowOverlap=\"false\"/>\n";
    String part19 = part18
      + "<OUTSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n";
    String part20 = part19 + "</SHAPEOBJECT>\n";

    // maxBottom grows with every object's unadjusted bottom.
    if (maxBottom < (originalTop + height)) {
      maxBottom = originalTop + height;
    }

    return part20;
  }

  /**
   * Component frame with its rotation centre in the middle and identity matrices, so there is no
   * rotation, scaling or flip.
   */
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

  /**
   * Fit mode 1 gives text direction 2, modes 3 to 5 give direction 1, and all others 0. Vertical
   * alignment 4 picks top or bottom through isVAlignStart.
   */
  private String paraListXml(CellShape cell) {
    String out = "";

    if ((cell.getMappedFitMode() == 1) || (cell.getMappedFitMode() == 3)
      || (cell.getMappedFitMode() == 4) || (cell.getMappedFitMode() == 5)) {

      if (cell.getMappedFitMode() == 1) {
        out = out + "<PARALIST TextDirection=\"2\" LineWrap=\"Break\" ";
      } else {
        out = out + "<PARALIST TextDirection=\"1\" LineWrap=\"Break\" ";
      }
    } else {
      out = out + "<PARALIST TextDirection=\"0\" LineWrap=\"Break\" ";
    }

    if (cell.getVerticalAlignment() == 1) {
      out = out + "VertAlign=\"Top\">";
    } else if (cell.getVerticalAlignment() == 0) {
      out = out + "VertAlign=\"Center\">";
    } else if (cell.getVerticalAlignment() == 2) {
      out = out + "VertAlign=\"Bottom\">";
    } else if (cell.getVerticalAlignment() == 3) {
      out = out + "VertAlign=\"Center\">";
    } else if (cell.getVerticalAlignment() == 4) {

      if (cell.isVAlignStart()) {
        out = out + "VertAlign=\"Top\">";
      } else {
        out = out + "VertAlign=\"Bottom\">";
      }
    }

    return out;
  }

  private String paraShapeXml(CellShape cell, int alignment,
    double indent) {
    // No paragraph gap.
    return paraShapeXmlWithGap(cell, alignment, indent, 0.0);
  }

  private String paraShapeXmlWithGap(CellShape cell, int alignment,
    double indent, double paragraphGap) {
    String out = "";
    // Ids 0 to 10 are the fixed shapes of writeParaShapeList, so dynamic shapes are offset by 11.
    int shapeId = 11 + borderEntryId(cell, alignment, indent,
      paragraphGap);
    out = "<P ParaShape=\"" + OZ.toStringOf(Integer.valueOf(shapeId)) + "\">";
    return out;
  }

  private void writeRectangle(ArcShape rect) {
    String text = "";
    int left = (int) OZ.roundToLong((rect.getLeft() - originX)
      * 100.0);
    int top = (int) OZ.roundToLong((rect.getTop() - originY)
      * 100.0);
    int width = (int) OZ.roundToLong(rect.getWidth() * 100.0);
    int height = (int) OZ.roundToLong(rect.getHeight() * 100.0);
    // The corner ratio is a percentage of half the shorter side, capped at 50: radius 8 with a
    // 40-unit shorter side gives 10.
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

    // A zero line width writes no outline.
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

    // Opaque shapes get a solid fill without alpha.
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
    int left = (int) OZ.roundToLong((line.getLeft() - originX)
      * 100.0);
    int top = (int) OZ.roundToLong((line.getTop() - originY)
      * 100.0);
    int width = (int) OZ.roundToLong(line.getWidth() * 100.0);
    int height = (int) OZ.roundToLong(line.getHeight() * 100.0);
    String part29 = "";

    // Line type 1 is horizontal, 2 vertical, 3 from bottom-left to top-right, and 4 from top-left
    // to bottom-right. Horizontal and vertical lines have zero size on the other axis.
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

    // Style index 1 is written as circles, a dash pattern (positive offset and length) as dots,
    // and anything else as solid.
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
      .roundToLong((arrow.getLeft() - originX) * 100.0);
    int top = (int) OZ
      .roundToLong((arrow.getTop() - originY) * 100.0);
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

    // Same pattern rule without circles; writeArrowHeads then finishes the element.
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

    // An arrow size below 10 is small, below 15 medium, and anything larger is large.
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

    // End arrow 1 puts the start arrow's shape at the tail, 2 puts it at the head, and any other
    // value puts it at both ends. Start arrows 2 and 3 map to the same shape, as do 5 and 6.
    if (arrow.getEndArrow() == 1) {
      headStyle = "Normal";
      headSize = "MediumMedium";
      tailSize = size;

      switch (arrow.getStartArrow()) {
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
    } else if (arrow.getEndArrow() == 2) {
      tailStyle = "Normal";
      headSize = size;
      tailSize = "MediumMedium";

      switch (arrow.getStartArrow()) {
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

      switch (arrow.getStartArrow()) {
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
    // Box shapes are written as ellipses of type 24.
    writeEllipse(shape, 24);
  }

    private void writeEllipse(ShapeComponent shape, int shapeType) {
        int left;
        int top;
        int width;
        int height;
        left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        height = (int) OZ.roundToLong(shape.getHeight() * 100.0);
        // Check marks and radio dots are inset by 3.75 at the top-left and shrunk by 7.5, so a
        // 20-wide box gives a 12.5-wide dot, written as 1250.
        if ((shapeType == 53) || (shapeType == 52)) {
            left = (int) OZ.roundToLong((shape.getLeft() - originX + 3.0 + 0.75) * 100.0);
            top = (int) OZ.roundToLong((shape.getTop() - originY + 3.0 + 0.75) * 100.0);
            width = (int) OZ.roundToLong((shape.getWidth() - 3.0 - 3.0 - 1.5) * 100.0);
            height = (int) OZ.roundToLong((shape.getHeight() - 3.0 - 3.0 - 1.5) * 100.0);
        }

        // The axes are given from the centre: the first reaches the right edge, and the second the
        // top.
        String str = "<ELLIPSE IntervalDirty=\"false\" HasArcProperty=\"false\" ArcType=\"Normal\" CenterX=\""
                + NumberUtil.intToString(width / 2);
        str += ("\" CenterY=\"");
        str += (NumberUtil.intToString(height / 2));
        str += ("\" Axis1X=\"");
        str += (NumberUtil.intToString(width));
        str += ("\" Axis1Y=\"");
        str += (NumberUtil.intToString(height / 2));
        str += ("\" Axis2X=\"");
        str += (NumberUtil.intToString(width / 2));
        str += ("\" ");
        out.append2(str);

        out.append2("Axis2Y=\"0\" Start1X=\"0\" Start1Y=\"0\" End1X=\"0\" End1Y=\"0\" Start2X=\"0\" Start2Y=\"0\" End2X=\"0\" End2Y=\"0\">\n");
        out.append2(shapeObjectXml(left, top, width, height));
        out.append2("<DRAWINGOBJECT>\n");
        out.append2(shapeComponentXml(width, height));

        double lineWidthUnit;
        int lineColor;

        // Check and radio dots use a 1.5 line in their text colour and no fill; boxes use their
        // own line and fill.
        if (shapeType == 53) {
            lineWidthUnit = 1.5 * 100.0;
            lineColor = ExportUtil.toBgr(((CheckBox) shape).getTextColor3());
        } else if (shapeType == 52) {
            lineWidthUnit = 1.5 * 100.0;
            lineColor = ExportUtil.toBgr(((RadioButton) shape).getTextColor2());
        } else {
            BoxShape box = (BoxShape) shape;
            lineWidthUnit = box.getLineWidth() * 100.0;
            lineColor = ExportUtil.toBgr(box.getLineColor());
        }

        String str2 = "<LINESHAPE Color=\"" + NumberUtil.intToString(lineColor) + "\" Width=\"";
        str2 += NumberUtil.doubleToIntString(lineWidthUnit);
        str2 += "\" Style=\"Solid\" EndCap=\"Flat\"/>\n";
        out.append2(str2);

        if ((shapeType != 53) && (shapeType != 52) && (!shape.isTransparent())) {
            int faceColor = ExportUtil.toBgr(shape.getFillColor());
            String str3 = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(faceColor) + "\" HatchColor=\"0\"/></FILLBRUSH>\n";
            out.append2(str3);
        }
        out.append2("</DRAWINGOBJECT>\n</ELLIPSE>\n");
    }

    /**
     * Writes an image cell, embedding the source when it can be resolved and falling back to a
     * rendered bitmap otherwise.
     */
    private void writePictureShape(CellShape shape) {
        String imagePath = shape.getText();
        // Type-82 controls keep the image path in label2.
        if (shape.getTypeCode() == 82) {
            ShapeControl wrapper = (ShapeControl) shape;
            imagePath = wrapper.getLabel2();
        }
        imagePath = OZ.trim2(imagePath);

        double inputImageWidth = 0.0;
        double inputImageHeight = 0.0;

        DataUri dataUri = new DataUri(imagePath);
        // A data URI with a DPI is rendered; otherwise its payload is treated as the path.
        if (dataUri.hasData()) {
            int imageDpi = dataUri.dpi;
            if (imageDpi > 0) {
                writeImageShape(shape, registerImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                return;
            } else {
                imagePath = dataUri.getData();
            }
        }

        int maxPixels = 0;
        // Rendering is forced by client mode 3, a frame with a pixel limit, or a negative scale
        // with fit mode 3.
        if ((viewerContext.getClient().getMode() != 0) || (shape.getFetchLimit() > 0)) {
            ScaledImage image = shape.getFrame();
            if (image != null) {
                maxPixels = image.getMaxPixels();
            }
        }
        if (!viewerContext.getClient().matchesMode(3) && (maxPixels <= 0) && (!(shape.getScale() < 0.0) || (shape.getFitMode() != 3))) {
            // An empty path writes nothing.
            if (OZ.isNullOrEmptyText(imagePath)) {
                return;
            }

            RepositoryAgent repositoryAgent = shape.document.getClientContext();
            if (repositoryAgent == null) {
                writeImageShape(shape, registerImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                return;
            }

            ResourcePath location = new ResourcePath();
            StringRef ref = new StringRef(imagePath);
            int resourceKind = repositoryAgent.resolveSource(ref, location);
            imagePath = (String) ref.value;

            // Connector items are loaded like repository items.
            if (repositoryAgent.isConnectorItem(imagePath)) {
                resourceKind = 3;
            }

            // Kind 6 joins the mime prefix and the path, 4 uses the path as resolved, and 2 and 5
            // use a local alias, blanked when that file does not exist. These three continue to
            // loadFile below.
            if (resourceKind == 6) {
                imagePath = location.mime + location.getPath();
            } else if (resourceKind == 4) {
                // the resolved path is loaded as it is
            } else if ((resourceKind == 2) || (resourceKind == 5)) {
                imagePath = location.alias;
                if (!FileUtil.fileExists(imagePath)) {
                    imagePath = "";
                }
            } else {
                // Other kinds load the bytes through the repository; a load failure or missing
                // data renders the cell instead.
                OZByteArray bytes;
                StringRef path = new StringRef(null);
                ref.value = imagePath;
                try {
                    repositoryAgent.loadItem(ref, path, false);
                    imagePath = (String) ref.value;
                    bytes = (OZByteArray) path.value;
                } catch (IOException | BarcodeException e) {
                    bytes = null;
                }

                if (bytes == null) {
                    writeImageShape(shape, registerImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                    return;
                }

                int dpi;
                int maxPx;
                // The size is needed unless a negative scale comes with fit mode 2. It comes from
                // the cache or from decoding the image.
                if ((shape.getScale() >= 0.0) || (shape.getFitMode() != 2)) {
                    if (docInfo.containsKey(imagePath)) {
                        Dimensions dimensions = (Dimensions) docInfo.get(imagePath);
                        inputImageWidth = dimensions.width;
                        inputImageHeight = dimensions.height;
                    } else {
                        ScaledImage image = shape.getFrame();
                        if (image == null) {
                            try {
                                // keeps the IOException handler legal
                                if (false) {
                                    throw (IOException) null;
                                }
                                dpi = shape.getImageDpi();
                                maxPx = shape.getFetchLimit();
                                image = viewerContext.getClient().decodeImage(bytes.toArray(), 3, dpi, maxPx);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            shape.clearCache();
                        }
                        if (image == null) {
                            return;
                        }
                        // Pixels are read at 96 per inch and turned into points, so 960 pixels
                        // give 720.
                        inputImageWidth = (int) (image.getWidth() * 72 / 96.0);
                        inputImageHeight = (int) (image.getHeight() * 72 / 96.0);
                        docInfo.put(imagePath, new Dimensions(inputImageWidth, inputImageHeight));
                    }
                }
                // Repository images are interned as alternates, with mode 1.
                writeImageShape(shape, context.internAlt(imagePath), 1, inputImageWidth, inputImageHeight);
                return;
            }

            ResourceHandle resource = null;
            try {
                // Local and resolved files are read whole; any failure renders the cell instead.
                resource = ResourceLoader.loadFile(imagePath);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                resource.writeTo(outputStream);
                byte[] imageBytes = outputStream.toByteArray();

                if ((shape.getScale() >= 0.0) || (shape.getFitMode() != 2)) {
                    if (docInfo.containsKey(imagePath)) {
                        Dimensions dimensions = (Dimensions) docInfo.get(imagePath);
                        inputImageWidth = dimensions.width;
                        inputImageHeight = dimensions.height;
                    } else {
                        ScaledImage image = shape.getFrame();
                        if (image == null) {
                            image = viewerContext.getClient().decodeImage(imageBytes, 3, shape.getImageDpi(), shape.getFetchLimit());
                            shape.clearCache();
                        }
                        if (image != null) {
                            inputImageWidth = (int) (image.getWidth() * 72 / 96.0);
                            inputImageHeight = (int) (image.getHeight() * 72 / 96.0);
                        } else {
                            // A failed decode stores −1, which makes writeImageShape skip the fit
                            // modes that need a size.
                            inputImageWidth = -1.0;
                            inputImageHeight = -1.0;
                        }
                        docInfo.put(imagePath, new Dimensions(inputImageWidth, inputImageHeight));
                    }
                }
                // Files are interned by path, with mode 0.
                writeImageShape(shape, context.internPath(imagePath), 0, inputImageWidth, inputImageHeight);
            } catch (Throwable e) {
                writeImageShape(shape, registerImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
                return;
            } finally {
                if (resource != null) {
                    resource.close();
                }
            }

        } else {
            writeImageShape(shape, registerImage((ShapeComponent) shape), 2, inputImageWidth, inputImageHeight);
            return;
        }
    }

    private void writeBinPicture(ShapeComponent shape, int binItem) {
        // A negative id means registration failed, so nothing is written.
        if (binItem < 0) {
            return;
        }
        int left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        int top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        int width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        int height = (int) OZ.roundToLong(shape.getHeight() * 100.0);

        // Picture with no outline, clip or margin, stretched to the shape.
        String str = "<PICTURE>" + shapeObjectXml(left, top, width, height);
        str += shapeComponentXml(width, height);
        out.append2(str);
        str = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString(width);
        str += "\" Y1=\"0\" X2=\"";
        str += (NumberUtil.intToString(width));
        str += ("\" Y2=\"");
        str += (NumberUtil.intToString(height));
        str += ("\" X3=\"0\" Y3=\"");
        str += (NumberUtil.intToString(height) + "\"/>\n");
        out.append2(str);

        out.append2("<IMAGECLIP Left=\"0\" Top=\"0\" Right=\"0\" Bottom=\"0\"/>\n");
        out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");

        str = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + binItem;
        binItemCount++;
        str += "\"/>\n";
        out.append2(str);
        out.append2("</PICTURE>\n");
    }

    /**
     * Writes a PICTURE whose clip and inside margins imitate the cell's fit mode; resX and resY
     * are the image size in points.
     */
    private void writeImageShape(CellShape shape, int binItem, int mode, double resX, double resY) {
        if (binItem < 0) {
            return;
        }
        int left = (int) OZ.roundToLong((shape.getLeft() - originX) * 100.0);
        int top = (int) OZ.roundToLong((shape.getTop() - originY) * 100.0);
        int width = (int) OZ.roundToLong(shape.getWidth() * 100.0);
        int height = (int) OZ.roundToLong(shape.getHeight() * 100.0);
        // Shapes with no width or height are skipped.
        if (width <= 0) {
            return;
        }
        if (height <= 0) {
            return;
        }
        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;
        int clipLeft = 0;
        int clipRight = 0;
        int clipTop = 0;
        int clipBottom = 0;
        boolean forceFill = false;
        boolean forceBox;
        double scale = shape.getScale();
        int fitMode = shape.getFitMode();
        int imageWidth = width;
        int imageHeight = height;
        // Rendered bitmaps (mode 2) already match the box and are stretched. A non-negative scale
        // means no fit (mode 0), and its value moves the clip down. Fit modes 15 to 17 with a
        // negative scale fill the box.
        if (mode == 2) {
            fitMode = 2;
        } else if (scale >= 0) {
            fitMode = 0;
        } else {
            scale = 0;
            if ((fitMode == 15) || (fitMode == 16) || (fitMode == 17)) {
                forceFill = true;
            }
        }
        // Stretch (2) and mode 3 need no size; all other modes need a positive one.
        if ((fitMode != 2) && (fitMode != 3)) {
            if ((resX <= 0) || (resY <= 0)) {
                return;
            }

            // The point size is converted to image units at the cell's DPI, so 720 at 96 DPI gives
            // 960. dx and dy compare it, times 100, with the box: an image 120 wide in a box 10000
            // wide gives dx 2000.
            int dpi = shape.getImageDpi();
            resX = resX * dpi / 72.0;
            resY = resY * dpi / 72.0;
            int dx = (int) OZ.roundToLong((resX * 100.0) - width);
            int dy = (int) OZ.roundToLong((resY * 100.0) - height);

            // Mode 0 keeps the top-left corner: a larger image is clipped at the box width, and a
            // smaller one leaves a right margin.
            if (fitMode == 0) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                clipTop = (int) OZ.roundToLong((scale * 100.0));
                if (dy > clipTop) {
                    clipBottom = height + (int) OZ.roundToLong((scale * 100.0));
                } else {
                    marginBottom = -dy + clipTop;
                    clipBottom = height + (int) OZ.roundToLong((scale * 100.0)) - marginBottom;
                }
            } else if (fitMode == 1) {
                // Mode 1 centres, clipping or padding half the difference on each side.
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 5) {
                // Modes 5 and 15 scale to the width, 6 and 16 to the height, and 7 and 17 to
                // whichever fits. The 15 to 17 variants centre on the other axis; the others keep
                // the top or left.
                double sx = width / (resX * 100.0);
                clipRight = (int) OZ.roundToLong((width / sx));
                clipBottom = (int) OZ.roundToLong((height / sx));
                if (((resY * 100.0) * sx) > height) {
                    imageHeight = height;
                    height = (int) OZ.roundToLong((height * sx));
                } else {
                    imageHeight = (int) ((resY * 100.0) * sx);
                    height = OZ.roundToInt((float) imageHeight);
                    marginBottom = (int) (height - ((resY * 100.0) * sx));
                }
            } else if (fitMode == 15) {
                double sx = width / (resX * 100.0);
                clipRight = (int) OZ.roundToLong((width / sx));
                clipTop = (int) OZ.roundToLong((((resY * 100.0) * sx - height) / 2.0));
                if (((resY * 100.0) * sx) > height) {
                    clipBottom = (int) OZ.roundToLong((height / sx) + clipTop);
                    imageHeight = height;
                    height = (int) OZ.roundToLong((height * sx));
                } else {
                    clipBottom = (int) OZ.roundToLong((height / sx));
                    imageHeight = (int) ((resY * 100.0) * sx);
                    height = OZ.roundToInt((float) imageHeight);
                    marginTop = (int) ((height - ((resY * 100.0) * sx)) / 2.0);
                    marginBottom = marginTop;
                }
            } else if (fitMode == 6) {
                double sx = height / (resY * 100.0);
                clipBottom = (int) OZ.roundToLong((height / sx));
                clipRight = (int) OZ.roundToLong((width / sx));
                if (((resX * 100.0) * sx) > width) {
                    imageWidth = width;
                    width = (int) OZ.roundToLong((width * sx));
                } else {
                    imageWidth = (int) ((resX * 100.0) * sx);
                    width = OZ.roundToInt((float) imageWidth);
                    marginRight = (int) (width - ((resX * 100.0) * sx));
                }
            } else if (fitMode == 16) {
                double sx = height / (resY * 100.0);
                clipBottom = (int) OZ.roundToLong((height / sx));
                clipLeft = (int) OZ.roundToLong((((resX * 100.0) * sx - width) / 2.0));
                if (((resX * 100.0) * sx) > width) {
                    clipRight = (int) OZ.roundToLong((width / sx) + clipLeft);
                    imageWidth = width;
                    width = (int) OZ.roundToLong((width * sx));
                } else {
                    clipRight = (int) OZ.roundToLong((width / sx));
                    imageWidth = (int) ((resX * 100.0) * sx);
                    width = OZ.roundToInt((float) imageWidth);
                    marginLeft = (int) ((width - ((resX * 100.0) * sx)) / 2.0);
                    marginRight = marginLeft;
                }
            } else if (fitMode == 7) {
                if ((width / resX) < (height / resY)) {
                    double sx = width / (resX * 100.0);
                    clipRight = (int) OZ.roundToLong((width / sx));
                    clipBottom = (int) OZ.roundToLong((height / sx));
                    if (((resY * 100.0) * sx) > height) {
                        imageHeight = height;
                        height = (int) OZ.roundToLong((height * sx));
                    } else {
                        imageHeight = (int) ((resY * 100.0) * sx);
                        height = OZ.roundToInt((float) imageHeight);
                        marginBottom = (int) (height - ((resY * 100.0) * sx));
                    }
                } else {
                    double sx = height / (resY * 100.0);

                    clipBottom = (int) OZ.roundToLong((height / sx));
                    clipRight = (int) OZ.roundToLong((width / sx));
                    if (((resX * 100.0) * sx) > width) {
                        imageWidth = width;
                        width = (int) OZ.roundToLong((width * sx));
                    } else {
                        imageWidth = (int) ((resX * 100.0) * sx);
                        width = OZ.roundToInt((float) imageWidth);
                        marginRight = (int) (width - ((resX * 100.0) * sx));
                    }
                }
            } else if (fitMode == 17) {
                if ((width / resX) < (height / resY)) {
                    double sx = width / (resX * 100.0);
                    clipRight = (int) OZ.roundToLong((width / sx));
                    clipTop = (int) OZ.roundToLong((((resY * 100.0) * sx - height) / 2.0));
                    if (((resY * 100.0) * sx) > height) {
                        clipBottom = (int) OZ.roundToLong((height / sx) + clipTop);
                        imageHeight = height;
                        height = (int) OZ.roundToLong((height * sx));
                    } else {
                        clipBottom = (int) OZ.roundToLong((height / sx));
                        imageHeight = (int) ((resY * 100.0) * sx);
                        height = OZ.roundToInt((float) imageHeight);
                        marginTop = (int) ((height - ((resY * 100.0) * sx)) / 2.0);
                        marginBottom = marginTop;
                    }
                } else {
                    double sx = height / (resY * 100.0);

                    clipBottom = (int) OZ.roundToLong((height / sx));
                    clipLeft = (int) OZ.roundToLong((((resX * 100.0) * sx - width) / 2.0));
                    if (((resX * 100.0) * sx) > width) {
                        clipRight = (int) OZ.roundToLong((width / sx) + clipLeft);
                        imageWidth = width;
                        width = (int) OZ.roundToLong((width * sx));
                    } else {
                        clipRight = (int) OZ.roundToLong((width / sx));
                        imageWidth = (int) ((resX * 100.0) * sx);
                        width = OZ.roundToInt((float) imageWidth);
                        marginLeft = (int) ((width - ((resX * 100.0) * sx)) / 2.0);
                        marginRight = marginLeft;
                    }
                }
            } else if (fitMode == 8) {
                // Modes 8 to 14 place the unscaled image: 8 top centre, 9 top right, 10 middle
                // left, 11 middle right, 12 bottom left, 13 bottom centre, 14 bottom right. The
                // image is clipped or padded to match.
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipBottom = height;
                } else {
                    marginBottom = -dy;
                    clipBottom = height + marginBottom;
                }
            } else if (fitMode == 9) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipBottom = height;
                } else {
                    marginBottom = -dy;
                    clipBottom = height + marginBottom;
                }
            } else if (fitMode == 10) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 11) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width - marginLeft;
                }
                if (dy > 0) {
                    clipTop = dy / 2;
                    clipBottom = height + dy / 2;
                } else {
                    marginBottom = marginTop = -dy / 2;
                    clipBottom = height + dy;
                }
            } else if (fitMode == 12) {
                if (dx > 0) {
                    clipRight = width;
                } else {
                    marginRight = -dx;
                    clipRight = width - marginRight;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            } else if (fitMode == 13) {
                if (dx > 0) {
                    clipLeft = dx / 2;
                    clipRight = width + dx / 2;
                } else {
                    marginLeft = marginRight = -dx / 2;
                    clipRight = width + dx;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            } else if (fitMode == 14) {
                if (dx > 0) {
                    clipLeft = dx;
                    clipRight = width + dx;
                } else {
                    marginLeft = -dx;
                    clipRight = width - marginLeft;
                }
                if (dy > 0) {
                    clipTop = dy;
                    clipBottom = height + dy;
                } else {
                    marginTop = -dy;
                    clipBottom = height - marginTop;
                }
            }
        }

        String str = "<PICTURE>";
        // Fill modes move the picture by any negative clip, so the visible part stays in place.
        if (forceFill) {
            str += shapeObjectXml(left - (clipLeft < 0 ? clipLeft : 0), top - (clipTop < 0 ? clipTop : 0), imageWidth, imageHeight);
        } else {
            str += shapeObjectXml(left, top, imageWidth, imageHeight);
        }
        str += shapeComponentXml(width, height);
        out.append2(str);
        // set when the border has to be drawn as separate lines
        forceBox = false;
        // Mode 3 writes no outline. Otherwise the outline rule of writeShapeDetail applies, except
        // that fill modes and borders with a zero side are drawn as separate lines afterwards.
        if (fitMode != 3) {
            if (!shape.isPrintable()) {
                if (!forceFill && (shape.getLeftSpacing().getSum() > 0) && (shape.getRightSpacing().getSum() > 0) && (shape.getTopSpacing().getSum() > 0) && (shape.getBottomSpacing().getSum() > 0)) {
                    double borderWidth = OZ.minDouble(OZ.minDouble(OZ.minDouble(shape.getLeftSpacing().getSum(), shape.getRightSpacing().getSum()), shape.getTopSpacing().getSum()), shape.getBottomSpacing().getSum());

                    int lineColor = ExportUtil.toBgr(pickBestValue(shape));
                    String str4 = "<LINESHAPE Color=\"" + NumberUtil.intToString(lineColor) + "\" Width=\"";
                    str4 += NumberUtil.doubleToIntString(borderWidth * 100.0);
                    str4 += "\" Style=\"Solid\" EndCap=\"Flat\"/>\n";
                    out.append2(str4);
                } else {
                    out.append2("<LINESHAPE Width=\"0\" Style=\"None\"/>\n");
                    forceBox = true;
                }
            } else {
                out.append2("<LINESHAPE Style=\"None\"/>\n");
            }
        }
        String str2 = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString(width);
        str2 += "\" Y1=\"0\" X2=\"";
        str2 += (NumberUtil.intToString(width));
        str2 += ("\" Y2=\"");
        str2 += (NumberUtil.intToString(height));
        str2 += ("\" X3=\"0\" Y3=\"");
        str2 += (NumberUtil.intToString(height) + "\"/>\n");
        out.append2(str2);

        // The clip is in image units, and the margins pad the picture inside its frame; fill modes
        // use no margins.
        str2 = String.format("<IMAGECLIP Left=\"%d\" Top=\"%d\" Right=\"%d\" Bottom=\"%d\"/>\n", clipLeft, clipTop, clipRight, clipBottom);
        out.append2(str2);
        if (forceFill) {
            out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");
        } else {
            out.append2(String.format("<INSIDEMARGIN Left=\"%d\" Right=\"%d\" Top=\"%d\" Bottom=\"%d\"/>\n", marginLeft, marginRight, marginTop, marginBottom));
        }
        str2 = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + binItem;
        binItemCount++;
        str2 += "\"/>\n";
        out.append2(str2);
        out.append2("</PICTURE>\n");
        if (forceBox) {
            writeLines(shape);
        }
    }

	/**
	 * Effect codes that writeCharShapes turns into drop and outline shadows; styleId stores font
	 * styles 2 and 3 under them.
	 */
	private static final int STYLE_DROPSHADOW = 2;
	private static final int STYLE_OUTLINE = 3;

	/**
	 * Resolves the cell's getFontName value as an image source and returns its bin item id, or -1
	 * when it cannot be resolved.
	 */
	private int findFontId(CellShape cell)
	{
		int result = -1;

		String fontName = cell.getFontName().trim();
		float fontSize = 0, charSpacing = 0;
		// A font is looked up when the image offset is not negative, or when the fit mode is none
		// of 5, 6, 7, 15, 16 or 17. In both cases the trimmed font name must be non-empty.
		if ((cell.getImageOffset() >= 0
				|| (cell.getFitMode() != 5
					&& cell.getFitMode() != 6
					&& cell.getFitMode() != 7
					&& cell.getFitMode() != 15
					&& cell.getFitMode() != 16
					&& cell.getFitMode() != 17))
			&& fontName.length() != 0)
		{
			// Without a repository agent nothing can be resolved.
			oz.client.cache2.RepositoryAgent repo = cell.document.getClientContext();
			if (repo == null) {
				return result;
			}

			oz.client.cache2.ResourcePath items = new oz.client.cache2.ResourcePath();
			int objType = repo.resolve(new StringRef(fontName), items);
			if (repo.isConnectorItem(fontName)) {
				objType = 3;
			}
			switch (objType) {
				// Same resolution kinds as in writePictureShape.
				case 6:
					fontName = items.mime + items.getPath();
					break;
				case 4:
					break;
				case 2:
					fontName = items.alias;
					if (!FileUtil.fileExists(fontName)) {
						fontName = "";
					}
					break;
				case 5:
					fontName = items.alias;
					if (!FileUtil.fileExists(fontName)) {
						fontName = "";
					}
					break;
				default:
					// Load the item through the repository
					StringRef itemData = new StringRef(null);
					StringRef itemAlias = new StringRef(fontName);
					OZByteArray itemBuf;
					try {
						repo.loadItem(itemAlias, itemData, false);
						fontName = (String)itemAlias.value;
						itemBuf = (OZByteArray)itemData.value;
					} catch (IOException e) {
						itemBuf = null;
					}
					// Repository items are interned as alternates, but only when bytes came back.
					return itemBuf == null ? -1 : context.internAlt(fontName);
			}

			common.io.resource.ResourceHandle rh = null;
			try {
				// Any other source must open as a file before it is interned by path.
				rh = ResourceLoader.loadFile(fontName);
				return context.internPath(fontName);
			} catch (Throwable e) {
				// ignore
			} finally {
				if (rh != null) {
					rh.close();
				}
			}
		}
		return result;
	}
	/**
	 * Renders the shape at the export DPI and stores it as a bin item. It returns the bin index,
	 * or -1 when rendering fails outside error mode "all".
	 */
	private int registerImage(ShapeComponent cell)
	{
		// PNG is used only for shape type 57 that is transparent or has background alpha 0, and is
		// transparent or has alpha. Everything else becomes JPEG, so any alpha channel is lost.
		boolean isPng = cell.getTypeCode() == 57
			&& (cell.isTransparent() || ((CellShape)cell).getLeftOffset() == 0)
			&& (((CellShape)cell).isTransparent() || oz.export.word.GeometryUtil.hasAlpha((CellShape)cell));
		String suffix = isPng ? "png" : "jpg";
		// Charts of kind 11 are drawn with the accurate flag, which draws only content and border.
		boolean isChart = (ShapeTypes.classifyPrimary(cell.getTypeCode()) == 7) && ((CellShape)cell).getKind() == 11;
		try {
			byte[] image = renderBytes(cell, exportOptions.getDpi(), false, false, isPng, isChart);
			String contents = new Base64Encoder().encode(image);
			// The bytes are stored Base64-encoded with their suffix, and the new bin id is
			// returned.
			return context.addEntry(contents, suffix);
		} catch (Throwable t0) {
			// In error mode "all", any render failure becomes a BarcodeException. Otherwise
			// the failure is swallowed.
			if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
				throw new BarcodeException(t0.getMessage());
			}
		}
		return -1;
	}
	private void insertPicture(ShapeComponent cell)
	{
		// Renders the shape and writes it as a plain picture; nothing is written when registration
		// returns -1.
		writeBinPicture(cell, registerImage(cell));
	}
	/**
	 * Writes the cell with a temporary one-line height (font size plus 4), then restores the height
	 * and adds a picture of the same shape.
	 */
	private void exportWithOffset(BaseCanvas canvas, ShapeComponent cell, ReportPage orientation)
	{
		double savedInset = ((CellShape)cell).getHeight();
		// Shrink the frame to one line while writing unless flag bit 1 is set
		if ((cell.document.settings.flags & 1) == 0) {
			double d = ((CellShape)cell).getFontSize() + 4;
			((CellShape)cell).setHeight(d);
		}
		writeShape(canvas, (CellShape)cell, orientation);
		((CellShape)cell).setHeight(savedInset);
		// The height is restored before the icon is placed, so writePictureTag sees the real
		// frame.
		writePictureTag(cell);
	}
	private void writePictureTag(ShapeComponent shape)
	{
		try {
			// Render image bytes
			IconPlacement frameDim = new IconPlacement(0.0, 0.0, 12, 12);
			byte[] bytes = renderBytes(shape, frameDim, exportOptions.getDpi());
			if (bytes == null) {
				return;
			}
			// Add picture resource to document
			String imageData = new Base64Encoder().encode(bytes);
			// Icons are stored as JPEG entries.
			int imageIdx = context.addEntry(imageData, "jpg");
			// The icon is placed at the shape position plus the offset from renderIcon, in
			// hundredths.
			double originLeft = (shape.getLeft() - originX + frameDim.x) * 100;
			double originTop = (shape.getTop() - originY + frameDim.y) * 100;
			double width = frameDim.width * 100;
			double height = frameDim.height * 100;
			// Write tag
			if (bytes != null) {
				String s = "<PICTURE>" + shapeObjectXml(originLeft, originTop, width, height);
				s += shapeComponentXml(width, height);
				out.append2(s);
				s = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.doubleToIntString(width);
				s += "\" Y1=\"0\" X2=\"";
				s += NumberUtil.doubleToIntString(width);
				s += "\" Y2=\"";
				s += NumberUtil.doubleToIntString(height);
				s += "\" X3=\"0\" Y3=\"";
				s += NumberUtil.doubleToIntString(height);
				s += "\"/>\n";
				out.append2(s);
				out.append2("<IMAGECLIP Left=\"0\" Top=\"0\" Right=\"0\" Bottom=\"0\"/>\n");
				out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");
				// The bin index is written as returned by addEntry. binItemCount counts pictures
				// written by this method only.
				s = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + imageIdx;
				binItemCount++;
				s += "\"/>\n";
				out.append2(s);
				out.append2("</PICTURE>\n");
			}
		} catch (Throwable t) {
			// Any failure is printed, and the icon is left out.
			BarcodeException.printStackTrace_Debug(t);
		}
	}
	private String formatWidth(double width)
	{
		String o;

		// Rounds a width in millimetres up to the next listed border width, so 0.33 becomes "0.4"
		// and 1.2 becomes "1.5". Zero and negative widths give "0.1", and anything above 5 is
		// capped at "5.0".
		if (width > 0 && width<=0.1) {
			o = "0.1";
		}
		else if (width>0.1 && width<=0.12) {
			o = "0.12";
		}
		else if (width>0.12 && width<=0.15) {
			o = "0.15";
		}
		else if (width>0.15 && width<=0.2) {
			o = "0.2";
		}
		else if (width>0.2 && width<=0.25) {
			o = "0.25";
		}
		else if (width>0.25 && width<=0.3) {
			o = "0.3";
		}
		else if (width>0.3 && width<=0.4) {
			o = "0.4";
		}
		else if (width>0.4 && width<=0.5) {
			o = "0.5";
		}
		else if (width>0.5 && width<=0.6) {
			o = "0.6";
		}
		else if (width>0.6 && width<=0.7) {
			o = "0.7";
		}
		else if (width>0.7 && width<=1) {
			o = "1.0";
		}
		else if (width>1 && width<=1.5) {
			o = "1.5";
		}
		else if (width>1.5 && width<=2) {
			o = "2.0";
		}
		else if (width>2 && width<=3) {
			o = "3.0";
		}
		else if (width>3 && width<=4) {
			o = "4.0";
		}
		else if (width>4 && width<=5) {
			o = "5.0";
		}
		else if (width>5) {
			o = "5.0";
		}
		else {
			o = "0.1";
		}
		return o;
	}

	private void initCharShapes()
	{
		// Resets the character shapes and registers two face names with ids 0 and 1.
		charShapes.clear();
		faceIndex.put("굴림", 0);
		faceIndex.put("바탕", 1);

		// 0~1
		int fontSize = 10;
		int fontColor = ExportUtil.toBgr(OZ.rgb(0, 0, 0));
		boolean italic = false;
		boolean bold = false;
		String lineInfo;
		// The five seeded keys use a shorter format than styleId's, so styleId never matches them;
		// they only reserve ids 0 to 4.
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 0);

		lineInfo = "굴림," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 1);

		// 2~4
		fontSize = 9;
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 2);
		lineInfo = "굴림," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 3);
		fontSize = 8;
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 4);

		// Records for ids 0 to 4, matching the fixed shapes in writeCharShapes, which skips them
		// for that reason.
		lastImage.append(new CharShape(0, 1, "바탕", 10, fontColor));
		lastImage.append(new CharShape(1, 0, "굴림", 10, fontColor));
		lastImage.append(new CharShape(2, 1, "바탕", 9, fontColor));
		lastImage.append(new CharShape(3, 0, "굴림", 9, fontColor));
		lastImage.append(new CharShape(4, 1, "바탕", 8, fontColor));
	}

	private String typeInfoXml()
	{
		// Fixed type information for every face; the string also closes the FONT element.
		String o = "<TYPEINFO FamilyType=\"2\" SerifStyle=\"11\" "
			+ "Weight=\"6\" Proportion=\"0\" Contrast=\"0\" StrokeVariation=\"1\" "
			+ "ArmStyle=\"1\" Letterform=\"1\" "
			+ "Midline=\"1\" XHeight=\"1\"/>\n";
		o += "</FONT>\n";
		return o;
	}

	private String tabDefListXml()
	{
		String o = "";

		// Four tab definitions; id 3, with a left tab at 0, is the one the dynamic paragraph
		// shapes use.
		o += "<TABDEFLIST Count=\"4\">";
		o += "<TABDEF Id=\"0\" AutoTabLeft=\"false\" AutoTabRight=\"false\"/>\n";
		o += "<TABDEF Id=\"1\" AutoTabLeft=\"true\" AutoTabRight=\"false\"/>\n";
		o += "<TABDEF Id=\"2\" AutoTabLeft=\"false\" AutoTabRight=\"true\"/>\n";
		o += "<TABDEF Id=\"3\" AutoTabLeft=\"false\" AutoTabRight=\"false\">";
		o += "<TABITEM Pos=\"0\" Type=\"Left\"/>\n";
		o += "</TABDEF>\n";
		o += "</TABDEFLIST>\n";

		return o;
	}

	private void writeCharShapes(oz.util.TextBuffer out)
	{
		// Ids 0 to 4 are written as fixed text: 10, 10, 9, 9 and 8 point, in face 1 or face 0.
		out.append2("<CHARSHAPE Id=\"0\" Height=\"1000\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2(
				"<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
				+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"1\" Height=\"1000\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2(
				"<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
				+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");

		out.append2("<CHARSHAPE Id=\"2\" Height=\"900\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2("<RATIO Hangul=\"95\" Latin=\"95\" Hanja=\"95\" Japanese=\"95\" Other=\"95\" Symbol=\"95\" User=\"95\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"3\" Height=\"900\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("<RATIO Hangul=\"98\" Latin=\"98\" Hanja=\"98\" Japanese=\"98\" Other=\"98\" Symbol=\"98\" User=\"98\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"4\" Height=\"800\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2("<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");

		// Ids 0~4 are written above; only the added char shapes follow
		for (int i = 0 ; i < lastImage.count(); i++) {
			CharShape elem = (CharShape)lastImage.itemAt(i);
			if (elem.id >= 0x05) {
				String fontStyleStr = "<CHARSHAPE Id=\"" + NumberUtil.intToString(elem.id);
				// Height is the size times 100.
				fontStyleStr += "\" Height=\"" + NumberUtil.intToString(elem.size * 100);
				fontStyleStr += "\" TextColor=\"" + NumberUtil.intToString(elem.color);
				fontStyleStr += "\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">";
				fontStyleStr += "<FONTID Hangul=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Latin=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Hanja=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Japanese=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Other=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Symbol=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" User=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\"/>\n";
				out.append2(fontStyleStr);
				// The width ratio is clamped as in writeText.
				int ratio = ExportUtil.clampPercent(elem.widthScale);

				fontStyleStr = String.format("<RATIO Hangul=\"%d\" Latin=\"%d\" Hanja=\"%d\" Japanese=\"%d\" Other=\"%d\" Symbol=\"%d\" User=\"%d\"/>\n"
											, ratio, ratio, ratio, ratio, ratio, ratio, ratio);
				out.append2(fontStyleStr);

				// Spacing is written as a percentage less 5, clamped to ±50, so 0.15 becomes 15 −
				// 5 = 10.
				int csGap;
				if (elem.spacing == 0.0) {
					out.append2("<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n");
				} else {
					if (elem.size > 0) {
						csGap = (int) OZ.roundToLong(elem.spacing * 100);
					} else {
						csGap = (int) OZ.roundToLong(elem.spacing * 100);
					}
					csGap = csGap - 5;
					if (csGap > 50) {
						csGap = 50;
					} else if (csGap < -50) {
						csGap = -50;
					}
					fontStyleStr = String.format("<CHARSPACING Hangul=\"%d\" Latin=\"%d\" Hanja=\"%d\" Japanese=\"%d\" Other=\"%d\" Symbol=\"%d\" User=\"%d\"/>\n"
								, csGap, csGap, csGap, csGap, csGap, csGap, csGap);
					out.append2(fontStyleStr);
				}

				out.append2("<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
							+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
				if (elem.italic) {
					out.append2("<ITALIC/>\n");
				}
				if (elem.bold) {
					out.append2("<BOLD/>\n");
				}
				if (elem.underline) {
					out.append2("<UNDERLINE Type=\"Bottom\" Shape=\"Solid\" Color=\"0\"/>\n");
				}
				if (elem.superscript) {
					out.append2("<SUPERSCRIPT/>\n");
				}
				if (elem.subscript) {
					out.append2("<SUBSCRIPT/>\n");
				}
				if (elem.strikeout) {
					out.append2("<STRIKEOUT Color=\"0\" Shape=\"Solid\" Type=\"Continuous\"/>\n");
				}

				if (elem.effect == STYLE_DROPSHADOW || elem.effect == STYLE_OUTLINE) {
					// Smaller fonts get a larger shadow offset
					int newY = 0;
					int newX = 0;
					// Size 10 or less gives offset 5, and sizes above 30 give 2.
					if (elem.size <= 10) {
						newY = 5;
						newX = 5;
					} else if (elem.size <= 20) {
						newY = 4;
						newX = 4;
					} else if(elem.size <= 30) {
						newY = 3;
						newX = 3;
					} else {
						newY = 2;
						newX = 2;
					}

					// Drop shadows are black; outlines use a light colour.
					if (elem.effect == STYLE_DROPSHADOW) {
						fontStyleStr = String.format("<SHADOW Color=\"0\" OffsetX=\"%d\" OffsetY=\"%d\" Type=\"Drop\"/>\n"
								, newY, newX);
					} else if (elem.effect == STYLE_OUTLINE) {
						fontStyleStr = String.format("<SHADOW Color=\"14474460\" OffsetX=\"%d\" OffsetY=\"%d\" Type=\"Drop\"/>\n"
								, newY, newX);
					}
					out.append2(fontStyleStr);
				}

				out.append2("</CHARSHAPE>\n");
			}
		}

	}

    private void writeNumberingList(TextBuffer out, int count) {
        String alignName = "";
        // One numbering per section, with ids from 1, each having seven heading levels.
        out.append(String.format("<NUMBERINGLIST Count=\"%d\">", Integer.valueOf(count)));
        for (int index = 0; index < count; index++) {
            out.append(String.format("<NUMBERING Id=\"%d\" Start=\"0\">", Integer.valueOf(index + 1)));
            out.append("<PARAHEAD Level=\"1\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">^1.</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"2\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">^2.</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"3\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">^3)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"4\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">^4)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"5\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">(^5)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"6\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">(^6)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"7\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"CircledDigit\">^7</PARAHEAD>\n");
            out.append("</NUMBERING>\n");
        }
        out.append("</NUMBERINGLIST>\n");
    }

    private void writeParaShapeList(TextBuffer out) {
        int count = this.footnoteList.count();
        // Count is the eleven fixed shapes plus one per dynamic shape.
        out.append("<PARASHAPELIST Count=\"" + OZ.toStringOf(Integer.valueOf(count + 11)) + "\">");
        out.append("<PARASHAPE Id=\"0\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"1\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"-2624\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"130\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"2\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"20\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"3\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"1\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"4\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"2\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"5\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"3\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"6\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"4\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"7\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"5\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"8\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"6\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"9\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"20\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"3000\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        out.append("<PARASHAPE Id=\"10\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"2\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"false\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"150\"/>\n");
        out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.append("</PARASHAPE>\n");
        for (int i = 0; i < this.footnoteList.size(); i++) {
            ParaShape shape = (ParaShape) this.footnoteList.get(i);
            String alignName = "";
            // Alignment codes: 1 left, 0 centre, 2 right, 3 distribute, 4 justify; other codes
            // leave Align empty.
            if (shape.align == 1) {
                alignName = "Left";
            } else if (shape.align == 0) {
                alignName = "Center";
            } else if (shape.align == 2) {
                alignName = "Right";
            } else if (shape.align == 3) {
                alignName = "Distribute";
            } else if (shape.align == 4) {
                alignName = "Justify";
            }
            // Dynamic shapes use tab definition 3 and fixed line spacing.
            out.append("<PARASHAPE Id=\"" + (shape.id + 11) + "\" Align=\"" + alignName + "\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"3\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"false\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\">");
            out.append("<PARAMARGIN Indent=\"" + shape.indent + "\" Left=\"" + shape.left + "\" Right=\"" + shape.right + "\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Fixed\" LineSpacing=\"" + shape.lineSpacing + "\"/>\n");
            out.append("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
            out.append("</PARASHAPE>\n");
        }
        out.append("</PARASHAPELIST>\n");
    }

    private void writeStyleList(TextBuffer out) {
        // Twelve fixed styles; this method also closes MAPPINGTABLE and HEAD.
        out.append("<STYLELIST Count=\"12\"><STYLE Id=\"0\" Type=\"Para\" Name=\"바탕글\" EngName=\"Normal\" ParaShape=\"0\" CharShape=\"0\" NextStyle=\"0\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"1\" Type=\"Para\" Name=\"본문\" EngName=\"Body\" ParaShape=\"9\" CharShape=\"0\" NextStyle=\"1\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"2\" Type=\"Para\" Name=\"개요 1\" EngName=\"Outline 1\" ParaShape=\"2\" CharShape=\"0\" NextStyle=\"2\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"3\" Type=\"Para\" Name=\"개요 2\" EngName=\"Outline 2\" ParaShape=\"3\" CharShape=\"0\" NextStyle=\"3\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"4\" Type=\"Para\" Name=\"개요 3\" EngName=\"Outline 3\" ParaShape=\"4\" CharShape=\"0\" NextStyle=\"4\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"5\" Type=\"Para\" Name=\"개요 4\" EngName=\"Outline 4\" ParaShape=\"5\" CharShape=\"0\" NextStyle=\"5\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"6\" Type=\"Para\" Name=\"개요 5\" EngName=\"Outline 5\" ParaShape=\"6\" CharShape=\"0\" NextStyle=\"6\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"7\" Type=\"Para\" Name=\"개요 6\" EngName=\"Outline 6\" ParaShape=\"7\" CharShape=\"0\" NextStyle=\"7\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"8\" Type=\"Para\" Name=\"개요 7\" EngName=\"Outline 7\" ParaShape=\"8\" CharShape=\"0\" NextStyle=\"8\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"9\" Type=\"Para\" Name=\"쪽 번호\" EngName=\"Page Number\" ParaShape=\"0\" CharShape=\"1\" NextStyle=\"9\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"10\" Type=\"Para\" Name=\"머리말\" EngName=\"Header\" ParaShape=\"10\" CharShape=\"3\" NextStyle=\"10\" LangId=\"1042\"/>\n");
        out.append("<STYLE Id=\"11\" Type=\"Para\" Name=\"각주\" EngName=\"Footnote\" ParaShape=\"1\" CharShape=\"2\" NextStyle=\"11\" LangId=\"1042\"/>\n");
        out.append("</STYLELIST>\n");
        out.append("</MAPPINGTABLE>\n");
        out.append("</HEAD>\n");
    }


    private void writeBorderFills(TextBuffer text)
    {
        // Count is the number of CellStyle records, written in list order, which is id order.
        int count = lines.size();

        text.append2("<BORDERFILLLIST Count=\"" + OZ.toStringOf(Integer.valueOf(count)) + "\">");

        int fillCount = 1;

        for (int row = 0; row < lines.count(); row++)
        {
            CellStyle style = (CellStyle)lines.elementAt(row);

            int slash = 0;
            int backSlash = 0;

            // style.bold sets Slash and style.italic sets BackSlash, each to 2.
            if (style.bold)
            {
                slash = 2;
            }

            if (style.italic)
            {
                backSlash = 2;
            }

            // Ids are written as weight + 1, matching the BorderFill + 1 references in writeTable.
            text.append2("<BORDERFILL Id=\"" + OZ.toStringOf(Integer.valueOf(style.weight + 1)) +
                                 "\" ThreeD=\"false\" Shadow=\"false\" Slash=\"" + OZ.toStringOf(Integer.valueOf(slash)) +
                                 "\" BackSlash=\"" + OZ.toStringOf(Integer.valueOf(backSlash)) +
                                 "\" CrookedSlash=\"0\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\">");

            // A style with weight 0 has no borders or fill.
            if (style.weight == 0)
            {
                text.append2("</BORDERFILL>");
            }
            else
            {
                // Side types come from borderStyle, fillStyle, borderColor and fillColor, and
                // widths go through formatWidth.
                text.append2("<LEFTBORDER Type=\"" + style.borderStyle + "\" Width=\"" + formatWidth(style.scaleX) +
                                     "mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\" />");

                text.append2("<RIGHTBORDER Type=\"" + style.fillStyle + "\" Width=\"" + formatWidth(style.offsetX) +
                                     "mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.right)) + "\" />");

                text.append2("<TOPBORDER Type=\"" + style.borderColor + "\" Width=\"" + formatWidth(style.scaleY) +
                                     "mm\"  Color=\"" + OZ.toStringOf(Integer.valueOf(style.top)) + "\" />");

                String bottomBorder = "<BOTTOMBORDER Type=\"" + style.fillColor + "\" Width=\"" + formatWidth(style.offsetY) +
                                              "mm\"  Color=\"" + OZ.toStringOf(Integer.valueOf(style.bottom)) + "\" />";
                text.append2(bottomBorder);

                if (style.bold || style.italic)
                {
                    bottomBorder = "<DIAGONAL Type=\"Solid\" Width=\"0.1mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\" />";
                    text.append2(bottomBorder);
                }
                else
                {
                    text.append2("<DIAGONAL Type=\"Solid\" Width=\"0.1mm\" />");
                }

                String gradation = "";

                // With locked set, a gradient is built from the fill code in indent, with count
                // and rotation as its colours, using the same mode table as writeShapeDetail.
                if (style.locked)
                {
                    int fillType = style.indent;

                    int centerX = 0;
                    int centerY = 0;

                    int angle = 90;
                    int faceColor = style.count;
                    int hatchColor = style.rotation;

                    String gradType = "Linear";

                    String brushXml = gradation + "<FILLBRUSH>";

                    switch (fillType)
                    {
                        case 1:
                        {
                            angle = 0;

                            break;
                        }
                        case 3:
                        {
                            centerY = 100;

                            angle = 0;
                            gradType = "Radial";

                            break;
                        }
                        case 4:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 100;
                            centerY = 100;

                            angle = 135;

                            break;
                        }
                        case 5:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 0;

                            break;
                        }
                        case 6:
                        {
                            centerX = 50;
                            centerY = 0;

                            faceColor = style.rotation;
                            hatchColor = style.count;

                            break;
                        }
                        case 7:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 45;

                            break;
                        }
                        case 8:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 135;

                            break;
                        }
                        case 65537:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            angle = 0;

                            break;
                        }
                        case 65538:
                        {
                            centerX = 100;

                            break;
                        }
                        case 65539:
                        {
                            centerX = 100;

                            angle = 0;
                            gradType = "Radial";

                            break;
                        }
                        case 65540:
                        {
                            centerX = 100;
                            centerY = 100;

                            angle = 135;

                            break;
                        }
                        case 65541:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 0;

                            break;
                        }
                        case 65542:
                        {
                            centerX = 50;
                            centerY = 50;

                            faceColor = style.count;
                            hatchColor = style.rotation;

                            break;
                        }
                        case 65543:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 45;

                            break;
                        }
                        case 65544:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 135;

                            break;
                        }
                        default:
                            break;
                    }

                    gradation = brushXml + "<GRADATION Alpha=\"0\" Angle=\"";
                    gradation += NumberUtil.intToString(angle);
                    gradation += "\" CenterX=\"";
                    gradation += NumberUtil.intToString(centerX);
                    gradation += "\" CenterY=\"";
                    gradation += NumberUtil.intToString(centerY);
                    gradation += "\" ColorNum=\"2\" Step=\"255\" StepCenter=\"50\" Type=\"";
                    gradation += gradType;
                    gradation += "\">";
                    gradation += "<COLOR Value=\"";
                    gradation += NumberUtil.intToString(faceColor);
                    gradation += "\"/>";
                    gradation += "<COLOR Value=\"";
                    gradation += NumberUtil.intToString(hatchColor);
                    gradation += "\"/>";
                    gradation += "</GRADATION>";
                }

                // A style with an image (align not −1) adds an image brush whose BinItem is align.
                if (style.align != -1)
                {
                    if (style.locked)
                    {
                        text.append(bottomBorder + gradation);
                    }
                    else
                    {
                        text.append("<FILLBRUSH><WINDOWBRUSH FaceColor=\"" +
                                            OZ.toStringOf(Integer.valueOf(style.count)) + "\" HatchColor=\"0\" />");
                    }

                    text.append2("<IMAGEBRUSH Mode=\"" + OZ.toStringOf((Object)style.total) + "\">");
                    text.append2("<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + OZ.toStringOf(Integer.valueOf(style.align)) + "\"/></IMAGEBRUSH>");
                    text.append2("</FILLBRUSH></BORDERFILL>");

                    fillCount++;
                }
                else
                {
                    // wrapText styles get no fill.
                    if (style.wrapText)
                    {
                        text.append2("</BORDERFILL>");
                    }
                    else
                    {
                        String brushEnd;

                        if (style.locked)
                        {
                            brushEnd = gradation + "</FILLBRUSH></BORDERFILL>";
                        }
                        else
                        {
                            brushEnd = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" +
                                               OZ.toStringOf(Integer.valueOf(style.count)) + "\" HatchColor=\"0\" /></FILLBRUSH></BORDERFILL>";
                        }

                        text.append2(brushEnd);
                    }
                }
            }
        }

        text.append2("</BORDERFILLLIST>");
    }

    /**
     * Decides whether a shape is exported under the given page settings. Controls are filtered
     * first, then one setting decides per kind or type, and anything not listed is left out.
     */
    public static boolean isShownIn(ShapeComponent shape, PageSettings exportSettings)
    {
        int shapeType = shape.getTypeCode();

        // Controls follow the same flag rules as isRenderable.
        if (ShapeTypes.isControlType(shapeType))
        {
            int exportPageFlags = exportSettings.getFlags();

            if (exportPageFlags == 4096)
            {
                return false;
            }

            if ((exportPageFlags != 4351) &&
                (shape.document.getViewer().getOptions().getExportSettings().getDefaultDisplayMode() == 4096))
            {
                return false;
            }
        }

        if (shape instanceof CellShape)
        {
            // Label controls with a non-empty label2 follow isShowFooter; getLabel2 must not
            // return null here.
            if (
                    ((shapeType == 82) || (shapeType == 57)) &&
                    0 != ((ShapeControl)(CellShape)shape).getLabel2().length())
            {
                return exportSettings.isShowFooter();
            }

            // Cell kinds each map to one setting, as listed. Kind 11 is always shown, and any
            // other kind falls through and is hidden.
            switch (((CellShape)shape).getKind())
            {
                case 1:
                case 5:

                    return exportSettings.isShowHeader();

                case 2:

                    return exportSettings.isShowFooter();

                case 3:

                    return exportSettings.isShowBorders();

                case 7:

                    return exportSettings.isShowGrid();

                case 8:

                    return exportSettings.isDuplex();

                case 9:

                    return exportSettings.isSmoothing();

                case 10:

                    return exportSettings.isColorMode();

                case 11:

                    return true;

                default:

                    break;
            }
        }
        else
        {
            // Non-cell types map to one setting each; other types are hidden.
            if (shapeType == 34)
            {
                return exportSettings.isFitToPage();

            }
            else if ((shapeType == 25) || (shapeType == 85))
            {
                return exportSettings.isLandscape();

            }
            else if ((shapeType == 49) || (shapeType == 86))
            {
                return exportSettings.isCollate();

            }
            else if ((shapeType == 24) || (shapeType == 84))
            {
                return exportSettings.isEmbedFonts();

            }
            else if ((shapeType == 23) || (shapeType == 83))
            {
                return exportSettings.isCompressImages();

            }
            else if (shapeType == 90)
            {
                return exportSettings.isShowComponents();

            }
        }

        return false;
    }

    private int compareByPosition(CellShape cell1, CellShape cell2)
    {
        double y1 = cell1.getTop();
        double y2 = cell2.getTop();

        // Compares tops in hundredths, so tops closer than that count as equal.
        double l1 = OZ.roundToLong(y1 * 100);
        double l2 = OZ.roundToLong(y2 * 100);

        if (l1 < l2)
        {
            return -1;
        }
        else if (l1 > l2)
        {
            return 1;
        }

        return 0;
    }

    // Bubble-sorts a row of cells by their vertical position, swapping their column addresses along with them.
    private void sortCells(ObjectList shapes, ShapeRegion annotations)
    {
        int count = shapes.size();

        boolean sorted = false;

        while (false == sorted)
        {
            sorted = true;

            for (int i = 1; i < count; i++)
            {
                // Empty grid positions are skipped, so the cells on either side of a gap are not
                // compared.
                if ((null == shapes.get((i - 1))) || (null == shapes.get(i)))
                {
                    continue;
                }

                if (compareByPosition((CellShape)shapes.get((i - 1)),
                                              (CellShape)shapes.get(i)) > 0)
                {
                    ShapeBounds bounds2 = null;
                    ShapeBounds bounds1 = null;

                    // A cell without a box gets a new one, which is stored after the swap.
                    if (annotations.textInfo.containsKey(shapes.get((i - 1))))
                    {
                        bounds1 = (ShapeBounds)annotations.textInfo.get(shapes.get((i - 1)));
                    }
                    else
                    {
                        bounds1 = new ShapeBounds();
                    }

                    if (annotations.textInfo.containsKey(shapes.get(i)))
                    {
                        bounds2 = (ShapeBounds)annotations.textInfo.get(shapes.get(i));
                    }
                    else
                    {
                        bounds2 = new ShapeBounds();
                    }

                    CellShape shape = (CellShape)shapes.get((i - 1));
                    shapes.set(i - 1, shapes.get(i));
                    shapes.set(i, shape);

                    // Only the column start is swapped; spans and rows stay with their cells.
                    int temp = bounds1.left;
                    bounds1.left = bounds2.left;
                    bounds2.left = temp;

                    annotations.textInfo.put(
                            (CellShape)shapes.get(i),
                            bounds1);
                    annotations.textInfo.put(
                            (CellShape)shapes.get((i - 1)),
                            bounds2);

                    sorted = false;
                }
            }
        }
    }

    private void writeTable(BaseCanvas canvas, ShapeRegion annotations, ReportPage containerPage)
    {
        annotations.getChildren();

        Rect bounds = new Rect();
        // Lays out the region. Without the filled option the table top is kept at least at
        // minColumn.
        ObjectList shapes = layoutShapesFlagged(annotations, bounds, !exportOptions.getFilled());

        if (shapes == null)
        {
            return;
        }

        int cols = annotations.startY;
        int rows = annotations.startX;

        int weight = 0;

        // the table itself uses a plain border fill shared by all tables
        String fill = "13,13,13,13,0,0";

        // Registered once and shared by all tables; weight is its id.
        if (borderFillIds.containsKey(fill))
        {
            weight = ((Integer)borderFillIds.get(fill)).intValue();
        }
        else
        {
            weight = borderFillIds.size();
            borderFillIds.put(fill, weight);
            lines.addElement(new CellStyle(weight, 13.0, 13.0, 13.0, 13.0, 0, 0, 0, 0, 0, false, false));
        }

        // The table element references border fill 0, and its cells reference their own.
        out.append2("<TABLE PageBreak=\"Cell\" RepeatHeader=\"true\" RowCount=\"" +
                            OZ.toStringOf(Integer.valueOf(rows)) + "\" ColCount=\"" +
                            OZ.toStringOf(Integer.valueOf(cols)) + "\" CellSpacing=\"0\" BorderFill=\"0\">");

        // Table frame in hundredths relative to the origin; kind 1001 makes it a table object.
        int x = (int)OZ.roundToLong((bounds.left - originX) * 100);
        int y = (int)OZ.roundToLong((bounds.top - originY) * 100);
        int width = (int)OZ.roundToLong(bounds.getWidth() * 100);
        int height = (int)OZ.roundToLong(bounds.getHeight() * 100);

        out.append2(shapeObjectXmlOfKind(x, y, width, height, 1001));
        out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>");

        // The next paragraph-relative shape is measured from this table's bottom.
        this.pageTop = y + height;

        DoubleArray widths = null;
        DoubleArray heights = null;

        ObjectList topLevelShapes = new ObjectList(CellShape.class);

        for (int row = 0; row < rows; row++)
        {
            out.append2("<ROW>");

            // Each row is sorted by cell top before it is written.
            sortCells((ObjectList)shapes.get(row), annotations);

            for (int col = 0; col < cols; col++)
            {
                Point2 point = new Point2();
                int borderFillIndex = 0;
                int fontId = 0;

                CellShape shape = (CellShape)((ObjectList)shapes.elementAt(row)).get(col);

                // Empty grid positions become empty cells. Grid line distances are computed once,
                // at the first empty position.
                if (shape == null)
                {
                    if (widths == null)
                    {
                        widths = new DoubleArray();
                        heights = new DoubleArray();

                        emitGridSteps(annotations, shapes, widths, heights);
                    }

                    String cell = "<CELL ColAddr=\"" + OZ.toStringOf(Integer.valueOf(col)) + "\" RowAddr=\"" + OZ.toStringOf(Integer.valueOf(row)) + "\" ColSpan=\"1\" RowSpan=\"1\" Width=\"" + OZ.roundToLong(widths.getAt(col) * 100) + "\" Height=\"" + OZ.roundToLong(heights.getAt(row) * 100) + "\"" +
                                  " Header=\"false\" HasMargin=\"false\" Protect=\"false\" Editable=\"false\" Dirty=\"false\" BorderFill=\"0\"><PARALIST TextDirection=\"0\" LineWrap=\"Break\" VertAlign=\"Center\"><P ParaShape=\"12\"></P></PARALIST></CELL>";
                    out.append2(cell);
                }
                else
                {
                    ShapeBounds cellAnnotations = null;

                    if (annotations.textInfo.containsKey(shape))
                    {
                        cellAnnotations = (ShapeBounds)annotations.textInfo.get(shape);
                    }
                    else
                    {
                        cellAnnotations = new ShapeBounds();
                    }

                    // a merged cell is written only once, at its own address
                    if ((cellAnnotations.left < col) || (cellAnnotations.top < row))
                    {
                        continue;
                    }

                    boolean hasText = false;

                    // Cells of kinds 3, 5, 7, 9, 10 and 11 are rendered and used as the cell's
                    // background image.
                    if (shape.getKind() == 3 ||
                        shape.getKind() == 7 ||
                        shape.getKind() == 9 ||
                        shape.getKind() == 11 ||
                        shape.getKind() == 10 ||
                        shape.getKind() == 5)
                    {
                        hasText = true;
                    }
                    else if (shape.getTypeCode() == 82 ||
                             shape.getTypeCode() == 57)
                    {
                        // Label controls use their label as an image if there is one; otherwise
                        // they get a plain border fill.
                        hasText = ((ShapeControl)shape).getLabel2().length() != 0;

                        if (!hasText)
                        {
                            borderFillIndex = cellStyleId(shape, -1, -1);
                        }
                    }
                    else if (shape.getKind() == 2)
                    {
                        // Picture cells: hidden pictures are rendered. Otherwise the source is
                        // resolved by findFontId and becomes the background image, or is rendered
                        // if that fails.
                        if (exportOptions.getHidden())
                        {
                            hasText = true;
                        }
                        else
                        {
                            fontId = findFontId(shape);

                            if (fontId == -1)
                            {
                                hasText = true;
                            }
                            else
                            {
                                borderFillIndex = cellStyleId(shape, 0, fontId);
                            }
                        }
                    }
                    else
                    {
                        borderFillIndex = cellStyleId(shape, -1, -1);
                    }

                    if (hasText)
                    {
                        borderFillIndex = cellStyleId(shape, 0, registerImage((ShapeComponent)shape));
                    }

                    point.x = cellAnnotations.left;
                    point.y = cellAnnotations.top;

                    // Cell size comes from getScaleX and getScaleY, times 100.
                    double cellWidth = OZ.roundToLong(shape.getScaleX() * 100);
                    double cellHeight = OZ.roundToLong(shape.getScaleY() * 100);

                    String cell = "<CELL ColAddr=\"" + OZ.toStringOf(Integer.valueOf(col)) +
                                  "\" RowAddr=\"" +
                                  OZ.toStringOf(Integer.valueOf(row)) +
                                  "\" ColSpan=\"" +
                                  OZ.toStringOf(Integer.valueOf(cellAnnotations.right)) +
                                  "\" RowSpan=\"" +
                                  OZ.toStringOf(Integer.valueOf(cellAnnotations.bottom)) +
                                  "\" Width=\"" +
                                  NumberUtil.intToString((int)cellWidth) +
                                  "\" Height=\"" +
                                  NumberUtil.intToString((int)cellHeight) +
                                  "\" ";
                    out.append2(cell);

                    boolean hasMargin = false;

                    // Controls are drawn over the table after it closes, and always get margins.
                    if (ShapeTypes.isControlType(shape.getTypeCode()))
                    {
                        // drawn over the table once it is closed
                        topLevelShapes.add(shape);

                        hasMargin = true;
                    }
                    else
                    {
                        // Other cells skip the margin only with padding 2 on both sides and zero
                        // line width and height.
                        hasMargin =
                                !((shape.getPaddingLeft() == 2) && (shape.getPaddingRight() == 2) && (shape.getLineWidth2() == 0) && (shape.getLineHeight() == 0));
                    }

                    cell = "Header=\"false\" HasMargin=\"" + (hasMargin ? "true" : "false") +
                           "\" Protect=\"false\" Editable=\"false\" Dirty=\"false\" BorderFill=\"" +
                           OZ.toStringOf(Integer.valueOf(borderFillIndex + 1)) + "\" Name=\"" +
                           shape.getCellFieldName() + "\">";

                    out.append2(cell);

                    if (hasMargin)
                    {
                        out.append2(marginXml(shape, true));
                    }

                    // Rich-text cells (kind 8) are written from their layout box, like
                    // writeRectangle; other cells go through writeText with line breaks removed.
                    if (isTextVisible(shape) && (shape.getKind() == 8))
                    {
                        SpacedBox container = shape.layoutLine(canvas);

                        if (container != null)
                        {
                            int segmentCount = container.childCount();

                            out.append2(paraListXml(shape));

                            boolean continuation = false;

                            if ((shape.getMappedFitMode() != 1) &&
                                (shape.getMappedFitMode() != 3) &&
                                (shape.getHorizontalAlignment() == 4))
                            {
                                continuation = true;
                            }

                            for (int i = 0; i < segmentCount; i++)
                            {
                                if (container.getChild(i) instanceof InlineRow)
                                {
                                    InlineRow segment =
                                            (InlineRow)container.getChild(i);
                                    int align = segment.getTextAlign();

                                    String indent = "";

                                    // Same four spaces per 30 units of inset as in writeRectangle.
                                    int indentLevel = (int)(segment.getInsets().left / 30.0);

                                    for (int k = 0; k < indentLevel; k++)
                                    {
                                        indent += "    ";
                                    }

                                    int nodeCount = segment.childCount();
                                    boolean s = false;

                                    for (int j = 0; j < nodeCount; j++)
                                    {
                                        if (segment.getChild(j).isText())
                                        {
                                            TextNode chunk =
                                                    (TextNode)segment.getChild(j);
                                            String begin = chunk.getText();
                                            float fontSize =
                                                    chunk.getStyle().getSize();

                                            if ((s == false) &&
                                                ((i == 0) ||
                                                 (continuation == false)))
                                            {
                                                out.append2(paraShapeXml(shape, align,
                                                        fontSize));

                                                s = true;
                                            }

                                            String fontName = chunk.getStyle().getFontName();
                                            int fontSizd = chunk.getStyle().getFontStyle();
                                            boolean bold = chunk.getStyle().isBold();
                                            boolean italic = chunk.getStyle().isItalic();
                                            boolean underline =
                                                    chunk.getStyle().isUnderline();
                                            boolean strikethrough =
                                                    chunk.getStyle().isStrikeout();

                                            boolean underlineR = false;
                                            boolean overline = false;

                                            if (chunk.getStyle().getLineMarks().size() > 0)
                                            {
                                                if ((Boolean)chunk.getStyle().getLineMarks().get(0))
                                                {
                                                    underlineR = true;
                                                }
                                                else
                                                {
                                                    overline = true;
                                                }
                                            }

                                            // Spacing per unit of measured width, as in writeText.
                                            double spacing = shape.getCharacterSpacing();

                                            if (spacing != 0)
                                            {
                                                if (begin.length() < 2)
                                                {
                                                    spacing = 0;
                                                }
                                                else
                                                {
                                                    FontSpec old =
                                                            canvas.setStyle(shape.getFont());
                                                    spacing =
                                                            spacing * (begin.length() -
                                                            1) /
                                                            canvas.measureString(begin);
                                                    canvas.setStyle(old);
                                                }
                                            }

                                            String charShape;

                                            // The indent is written as a run of spaces in its own
                                            // TEXT, before the first run.
                                            if ((j == 0) && (indent.length() != 0))
                                            {
                                                // the indent goes out as a run of spaces
                                                int charShapeId =
                                                        styleId((int)fontSize,
                                                        fontName, fontSizd,
                                                        bold, italic, false,
                                                        underlineR, overline,
                                                        strikethrough, 0.0, 0,
                                                        shape);
                                                charShape =
                                                        "<TEXT CharShape=\"";

                                                if (-1 == charShapeId)
                                                {
                                                    charShapeId = 1;
                                                }

                                                charShape +=
                                                        NumberUtil.intToString(charShapeId);
                                                charShape += "\">";

                                                charShape += "<CHAR>" + indent;
                                                charShape += "</CHAR></TEXT>\n";

                                                out.append2(charShape);
                                            }

                                            int charShapeId =
                                                    styleId((int)fontSize,
                                                    fontName, fontSizd,
                                                    bold, italic, underline,
                                                    underlineR, overline,
                                                    strikethrough, spacing, 100,
                                                    shape);
                                            boolean hyperlink =
                                                    writeHyperlinkField(shape, begin);

                                            charShape =
                                                    "<TEXT CharShape=\"";

                                            if (-1 == charShapeId)
                                            {
                                                charShapeId = 1;
                                            }

                                            charShape +=
                                                    NumberUtil.intToString(charShapeId);
                                            charShape += "\">";

                                            out.append2(charShape);

                                            boolean bookmark =
                                                    writeBookmarkField(shape, containerPage);

                                            begin =
                                                    TextUtil.escapeXml(begin).replace("\t",
                                                    "<TAB/>");

                                            paraShapeXml(shape, align, fontSize);

                                            out.append2("<CHAR>" + begin);
                                            out.append2("</CHAR>\n");

                                            if (bookmark)
                                            {
                                                out.append2("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
                                            }

                                            out.append2("</TEXT>\n");

                                            if (hyperlink)
                                            {
                                                out.append2("<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n");
                                            }
                                        }
                                        else if ((s == false) &&
                                                 (j == (nodeCount - 1)))
                                        {
                                            int fontSize =
                                                    shape.getFontSize();

                                            if ((i == 0) ||
                                                (continuation ==
                                                false))
                                            {
                                                out.append(paraShapeXml(shape, align,
                                                        (double)fontSize));
                                                out.append("</P>");
                                            }
                                        }
                                    }

                                    if ((i == 0) &&
                                        continuation &&
                                        nodeCount == 0)
                                    {
                                        int fontSize =
                                                shape.getFontSize();

                                        out.append(paraShapeXml(shape, align,
                                                (double)fontSize));
                                    }

                                    if ((s && (continuation == false)) ||
                                        ((i == (segmentCount - 1)) && continuation))
                                    {
                                        out.append("</P>");
                                    }

                                    if ((nodeCount == 0) &&
                                        (continuation == false))
                                    {
                                        if (align == 1)
                                        {
                                            out.append("<P/>");
                                        }
                                        else
                                        {
                                            float fontSize =
                                                    shape.getFontSize();

                                            out.append(paraShapeXml(shape, align,
                                                    fontSize));
                                            out.append("</P>");
                                        }
                                    }
                                }
                            }

                            if (segmentCount == 0)
                            {
                                out.append("<P></P>");
                            }

                            out.append2("</PARALIST>\n");
                        }
                        else
                        {
                            // A missing layout box still writes an empty paragraph list.
                            out.append2("<PARALIST><P></P></PARALIST>\n");
                        }

                        out.append2("</CELL>\n");
                    }
                    else
                    {
                        writeText(canvas, shape, containerPage, false, true);

                        out.append("</PARALIST></CELL>\n");
                    }
                }
            }

            out.append2("</ROW>");
        }

        out.append2("</TABLE>");

        // The controls collected above are drawn now: checked boxes and selected radio buttons as
        // ellipses, and the others as icons.
        int shapeCount = topLevelShapes.size();

        for (int i = 0; i < shapeCount; i++)
        {
            CellShape shape = (CellShape)topLevelShapes.get(i);
            int type = shape.getTypeCode();

            if ((53 == type) && (((CheckBox)shape).getStyle() == 2))
            {
                if (((CheckBox)shape).initDefaults())
                {
                    writeEllipse(shape, type);
                }
            }
            else if ((52 == type) && (((RadioButton)shape).getLayoutMode() == 2))
            {
                if (((RadioButton)shape).isSelected())
                {
                    writeEllipse(shape, type);
                }
            }
            else
            {
                writePictureTag((ShapeComponent)shape);
            }
        }

        // The grid is cleared after use.
        if (shapes != null)
        {
            shapes.size();
            shapes.clear();
            shapes = null;
        }

        // A table means border fills exist, so the list is written in the head.
        fontsEnabled = true;
    }

    /**
     * Returns the border fill id for a cell, creating it when it is new. pageOwnerId −1 means no
     * background image; otherwise domAnchorId is the image's bin id.
     */
    private int cellStyleId(CellShape shape, int pageOwnerId, int domAnchorId) {
        boolean slash = false;
        boolean backSlash = false;
        boolean isPageWidth = shape.isPageWidth();
        // Border widths go from points to millimetres through division by 2.83465, so a 1-point
        // border gives about 0.353.
        double leftWidth = shape.getLeftSpacing().getSum() * 100.0D / 283.465D;
        double rightWidth = shape.getRightSpacing().getSum() * 100.0D / 283.465D;
        double topWidth = shape.getTopSpacing().getSum() * 100.0D / 283.465D;
        double bottomWidth = shape.getBottomSpacing().getSum() * 100.0D / 283.465D;
        int fillColor = ExportUtil.toBgr(shape.getFillColor());
        int leftColor = ExportUtil.toBgr(shape.getLeftBorderColor());
        int rightColor = ExportUtil.toBgr(shape.getRightBorderColor());
        int topColor = ExportUtil.toBgr(shape.getTopBorderColor());
        int bottomColor = ExportUtil.toBgr(shape.getBottomBorderColor());
        int spare = 0;
        boolean hasPattern = shape.isAutoHeight();
        int patternType = shape.getGrowMode();
        int patternColor = ExportUtil.toBgr(shape.getGrowLimit());
        Object extra = null;
        // Toggle shapes with SHOWDEVIDELINE set draw a backslash.
        if (shape instanceof ToggleShape) {
            Object showDivideLine = ((ToggleShape) shape).getProperty("SHOWDEVIDELINE");
            if (showDivideLine != null && showDivideLine instanceof Boolean) {
                backSlash = ((Boolean) showDivideLine).booleanValue();
            }
        }

        String labelText = shape.getText();
        String emptyText = "";
        // Diagonals apply only to cells without text: type 2 is a slash, 3 a backslash, and 4
        // both.
        if (OZ.isNullOrEmptyText(labelText) && shape.isDiagonalEnabled()) {
            int diagonalType = shape.getDiagonalType();
            if (diagonalType == 2) {
                slash = true;
            } else if (diagonalType == 3) {
                backSlash = true;
            } else if (diagonalType == 4) {
                slash = true;
                backSlash = true;
            }
        }
        // Hidden borders get width 0 and style None.
        boolean bordersHidden = shape.isBorderHidden();
        if (bordersHidden) {
            bottomWidth = topWidth = rightWidth = leftWidth = 0.0D;
        }
        String leftStyle = lineStyleName(shape.getLeftSpacing(), shape.getLeftSeries(), true, bordersHidden);
        String rightStyle = lineStyleName(shape.getRightSpacing(), shape.getRightSeries(), true, bordersHidden);
        String topStyle = lineStyleName(shape.getTopSpacing(), shape.getTopSeries(), false, bordersHidden);
        String bottomStyle = lineStyleName(shape.getBottomSpacing(), shape.getBottomSeries(), false, bordersHidden);
        String imageMode = "";
        String key;
        if (pageOwnerId == -1) {
            // The key covers every property. Without an image it ends in "-1," straight after the
            // bottom style, so it never equals an image key.
            key = OZ.toStringOf(leftWidth) + "mm," + OZ.toStringOf(rightWidth) + "mm," +
                    OZ.toStringOf(topWidth) + "mm," + OZ.toStringOf(bottomWidth) + "mm," +
                    OZ.toStringOf(fillColor) + "," + OZ.toStringOf(leftColor) + "," +
                    OZ.toStringOf(rightColor) + "," + OZ.toStringOf(topColor) + "," +
                    OZ.toStringOf(bottomColor) + "," + OZ.toStringOf(slash ? 1 : 0) + "," +
                    OZ.toStringOf(isPageWidth ? 1 : 0) + "," + OZ.toStringOf(backSlash ? 1 : 0) + "," +
                    leftStyle + "," + rightStyle + "," + topStyle + "," + bottomStyle + "" +
                    "-1," + OZ.toStringOf(hasPattern ? 1 : 0) + "," + OZ.toStringOf(patternType) + "," + OZ.toStringOf(patternColor);
        } else {
            // Picture cells map their image layout to a brush mode; everything else stretches
            // (Total).
            if (shape.getKind() == 2) {
                int imageLayout = shape.getImageLayout();
                if (imageLayout == 0) {
                    imageMode = "LeftTop";
                } else if (imageLayout == 3) {
                    imageMode = "Tile";
                } else if (imageLayout == 1) {
                    imageMode = "Center";
                } else if (imageLayout == 8) {
                    imageMode = "CenterTop";
                } else if (imageLayout == 9) {
                    imageMode = "RightTop";
                } else if (imageLayout == 10) {
                    imageMode = "LeftCenter";
                } else if (imageLayout == 11) {
                    imageMode = "RightCenter";
                } else if (imageLayout == 12) {
                    imageMode = "LeftBottom";
                } else if (imageLayout == 13) {
                    imageMode = "CenterBottom";
                } else if (imageLayout == 14) {
                    imageMode = "RightBottom";
                } else {
                    imageMode = "Total";
                }
            } else {
                imageMode = "Total";
            }

            key = OZ.toStringOf(leftWidth) + "mm," + OZ.toStringOf(rightWidth) + "mm," +
                    OZ.toStringOf(topWidth) + "mm," + OZ.toStringOf(bottomWidth) + "mm," +
                    OZ.toStringOf(fillColor) + "," + OZ.toStringOf(leftColor) + "," +
                    OZ.toStringOf(rightColor) + "," + OZ.toStringOf(topColor) + "," +
                    OZ.toStringOf(bottomColor) + "," + OZ.toStringOf(slash ? 1 : 0) + "," +
                    OZ.toStringOf(isPageWidth ? 1 : 0) + "," + OZ.toStringOf(backSlash ? 1 : 0) + "," +
                    leftStyle + "," + rightStyle + "," + topStyle + "," + bottomStyle + "," + OZ.toStringOf(domAnchorId) + "," +
                    imageMode + OZ.toStringOf(hasPattern ? 1 : 0) + "," + OZ.toStringOf(patternType) + "," + OZ.toStringOf(patternColor);
        }

        // Identical border fills share one id.
        int id;
        // New fills take the next id, and their record is appended, which keeps lines in id order.
        if (this.borderFillIds.containsKey(key)) {
            id = ((Integer) this.borderFillIds.get(key)).intValue();
            return id;
        } else {
            id = this.borderFillIds.size();
            this.borderFillIds.put(key, id);
            this.lines.add(new CellStyle(id, leftWidth, rightWidth, topWidth, bottomWidth, fillColor, leftColor, rightColor, topColor, bottomColor, slash, isPageWidth, backSlash, leftStyle, rightStyle, topStyle, bottomStyle, domAnchorId, imageMode, hasPattern, patternType, patternColor));
            return id;
        }
    }

    /**
     * Returns the paragraph shape id for a cell, creating it when it is new; area is the font size
     * and baselineRatio the paragraph gap.
     */
    private int borderEntryId(CellShape shape, int horzAlign, double area, double baselineRatio) {
        int id = 0;
        // The left value is (left margin + (int)(3 + font size)) × 200: margin 0 and size 10 give
        // 2600, and size 9.5 gives 2400.
        double leftPx = OZ.roundToLong((shape.getLeftMargin() + (int) (13 - (10.0D - area))) * 200.0D);
        // Vertical text uses its vertical alignment as the paragraph alignment.
        if (shape.getMappedFitMode() == 1 || shape.getMappedFitMode() == 3 || shape.getMappedFitMode() == 4 || shape.getMappedFitMode() == 5) {
            horzAlign = shape.getVerticalAlign();
        }

        // Indent and line spacing are scaled by 200 and truncated; the gap is scaled by 200 and
        // rounded.
        int indentPx = (int) (shape.getIndent() * 200.0D);
        int spacingPx = (int) (shape.getLineSpacing() * 200.0D);
        int pitchPx = (int) OZ.roundToLong(baselineRatio * 200.0D);
        // Keep the value even.
        if (pitchPx % 2 != 0) {
            ++pitchPx;
        }

        // The key joins the five values without separators.
        String key = OZ.toStringOf(leftPx) + OZ.toStringOf(horzAlign) + OZ.toStringOf(indentPx) + OZ.toStringOf(spacingPx) + OZ.toStringOf(pitchPx);
        if (this.bodySink.containsKey(key)) {
            id = ((Integer) this.bodySink.get(key)).intValue();
            return id;
        } else {
            // New shapes take the next id, and writeParaShapeList writes them at id + 11.
            id = this.bodySink.size();
            this.bodySink.put(key, id);
            this.footnoteList.add(new ParaShape(id, (int) leftPx, horzAlign, indentPx, spacingPx, pitchPx));
            return id;
        }
    }

    /**
     * Begins a bookmark field before a run when the cell has a bookmark whose name is new. It
     * returns true when a FIELDEND must follow the run.
     */
    private boolean writeBookmarkField(CellShape shape, ReportPage page) {
        String insets;
        int count = 0;
        insets = "";
        // Cells with no bookmark index write nothing.
        if (shape.getBookmarkIndex() <= -1) {
            return false;
        } else {
            String name = page.document.getBookmarks().getName(shape.getBookmarkKey());
            // In a composite (multi-report) model, everything up to the first "/" is dropped, and any
            // remaining '/' becomes '_'.
            if (this.pageLayout.getPageState(false).isComposite() && name.indexOf('/') >= 0) {
                name = name.substring(name.indexOf('/') + 1);
            }

            // Each bookmark name is written only once.
            if (this.document.containsKey(name)) {
                count = ((Integer) this.document.get(name)).intValue();
            } else {
                this.document.put(name, Integer.valueOf(1));
            }

            if (!OZ.isNullOrEmptyText(name) && count == 0) {
                // The stored key is the name from before '/' is replaced.
                name = OZ.replaceChars(name, '/', '_');
                this.out.append2("<FIELDBEGIN Type=\"Bookmark\" Name=\"");
                this.out.append2(TextUtil.escapeXml(name));
                this.out.append2("\" InstId=\"1176078369\" Editable=\"false\" Dirty=\"false\" Property=\"2\"/>\n");
            }

            insets = OZ.isNullOrEmptyText(name) || count != 0 ? "" : name;
            return !OZ.isNullOrEmptyText(insets);
        }
    }

    /**
     * Writes the start of a hyperlink field for the cell's link, if there is one. It returns true
     * when a link target or URL was found, and callers then end the field after the run.
     */
    private boolean writeHyperlinkField(CellShape shape, String sectionTag) {
        String url = "";
        String target = "";
        // prepareBorder supplies the link properties here; null means no link.
        ShapeProperties link = shape.prepareBorder(0.0D, 0.0D);
        if (link == null) {
            return false;
        } else {
            int linkType = link.getKind();
            // Type 33 is a bookmark link. In a composite model only the text after the last
            // '/' is used, so it matches the name written by writeBookmarkField only when that
            // name has no more than one '/'.
            if (linkType == 33) {
                target = link.getTarget();
                if (this.exportOptions.isSaveLinkToc() && !OZ.isNullOrEmptyText(target)) {
                    if (this.pageLayout.getPageState(false).isComposite() && target.lastIndexOf('/') >= 0) {
                        target = target.substring(target.lastIndexOf('/') + 1);
                    }

                    target = OZ.replaceChars(target, '/', '_');
                    // Bookmark links use "?name;0;0;0;" as the command.
                    sectionTag = "<TEXT><FIELDBEGIN Type=\"Hyperlink\" InstId=\"1170828667\" Editable=\"false\" Dirty=\"false\" Property=\"0\" Command=\"?" + TextUtil.escapeXml(target) + ";0;0;0;\"/></TEXT>\n";
                    this.out.append2(sectionTag);
                }
            } else if ((linkType == 17 || linkType == 18) && this.exportOptions.isSaveLinkUrl() && !OZ.isNullOrEmptyText(sectionTag)) {
                // URL links (17, 18) are written only when saving URLs is on and the run has text.
                // '?' and ';' are escaped with a backslash before XML escaping, so "a?b;c" becomes
                // "a\?b\;c".
                url = link.getUrl();
                if (!OZ.isNullOrEmptyText(url)) {
                    sectionTag = "<TEXT><FIELDBEGIN Type=\"Hyperlink\" InstId=\"1170828667\" Editable=\"false\" Dirty=\"false\" Property=\"0\" Command=\"";
                    url = TextUtil.escapeXml(url.replace("?", "\\?").replace(";", "\\;"));
                    sectionTag = sectionTag + url + ";1;0;0;\"/></TEXT>\n";
                    this.out.append2(sectionTag);
                }
            }

            return !OZ.isNullOrEmptyText(url) || !OZ.isNullOrEmptyText(target);
        }
    }

    public String lineStyleName(Spacing lineWidth, NumberSeriesList pattern, boolean isOuter, boolean hide) {
        // Hidden borders are always None.
        return hide ? "None" : this.lineStyleOf(lineWidth, pattern, isOuter);
    }

    public String lineStyleOf(Spacing lineWidth, NumberSeriesList pattern, boolean isOuter) {
        String lineName = "";
        String styleName;
        // A zero total width means no line; otherwise the style is Solid until refined below.
        if (lineWidth.getSum() == 0.0D) {
            styleName = "None";
        } else {
            styleName = "Solid";
        }

        DoubleArray compound = lineWidth.getValues();
        DoubleArray dashes = pattern.getVector(0);
        double first;
        double last;
        // Three widths give a double line, five or more a triple line.
        if (compound != null) {
            if (compound.size() == 3) {
                // isOuter reads the widths from the outside in. [2, 1, 0.5] gives first 2 and last
                // 0.5, so SlimThick; with isOuter false the same widths give ThickSlim.
                if (isOuter) {
                    first = compound.get(0);
                    last = compound.get(2);
                } else {
                    first = compound.get(2);
                    last = compound.get(0);
                }

                if (first > last) {
                    styleName = "SlimThick";
                } else if (first < last) {
                    styleName = "ThickSlim";
                } else {
                    styleName = "DoubleSlim";
                }
            } else if (compound.size() >= 5) {
                styleName = "SlimThickSlim";
            } else {
                styleName = "Solid";
            }
        }

        // The number of dash pairs and the first dash length pick the dash style.
        if (dashes != null && styleName.equals("Solid")) {
            // 4 dash values make 2 pairs and so DashDot. 2 values starting with 10 make Dash, and
            // starting with 20 LongDash.
            first = (double) (dashes.size() / 2);
            last = dashes.get(0);
            if (first >= 3.0D) {
                styleName = "DashDotDot";
            } else if (first == 2.0D) {
                styleName = "DashDot";
            } else if (last > 15.0D) {
                styleName = "LongDash";
            } else if (last > 5.0D && last <= 15.0D) {
                styleName = "Dash";
            } else {
                styleName = "Dot";
            }
        }

        return styleName;
    }



}
