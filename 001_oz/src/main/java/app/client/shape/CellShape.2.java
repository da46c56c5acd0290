package app.client.shape;

import common.error.RenderException;
import app.core.BarcodeException;
import app.core.Brush;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StrokedColor;
import oz.barcode.BarcodeEncoder;
import oz.barcode.BarcodeFactory;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.ExportCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.canvas.PagedCanvas;
import oz.client.data.SortableDataSet;
import game.client.util.AxisLabelPainter;
import game.client.util.PlainTextPainter;
import game.client.util.ShapeTextLayout;
import oz.export.pdf.FontKey;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;

/**
 * Cell shape that picks its drawing routine from getKind(); renderCache holds a per-kind object
 * (encoder, component, layout or image), so the cast used on it must match the current kind.
 */
public class CellShape extends ShapeEntry{


public int dataSourceIndex;

public SortableDataSet container;

/**
 * render this cell to target canvas, at its preset bounds plus the given point (x,y)
 */
public void paint(BaseCanvas dc, double x, double y) {

	// Event scripts 2229769 and 2229770 bracket the drawing; a registered but empty script is
	// skipped, so only non-empty scripts fire before and after the kind-specific painting.
	if (eventScripts.has(2229769)) {
		if (eventScripts.get(2229769).length() != 0) {
			fireEvent (2229769, dc, x, y);
		}
	}

	// draw by kind
	switch (getKind()) {
  	// Kinds not listed here (6, 12 and above, or 0) draw nothing, but the before and after events
  	// still fire.
  	case 1:
	{
		Rect r = getBounds();
		drawBlended (dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
  	case 2:
	{
		// Kind 2 takes its insets from getEmptyBounds, not getBounds like kinds 1 and 8.
		Rect r = getEmptyBounds();
		drawImageFitted(dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
  	case 3:
  		drawTextBlock (dc, x, y);
  		break;
  	case 4: drawSimpleText (dc, x, y); break;
    case 5: drawComponent(dc, x, y); break;
    case 7: drawImage(dc, x, y); break;
    case 8:
    {
		Rect r = getBounds();
		drawCellContent(dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
    case 9: drawPlainShape(dc,x,y); break;
    case 10: drawCachedImage(dc,x,y); break;
    case 11: drawPicture(dc,x,y,true); break;
	}

	// Fired after the kind switch, so the script sees the canvas state the draw routine left
	// behind.
	if (eventScripts.has(2229770)) {
		if (eventScripts.get(2229770).length() != 0) {
			fireEvent (2229770, dc, x, y);
		}
	}

}


// -----------------------------------------
// DRAWING METHODS, ONE FOR EACH SHAPE PART


/**
 * render cell as a barcode. x and y are the top left coords;
 * supports rotation
 */
private void drawTextBlock(BaseCanvas dc, double x, double y) {

	// Read before the encoder is built and used later to skip both the overflow fence and the
	// alignment shift.
	boolean quiet = hasQuietZones();

	Object cache = renderCache;
	// The cast assumes renderCache was filled by this kind; a cache left from another kind would
	// throw here.
	BarcodeEncoder enc = (BarcodeEncoder)cache;

	// if the cached encoder is null, then create a new one
	if (enc == null) {
		// The new encoder, even null, is stored in renderCache, so a failed create is retried on
		// every paint.
		enc = BarcodeFactory.create (getBarcodeType());
		renderCache = enc;
		if (enc == null) return;

		// Setup errors are swallowed; the encoder stays cached with whatever settings were applied
		// before the failure, and is not rebuilt later.
		try {
				enc.setPadding(getPadding());
				enc.setCounts(getCounts());
				enc.setQuietZones(hasQuietZones());
				// Empty caption leaves the encoder without data, which later shows up as an empty
				// getText().
				if (captionText.length() != 0) {
					enc.setData(captionText);
				}
		}
		catch (Error e) { /* ignore */ }
	}

    // Style, line height and color are saved here and must be restored on every return path below;
    // each early return repeats the three restores.
    FontSpec tmp = dc.setStyle(getFontSpec());
    int line = dc.getLineHeight();
    int color = dc.colorWithAlpha (getForeground(), getAlpha());
    dc.setLineHeight (getLineSpacing());
    double margin = getMarginLeft2();

	// start with bounds
    Rect bounds = new Rect (x, y, x+getCellWidth(), y+getCellHeight());
    int rotate = getRotationDegrees();

	// adjust for margins
	if (rotate == 0)
	{
		bounds.left += margin;
		bounds.right -= margin;
	}
	else
    {
		bounds.top += margin;
		bounds.bottom -= margin;
    }

	double lheight = dc.getLineHeightValue();
	// The label drawn above or below the barcode comes from getFontName().
	String label = getFontName();

    // draw label
    if (!OZ.isNullOrEmpty(label) && getLabelPosition() != 0)
	{
        double strlen = dc.measureString(label);
        double labelHeight = lheight + getSpacing();

		// adjust draw position (baseline)
		double yd = bounds.top;
		double xd = bounds.left;
        switch (getLabelPosition())
	        {
        	// Label on top, unrotated: yd moves to the baseline (top plus ascent) and the whole
        	// box shifts down by the label height, keeping its size.
        	case 1: // top
            	if (rotate == 0) {
                	yd += dc.getAscent();
                	bounds.top += labelHeight;
                	bounds.bottom += labelHeight;
            	}
            	else if (rotate == 90) {
                	xd = bounds.right;
                	bounds.right -= labelHeight;
            	}
            	else if (rotate == 270) {
                	bounds.left += labelHeight;
            	}
				break;
        	case 2: // bottom
            	if (rotate == 0) {
                	// Bottom label baseline is the bottom of the box less the descent, e.g. height
                	// 50 and descent 4 puts it 46 below the top.
                	yd += bounds.getHeight()-dc.getDescent2();
            	}
            	else if (rotate == 90) {
                	bounds.left += labelHeight;
                	xd = bounds.left + dc.getDescent2();
            	}
            	else if (rotate == 270) {
                	bounds.right -= labelHeight;
                	xd = bounds.right;
            	}
				break;
        	}

        // horizontal drawing
        if (rotate == 0) {
            // Label is centered: box 100 wide and label 40 long starts 30 in from the left. Only
            // the unrotated case then trims the bottom by the label height.
            dc.drawTextLayout(bounds.left + (bounds.getWidth() - strlen)/2,
								yd,
								label,
								0,
								1,
								false,
								0,
								0);
            bounds.bottom -= labelHeight;
        }
        else if (rotate == 90)
        {
            dc.drawTextLayout(xd,
							 yd + (bounds.getHeight() - strlen)/2.0,
							 label,
							 0,
							 4,
							 false,
							 0,
							 0);
        }
        else if (rotate == 270)
        {
			// At 270 the label string is reversed surrogate-aware, so pairs stay intact while the
			// orientation reverses the character order.
			dc.drawTextLayout(xd,
							 yd + (bounds.getHeight() - strlen)/2.0,
							 OZ.reverseSurrogateAware(label),
							 0,
							 5,
							 false,
							 0,
							 0);
        }
    }

	// text not set, draw area fence or box
	if (captionText.equals(""))
	{
		if ((getFlags() & 4) != 0)
		{
			StrokedColor pen = dc.createStrokeNoShadow (1, getForeground());
			Brush br = dc.swapBrush (null);
			StrokedColor origPen = dc.swapStroke(pen);
			dc.clipRect (bounds.left, bounds.top, bounds.right, bounds.bottom);
			dc.swapBrush (br);
			dc.swapStroke (origPen);
		}

		dc.setColor (color);
        dc.setLineHeight (line);
        dc.setStyle (tmp);
		return;
	}

	// else, barcode is set
    Dimensions boxSize = new Dimensions();
	// measureTextBox gives the natural barcode length; a non-positive bar width instead makes the
	// barcode fill the cell's length for the rotation.
	measureTextBox (boxSize, enc);
	if (getBarWidth() <= 0)
	{
		if (rotate == 0) boxSize.width = getCellWidth();
		else boxSize.width = getCellHeight();
	}
	// Margins are removed from both ends, e.g. width 120 with margin 5 leaves 110.
	boxSize.width -= margin * 2;

	// if the barcode is wider than the box, then fence off and exit
	if (!quiet && rotate == 0 && bounds.getWidth() + 1 < boxSize.width || rotate != 0 && bounds.getHeight() + 1 < boxSize.width)
	{
		// draw a fence around the barcode area
        double midY = (bounds.top + bounds.bottom)/2;
		// Flag bit 2 draws a double-headed arrow across the middle of the box to mark the
		// overflow.
		if ((getFlags() & 2) != 0)
		{
			StrokedColor pen = dc.createStrokeNoShadow (1, getForeground());
			Brush br = dc.swapBrush (null);
			StrokedColor origPen = dc.swapStroke(pen);
			dc.clipRect (bounds.left, bounds.top, bounds.right, bounds.bottom);

			// saveState and restoreState bracket the arrow path so it does not leak into later
			// drawing.
			dc.saveState();
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.right, midY);
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.left+5, midY-5);
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.left+5, midY+5);
            dc.moveTo (bounds.right, midY);
            dc.lineTo (bounds.right-5, midY-5);
            dc.moveTo (bounds.right, midY);
            dc.lineTo (bounds.right-5, midY+5);
            dc.restoreState();

			dc.swapBrush (br);
			dc.swapStroke (origPen);
		}
		dc.setColor (color);
		dc.setLineHeight (line);
		dc.setStyle (tmp);
		return;
    }

    // else, just shrink it bounds down to the width of the barcode
    if (!quiet) {
        switch (getBarcodeAlignment())
        {
        // Case 1 centers: box 100 wide and barcode 60 trims 20 from each side.
        case 1:
        	// horizontal text: move left and right
        	if (rotate == 0)
        	{
				double shift = (bounds.getWidth() - boxSize.width)/2;
                bounds.left += shift;
                bounds.right -= shift;
			}
			else // vertical text: move top and bottom
			{
				double shift = (bounds.getHeight() - boxSize.width)/2;
				bounds.top += shift;
				bounds.bottom -= shift;
			}
            break;

        // Case 2 moves the left edge by the full slack but also pulls the right edge in by the
        // same amount, so the box shrinks by twice the slack (100 and 60 give a width of 20).
        case 2:
        	// horizontal text: move left and right
        	if (rotate == 0)
        	{
				double shift = bounds.getWidth() - boxSize.width;
                bounds.left += shift;
                bounds.right -= shift;
			}
			else // vertical text: move top and bottom
			{
				double shift = bounds.getHeight() - boxSize.width;
				bounds.top += shift;
				bounds.bottom -= shift;

			}
            break;
        }
	}

	// reset draw start position
	double xd = bounds.left;
	double yd = bounds.top;

	// Rotated start points: at 90 the origin steps one line height right of the left edge; at 270
	// drawing starts from the bottom right corner.
	if (rotate == 90)
	{
		yd = bounds.top;
		xd = bounds.left + dc.getLineHeightValue();
	}
	else if (rotate == 270)
	{
		xd = bounds.right;
		yd = bounds.bottom;
	}

    // save original bounds
    Rect orig = new Rect (bounds);
    double lineHeight = lheight + getTextSpacing();

	// add space for the text line
	switch (getTextPosition())
    {
    // Position 0 reserves no text line; lineHeight 0 tells the painters there is no text row.
    case 0:
    	// don't reserve a line
    	lineHeight = 0;
 		break;

    // Text above: the barcode shifts away by one line so its size is unchanged and the text fits
    // in the freed row.
    case 1:
    	// horizontal text
    	if (rotate == 0)
    	{
			bounds.top += lineHeight;
 		 	bounds.bottom += lineHeight;

			// put space *above* text
			yd += dc.getAscent();
		}
        else if (rotate == 90)
        {
			xd = bounds.right;
			bounds.left -= lineHeight;
			bounds.right -= lineHeight;
         }
         else if (rotate == 270)
         {
			xd = bounds.left;
			bounds.left += lineHeight;
			bounds.right += lineHeight;
          }
          break;

    // Text below: only the baseline moves; at 90 nothing changes here.
    case 2:
    	// horizontal text
	    if (rotate == 0)
	    {
			yd=bounds.bottom-dc.getDescent2();
		}
		else if (rotate == 270)
		{
			xd = bounds.right - dc.getLineHeightValue();
		}
        break;
    }

	// no barcode text: optionally draw an empty box
	if (enc.getText().equals(""))
	{
		// Flag bit 1 draws an empty box when the encoder has no text.
		if ((getFlags() & 1) != 0)
		{
			AxisLabelPainter.drawBox (dc, this, orig);
		}
	}
    else if (rotate == 0)
    {
    	AxisLabelPainter.paintHorizontalText (dc, this, enc, x, y, bounds, boxSize.width, xd, yd, lineHeight);
    }
    else
    {
    	AxisLabelPainter.paintVerticalText (dc, this, enc, x, y, bounds, boxSize.width, xd, yd, lineHeight);
    }

	//reset graphics
	dc.setColor (color);
	dc.setLineHeight (line);
	dc.setStyle (tmp);

}

/**
 * Estimates barcode size: length is both margins plus bar modules times bar width; height starts
 * at 60 plus any text and label spacing.
 */
private void measureTextBox (Dimensions size, BarcodeEncoder enc) {

	// estimate box size
	size.width = getMarginLeft2() * 2;
	size.height = 60;

	String text = enc.getText();
	if (text.length() > 0) {
		// Spaced encoders sum one pattern per character; others use the single full pattern at
		// index -1. E.g. 3 characters of 11 modules each at bar width 2 add 66.
		if (enc.isSpaced())
		{
			int sum = 0;
			int len = text.length();
			for (int i=0; i<len; i++)
			{
				sum += enc.getPatternString(i).length();
			}
			size.width += sum * getBarWidth();
		}
		else
		{
			int len = enc.getPatternString(-1).length();
			size.width += len * getBarWidth();
		}
	}
	else {
		// allow space
		size.width += 20;
	}

	// add space for the text line
	if (getTextSpacing() > 0) {
		// Spacing counts only when the matching text or label is actually placed.
		if (getTextPosition() != 0) {
			size.height += getTextSpacing();
		}
	}
	if (getSpacing() > 0) {
		if (getLabelPosition() != 0) {
			size.height += getSpacing();
		}
	}
}

/// draw a label using a simple text formatter
//
private void drawSimpleText (BaseCanvas dc, double x, double y)
{
    FontSpec tmp = dc.setStyle(getFontSpec());
    int line = dc.getLineHeight();
    int color = dc.colorWithAlpha (getForeground(), getAlpha());
    dc.setLineHeight (getLineSpacing());

	// start with the cell bounds minus the indent
    double indent = getTextIndent();
    Rect bounds = new Rect (x, y, x+getCellWidth(), y+getCellHeight());
    bounds.left += indent;
    bounds.right -= indent;

    double lheight = dc.getLineHeightValue();
    String label = getLabelText();
    int align = getLabelAlignment();

    // draw label
    if (!OZ.isNullOrEmpty(label) && align != 0)
    {
        double strlen = dc.measureString(label);
        double labelHeight = lheight + getLabelGap();

		// adjust draw position (baseline)
		double yd = bounds.top;
       	switch (align)
	    {
	    case 1:
	    	// Only alignments 1 and 2 reserve space; other non-zero values draw the label at the
	    	// top without shrinking the box.
	    	bounds.top += labelHeight;
	  		break;

	    case 2:
			yd += bounds.getHeight()-dc.getDescent2();
	        bounds.bottom -= labelHeight;
	        break;
	    }

		// center the label horizontally
		double dx = (bounds.getWidth() - strlen)/2;
        dc.drawTextLayout(bounds.left + dx,
							yd,
							label,
							0,
							1,
							false,
							0,
							0);
    }

    // text not set, draw area fence
	if (captionText.equals(""))
	{
		StrokedColor pen = dc.createStrokeNoShadow (1, getForeground());
		Brush br = dc.swapBrush (null);
		StrokedColor origPen = dc.swapStroke(pen);
		dc.clipRect (bounds.left, bounds.top, bounds.right, bounds.bottom);
		dc.swapBrush (br);
		dc.swapStroke (origPen);

		dc.setColor (color);
        dc.setLineHeight (line);
        dc.setStyle (tmp);
		return;
	}

	// else, text is set
    PlainTextPainter render = new PlainTextPainter();
	render.draw(dc, bounds.left, bounds.top, this);

	//reset graphics
	dc.setColor (color);
    dc.setLineHeight (line);
	dc.setStyle(tmp);

}

/**
 * paint image (assumes fixed sized area)
 */
protected void drawImageFitted (BaseCanvas dc, double
x, double y, double x1, double y1, double x2, double y2, boolean fitToCell)
{
	// Empty caption draws the unselected look only for shape type 91; other types draw nothing.
	if (captionText.length() == 0)
	{
		if (getShapeType() == 91) drawUnselected (dc, x, y);
		return;
	}

	// get the image source and its dpi
	DataUri db = new DataUri (captionText);
	String original = db.getDataOrDefault (captionText);
	double imageDPI = db.dpi;

	ImageTask iter = Editor.document.imageCache.load (original, isBackgroundLoad(), getImageLoadMode(), getImageOwner());
	// A null task is only handled for type 91; other types continue and, if the DPI branch is
	// taken, call methods on null.
	if (iter == null && getShapeType() == 91) {
		drawUnselected (dc, x, y);
		return;
	}

	// if image won't load
	if (getShapeType() == 91 && iter.loadImage (dc.getTextPath()) == null) {
		drawUnselected (dc, x,y);
		return;
	}

	Object canvas = null;
	double rotation = getRotation();
	// A painter is created only for images without a DPI; drawExtra finishes it at the end, even
	// after a render error.
	if (imageDPI == 0 && (isVisible2() || rotation >= 0))
	{
		canvas = createPainter(dc, x + x1, y + y1);
	}

	boolean visible = false;

	try
	{
		// image with a dpi: draw it at its natural size
		if (imageDPI > 0)
		{
			double width = x+x1;
			double height = y+y1;
			double extentx = getCellWidth()-x1-x2;
			double extenty = getCellHeight()-y1-y2;
			double ecxDegrees = 0;
			double ptx = 0;
			double pty = 0;
			int alignment = getImageAlignment();

			// compute original size...
			if (iter.getImageData() != null)
			{
				// compute default image size
				double xdim = iter.getImageData().getWidth()/imageDPI * 72;
				double ydim = iter.getImageData().getHeight()/imageDPI * 72;

				// modify position based on image size vs. cell
				int x3 = (int)(extentx/2-xdim/2);
				int y3 = (int)(extenty/2-ydim/2);

				// adjust alignment based on user setting
				if (alignment==8)
					y3 = 0;
				else if (alignment==9)
					{y3 = 0; x3 = (int)(extentx-xdim);}
				else if (alignment==10)
					x3 = 0;
				else if (alignment==11)
					x3 = (int)(extentx-xdim);
				else if (alignment==12)
					{x3 = 0; y3 = (int)(extenty-ydim);}
				else if (alignment==13)
					y3 = (int)(extenty-ydim);
				else if (alignment==14)
					{x3= (int)(extentx-xdim); y3 = (int)(extenty-ydim);}

				// render the data
				dc.drawImageAt (iter,
							width + x3,
							height + y3,
							xdim,
							ydim,
							17);
			}
		}
		else if (rotation >= 0)
		{
			dc.drawImageAt (iter,
					x+x1,
					y+y1-rotation,
					getCellWidth() - x1 - x2,
					getCellHeight() - y1 - y2,
					0);
	    }
	    else // upper left aligned
	    {
			dc.drawImageAt (iter,
								x+x1,
								y+y1,
								getCellWidth()-x1-x2,
								getCellHeight()-y1-y2,
								getImageAlignment() );
		}
		visible = true;
	}
	catch (RenderException os) {
		Editor.getStatus().setImageMissing(true);
		Editor.getStatus().setLastError(os.getMessage());
		if (dc.fontKind == 3 || dc.fontKind == 2)
				throw new RenderException(os.getMessage());

	}

	// visible only becomes true if no exception was thrown, so missing-image status reflects this
	// draw.
	Editor.getStatus().setImageMissing(!visible);

	// Page renderers retain images only in workspace mode; other canvases retain whenever images
	// are kept loaded.
	if (dc instanceof PageRenderer) {
		if (Editor.keepImagesLoaded() && ((PageRenderer)dc).isWorkspace()) {
			// if we loaded an image, then make sure that it is not being flushed
			Editor.document.imageCache.retain (original, getImageOwner());
		}
	}else {
		if (Editor.keepImagesLoaded()) {
			// if we loaded an image, then make sure that it is not being flushed
			Editor.document.imageCache.retain (original, getImageOwner());
		}
	}

	// finish the painter
	if (canvas != null) drawExtra (canvas, dc);
}


/*
* draw a custom component instead of a plain shape.
*/
private void drawComponent(BaseCanvas dc, double x, double y)
{
	// The component is created once and cached in renderCache; later calls reuse it.
	UserComponent uc = (UserComponent)renderCache;
	if (uc == null) {
		uc = new UserComponent();
		uc.create (Editor.getOwner(), Editor.getView(), getComponentName(),
							Editor.getContext(), Editor.document.resources);
		renderCache = uc;
	}

    FontSpec tmp = dc.setStyle(getFontSpec());
    int line = dc.getLineHeight();

    // apply style
    int color = dc.colorWithAlpha (getForeground(), getAlpha());
    dc.setLineHeight (getLineSpacing());

	// pass it the dimensions
	uc.draw (dc, x, y, this);

	// restore dc styles
    dc.setColor (color);
    dc.setLineHeight(line);
	dc.setStyle(tmp);
}

private void drawImage(BaseCanvas dc, double x, double y)
{
	ImageTask iter = buildCode();
	if (iter == null) return;
	dc.drawImageAt (iter, x, y, getCellWidth(), getCellHeight(), getImageAlignment());
}


private void drawPlainShape (BaseCanvas dc, double x, double y) {
	drawPicture (dc, x, y, false);
}

/**
 * With repaint on a sidebar session or fontKind 2, nothing is drawn; instead the image area is
 * recorded per page (index = page number minus 1) when collecting. Sizes become pixels at 96/72
 * with a floor of 29, e.g. 72 points gives 96.
 */
private void drawPicture (BaseCanvas dc, double x, double y, boolean repaint) {
	if (repaint) {
		if (SessionState.current().hasSidebar || dc.fontKind == 2) {
			if (SessionState.current().collectImages && (dc instanceof PagedCanvas)) {
				ObjectList v;
				int kind;
				SessionState.current().imagesCollected = true;
				kind = (((PagedCanvas)dc).getPage().getNumber() );
				if (kind > 0) {
					if (SessionState.current().collectedImages.containsKey(kind-1)) {
						v = (ObjectList)SessionState.current().collectedImages.get(kind-1);
					} else {
						v = new ObjectList (FontKey.class);
						SessionState.current().collectedImages.put(kind-1, v);
					}
					FontKey key = new FontKey();
					v.add(key);
					key.x1 = x;
					key.y1 = y;
					key.x2 = getCellWidth();
					key.y2 = getCellHeight();
					key.visible = (Editor.document.flags & 0x20)!=0;
					key.fontFlags = (int)OZ.maxDouble(29, widthPt * 96.0/72.0);
					key.fontWeight = (int)OZ.maxDouble(29, heightPt * 96.0/72.0);
					key.fontIndex = getFontIndex();
					key.glyphSize = getGlyphSize();
					key.charset = (int)OZ.roundToLong(getCharsetSize() * 96.0/72.0);
				}
			}
			return;
		} else if (!(dc instanceof PageRenderer) || dc.fontKind == 3) {
			switch (SessionState.current().viewMode) {
			case 1048592: break;
			case 2101264: break;
			case 4198416: break;
			case 4198672: break;
			default: return ;
			}
		}
	}

	ImageTask iter = getBitmap (repaint);
	if (iter == null) return ;
	// Document flag 0x20 selects draw mode 17 instead of 1, matching key.visible above.
	if ((Editor.document.flags & 0x20) != 0)
		 dc.drawImageAt (iter, x, y, getCellWidth(), getCellHeight(), 17);
	else
		dc.drawImageAt (iter, x, y, getCellWidth(), getCellHeight(), 1);
}


/**
* draw the cached image, creating it if needed
*/
private void drawCachedImage(BaseCanvas dc, double x, double y)
{
	ImageTask iter = (ImageTask)renderCache;
	// The image built here is not stored back into renderCache by this method.
	if (iter == null) iter = createBitmap();
	if (iter == null) return;
	if ((Editor.document.flags & 0x20) != 0)
		dc.drawImageAt (iter, x, y, getCellWidth(), getCellHeight(), 17);
	else
		dc.drawImageAt (iter, x, y, getCellWidth(), getCellHeight(), 1);

}


/**
 * draw a complex shape
 */
public void drawCellContent(BaseCanvas dc, double x, double y, double px1, double py1, double px2, double py2, boolean paintbg) {

	// Fill and stroke are set from the step values for the layout and restored afterwards so later
	// drawing is unaffected.
	ShapeTextLayout str = (ShapeTextLayout)renderCache;
	if (str == null) {
		str = new ShapeTextLayout();
		renderCache = str;
	}

	// start a plugin if required
	Object plugin = null;
	if (isVisible2()) {
		plugin = createPainter(dc, x, y);
	}

	// set the cell's fill and stroke colors
	int oldBack = dc.getFillColor();
	int oldPen = dc.getStrokeColor();
	dc.setFillColor(getStepX());
	dc.setStrokeColor(getStepY());

	str.drawText2(dc, captionText, this, x, y, getCellWidth(), getCellHeight(), px1, py1, px2, py2,
		!paintbg, getTextOptions(), isBold());

	// restore old pen and brush
	dc.setFillColor(oldBack);
	dc.setStrokeColor(oldPen);


	// complete plugin
	if (plugin != null) {
		drawExtra (plugin, dc);
	}

}

/// record the cell's content as a list of drawing elements
public ObjectList exportToBitmap (BaseCanvas dc, ReportPage pg) {
		// Only kind 8 can be exported; other kinds return null.
		if (getKind() != 8) {
            return null;
        }

		ShapeTextLayout str;

		// clear the cell's text while recording
		String oldcap = getValueText();
		acceptUserInput("");
		ObjectList outVal;

		try {
			ExportCanvas dc2 = new ExportCanvas(dc, pg, this);
			str = new ShapeTextLayout();
			Rect p = getBounds();
			str.drawText2 (dc2, oldcap,
				this, getLeft(), getTop(), getCellWidth(), getCellHeight(),
				p.left, p.top, p.right, p.bottom,
				false, getTextOptions(), isBold());

			// build a composite drawing routine
			outVal = dc2.getElements();
		}
		catch (Exception ex) {
			OZ.SEND_ERROR(ex.getMessage());
			outVal = null;
		}

		// restore text to cell
    	acceptUserInput(oldcap);
    	return outVal;

}

/**
 * get the preferred size for the cell's image.
 * (resize & 1) resizes the width, (resize & 2) the height;
 * 0x10 and 0x20 take the image size even when it is smaller.
 */
private Dimensions computeImageSize (BaseCanvas dc, int resize) {

	// Captions with the DPI prefix skip loading and keep the cell size. The loaded image replaces
	// renderCache.
	if (!captionText.isEmpty() && !DataUriPrefix.OZDPI.matches(captionText)) {
		// load the image
		ImageTask image = Editor.document.imageCache.load(captionText, false, getImageLoadMode(), getImageOwner());
		renderCache = image;

		// no image data: keep the cell size
		if (image.getImageData() == null) {
			return new Dimensions (getCellWidth(), getCellHeight());
		}

		Dimensions bsize = new Dimensions (getCellWidth(), getCellHeight());
		double defaultwidth0	= image.getDefaultWidth();
		double defaultheight0	= image.getDefaultHeight();

		// Rotated images cancel the forced-size bits 0x20 and 2, so height never changes and width
		// only grows.
		if (getRotation() >= 0) {
			resize &= ~0x22;
		}

		else {
			int resizeMethod = getImageAlignment();
			// resize with exact proportion to set width
			if (resizeMethod == 5 ||resizeMethod == 15) {
				if (defaultwidth0 == 0) return new Dimensions (getCellWidth(), getCellHeight());
				defaultheight0 = defaultheight0 * bsize.width / defaultwidth0;
				defaultwidth0 = bsize.width;
			}
			// resize with exact proportion to set height
			else if (resizeMethod == 6 || resizeMethod == 16) {
				if (defaultheight0 == 0) return new Dimensions (getCellWidth(), getCellHeight());
				defaultwidth0 = defaultwidth0 * bsize.height / defaultheight0;
				defaultheight0 = bsize.height;

			// resize for best fit
			}else if (resizeMethod == 7 || resizeMethod == 17){
				if (defaultwidth0 == 0 || defaultheight0 == 0) return new Dimensions(getCellWidth(), getCellHeight());
				// Best fit uses the smaller scale so both sides fit.
				if (bsize.width / defaultwidth0 < bsize.height / defaultheight0) {
					defaultheight0 = defaultheight0 * bsize.width / defaultwidth0;
					defaultwidth0 = bsize.width;
				}else {
					defaultwidth0 = defaultwidth0 * bsize.height / defaultheight0;
					defaultheight0 = bsize.height;
				}
			}
		}

		// A non-positive image size collapses a dimension to 0 only when both its resize bit and
		// its force bit are set.
		if (defaultwidth0 <= 0 || defaultheight0 <= 0) {
			if ((resize & 1) != 0 && (resize & 0x10) != 0) bsize.width = 0;
			if ((resize & 2) != 0 && (resize & 0x20) != 0) bsize.height = 0;
			return bsize;

			// else, image is defined correctly, resize on demand
		}else {

			// resize image to a larger bounding box if option set
			if ((resize & 1) != 0) {
				double weighting = defaultwidth0 - getCellWidth();
				// Without the force bit the cell only grows; with it the size follows the image
				// even when smaller.
				if ((resize & 0x10) == 0) {
					if (weighting > 0) {
						bsize.width = defaultwidth0;
					}
				} else {
					bsize.width = defaultwidth0;
				}
			}


			// resize image to a bounding box
			if ((resize & 2) != 0) {
				double weighting = defaultheight0 - getCellHeight();
				if ((resize & 0x20) == 0) {
					if (weighting > 0) {
						bsize.height = defaultheight0;
					}
				} else {
					bsize.height = defaultheight0;
				}
			}


			// return image size
			return bsize;
		}
	}

	// no receivedData, just return the bounds
	else {
		return new Dimensions (getCellWidth(), getCellHeight());
	}
}

/**
 * get the preferred bounds for the barcode.
 * (resize & 1) means to resize the width, if needed (unrotated)
 * (resize & 2) means to resize the height, if needed (rotated)
 */
 private Dimensions computeBarcodeSize(BaseCanvas dc, int resize)
{
	// Same lazy encoder setup as drawTextBlock, but here unexpected throwables are logged instead
	// of dropped.
	BarcodeEncoder enc = (BarcodeEncoder)renderCache;
	if (enc == null) {
		enc = BarcodeFactory.create (getBarcodeType());
		renderCache = enc;
		if (enc == null) return new Dimensions (getCellWidth(), getCellHeight());

		try {
				enc.setPadding(getPadding());
				enc.setCounts(getCounts());
				enc.setQuietZones(hasQuietZones());
				if (captionText.length() != 0) enc.setData(captionText);
		}
		catch (BarcodeException ex) { /* ignore */ }
		catch (Throwable t) { RenderException.printStackTrace_Debug (t); }
	}


	// estimate box size
    Dimensions boxsize = new Dimensions();
	measureTextBox (boxsize, enc);
	Dimensions result = new Dimensions (getCellWidth(), getCellHeight());

	int rotate = getRotationDegrees();

	// no bar width: fill the cell
	if (getBarWidth() <= 0) {
		if (rotate == 0) boxsize.width = getCellWidth();
		else boxsize.width = getCellHeight();
	}

	// Unrotated barcodes resize only the width, rotated ones only the height, both from the
	// barcode length.
	if (rotate == 0 && (resize & 1) != 0) {
			double weighting = boxsize.width - getCellWidth();
			if ((resize & 0x10) == 0)
				{if (weighting > 0) result.width = boxsize.width;}
			else
				result.width = (boxsize.width);
		}
		if (rotate != 0 && (resize & 2) != 0)
		{
			double weighting = boxsize.width - getCellHeight();
			if ((resize & 0x20) == 0)
				{if (weighting > 0) result.height = boxsize.width;}
			else result.height = boxsize.width;
		}

	return result;

}

/**
 * cells of this kind keep their current size
 */
private Dimensions computeDefaultSize (BaseCanvas dc, int resize) {
	return new Dimensions (getCellWidth(), getCellHeight());
}

/**
 * get the preferred size for a cell's GUI component
 */
private Dimensions computeComponentSize (BaseCanvas dc, int resize){
	UserComponent uc = (UserComponent)renderCache;
	if (uc == null) {
		uc = new UserComponent();
		uc.create (Editor.getOwner(), Editor.getView(), getComponentName(),
									  Editor.getContext(), Editor.document.resources);
		renderCache = uc;
	}

    // The font is applied so the preferred size reflects it; style and color are restored
    // afterwards, line height is left alone.
    FontSpec tmp = dc.setStyle(getFontSpec());
    int color = dc.colorWithAlpha (getForeground(), getAlpha());

	// now pass it the font
	Dimensions d = uc.getPreferredSize (dc, this);
    dc.setColor (color);
	dc.setStyle(tmp);

	Dimensions suggestion = new Dimensions (getCellWidth(), getCellHeight());

	// grow the cell to the component's size where requested
	if ((resize & 1) != 0) {
		double weighting = d.width - getCellWidth();
		if ((resize & 0x10) == 0)
			{if (weighting > 0) suggestion.width = (d.width);}
		else
			suggestion.width = (d.width);
	}
	if ((resize & 2) != 0) {
		double weighting = d.height - getCellHeight();
		if ((resize & 0x20) == 0)
			{if (weighting > 0) suggestion.height = (d.height);}
		else
			suggestion.height = (d.height);
	}
	return suggestion;
}

}
