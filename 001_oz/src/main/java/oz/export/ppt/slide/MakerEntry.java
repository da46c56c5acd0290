package oz.export.ppt.slide;

import oz.export.ppt.slide.model.Annotation;
import oz.export.ppt.slide.model.DataPoint;
import oz.export.ppt.slide.model.DataSeries;
import oz.export.ppt.slide.model.Hyperlink;
import oz.export.ppt.slide.model.LineShape;
import oz.export.ppt.slide.model.Outline;
import oz.export.ppt.slide.model.PictureShape;
import oz.export.ppt.slide.model.Shape;
import oz.export.ppt.slide.model.ShapeList;
import oz.export.ppt.slide.model.StrokeStyle;
import oz.export.ppt.slide.model.TextShape;

/**
 * Builds the shape model of one slide for PptxExporter. A set*Bounds call opens a shape of one
 * kind, the setters fill it in and the matching end* call closes it. The model fields are named
 * after what the textbox writers read from them, not after their getters: for a text box the
 * "left" border is held in the top border fields, with getNote() as compound and getText() as
 * dash (see TextBoxWriter).
 */
public class MakerEntry {
	private ShapeList slide;
	private Shape shape;
	private Annotation para;
	private Hyperlink run;
	private DataSeries table;
	private DataPoint cell;
	private int cellIndex;

	public MakerEntry(ShapeList slide) {
		this.slide = slide;
	}

	private TextShape text() {
		return cell != null ? cell : (TextShape) shape;
	}

	private StrokeStyle box() {
		return (StrokeStyle) shape;
	}

	private Outline outline() {
		return (Outline) shape;
	}

	private LineShape line() {
		return (LineShape) shape;
	}

	private PictureShape picture() {
		return (PictureShape) shape;
	}

	private Shape open(int kind, double left, double top, double width, double height) {
		shape = slide.createShape(kind);
		shape.setLeft(left);
		shape.setTop(top);
		shape.setWidth(width);
		shape.setHeight(height);
		para = null;
		run = null;
		return shape;
	}

	// text box (kind 0); TextBoxWriter places the box at left + offset and its side lines at the
	// offset alone, so the position goes into the offset
	public void setBounds(double left, double top, double width, double height) {
		TextShape t = (TextShape) open(ShapeList.TEXT, 0, 0, width, height);
		t.setOffsetX(left);
		t.setOffsetY(top);
	}

	public void setFormatLeft(int fontSize) { text().setFontSize(fontSize); }
	public void setText(String fontName) { text().setFontName(fontName); }
	public void setAlignment(String fontColor) { text().setFontColor(fontColor); }
	public void setFormatBitOne(boolean bold) { text().setShadow(bold); }
	public void setBold(boolean bold) { text().setShadow(bold); }
	public void setItalic(boolean italic) { text().setItalic(italic); }
	public void setUnderline(boolean underline) { text().setSuperscript(underline); }
	public void setStrikeout(boolean strikeout) { text().setSubscript(strikeout); }
	public void setOffsetX(double inset) { text().setMarginLeft(inset); }
	public void setOffsetY(double inset) { text().setMarginTop(inset); }
	public void setExtentX(double inset) { text().setMarginRight(inset); }
	public void setExtentY(double inset) { text().setMarginBottom(inset); }
	public void setTransparent(boolean flag) { text().setBold(flag); }
	public void setFillColor(String color) { text().setFillColor(color); }
	public void setOpacity(int alpha) { text().setAlpha(alpha); }
	public void setEmpty(boolean flag) { text().setUnderline(flag); }
	/** A uniform border is drawn as the outline of the box, otherwise as separate side lines. */
	public void setTransform(boolean uniform) { text().setWordWrap(uniform); }
	/** The label's vertical alignment (0 centre, 1 top, 2 bottom): the writer's anchor. */
	public void setBorderStyle(int valign) { text().setAlignment(valign); }
	/** The label's horizontal alignment (0 centre, 1 left, 2 right, 4 justified): the writer's
	 * paragraph alignment; justified text wraps inside the box. */
	public void setCharset(int align) {
		text().setVerticalAlignment(align);
		text().setSmallCaps(align == 4);
	}
	/** 0 for horizontal text (mapped fit modes 2 and 6), 3 for vertical: the writer has no text
	 * direction, so it is not written. */
	public void setFillMode(int mode) { }
	public void setLineSpacing(int spacing) { text().setLineSpacing(spacing); }

