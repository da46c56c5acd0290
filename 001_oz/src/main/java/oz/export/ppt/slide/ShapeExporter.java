/*
 * Turns the printable items of one report page into slide shapes by passing their position, fill,
 * borders and text to the MakerEntry builder held in out. collectShapes must run before export or
 * exportSlide, because it creates and fills textShapes, which exportSlide lays out and walks.
 * exportShape sorts each item by type code: text cells go to writeTextShape or writeShapeWithText,
 * image cells to writePicture, lines and arrows to their own writers, regions to writeTable, and
 * anything else to writeFallback, which rasterises it. Every border path maps its spacing values
 * and dash series to preset names through mapLineStyle. The Counters object is shared with the
 * caller and counts rows, cells and numbered images.
 */
package oz.export.ppt.slide;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArcShape;
import app.client.shape.ArrowLine;
import app.client.shape.BoxShape;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.LineShape;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import game.client.util.CellValue;
import oz.export.ExportUtil;
import oz.export.hwpml.Counters;
import oz.export.hwpml.IdTable;
import oz.export.hwpml.ShapeExporter2;
import oz.export.hwpml.IconPlacement;
import oz.export.word.GeometryUtil;
import oz.util.TextBuffer;
import app.html.tree.CellDecoration;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.PptxSettings;
import oz.viewer.util.NumberUtil;

public class ShapeExporter {	

	/**
	 * Builder that receives every set, begin and end call; each writer fills in properties and
	 * then closes its element with an end call.
	 */
	private MakerEntry out;
	/**
	 * Shared counters: rows goes up once per exported shape, cells once per text cell, and tables
	 * numbers the small icon images made by writeImageShape.
	 */
	private Counters counters;
	/**
	 * Read only in writeImageShape, to get the work directory.
	 */
	private ReportController viewerCanvas;
	
	/**
	 * Export settings: supplies the render dpi, the isEnabled5 option and the isShownIn visibility
	 * test.
	 */
	private PptxSettings context;
	
	/**
	 * Page edges are clamped at zero in the constructor; the left edge comes from the layout
	 * margins, while top, right and bottom come from the layout bounds.
	 */
	private double pageLeft;
	private double pageTop;
	private double pageRight;
	private double pageBottom;
	/**
	 * Taken from the raw top and bottom before clamping, so they end up equal to pageTop and
	 * pageBottom.
	 */
	private double clampedTop;
	private double clampedBottom;

	private ReportPage slide;
	/**
	 * Holds the contentId passed to the constructor and is handed to exportSlide by export.
	 */
	private int slideIndex;

	/**
	 * Filled by ShapeExporter2.addItem during collectShapes and passed again to layoutBoxes in
	 * exportSlide, so the two calls share its state.
	 */
	private StringMap tracker = new StringMap();	
	
	/**
	 * Replaced in collectShapes by the slide's own item list.
	 */
	private ObjectList shapes = new ObjectList(ShapeComponent.class);
	/**
	 * Despite its name, this receives every printable, shown item, not only text; exportSlide
	 * walks it in order.
	 */
	private ObjectList textShapes;
	private ObjectList pictureShapes;
	private ObjectList tableShapes;
	private ObjectList connectorShapes;
	
	/**
	 * Set again for each shape in exportShape: true only for visibility codes 1 and 9.
	 */
	private boolean isPlaceholder;
	
	
	public ShapeExporter(
		
		MakerEntry output,
		ReportPage slide,
		PptxSettings context,
		ObjectList pageList,
		StringMap fontMap,
		StringMap styleMap,
		StringMap colorMap,
		IdTable idTable,
		Counters counters,
		ReportController controller,
		StringMap imageIds,
		StringMap imageIds2,
		PageItem page,
		boolean verbose,
		boolean parseNumbers,
		boolean embedFonts,
		boolean keepLayout,
		int contentId,
		boolean groupShapes,
		double pageScaleX,
		double pageScaleY) {
		
		this.context = context;
		this.counters = counters;
		this.viewerCanvas = controller;
		this.out = output;
		
		// Example of the clamping below: bounds top of -5 gives clampedTop 0 here, and pageTop
		// also becomes 0 at the next clamping step.
		pageLeft = slide.getLayout().getMargins().left;
		pageTop = slide.getLayout().getBounds().top;
		pageRight = slide.getLayout().getBounds().right;
		pageBottom = slide.getLayout().getBounds().bottom;
		clampedTop = pageTop < 0 ? 0 : pageTop;
		clampedBottom = pageBottom < 0 ? 0 : pageBottom;
		if (pageLeft < 0) pageLeft = 0;
		if (pageTop < 0) pageTop = 0;
		if (pageRight < 0) pageRight = 0;
		if (pageBottom < 0) pageBottom = 0;				
		this.slide = slide;
		this.slideIndex = contentId;
		
		
		isPlaceholder = false;
	}
	
	
	public void export() {

		ReportPage slide2 = this.slide;
		int slideIndex2 = this.slideIndex;
		
		exportSlide(slide2, slideIndex2);
	}
	
