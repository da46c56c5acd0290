/*
 * Builds an export document tree through a stream of small calls and then writes it with
 * OdfExporter. An ObjectList used as a stack tracks where the caller is: each new method creates a
 * child entry, either from the sheet field or from the object on top, and pushes it. Each setter
 * casts the top to the type it expects and changes it, and each end method, pop or get method
 * removes the top. Calls must therefore nest exactly, because a setter run with the wrong object
 * on top fails its cast. The sheet's locked flag, read by isEnabled, picks for each element
 * creator between the factory's numbered createElement route and its typed create methods.
 */
package oz.export.hwpml;

import app.core.ObjectList;
import oz.export.cache.entries.ChartSettings;
import oz.export.cache.entries.Image;
import oz.export.cache.entries.ElementFactory;
import oz.export.cache.entries.ElementGroup;
import oz.export.cache.entries.TableCell;
import oz.export.cache.entries.ItemSet;
import oz.export.cache.entries.Segment;
import oz.export.cache.entries.LineStyle;
import oz.export.cache.entries.ListBlock;
import oz.export.cache.entries.PaintStyle;
import oz.export.cache.entries.ParaShape;
import oz.export.cache.entries.SegmentList;
import oz.export.cache.entries.Section;
import oz.export.cache.entries.Shape;
import oz.export.cache.entries.ShapeStyle;
import oz.export.cache.entries.Size;
import oz.export.cache.entries.TextBox;
import oz.export.cache.entries.TextStyle;
import common.io.vfs.VirtualFileOutputStream;

import java.io.FileNotFoundException;

public class DocumentExporter {

	/**
	 * Passed to OdfExporter together with the stream; it is set only through setFileName, which
	 * also starts the write.
	 */
	private String fileName;
	/**
	 * The group made by the latest newSheet. Sheet-level creators (newRow, newFont, newBorder,
	 * newFill, newStyle) build on this field, not on the stack top, and it stays set after
	 * endSheet, clear or reset. Before the first newSheet it is null, so those methods, isEnabled
	 * and the export cannot work.
	 */
	private ElementGroup sheet;
	/**
	 * The current nesting path, holding entries of different types; the last element is the object
	 * that setters act on.
	 */
	private ObjectList stack;

	public DocumentExporter() {
		this.stack = new ObjectList(Object.class);
		this.fileName = "";
	}

	// Offset 0 is the top of the stack.
	private Object peekAt(int offset) {
		int n = this.stack.size();
		// The top is index size - 1, so with three entries offset 0 reads index 2 and offset -1
		// would read index 1. Every call here passes 0.
		return this.stack.get(n - 1 + offset);
	}

	/**
	 * Besides storing the name, this opens the stream and exports at once, so the whole tree must
	 * be built before it is called.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		VirtualFileOutputStream out = null;
		// When the stream cannot be opened an unchecked exception is thrown, and writeFile does
		// not run.
		try {
			out = new VirtualFileOutputStream(this.fileName);
		} catch (FileNotFoundException ex) {
			throw new IllegalStateException("Cannot open output file: " + this.fileName, ex);
		}
		this.writeFile(out);
	}

	/**
	 * A new OdfExporter is made for each call and given the current fileName, the stream and the
	 * sheet field, whatever is still on the stack.
	 */
	public void writeFile(VirtualFileOutputStream out) {
		OdfExporter exporter = new OdfExporter();
		exporter.export(this.fileName, out, this.sheet);
	}

	/**
	 * Only the stack is emptied; sheet and fileName are kept, so a later export still writes the
	 * last sheet.
	 */
	public void clear() {
		this.stack.clear();
	}

	/**
	 * Replaces the sheet field, so a sheet made earlier is no longer the one exported or used by
	 * isEnabled. The new sheet is also pushed, and endSheet is the matching pop.
	 */
	public void newSheet() {
		this.sheet = new ElementGroup();
		this.stack.push(this.sheet);
	}

