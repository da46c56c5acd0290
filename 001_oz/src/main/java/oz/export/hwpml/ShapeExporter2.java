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
import oz.viewer.settings2.ShapeItem;
import oz.viewer.util.NumberUtil;
import oz.viewer.layout.PageItem;

/**
 * Writes the shapes of a report page as HWPML markup.
 */
public class ShapeExporter2 {

	 private oz.util.TextBuffer buffer  = new oz.util.TextBuffer();

	 private oz.viewer.controller.ReportController viewerContext;
	 private oz.viewer.layout.PageManager pageLayout;
	 private  static final String[] imageExtensions =
		{"emf", "wmf", "jpg", "jpeg", "jfif", "jpe", "png", "bmp", "dib", "gif",
		"emz", "pcz", "tif", "tiff", "cdr", "cgm", "eps", "pct", "pict", "wpg"};
	 private StringMap faceIndex;
	 private StringMap charShapes;
	 private ObjectList lastImage;
	 private IdTable context;
	 private boolean fontsEnabled;
	 private  boolean enabled;
	 private boolean lastSectionOnly;
	 private StringMap borderFillIds;

	 private ObjectList lines;

	 private StringMap bodySink;
	 private ObjectList footnoteList;
	 private double pageTop;
	 private double maxBottom;
	 private double originX;
	 private double originY;
	 private double footerHeight;
	private double headerHeight;
	private boolean flowMode;
	private boolean keepHeaderFooter;
	private boolean hasHeader;
	private boolean hasFooter;
    private int openedTags;
    private int closedTags;
	private StringMap docInfo;
	private int binItemCount;
  	private PageItem canvas;
  	private ShapeItem exportOptions;
  	private Counters counters;
  	private ObjectList shapes;
  	private StringMap document;
  	private oz.util.TextBuffer out;


  /**
   * Stores the export context and writes the body of the given page.
   *
   * @see #writePageBody(ReportPage, boolean, ObjectList)
   */
  public ShapeExporter2(ReportPage page,
					   oz.util.TextBuffer oTextBuffer,
					   ShapeItem exportItem,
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
	 // viewerContext must be non-null and have a current page here, or construction fails before
	 // any output is written.
	 pageLayout= viewerContext.getCurrentPage().getLayoutManager();


	  // openedTags starts at 1 when the page is rotated or landscape. The closing loop at the end
	  // of writePageBody therefore emits one more "</TEXT></P>" than the paragraphs opened on this
	  // page, to close a paragraph the caller opened.
	  if( (enabled == true) || (bLandscape == true)) {
		openedTags = 1;
	  }else openedTags =0;

	 // Font handling is switched on only when at least one font id was passed in. An empty list
	 // leaves it off.
	 if( fontIds.count() > 0) {
	 	fontsEnabled = true;
	 }

	 // Page coordinates are stored in hundredths and rounded, so a top margin of 12.34 becomes
	 // 1234. maxBottom starts at the same value so later comparisons begin at the top margin.
	 pageTop = OZ.roundToLong(canvas.getBounds().top * 100.0);
	 maxBottom = pageTop;
	 originX = 0;
	 originY = 0;

	 docInfo = new StringMap();

	  // The whole page is written during construction, so every field above must be set before
	  // this call.
	  writePageBody(page, bLandscape, extraShape);
  }


