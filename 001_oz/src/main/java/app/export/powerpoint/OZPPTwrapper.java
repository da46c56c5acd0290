/*
 * Wraps a POI HSLF slide show behind a shared singleton whose methods take and return plain Object
 * handles, casting each one back to the POI type it expects. A typical build order is
 * createSlideShow, setPageSize, addPicture for image data, createSlide, then create a text box,
 * auto shape, picture, line or table, set its bounds and style, and add it to the slide, with
 * writeTo last. Bounds arrive as a Rect or as x, y, width, height, and are divided by 1000 and
 * multiplied by 8 (576/72) before they reach the Escher anchor records. Library failures in
 * creation, picture adding and writing are rethrown as ReportableException.
 */
package app.export.powerpoint;

import common.io.vfs.VirtualFileOutputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Hashtable;

import app.core.OZ;
import app.core.DoublePoint;
import oz.client.Rect;
import oz.org.apache.poi.ddf.EscherChildAnchorRecord;
import oz.org.apache.poi.ddf.EscherClientAnchorRecord;
import oz.org.apache.poi.ddf.EscherContainerRecord;
import oz.org.apache.poi.ddf.EscherOptRecord;
import oz.org.apache.poi.ddf.EscherSpRecord;
import oz.org.apache.poi.ddf.EscherSpgrRecord;
import oz.org.apache.poi.hpsf.DocumentSummaryInformation;
import oz.org.apache.poi.hpsf.SummaryInformation;
import oz.org.apache.poi.hslf.HSLFSlideShow;
import oz.org.apache.poi.hslf.model.AutoShape;
import oz.org.apache.poi.hslf.model.Line;
import oz.org.apache.poi.hslf.model.Picture;
import oz.org.apache.poi.hslf.model.Shape;
import oz.org.apache.poi.hslf.model.ShapeGroup;
import oz.org.apache.poi.hslf.model.SimpleShape;
import oz.org.apache.poi.hslf.model.Slide;
import oz.org.apache.poi.hslf.model.TextBox;
import oz.org.apache.poi.hslf.usermodel.RichTextRun;
import oz.org.apache.poi.hslf.usermodel.SlideShow;
import oz.org.apache.poi.util.LittleEndian;
import oz.viewer.error.ReportableException;

public class OZPPTwrapper {
	/**
	 * One shared instance serves all callers; the class has no instance fields, so no per-document
	 * state is kept here.
	 */
	private static final OZPPTwrapper instance = new OZPPTwrapper();
	
	public static final OZPPTwrapper getInstance() {
		return instance;
	}
	
	private OZPPTwrapper() { }
	
	/**
	 * Passes left, bottom, right and top unchanged as the rectangle's x, y, width and height; the
	 * anchor code then adds x to width and y to height to get the far edges.
	 */
	public Rectangle2D.Double toRectangle(Rect r) {
		return new Rectangle2D.Double(r.left, r.bottom, r.right, r.top);
	}
	
	/// Powerpoint ->
	
	public Object createSlideShow() {
		// Starts from a new HSLF document and strips author, company, manager, dates, edit time,
		// print and revision fields from both property sets before wrapping it, so the written
		// file carries none of them; a set the library returns as null is skipped.
		try {
			HSLFSlideShow sShow = HSLFSlideShow.create();
	
			DocumentSummaryInformation dsi = sShow.getDocumentSummaryInformation();
			if( dsi != null ) {
				dsi.removeCompany();
				dsi.removeManager();
			}
	
			SummaryInformation si = sShow.getSummaryInformation();
			if( si != null ) {
				si.removeAuthor();
				si.removeLastAuthor();
				si.removeCreateDateTime();
				si.removeEditTime();
				si.removeLastSaveDateTime();
				si.removeLastPrinted();
				si.removeRevNumber();
			}
	
			return new SlideShow(sShow);
		}catch(Exception ex) {
			throw new ReportableException(ex);
		}
	}
	// Nothing to release.
	public void discard(Object slideShow) {
		slideShow = null;
	}

	
	/**
	 * Dimension.setSize(double, double) rounds each side up to a whole number, so a width of 720.2
	 * becomes 721.
	 */
	public void setPageSize(Object slideShow, DoublePoint pageSize) {
		Dimension size = new Dimension();
		size.setSize(pageSize.x, pageSize.y);
		((SlideShow)slideShow).setPageSize(size);
	}
	