	/**
	 * Writes the sheet's locked flag, which isEnabled returns. Passing true makes every later
	 * element creator take the createElement route, so call this before creating elements.
	 */
	public void setVisible(boolean value) {
		this.sheet.setLocked(value);
	}

	public void setHidden(boolean value) {
		this.sheet.setHidden(value);
	}

	/**
	 * Creates the Section from the sheet field, whatever is on top, and pushes it; endRow is the
	 * matching pop.
	 */
	public void newRow() {
		Section section = this.sheet.createOutline();
		this.stack.push(section);
	}

	public void setSectionTitle(String value) {
		Section section = (Section) this.peekAt(0);
		section.setTitle(value);
	}

	/**
	 * Needs the Section from newRow on top, with nothing pushed after it. The new Size is pushed
	 * and endCell, pop or getValue removes it.
	 */
	public void newCell() {
		Section section = (Section) this.peekAt(0);
		Size size = section.createItem();
		this.stack.push(size);
	}

	public void setSizeValue(int value) {
		Size size = (Size) this.peekAt(0);
		size.setSize(value);
	}

	public void setSizeLabel(String value) {
		Size size = (Size) this.peekAt(0);
		size.setLabel(value);
	}

	/**
	 * Reads the size and pops the Size in one step, so this also closes the cell; a second call
	 * would find the Section on top and fail the cast.
	 */
	public int getValue() {
		Size size = (Size) this.peekAt(0);
		int result = size.getSize();
		this.stack.pop();

		return result;
	}

	/**
	 * Removes the top whatever its type; the named end methods below do the same thing.
	 */
	public void pop() {
		this.stack.pop();
	}

	/**
	 * Despite the name, this pushes a ChartSettings made by the sheet's createNote; every setChart
	 * method below needs it on top.
	 */
	public void newFont() {
		ChartSettings chart = this.sheet.createNote();
		this.stack.push(chart);
	}

	/**
	 * Like every setChart method, this changes only the ChartSettings on top and leaves the stack
	 * as it is.
	 */
	public void setChartIndex(int value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setIndex(value);
	}

	public void setChartEnabled(boolean value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setEnabled(value);
	}

	public void setChartFlagged(boolean value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setFlagged(value);
	}

	public void setChartLabel(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setLabel(value);
	}

	public void setChartScale(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setScale(value);
	}

	public void setChartPrimaryColor(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setPrimaryColor(value);
	}

	public void setChartSecondaryLabel(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setSecondaryLabel(value);
	}

	public void setChartSecondaryScale(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setSecondaryScale(value);
	}

	public void setChartSecondaryColor(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setSecondaryColor(value);
	}

	public void setChartQuaternaryLabel(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setQuaternaryLabel(value);
	}

	public void setChartQuaternaryScale(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setQuaternaryScale(value);
	}

	public void setChartQuaternaryColor(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setQuaternaryColor(value);
	}

	public void setChartTertiaryLabel(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setTertiaryLabel(value);
	}

	public void setChartTertiaryScale(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setTertiaryScale(value);
	}

	public void setChartTertiaryColor(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setTertiaryColor(value);
	}

	public void setChartHidden(boolean value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setHidden(value);
	}

	public void setChartBackground(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setBackground(value);
	}

	public void setChartPrecision(int value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setPrecision(value);
	}

	public void setChartAccentColor(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setAccentColor(value);
	}

	public void setChartNote(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setNote(value);
	}

	public void setChartLocked(boolean value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setLocked(value);
	}

	public void setChartSummary(String value) {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		chart.setSummary(value);
	}

	/**
	 * Returns the index stored by setChartIndex, not a size, and pops the ChartSettings, closing
	 * the scope opened by newFont.
	 */
	public int getFontSize() {
		ChartSettings chart = (ChartSettings) this.peekAt(0);
		int result = chart.getIndex();
		this.stack.pop();

		return result;
	}

	/**
	 * Pushes a ShapeStyle made by the sheet's createRuler; the setShape methods need it on top.
	 */
	public void newBorder() {
		ShapeStyle shape = this.sheet.createRuler();
		this.stack.push(shape);
	}

