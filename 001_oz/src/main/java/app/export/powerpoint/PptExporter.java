/*
 * Converts one report page's shapes into slide objects through the OZPPTwrapper instance held in
 * m_ppt. The constructor calls exportShapes, which first filters the shapes that are printable and
 * visible. It then sends each one, by type code, to native auto shapes, lines, arrows, text boxes,
 * tables or rendered pictures. Every slide object follows the same sequence on the wrapper:
 * create, set bounds, style, addShape, discard. Pictures go into the `pictures` container first,
 * and the returned index creates the picture shape. Coordinates are page units multiplied by 1000
 * and truncated, and Rect fields carry x, y, width and height in left, bottom, right, top order.
 */
package app.export.powerpoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import common.io.vfs.VirtualFile;
import app.core.DoubleArray;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.Spacing;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArrowLine;
import app.client.shape.BoxShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.LineShape;
import app.client.shape.RadioButton;
import app.client.shape.ArcShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import oz.export.hwpml.IconPlacement;
import oz.export.hwpml.ShapeExporter2;
import oz.export.word.GeometryUtil;
import oz.util.ImageFileWriter;
import oz.util.ResourceLoader;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.controller.ReportController;
import oz.viewer.util.DataUri;
import oz.viewer.settings2.PptSettings;
import app.core.BarcodeException;

public class PptExporter {
	/**
	 * Wrapper obtained from OZPPTwrapper.getInstance(); every slide object is created, styled,
	 * added and discarded through it.
	 */
	private OZPPTwrapper m_ppt;
	/**
	 * Export settings read for the output dpi, the isSelectable flag and the visibility test in
	 * ShapeExporter2.isShownIn.
	 */
	private PptSettings m_viewer;
	/**
	 * Counts the shapes visited by the second pass of exportShapes; it is reset to zero there and
	 * incremented once per culled shape, whether or not anything is emitted for it.
	 */
	private long m_shapeIndex;
	/**
	 * Gives access to the client (getClient), whose mode, byte shrinking and image decoding steer
	 * the picture paths.
	 */
	private ReportController m_viewerParams;

	/**
	* 생성자
	* @param viewer PptSettings
	* @param report ReportPage
	* @param slide Object
	* @param pictures Object
	* @param viewerParams ReportController
	* @param images StringMap
	*/
	public PptExporter(PptSettings viewer, ReportPage report,
					   Object slide, Object pictures,
					   ReportController viewerParams, StringMap images) {
		m_viewerParams = viewerParams;
		m_viewer = viewer;
		// The wrapper must be fetched before the export call, because exportShapes uses m_ppt
		// throughout; constructing the exporter is what writes the page.
		m_ppt = OZPPTwrapper.getInstance();

		//레포트 객체 출력
		this.exportShapes(report, slide, pictures, images);
	}