	/**
	 * Every image is added with the fixed type 5; the returned index is what createPicture needs
	 * to place that image on a slide.
	 */
	public int addPicture(Object slideShow, byte[] data) {
		int type = 5;
		try {
			return ((SlideShow)slideShow).addPicture(data, type);
		} catch (IOException e) {
			throw new ReportableException(e);
		}
	}
	
	public Object createSlide(Object slideShow) {
		try {
			return ((SlideShow)slideShow).createSlide();
		}catch(Exception ex) {
			throw new ReportableException(ex);
		}
	}

	public void addShape(Object slide, Object shape) {
		((Slide)slide).addShape((Shape)shape);
	}
	
	public void setLineWidth(Object shape, double width) {
		((SimpleShape)shape).setLineWidth(width);
	}

	public void setLineColor(Object shape, int a, int b, int c) {
		((SimpleShape)shape).setLineColor(new Color(a, b, c));
	}
	
	/**
	 * Clamps the value to 0..65535 before writing Escher property 449 through setEscherOption: -5
	 * becomes 0 and 70000 becomes 65535.
	 */
	public void setLineColorValue(Object shape, int colorValue) {
		if(colorValue<0) colorValue = 0x0;
		if(colorValue>65535) colorValue = 0xFFFF;
		setEscherOption(shape, 449, colorValue);
	}
	
	public void setLineDashing(Object shape, int option) {
		((SimpleShape)shape).setLineDashing(option);
	}

	public void setLineStyle(Object shape, int option) {
		((SimpleShape)shape).setLineStyle(option);
	}

	/**
	 * new Color(int) reads only the low 24 bits as 0xRRGGBB at full opacity, so the top byte of
	 * optionValue has no effect and 0xFF0000 gives pure red.
	 */
	public void setFillColor(Object shape, int optionValue) {
		((SimpleShape)shape).setFillColor(new Color(optionValue));
	}

	public void setFillOpacity(Object shape, int optionValue) {
		// POI's SimpleShape has no fill-opacity setter: write property 386 (fill opacity) directly.
		setEscherOption(shape, 386, optionValue);
	}