	/**
	 * Creates fresh lists and copies the slide items, in page order, into textShapes, keeping only
	 * those that are not no-print and that pass isShownIn for the current settings.
	 */
	public void collectShapes() {
		ReportPage slide2 = null;
		int slideIndex2 = -1;
		
		textShapes = new ObjectList(ShapeComponent.class);
		pictureShapes = new ObjectList(ShapeComponent.class);
		tableShapes = new ObjectList(ShapeComponent.class);
		connectorShapes = new ObjectList(ShapeComponent.class);
		
		shapes = slide.getItems();
		int rMax = shapes.size();
		
		double docTopMargin = slide.getLayout().getMargins().top;
		
		for (int i1 = 0; i1 < rMax; i1++) {
			ShapeComponent shape = (ShapeComponent) shapes.get(i1);
			int phType = shape.getVisibles();
			// Items marked no-print or hidden for these settings are dropped here and never reach
			// exportShape.
			if (!shape.isNoPrint() && ShapeExporter2.isShownIn(shape, context)) {
				if (shape instanceof CellShape) {
					// A CellShape with border-style bounds goes through ShapeExporter2.addItem,
					// together with the tracker, when the isEnabled5 option is on; otherwise it is
					// appended as is.
					ShapeBounds lastRow = ((CellShape) shape).getBorderStyle();
					if (lastRow != null && context.isEnabled5())
						ShapeExporter2.addItem(tracker, textShapes, this.slide, lastRow, (CellShape) shape);
					else textShapes.add(shape);
				} else textShapes.add(shape);
			}
		}
	}
	
	
	/**
	 * Lays out the collected shapes, then writes each one through exportShape; it needs
	 * collectShapes to have run, since textShapes starts out null.
	 */
	public void exportSlide(ReportPage slide2, int slideIndex2) {
		int rowEndX = -1;

		double docTopMargin = slide2.getLayout().getMargins().top;

		
		TextBuffer spPr = new TextBuffer();	
		TextBuffer xfrm = new TextBuffer();
		TextBuffer off = new TextBuffer();
		TextBuffer ext = new TextBuffer();

		// Must come before the loop so the boxes recorded in the tracker by addItem are laid out
		// before any shape is written.
		ShapeExporter2.layoutBoxes(tracker, textShapes);
		
		int r2Max = textShapes.size();
		
		
		for (int i2 = 0; i2 < r2Max; i2++) {
			// Counts every shape handed to exportShape, whatever writer it ends up in.
			counters.rows++;
			ShapeComponent shape2 = (ShapeComponent) textShapes.get(i2);
			exportShape(shape2, slide2);
		} // i2
		
		
		
	}
	
	
	/**
	 * Chooses a writer for one shape from its type code and kind, and builds a fresh PageRenderer
	 * from the document settings for the text measuring calls.
	 */
	public void exportShape(ShapeComponent shape, ReportPage canvas) {

		
		
		PageRenderer renderer = new PageRenderer(null, canvas.document.settings.properties, false, canvas.document.settings.getLayoutMode(), canvas.document.settings.styleMask, canvas.document.settings.getRowHeight());
		
		
		int type = shape.getTypeCode();
		// Secondary class 7 is a cell and class 8 a control; a control is cast to ShapeControl,
		// which can be assigned to CellShape, so both branches below use cellShape.
		int shapeType = ShapeTypes.classifySecondary(type);
		
		CellShape cellShape;
		if (shapeType == 7) cellShape = (CellShape) shape;
		else if (shapeType == 8) cellShape = (ShapeControl) shape;
		else cellShape = null;
		
		int phType = shape.getVisibles();
		// Placeholder status feeds only the specialShape test below.
		if (phType == 1 || phType == 9) isPlaceholder = true;
		else isPlaceholder = false;
		
		// page number fields in placeholders are written without their evaluated lines
		boolean specialShape = false;
		
		// Needs mode 3 and one of the three field names; for such a shape writeTextShape skips
		// reading the per-line items.
		if (isPlaceholder && null != cellShape && 3 == cellShape.getMode() && (cellShape.getFieldName().equals("Total_Page") || 
				cellShape.getFieldName().equals("Page_Of_Total") || cellShape.getFieldName().equals("Page_Number")) ) {
			specialShape = true;
		}

		if (shapeType == 7) {
			
			// Kind 1 and kind 8 are text and bump counters.cells; kind 2 is an image; any other
			// kind is rasterised through writeFallback.
			int kind = cellShape.getKind();
			
			if (1 == kind) {
				counters.cells++;
				writeTextShape(renderer, cellShape, canvas, specialShape);
			} else if (8 == kind) {
				counters.cells++;
				writeShapeWithText(renderer, cellShape, canvas);
			} else if (2 == kind) {
				writePicture((ShapeComponent) cellShape);
			} else {
				writeFallback(shape);
			}
			
			
		} else if (shapeType == 8) {

			
			int kind = cellShape.getKind();
			
			
			boolean complex = false;
			
			// A type 82 control with a label is drawn as a picture, but only if none of the
			// branches below claims it first.
			if (type == 82 && !OZ.isNullOrEmptyText(((ShapeControl) cellShape).getLabel())) complex = true;
			
			// Because && binds tighter than ||, this reads as (type 82 or 57 with an empty label)
			// or any of types 58, 89, 51, 54, 87, 88; for example, type 58 qualifies with or
			// without a label.
			if ((82 == type || 57 == type) && OZ.isNullOrEmptyText(((ShapeControl) cellShape).getLabel())
					|| 58 == type || 89 == type || 51 == type || 54 == type || 87 == type || 88 == type) {
				
				if (1 == kind) {
					counters.cells++;
					writeTextShape(renderer, cellShape, canvas, specialShape);
				} else if (8 == kind) {
					counters.cells++;
					writeShapeWithText(renderer, cellShape, canvas);
				} else if (2 == kind) {
					writePicture((ShapeComponent) cellShape);
				} else {
					writeFallback(shape);
				}
				
				// A positive extra width adds a 12 by 12 icon at the shape's top-left after the
				// main element.
				if (((ShapeControl) cellShape).getExtraWidth() > 0) writeImageShape(shape);
				
			}
			else if (52 == type || 53 == type || 59 == type || 60 == type) {
				int kind2 = cellShape.getKind();
				if (1 == kind2) {
					counters.cells++;
					writeTextShape(renderer, cellShape, canvas, specialShape);
				} else if (8 == kind2) {
					counters.cells++;
					writeShapeWithText(renderer, cellShape, canvas);
				} else if (2 == kind2) {
					writePicture((ShapeComponent) cellShape);
				} else {
					writeFallback(shape);
				}
				// A style 2 check box draws a connector mark only when checked, and nothing extra
				// when unchecked; the same holds for a radio button in layout mode 2 when it is
				// not selected.
				if (53 == type && ((CheckBox) cellShape).getStyle() == 2) {
					if (((CheckBox) cellShape).isChecked()) writeConnector(cellShape, type);					
				} else if (52 == type && ((RadioButton) cellShape).getLayoutMode() == 2) {
					if (((RadioButton) cellShape).isSelected()) writeConnector(cellShape, type);
				}
				else writeImageShape(shape);
			}
			
			else if (55 == type) {
				if (2 == cellShape.getKind()) {
					writePicture((ShapeComponent) cellShape);
					writeImageShape(shape);
				}
				else writeStretchedShape(renderer, shape, canvas);
				
			} 
			else if (complex) {
				writePicture((ShapeComponent) cellShape);
			} 
			else writeFallback(shape);
			
			
		} else if (type == 23 || type == 83) {
			// Line, curve, arrow and box types are cast to ArcShape, LineShape, ArrowLine and
			// BoxShape as paired here; type 56 is a region written as a table.
			writeLine((ArcShape) shape);			
		} else if (type == 25 || type == 85) {
			writeCurve((LineShape) shape);
		} else if (type == 49 || type == 86) {
			writeEllipse((ArrowLine) shape);
		} else if (type == 24 || type == 84) {
			BoxShape item = (BoxShape) shape;
			writeConnector(item, item.getTypeCode());
		} else if (type == 56) 
			writeTable(renderer, (ShapeRegion) shape, canvas);
		else writeFallback(shape);
		
		
	}
	

	