	public void setLeftWidth(double w) { text().setBorderTopWidth(w); }
	public void setTopWidth(double w) { text().setBorderBottomWidth(w); }
	public void setRightWidth(double w) { text().setBorderLeftWidth(w); }
	public void setBottomWidth(double w) { text().setBorderRightWidth(w); }
	public void setLeftColor(String c) { text().setBorderTopColor(c); }
	public void setTopColor(String c) { text().setBorderRightColor(c); }
	public void setRightColor(String c) { text().setBorderLeftColor(c); }
	public void setBottomColor(String c) { text().setBorderBottomColor(c); }
	public void setLeftCompound(String s) { text().setNote(s); }
	public void setTopCompound(String s) { text().setCaption(s); }
	public void setRightCompound(String s) { text().setComment(s); }
	public void setBottomCompound(String s) { text().setFooter(s); }
	public void setLeftDash(String s) { text().setText(s); }
	public void setTopDash(String s) { text().setName(s); }
	public void setRightDash(String s) { text().setTooltip(s); }
	public void setBottomDash(String s) { text().setTitle(s); }

	// each line becomes its own paragraph in the shape font
	public void addText(String line) { text().addTag(line); }

	public void endText() {
		shape = null;
		para = null;
		run = null;
	}

	// paragraphs and runs of laid-out text
	public void beginLine() { para = text().addAnnotation(); }
	public void setParaShape(int align) { para.setLayer(align); }
	/** A positive extra spacing makes the paragraph take the shape's line spacing. */
	public void setRowIndent(int spacing) { para.setAlpha(spacing); }
	public void beginRun() { run = para.addHyperlink(); }
	public void setRunText(String s) { run.setAddress(s); }
	public void setRunColor(String c) { run.setFontColor(c); }
	public void setFaceName(String s) { run.setFontName(s); }
	public void setFontSize(int size) { run.setFontSize(size); }
	public void setRunBold(boolean flag) { run.setBold(flag); }
	public void setRunItalic(boolean flag) { run.setItalic(flag); }
	public void setRunUnderline(boolean flag) { run.setUnderline(flag); }
	public void setRunStrike(boolean flag) { run.setStrikeout(flag); }
	public void setRunEmphasis(boolean flag) { run.setSuperscript(flag); }
	public void setRunSubscript(boolean flag) { run.setSubscript(flag); }
	public void endRun() { run = null; }
	public void endParagraph() { para = null; }

	// ellipse (kind 1), used for circles and check marks
	public void setBoxBounds(double left, double top, double width, double height) {
		open(ShapeList.OUTLINE, left, top, width, height);
	}

	public void setLineColor(String fill) { outline().setFillColor(fill); }
	public void setFillAlpha(int alpha) { outline().setLineAlpha(alpha); }
	public void setTextColor(String color) { outline().setLineColor(color); }
	/** A hidden fill is written see-through. */
	public void setHidden(boolean flag) { outline().setFilled(flag); }
	public void setCharHeight(int width) { outline().setLineWidth(width); }
	public void endShape() { shape = null; }

	// rounded rectangle (kind 2)
	public void setLineBounds(double left, double top, double width, double height) {
		open(ShapeList.STROKE_STYLE, left, top, width, height);
	}

	public void setStrokeColor(String fill) { box().setFillColor(fill); }
	public void setVisible(boolean transparent) { box().setFilled(transparent); }
	public void setStrokeStyle(String color) { box().setLineColor(color); }
	public void setLineWidth(int width) { box().setLineWidth(width); }
	public void setStrokeAlpha(int alpha) { box().setLineAlpha(alpha); }
	public void setLength(int radius) { box().setCornerRadius(radius); }
	public void endLine() { shape = null; }

	// straight line (kind 4) drawn without arrow heads
	public void setCurveBounds(double left, double top, double width, double height) {
		open(ShapeList.LINE, left, top, width, height);
		line().setTailType(0);
	}