	/**
	 * Works on any SimpleShape: finds the options record in the shape's container and sets the
	 * numbered property, narrowing the long to int so only its low 32 bits are kept; a handle of
	 * another type fails the cast with ClassCastException.
	 */
	public void setEscherOption(Object shape, int type, long optionValue) {
		SimpleShape canvas = (SimpleShape) shape;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)type, (int)optionValue );
	}
	
	/**
	 * Every text box made here starts with Escher property 191 set to 0x00020000 before it is
	 * returned.
	 */
	public Object createTextBox() {
		TextBox textShape = new TextBox();
		Shape.setEscherProperty((EscherOptRecord)Shape.getEscherChild( textShape
				.getSpContainer(), EscherOptRecord.RECORD_ID ), (short)191, 0x00020000 );
		return textShape;
	}
	// Nothing to release.
	public void discardText(Object textShape) {
		textShape = null;
	}
	
	/**
	 * Replaces all text in the box's run; the run-level style setters below then act on the last
	 * rich text run of the result.
	 */
	public void setText(Object textShape, String text) {
		((TextBox)textShape).getTextRun().setText(text);
	}
	
	/**
	 * Text boxes, auto shapes, pictures and lines all share this path: toRectangle and then
	 * setAnchor.
	 */
	public void setTextBounds(Object textShape, Rect bounds) {
		setAnchor((Shape) textShape, toRectangle(bounds));
	}

	/**
	 * Each run-level setter styles only the last entry of the rich text runs array, so earlier
	 * text keeps its style; if the array were empty, index -1 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setFontSize(Object textShape, int option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setFontSize(option);
	}

	public void setFontName(Object textShape, String option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setFontName(option);
	}

	public void setBold(Object textShape, boolean option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setBold(option);
	}

	public void setItalic(Object textShape, boolean option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setItalic(option);
	}

	public void setUnderlined(Object textShape, boolean option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setUnderlined(option);
	}

	public void setFontColor(Object textShape, int optionValue) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setFontColor(new Color(optionValue));
	}

	public void setAlignment(Object textShape, int option) {
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setAlignment(option);
	}

	/**
	 * Vertical alignment, margins and word wrap are set on the box itself and cover all its text,
	 * unlike the run-level setters above.
	 */
	public void setVerticalAlignment(Object textShape, int option) {
		((TextBox)textShape).setVerticalAlignment(option);
	}
	
	public void setMarginBottom(Object textShape, int optionValue) {
		((TextBox)textShape).setMarginBottom(optionValue);
	}

	public void setMarginLeft(Object textShape, int optionValue) {
		((TextBox)textShape).setMarginLeft(optionValue);
	}

	public void setMarginRight(Object textShape, int optionValue) {
		((TextBox)textShape).setMarginRight(optionValue);
	}

	public void setMarginTop(Object textShape, int optionValue) {
		((TextBox)textShape).setMarginTop(optionValue);
	}

	public void setWordWrap(Object textShape, int option) {
		((TextBox)textShape).setWordWrap(option);
	}

	public Object createAutoShape(int type) {
		return new AutoShape(type);
	}
	// Nothing to release.
	public void discardAutoShape(Object autoShape) {
		autoShape = null;
	}

	public void setAutoShapeBounds(Object autoShape, Rect bounds) {
		setAnchor((Shape) autoShape, toRectangle(bounds));
	}
	
	public void setAutoShapeFillColor(Object autoShape, int r, int g, int b){
		((AutoShape) autoShape).setFillColor(new Color(r,g,b));
	}
	
	/**
	 * The id is the index returned by addPicture, tying the new shape to image data already stored
	 * in the slide show.
	 */
	public Object createPicture(int id) {
		return new Picture(id);
	}
	// Nothing to release.
	public void discardPicture(Object image) {
		image = null;
	}
	
	public void setPictureBounds(Object image, Rect bounds) {
		setAnchor((Shape) image, toRectangle(bounds));
	}
	
	/**
	 * This method and the four crop setters each write one Escher property (263, 258, 256, 259,
	 * 257) on the picture's options record, the same steps as setEscherOption but limited to
	 * Picture handles.
	 */
	public void setPictureOption(Object image, int optionValue) {
		Picture canvas = (Picture) image;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)263, optionValue );
	}
	
	public void setCropLeft(Object image, int optionValue) {
		Picture canvas = (Picture) image;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)258, optionValue );		
	}
	
	public void setCropTop(Object image, int optionValue) {
		Picture canvas = (Picture) image;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)256, optionValue );
	}
	
	public void setCropRight(Object image, int optionValue) {
		Picture canvas = (Picture) image;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)259, optionValue );
	}
	
	public void setCropBottom(Object image, int optionValue) {
		Picture canvas = (Picture) image;
		EscherContainerRecord spContainer = canvas.getSpContainer();
		EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild( spContainer, EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( opt, (short)257, optionValue );
	}	
	
	public Object createLine() {
		return new Line();
	}
	// Nothing to release.
	public void discardLine(Object line) {
		line = null;
	}
	
	public void setLineBounds(Object line, Rect bounds) {
		setAnchor((Shape)line, toRectangle(bounds));
	}
	
	/**
	 * Picks the anchor record by bit 2 of the shape record's flags; each coordinate is multiplied
	 * by 576/72, divided by 1000 and then rounded, so x = 72000 gives 576.
	 */
	private void setAnchor(Shape shape, Rectangle2D.Double newAnchor) {
		EscherContainerRecord spContainer = shape.getSpContainer();
		EscherSpRecord so = shape.getSpContainer().getChildById( EscherSpRecord.RECORD_ID );
		
		if( ( ( so.getFlags() & 2 ) != 0 ) ) {
			// shape is a child of a group
			EscherChildAnchorRecord a = (EscherChildAnchorRecord) Shape.getEscherChild( spContainer, EscherChildAnchorRecord.RECORD_ID );
			// Child anchors take int fields: dx1 and dy1 get the left and top edges, dx2 and dy2
			// the right and bottom, each found as x or y plus width or height.
			a.setDx1( (int)OZ.roundToLong( newAnchor.x * 576.0 / 72 / 1000) );
			a.setDy1( (int)OZ.roundToLong( newAnchor.y * 576.0 / 72 / 1000) );
			a.setDx2( (int)OZ.roundToLong( ( newAnchor.width + newAnchor.x ) * 576.0 / 72 / 1000) );
			a.setDy2( (int)OZ.roundToLong( ( newAnchor.height + newAnchor.y ) * 576.0 / 72 / 1000) );
		} else {
			EscherClientAnchorRecord a =  (EscherClientAnchorRecord) Shape.getEscherChild( spContainer, EscherClientAnchorRecord.RECORD_ID );
			// In the client anchor the flag, col1, dx1 and row1 fields receive top, left, right
			// and bottom in that order; the short cast keeps 16 bits, so 4,500,000 scales to 36000
			// and is stored as -29536.
			a.setFlag( (short)OZ.roundToLong( newAnchor.y * 576.0 / 72 / 1000) );
			a.setCol1( (short)OZ.roundToLong( newAnchor.x * 576.0 / 72 / 1000) );
			a.setDx1( (short)OZ.roundToLong( ( newAnchor.width + newAnchor.x ) * 576.0 / 72 / 1000) );
			a.setRow1( (short)OZ.roundToLong( ( newAnchor.height + newAnchor.y ) * 576.0 / 72 / 1000) );
		}
	}
	
	/**
	 * Writes the bounds into the group's own container, its first child record: the client anchor
	 * as in setAnchor, and the group rectangle that the children's anchors sit in.
	 */
	private void setGroupAnchor(ShapeGroup tableShape, Rectangle2D.Double bounds) {

		EscherContainerRecord groupContainer = (EscherContainerRecord) (tableShape.getSpContainer().getChildRecords().get( 0 ));
		EscherClientAnchorRecord a = (EscherClientAnchorRecord) Shape.getEscherChild( groupContainer, EscherClientAnchorRecord.RECORD_ID );
		// The anchor is refilled from a zeroed 16-byte buffer whose header declares 8 remaining
		// bytes, so its four fields start at zero before the setters below.
		byte [] data = new byte[16];
		LittleEndian.putUShort( data, 0, 0 );
		LittleEndian.putUShort( data, 2, (short) 0 );
		LittleEndian.putInt( data, 4, 8 );
		a.fillFields( data, 0, null );

		a.setFlag( (short)OZ.roundToLong( bounds.y * 576.0 / 72 / 1000 ) );
		a.setCol1( (short)OZ.roundToLong( bounds.x *  576.0 / 72 / 1000) );
		a.setDx1( (short)OZ.roundToLong( ( bounds.width + bounds.x ) * 576.0 / 72 / 1000) );
		a.setRow1( (short)OZ.roundToLong( ( bounds.height + bounds.y ) * 576.0 / 72 / 1000) );
		// Same scaling and rounding as the anchor above, but the group rectangle takes int fields,
		// so large values are not cut to 16 bits.
		EscherSpgrRecord r = (EscherSpgrRecord) Shape.getEscherChild( groupContainer, EscherSpgrRecord.RECORD_ID );
		r.setRectX1( (int)OZ.roundToLong( bounds.x * 576.0 / 72 / 1000) );
		r.setRectY1( (int)OZ.roundToLong( bounds.y * 576.0 / 72 / 1000) );
		r.setRectX2( (int)OZ.roundToLong( ( bounds.x + bounds.width ) * 576.0 / 72 / 1000) );
		r.setRectY2( (int)OZ.roundToLong( ( bounds.y + bounds.height ) * 576.0 / 72 / 1000) );
	}

	/**
	 * Writes the whole slide show to the virtual file named by name, handing dependencies to the
	 * stream; any Throwable while opening or writing becomes ReportableException, and the stream
	 * is closed afterwards with close errors ignored.
	 */
	public void writeTo(Object slideShow, String name, Hashtable dependencies) {
		VirtualFileOutputStream out = null;
		try {
			out = new VirtualFileOutputStream(name, dependencies);
			((SlideShow)slideShow).write(out);
		} catch(Throwable ex) {
			throw new ReportableException(ex);
		}finally {
			try{if(out != null) out.close(); } catch(IOException ex){}
		}
	}
	
	/// Table ->
	
	public Object createTable(int maxXidx, double[] rowHeights, int columnno)
	{
		// The table keeps a reference to this wrapper; its constructor shows how maxXidx,
		// rowHeights and columnno are used.
		return new OZ_Table(this, maxXidx, rowHeights, columnno);
	}
	// Nothing to release.
	public void discardTable(Object table)
	{
		table = null;
	}

	public Object getTableCell(Object table, int position)
	{
		// position indexes the cell array sized by columnno, so valid values run from 0 to
		// columnno - 1.
		return ((OZ_Table) table).getCell(position);
	}

	public void setTableBounds(Object table, double x, double y, double width, double height)
	{
		Rect newAnchor = new Rect( x, y, x + width, y + height );
		Rectangle2D.Double newAnchor2D = toRectangle(newAnchor);
		OZ_Table tableShape = (OZ_Table) table;
		// setGroupAnchor runs first, then the lines below refill the same anchor and overwrite
		// both records with a coarser rounding: divide by 1000, round, then multiply by 8, so each
		// value ends as a multiple of 8. For an x of 72499, setGroupAnchor writes round(579.992) =
		// 580, and the code below replaces it with round(72.499) * 8 = 576.
		setGroupAnchor((OZ_Table)table, toRectangle(newAnchor));
		EscherContainerRecord groupContainer = (EscherContainerRecord) (tableShape.getSpContainer().getChildRecords().get( 0 ));
		EscherClientAnchorRecord a = (EscherClientAnchorRecord) Shape.getEscherChild( groupContainer, EscherClientAnchorRecord.RECORD_ID );
		byte [] data = new byte[16];
		LittleEndian.putUShort( data, 0, 0 );
		LittleEndian.putUShort( data, 2, (short) 0 );
		LittleEndian.putInt( data, 4, 8 );
		a.fillFields( data, 0, null );

		a.setFlag( (short)(OZ.roundToLong( newAnchor2D.y / 1000 ) * 8l) );
		a.setCol1( (short)(OZ.roundToLong( newAnchor2D.x / 1000 ) * 8l) );
		a.setDx1( (short)(OZ.roundToLong( ( newAnchor2D.width + newAnchor2D.x ) / 1000 ) * 8l) );
		a.setRow1( (short)(OZ.roundToLong( ( newAnchor2D.height + newAnchor2D.y ) / 1000 ) * 8l) );
		EscherSpgrRecord r = (EscherSpgrRecord) Shape.getEscherChild( groupContainer, EscherSpgrRecord.RECORD_ID);
		r.setRectX1( (int)OZ.roundToLong( newAnchor2D.x / 1000 ) * 8 );
		r.setRectY1( (int)OZ.roundToLong( newAnchor2D.y / 1000 ) * 8 );
		r.setRectX2( (int)OZ.roundToLong( ( newAnchor2D.x + newAnchor2D.width ) / 1000 ) * 8 );
		r.setRectY2( (int)OZ.roundToLong( ( newAnchor2D.y + newAnchor2D.height ) / 1000 ) * 8 );
	}

	/**
	 * Applies the setTableBounds scaling (divide by 1000, round, multiply by 8) to a single shape,
	 * choosing the child or client anchor by flag bit 2 as setAnchor does; no group rectangle is
	 * written.
	 */
	public void setShapeBounds(Object autoShape, double x, double y, double width, double height)
	{
		Rect newAnchor = new Rect( x, y, x + width, y + height );
		Rectangle2D.Double newAnchor2D = toRectangle(newAnchor);
		Shape shape = (Shape) autoShape;
		EscherContainerRecord spContainer = shape.getSpContainer();
		EscherSpRecord so = shape.getSpContainer().getChildById( EscherSpRecord.RECORD_ID );

		if( ( ( so.getFlags() & 2 ) != 0 ) ) {
			// shape is a child of a group
			EscherChildAnchorRecord a = (EscherChildAnchorRecord) Shape.getEscherChild( spContainer, EscherChildAnchorRecord.RECORD_ID );
			a.setDx1( ((int)OZ.roundToLong( newAnchor2D.x / 1000 )) * 8 );
			a.setDy1( ((int)OZ.roundToLong( newAnchor2D.y / 1000 )) * 8 );
			a.setDx2( ((int)OZ.roundToLong( ( newAnchor2D.width + newAnchor2D.x ) / 1000)) * 8);
			a.setDy2( ((int)OZ.roundToLong( ( newAnchor2D.height + newAnchor2D.y ) / 1000 )) * 8 );
		} else {
			EscherClientAnchorRecord a = (EscherClientAnchorRecord) Shape.getEscherChild( spContainer, EscherClientAnchorRecord.RECORD_ID );
			a.setFlag((short)(OZ.roundToLong( newAnchor2D.y / 1000 ) * 8l) );
			a.setCol1((short)(OZ.roundToLong( newAnchor2D.x / 1000 ) * 8l) );
			a.setDx1((short)(OZ.roundToLong( ( newAnchor2D.width + newAnchor2D.x ) / 1000 ) * 8l) );
			a.setRow1((short)(OZ.roundToLong( ( newAnchor2D.height + newAnchor2D.y ) / 1000 ) * 8l) );
		}
	}

	/**
	 * Adds to the end of the run instead of replacing it, so run-level setters called next style
	 * the text at the end.
	 */
	public void appendText(Object textShape, String text)
	{
		((TextBox)textShape).getTextRun().appendText(text);
	}

	/**
	 * Sets the character property named "offset" on the last rich text run only.
	 */
	public void setCharOffset(Object textShape, int option)
	{
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		richTextRuns[richTextRuns.length-1].setCharTextPropVal("offset", option);
	}

	public void setLineSpacing(Object textShape, double option)
	{
		RichTextRun[] richTextRuns = ((TextBox)textShape).getTextRun().getRichTextRuns();
		// The spacing is multiplied by 8 (576/72), rounded and negated before it is stored as
		// "linespacing": 12 gives -96.
		int val = -(int)OZ.roundToLong( (option * 576.0 /72));
		richTextRuns[richTextRuns.length-1].setParaTextPropVal("linespacing", val);
	}
	
	/**
	 * Adds a shape straight to the table group, next to the cells and borders that afterInsert
	 * adds.
	 */
	public void addTableShape(Object table, Object cell) {
		((OZ_Table) table).addShape((Shape) cell);
	}
	
	/**
	 * The line is created with the table as its parent group and four Escher line properties get
	 * fixed values; it is not added to the table here, so the caller must still place and add it.
	 */
	public Object createTableBorderLine(Object table) {
		OZ_Table tableShape = (OZ_Table) table;
		Line line = new Line( tableShape );
		EscherOptRecord options = (EscherOptRecord)Shape.getEscherChild( line.getSpContainer(), EscherOptRecord.RECORD_ID );
		Shape.setEscherProperty( options, (short)0x0144, 0xFFFFFFFF );
		Shape.setEscherProperty( options, (short)0x017F, 0xFFFFFFFF );
		Shape.setEscherProperty( options, (short)0x023F, 0x00020000 );
		Shape.setEscherProperty( options, (short)0x02BF, 0x00080000 );
		
		return line;
	}
}