	/**
	 * Writes the border of a text shape; a printable shape is marked empty and gets no border data
	 * at all.
	 */
	public void writeTextBox(CellShape shape) {
		if (shape.isPrintable()) {
			out.setEmpty(true);
			return;
		}
		
		
		out.setLeftWidth(shape.getLeftSpacing().getSum());
		out.setRightWidth(shape.getRightSpacing().getSum());
		out.setTopWidth(shape.getTopSpacing().getSum());
		out.setBottomWidth(shape.getBottomSpacing().getSum());

		// Sides take their colour from four differently named getters: diagonal for left, outline
		// for top, highlight for right and shade for bottom.
		String hexLeft = ExportUtil.toRgbHex(shape.getDiagonalColor());
		String hexTop = ExportUtil.toRgbHex(shape.getOutlineColor());
		String hexRight = ExportUtil.toRgbHex(shape.getHighlightColor());
		String hexBottom = ExportUtil.toRgbHex(shape.getShadeColor());
		out.setLeftColor(hexLeft);
		out.setTopColor(hexTop);			
		out.setRightColor(hexRight);
		out.setBottomColor(hexBottom);

		// Each result starts as an empty string, so a side with no spacing values or no dash
		// series passes "" on to the builder.
		StringRef leftDash = new StringRef("");
		StringRef topDash = new StringRef("");
		StringRef rightDash = new StringRef("");
		StringRef bottomDash = new StringRef("");
		StringRef leftCompound = new StringRef("");
		StringRef topCompound = new StringRef("");
		StringRef rightCompound = new StringRef("");
		StringRef bottomCompound = new StringRef("");

		// Top and right are mapped with flipped true and left and bottom with false, which swaps
		// which outer width counts as the first line in a double border.
		mapLineStyle(shape.getLeftSpacing(), shape.getLeftSeries(), leftDash, leftCompound, false);
		mapLineStyle(shape.getTopSpacing(), shape.getTopSeries(), topDash, topCompound, true);
		mapLineStyle(shape.getRightSpacing(), shape.getRightSeries(), rightDash, rightCompound, true);
		mapLineStyle(shape.getBottomSpacing(), shape.getBottomSeries(), bottomDash, bottomCompound, false);

		out.setLeftCompound((String) leftCompound.value);
		out.setTopCompound((String) topCompound.value);
		out.setRightCompound((String) rightCompound.value);
		out.setBottomCompound((String) bottomCompound.value);
		
		out.setLeftDash((String) leftDash.value);
		out.setTopDash((String) topDash.value);
		out.setRightDash((String) rightDash.value);
		out.setBottomDash((String) bottomDash.value);


		// The uniform-border test decides the transform flag.
		boolean flipped = GeometryUtil.hasUniformBorder(shape);
		out.setTransform(flipped);	

	}

	
	/**
	 * Writes a cell as a plain text shape: bounds, font flags, insets, fill, border, alignment
	 * codes and line spacing, then one text entry per line taken from the cell's own line list.
	 */
	public void writeTextShape(BaseCanvas renderer, CellShape shape, ReportPage canvas, boolean specialShape) {
		
        double cn = shape.getLeft();
        double co = shape.getTop();

        double ba = shape.getWidth();
        double bb = shape.getHeight();
		out.setBounds(cn, co, ba, bb);

		// alignFlag holds the font size and alignPos the text colour; the colour is passed as hex
		// to setAlignment.
		int alignFlag = shape.getFontSize();
		String formatText = null;
		
		int alignPos = shape.getTextColor();
		formatText = shape.getFormatText();
		
		out.setFormatLeft(alignFlag);	
		out.setText(formatText);
		out.setAlignment(ExportUtil.toRgbHex(alignPos));
		out.setFormatBitOne(shape.getFont().isBold());
		out.setItalic(shape.getFont().isItalic());
		out.setUnderline(shape.isEmphasis());
		out.setStrikeout(shape.isSuperscript());
		out.setBold(shape.getFont().isBold());
		// These raw paddings are overwritten by writeLineEnds below, which rounds them and adds
		// room for check boxes, radio buttons and icons.
		out.setOffsetX(shape.getPaddingLeft());
		out.setOffsetY(shape.getPaddingTop());
		out.setExtentX(shape.getPaddingRight());
		out.setExtentY(shape.getPaddingBottom());


		// alignV1 starts at 1, so even without a line list one text entry is written, holding the
		// lineName found below.
		int alignV1 = 1, alignV2 = 0, alignV9 = 0;
		
		writeLineEnds(shape, false);
		

		

		int op = 100;
		
		if (shape.isTransparent()) {
			out.setTransparent(true);
		} else {
			op = shape.getFillColor();
			out.setFillColor(ExportUtil.toRgbHex(op));
			// A left offset of 255 is treated as fully opaque, so no opacity is set; any other
			// value is passed on.
			if (shape.getLeftOffset() != 255) {
				out.setOpacity(shape.getLeftOffset());
			}
		}


		writeTextBox(shape);

		// Border widths 3 and 4 become 0 here, whereas writeShapeWithText turns them into 1.
		if ((shape.getBorderWidth()) == 3 || shape.getBorderWidth() == 4) 
			out.setBorderStyle(0);
		else out.setBorderStyle(shape.getBorderWidth());

		if (shape.getCharset() == 3) out.setCharset(0);
		else out.setCharset(shape.getCharset());
	

		int fillPage = shape.getMappedFitMode();
		
		int align = 0;
		// Fit modes 2 and 6 give fill mode 0; mode 1 and every other value give 3.
		if (fillPage == 2 || fillPage == 6) {
			align = 0;
		} else if (fillPage == 1) {
			align = 3;
		} else {
			align = 3;
		}
		out.setFillMode(align);
		
		double fontOffset = BaseCanvas.toAlphaValue(alignFlag);
		double fillOp = shape.getRotation();
		
		// Line spacing is the alpha value derived from the font size plus the rotation value, cut
		// to int; for example, 12.0 plus 2.5 gives 14.
		out.setLineSpacing((int) (fontOffset + fillOp));
		
		String outWidth = null, lineName = "";
		ObjectList items = null;
		try {
			// With a prefix, the text is the prefix (or getSuffix2 in the wrapping case) and the
			// lines come from getDecoration; without one, the text comes from getText (or
			// getShapeText) and the lines from getLines.
			outWidth = shape.getPrefix(renderer);
			if (OZ.isNullOrEmptyText(outWidth )) {

				// Charset 4 with a fit mode other than 1 or 3 is the wrapping case, which also
				// joins wrapped lines in the loop below.
				if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 
						&& shape.getCharset() == 4) {
					lineName = ShapeExporter2.getShapeText(shape);
				} else lineName = shape.getText(renderer);

				items = shape.getLines(renderer);


			} else {

				if ((shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3) 
						&& (shape.getCharset() == 4)) {

					lineName = shape.getSuffix2();

				} else lineName = outWidth;

				items = shape.getDecoration(renderer);

			}

			if (items != null) alignV1 = items.count();

		} catch (Exception e) {

			// A failure is only printed; output goes on with whatever lineName and items were set
			// before it.
			e.printStackTrace();
		}

		for (alignV2 = 0; alignV2 < alignV1; alignV2++) {


			if (!specialShape && items != null) {
				alignV9 = alignV2;
				// Fit modes 1 and 3 emit lines in reverse; with 3 lines, pass 0 reads index 2 and
				// pass 2 reads index 0.
				if (shape.getMappedFitMode() == 1 || shape.getMappedFitMode() == 3) alignV9 = alignV1 - (alignV2 + 1);

				CellValue item = (CellValue) items.get(alignV9);
				lineName = item.text;
				if (!(shape.getMappedFitMode() == 1 || shape.getMappedFitMode() == 3) 
						&& (shape.getCharset() == 4)) {

					// wrapped lines are joined with the following line
					while (((CellValue) items.get(alignV2)).wrap) {
						if (alignV2 + 1 >= alignV1) break;
						alignV2++;
						lineName = lineName + ((CellValue) items.get(alignV2)).text;
					} // alignV2
				}

			}

			// Tabs become <TAB/> before escaping, so the escaped output holds "&lt;TAB/&gt;"
			// rather than a real element; carriage returns and newlines are removed.
			lineName = TextUtil.escapeXml(OZ.replaceText(OZ.replaceText(OZ.replaceText(
					lineName, "\t", "<TAB/>"), "\r", ""), "\n", ""));

			out.addText(lineName);


		} // alignV2