	public void setLineWeight(double width) { line().setLineWidth((int) width); }
	public void setLineColorName(String color) { line().setLineColor(color); }
	public void setLineAlpha(int alpha) { line().setLineAlpha(alpha); }
	public void setArrowMode(int mode) { line().setHeadWidth(mode); }

	/**
	 * 1 horizontal along the top, 2 vertical along the left, 3 slash from bottom-left to
	 * top-right, 4 backslash; the writer flips a line with a negative height.
	 */
	public void setLineType(int type) {
		Shape s = shape;
		if (type == 1) s.setHeight(0);
		else if (type == 2) s.setWidth(0);
		else if (type == 3) {
			s.setTop(s.getTop() + s.getHeight());
			s.setHeight(-s.getHeight());
		}
	}

	public void endCurve() { shape = null; }

	// line with arrow heads (kind 4)
	public void setArrowBounds(double left, double top, double width, double height) {
		open(ShapeList.LINE, left, top, width, height);
	}

	public void setArrowColor(String color) { line().setLineColor(color); }
	public void setArrowWidth(int width) { line().setLineWidth(width); }
	public void setArrowStyle(int head) { line().setHeadType(head); }
	public void setArrowAlpha(int alpha) { line().setLineAlpha(alpha); }
	public void setArrowRatio(int size) { line().setHeadLength(size); }
	public void setDisplayFlag(int head) { line().setHeadWidth(head); }
	/** Which ends carry a head: 0 none, 1 the end, 2 the start, otherwise both. */
	public void setHidden(int ends) { line().setTailType(ends); }
	public void setArrowHead(int length) { line().setArrowLength(length); }
	public void endArrowLine() { shape = null; }

	// picture (kind 5)
	public void setBlockBounds(double left, double top, double width, double height) {
		open(ShapeList.PICTURE, left, top, width, height);
	}

	public void setImageData(byte[] bytes) { picture().setImageBytes(bytes); }
	public void setEmptyShape(boolean flag) { picture().setBorderHidden(flag); }
	public void setLeftWidthPt(double w) { picture().setBorderTopWidth(w); }
	public void setTopWidthPt(double w) { picture().setBorderBottomWidth(w); }
	public void setRightWidthPt(double w) { picture().setBorderLeftWidth(w); }
	public void setBottomWidthPt(double w) { picture().setBorderRightWidth(w); }
	public void setPictureLeftColor(String c) { picture().setBorderTopColor(c); }
	public void setPictureTopColor(String c) { picture().setBorderRightColor(c); }
	public void setPictureRightColor(String c) { picture().setBorderLeftColor(c); }
	public void setPictureBottomColor(String c) { picture().setBorderBottomColor(c); }
	public void setPictureLeftCompound(String s) { picture().setNote(s); }
	public void setPictureTopCompound(String s) { picture().setCaption(s); }
	public void setPictureRightCompound(String s) { picture().setComment(s); }
	public void setPictureBottomCompound(String s) { picture().setFooter(s); }
	public void setPictureLeftDash(String s) { picture().setText(s); }
	public void setPictureTopDash(String s) { picture().setName(s); }
	public void setPictureRightDash(String s) { picture().setTooltip(s); }
	public void setPictureBottomDash(String s) { picture().setTitle(s); }
	public void setDisplayFlag(boolean uniform) { picture().setWordWrap(uniform); }

	/** A picture whose image could not be rendered is dropped, as the media part needs bytes. */
	public void endPicture() {
		if (picture().getImageBytes() == null) slide.getShapes().removeLast();
		shape = null;
	}

	// table (kind 7): one point per cell, its series index being the column
	public void setTableGrid(double left, double top, double width, double height, int rows, int cols) {
		table = (DataSeries) open(ShapeList.DATA_SERIES, left, top, width, height);
		table.setPointCount(rows);
		table.setSeriesCount(cols);
		cellIndex = 0;
	}

	/** The point is as wide as its grid column and as high as its row. */
	public void setCellGrid(double width, double height, int row, int col, int columnWidth) {
		cell = table.addPoint(col, row, cellIndex++, col, columnWidth);
		cell.setWidth(columnWidth);
		cell.setHeight(height);
	}