  /**
   * Writes the shapes of the page into the output; header, footer and body
   * sections are collected separately and written together at the end.
   */
  public void writePageBody(ReportPage page, boolean forceCharShapes, ObjectList shapeParameter) {

	   oz.client.canvas.PageRenderer pageRenderer =
		  new oz.client.canvas.PageRenderer(null,
					   page.printOptions.settings.scale,
					   false,
					   page.printOptions.getFitToHeight(),
					   page.printOptions.settings.quality,
					   page.printOptions.getPageColumns());

	  ShapeComponent shapeComponent = null;

	  int shapeTypeCode = -1;

	  ObjectList pageItems = new ObjectList(ShapeComponent.class);

	  // counters.rows grows by one for every shape exported and is shared across pages. It is
	  // therefore 0 only before the first shape of the first page, so char shapes are initialised
	  // once per document, and only when rotated.
	  if ((0 == counters.rows) && (enabled == true) ) {
		 initCharShapes();
	  }

	  ObjectList pageShapes = page.getItems();
	  StringMap lookupTable = new StringMap();

	  int shapeCount = pageShapes.size();
          hasHeader = false;
          hasFooter = false;
	  boolean isFlowingSection = exportOptions.getRotated();
          headerHeight = 0;
          footerHeight = 0;
	  // The first pass only measures header and footer extents, and does so only in rotated mode.
	  // It must finish before the second pass, because the HEADER/FOOTER markup and the origins
	  // below depend on these heights.
	  for (int i=0; i<shapeCount; i++) {
		 shapeComponent = (ShapeComponent)  pageShapes.get(i);

		 if(shapeComponent.isPrintable() && isVisibleWith(shapeComponent, exportOptions)) { //skip non-printable

			int nSectionType = shapeComponent.getSectionKind();

                        if(isFlowingSection) {
                           if(nSectionType == 1) { // header
                             hasHeader = true;
                             // Header height is the lowest header bottom edge below the top
                             // margin, taking the maximum over all header shapes. For example, top
                             // 30, height 20 and top margin 10 give 40.
                             headerHeight = OZ.maxDouble( (shapeComponent.getTop() +
                                 shapeComponent.getHeight() -
                                 (page.getLayout().getMargins().top)), headerHeight);
                           }else if(nSectionType == 9) { // footer
                             hasFooter = true;
                             // Footer height is the distance from a footer shape's top to the
                             // bottom margin. For example, page height 800, shape top 760 and
                             // bottom margin 10 give 30. The tallest footer wins.
                             footerHeight = OZ.maxDouble( (page.getLayout()
                                 .getPageSize().height - shapeComponent.getTop() -
                                 (page.getLayout().getMargins().bottom)), footerHeight);
                           }
                        }

		 }
	  }

          // Without a header or footer there is nothing to flow, so all later flowing-section
          // handling is turned off for this page.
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

	  for (int i=0; i<shapeCount; i++) {
		 shapeComponent = (ShapeComponent)  pageShapes.get(i);

		 if(shapeComponent.isPrintable() && isVisibleWith(shapeComponent, exportOptions)) { //skip non-printable
                       // A cell with a border style is added through addBorderedItem only when the
                       // options are movable. All other printable shapes go into the list in their
                       // page order.
                       if(shapeComponent instanceof CellShape ) {
                            
                            ShapeBounds bounds = ( (CellShape) shapeComponent).getBorderStyle();
                            if(bounds != null && exportOptions.getVisible() ) {
                               boolean isFixed = exportOptions.getMovable();
                               if(isFixed) {
                                 addBorderedItem(lookupTable, pageItems,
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

          // Extra shapes from the caller are appended only in non-movable mode. In movable mode,
          // layoutBoxes rearranges the list instead.
          if(exportOptions.getMovable() == false) {
              for(int i =0; i< shapeParameter.size(); i++) {
                 pageItems.add((ShapeComponent) shapeParameter.get(i));
              }
          }

		int previousShapeWasText = 0;
                int fullPageTextRow = 1;
                int inBodySection = 0;
                int nextTextItemCount = 0;

                int nHeaderFooterCount = -1;
                oz.util.TextBuffer footer_str = new oz.util.TextBuffer();
                oz.util.TextBuffer header_str = new oz.util.TextBuffer();
                oz.util.TextBuffer margin_str = new oz.util.TextBuffer();
                oz.util.TextBuffer b_text = new oz.util.TextBuffer(); //create buffers for headers and footers

          if(exportOptions.getMovable()) {
                  layoutBoxes(lookupTable, pageItems);
          }

             // From here on the loop works on pageItems, which may hold more or fewer entries than
             // the page itself.
             shapeCount = pageItems.size();

		for (int i = 0; i < shapeCount; i++)  {
		counters.rows =  counters.rows + 1;
		shapeComponent = (ShapeComponent)  pageItems.get(i);

		shapeTypeCode = shapeComponent.getTypeCode();

                int inumber = ShapeTypes.categoryOf(shapeTypeCode);

		CellShape textShape =null;
                // Categories 7 and 8 are cell-based, so only they get a textShape. For every other
                // category it stays null and the kind-based writers are not reached.
                if(inumber == 7 ) {
                   textShape = (CellShape) shapeComponent;
                } else if (inumber == 8) {
                    textShape = (CellShape) shapeComponent;
                }

		int nSectionType = shapeComponent.getSectionKind();

                // flowMode is decided per shape: it is true only for header (1) or footer (9)
                // shapes on a flowing page. keepHeaderFooter is never reset here once set.
                if(isFlowingSection && (nSectionType == 1 || nSectionType == 9)) {
                    flowMode = true;
                    keepHeaderFooter = true;
                } else {
                    flowMode = false;
                }

                boolean isPageField = false;

		// Page-number fields (mode 3) are flagged only inside headers and footers, and are passed
		// on to writeShapeCell.
		if (flowMode && (textShape !=null) ) {
                    if(textShape.getMode() == 3 ) {
                         if(textShape.getFieldName().equals("Total_Page") ||
                            textShape.getFieldName().equals("Total_Page") ||
                            textShape.getFieldName().equals("Page_Of_Total")) {
                           isPageField = true;
                         }

                    }
                }

		if(exportOptions.getFlipped()) {
			// With flipped options, body-section shapes (101) are counted in nextTextItemCount.
			// When not enabled, they are skipped entirely. That skip also bypasses the paragraph
			// and buffer bookkeeping below, although counters.rows has already been incremented.
			if(nSectionType == 101 ) {  // body section
                         inBodySection = 1;
                         nextTextItemCount++;
                         if(!enabled) {
                              continue;
                         }
                       }else  {
                          // The first non-body shape right after a run of body shapes resets the
                          // vertical tracking to the top margin, as at construction.
                          if(inBodySection != 0 && i ==nextTextItemCount) {
                                pageTop = OZ.roundToLong(canvas.getBounds().top * 100.0);
				maxBottom = pageTop;
                          }
			  inBodySection = 0;
                       }
		}

                if (exportOptions.getDashed()) {

                     if(flowMode && nSectionType == 1) {

                         nextTextItemCount++;

                     }
                }

                // In dashed mode, each point that opens a paragraph increments openedTags. Each
                // close increments closedTags. The loop at the end relies on these counts staying
                // paired.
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

                if(flowMode) {
                    nHeaderFooterCount++;

                    // The first shape of a header or footer run opens the HEADER or FOOTER
                    // element. For a footer, output gathered so far is first moved into
                    // margin_str, so the footer markup starts in an empty buffer and can be cut
                    // out whole later.
                    if(nHeaderFooterCount == 0) {
                        int nWidth = (int) canvas.getBounds().left - (int) canvas.getBounds().right;
                        String margin_str1 = "";
                        if(nSectionType == 1 ) {
                            margin_str1 = "<HEADER ApplyPageType=\"Both\" TextWidth=\"";
                        } else if(nSectionType == 9) {
                            margin_str.append2(this.out.toString());
                            this.out.setLength(0);
                            margin_str1 = "<FOOTER ApplyPageType=\"Both\" TextWidth=\"";
                            
                        }
                                
                        // TextWidth is the page width minus nWidth, in rounded hundredths.
                        // TextHeight is the top margin written without scaling.
                        margin_str1 += NumberUtil.doubleToIntString((double) OZ.roundToLong((canvas.getPositionCopy().width - nWidth) * 100.0));
                        margin_str1 +=  "\" TextHeight=\"";
                        margin_str1 +=  NumberUtil.doubleToIntString(canvas.getBounds().top);
                        margin_str1 +=  "\">";
                        this.out.append2(margin_str1);
                        this.out.append2("<PARALIST>\n");
                        this.out.append2("<P><TEXT>\n");
                        openedTags++;
                    }
                    // Header and footer shapes are positioned relative to their own area. Footers
                    // start at the page height minus footerHeight, for example 800 − 30 = 770.
                    // Headers start at the top margin. All other shapes use origin 0,0.
                    originX  = canvas.getBounds().left;
                    if(nSectionType == 9) {
                       originY = canvas.getPositionCopy().height - footerHeight  ;
                    } else {
                       originY = canvas.getBounds().top ;
                    }

                }else {
                     originX = 0;
                     originY = 0;
                }
				 
         if (inumber == 7) {
                        int imode = textShape.getKind();

                         // Cell kinds are dispatched as follows: 1 is a text cell, 8 a box cell,
                         // and 2 a picture unless the hidden option is set. Anything else is
                         // inserted as a picture.
                         if (1 == imode) {
                               counters.cells += 1;
								writeShapeCell(pageRenderer, textShape, page, isPageField);

				} else if (8 == imode) {
				
                                    counters.cells += 1;
                                    writeCellBox(pageRenderer, textShape, page);
				} else if(2 == imode && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}
				else {
                                    insertPicture(shapeComponent);
				}


		}else if(inumber == 8) {

                          boolean isGroupedCell = false;

                         if( (shapeTypeCode  == 82 ) && (OZ.isNullOrEmptyText(((ShapeControl) textShape).getLabel2())==false) ) {
                             isGroupedCell = true;
                         }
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
						 writeShapeCell(pageRenderer, textShape, page, isPageField );
			 } else if (8 == imode) {
                                   counters.cells += 1;
                                   writeCellBox(pageRenderer, textShape, page);
			} else if((2 == imode) && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}
				else {
                                   insertPicture(shapeComponent);
				}

                       // Controls with extra width also get a separate picture tag after their
                       // cell content.
                       if( ((ShapeControl) textShape).getExtraWidth() > 0.0 ) {
                           writePictureTag(shapeComponent);
                       }

                       } else if (shapeTypeCode == 52 || shapeTypeCode == 53
                               || shapeTypeCode == 59 || shapeTypeCode == 60) {
                             		int imode = textShape.getKind();

                         if (1 == imode) {
                               counters.cells += 1;
								writeShapeCell(pageRenderer, textShape, page, isPageField);

				} else if (8 == imode) {

                                    counters.cells += 1;
                                    writeCellBox(pageRenderer, textShape, page);
				}  else if((2 == imode) && (exportOptions.getHidden()== false)) {
                                    writePictureShape(textShape);
				}

				else {
                                    insertPicture(shapeComponent);
				}

                          // A check box of style 2 is drawn as an ellipse only when initDefaults
                          // returns true. A radio button in layout 2 is drawn only when selected.
                          // Other controls of these types get a picture tag instead.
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
                           if(2 == textShape.getKind()) {
                               writePictureShape(textShape);
                               writePictureTag(shapeComponent);
                           } else {
                               writeControlShape(pageRenderer, shapeComponent, page);
                           }
                       } else if(isGroupedCell && (exportOptions.getHidden()== false)) {
                           writePictureShape(textShape);
                       } else {
                           insertPicture(shapeComponent);
                       }
                                       
		   }else if(shapeTypeCode == 23
				|| shapeTypeCode == 83 )     {
                           // These casts rely on the type codes alone. A component with one of
                           // these codes but another class throws ClassCastException.
                           writeRectangle((ArcShape) pageItems.get(i));
                   }else if (shapeTypeCode == 25
				|| shapeTypeCode == 85 )      {
                              LineShape lineFrame = (LineShape) pageItems.get(i);
                              writeStraightLine(lineFrame);
                        } else if (shapeTypeCode == 49
				|| shapeTypeCode == 86) {
                                ArrowLine arrowFrame = (ArrowLine) pageItems.get(i);
                               writeArrowLine(arrowFrame);                           
			} else if(shapeTypeCode == 24 || shapeTypeCode  == 84) {
                              BoxShape boxFrame = (BoxShape) pageItems.get(i);
                              writeCharShapes(boxFrame);
                        }else if (shapeTypeCode == 56) { // table
				
                                      TableCell frame = (TableCell) pageItems.get(i);
                                        // Inside a header or footer, tables are written without
                                        // their own paragraph wrapper, because the HEADER/FOOTER
                                        // paragraph is already open.
                                        if(flowMode) {
                                           fullPageTextRow = 0;
                                           writeTableCell(pageRenderer,  frame,  page);

                                        }else {
                                        if(exportOptions.getDashed()) {
                                            // In dashed mode, a table outside a flow gets its own
                                            // paragraph. Any pending paragraph is closed first,
                                            // unless one was just closed, so paragraphs never
                                            // nest.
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
                                          writeTableCell(pageRenderer,  frame,  page);
                                          if(exportOptions.getDashed()) {
                                               closedTags++;
                                               out.append2("</TEXT>\n</P>\n");
                                          }
                                           // Marks that the table closed its paragraph, so the
                                           // next non-table shape knows it must open a fresh one.
                                           previousShapeWasText = 1;
                                        }

		} else {
                                     insertPicture(shapeComponent);
                               }

                ShapeComponent nextShape = null;

                // nextShape stays null for the last shape. The conditions below test the last
                // index first, so it is not dereferenced in that case.
                if( i < shapeCount - 1) {
                     nextShape = (ShapeComponent) pageItems.get(i+1);
                }

                if(isFlowingSection) {

                    if(flowMode) {
                        // A header or footer run ends at the last shape, when the next shape
                        // belongs to neither section, or when a header is directly followed by a
                        // footer before any margin text was saved. The finished markup is moved
                        // out of out into header_str or footer_str.
                        if(i == shapeCount -1 || (nextShape!=null && ((nextShape.getSectionKind()!= 1) && (nextShape.getSectionKind() != 9))) ||
                                (margin_str.toString().length() ==0 && (shapeComponent.getSectionKind() == 1) &&
                                (nextShape.getSectionKind() == 9)) ) {
                             closedTags++;
                             out.append2("</TEXT></P>\n");
                             if(nSectionType == 1) {
                                 out.append2("</PARALIST></HEADER>\n");
                                 // Only the header resets the counter, so a footer that follows
                                 // directly opens its own FOOTER element.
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
                        // Outside a flow, the open paragraph is closed just before a footer
                        // begins, or at the last shape of a page that has a footer.
                        if( ( (exportOptions.getDashed()==true) && (i < shapeCount - 1) && (nHeaderFooterCount ==-1) && (shapeTypeCode  != 56) &&
                           (nextShape.getSectionKind() == 9) ) ||
                           ((inBodySection == 0) && (i == shapeCount - 1) && (shapeTypeCode  != 56) && hasFooter)) {
                          closedTags++;
                          out.append2("</TEXT></P>\n");
                          previousShapeWasText = 1;
                        }


                    }
                    // Whatever is still pending after the last shape becomes the margin text, but
                    // only if no margin text was saved earlier.
                    if((inBodySection == 0) && (i == shapeCount - 1) && OZ.isNullOrEmptyText(margin_str.toString())) {
                          margin_str.append2(this.out.toString());
                          this.out.setLength(0);
                    }
                }

                if(exportOptions.getDashed()) {
                    // At the last shape, a paragraph still open is closed, unless the page ended
                    // inside a body run that covered every shape.
                    if((previousShapeWasText ==0)  && (i == shapeCount - 1) && ( (inBodySection == 0 || (nextTextItemCount != shapeCount)))) {
                     closedTags++;
                     out.append2("</TEXT>\n</P>\n");
                     fullPageTextRow = 0;
                    }

                    if(shapeTypeCode  != 56) {
                        if( (previousShapeWasText != 0)  && (i == shapeCount - 1) && ((inBodySection == 0 || (nextTextItemCount != shapeCount)) )) {
                         closedTags++;
                         this.out.append2("</TEXT>\n</P>\n");

                        }
                        previousShapeWasText = 0;

                    }
                }

                // Without flipped options, a body run on a flowing page is cut into b_text when it
                // ends. An open paragraph is closed first if a table follows.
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

                // Body-section output is gathered in the class buffer instead of out.
                if(inBodySection != 0) {
                       String bodyText = this.out.toString();
                       buffer.append2(bodyText);
                       this.out.setLength(0);
                }

	} //end loop through shapes


          // The page is reassembled in a fixed order: an optional page-break paragraph, then
          // footer, header, body, and margin text. out is cleared first, so only this assembled
          // text remains. closedTags is lowered by one to balance the paragraph opened here.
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
               closedTags++;
                out.append2("</TEXT>\n</P>\n");
        }


        // Any paragraphs still open are closed until the counts match. The loop is skipped when
        // the last shape was a table, since tables close their own paragraph.
        if(exportOptions.getDashed() && shapeTypeCode  != 56) {
            while( openedTags > closedTags ) {

                out.append2("</TEXT>\n</P>\n");
                closedTags++;
            }
        }

 }

  /**
   * Writes the BODY/SECTION start and the page definition. The header and footer heights come from
   * writePageBody, so it must run first.
   */
  public void writePageSetup(oz.util.TextBuffer out, oz.client.Dimensions size, int paperSize) {
	  out.append2("<BODY><SECTION Id=\"0\"><P><TEXT><SECDEF SpaceColumns=\"1134\" TabStop=\"2600\" OutlineShape=\"1\"><STARTNUMBER PageStartsOn=\"Both\" Page=\"0\" Figure=\"0\" Table=\"0\" Equation=\"0\"/>\n"); //write body text and basic settings
	  out.append2("<HIDE Header=\"false\" Footer=\"false\" MasterPage=\"false\" Border=\"false\" Fill=\"false\" PageNumPos=\"false\" EmptyLine=\"false\"/>\n");

          out.append2("<PAGEDEF Landscape=\"");

           double nWidth = size.width;
           double nHeight =  size.height;

           String text_size = "";
           String text_size_2 = "";

           // A known paper name in the text option overrides the paperSize passed in. The
           // comparison ignores case.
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


            // Named sizes use fixed Width and Height values. Any other paperSize falls through to
            // the measured size.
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
                text_size = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nHeight * 100.0));
                text_size_2 = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nWidth * 100.0));
            } else {
                text_size = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nWidth * 100.0));
                text_size_2 = NumberUtil.doubleToIntString( (double) OZ.roundToLong(nHeight * 100.0));
            }

         // An explicit "landscape" or "portrait" description sets the orientation. Otherwise the
         // page is landscape only when it is wider than tall.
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

	  String margins = "<PAGEMARGIN Left=\"";
            // Each margin is converted to rounded hundredths and clamped at 0. For example, −1.2
            // becomes −120 and is then written as 0.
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

            // Header and Footer here reuse the heights measured in writePageBody, so they are 0
            // unless that page was rotated and had such shapes.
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



}