		// Closes the text after all lines; this runs even when a read failed.
		out.endText();
	}
	
	/**
	 * Writes a rich-text shape whose paragraphs and runs come from the laid-out rows, each run
	 * with its own font, size, colour and styles; unlike writeTextShape, it writes the raw
	 * paddings and an inline border.
	 */
	public void writeShapeWithText(BaseCanvas renderer, CellShape shape, ReportPage canvas) {
        double cn = shape.getLeft();
        double co = shape.getTop();

        double ba = shape.getWidth();
        double bb = shape.getHeight();

		out.setBounds(cn, co, ba, bb);

		int alignFlag = shape.getFontSize();
		String formatText = null;
		
		int alignPos = shape.getTextColor();
		formatText = shape.getFormatText();
		
		out.setFormatLeft(alignFlag);	
		out.setText(formatText);
		out.setAlignment(ExportUtil.toRgbHex(alignPos));
		out.setFormatBitOne(shape.getFont().isBold());
		out.setItalic(shape.getFont().isItalic());
		out.setUnderline(shape.isEmphasis());
		out.setStrikeout(shape.isSuperscript());
		out.setBold(shape.getFont().isBold());
		out.setOffsetX(shape.getPaddingLeft());
		out.setOffsetY(shape.getPaddingTop());
		out.setExtentX(shape.getPaddingRight());
		out.setExtentY(shape.getPaddingBottom());


		int op = 100;
		
		if (shape.isTransparent()) {
			out.setTransparent(true);
		} else {
			op = shape.getFillColor();
			
			out.setFillColor(ExportUtil.toRgbHex(op));
			if (shape.getLeftOffset() != 255) {
				out.setOpacity(shape.getLeftOffset());
			}
		}

		
		// Same border steps as writeTextBox, written inline here.
		if (shape.isPrintable()) {
			out.setEmpty(true);	
		} else {

			out.setLeftWidth(shape.getLeftSpacing().getSum());
			out.setRightWidth(shape.getRightSpacing().getSum());
			out.setTopWidth(shape.getTopSpacing().getSum());
			out.setBottomWidth(shape.getBottomSpacing().getSum());

			
			String hexLeft = ExportUtil.toRgbHex(shape.getDiagonalColor());
			String hexTop = ExportUtil.toRgbHex(shape.getOutlineColor());
			String hexRight = ExportUtil.toRgbHex(shape.getHighlightColor());
			String hexBottom = ExportUtil.toRgbHex(shape.getShadeColor());
			out.setLeftColor(hexLeft);
			out.setTopColor(hexTop);			
			out.setRightColor(hexRight);
			out.setBottomColor(hexBottom);

			StringRef leftDash = new StringRef("");
			StringRef topDash = new StringRef("");
			StringRef rightDash = new StringRef("");
			StringRef bottomDash = new StringRef("");
			StringRef leftCompound = new StringRef("");
			StringRef topCompound = new StringRef("");
			StringRef rightCompound = new StringRef("");
			StringRef bottomCompound = new StringRef("");

			mapLineStyle(shape.getLeftSpacing(), shape.getLeftSeries(), leftDash, leftCompound, false);
			mapLineStyle(shape.getTopSpacing(), shape.getTopSeries(), topDash, topCompound, true);
			mapLineStyle(shape.getRightSpacing(), shape.getRightSeries(), rightDash, rightCompound, true);
			mapLineStyle(shape.getBottomSpacing(), shape.getBottomSeries(), bottomDash, bottomCompound, false);

			out.setLeftCompound((String) leftCompound.value);
			out.setTopCompound((String) topCompound.value);
			out.setRightCompound((String) rightCompound.value);
			out.setBottomCompound((String) bottomCompound.value);

			out.setLeftDash((String) leftDash.value);
			out.setTopDash((String) topDash.value);
			out.setRightDash((String) rightDash.value);
			out.setBottomDash((String) bottomDash.value);


			boolean flipped = GeometryUtil.hasUniformBorder(shape);
			out.setTransform(flipped);	
		}

		// Border widths 3 and 4 and charset 3 are mapped to 1 here, not to 0 as in writeTextShape.
		if ((shape.getBorderWidth()) == 3 || shape.getBorderWidth() == 4) 
			out.setBorderStyle(1);
		else out.setBorderStyle(shape.getBorderWidth());

		if (shape.getCharset() == 3) out.setCharset(1);
		else out.setCharset(shape.getCharset());
	
		int fillPage = shape.getMappedFitMode();
		int align = 0;
		
		if (fillPage == 2 || fillPage == 6) {
			align = 0;
		} else if (fillPage == 1) {
			align = 3;
		} else {
			align = 3;
		}
		out.setFillMode(align);
		
		double fontOffset = BaseCanvas.toAlphaValue(alignFlag);
		double fillOp = shape.getRotation();
		
		out.setLineSpacing((int) (fontOffset + fillOp));
		
		
		boolean wrapped = false;
		
		// Each child of the returned box is an InlineRow holding text nodes; a null box yields a
		// text body with no paragraphs.
		SpacedBox list = shape.layoutLine(renderer);

		if (list != null) {
			int lines = list.childCount();
			int rmax = 0;
			
			shape.getOffset();
			
			wrapped = false;

			
			if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3) {
				if (shape.getCharset() == 4) {
					wrapped = true;
				}
			}

			
			for (int i = 0; i < lines; i++) {
				InlineRow row = (InlineRow) list.getChild(i);
				// A null row is skipped before beginLine, so it leaves no empty paragraph.
				if (null == row) continue;
				out.beginLine();
				int align2 = row.getTextAlign();
				String tabs = "'";
				int indent = (int) (row.getInsets().left / 30);
				for (int k = 0; k < indent; k++) {
					tabs += "    ";	
				}
				int csiz = row.childCount();
				int rw1 = 0;
				for (int j = 0; j < csiz; j++) {
					if (row.getChild(j).isText()) {
						TextNode textNode = (TextNode) row.getChild(j);
						String outData = textNode.getText();
						// Run size, face and colour come from each node's style, not from the cell
						// font used in the header above.
						int ht = textNode.getStyle().getSize();
						
						out.setParaShape(align2);
						
						out.setRowIndent((int) shape.getRotation());
						String faceName = textNode.getStyle().getText();
						int color = textNode.getStyle().getMax();
						boolean bold = textNode.getStyle().isBold();
						boolean italic = textNode.getStyle().isItalic();
						boolean underline = textNode.getStyle().isUnderline();
						boolean strikeout = textNode.getStyle().isStrike();
						
						boolean autoAdjust = false;
						boolean exdShape = false;
						// The first flag, when present, picks emphasis for true and subscript for
						// false; with no flags, both stay false.
						if (textNode.getStyle().getFlags().count() > 0) {
							boolean arr = (Boolean) textNode.getStyle().getFlags().get(0);
							if (arr) autoAdjust = true;
							else exdShape = true;
						}
						// Here escaping happens before tabs are replaced, so a real <TAB/> element
						// reaches the builder, unlike the plain-text path.
						String text2 = TextUtil.escapeXml(outData);
						text2 = OZ.replaceText(text2, "\t", "<TAB/>");
						
						out.beginRun();
						out.setRunText(text2);
						out.setRunColor(ExportUtil.toRgbHex(color));
						out.setFaceName(faceName);
						out.setFontSize(ht);
						out.setRunBold(bold);
						out.setRunItalic(italic);
						out.setRunUnderline(underline);
						out.setRunStrike(strikeout);
						out.setRunEmphasis(autoAdjust);
						out.setRunSubscript(exdShape);
						out.endRun();
						
						
					}
				}
				// One paragraph is closed per non-null row, even if it held no text nodes.
				out.endParagraph();
				
			}
		}
		out.endText();
	
	}
	
	/**
	 * Writes a box outline, or the mark inside a check box or radio button; the mark uses a fixed
	 * 1.5 weight, the control's text colour and a forced hidden flag.
	 */
	public void writeConnector(ShapeComponent shape, int shapeType) {
		double cn;
		double co;
		double ba;
		double bb;
		
		if (shapeType == 52 || shapeType == 53) {
			
			// The mark is inset by 3 plus half the 1.5 weight on each side; a 20 by 20 control
			// gives a 12.5 by 12.5 mark starting 3.75 from its corner.
			cn = shape.getLeft() + 3 + .75;
			co = shape.getTop() + 3 + .75;

			ba = shape.getWidth() - 3 - 3 - 1.5;
			bb = shape.getHeight() - 3 - 3 - 1.5;
			
		} else {
			cn = shape.getLeft();
			co = shape.getTop();

			ba = shape.getWidth();
			bb = shape.getHeight();
		}

		out.setBoxBounds(cn, co, ba, bb);

		
		double lineWeight = 0;
		String sColor = "";
		int fillPrn = 255;
		
		int color = 0;

		if (53 == shapeType) {
			lineWeight = 1.5;
			sColor  = ExportUtil.toRgbHex(((CheckBox) shape).getTextColor3());
		} else if (52 == shapeType) {
			lineWeight = 1.5;
			sColor  = ExportUtil.toRgbHex(((RadioButton) shape).getTextColor2());
		}
		else {
			// Boxes take weight, colour and an alpha from offsetX, with 255 as the default meaning
			// opaque.
			lineWeight = ((BoxShape) shape).getLineWidth();
			sColor = ExportUtil.toRgbHex(((BoxShape) shape).getLineColor());
			fillPrn = ((BoxShape) shape).getOffsetX();
		}


		if (53 != shapeType && 52 != shapeType) {
			if (!shape.isTransparent()) {
				color = shape.getFillColor();
				// For boxes, the fill colour is passed to setLineColor, and only when the box is
				// not transparent.
				out.setLineColor(ExportUtil.toRgbHex(color));
			}
		}

		boolean hidden = shape.isTransparent();
		if (53 == shapeType || 52 == shapeType) hidden = true;
		
		if (53 != shapeType && 52 != shapeType) {
			// An alpha is written only for a visible line with a value from 0 to 254.
			if (lineWeight > 0 && fillPrn < 255 && fillPrn >= 0) {
				out.setFillAlpha(fillPrn);
			}
		}
		
		
		out.setTextColor(sColor);
		out.setHidden(hidden);
		// The weight is cut to int, so 1.5 becomes 1.
		out.setCharHeight((int) (lineWeight));

		out.endShape();
	}
	
	/**
	 * Writes an ArcShape as a line element; its fill colour goes to the stroke colour and its line
	 * colour to the stroke style.
	 */
	public void writeLine(ArcShape line) {
		
		double cn = line.getLeft();
		double co = line.getTop();

		double ba = line.getWidth();
		double bb = line.getHeight();
		
		out.setLineBounds(cn, co, ba, bb);
		
		String fillColor = ExportUtil.toRgbHex(line.getFillColor());
		out.setStrokeColor(fillColor);
		
		out.setVisible(line.isTransparent());
		
		String strokeStyle = ExportUtil.toRgbHex(line.getLineColor());
		out.setStrokeStyle(strokeStyle);
		
		out.setLineWidth((int) line.getLineWidth());
		
		if (line.getLineWidth() > 0) {
			// Alpha comes from offsetY and is written only when the line has width.
			out.setStrokeAlpha(line.getOffsetY());
		}
		
		// The cast applies to the radius before the multiplication, so a radius of 2.7 gives 2 ×
		// 500 = 1000.
		out.setLength((int) line.getCornerRadius() * 500);

		out.endLine();
		
	}
	
	/**
	 * Writes a LineShape as a curve with weight, type, colour and, when used, an arrow mode.
	 */
	public void writeCurve(LineShape curve) {
		
		double cn = curve.getLeft();
		double co = curve.getTop();

		double ba = curve.getWidth();
		double bb = curve.getHeight();
		
		out.setCurveBounds(cn, co, ba, bb);
		

		out.setLineWeight(curve.getLineWidth());
		out.setLineType(curve.getLineType());
		
		String lineColor = ExportUtil.toRgbHex(curve.getLineColor());
		out.setLineColorName(lineColor);
		
		if (curve.getLineWidth() > 0) {
			out.setLineAlpha(curve.getOffsetY());
		}
		
	    // Arrow mode is set when offset and length are both positive, or when the style index is
	    // 1; style 0 gives mode 1 and any other gives 2, so style 2 with offset 0 sets nothing.
	    if ((curve.getOffset() > 0 && curve.getLength() > 0) || curve.getStyleIndex() == 1) {

	    	if (curve.getStyleIndex() == 0) {
	   	    	out.setArrowMode(1);
	    	}
	    	else out.setArrowMode(2);

	    }

		out.endCurve();
	}
	
	/**
	 * Writes an ArrowLine element; the start-arrow flag sets both the style and the display flag,
	 * and the end-arrow flag sets the hidden value.
	 */
	public void writeEllipse(ArrowLine arrow) {
		
		double cn = arrow.getLeft();
		double co = arrow.getTop();

		double ba = arrow.getWidth();
		double bb = arrow.getHeight();
		
		out.setArrowBounds(cn, co, ba, bb);

		String strokeColor = ExportUtil.toRgbHex(arrow.getLineColor());
		out.setArrowColor(strokeColor);
		
		out.setArrowWidth((int) arrow.getLineWidth());
		out.setArrowStyle(arrow.getStartArrow());
		
		if (arrow.getLineWidth() > 0) {
			out.setArrowAlpha(arrow.getOffsetY());
		}
		
		out.setArrowRatio((int) arrow.getArrowSize());
		
		out.setDisplayFlag(arrow.getStartArrow());
		out.setHidden(arrow.getEndArrow());
	    // A head mode of 2 is written only when both length and offset are positive.
	    if (arrow.getLength() > 0 &&  arrow.getOffset() > 0) {

	    	int arrowMode = 2;

			out.setArrowHead(arrowMode);
	    }

		out.endArrowLine();
	}
	
	/**
	 * Writes an image shape with its cell border; if rendering gives no bytes, nothing at all is
	 * written, not even endPicture.
	 */
	public void writePicture(ShapeComponent shape) {
		CellShape cellShape = (CellShape) shape;
		
		double scaleX = 0, scaleY = 0;
        double cn = shape.getLeft();
        double co = shape.getTop();

        double ba = shape.getWidth();
        double bb = shape.getHeight();

        byte[] bytes = null;
        
		bytes = renderImage(shape);	 
		
		if (bytes != null) {
			

			out.setBlockBounds(cn, co, ba, bb);

			out.setImageData(bytes);

			// A printable cell is marked empty and gets no border data, as in writeTextBox.
			if (cellShape.isPrintable()) {
				out.setEmptyShape(true);
			} else {

				out.setLeftWidthPt(cellShape.getLeftSpacing().getSum());
				out.setRightWidthPt(cellShape.getRightSpacing().getSum());
				out.setTopWidthPt(cellShape.getTopSpacing().getSum());
				out.setBottomWidthPt(cellShape.getBottomSpacing().getSum());

				
				String hexLeft = ExportUtil.toRgbHex(cellShape.getDiagonalColor());
				String hexTop = ExportUtil.toRgbHex(cellShape.getOutlineColor());
				String hexRight = ExportUtil.toRgbHex(cellShape.getHighlightColor());
				String hexBottom = ExportUtil.toRgbHex(cellShape.getShadeColor());
				out.setPictureLeftColor(hexLeft);
				out.setPictureTopColor(hexTop);			
				out.setPictureRightColor(hexRight);
				out.setPictureBottomColor(hexBottom);

				StringRef leftDash = new StringRef("");
				StringRef topDash = new StringRef("");
				StringRef rightDash = new StringRef("");
				StringRef bottomDash = new StringRef("");
				StringRef leftCompound = new StringRef("");
				StringRef topCompound = new StringRef("");
				StringRef rightCompound = new StringRef("");
				StringRef bottomCompound = new StringRef("");

				mapLineStyle(cellShape.getLeftSpacing(), cellShape.getLeftSeries(), leftDash, leftCompound, false);
				mapLineStyle(cellShape.getTopSpacing(), cellShape.getTopSeries(), topDash, topCompound, true);
				mapLineStyle(cellShape.getRightSpacing(), cellShape.getRightSeries(), rightDash, rightCompound, true);
				mapLineStyle(cellShape.getBottomSpacing(), cellShape.getBottomSeries(), bottomDash, bottomCompound, false);

				out.setPictureLeftCompound((String) leftCompound.value);
				out.setPictureTopCompound((String) topCompound.value);
				out.setPictureRightCompound((String) rightCompound.value);
				out.setPictureBottomCompound((String) bottomCompound.value);

				out.setPictureLeftDash((String) leftDash.value);
				out.setPictureTopDash((String) topDash.value);
				out.setPictureRightDash((String) rightDash.value);
				out.setPictureBottomDash((String) bottomDash.value);


				boolean flipped = GeometryUtil.hasUniformBorder(cellShape);
				out.setDisplayFlag(flipped);	

			}

			out.endPicture();
		
		}
		
	}
	
	
	/**
	 * Renders a shape to image bytes at the settings dpi, returning null on failure unless the
	 * document is in debug mode, where the error is rethrown as a BarcodeException.
	 */
	public byte[] renderImage(ShapeComponent shape) {		
		byte[] bytes = null;


		boolean paintRequest = shape.getTypeCode() == 57;
		

		if (paintRequest) {
			// The paint request applies only to type 57 that is transparent or has left offset 0,
			// and is also printable or has a uniform border.
			paintRequest = (shape.isTransparent() || ((CellShape) shape).getLeftOffset() == 0) 
					&& (((CellShape) shape).isPrintable() || GeometryUtil.hasUniformBorder((CellShape) shape));

		}


		boolean tv = false;
		// The tv flag marks a primary class 7 shape of kind 11.
		if (ShapeTypes.classifyPrimary(shape.getTypeCode()) == 7) {
			if (((CellShape) shape).getKind() == 11) tv = true;
		}



		try {

			bytes = ShapeExporter2.renderBytes(shape, context.getDpi(), false, false, paintRequest, tv);

		} catch (Throwable e) {
			if (shape.document.isDebugMode()) throw new BarcodeException(e.getMessage());
			else bytes = null;
		}

		return bytes;
	}
	
	
	

	/**
	 * Places a 12 by 12 rendered icon at the shape's top-left corner and numbers it from
	 * counters.tables.
	 */
	public void writeImageShape(ShapeComponent shape) {
		int type2 = shape.getTypeCode();
		double x1 = 0; 
		double y1 = 0;
		int w, h;

		w = h = 12;
		String dir = viewerCanvas.getAppModel().getWorkDirectory()+"/pptx/";
		// The counter is raised before rendering and lowered again when rendering gives null, so a
		// failed icon uses up no number.
		String imageName = NumberUtil.intToString(++counters.tables);
		String imageSource = dir + imageName;
		imageName = imageSource + ".jpg";
		
		byte[] bytes = null;
			
		IconPlacement region = new IconPlacement(0, 0, 12, 12);

		// Unlike renderImage, this call is not wrapped in a catch, so a failure here reaches the
		// caller.
		bytes = ShapeExporter2.renderBytes(shape, region, context.getDpi());
	
		if (bytes != null) {
			

			double cn = shape.getLeft() + x1;
			double co = shape.getTop() + y1;

			double ba = w;
			double bb = h;
			
			if (imageName.length() > 0) {
				out.setBlockBounds(cn, co, ba, bb);

				out.setImageData(bytes);
				
				out.endPicture();
			}
		} else {
			counters.tables--;
		}
		
	}
	
	/**
	 * Writes a region as a table: lays out its children into a row matrix, emits each cell's
	 * format, borders and text, then draws control marks, icons and pictures over the cells once
	 * the table body is closed.
	 */
	public void writeTable(BaseCanvas renderer, ShapeRegion shape, ReportPage canvas) {
		int i1;
		
		shape.getChildren();
		Rect rect = new Rect();
		ObjectList matrix = ShapeExporter2.layoutShapes(shape, rect);
		// A region that cannot be laid out produces no output at all.
		if (matrix == null) return;
		
		DoubleArray columns = new DoubleArray();
		DoubleArray rows = new DoubleArray();
		// Fills the column widths and row heights read below by index.
		ShapeExporter2.emitGridSteps(shape, matrix, columns, rows);
		
		double offsetX = rect.left;
		double offsetY = rect.top;
		
		double nodeWidth = rect.getWidth();
		double nodeHeight = rect.getHeight();
		
		// r, from startX, is the number of rows walked and c, from startY, the number of columns;
		// both are passed to setTableGrid.
		int c = shape.startY, r = shape.startX;
		CellShape cell = null;

		out.setTableGrid(offsetX, offsetY, nodeWidth, nodeHeight, r, c);

		
		int sMax = 0;
		
		ObjectList items;
		int lines;
	    String lineName = "";

		ObjectList lugo = null, lugo2 = null, cars = new ObjectList(CellShape.class), crow = new ObjectList(CellShape.class);
		
		String hexLeft, hexTop, hexRight, hexBottom;

		for (i1 = 0; i1 < r; i1++) {
		
			for (int i2 = 0; i2 < c; i2++) {
				lugo = (ObjectList) matrix.get(i1);
				cell = (CellShape) lugo.get(i2);
				// The bounds hold where a merge starts (left, top) and how many columns and rows
				// it spans (right, bottom).
				ShapeBounds node = (ShapeBounds) shape.textInfo.get(cell);
				// cells covered by a merge to the left are skipped
				if (node.left < i2) continue;
				
				nodeWidth = cell.getWidth();
				nodeHeight = cell.getHeight();
				
				// A cell spanning more than one row takes its height from the step of its first
				// row, rounded.
				if (node.bottom > 1) {
					nodeHeight = OZ.roundToLong(rows.getAt(i1));
				}

				// Columns beyond the recorded widths get no cell element at all, not even
				// endTableCell.
				if (columns.count() > i2) {	
					sMax = (int) OZ.roundToLong(columns.getAt(i2));
					out.setCellGrid(nodeWidth, nodeHeight, i1, i2, sMax);
					
					int alignFlag = cell.getFontSize();
					String formatText = null;
					
					
					
					int alignPos = cell.getTextColor();
					formatText = cell.getFormatText();
					
					out.setFormatLeftCell(alignFlag);	
					out.setFormatText(formatText);
					out.setAlignmentCell(ExportUtil.toRgbHex(alignPos));
					
					if (cell.isTransparent()) {
						out.setTransparentCell(true);
					} else {

						String dirFillColor = ExportUtil.toRgbHex(cell.getFillColor());
						out.setFillColorCell(dirFillColor);

						
						if (cell.getLeftOffset() != 255) {
							out.setOpacityCell(cell.getLeftOffset());
						}

					}


					boolean bZ = cell.getFont().isBold();
					boolean ca = cell.getFont().isItalic();
					boolean cd = cell.isEmphasis();
					boolean cb = cell.isSuperscript();
					out.setCellBold(bZ);
					out.setCellItalic(ca);
					out.setCellUnderline(cd);
					out.setCellStrikeout(cb);

					// Same code mapping as writeTextShape: widths 3 and 4 and charset 3 become 0.
					if ((cell.getBorderWidth()) == 3 || cell.getBorderWidth() == 4) 
						out.setBorderStyleCell(0);
					else out.setBorderStyleCell(cell.getBorderWidth());

					if (cell.getCharset() == 3) out.setCharsetCell(0);
					else out.setCharsetCell(cell.getCharset());
				

					int fillPage = cell.getMappedFitMode();
					int align = 0;
					if (fillPage == 2 || fillPage == 6) {
						align = 0;
					} else if (fillPage == 1) {
						align = 3;
					} else {
						align = 3;
					}
					out.setFillModeCell(align);
					out.setRotationCell((int) cell.getRotation());

					

					hexLeft = ExportUtil.toRgbHex(cell.getDiagonalColor());
					hexTop = ExportUtil.toRgbHex(cell.getOutlineColor());
					hexRight = ExportUtil.toRgbHex(cell.getHighlightColor());
					hexBottom = ExportUtil.toRgbHex(cell.getShadeColor());

					out.setLeftColorCell(hexLeft);
					out.setTopColorCell(hexTop);			
					out.setRightColorCell(hexRight);
					out.setBottomColorCell(hexBottom);

					out.setLeftWidthCell(cell.getLeftSpacing().getSum());
					out.setTopWidthCell(cell.getTopSpacing().getSum());
					out.setRightWidthCell(cell.getRightSpacing().getSum());
					out.setBottomWidthCell(cell.getBottomSpacing().getSum());

					out.setMarginLeft(cell.getPaddingLeft());
					out.setMarginTop(cell.getPaddingTop());
					out.setMarginRight(cell.getPaddingRight());
					out.setMarginBottom(cell.getPaddingBottom());
					
					StringRef leftDash = new StringRef("");
					StringRef topDash = new StringRef("");
					StringRef rightDash = new StringRef("");
					StringRef bottomDash = new StringRef("");
					StringRef leftCompound = new StringRef("");
					StringRef topCompound = new StringRef("");
					StringRef rightCompound = new StringRef("");
					StringRef bottomCompound = new StringRef("");

					mapLineStyle(cell.getLeftSpacing(), cell.getLeftSeries(), leftDash, leftCompound, false);
					mapLineStyle(cell.getTopSpacing(), cell.getTopSeries(), topDash, topCompound, true);
					mapLineStyle(cell.getRightSpacing(), cell.getRightSeries(), rightDash, rightCompound, true);
					mapLineStyle(cell.getBottomSpacing(), cell.getBottomSeries(), bottomDash, bottomCompound, false);

					out.setCellLeftDash((String) leftDash.value);
					out.setCellTopDash((String) topDash.value);
					out.setCellRightDash((String) rightDash.value);
					out.setCellBottomDash((String) bottomDash.value);
					
					out.setCellLeftCompound((String) leftCompound.value);
					out.setCellTopCompound((String) topCompound.value);
					out.setCellRightCompound((String) rightCompound.value);
					out.setCellBottomCompound((String) bottomCompound.value);		
					
					// a missing bottom border is taken from the cell below
					if (i1 + 1 < r) {

						// This applies only to a cell with no row span whose own bottom width is
						// zero, when the cell below has a right border; that border's colour,
						// width and unflipped style are used.
						if (node.bottom == 1) {

							
							lugo2 = (ObjectList) matrix.get(i1 + 1);
							CellShape part = (CellShape) lugo2.get(i2);
							if (part != null && part.getRightSpacing().getSum() > 0) {
								if (cell.getBottomSpacing().getSum() == 0) {
									
									String hexRight2 = ExportUtil.toRgbHex(part.getHighlightColor());
									
									out.setBottomColorCell(hexRight2);
									out.setBottomWidthCell(part.getRightSpacing().getSum());
									
									StringRef rightDash2 = new StringRef("");
									StringRef rightCompound2 = new StringRef("");
									mapLineStyle(part.getRightSpacing(), part.getRightSeries(), rightDash2, rightCompound2, false);
									out.setCellBottomDash((String) rightDash2.value);
									out.setCellBottomCompound((String) rightCompound2.value);

								}
							}
						}
					}

					
					// A visible kind 8 cell uses the laid-out rich-text rows; every other cell
					// takes the plain line path below.
					if (ShapeExporter2.isTextVisible(cell) && 8 == cell.getKind()) {
						SpacedBox section = cell.layoutLine(renderer);
						

						lines = 0;
						if (section != null) lines = section.childCount();
						
						boolean wrapped = false;
						
						if (cell.getMappedFitMode() != 1 && cell.getMappedFitMode() != 3) {
							if (cell.getCharset() == 4) {
								wrapped = true;
							}
						}

						
						for (int i = 0; i < lines; i++) {
							InlineRow row = (InlineRow) section.getChild(i);
							if (null == row) continue;
							// Each laid-out row becomes one beginCell/endCell pair inside the
							// table cell.
							out.beginCell();
							int rowAlign = row.getTextAlign();
							String tabs = "";
							int indent = (int) (row.getInsets().left / 30);
							for (int k = 0; k < indent; k++) {
								tabs += "    ";	
							}
							int csiz = row.childCount();
							double az = cell.getFontSize();
							int j2;
							for (j2 = 0; j2 < csiz; j2++) {
								if (row.getChild(j2).isText()) {
									TextNode textNode = (TextNode) row.getChild(j2);
									double ht = textNode.getStyle().getSize();
									
									if (ht > az) az = ht;
								}
							}
							out.setIndentCell((int) cell.getRotation());
							out.setAlignCell(rowAlign);
							// A row with no nodes still gets one text block carrying the cell's
							// face name, translated through the document properties when present
							// and then resolved.
							if (csiz == 0) {
								double ht = cell.getFontSize();
								String faceName = cell.getFormatText();
								if (cell.document.settings.properties != null) {
									
									faceName = cell.document.settings.properties.translate(faceName, true);
								}
								
								faceName = FontSpec.resolveFontName(faceName, false);
								out.beginTextBlock();
								out.setFontFace(faceName);
								out.endTextBlock();
							}
							else {
								for (int j = 0; j < csiz; j++) {
								
									if (row.getChild(j).isText()) {

										out.beginTextBlock();
										TextNode textNode = (TextNode) row.getChild(j);
										// Runs here are escaped but tabs are not replaced.
										String outData = TextUtil.escapeXml(textNode.getText());
										int ht = textNode.getStyle().getSize();
										
										int color = textNode.getStyle().getMax();
										String faceName = textNode.getStyle().getText();
										if (cell.document.settings.properties != null) {
											
											faceName = cell.document.settings.properties.translate(faceName, true);
										}
										faceName = FontSpec.resolveFontName(faceName, false);

										out.setRunTextCell(outData);
										out.setFontFace(faceName);
										out.setFontSizeCell(ht);
										out.setRunColorCell(ExportUtil.toRgbHex(color));
				
										CellDecoration deco = textNode.getStyle();

										// A node without decoration falls back to the cell's own
										// font, strike and emphasis flags.
										if (null == deco) {
											out.setBoldCell(cell.getFont().isBold());
											out.setItalicCell(cell.getFont().isItalic());
											out.setStrikeCell(cell.isSuperscript());
											out.setUnderlineCell(cell.isEmphasis());
										} else {
											out.setBoldCell(deco.isBold());
											out.setItalicCell(deco.isItalic());
											out.setStrikeCell(deco.isStrike());
											out.setUnderlineCell(deco.isUnderline());
										}
										// As in writeShapeWithText, the first flag picks
										// superscript for true and subscript for false.
										if (textNode.getStyle().getFlags().count() > 0) {
											boolean arr = (Boolean) textNode.getStyle().getFlags().get(0);
											if (arr) out.setSuperscriptCell(true);
											else out.setSubscriptCell(true);
										}

										out.endTextBlock();
								
									}
							
								}
							
							}
						
							
							out.endCell();
						
						}
					
					}
					else {
						// The plain path mirrors writeTextShape: one line by default, reversed for
						// fit modes 1 and 3, and wrapped lines joined for charset 4.
						lines = 1;
						items = null;
						lineName = "";
		
				        String outWidth = null;
						
						try {
							outWidth = cell.getPrefix(renderer);
							if (OZ.isNullOrEmptyText(outWidth)) {

								if (!(cell.getMappedFitMode() == 1 || cell.getMappedFitMode() == 3) 
										&& (cell.getCharset() == 4)) {

									lineName = ShapeExporter2.getShapeText(cell);

								} else lineName = cell.getText(renderer);

								items = cell.getLines(renderer);

							} else {
								if (!(cell.getMappedFitMode() == 1 || cell.getMappedFitMode() == 3) 
										&& (cell.getCharset() == 4)) {

									lineName = cell.getSuffix2();

								} else lineName = outWidth;

								items = cell.getDecoration(renderer);
							}

							if (items != null) lines = items.count();

						} catch (Exception e) {
							
							e.printStackTrace();
						}
						
						for (int i = 0; i < lines; i++) {
							if (items != null) {
								int alignV9 = i;
								if (cell.getMappedFitMode() == 1 || cell.getMappedFitMode() == 3) alignV9 = lines - (i + 1);
								CellValue item = (CellValue) items.get(alignV9);
								lineName = item.text;
								if (!(cell.getMappedFitMode() == 1 || cell.getMappedFitMode() == 3) 
										&& (cell.getCharset() == 4)) {
									// Advancing i here skips the joined lines in the outer loop.
									while (((CellValue) items.get(i)).wrap) {
										if (i + 1 >= lines) break;
										i++;
										lineName = lineName + ((CellValue) items.get(i)).text;
									} // i
								}
								
							}
							
							lineName = TextUtil.escapeXml(OZ.replaceText(OZ.replaceText(OZ.replaceText(
									lineName, "\t", "<TAB/>"), "\r", ""), "\n", ""));

							out.addTextCell(lineName);
						}
											

						int shapeType = cell.getTypeCode();
						// Control cells are queued for their marks or icons after the table body,
						// and their margins are recomputed by writeLineEnds, replacing the
						// paddings written above.
						if (ShapeTypes.isControlType(shapeType)) {
							cars.append(cell);
							writeLineEnds(cell, true);
						}
						
						if (ShapeTypes.classifyPrimary(shapeType) == 7) {
							// Cells of kinds 2, 3, 4, 7, 9, 10 and 11, and labelled types 82 and
							// 57, are queued to be drawn as pictures over the table.
							if (cell.getKind() == 2 || cell.getKind() == 3 
									|| cell.getKind() == 4 || cell.getKind() == 7 
									|| cell.getKind() == 9 || cell.getKind() == 10 
									|| cell.getKind() == 11) {
								crow.append(cell);
							}
						}
						
						if (82 == cell.getTypeCode() || 57 == cell.getTypeCode()) {
							if (!OZ.isNullOrEmptyText(((ShapeControl) cell).getLabel())) 
								crow.append(cell);
						}
						
					}
					
					// A cell inside a vertical merge is still written, but marked as merged with
					// the row above.
					if (node.top < i1) {
						out.setMergeTop(true);
					}
					
					if (node.left < i2) {
						out.setMergeLeft(true);
					}
					
					if (node.right > 1) {
						out.setColSpan(node.right);
					}
					
					if (node.bottom > 1) {
						out.setRowSpan(node.bottom);
					}
					
					// Closes the cell only for cells that were written; skipped merged cells and
					// cells beyond the column list produce no element.
					out.endTableCell();

				}
				
			}
			
		}
	
		out.endTableBody();
		
		// Queued controls follow the same rule as in exportShape: check boxes and radio buttons
		// with the special style draw a mark only when set, and other controls get an icon.
		int csMax = cars.count();
		for (i1 = 0; i1 < csMax; i1++) {
			cell = (CellShape) cars.get(i1);
			

			int shapeType = cell.getTypeCode();
			if (53 == shapeType && ((CheckBox) cell).getStyle() == 2) {
				if (((CheckBox) cell).isChecked()) writeConnector(cell, shapeType);
			} else if (52 == shapeType && ((RadioButton) cell).getLayoutMode() == 2) {
				if (((RadioButton) cell).isSelected()) writeConnector(cell, shapeType);
			}
			else writeImageShape(cell);
		}
		
		int prMax = crow.count();
		for (i1 = 0; i1 < prMax; i1++) {
			cell = (CellShape) crow.get(i1);
			writePicture(cell);
		}
		
		if (matrix != null) {
			matrix.clear();
		}
		

	}
	
	/**
	 * Computes rounded text insets, widened to leave room for a control's box or icon, and writes
	 * them as cell margins when check2 is true or as shape offsets otherwise.
	 */
	public void writeLineEnds(CellShape shape, boolean check2) {

		int topInset = (int) OZ.roundToLong(shape.getPaddingTop());
		int bottomInset = (int) OZ.roundToLong(shape.getPaddingBottom());
		double leftInset = OZ.roundToLong(shape.getPaddingLeft()), rightInset = OZ.roundToLong(shape.getPaddingRight());
		int shapeType = shape.getTypeCode();
		
		
		// The else branch is taken only for type 59 or 60 with charset 2 that cannot be dragged;
		// canDrag is called only in that case, after the first two tests fail.
		if (shapeType != 59 && shapeType != 60 || shape.getCharset() != 2
				|| ((ShapeControl) shape).canDrag()) {
			
			if (shapeType == 53 && ((CheckBox) shape).getStyle() != 2) {
				if (((CheckBox) shape).isLeftAligned()) {
					// The box width plus 2 is added on the side where the box sits; padding 3 and
					// box size 10 give an inset of 15.
					leftInset = OZ.roundToLong(shape.getPaddingLeft() + ((CheckBox) shape).getBoxSize() + 2);
				} else if (((CheckBox) shape).isRightAligned()) {
					rightInset = OZ.roundToLong(shape.getPaddingRight() + ((CheckBox) shape).getBoxSize() + 2);
				}
			}
			else if (shapeType == 52 && ((RadioButton) shape).getLayoutMode() != 2) {
				if (((RadioButton) shape).isFirstAlign()) {
					leftInset = OZ.roundToLong(shape.getPaddingLeft() + ((RadioButton) shape).getBoxSize() + 2);
				} else if (((RadioButton) shape).isSecondAlign()) {
					rightInset = OZ.roundToLong(shape.getPaddingRight() + ((RadioButton) shape).getBoxSize() + 2);
				}
			}
			else if (shapeType == 55 && !((ShapeControl) shape).canDrag()) {
				
				ChoiceShape item = (ChoiceShape) shape;
				// Type 55 widens only when orientation and charset agree: 2 and 2 adds 12 on the
				// right, 1 and 1 adds 12 on the left.
				if (item.getOrientation() == 2 && shape.getCharset() == 2) {
					rightInset = OZ.roundToLong(shape.getPaddingRight() + 12);
				} else if (item.getOrientation() == 1 && shape.getCharset() == 1) {
					leftInset = OZ.roundToLong(shape.getPaddingLeft() + 12);
				}
			
			} else if (ShapeTypes.isControlType(shapeType)) {

				// Any other control with a positive extra width gets that width plus 2 added on
				// the left.
				double extW = ((ShapeControl) shape).getExtraWidth();
				if (extW > 0) {
					leftInset = OZ.roundToLong(shape.getPaddingLeft() + extW + 2);
				}

			}
		} else {
			rightInset = OZ.roundToLong(shape.getPaddingRight() + 12);
		}
		
		// Table cells pass true and get margin setters; shapes pass false and get the offset and
		// extent setters.
		if (check2) {
			out.setMarginLeft(leftInset);
			out.setMarginTop((double) topInset);
			out.setMarginRight(rightInset);
			out.setMarginBottom((double) bottomInset);
		} else {
			out.setOffsetX(leftInset);
			out.setOffsetY((double) topInset);
			out.setExtentX(rightInset);
			out.setExtentY((double) bottomInset);
		}
		
	}
	
	/**
	 * Writes a type 55 shape as a text shape and then adds its icon, with the height shrunk while
	 * the text is written.
	 */
	public void writeStretchedShape(BaseCanvas renderer, ShapeComponent shape, ReportPage canvas) {
		double tu = shape.getHeight();
		double v;
		
		// unless flag bit 1 is set, the height is temporarily taken from getFormatLeft() plus 4
		if ((shape.document.settings.flags & 1) == 0) {
			v = ((CellShape) shape).getFontSize() + 4.0;
			((CellShape) shape).setHeight(v);
		}
		
		writeTextShape(renderer, (CellShape) shape, canvas, false);
		((CellShape) shape).setHeight(tu);
		writeImageShape(shape);
	}
	
	
	/**
	 * Rasterises any shape no other writer handles and places the image over its bounds; unlike
	 * writePicture, a null result is still passed on.
	 */
	public void writeFallback(ShapeComponent shape) {
		byte[] bytes = renderImage(shape);
		writeBytes(shape, bytes);
	}
	
	public void writeBytes(ShapeComponent shape, byte[] bytes) {
		
        double cn = shape.getLeft();
        double co = shape.getTop();

        double ba = shape.getWidth();
        double bb = shape.getHeight();
		
		out.setBlockBounds(cn, co, ba, bb);
		out.setImageData(bytes);
		out.endPicture();
		
	}
	
	/**
	 * Returns the top edge after clamping at zero.
	 */
	public double getTop() {
		return pageTop;
	}
	
	/**
	 * Returns the bottom edge after clamping at zero.
	 */
	public double getBottom() {
		return pageBottom;
	}	
	
	
	/**
	 * Sets cmpd from the count of spacing values and prstDash from the first dash series; each
	 * result is left untouched when its source is null.
	 */
	public void mapLineStyle(Spacing spacing, NumberSeriesList svc, StringRef prstDash, StringRef cmpd, boolean flipped) {

		double total = spacing.getSum();
		
	    DoubleArray array = spacing.getValues();
	    DoubleArray dashes = svc.getVector(0);
	    
	    
	    String style = "";
	    
	    
	    if (null != array) {
	    	
	    	// With three values, the outer two are compared; values [1, 1, 3] unflipped give left
	    	// 3 and right 1, so "thinThick", while flipped they give "thickThin", and equal outer
	    	// values give "dbl".
	    	if (array.count() == 3) {
	    		double left = 0, right = 0;
	    		if (flipped) {
	    			left = array.getAt(0);
	    			right = array.getAt(2);
	    		} else {
	    			left = array.getAt(2);
	    			right = array.getAt(0);
	    		}

	    		if (left > right) style = "thinThick";
	    		else if (left < right) style = "thickThin";
	    		else style = "dbl";

	    		
	    		
	    	} else if (array.count() >= 5) {
	    		// Five or more values give "tri"; one, two or four give "sng".
	    		style = "tri";
	    	
	    	}
	    		else {
	    		style = "sng";
	    	
	    	
	    	}
	    	
	 
	    	
	    	cmpd.value = style;
	    }

	    if (null != dashes) {

	    	// The entries are read as dash and gap pairs with integer division, so 5 entries count
	    	// as 2 pairs.
	    	double len = dashes.count() / 2;
	    	double len2 = dashes.getAt(0);

	    	if (len >= 3) 
	    		style = "lgDashDotDot";
            else if (len == 2) {
            	// With two pairs, the first and third entries, both dashes, are compared; [6, 2,
            	// 2, 2] has 6 more than twice 2, so "lgDashDot", while [3, 2, 2, 2] gives
            	// "dashDot".
            	double midLen = dashes.getAt(2);
    			if (len2 > midLen) {
    				if (len2 > midLen * 2) style = "lgDashDot";
    				else style = "dashDot";
    			} else {
    				if (midLen > len2 * 2) style = "lgDashDot";
    				else style = "dashDot";
    			}
	    		
	    		
            } else  {
            	// With one pair or fewer, the first dash length decides: 5 or more gives "lgDash",
            	// 2 up to 5 gives "dash", and anything shorter gives "dot".
            	if (len2 >= 5) style = "lgDash";
            	else if (len2 >= 2 && len2 < 5) style = "dash";
            	else style = "dot";
            }
            
	    	
	    	prstDash.value = style;
	    }
		
		
	}

}