	void exportShapes(ReportPage src, Object slide, Object pictures,
					  StringMap images) {
		// This renderer is passed as the BaseCanvas to text and prefix getters, to
		// writeTextParagraphs and to writeTable.
		PageRenderer g = new PageRenderer(null, src.document.settings.properties, false, src.document.settings.getLayoutMode(), src.document.settings.styleMask, src.document.settings.getRowHeight());

		// 화면에 보여지는 셀만 export 합니다.
		ObjectList cullList = new ObjectList(ShapeComponent.class);

		// 개체 그리기
		ObjectList shapes = src.getItems();
		// Receives the border-style items registered by ShapeExporter2.addItem, and is then handed
		// to layoutBoxes together with cullList.
		StringMap over = new StringMap();

		int groupCount = shapes.size();
		for (int i = 0; i < groupCount; i++) {
			ShapeComponent sp = (ShapeComponent) shapes.get(i);
			// Shapes flagged no-print or not shown under these settings are dropped. Primary class
			// 7 shapes are cast to CellShape, so that class must only hold CellShape instances.
			if (!sp.isNoPrint() && ShapeExporter2.isShownIn(sp, m_viewer)) {
				if (ShapeTypes.classifyPrimary(sp.getTypeCode()) == 7) {
					CellShape shp1 = (CellShape) sp;
					ShapeBounds bounds = shp1.getBorderStyle();
					// A cell with a border style under a selectable viewer is registered through
					// addItem, which also receives cullList; such a cell is added here directly
					// only when isTextVisible is false. Without a border style, or with a
					// non-selectable viewer, the cell is always kept.
					if ((bounds != null) && (m_viewer.isSelectable())) {
						ShapeExporter2.addItem(over, cullList, src, bounds, (CellShape) sp);
						if (!ShapeExporter2.isTextVisible(shp1)) {
							cullList.add(sp);
						}
					} else {
						cullList.add(sp);
					}
				} else {
					cullList.add(sp);
				}
			}
		}
		// Runs once both collections are complete; the second pass reads cullList only after this
		// call.
		ShapeExporter2.layoutBoxes(over, cullList);

		m_shapeIndex = 0L;
		groupCount = cullList.size();
		for (int i = 0; i < groupCount; i++) {
			ShapeComponent sp = (ShapeComponent) cullList.get(i);
			m_shapeIndex += 1L;
			int shapeType = sp.getTypeCode();

			// Page units become wrapper units by multiplying by 1000 and truncating: a left of
			// 12.5 gives x = 12500, and 12.3456 gives 12345.
			int y = (int) (sp.getTop() * 1000.0);
			int w = (int) (sp.getWidth() * 1000.0);
			int h = (int) (sp.getHeight() * 1000.0);
			int x = (int) (sp.getLeft() * 1000.0);

			// Secondary class 7 or 8 takes the cell branch below, which casts to CellShape. Class
			// 2, except type 90, gets native vector shapes. Type 56 becomes a table, and every
			// other shape is rendered to a picture.
			int baseType = ShapeTypes.classifySecondary(shapeType);
			if (baseType != 7 && baseType != 8) {
				if (baseType == 2 && shapeType != 90) {
					// Class-2 type codes without a case here emit nothing.
					switch (shapeType) {
						case 23:
						case 83: {
							ArcShape rectShape = (ArcShape) sp;
							Rect pwRect = new Rect();
							Object ac;
							// A zero corner radius uses auto shape 1 with no adjust value; any
							// other radius uses auto shape 2 with an adjust value set as Escher
							// option 327.
							if (rectShape.getCornerRadius() == 0.0) {
								ac = m_ppt.createAutoShape(1);
								pwRect.left = x;
								pwRect.bottom = y;
								pwRect.right = w;
								pwRect.top = h;
								m_ppt.setAutoShapeBounds(ac, pwRect);
							} else {
								long adjust;
								// The radius is scaled against the smaller side. Radius 5 on a 100
								// by 50 shape (w = 100000, h = 50000) divides by h: 5 × 10000 ×
								// 1000 / 50000 = 1000. A zero side with a non-zero radius divides
								// to Infinity, which the long cast turns into Long.MAX_VALUE.
								if (w <= h) {
									adjust = (long) (rectShape.getCornerRadius() * 10000.0 * 1000.0 / w);
								} else {
									adjust = (long) (rectShape.getCornerRadius() * 10000.0 * 1000.0 / h);
								}
								ac = m_ppt.createAutoShape(2);
								pwRect.left = x;
								pwRect.bottom = y;
								pwRect.right = w;
								pwRect.top = h;
								m_ppt.setAutoShapeBounds(ac, pwRect);
								m_ppt.setEscherOption(ac, 327, adjust);
							}
							// A zero line width sets Escher option 449 instead of a width and
							// colour, and the opacity step below is skipped.
							if (rectShape.getLineWidth() == 0.0) {
								m_ppt.setEscherOption(ac, 449, 1L);
							} else {
								m_ppt.setLineWidth(ac, rectShape.getLineWidth());
								int lineColor = rectShape.getLineColor();
								m_ppt.setLineColor(ac, OZ.red(lineColor), OZ.green(lineColor), OZ.blue(lineColor));
								// getOffsetY is treated as line opacity in 0..254, while 255 and
								// negative values skip the call. The value is scaled to 0..65535:
								// offsetY 128 gives 655.35 × (128 × 100 / 255) = 32896.
								if (rectShape.getLineWidth() > 0.0 && rectShape.getOffsetY() < 255 && rectShape.getOffsetY() >= 0) {
									int lineOpacity = (int) OZ.roundToLong(655.35 * (rectShape.getOffsetY() * 100.0 / 255.0));
									m_ppt.setLineColorValue(ac, lineOpacity);
								}
							}
							// Transparent rectangles set option 386, but the fill colour is still
							// written after it.
							if (rectShape.isTransparent()) {
								m_ppt.setEscherOption(ac, 386, 1L);
							}
							int fillColor = rectShape.getFillColor();
							m_ppt.setAutoShapeFillColor(ac, OZ.red(fillColor), OZ.green(fillColor), OZ.blue(fillColor));
							m_ppt.addShape(slide, ac);
							// Each wrapper object is discarded right after addShape. The same
							// create, add, discard order is kept for every shape below.
							m_ppt.discardAutoShape(ac);
							break;
						}
						case 24:
						case 84:
							this.writeLine(sp, slide);
							break;
						case 25:
						case 85: {
							// Type 25 and 85 shapes must be LineShape instances.
							LineShape lshp = (LineShape) sp;
							Object line = m_ppt.createLine();
							Rect pwRect = new Rect();
							pwRect.left = 0.0;
							pwRect.right = 0.0;
							pwRect.bottom = 0.0;
							pwRect.top = 0.0;
							// The line type picks the bounds. Type 1 is a zero-height line moved
							// down by half its width (width × 500 in ×1000 units, so width 2 adds
							// 1000), and type 2 a zero-width line moved right the same way. Type 3
							// is a diagonal starting at the bottom-left with negative height -h,
							// and type 4 is the full box. Any other type leaves an all-zero
							// rectangle.
							switch (lshp.getLineType()) {
								case 1:
									pwRect.left = x;
									pwRect.bottom = y + lshp.getLineWidth() * 500.0;
									pwRect.right = w;
									pwRect.top = 0.0;
									break;
								case 2:
									pwRect.left = x + lshp.getLineWidth() * 500.0;
									pwRect.bottom = y;
									pwRect.right = 0.0;
									pwRect.top = h;
									break;
								case 3:
									pwRect.left = x;
									pwRect.bottom = y + h;
									pwRect.right = w;
									pwRect.top = -h;
									break;
								case 4:
									pwRect.left = x;
									pwRect.bottom = y;
									pwRect.right = w;
									pwRect.top = h;
									break;
								default:
									break;
							}
							m_ppt.setLineBounds(line, pwRect);
							m_ppt.setLineWidth(line, lshp.getLineWidth());
							// Style index 1 sets option 462 to 5 and option 471 to 0. Otherwise a
							// positive length together with a positive offset sets 462 to 6, and
							// when neither holds the option is not touched.
							if (lshp.getStyleIndex() == 1) {
								m_ppt.setEscherOption(line, 462, 5L);
								m_ppt.setEscherOption(line, 471, 0L);
							} else if (lshp.getLength() > 0.0 && lshp.getOffset() > 0.0) {
								m_ppt.setEscherOption(line, 462, 6L);
							}
							// The line colour is split into red, green and blue for the wrapper;
							// opacity uses the same 0..254 mapping as the rectangle case.
							int lineColor = lshp.getLineColor();
							m_ppt.setLineColor(line, OZ.red(lineColor), OZ.green(lineColor), OZ.blue(lineColor));
							if (lshp.getLineWidth() > 0.0 && lshp.getOffsetY() < 255 && lshp.getOffsetY() >= 0) {
								int lineOpacity = (int) OZ.roundToLong(655.35 * (lshp.getOffsetY() * 100.0 / 255.0));
								m_ppt.setLineColorValue(line, lineOpacity);
							}
							m_ppt.addShape(slide, line);
							m_ppt.discardLine(line);
							break;
						}
						case 49:
						case 86: {
							ArrowLine als = (ArrowLine) sp;
							// Arrows are auto shape 20 but are positioned with setLineBounds like
							// plain lines.
							Object ac = m_ppt.createAutoShape(20);
							Rect pwRect = new Rect();
							pwRect.left = 0.0;
							pwRect.right = 0.0;
							pwRect.bottom = 0.0;
							pwRect.top = 0.0;
							// Same line-type layouts as the plain line, except that types 1 and 2
							// shift by the raw line width rather than by width × 500.
							switch (als.getLineType()) {
								case 1:
									pwRect.left = x;
									pwRect.bottom = y + als.getLineWidth();
									pwRect.right = w;
									pwRect.top = 0.0;
									break;
								case 2:
									pwRect.left = x + als.getLineWidth();
									pwRect.bottom = y;
									pwRect.right = 0.0;
									pwRect.top = h;
									break;
								case 3:
									pwRect.left = x;
									pwRect.bottom = y + h;
									pwRect.right = w;
									pwRect.top = -h;
									break;
								case 4:
									pwRect.left = x;
									pwRect.bottom = y;
									pwRect.right = w;
									pwRect.top = h;
									break;
								default:
									break;
							}
							m_ppt.setLineBounds(ac, pwRect);
							m_ppt.setLineWidth(ac, als.getLineWidth());
							if (als.getLength() > 0.0 && als.getOffset() > 0.0) {
								m_ppt.setEscherOption(ac, 462, 6L);
							}
							// arrow head size from line width and arrow size
							int arrowSize = 0;
							int lineWidth = (int) als.getLineWidth();
							// The arrow head size class (0, 1 or 2) comes from line width bands,
							// with the width truncated to int. Under 10, an arrow size above 10
							// gives 2 and above 6 gives 1. From 10 to 19, at least 40 gives 2 and
							// at least 25 gives 1. From 20 to 29, only sizes above 40 give 1, and
							// 30 or wider stays 0. Example: width 5 with arrow size 8 gives 1.
							if (lineWidth < 10) {
								if (als.getArrowSize() > 10.0) {
									arrowSize = 2;
								} else if (als.getArrowSize() > 6.0) {
									arrowSize = 1;
								}
							} else if (lineWidth < 20) {
								if (als.getArrowSize() >= 40.0) {
									arrowSize = 2;
								} else if (als.getArrowSize() >= 25.0) {
									arrowSize = 1;
								}
							} else if (lineWidth < 30 && als.getArrowSize() > 40.0) {
								arrowSize = 1;
							}
							// End arrow 1 sets sizes on options 468 and 469 and the head kind on
							// 465. End arrow 2 uses 466, 467 and 464, and any other value sets all
							// four sizes and both kinds. In every case the kind comes from
							// getStartArrow: 1→1, 2→2, 3→5, 4→3, and both 5 and 6→4; other values
							// set no kind.
							if (als.getEndArrow() == 1) {
								m_ppt.setEscherOption(ac, 468, arrowSize);
								m_ppt.setEscherOption(ac, 469, arrowSize);
								switch (als.getStartArrow()) {
									case 1:
										m_ppt.setEscherOption(ac, 465, 1L);
										break;
									case 2:
										m_ppt.setEscherOption(ac, 465, 2L);
										break;
									case 3:
										m_ppt.setEscherOption(ac, 465, 5L);
										break;
									case 4:
										m_ppt.setEscherOption(ac, 465, 3L);
										break;
									case 5:
										m_ppt.setEscherOption(ac, 465, 4L);
										break;
									case 6:
										m_ppt.setEscherOption(ac, 465, 4L);
										break;
									default:
										break;
								}
							} else if (als.getEndArrow() == 2) {
								m_ppt.setEscherOption(ac, 466, arrowSize);
								m_ppt.setEscherOption(ac, 467, arrowSize);
								switch (als.getStartArrow()) {
									case 1:
										m_ppt.setEscherOption(ac, 464, 1L);
										break;
									case 2:
										m_ppt.setEscherOption(ac, 464, 2L);
										break;
									case 3:
										m_ppt.setEscherOption(ac, 464, 5L);
										break;
									case 4:
										m_ppt.setEscherOption(ac, 464, 3L);
										break;
									case 5:
										m_ppt.setEscherOption(ac, 464, 4L);
										break;
									case 6:
										m_ppt.setEscherOption(ac, 464, 4L);
										break;
									default:
										break;
								}
							} else {
								m_ppt.setEscherOption(ac, 466, arrowSize);
								m_ppt.setEscherOption(ac, 467, arrowSize);
								m_ppt.setEscherOption(ac, 468, arrowSize);
								m_ppt.setEscherOption(ac, 469, arrowSize);
								switch (als.getStartArrow()) {
									case 1:
										m_ppt.setEscherOption(ac, 464, 1L);
										m_ppt.setEscherOption(ac, 465, 1L);
										break;
									case 2:
										m_ppt.setEscherOption(ac, 464, 2L);
										m_ppt.setEscherOption(ac, 465, 2L);
										break;
									case 3:
										m_ppt.setEscherOption(ac, 464, 5L);
										m_ppt.setEscherOption(ac, 465, 5L);
										break;
									case 4:
										m_ppt.setEscherOption(ac, 464, 3L);
										m_ppt.setEscherOption(ac, 465, 3L);
										break;
									case 5:
										m_ppt.setEscherOption(ac, 464, 4L);
										m_ppt.setEscherOption(ac, 465, 4L);
										break;
									case 6:
										m_ppt.setEscherOption(ac, 464, 4L);
										m_ppt.setEscherOption(ac, 465, 4L);
										break;
									default:
										break;
								}
							}
							int lineColor = als.getLineColor();
							m_ppt.setLineColor(ac, OZ.red(lineColor), OZ.green(lineColor), OZ.blue(lineColor));
							if (als.getLineWidth() > 0.0 && als.getOffsetY() < 255 && als.getOffsetY() >= 0) {
								int lineOpacity = (int) OZ.roundToLong(655.35 * (als.getOffsetY() * 100.0 / 255.0));
								m_ppt.setLineColorValue(ac, lineOpacity);
							}
							m_ppt.addShape(slide, ac);
							m_ppt.discardAutoShape(ac);
							break;
						}
						default:
							break;
					}
				} else if (shapeType == 56) {
					// Type 56 shapes must be ShapeRegion instances; the renderer g is passed so
					// that cell text can be measured and laid out.
					this.writeTable(g, (ShapeRegion) sp, slide, pictures);
				} else {
					// Fallback for every other non-cell shape. renderShape returns null or an
					// empty array on failure, and then nothing is placed; any failure while adding
					// the picture is swallowed and the loop moves on.
					byte[] data = this.renderShape(sp);
					if (data != null && data.length > 0) {
						try {
							int idx = m_ppt.addPicture(pictures, data);
							Object meta = m_ppt.createPicture(idx);
							Rect pwRect = new Rect();
							pwRect.left = x;
							pwRect.bottom = y;
							pwRect.right = w;
							pwRect.top = h;
							m_ppt.setPictureBounds(meta, pwRect);
							m_ppt.addShape(slide, meta);
							// For transparent shapes, the fill colour is passed to
							// setPictureOption after the picture is already on the slide.
							if (sp.isTransparent()) {
								m_ppt.setPictureOption(meta, sp.getFillColor());
							}
							m_ppt.discardPicture(meta);
						} catch (Throwable t) {}
					}
				}
			} else {
				// Class 7 and class 8 shapes are both cast to CellShape here.
				CellShape shp1 = (CellShape) sp;
				boolean hasComboButton = false;
				// Type 82 is cast to ShapeControl. A non-empty getLabel2 marks a combo button,
				// which later sends the shape to the image-reference path and suppresses the fill
				// colour there.
				if (shapeType == 82 && ((ShapeControl) shp1).getLabel2().length() != 0) {
					hasComboButton = true;
				}
				// Working the expression through: asText is true for every class-7 shape. For
				// class 8 it is false only when the type is 82 or 57 and getLabel2 is non-empty.
				// Because of short-circuiting, getLabel2 is only called for types 82 and 57.
				boolean asText = !(baseType != 7
						&& (82 != shapeType && 57 != shapeType || !OZ.isNullOrEmptyText(((ShapeControl) shp1).getLabel2()))
						&& (baseType != 8 || 82 == shapeType || 57 == shapeType));
				double height = 0.0;
				int imageCount = 0;

				// imageCount stays 0 unless a frame exists and either the client mode is non-zero
				// or a fetch limit is set; a non-zero count forces the rendered-picture branch
				// below.
				if (m_viewerParams.getClient().getMode() != 0 || shp1.getFetchLimit() > 0) {
					ScaledImage image = shp1.getFrame();
					if (image != null) {
						imageCount = image.getMaxPixels();
					}
				}

				// Type 55 shapes not of kind 2 have their height saved. Unless bit 1 of the
				// settings flags is set, both h and the shape height become (font size + 4) ×
				// 1000, so font size 10 gives 14000. The saved height is written back after export
				// when the type is a control type.
				if (55 == shapeType && shp1.getKind() != 2) {
					height = sp.getHeight();
					if ((sp.document.settings.flags & 1) == 0) {
						h = (shp1.getFontSize() + 4) * 1000;
						sp.setHeight(h);
					}
				}

				// Kind 1 text becomes a text box. When getPrefix returns text, that text is used
				// and the font colour switches to getSpanLength(true); otherwise getText supplies
				// the text with the normal text colour.
				if (shp1.getKind() == 1 && asText) {
					Object meta = m_ppt.createTextBox();
					Rect pwRect = new Rect();
					pwRect.left = x;
					pwRect.bottom = y;
					pwRect.right = w;
					pwRect.top = h;
					m_ppt.setTextBounds(meta, pwRect);

					int fontColor = shp1.getTextColor();
					String avltxt = shp1.getPrefix(g);
					if (OZ.isNullOrEmptyText(avltxt)) {
						avltxt = shp1.getText(g);
					}
					else {
						fontColor = shp1.getSpanLength(true);
					}

					this.writeTextBody(shp1, meta, avltxt, fontColor, shp1.getFontSize());

					// Borders are written after the text box is on the slide, because the
					// non-uniform case adds separate line shapes to the slide.
					m_ppt.addShape(slide, meta);
					this.writeShapeBorders(meta, slide, shp1);
					m_ppt.discardText(meta);
				} else if (shp1.getKind() == 8 && asText) {
					// Kind 8 shapes carry rich text, which writeTextParagraphs writes run by run.
					Object meta = m_ppt.createTextBox();
					Rect pwRect = new Rect();
					pwRect.left = x;
					pwRect.bottom = y;
					pwRect.right = w;
					pwRect.top = h;
					m_ppt.setTextBounds(meta, pwRect);

					this.writeTextParagraphs(shp1, meta, g);

					m_ppt.addShape(slide, meta);
					this.writeShapeBorders(meta, slide, shp1);
					m_ppt.discardText(meta);
				} else if (shp1.getKind() != 2 && !hasComboButton || imageCount != 0
						|| !(shp1.getScale() >= 0.0) && shp1.getFillMode() == 3
						|| m_viewerParams.getClient().matchesMode(3)) {
					byte[] data = this.renderShape(sp);
					if (data != null && data.length > 0) {
						try {
							int idx = m_ppt.addPicture(pictures, data);
							Object meta = m_ppt.createPicture(idx);
							Rect pwRect = new Rect();
							pwRect.left = x;
							pwRect.bottom = y;
							pwRect.right = w;
							pwRect.top = h;
							m_ppt.setPictureBounds(meta, pwRect);
							m_ppt.addShape(slide, meta);
							if (sp.isTransparent()) {
								m_ppt.setPictureOption(meta, sp.getFillColor());
							}
							m_ppt.discardPicture(meta);
						} catch (Throwable t) {
							// A failed picture skips the rest of this shape, including the control
							// overlay at the end of the loop.
							continue;
						}
					}
				} else {
					// Kind 2 shapes and combo buttons reach this branch. Their text, or getLabel2
					// for type 82, is treated as an image reference and trimmed at both ends.
					String str_url = shp1.getText();
					StringRef refstr = new StringRef(str_url);

					if (shapeType == 82) {
						refstr.value = ((ShapeControl) shp1).getLabel2();
					}

					refstr.value = OZ.trimStart((String) refstr.value);
					refstr.value = OZ.trimEnd((String) refstr.value);
					DataUri du = new DataUri((String) refstr.value);
					// A data URI with a non-zero dpi is rendered as a picture instead, and
					// continue skips reference loading, the fallback and the control overlay.
					// Otherwise the decoded data replaces the reference.
					if (du.hasData()) {
						if (du.dpi != 0) {
							byte[] data = this.renderShape(sp);
							if (data != null && data.length > 0) {
								try {
									int idx = m_ppt.addPicture(pictures, data);
									Object meta = m_ppt.createPicture(idx);
									Rect pwRect = new Rect();
									pwRect.left = x;
									pwRect.bottom = y;
									pwRect.right = w;
									pwRect.top = h;
									m_ppt.setPictureBounds(meta, pwRect);
									m_ppt.addShape(slide, meta);
									if (sp.isTransparent()) {
										m_ppt.setPictureOption(meta, sp.getFillColor());
									}
									m_ppt.discardPicture(meta);
								} catch (Throwable t) {}
							}
							continue;
						}
						refstr.value = du.getData();
					}

					if (!OZ.isNullOrEmptyText((String) refstr.value)) {
						// Without a client context nothing is loaded and the reference stays
						// non-empty, so the fallback render below is also skipped for this shape.
						RepositoryAgent dataDef = sp.document.getClientContext();
						if (dataDef != null) {
							ResourcePath ri = new ResourcePath();
							// resolveSource fills ri with the file and alias and returns the
							// source type. When isConnectorItem matches, the type is overridden to
							// 3, which sends the item to the repository branch.
							int sourceType = dataDef.resolveSource(refstr, ri);
							String filename = ri.file;
							String extension = "";
							String file_extension;

							// References starting with "data:" (checked case-insensitively over 5
							// characters) get the extension tmp. Others take the lower-cased text
							// after the last dot of ri.file, or an empty string when there is no
							// dot, so photo.EMF yields emf.
							if (OZ.compareLeftIgnoreCase((String) refstr.value, "data:", 5) == 0) {
								file_extension = "tmp";
							} else {
								int dot = filename.lastIndexOf('.');
								if (dot > -1) {
									extension = OZ.right(filename, filename.length() - dot - 1);
								}
								file_extension = extension.toLowerCase();
							}

							if (dataDef.isConnectorItem((String) refstr.value)) {
								sourceType = 3;
							}
							byte[] buffer = null;
							try {
								// Source types 2 and 5 read the alias path when that file exists
								// and clear the reference otherwise. The byte cache `images` is
								// checked first and filled after shrinkBytes. Type 2 swallows read
								// errors and leaves buffer null, while type 5 lets them reach the
								// outer catch.
								if (sourceType == 2) {
									refstr.value = ri.alias;
									if (!new VirtualFile((String) refstr.value).exists()) {
										refstr.value = "";
									} else if (images.containsKey(refstr.value)) {
										buffer = (byte[]) images.get(refstr.value);
									} else {
										try {
											buffer = ResourceLoader.readAllBytes((String) refstr.value);
											buffer = m_viewerParams.getClient().shrinkBytes(buffer, shp1.getFetchLimit());
											images.put(refstr.value, buffer);
										} catch (Exception e) {}
									}
								} else if (sourceType == 5) {
									refstr.value = ri.alias;
									if (!new VirtualFile((String) refstr.value).exists()) {
										refstr.value = "";
									} else if (images.containsKey(refstr.value)) {
										buffer = (byte[]) images.get(refstr.value);
									} else {
										buffer = ResourceLoader.readAllBytes((String) refstr.value);
										buffer = m_viewerParams.getClient().shrinkBytes(buffer, shp1.getFetchLimit());
										images.put(refstr.value, buffer);
									}
								} else if (images.containsKey(refstr.value)) {
									buffer = (byte[]) images.get(refstr.value);
								} else {
									// Other sources load from the repository. The byte array is
									// cleared after shrinkBytes copies it out. A missing item
									// empties the reference, and the null buffer is cached under
									// that empty key.
									StringRef itemName = new StringRef(refstr.value);
									StringRef sr = new StringRef(null);
									dataDef.loadItem(itemName, sr, false);
									if (sr.value != null) {
										buffer = m_viewerParams.getClient().shrinkBytes(
												((OZByteArray) sr.value).toArray(), shp1.getFetchLimit());
										((OZByteArray) sr.value).clear();
										sr.value = null;
									} else {
										refstr.value = "";
									}
									images.put(refstr.value, buffer);
								}
							} catch (Throwable ex) {
								if (OZ.compareIgnoreCase(sp.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
									sp.document.getViewer().setImageErrorShown(true);
									sp.document.getViewer().setImageErrorDetail(ex.getMessage());
									throw new BarcodeException(ex.getMessage());
								}
								refstr.value = "";
							}

							if (!OZ.isNullOrEmptyText((String) refstr.value)) {
								// EMF images are replaced by a JPEG: the shape's ImageTask image
								// is drawn at its default size onto a white RGB canvas and encoded
								// at quality 100. The result is cached under the same key,
								// overwriting the raw bytes. Without a task, the raw bytes are
								// used.
								if (file_extension.equals("emf")) {
									ImageTask task = shp1.getCode();
									if (task != null) {
										int imageWidth = task.getDefaultWidth();
										int imageHeight = task.getDefaultHeight();
										BufferedImage bimg = new BufferedImage(imageWidth, imageHeight,
											BufferedImage.TYPE_INT_RGB);
										Graphics2D g2d = bimg.createGraphics();
										g2d.setColor(new Color(255, 255, 255));
										g2d.fillRect(0, 0, imageWidth, imageHeight);
										g2d.drawImage(task.getImage(), 0, 0, imageWidth, imageHeight, null);
										ByteArrayOutputStream out = new ByteArrayOutputStream();
										try {
											ImageFileWriter.writeJpeg(out, bimg, 100);
											buffer = out.toByteArray();
											images.put(refstr.value, buffer);
										} catch (Throwable t) {}
									}
								}

								// Any exception while placing, styling or cropping the picture is
								// swallowed, and the shape keeps whatever was already added.
								try {
									int idx = m_ppt.addPicture(pictures, buffer);
									Object meta = m_ppt.createPicture(idx);
									Rect pwRect = new Rect();
									pwRect.left = x;
									pwRect.bottom = y;
									pwRect.right = w;
									pwRect.top = h;
									m_ppt.setPictureBounds(meta, pwRect);
									m_ppt.addShape(slide, meta);
									// Borders are added after the picture is on the slide.
									// Transparency passes the fill colour as the picture option,
									// while opaque shapes get a fill colour unless they are combo
									// buttons.
									this.writeShapeBorders(meta, slide, shp1);

									if (sp.isTransparent()) {
										m_ppt.setPictureOption(meta, sp.getFillColor());
									}
									else if (!hasComboButton) {
										m_ppt.setFillColor(meta, shp1.getFillColor());
									}

									// getEmptyBounds holds per-side insets in page units; the crop
									// formulas below scale them by 1000.
									Rect rect = shp1.getEmptyBounds();

									// Cropping is skipped only when the scale is negative, the
									// fill mode is 2 and all four insets are zero, in which case
									// the picture simply fills its bounds.
									if (shp1.getScale() >= 0.0 || shp1.getFillMode() != 2
											|| rect.left != 0.0 || rect.right != 0.0
											|| rect.top != 0.0 || rect.bottom != 0.0) {
										// The natural size comes from the cached frame if present,
										// else from the buffer decoded at the image dpi. Pixels
										// are converted as pixels × dpi / 96, truncated, then
										// multiplied by 1000: 192 pixels at dpi 96 give 192000.
										// The frame cache is cleared once the size is measured.
										ScaledImage sci = shp1.getFrame();
										int clientDpi = shp1.getImageDpi();
										if (sci == null) {
											try {
												sci = m_viewerParams.getClient().decodeImage(buffer, 3,
													clientDpi, shp1.getFetchLimit());
											} catch (Throwable t) {}
										}
										float wj = 0.0F;
										float hj = 0.0F;
										if (sci != null) {
											wj = (int) (sci.getWidth() * clientDpi / 96.0) * 1000;
											hj = (int) (sci.getHeight() * clientDpi / 96.0) * 1000;
											shp1.clearCache();
										}

										// Any zero size, such as a failed decode or an empty
										// shape, leaves the picture uncropped.
										if (wj > 0.0F && hj > 0.0F && w > 0 && h > 0) {
											double dy = shp1.getScale();
											int tn = shp1.getFillMode();
											// A non-negative scale forces mode 0 and becomes a
											// vertical offset dy; otherwise dy is 0 and the fill
											// mode picks the crop.
											if (dy >= 0.0) {
												tn = 0;
											} else {
												dy = 0.0;
											}

											// Crops are fractions of the relevant length in units
											// of 1/65536, and negative values extend the picture.
											// Mode 2 stretches the image into the area inside the
											// insets. With w = 100000 and 5-unit left and right
											// insets, lw = 90000 and the left crop is 65536 ×
											// -5000 / 90000, truncated to -3640. A zero inner
											// length sets no crop on that axis.
											if (tn == 2) {
												double lw = w - rect.left * 1000.0 - rect.right * 1000.0;
												if (lw != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / lw));
													m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / lw));
												}
												double lh = h - rect.top * 1000.0 - rect.bottom * 1000.0;
												if (lh != 0.0) {
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / lh));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / lh));
												}
											} else if (tn == 0) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w + rect.left * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (dy * 1000.0 - rect.top * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h - dy * 1000.0 + rect.top * 1000.0) / hj));
											} else if (tn == 1) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0 - rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w - rect.right * 1000.0 + rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0 - rect.top * 1000.0)
														/ 2.0 / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h - rect.bottom * 1000.0 + rect.top * 1000.0)
														/ 2.0 / hj));
											} else if (tn == 5) {
												double lw = w - rect.left * 1000.0 - rect.right * 1000.0;
												if (lw != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / lw));
													m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / lw));
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0 * wj / lw) / hj));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - (h - rect.top * 1000.0) * wj / lw) / hj));
												}
											} else if (tn == 15) {
												double lw = w - rect.left * 1000.0 - rect.right * 1000.0;
												if (lw != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / lw));
													m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / lw));
													m_ppt.setCropTop(meta, (int) (65536.0
															* (hj - (h - rect.bottom * 1000.0 + rect.top * 1000.0) * wj / lw)
															/ 2.0 / hj));
													m_ppt.setCropBottom(meta, (int) (65536.0
															* (hj - (h + rect.bottom * 1000.0 - rect.top * 1000.0) * wj / lw)
															/ 2.0 / hj));
												}
											} else if (tn == 6) {
												double lh = h - rect.top * 1000.0 - rect.bottom * 1000.0;
												if (lh != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0 * hj / lh) / wj));
													m_ppt.setCropRight(meta, (int) (65536.0 * (wj - (w - rect.left * 1000.0) * hj / lh) / wj));
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / lh));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / lh));
												}
											} else if (tn == 16) {
												double lh = h - rect.top * 1000.0 - rect.bottom * 1000.0;
												if (lh != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0
															* (wj - (w - rect.right * 1000.0 + rect.left * 1000.0) * hj / lh)
															/ 2.0 / wj));
													m_ppt.setCropRight(meta, (int) (65536.0
															* (wj - (w + rect.right * 1000.0 - rect.left * 1000.0) * hj / lh)
															/ 2.0 / wj));
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / lh));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / lh));
												}
											} else if (tn == 7) {
												double lw = w - rect.left * 1000.0 - rect.right * 1000.0;
												double lh = h - rect.top * 1000.0 - rect.bottom * 1000.0;
												if (lw / wj < lh / hj) {
													if (lw != 0.0) {
														m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / lw));
														m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / lw));
														m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0 * wj / lw) / hj));
														m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - (h - rect.top * 1000.0) * wj / lw)
																/ hj));
													}
												} else if (lh != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0 * hj / lh) / wj));
													m_ppt.setCropRight(meta, (int) (65536.0 * (wj - (w - rect.left * 1000.0) * hj / lh) / wj));
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / lh));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / lh));
												}
											} else if (tn == 17) {
												double lw = w - rect.left * 1000.0 - rect.right * 1000.0;
												double lh = h - rect.top * 1000.0 - rect.bottom * 1000.0;
												if (lw / wj < lh / hj) {
													if (lw != 0.0) {
														m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / lw));
														m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / lw));
														m_ppt.setCropTop(meta, (int) (65536.0 * (hj
																- (h - rect.bottom * 1000.0 + rect.top * 1000.0) * wj / lw)
																/ 2.0 / hj));
														m_ppt.setCropBottom(meta, (int) (65536.0 * (hj
																- (h + rect.bottom * 1000.0 - rect.top * 1000.0) * wj / lw)
																/ 2.0 / hj));
													}
												} else if (lh != 0.0) {
													m_ppt.setCropLeft(meta, (int) (65536.0
															* (wj - (w - rect.right * 1000.0 + rect.left * 1000.0) * hj / lh)
															/ 2.0 / wj));
													m_ppt.setCropRight(meta, (int) (65536.0
															* (wj - (w + rect.right * 1000.0 - rect.left * 1000.0) * hj / lh)
															/ 2.0 / wj));
													m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / lh));
													m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / lh));
												}
											} else if (tn == 8) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0 - rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w - rect.right * 1000.0 + rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h + rect.top * 1000.0) / hj));
											} else if (tn == 9) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (-rect.top * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h + rect.top * 1000.0) / hj));
											} else if (tn == 10) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w + rect.left * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0 - rect.top * 1000.0)
														/ 2.0 / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h - rect.bottom * 1000.0 + rect.top * 1000.0)
														/ 2.0 / hj));
											} else if (tn == 11) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0 - rect.top * 1000.0)
														/ 2.0 / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (hj - h - rect.bottom * 1000.0 + rect.top * 1000.0)
														/ 2.0 / hj));
											} else if (tn == 12) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (-rect.left * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w + rect.left * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / hj));
											} else if (tn == 13) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0 - rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (wj - w - rect.right * 1000.0 + rect.left * 1000.0)
														/ 2.0 / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / hj));
											} else if (tn == 14) {
												m_ppt.setCropLeft(meta, (int) (65536.0 * (wj - w + rect.right * 1000.0) / wj));
												m_ppt.setCropRight(meta, (int) (65536.0 * (-rect.right * 1000.0) / wj));
												m_ppt.setCropTop(meta, (int) (65536.0 * (hj - h + rect.bottom * 1000.0) / hj));
												m_ppt.setCropBottom(meta, (int) (65536.0 * (-rect.bottom * 1000.0) / hj));
											}
										}
									}

									m_ppt.discardPicture(meta);
								} catch (Throwable t) {}
							}
						}
					}

					// Fallback render when no reference survived (empty data, missing file or
					// failed load) and either the viewer is not selectable or the shape has no
					// border style.
					if (OZ.isEmptyText((String) refstr.value)
							&& (!m_viewer.isSelectable() || shp1.getBorderStyle() == null)) {
						byte[] buffer1 = this.renderShape(sp);
						if (buffer1 != null && buffer1.length > 0) {
							try {
								int idx = m_ppt.addPicture(pictures, buffer1);
								Object meta = m_ppt.createPicture(idx);
								Rect pwRect = new Rect();
								pwRect.left = x;
								pwRect.bottom = y;
								pwRect.right = w;
								pwRect.top = h;
								m_ppt.setPictureBounds(meta, pwRect);
								m_ppt.addShape(slide, meta);
								if (sp.isTransparent()) {
									m_ppt.setPictureOption(meta, sp.getFillColor());
								}
								m_ppt.discardPicture(meta);
							} catch (Throwable t) {
								continue;
							}
						}
					}
				}

				// Control types get extra drawing on top, after the type 55 height is restored. A
				// style-2 checkbox whose initDefaults returns true, or a layout-2 radio button
				// that is selected, gets an inset auto shape. Every other control gets a 12 by 12
				// icon picture from writeImageShape.
				if (ShapeTypes.isControlType(shapeType)) {
					if (55 == shapeType && shp1.getKind() != 2) {
						sp.setHeight(height);
					}
					if (53 == shapeType && ((CheckBox) shp1).getStyle() == 2) {
						if (((CheckBox) shp1).initDefaults()) {
							this.writeBasicShape(sp, slide, shapeType);
						}
					}
					else if (52 == shapeType && ((RadioButton) shp1).getLayoutMode() == 2) {
						if (((RadioButton) shp1).isSelected()) {
							this.writeBasicShape(sp, slide, shapeType);
						}
					}
					else {
						this.writeImageShape(sp, slide, pictures);
					}
				}
			}
		}
	}

	/**
	 * Reverses the order of delimiter-separated segments recursively: "a|b|c" with "|" gives
	 * "c|b|a". The rest after the first match is cut at first + 1, so only single-character
	 * delimiters split cleanly. A source without the delimiter, including an empty one, comes back
	 * unchanged.
	 */
	public static String reorderAtDelimiter(String source, String delimiter) {
		String outputPiece = "";
		int first = source.indexOf(delimiter);
		if (first > -1) {
			source = reorderAtDelimiter(source.substring(first + 1, source.length()), delimiter) + delimiter +
				source.substring(0, first);
		}
		return source;
	}

	/**
	* Shape를 DirectRender방식으로 바로 Image로 만든다.
	* @param sp ShapeComponent
	* @return byte[]
	*/
	byte[] renderShape(ShapeComponent sp) {
		// Canvas mode applies only to type 57 shapes that are transparent or have a zero left
		// offset, and that are also printable or have a uniform border; the CellShape casts run
		// only once the type is 57.
		boolean canvasMode = sp.getTypeCode() == 57 &&
			(sp.isTransparent() || ((CellShape) sp).getLeftOffset() == 0) &&
			(((CellShape) sp).isPrintable() || GeometryUtil.hasUniformBorder((CellShape) sp));
		boolean correct = false;
		// The correct flag is true only for primary class 7 shapes of kind 11.
		if ((ShapeTypes.classifyPrimary(sp.getTypeCode()) == 7)) {
			correct = ((CellShape) sp).getKind() == 11;
		}

		try {
			// Rendering uses the viewer's dpi. On any failure, the all setting of
			// DoNotExportAtInvalidImage turns it into a BarcodeException that aborts the export;
			// otherwise null is returned and callers skip the picture.
			return ShapeExporter2.renderBytes(sp, m_viewer.getDpi(), false, false, canvasMode, correct);
		} catch (Throwable t) {
			if (OZ.compareIgnoreCase(sp.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
				throw new BarcodeException(t.getMessage());
			}
			return null;
		}
	}

	void writeImageShape(ShapeComponent sp, Object slide, Object pictures) {
		// renderBytes receives a 12 by 12 placement, and its x and y are read afterwards as
		// offsets from the shape's top-left. Its width and height, multiplied by 1000, become the
		// picture size.
		IconPlacement box = new IconPlacement(0.0, 0.0, 12, 12);
		byte[] data = ShapeExporter2.renderBytes(sp, box, m_viewer.getDpi());
		if (data == null || data.length <= 0)
			return;
		int x = (int) ((sp.getLeft() + box.x) * 1000.0);
		int y = (int) ((sp.getTop() + box.y) * 1000.0);
		int w = box.width * 1000;
		int h = box.height * 1000;

		// Failures while placing the icon are swallowed, so a control without an icon is not an
		// error.
		try {
			int idx = m_ppt.addPicture(pictures, data);
			Object meta = m_ppt.createPicture(idx);
			Rect pwRect = new Rect();
			pwRect.left = x;
			pwRect.bottom = y;
			pwRect.right = w;
			pwRect.top = h;
			m_ppt.setPictureBounds(meta, pwRect);
			m_ppt.addShape(slide, meta);
			m_ppt.discardPicture(meta);
		} catch (Throwable t) {}
	}

	/**
	 * TextBox안의 텍스트에 대해 Rendering한다.
	 * @param textObj Object
	 * @param fontSize int
	 * @param fontFamily String
	 * @param fontColor int
	 * @param shp CellShape
	 */
	void writeTextBox(Object textObj, int fontSize, String fontFamily, int fontColor, CellShape shp) {
		// Applies size, font and colour to the text object. The family is first mapped through the
		// document's font translation properties when present, then resolved with the shape font's
		// antialias flag into the name passed to setFontName.
		m_ppt.setFontSize(textObj, fontSize);

		FontSpec fontStyle = shp.getFont();
		if (shp.document.settings.properties != null)
			fontFamily = shp.document.settings.properties.translate(fontFamily, true);
		String fontName = FontSpec.resolveFontName(fontFamily, fontStyle.isAntialiased());
		m_ppt.setFontName(textObj, fontName);

		m_ppt.setFontColor(textObj, fontColor);
	}

	void writeShapeBorders(Object meta, Object slide, CellShape shp) {
		int y = (int) (shp.getTop() * 1000.0);
		int w = (int) (shp.getWidth() * 1000.0);
		int h = (int) (shp.getHeight() * 1000.0);
		int x = (int) (shp.getLeft() * 1000.0);

		// Borders are emitted only when isPrintable is false.
		if (!shp.isPrintable()) {
			StringRef borderStyle = new StringRef(0);
			StringRef borderShape = new StringRef(0);

			// A uniform border styles the object's own outline. The width is the smallest of the
			// four spacing sums (1, 2, 0.5 and 1 give 0.5), the dash and line style come from the
			// top edge, and the colour comes from pickBestValue.
			if (GeometryUtil.hasUniformBorder(shp)) {
				float minBorderWidth = OZ.minFloat(OZ.minFloat(OZ.minFloat(
					(float) shp.getTopSpacing().getSum(), (float) shp.getBottomSpacing().getSum()),
					(float) shp.getRightSpacing().getSum()),
					(float) shp.getLeftSpacing().getSum());

				m_ppt.setLineWidth(meta, minBorderWidth);

				// Both refs are reset before each computeAlignment call, since it leaves a ref
				// untouched when its input vector is null.
				borderStyle.value = 0;
				borderShape.value = 0;

				computeAlignment(shp.getTopSpacing(), shp.getTopSeries(), borderStyle, borderShape, true);
				m_ppt.setLineDashing(meta, ((Integer) borderStyle.value).intValue());
				m_ppt.setLineStyle(meta, ((Integer) borderShape.value).intValue());

				int color = ShapeExporter2.pickBestValue(shp);
				m_ppt.setLineColor(meta, OZ.red(color), OZ.green(color), OZ.blue(color));
			}
			else {
				// Otherwise each side with a positive spacing sum becomes a separate line on the
				// slide. Top spacing draws the top edge in the outline colour, and bottom spacing
				// a vertical line at x + w in the shade colour. Right spacing draws a horizontal
				// line at y + h in the highlight colour, and left spacing the left edge in the
				// diagonal colour. Top and bottom spacing use dash = true, right and left use
				// false.
				if (shp.getTopSpacing().getSum() > 0.0) {
					Object uc = m_ppt.createLine();
					Rect pwRect = new Rect();
					pwRect.left = x;
					pwRect.bottom = y;
					pwRect.right = w;
					pwRect.top = 0.0;
					m_ppt.setLineBounds(uc, pwRect);
					m_ppt.setLineWidth(uc, shp.getTopSpacing().getSum());
					borderStyle.value = 0;
					borderShape.value = 0;
					computeAlignment(shp.getTopSpacing(), shp.getTopSeries(), borderStyle, borderShape, true);
					m_ppt.setLineDashing(uc, ((Integer) borderStyle.value).intValue());
					m_ppt.setLineStyle(uc, ((Integer) borderShape.value).intValue());
					int color = shp.getOutlineColor();
					m_ppt.setLineColor(uc, OZ.red(color), OZ.green(color), OZ.blue(color));
					m_ppt.addShape(slide, uc);
					m_ppt.discardLine(uc);
				}

				if (shp.getBottomSpacing().getSum() > 0.0) {
					Object uc = m_ppt.createLine();
					Rect pwRect = new Rect();
					pwRect.left = x + w;
					pwRect.bottom = y;
					pwRect.right = 0.0;
					pwRect.top = h;
					m_ppt.setLineBounds(uc, pwRect);
					m_ppt.setLineWidth(uc, shp.getBottomSpacing().getSum());
					borderStyle.value = 0;
					borderShape.value = 0;
					computeAlignment(shp.getBottomSpacing(), shp.getBottomSeries(), borderStyle, borderShape, true);
					m_ppt.setLineDashing(uc, ((Integer) borderStyle.value).intValue());
					m_ppt.setLineStyle(uc, ((Integer) borderShape.value).intValue());
					int color = shp.getShadeColor();
					m_ppt.setLineColor(uc, OZ.red(color), OZ.green(color), OZ.blue(color));
					m_ppt.addShape(slide, uc);
					m_ppt.discardLine(uc);
				}

				if (shp.getRightSpacing().getSum() > 0.0) {
					Object uc = m_ppt.createLine();
					Rect pwRect = new Rect();
					pwRect.left = x;
					pwRect.bottom = y + h;
					pwRect.right = w;
					pwRect.top = 0.0;
					m_ppt.setLineBounds(uc, pwRect);
					m_ppt.setLineWidth(uc, shp.getRightSpacing().getSum());
					borderStyle.value = 0;
					borderShape.value = 0;
					computeAlignment(shp.getRightSpacing(), shp.getRightSeries(), borderStyle, borderShape, false);
					m_ppt.setLineDashing(uc, ((Integer) borderStyle.value).intValue());
					m_ppt.setLineStyle(uc, ((Integer) borderShape.value).intValue());
					int color = shp.getHighlightColor();
					m_ppt.setLineColor(uc, OZ.red(color), OZ.green(color), OZ.blue(color));
					m_ppt.addShape(slide, uc);
					m_ppt.discardLine(uc);
				}

				if (shp.getLeftSpacing().getSum() > 0.0) {
					Object uc = m_ppt.createLine();
					Rect pwRect = new Rect();
					pwRect.left = x;
					pwRect.bottom = y;
					pwRect.right = 0.0;
					pwRect.top = h;
					m_ppt.setLineBounds(uc, pwRect);
					m_ppt.setLineWidth(uc, shp.getLeftSpacing().getSum());
					borderStyle.value = 0;
					borderShape.value = 0;
					computeAlignment(shp.getLeftSpacing(), shp.getLeftSeries(), borderStyle, borderShape, false);
					m_ppt.setLineDashing(uc, ((Integer) borderStyle.value).intValue());
					m_ppt.setLineStyle(uc, ((Integer) borderShape.value).intValue());
					int color = shp.getDiagonalColor();
					m_ppt.setLineColor(uc, OZ.red(color), OZ.green(color), OZ.blue(color));
					m_ppt.addShape(slide, uc);
					m_ppt.discardLine(uc);
				}
			}
		}
	}

	/**
	 * Writes the fill and margins shared by text boxes and table cells; writeTextBody and
	 * writeTextParagraphs call it before any text is set.
	 */
	void writeShapeStyle(Object meta, CellShape shp) {
		float mW = (float) shp.getWidth();
		float mH = (float) shp.getHeight();

		// background color
		if (shp.isTransparent()) {
			m_ppt.setEscherOption(meta, 386, 1L);
		}
		else {
			m_ppt.setFillColor(meta, shp.getFillColor());
			// Opacity comes from getLeftOffset scaled from 0..255 to 0..65535: 128 gives 32896 and
			// 255 gives 65535.
			int fillOpacity = (int) OZ.roundToLong(655.35 * (shp.getLeftOffset() * 100.0 / 255.0));
			m_ppt.setFillOpacity(meta, fillOpacity);
		}

		// Margins are truncated to integers. Bottom, left and top are written for every shape;
		// left and right may be widened for controls below.
		m_ppt.setMarginBottom(meta, OZ.truncate(shp.getBottomMargin()));
		m_ppt.setMarginLeft(meta, OZ.truncate(shp.getLeftMargin()));

		int st = shp.getTypeCode();
		// Types 59 and 60 with horizontal alignment 2 that cannot be dragged take the final else,
		// which adds 12 to the right margin; canDrag is only evaluated for those types. Everything
		// else goes through the per-type rules.
		if (st != 59 && st != 60 || shp.getHorizontalAlignment() != 2 || ((ShapeControl) shp).canDrag()) {
			// Checkboxes other than style 2 widen the aligned side by box size + 2: a left margin
			// of 2 with box size 10 gives 14. A checkbox aligned neither way gets no right margin
			// here.
			if (st == 53 && ((CheckBox) shp).getStyle() != 2) {
				if (((CheckBox) shp).isLeftAligned()) {
					m_ppt.setMarginLeft(meta, OZ.truncate(shp.getLeftMargin() + ((CheckBox) shp).getBoxSize() + 2.0));
				}
				else if (((CheckBox) shp).isRightAligned()) {
					m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin() + ((CheckBox) shp).getBoxSize() + 2.0));
				}
			} else if (st == 52 && ((RadioButton) shp).getLayoutMode() != 2) {
				if (((RadioButton) shp).isFirstAlign()) {
					m_ppt.setMarginLeft(meta, OZ.truncate(shp.getLeftMargin() + ((RadioButton) shp).getBoxSize() + 2.0));
				}
				else if (((RadioButton) shp).isSecondAlign()) {
					m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin() + ((RadioButton) shp).getBoxSize() + 2.0));
				}
			} else if (st == 55 && !((ShapeControl) shp).canDrag()) {
				if (((ChoiceShape) shp).getOrientation() == 2 && shp.getHorizontalAlignment() == 2) {
					m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin() + 12.0));
				}
				else if (((ChoiceShape) shp).getOrientation() == 1 && shp.getHorizontalAlignment() == 1) {
					m_ppt.setMarginLeft(meta, OZ.truncate(shp.getLeftMargin() + 12.0));
					m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin()));
				}
				else {
					m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin()));
				}
			} else {
				// Other control types add their extra width + 2 to the left margin when the extra
				// width is positive.
				if (ShapeTypes.isControlType(st)) {
					double extra = ((ShapeControl) shp).getExtraWidth();
					if (extra > 0.0) {
						m_ppt.setMarginLeft(meta, OZ.truncate(shp.getLeftMargin() + extra + 2.0));
					}
				}
				m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin()));
			}
		}
		else {
			m_ppt.setMarginRight(meta, OZ.truncate(shp.getRightMargin() + 12.0));
		}
		m_ppt.setMarginTop(meta, OZ.truncate(shp.getTopMargin()));
	}

	/**
	 * Writes plain text into a text object in this order: wrapping and line breaks, reordering for
	 * the fit mode, alignment, shared style from writeShapeStyle, the text, line spacing, then
	 * font and bold, italic and underline.
	 */
	private void writeTextBody(CellShape shp, Object meta, String text,
							   int fontColor, int fontSize) {
		// With horizontal alignment 4 and a fit mode other than 1 or 3, the text is forced onto
		// one line with wrap mode 0; every other case uses wrap mode 2.
		if (shp.getMappedFitMode() != 1 && shp.getMappedFitMode() != 3 && shp.getHorizontalAlignment() == 4) {
			text = OZ.replaceText(text, "\n", ""); //unwrapped text is a single line.
			m_ppt.setWordWrap(meta, 0);
		}
		else {
			m_ppt.setWordWrap(meta, 2);
		}
		// After these replacements, every line break is a single carriage return, which
		// reorderAtDelimiter below splits on.
		text = OZ.replaceText(text, "\r", "");
		text = OZ.replaceText(text, "\r\n", "\r");
		text = OZ.replaceText(text, "\n", "\r");

		// asianLayout marks fit modes 1, 3, 4 and 5, whose axes are swapped further down.
		boolean asianLayout = false;
		// The reversals combine as follows for "ab|cd" with "|" as the break. reverse(reorder(t))
		// gives "ba|dc", reversing each line's characters in place. reverse(reorder(reverse(t)))
		// gives "cd|ab", reversing the line order. Which one applies depends on the fit mode and
		// the wrap and shrink flags, and both can apply in turn.
		if (shp.getMappedFitMode() == 5) {
			if (shp.isWrapEnabled()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(text, "\r"));
			}
			if (!shp.isShrinkToFit()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(OZ.reverseSurrogateAware(text), "\r"));
			}
		}
		else if (shp.getMappedFitMode() != 2 && shp.getMappedFitMode() != 6) {
			if (!shp.isWrapEnabled()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(text, "\r"));
			}
			if (shp.isShrinkToFit()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(OZ.reverseSurrogateAware(text), "\r"));
			}
		}
		else {
			if (!shp.isShrinkToFit()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(text, "\r"));
			}
			if (!shp.isWrapEnabled()) {
				text = OZ.reverseSurrogateAware(reorderAtDelimiter(OZ.reverseSurrogateAware(text), "\r"));
			}
		}

		// Fit modes 1 and 3 set alignment 0 and option 137. Modes 4 and 5 set alignment 2 and
		// option 4 to different values, and modes 2 and 6 set alignment 0. These alignments are
		// overwritten below whenever the relevant alignment getter returns 0 to 4.
		if (shp.getMappedFitMode() != 1 && shp.getMappedFitMode() != 3) {
			if (shp.getMappedFitMode() == 2) {
				m_ppt.setAlignment(meta, 0);
			}
			else if (shp.getMappedFitMode() == 4) {
				m_ppt.setAlignment(meta, 2);
				m_ppt.setEscherOption(meta, 4, 5900000L);
				asianLayout = true;
			}
			else if (shp.getMappedFitMode() == 5) {
				m_ppt.setAlignment(meta, 2);
				m_ppt.setEscherOption(meta, 4, 17700000L);
				asianLayout = true;
			}
			else if (shp.getMappedFitMode() == 6) {
				m_ppt.setAlignment(meta, 0);
			}
		}
		else {
			m_ppt.setAlignment(meta, 0);
			m_ppt.setEscherOption(meta, 137, 1L);
			asianLayout = true;
		}

		text = OZ.replaceText(text, "\n", "\r\n");

		this.writeShapeStyle(meta, shp);

		// Under asianLayout the axes swap: vertical placement follows the horizontal alignment,
		// and paragraph alignment follows the vertical alignment. Both mappings send 0→1, 1→0 and
		// 2→2, and paragraph alignment also maps 3→4 and 4→3. Unlisted vertical values fall back
		// on shrinkToFit (asian) or on wrap (normal): true gives 0, false gives 2.
		if (asianLayout) {
			if (shp.getHorizontalAlignment() == 0) {
				m_ppt.setVerticalAlignment(meta, 1);
			}
			else if (shp.getHorizontalAlignment() == 1) {
				m_ppt.setVerticalAlignment(meta, 0);
			}
			else if (shp.getHorizontalAlignment() == 2) {
				m_ppt.setVerticalAlignment(meta, 2);
			} else if (shp.isShrinkToFit()) {
				m_ppt.setVerticalAlignment(meta, 0);
			}
			else {
				m_ppt.setVerticalAlignment(meta, 2);
			}
		}
		else {
			if (shp.getVerticalAlignment() == 0) {
				m_ppt.setVerticalAlignment(meta, 1);
			}
			else if (shp.getVerticalAlignment() == 1) {
				m_ppt.setVerticalAlignment(meta, 0);
			}
			else if (shp.getVerticalAlignment() == 2) {
				m_ppt.setVerticalAlignment(meta, 2);
			} else if (shp.isWrapEnabled()) {
				m_ppt.setVerticalAlignment(meta, 0);
			}
			else {
				m_ppt.setVerticalAlignment(meta, 2);
			}
		}
		if (asianLayout) {
			if (shp.getVerticalAlignment() == 0) {
				m_ppt.setAlignment(meta, 1);
			}
			else if (shp.getVerticalAlignment() == 1) {
				m_ppt.setAlignment(meta, 0);
			}
			else if (shp.getVerticalAlignment() == 2) {
				m_ppt.setAlignment(meta, 2);
			}
			else if (shp.getVerticalAlignment() == 3) {
				m_ppt.setAlignment(meta, 4);
			}
			else if (shp.getVerticalAlignment() == 4) {
				m_ppt.setAlignment(meta, 3);
			}
		}
		else {
			if (shp.getHorizontalAlignment() == 0) {
				m_ppt.setAlignment(meta, 1);
			}
			else if (shp.getHorizontalAlignment() == 1) {
				m_ppt.setAlignment(meta, 0);
			}
			else if (shp.getHorizontalAlignment() == 2) {
				m_ppt.setAlignment(meta, 2);
			}
			else if (shp.getHorizontalAlignment() == 3) {
				m_ppt.setAlignment(meta, 4);
			}
			else if (shp.getHorizontalAlignment() == 4) {
				m_ppt.setAlignment(meta, 3);
			}
		}

		m_ppt.setText(meta, text);

		// Non-zero spacing is added to the font size converted by BaseCanvas.toAlphaValue; zero
		// spacing leaves the wrapper's default.
		double spacing = shp.getLineSpacing();
		if (spacing != 0.0d) {
			m_ppt.setLineSpacing(meta, BaseCanvas.toAlphaValue(fontSize) + spacing);
		}
		// The font name is the label's (getFontName), resolved through the font map inside
		// writeTextBox.
		this.writeTextBox(meta, fontSize, shp.getFontName(), fontColor, shp);

		// Bold, italic and underline are written only when at least one of them is set, with
		// underline taken from isEmphasis.
		if (shp.getFont().isBold() || shp.getFont().isItalic() || shp.isEmphasis()) {
			m_ppt.setBold(meta, shp.getFont().isBold());
			m_ppt.setItalic(meta, shp.getFont().isItalic());
			m_ppt.setUnderlined(meta, shp.isEmphasis());
		}
	}

	private void writeTextParagraphs(CellShape shp, Object meta, BaseCanvas g) {
		// Alignment starts at 0 and the style is written before the runs, so the per-run alignment
		// below overrides it.
		m_ppt.setAlignment(meta, 0);
		this.writeShapeStyle(meta, shp);

		// layoutLine breaks the rich text into rows; a null layout writes no text, only the
		// vertical alignment at the end.
		SpacedBox layout = shp.layoutLine(g);
		StringBuffer ownerPlain = new StringBuffer();

		if (layout != null) {
			layout.appendText(ownerPlain);
		}
		ownerPlain.toString().replace("\n", "\r");

		if (layout != null) {
			boolean firstItem = true;
			// Only InlineRow children are written, and other children are skipped.
			for (int i = 0; i < layout.childCount(); i++) {
				if (layout.getChild(i) instanceof InlineRow) {
					InlineRow line = (InlineRow) layout.getChild(i);

					double lineSpacing = shp.getLineSpacing();
					int pieceAmount = line.childCount();
					int topLimit = 0;

					// With non-zero line spacing, the row's spacing is toAlphaValue of its largest
					// text-run size plus the shape's spacing. When the spacing is zero, topLimit
					// stays 0 and no setLineSpacing call happens for this row.
					if (lineSpacing != 0.0D) {
						for (int j = 0; j < pieceAmount; j++) {
							if (line.getChild(j).isText())
								topLimit = OZ.maxInt(topLimit,
									((TextNode) line.getChild(j)).getStyle().getSize());
						}
						lineSpacing = BaseCanvas.toAlphaValue(topLimit) + lineSpacing;
					}

					// The first non-empty run replaces the text with setText and later runs
					// append. A row whose runs are all empty still adds a separator once text
					// exists.
					if (!firstItem) {
						m_ppt.appendText(meta, "\r");
						if (topLimit > 0)
							m_ppt.setLineSpacing(meta, lineSpacing);
					}

					// Row alignment maps 0→1, 1→0, 2→2, 3→4, 4→3 and anything else to 0; it is
					// written after each non-empty run.
					int align = line.getTextAlign();

					for (int j = 0; j < pieceAmount; j++) {
						if (line.getChild(j).isText()) {
							TextNode tmp = (TextNode) line.getChild(j);
							String tempItem = tmp.getText();
							if (!OZ.isEmptyText(tempItem)) {
								if (firstItem) {
									m_ppt.setText(meta, tempItem);
									firstItem = false;
								}
								else {
									m_ppt.appendText(meta, tempItem);
								}
								if (topLimit > 0)
									m_ppt.setLineSpacing(meta, lineSpacing);

								// Each run writes its own size, family and colour through
								// writeTextBox, so runs in one row can differ.
								this.writeTextBox(meta,
												  tmp.getStyle().getSize(),
												  tmp.getStyle().getFontFamily(),
												  tmp.getStyle().getTextColor(),
												  shp);

								if (tmp.getStyle().isBold() ||
									tmp.getStyle().isItalic() ||
									tmp.getStyle().isUnderline()) {
									m_ppt.setBold(meta, tmp.getStyle().isBold());
									m_ppt.setItalic(meta, tmp.getStyle().isItalic());
									m_ppt.setUnderlined(meta, tmp.getStyle().isUnderline());
								}

								if (align == 0) {
									m_ppt.setAlignment(meta, 1);
								} else if (align == 1) {
									m_ppt.setAlignment(meta, 0);
								} else if (align == 2) {
									m_ppt.setAlignment(meta, 2);
								} else if (align == 3) {
									m_ppt.setAlignment(meta, 4);
								} else if (align == 4) {
									m_ppt.setAlignment(meta, 3);
								} else {
									m_ppt.setAlignment(meta, 0);
								}

								// first decoration flag: superscript when true, subscript otherwise
								boolean superscript = false;
								boolean subscript = false;
								if (tmp.getStyle().getDecorations().length() > 0) {
									if ((Boolean) tmp.getStyle().getDecorations().getItem(0)) {
										superscript = true;
									}
									else {
										subscript = true;
									}
								}

								// Superscript uses a character offset of 30, and subscript -25.
								if (superscript) {
									m_ppt.setCharOffset(meta, 30);
								}
								else if (subscript) {
									m_ppt.setCharOffset(meta, -25);
								}
							}
						}
					}
				}
			}
		}

		// Vertical alignment maps 0→1, 1→0, 2→2 and anything else to 0.
		if (shp.getVerticalAlignment() == 0) {
			m_ppt.setVerticalAlignment(meta, 1);
		}
		else if (shp.getVerticalAlignment() == 1) {
			m_ppt.setVerticalAlignment(meta, 0);
		}
		else if (shp.getVerticalAlignment() == 2) {
			m_ppt.setVerticalAlignment(meta, 2);
		} else {
			m_ppt.setVerticalAlignment(meta, 0);
		}
	}

	private void writeTable(BaseCanvas g, ShapeRegion src, Object slide,
							Object pictures) {
		ObjectList components = src.getChildren();
		Rect table_extent = new Rect();

		// layoutShapes returns rows of cells, with null for empty slots, and fills table_extent; a
		// null grid writes nothing.
		ObjectList grid = ShapeExporter2.layoutShapes(src, table_extent);
		if (grid == null)
			return;

		double x = table_extent.left * 1000.0d;
		double y = table_extent.top * 1000.0d;
		double w = table_extent.getWidth() * 1000.0d;
		double h = table_extent.getHeight() * 1000.0d;

		// Counts the contents of the grid
		int pieceCount = 0;
		int total = components.size();
		for (int index = 0; index < total; index++) {
			if ((CellShape) components.get(index) != null) {
				pieceCount++;
			}
		}

		// startY is used as the column count and startX as the row count.
		int columnCount = src.startY;
		int rowCount = src.startX;

		DoubleArray rowHeightAnchors = new DoubleArray();
		DoubleArray columnWidthAnchors = new DoubleArray();
		// emitGridSteps fills the per-column widths and per-row heights in page units; both are
		// also used for the anchors further down.
		ShapeExporter2.emitGridSteps(src, grid, columnWidthAnchors, rowHeightAnchors);

		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < columnCount; c++) {
				if ((CellShape) ((ObjectList) grid.get(r)).getItem(c) == null)
					pieceCount++;
			}
		}

		Object meta = m_ppt.createTable(rowCount, rowHeightAnchors.toArray(), pieceCount);
		// Bounds use the same argument pattern as every cell and border below: x, height, width -
		// x, y - height.
		m_ppt.setTableBounds(meta, x, h, w - x, y - h);

		// offset walks the table cells in creation order: first every non-null component in list
		// order, then every empty slot in row-major order, matching the count given to
		// createTable.
		int offset = 0;
		ObjectList pieces = new ObjectList(CellShape.class);

		for (int index = 0; index < total; index++) {
			CellShape co = (CellShape) components.get(index);
			if (co != null) {
				x = co.getLeft() * 1000.0d;
				y = co.getTop() * 1000.0d;
				double tw = co.getWidth() * 1000.0d;
				double th = co.getHeight() * 1000.0d;
				Object mc = m_ppt.getTableCell(meta, offset);
				offset++;
				m_ppt.setShapeBounds(mc, x, th, tw - x, y - th);

				double typedSize = 0.0;
				// Same temporary type 55 height override as in exportShapes, undone once the text
				// is written.
				if (co.getTypeCode() == 55 && co.getKind() != 2) {
					typedSize = co.getHeight();
					if ((co.document.settings.flags & 1) == 0) {
						co.setHeight((co.getFontSize() + 4) * 1000);
					}
				}

				// Visible kind 8 text is written as paragraphs. Other visible text uses the prefix
				// or the text as in exportShapes, and invisible text writes an empty string.
				boolean isStatic = ShapeExporter2.isTextVisible(co);
				if (isStatic && co.getKind() == 8) {
					this.writeTextParagraphs(co, mc, g);
				}
				else {
					String text = "";
					int txtFontColor = co.getTextColor();
					int textFontSize = co.getFontSize();
					if (isStatic) {
						text = co.getPrefix(g);
						if (OZ.isNullOrEmptyText(text)) {
							text = co.getText(g);
						}
						else {
							txtFontColor = co.getSpanLength(true);
						}
					}
					// Empty text gets its font size from fitText with a sample string, so even an
					// empty cell carries a sized font.
					if (OZ.isNullOrEmptyText(text)) {
						textFontSize = co.fitText(g, textFontSize, 2, "TEST");
					}
					this.writeTextBody(co, mc, text, txtFontColor, textFontSize);
				}

				if (co.getTypeCode() == 55 && co.getKind() != 2) {
					co.setHeight(typedSize);
				}

				// Control-type cells are collected here and drawn after the table as overlays.
				if (ShapeTypes.isControlType(co.getTypeCode())) {
					pieces.append(co);
				}
			}
		}
		// The table is on the slide before its border lines are attached with addTableShape.
		m_ppt.addShape(slide, meta);

		// Cumulative anchors: a left of 10 with column widths 20 and 30 gives 10, 30, 60, and rows
		// work the same way from the top. A grid with N columns has N + 1 anchors, so col + span
		// indexes stay in range.
		DoubleArray columnAnchors = new DoubleArray();
		DoubleArray rowAnchors = new DoubleArray();
		double sum = table_extent.left;
		columnAnchors.addIndex(sum);
		for (int i = 0; i < columnWidthAnchors.size(); i++) {
			sum += columnWidthAnchors.getAt(i);
			columnAnchors.addIndex(sum);
		}

		double sum2 = table_extent.top;
		rowAnchors.addIndex(sum2);
		for (int i = 0; i < rowHeightAnchors.size(); i++) {
			sum2 += rowHeightAnchors.getAt(i);
			rowAnchors.addIndex(sum2);
		}

		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				CellShape co = (CellShape) ((ObjectList) grid.get(row)).getItem(col);
				// Empty slots get bounds from the summed widths and heights of the columns and
				// rows before them.
				if (co == null) {
					double sumX = 0.0;
					for (int k = 0; k < col; k++) {
						sumX += columnWidthAnchors.getAt(k);
					}
					double sumY = 0.0;
					for (int k = 0; k < row; k++) {
						sumY += rowHeightAnchors.getAt(k);
					}
					x = (sumX + table_extent.left) * 1000.0d;
					y = (sumY + table_extent.top) * 1000.0d;
					double tw = columnWidthAnchors.getAt(col) * 1000.0d;
					double th = rowHeightAnchors.getAt(row) * 1000.0d;

					Object nc = m_ppt.getTableCell(meta, offset);
					offset++;
					m_ppt.setShapeBounds(nc, x, th, tw - x, y - th);
				} else {
					// textInfo holds each cell's span: left and top are the starting column and
					// row, and right and bottom are the column and row spans. A missing entry
					// falls back to a default ShapeBounds.
					ShapeBounds b3 = (ShapeBounds) src.textInfo.get(co);
					if (b3 == null)
						b3 = new ShapeBounds();

					// Top border of the first row
					if (row == 0) {
						double typedSize = co != null && !co.isPrintable() ? co.getTopSpacing().getSum() : 0.0;
						if (typedSize > 0.0 && b3.left == col) {
							Object bc = m_ppt.createTableBorderLine(meta);
							x = columnAnchors.getAt(col) * 1000.0d;
							y = table_extent.top * 1000.0d;
							double tw = columnAnchors.getAt(col + b3.right) * 1000.0d - x;
							double th = 0.0;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, typedSize);
							int color = co != null ? co.getOutlineColor() : 0;
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}

					// Left border of the first column
					if (col == 0) {
						double typedSize = co != null && !co.isPrintable() ? co.getLeftSpacing().getSum() : 0.0;
						if (typedSize > 0.0 && b3.top == row) {
							Object bc = m_ppt.createTableBorderLine(meta);
							x = table_extent.left * 1000.0d;
							y = rowAnchors.getAt(row) * 1000.0d;
							double tw = 0.0;
							double th = rowAnchors.getAt(row + b3.bottom) * 1000.0d - y;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, typedSize);
							int color = co != null ? co.getDiagonalColor() : 0;
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}

					// Right spacing is drawn as a horizontal edge below the cell, as in
					// writeShapeBorders. In the last row it sits at the table bottom; otherwise it
					// sits at the row after the span. It is skipped when the span reaches past the
					// grid, when the cell below has its own top spacing, or when the cell below is
					// the same cell.
					double rightSize = co != null && !co.isPrintable() ? co.getRightSpacing().getSum() : 0.0;
					if (rightSize > 0.0 && b3.left == col) {
						boolean draw = true;
						if (row == rowCount - 1) {
							y = table_extent.bottom * 1000.0d;
						} else {
							int rowSpan = b3.bottom;
							if (row + rowSpan >= grid.count()) {
								draw = false;
							} else {
								CellShape next = (CellShape) ((ObjectList) grid.getItem(row + rowSpan)).getItem(col);
								if (!((next != null && !next.isPrintable() ? next.getTopSpacing().getSum() : 0.0) > 0.0) && co != next) {
									y = rowAnchors.getAt(row + rowSpan) * 1000.0d;
								} else {
									draw = false;
								}
							}
						}
						if (draw) {
							Object bc = m_ppt.createTableBorderLine(meta);
							x = columnAnchors.getAt(col) * 1000.0d;
							double tw = columnAnchors.getAt(col + b3.right) * 1000.0d - x;
							double th = 0.0;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, rightSize);
							int color = co != null ? co.getHighlightColor() : 0;
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}

					// Bottom spacing is drawn as a vertical edge at the right of the span. In the
					// last column it sits at the table's right; otherwise it is skipped when the
					// span reaches past the row, when the next cell has its own left spacing, or
					// when the next cell is the same cell.
					double bottomSize = co != null && !co.isPrintable() ? co.getBottomSpacing().getSum() : 0.0;
					if (bottomSize > 0.0 && b3.top == row) {
						boolean draw = true;
						if (col == columnCount - 1) {
							x = table_extent.right * 1000.0d;
						} else {
							int colSpan = b3.right;
							if (col + colSpan >= ((ObjectList) grid.getItem(row)).count()) {
								draw = false;
							} else {
								CellShape next = (CellShape) ((ObjectList) grid.getItem(row)).getItem(col + colSpan);
								if (!((next != null && !next.isPrintable() ? next.getLeftSpacing().getSum() : 0.0) > 0.0) && co != next) {
									x = columnAnchors.getAt(col + colSpan) * 1000.0d;
								} else {
									draw = false;
								}
							}
						}
						if (draw) {
							Object bc = m_ppt.createTableBorderLine(meta);
							y = rowAnchors.getAt(row) * 1000.0d;
							double tw = 0.0;
							double th = rowAnchors.getAt(row + b3.bottom) * 1000.0d - y;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, bottomSize);
							int color = co != null ? co.getShadeColor() : 0;
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}

					// Border shared with the row above
					if (row > 0) {
						int spanCount = 1;
						double typedSize;
						int color;
						if (co != null && !co.isPrintable()) {
							typedSize = b3.top == row ? co.getTopSpacing().getSum() : 0.0;
							color = b3.top == row ? co.getOutlineColor() : 0;
							if (b3.left == col) {
								for (int k = 1; k < b3.right; k++) {
									CellShape above = (CellShape) ((ObjectList) grid.get(row - 1)).getItem(col + k);
									if (above != null && !above.isPrintable() && ((ShapeBounds) src.textInfo.get(above)).left == col + k) {
										break;
									}
									spanCount++;
								}
							} else {
								CellShape above = (CellShape) ((ObjectList) grid.get(row - 1)).getItem(col);
								if (above != null && !above.isPrintable()) {
									if (((ShapeBounds) src.textInfo.get(above)).left == col) {
										for (int k = 1; k < b3.right + b3.left - col; k++) {
											CellShape other = (CellShape) ((ObjectList) grid.get(row - 1)).getItem(col + k);
											if (other != null && !other.isPrintable() && ((ShapeBounds) src.textInfo.get(other)).left == col + k) {
												break;
											}
											spanCount++;
										}
									} else {
										typedSize = 0.0;
									}
								} else {
									typedSize = 0.0;
								}
							}
						} else {
							CellShape above = (CellShape) ((ObjectList) grid.get(row - 1)).getItem(col);
							if (above == co) {
								above = null;
							}
							typedSize = above != null && !above.isPrintable() ? above.getRightSpacing().getSum() : 0.0;
							color = above != null ? above.getHighlightColor() : 0;
						}
						if (typedSize > 0.0) {
							Object bc = m_ppt.createTableBorderLine(meta);
							x = columnAnchors.getAt(col) * 1000.0d;
							y = rowAnchors.getAt(row) * 1000.0d;
							double tw = columnAnchors.getAt(col + spanCount) * 1000.0d - x;
							double th = 0.0;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, typedSize);
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}

					// Border shared with the column on the left
					if (col > 0) {
						int spanCount = 1;
						double typedSize;
						int color;
						if (co != null && !co.isPrintable()) {
							typedSize = b3.left == col ? co.getLeftSpacing().getSum() : 0.0;
							color = b3.left == col ? co.getDiagonalColor() : 0;
							if (b3.top == row) {
								for (int k = 1; k < b3.bottom; k++) {
									CellShape prev = (CellShape) ((ObjectList) grid.get(row + k)).getItem(col - 1);
									if (prev != null && !prev.isPrintable() && ((ShapeBounds) src.textInfo.get(prev)).top == row + k) {
										break;
									}
									spanCount++;
								}
							} else {
								CellShape prev = (CellShape) ((ObjectList) grid.get(row)).getItem(col - 1);
								if (prev != null && !prev.isPrintable()) {
									if (((ShapeBounds) src.textInfo.get(prev)).top == row) {
										for (int k = 1; k < b3.bottom + b3.top - row; k++) {
											CellShape other = (CellShape) ((ObjectList) grid.get(row + k)).getItem(col - 1);
											if (other != null && !other.isPrintable() && ((ShapeBounds) src.textInfo.get(other)).top == row + k) {
												break;
											}
											spanCount++;
										}
									} else {
										typedSize = 0.0;
									}
								} else {
									typedSize = 0.0;
								}
							}
						} else {
							CellShape prev = (CellShape) ((ObjectList) grid.get(row)).getItem(col - 1);
							if (prev == co) {
								prev = null;
							}
							typedSize = prev != null && !prev.isPrintable() ? prev.getBottomSpacing().getSum() : 0.0;
							color = prev != null ? prev.getShadeColor() : 0;
						}
						if (typedSize > 0.0) {
							Object bc = m_ppt.createTableBorderLine(meta);
							x = columnAnchors.getAt(col) * 1000.0d;
							y = rowAnchors.getAt(row) * 1000.0d;
							double tw = 0.0;
							double th = rowAnchors.getAt(row + spanCount) * 1000.0d - y;
							m_ppt.setShapeBounds(bc, x, th, tw - x, y - th);
							m_ppt.setLineWidth(bc, typedSize);
							m_ppt.setLineColor(bc, OZ.red(color), OZ.green(color), OZ.blue(color));
							m_ppt.addTableShape(meta, bc);
							m_ppt.discardLine(bc);
						}
					}
				}
			}
		}

		// The table is discarded before the overlays, which go straight onto the slide.
		m_ppt.discardTable(meta);

		// Draw special elements
		total = pieces.length();
		for (int index = 0; index < total; index++) {
			CellShape co = (CellShape) pieces.getItem(index);
			int type = co.getTypeCode();
			if (53 == type && ((CheckBox) co).getStyle() == 2) {
				if (((CheckBox) co).initDefaults())
					this.writeBasicShape(co, slide, type);
			}
			else if (52 == type && ((RadioButton) co).getLayoutMode() == 2) {
				if (((RadioButton) co).isSelected())
					this.writeBasicShape(co, slide, type);
			}
			else
				this.writeImageShape(co, slide, pictures);
		}
	}

	/**
	 * Always draws through writeBasicShape with type 24, so sp must be a BoxShape.
	 */
	void writeLine(ShapeComponent sp, Object slide) {
		this.writeBasicShape(sp, slide, 24);
	}

	void writeBasicShape(ShapeComponent sp, Object slide, int shapeType) {
		int x;
		int y;
		int w;
		int h;

		// Checkbox (53) and radio (52) marks are inset by 3.75 at the top-left and shrunk by 7.5
		// in each dimension: a left of 10 gives x = 13750, and a width of 20 gives w = 12500.
		// Other types use the shape's own box.
		if (shapeType != 53 && shapeType != 52) {
			x = (int) (sp.getLeft() * 1000.0d);
			y = (int) (sp.getTop() * 1000.0d);
			w = (int) (sp.getWidth() * 1000.0d);
			h = (int) (sp.getHeight() * 1000.0d);
		} else {
			x = (int) ((sp.getLeft() + 3.0 + 0.75) * 1000.0d);
			y = (int) ((sp.getTop() + 3.0 + 0.75) * 1000.0d);
			w = (int) ((sp.getWidth() - 3.0 - 3.0 - 1.5) * 1000.0d);
			h = (int) ((sp.getHeight() - 3.0 - 3.0 - 1.5) * 1000.0d);
		}

		Object ac = m_ppt.createAutoShape(3);
		Rect pwRect = new Rect();
		pwRect.left = x;
		pwRect.bottom = y;
		pwRect.right = w;
		pwRect.top = h;
		m_ppt.setAutoShapeBounds(ac, pwRect);

		int lineOpacity = 255;
		float lw;
		int lineColor;
		// Marks use width 1.5 with their control's text colour. Other shapes are cast to BoxShape
		// for the width, the colour and getOffsetY as line opacity.
		if (shapeType == 53) {
			lw = 1.5F;
			lineColor = ((CheckBox) sp).getTextColor3();
		}
		else if (shapeType == 52) {
			lw = 1.5F;
			lineColor = ((RadioButton) sp).getTextColor2();
		}
		else {
			lw = (float) ((BoxShape) sp).getLineWidth();
			lineColor = ((BoxShape) sp).getLineColor();
			lineOpacity = ((BoxShape) sp).getOffsetY();
		}
		if (lw == 0.0F) {
			m_ppt.setEscherOption(ac, 449, 1L);
		} else {
			m_ppt.setLineWidth(ac, lw);
			m_ppt.setLineColor(ac, OZ.red(lineColor), OZ.green(lineColor), OZ.blue(lineColor));
		}
		// Marks and transparent shapes set option 386, and marks also skip the opacity and fill
		// colour steps.
		if (sp.isTransparent() || shapeType == 53 || shapeType == 52) {
			m_ppt.setEscherOption(ac, 386, 1L);
		}

		// Uses the same 0..254 opacity mapping as the rectangle case, where 128 gives 32896.
		if (shapeType != 53 && shapeType != 52 && lw > 0.0F && lineOpacity < 255 && lineOpacity >= 0) {
			int lineOpacityValue = (int) OZ.roundToLong(655.35 * (lineOpacity * 100.0 / 255.0));
			m_ppt.setLineColorValue(ac, lineOpacityValue);
		}

		if (shapeType != 53 && shapeType != 52) {
			int fillColor = sp.getFillColor();
			m_ppt.setAutoShapeFillColor(ac, OZ.red(fillColor), OZ.green(fillColor), OZ.blue(fillColor));
		}

		m_ppt.addShape(slide, ac);
		m_ppt.discardAutoShape(ac);
	}

	/**
	 * Derives two codes from one border side: cellStyle from the spacing values and lineStyle from
	 * the first series vector. Callers pass lineStyle to setLineDashing and cellStyle to
	 * setLineStyle. A null input leaves the matching ref unchanged.
	 */
	public void computeAlignment(Spacing ve, NumberSeriesList me, StringRef lineStyle, StringRef cellStyle,
						  boolean dash) {
		ve.getSum();
		DoubleArray vector = ve.getValues();
		DoubleArray write = me.getVector(0);

		if (vector != null) {
			// With three values, the outer two are compared, and dash decides which one is a: [1,
			// 0, 3] gives 2 with dash and 3 without, while equal outer values give 1. Five or more
			// values give 4, and any other count gives 0.
			if (vector.count() == 3) {
				double a, b;
				if (dash) {
					a = vector.getAt(0);
					b = vector.getAt(2);
				}
				else {
					a = vector.getAt(2);
					b = vector.getAt(0);
				}
				if (a > b) {
					cellStyle.value = 3;
				}
				else if (a < b) {
					cellStyle.value = 2;
				}
				else {
					cellStyle.value = 1;
				}
			}
			else if (vector.count() >= 5)
				cellStyle.value = 4;
			else
				cellStyle.value = 0;
		}
		if (write != null) {
			// The vector holds pairs, so count is the number of pairs by integer division: 4
			// entries give 2. Three or more pairs give 4. Two pairs compare entries 0 and 2: if
			// one is more than twice the other the result is 9 ([9, 2, 4, 2]), otherwise 3 ([4, 2,
			// 4, 2]). Fewer pairs give 7 when the first entry is at least 2, else 2.
			double count = write.count() / 2;
			double first = write.getAt(0);
			if (count >= 3.0) {
				lineStyle.value = 4;
			}
			else if (count == 2.0) {
				double second = write.getAt(2);
				if (first > second) {
					if (first > second * 2.0) {
						lineStyle.value = 9;
					}
					else {
						lineStyle.value = 3;
					}
				}
				else {
					if (second > first * 2.0) {
						lineStyle.value = 9;
					}
					else {
						lineStyle.value = 3;
					}
				}
			}
			else if (first >= 5.0) {
				lineStyle.value = 7;
			}
			else if (first >= 2.0 && first < 5.0) {
				lineStyle.value = 7;
			}
			else {
				lineStyle.value = 2;
			}
		}
	}
}