	public void setShapeX(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setX(value);
	}

	public void setShapeY(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setY(value);
	}

	public void setShapeColor(String value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setColor(value);
	}

	public void setShapeWidth(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setWidth(value);
	}

	public void setShapeHeight(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setHeight(value);
	}

	public void setShapeRadius(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setRadius(value);
	}

	public void setShapeStrokeWidth(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setStrokeWidth(value);
	}

	public void setShapeRotation(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setRotation(value);
	}

	public void setShapeSkew(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setSkew(value);
	}

	public void setShapeShadowWidth(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setShadowWidth(value);
	}

	public void setShapePadding(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setPadding(value);
	}

	public void setShapeOpacity(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setOpacity(value);
	}

	public void setShapeBorderWidth(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setBorderWidth(value);
	}

	public void setShapeMarginTop(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setMarginTop(value);
	}

	public void setShapeMarginBottom(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setMarginBottom(value);
	}

	public void setShapeOffsetX(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setOffsetX(value);
	}

	public void setShapeOffsetY(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setOffsetY(value);
	}

	public void setShapeScaleX(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setScaleX(value);
	}

	public void setShapeScaleY(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setScaleY(value);
	}

	public void setShapeSkewX(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setSkewX(value);
	}

	public void setShapeSkewY(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setSkewY(value);
	}

	public void setShapeGap(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setGap(value);
	}

	public void setShapeSpacing(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setSpacing(value);
	}

	public void setShapeZOrder(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setZOrder(value);
	}

	public void setShapeLineSpacing(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setLineSpacing(value);
	}

	public void setShapeTransparency(int value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setTransparency(value);
	}

	public void setShapeFilled(boolean value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setFilled(value);
	}

	public void setShapeDashed(boolean value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setDashed(value);
	}

	public void setShapeShadowed(boolean value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setShadowed(value);
	}

	public void setShapeRounded(boolean value) {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		shape.setRounded(value);
	}

	/**
	 * Returns the X value stored by setShapeX and pops the ShapeStyle, closing the scope opened by
	 * newBorder.
	 */
	public int getBorderWidth() {
		ShapeStyle shape = (ShapeStyle) this.peekAt(0);
		int result = shape.getX();
		this.stack.pop();

		return result;
	}

	/**
	 * Pushes a ParaShape made by the sheet's createStamp; the setPara methods need it on top.
	 */
	public void newFill() {
		ParaShape para = this.sheet.createStamp();
		this.stack.push(para);
	}

	public void setParaId(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setId(value);
	}

	public void setParaAlign(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setAlign(value);
	}

	public void setParaName(String value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setName(value);
	}

	public void setParaLeftMargin(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setLeftMargin(value);
	}

	public void setParaRightMargin(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setRightMargin(value);
	}

	public void setParaLineSpacing(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setLineSpacing(value);
	}

	public void setParaSpacingAfter(int value) {
		ParaShape para = (ParaShape) this.peekAt(0);
		para.setSpacingAfter(value);
	}

	/**
	 * Returns the id stored by setParaId and pops the ParaShape.
	 */
	public int getFillWidth() {
		ParaShape para = (ParaShape) this.peekAt(0);
		int result = para.getId();
		this.stack.pop();

		return result;
	}

	/**
	 * Pushes an ItemSet from the sheet's createStylesheet; the setStyle methods and newChart need
	 * it on top.
	 */
	public void newStyle() {
		ItemSet items = this.sheet.createStylesheet();
		this.stack.push(items);
	}

	/**
	 * Pushes an ElementFactory made from the ItemSet on top. Every element creator below
	 * (newTextBox, newPicture, newPageSetup, newPaint, newTextStyle, newListBlock, newImage) and
	 * setElementFlag and beginGroup need this factory on top.
	 */
	public void newChart() {
		ItemSet items = (ItemSet) this.peekAt(0);
		ElementFactory factory = items.createEntry();
		this.stack.push(factory);
	}