	public void setFormatLeftCell(int fontSize) { cell.setFontSize(fontSize); }
	public void setFormatText(String fontName) { cell.setFontName(fontName); }
	public void setAlignmentCell(String fontColor) { cell.setFontColor(fontColor); }
	public void setTransparentCell(boolean flag) { cell.setNoFill(flag); }
	public void setFillColorCell(String color) { cell.setFillColor(color); }
	public void setOpacityCell(int alpha) { cell.setAlpha(alpha); }
	public void setCellBold(boolean flag) { cell.setBold(flag); }
	public void setCellItalic(boolean flag) { cell.setItalic(flag); }
	public void setCellUnderline(boolean flag) { cell.setUnderline(flag); }
	public void setCellStrikeout(boolean flag) { cell.setStrikeout(flag); }
	public void setBorderStyleCell(int valign) { cell.setVerticalAlignment(valign); }
	public void setCharsetCell(int align) {
		cell.setAlignment(align);
		cell.setSmallCaps(align == 4);
	}
	public void setFillModeCell(int mode) { }
	public void setRotationCell(int spacing) { cell.setLineSpacing(spacing); }
	public void setLeftColorCell(String c) { cell.setBorderLeftColor(c); }
	public void setTopColorCell(String c) { cell.setBorderTopColor(c); }
	public void setRightColorCell(String c) { cell.setBorderRightColor(c); }
	public void setBottomColorCell(String c) { cell.setBorderBottomColor(c); }
	public void setLeftWidthCell(double w) { cell.setBorderLeftWidth(w); }
	public void setTopWidthCell(double w) { cell.setBorderTopWidth(w); }
	public void setRightWidthCell(double w) { cell.setBorderRightWidth(w); }
	public void setBottomWidthCell(double w) { cell.setBorderBottomWidth(w); }
	public void setCellLeftDash(String s) { cell.setText(s); }
	public void setCellTopDash(String s) { cell.setName(s); }
	public void setCellRightDash(String s) { cell.setTooltip(s); }
	public void setCellBottomDash(String s) { cell.setTitle(s); }
	public void setCellLeftCompound(String s) { cell.setNote(s); }
	public void setCellTopCompound(String s) { cell.setCaption(s); }
	public void setCellRightCompound(String s) { cell.setComment(s); }
	public void setCellBottomCompound(String s) { cell.setFooter(s); }
	public void setMarginLeft(double m) { text().setMarginLeft(m); }
	public void setMarginTop(double m) { text().setMarginTop(m); }
	public void setMarginRight(double m) { text().setMarginRight(m); }
	public void setMarginBottom(double m) { text().setMarginBottom(m); }

	public void addTextCell(String line) { cell.addTag(line); }
	public void beginCell() { para = cell.addAnnotation(); }
	public void setIndentCell(int spacing) { para.setAlpha(spacing); }
	public void setAlignCell(int align) { para.setLayer(align); }
	public void beginTextBlock() { run = para.addHyperlink(); }
	public void setRunTextCell(String s) { run.setText(s); }
	public void setFontFace(String s) { run.setFontName(s); }
	public void setFontSizeCell(int size) { run.setFontSize(size); }
	public void setRunColorCell(String c) { run.setFontColor(c); }
	public void setBoldCell(boolean flag) { run.setBold(flag); }
	public void setItalicCell(boolean flag) { run.setItalic(flag); }
	public void setStrikeCell(boolean flag) { run.setStrikeout(flag); }
	public void setUnderlineCell(boolean flag) { run.setUnderline(flag); }
	public void setSuperscriptCell(boolean flag) { run.setSuperscript(flag); }
	public void setSubscriptCell(boolean flag) { run.setSubscript(flag); }
	public void endTextBlock() { run = null; }
	public void endCell() { para = null; }

	public void setMergeTop(boolean flag) { cell.setVerticallyMerged(flag); }
	public void setMergeLeft(boolean flag) { cell.setHighlighted(flag); }
	public void setColSpan(int span) { cell.setColSpan(span); }
	public void setRowSpan(int span) { cell.setRowSpan(span); }
	public void endTableCell() { cell = null; para = null; run = null; }

	public void endTableBody() {
		table = null;
		shape = null;
	}
}