	/**
	 * Needs the ItemSet itself on top, so setStyle calls go before newChart or after the factory
	 * has been popped.
	 */
	public void setStyleWidth(int value) {
		ItemSet items = (ItemSet) this.peekAt(0);
		items.setWidth(value);
	}

	public void setStyleHeight(int value) {
		ItemSet items = (ItemSet) this.peekAt(0);
		items.setHeight(value);
	}

	public void setStyleValue(int first, int second) {
		ItemSet items = (ItemSet) this.peekAt(0);
		items.setValue(first, second);
	}

	public void setStyleLabel(String value) {
		ItemSet items = (ItemSet) this.peekAt(0);
		items.setLabel(value);
	}

	/**
	 * Acts only on a locked sheet, where it creates numbered element 0 and sets its flag. On an
	 * unlocked sheet nothing happens, and in neither case is anything pushed.
	 */
	public void setElementFlag(boolean value) {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		if (this.isEnabled()) {
			TypedElement flag = (TypedElement) factory.createElement(0);
			flag.setFlag(value);
		}
	}

	/**
	 * On a locked sheet this creates numbered element 1; nothing is pushed in either case, so the
	 * factory stays on top.
	 */
	public void beginGroup() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		if (this.isEnabled()) {
			TypedElement flag = (TypedElement) factory.createElement(1);
		}
	}

	/**
	 * The locked sheet takes the numbered createElement route, while the unlocked one uses the
	 * factory's typed method. Both routes push one TextBox, so the setters work the same either
	 * way.
	 */
	public void newTextBox() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		TextBox textBox = null;
		if (this.isEnabled()) {
			textBox = (TextBox) factory.createElement(2);
		} else {
			textBox = factory.createTextBox();
		}
		// The TextBox stays on top until it is popped, and the factory below cannot take new
		// elements until then.
		this.stack.push(textBox);
	}

	public void setTextFormat(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setFormat(value);
	}

	/**
	 * Both halves read the top separately; they reach the same TextBox because nothing is pushed
	 * between them.
	 */
	public void setTextFontAndSpacing(int fontSize, int lineSpacing) {
		this.setTextFontSize(fontSize);
		this.setTextLineSpacing(lineSpacing);
	}

	public void setTextFontSize(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setFontSize(value);
	}

	public void setTextLineSpacing(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setLineSpacing(value);
	}

	public void setTextIndents(int leftIndent, int rightIndent) {
		this.setTextLeftIndent(leftIndent);
		this.setTextRightIndent(rightIndent);
	}

	public void setTextLeftIndent(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setLeftIndent(value);
	}

	public void setTextRightIndent(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setRightIndent(value);
	}

	public void setTextTabStop(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTabStop(value);
	}

	public void setTextColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTextColor(value);
	}

	public void setTextUnderlined(boolean value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setUnderlined(value);
	}

	public void setTextTransparency(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTransparency(value);
	}

	public void setTextItalic(boolean value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setItalic(value);
	}

	/**
	 * Arguments go in the order top, bottom, left, right, which differs from the left-first order
	 * of the padding and margin setters.
	 */
	public void setTextBorderWidths(double top, double bottom, double left, double right) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTopWidth(top);
		textBox.setBottomWidth(bottom);
		textBox.setLeftWidth(left);
		textBox.setRightWidth(right);
	}

	public void setTextTopColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTopColor(value);
	}

	public void setTextBottomColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setBottomColor(value);
	}

	public void setTextLeftColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setLeftColor(value);
	}

	public void setTextRightColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setRightColor(value);
	}

	public void setTextBorderColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setBorderColor(value);
	}

	/**
	 * The double padding setters call setPadding*, while setTextLeftPadding and its siblings below
	 * take ints and call setLeftPadding and the like, which are separate TextBox methods.
	 */
	public void setTextPaddingLeft(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setPaddingLeft(value);
	}

	public void setTextPaddingRight(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setPaddingRight(value);
	}

	public void setTextPaddingBottom(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setPaddingBottom(value);
	}

	public void setTextPaddingTop(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setPaddingTop(value);
	}

	public void setTextMarginLeft(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setMarginLeft(value);
	}

	public void setTextMarginRight(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setMarginRight(value);
	}

	public void setTextMarginTop(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setMarginTop(value);
	}

	public void setTextMarginBottom(double value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setMarginBottom(value);
	}

	public void setTextWrapped(boolean value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setWrapped(value);
	}

	public void setTextHyperlinked(boolean value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setHyperlinked(value);
	}

	public void setTextSelected(boolean value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setSelected(value);
	}

	public void setTextLink(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setLink(value);
	}

	public void setTextFontName(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setFontName(value);
	}

	public void setTextTooltip(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTooltip(value);
	}

	public void setTextCaption(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setCaption(value);
	}

	public void setTextFontColor(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setFontColor(value);
	}

	public void setTextFontFamily(String value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setFontFamily(value);
	}

	/**
	 * Int padding, stored through setLeftPadding; this does not go through setTextPaddingLeft.
	 */
	public void setTextLeftPadding(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setLeftPadding(value);
	}

	public void setTextRightPadding(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setRightPadding(value);
	}

	public void setTextTopPadding(int value) {
		TextBox textBox = (TextBox) this.peekAt(0);
		textBox.setTopPadding(value);
	}

	/**
	 * Needs a TextBox on top. The SegmentList is pushed, so setSegmentCount and newTable act on it
	 * until it is popped.
	 */
	public void newHyperlink() {
		TextBox textBox = (TextBox) this.peekAt(0);
		SegmentList segments = textBox.createSegment();
		this.stack.push(segments);
	}

	/**
	 * Needs a TableCell on top, so it can only be used between newFrame and endFrame.
	 */
	public void newComment() {
		TableCell frame = (TableCell) this.peekAt(0);
		SegmentList segments = frame.createBorder();
		this.stack.push(segments);
	}

	/**
	 * Needs a SegmentList on top, pushed by newHyperlink or newComment.
	 */
	public void setSegmentCount(int value) {
		SegmentList segments = (SegmentList) this.peekAt(0);
		segments.setCount(value);
	}

	/**
	 * Appends a Segment to the SegmentList on top and pushes it. A full run is newHyperlink,
	 * newTable, setLabelText, then two pops to get back to the TextBox.
	 */
	public void newTable() {
		SegmentList segments = (SegmentList) this.peekAt(0);
		Segment label = segments.addSegment();
		this.stack.push(label);
	}

	public void setLabelText(String value) {
		Segment label = (Segment) this.peekAt(0);
		label.setText(value);
	}

	public void setLabelWidth(int value) {
		Segment label = (Segment) this.peekAt(0);
		label.setLabelWidth(value);
	}

	/**
	 * endGroup, endRow and endCell each pop one entry without checking its type, so the names do
	 * not enforce which object is removed; matching them to their opening calls is up to the
	 * caller.
	 */
	public void endGroup() {
		this.stack.pop();
	}

	public void endRow() {
		this.stack.pop();
	}

	public void endCell() {
		this.stack.pop();
	}

	/**
	 * Creates a Shape, as numbered element 5 on a locked sheet or through createShape otherwise,
	 * and pushes it.
	 */
	public void newPicture() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		Shape box = null;
		if (this.isEnabled()) {
			box = (Shape) factory.createElement(5);
		} else {
			box = factory.createShape();
		}
		this.stack.push(box);
	}

	/**
	 * Leaves the new Shape on top, so further setBox calls act on it.
	 */
	public void newBox(int height) {
		this.newPicture();
		this.setBoxHeight(height);
	}

	public void setBoxHeight(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setHeight(value);
	}

	/**
	 * Both setters read the top separately and hit the same Shape, since nothing is pushed between
	 * them.
	 */
	public void setBoxTypeAndLeft(int type, int left) {
		this.setBoxType(type);
		this.setBoxLeft(left);
	}

	public void setBoxType(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setShapeType(value);
	}

	public void setBoxLeft(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setLeft(value);
	}

	public void setBoxTopAndWidth(int top, int width) {
		this.setBoxTop(top);
		this.setBoxWidth(width);
	}

	public void setBoxTop(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setTop(value);
	}

	public void setBoxWidth(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setWidth(value);
	}

	public void setBoxFillColor(String value) {
		Shape box = (Shape) this.peekAt(0);
		box.setFillColor(value);
	}

	public void setBoxLineWidth(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setLineWidth(value);
	}

	public void setBoxLineStyle(int value) {
		Shape box = (Shape) this.peekAt(0);
		box.setLineStyle(value);
	}

	public void setBoxStrokeColor(String value) {
		Shape box = (Shape) this.peekAt(0);
		box.setStrokeColor(value);
	}

	/**
	 * Pops only the top; the sheet field still points at the group, so writeFile exports it
	 * afterwards.
	 */
	public void endSheet() {
		this.stack.pop();
	}

	/**
	 * Creates a LineStyle, as numbered element 6 on a locked sheet or through createCaption
	 * otherwise, and pushes it; endPage pops it.
	 */
	public void newPageSetup() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		LineStyle line = null;
		if (this.isEnabled()) {
			line = (LineStyle) factory.createElement(6);
		} else {
			line = factory.createCaption();
		}
		this.stack.push(line);
	}

	public void setLineStrokeWidth(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setStrokeWidth(value);
	}

	public void setLineX(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setX(value);
	}

	public void setLineY(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setY(value);
	}

	/**
	 * Sets width then height on the same LineStyle; nothing is pushed between the two calls.
	 */
	public void setLineSize(int width, int height) {
		this.setLineWidth(width);
		this.setLineHeight(height);
	}

	public void setLineWidth(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setWidth(value);
	}

	public void setLineHeight(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setHeight(value);
	}

	public void setLineColor(String value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setColor(value);
	}

	public void setLineDashed(boolean value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setDashed(value);
	}

	public void setLineCapStyle(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setCapStyle(value);
	}

	public void setLineOpacity(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setOpacity(value);
	}

	public void setLineLevel(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setLevel(value);
	}

	public void setLineRadius(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setRadius(value);
	}

	public void setLineSides(int value) {
		LineStyle line = (LineStyle) this.peekAt(0);
		line.setSides(value);
	}

	public void endPage() {
		this.stack.pop();
	}

	/**
	 * Creates a PaintStyle, as numbered element 3 on a locked sheet or through the factory's
	 * createSection otherwise, and pushes it; endPaint pops it.
	 */
	public void newPaint() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		PaintStyle paint = null;
		if (this.isEnabled()) {
			paint = (PaintStyle) factory.createElement(3);
		} else {
			paint = factory.createSection();
		}
		this.stack.push(paint);
	}

	public void setPaintAlpha(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setAlpha(value);
	}

	/**
	 * Width then height on the same PaintStyle; setPaintPosition below works the same way for x
	 * and y.
	 */
	public void setPaintSize(int width, int height) {
		this.setPaintWidth(width);
		this.setPaintHeight(height);
	}

	public void setPaintWidth(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setWidth(value);
	}

	public void setPaintHeight(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setHeight(value);
	}

	public void setPaintPosition(int x, int y) {
		this.setPaintX(x);
		this.setPaintY(y);
	}

	public void setPaintX(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setX(value);
	}

	public void setPaintY(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setY(value);
	}

	public void setPaintWeight(int value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setWeight(value);
	}

	public void setPaintVisible(boolean value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setVisible(value);
	}

	public void setPaintFillColor(String value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setFillColor(value);
	}

	public void setPaintStrokeColor(String value) {
		PaintStyle paint = (PaintStyle) this.peekAt(0);
		paint.setStrokeColor(value);
	}

	public void endPaint() {
		this.stack.pop();
	}

	/**
	 * Creates a TextStyle, as numbered element 4 on a locked sheet or through createTextStyle
	 * otherwise, and pushes it; endTextStyle pops it.
	 */
	public void newTextStyle() {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		TextStyle style = null;
		if (this.isEnabled()) {
			style = (TextStyle) factory.createElement(4);
		} else {
			style = factory.createTextStyle();
		}
		this.stack.push(style);
	}

	public void setTextStyleLineCount(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setLineCount(value);
	}

	/**
	 * Both setters act on the same TextStyle on top; setTextStyleAlignmentAndSpacing works the
	 * same way.
	 */
	public void setTextStyleFontAndWeight(int fontSize, int fontWeight) {
		this.setTextStyleFontSize(fontSize);
		this.setTextStyleFontWeight(fontWeight);
	}

	public void setTextStyleFontSize(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setFontSize(value);
	}

	public void setTextStyleFontWeight(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setFontWeight(value);
	}

	public void setTextStyleAlignmentAndSpacing(int alignment, int spacing) {
		this.setTextStyleAlignment(alignment);
		this.setTextStyleSpacing(spacing);
	}

	public void setTextStyleAlignment(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setAlignment(value);
	}

	public void setTextStyleSpacing(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setSpacing(value);
	}

	public void setTextStyleColumnCount(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setColumnCount(value);
	}

	public void setTextStyleBold(boolean value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setBold(value);
	}

	public void setTextStyleColor(String value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setColor(value);
	}

	public void setTextStyleBackground(String value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setBackground(value);
	}

	public void setTextStyleOpacity(int value) {
		TextStyle style = (TextStyle) this.peekAt(0);
		style.setOpacity(value);
	}

	public void endTextStyle() {
		this.stack.pop();
	}

	/**
	 * On a locked sheet, numbered element 9 is made and then given the seven values through
	 * setParams; otherwise the values go straight to createTable. Either way one ListBlock is
	 * pushed, and newFrame needs it on top.
	 */
	public void newListBlock(int first, int second, int third, int fourth, int fifth, int sixth, int seventh) {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		ListBlock list = null;
		if (this.isEnabled()) {
			list = (ListBlock) factory.createElement(9);
			list.setParams(first, second, third, fourth, fifth, sixth, seventh);
		} else {
			list = factory.createTable(first, second, third, fourth, fifth, sixth, seventh);
		}
		this.stack.push(list);
	}

	public void endListBlock() {
		this.stack.pop();
	}

	/**
	 * Needs the ListBlock on top. The TableCell is pushed, and between this and endFrame the
	 * setFrame methods and newComment act on it.
	 */
	public void newFrame(int first, int second, int third, int fourth, int fifth, int sixth) {
		ListBlock list = (ListBlock) this.peekAt(0);
		TableCell frame = list.createFrame(first, second, third, fourth, fifth, sixth);
		this.stack.push(frame);
	}

	public void setFrameName(String value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setName(value);
	}

	public void setFrameEnabled(boolean value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setEnabled(value);
	}

	public void setFramePinned(boolean value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setPinned(value);
	}

	public void setFrameTitle(String value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setTitle(value);
	}

	public void setFrameCaption(String value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setCaption(value);
	}

	public void setFrameNote(String value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setNote(value);
	}

	public void setFramePadding(int value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setPadding(value);
	}

	public void setFrameMargin(int value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setMargin(value);
	}

	public void setFrameLeft(double value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setLeft(value);
	}

	public void setFrameTop(double value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setTop(value);
	}

	public void setFrameRight(double value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setRight(value);
	}

	public void setFrameBottom(double value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setBottom(value);
	}

	public void setFrameWidth(int value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setWidth(value);
	}

	public void setFrameHeight(int value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setHeight(value);
	}

	public void setFrameSpacing(int value) {
		TableCell frame = (TableCell) this.peekAt(0);
		frame.setSpacing(value);
	}

	public void endFrame() {
		this.stack.pop();
	}

	/**
	 * On a locked sheet, numbered element 7 is filled through setImage and then handed to the
	 * factory's addElement, a step no other creator here takes. Otherwise createImage gets all
	 * nine values. Either way the Image is pushed, and endImage pops it.
	 */
	public void newImage(int first, int second, int third, int fourth, String text, byte[] data, boolean flag, int eighth, int ninth) {
		ElementFactory factory = (ElementFactory) this.peekAt(0);
		Image image = null;
		if (this.isEnabled()) {
			image = (Image) factory.createElement(7);
			image.setImage(first, second, third, fourth, text, data, flag, eighth, ninth);
			factory.addElement(image);
		} else {
			image = factory.createImage(first, second, third, fourth, text, data, flag, eighth, ninth);
		}
		this.stack.push(image);
	}

	public void setImageRotation(double value) {
		Image image = (Image) this.peekAt(0);
		image.setRotation(value);
	}

	public void setImageScaleX(double value) {
		Image image = (Image) this.peekAt(0);
		image.setScaleX(value);
	}

	public void setImageScaleY(double value) {
		Image image = (Image) this.peekAt(0);
		image.setScaleY(value);
	}

	public void setImageSkew(double value) {
		Image image = (Image) this.peekAt(0);
		image.setSkew(value);
	}

	public void setImageBold(boolean value) {
		Image image = (Image) this.peekAt(0);
		image.setBold(value);
	}

	public void endImage() {
		this.stack.pop();
	}

	/**
	 * Like endImage and endShapeBlock, this pops the top without checking that it is the matching
	 * entry.
	 */
	public void endPicture() {
		this.stack.pop();
	}

	public void endShapeBlock() {
		this.stack.pop();
	}

	/**
	 * Same as clear: the stack is emptied while the sheet and file name stay.
	 */
	public void reset() {
		this.clear();
	}

	/**
	 * Returns the sheet's locked flag, set by setVisible. Every element creator branches on it,
	 * and it needs a sheet from newSheet.
	 */
	public boolean isEnabled() {
		return this.sheet.isLocked();
	}

	/**
	 * Both coordinates go to the Image on top in one call.
	 */
	public void setImageOffset(int x, int y) {
		Image image = (Image) this.peekAt(0);
		image.setOffset(x, y);
	}

	public void setImageZOrder(int value) {
		Image image = (Image) this.peekAt(0);
		image.setZOrder(value);
	}

	public void setImageLocked(boolean value) {
		Image image = (Image) this.peekAt(0);
		image.setLocked(value);
	}

	public void setImageBorderColor(String value) {
		Image image = (Image) this.peekAt(0);
		image.setBorderColor(value);
	}

	public void setImageFillColor(String value) {
		Image image = (Image) this.peekAt(0);
		image.setFillColor(value);
	}

	public void setImageShadowColor(String value) {
		Image image = (Image) this.peekAt(0);
		image.setShadowColor(value);
	}

	public void setImageTextColor(String value) {
		Image image = (Image) this.peekAt(0);
		image.setTextColor(value);
	}

	public void setImageBorderWidth(double value) {
		Image image = (Image) this.peekAt(0);
		image.setBorderWidth(value);
	}

	public void setImageShadowWidth(double value) {
		Image image = (Image) this.peekAt(0);
		image.setShadowWidth(value);
	}

	public void setImageGap(double value) {
		Image image = (Image) this.peekAt(0);
		image.setGap(value);
	}

	public void setImagePadding(double value) {
		Image image = (Image) this.peekAt(0);
		image.setPadding(value);
	}

	public void setImageShadowed(boolean value) {
		Image image = (Image) this.peekAt(0);
		image.setShadowed(value);
	}

	public void setImageLink(String value) {
		Image image = (Image) this.peekAt(0);
		image.setLink(value);
	}

	public void setImageAltText(String value) {
		Image image = (Image) this.peekAt(0);
		image.setAltText(value);
	}

	public void setImageTooltip(String value) {
		Image image = (Image) this.peekAt(0);
		image.setTooltip(value);
	}

	public void setImageNotes(String value) {
		Image image = (Image) this.peekAt(0);
		image.setNotes(value);
	}
}
