package oz.export.hwpml;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.ChoiceShape;
import app.client.shape.RadioButton;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeBounds2;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeControl;
import game.client.util.ShapePainter;
import oz.util.TextBuffer;
import oz.viewer.layout.PageItem;

public class ShapeExporter2 {
	private PageItem pageItem;
	private Counters counters;
	private ObjectList shapeItems;
	private StringMap boundsMap;

	private TextBuffer textBuffer = new TextBuffer();
	private ObjectList exportItems;
	private IdTable idTable;

	// Draws the control's icon at the given dpi; offset receives the icon's position and size.
	public static BufferedImage renderIcon(ShapeComponent shape, ValueList offset, int dpi) {
		boolean combo = false;
		int shapekind = ((CellShape)shape).getShapeKind();
		// For kinds 55, 59 and 60, a control for which canDrag() is true gets no icon at all.
		if (shapekind == 55 || shapekind == 59 || shapekind == 60) {
			if (((ShapeControl)shape).canDrag()) return null;
		}

		offset.x = 0.0;
		offset.y = 0.0;
		offset.width = 12;
		offset.height = 12;
		if (shapekind == 55) {
			offset.width = 14;
			if ((shape.document.settings.flags & 1) != 0) {
				if (((CellShape)shape).getContainer() != null || (shape.document.usesInsets())) {
					combo = true;
					if (((CellShape)shape).getContainer() != null || !((CellShape)shape).isFlat()) {
						switch (((CellShape)shape).getVerticalAlign()) {
						case 1:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2() - ((ShapeControl)shape).getLineColor().getSize() - ((ShapeControl)shape).getShadowColor().getSize());
							break;
						case 2:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2() - ((ShapeControl)shape).getLineColor().getSize() / 2.0 - ((ShapeControl)shape).getShadowColor().getSize() / 2.0);
							break;
						case 3:
							offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2());
							break;
						}
					} else {
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2());
					}
				} else {
					offset.height = (int)((CellShape)shape).getHeight();
				}
			} else {
				offset.height = ((CellShape)shape).getLineHeight() + 1;
				offset.y = 2;
			}
		} else if (shapekind == 59 || shapekind == 60) {
			offset.width = 14;
			if (((CellShape)shape).getContainer() != null || (shape.document.usesInsets())) {
				combo = true;
				if (((CellShape)shape).getContainer() != null || !((CellShape)shape).isFlat()) {
					switch (((CellShape)shape).getVerticalAlign()) {
					case 1:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2() - ((ShapeControl)shape).getLineColor().getSize() - ((ShapeControl)shape).getShadowColor().getSize());
						break;
					case 2:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2() - ((ShapeControl)shape).getLineColor().getSize() / 2.0 - ((ShapeControl)shape).getShadowColor().getSize() / 2.0);
						break;
					case 3:
						offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2());
						break;
					}
				} else {
					offset.height = (int)(((CellShape)shape).getHeight() - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2());
				}
			} else {
				offset.height = (int)((CellShape)shape).getHeight();
			}
		} else if (shapekind == 53) {
			offset.width = (int)(((CheckBox)shape).getBoxSize() + 1);
			offset.height = offset.width;
		} else if (shapekind == 52) {
			offset.width = (int)(((RadioButton)shape).getFontSize() + 1);
			offset.height = offset.width;
		} else if (((CellShape)shape).getKind() == 2) {
			return null;
		} else {
			double w = ((ShapeControl)shape).getExtraWidth();
			if (w > 0) {
				offset.width = (int)(w + 1);
				offset.height = offset.width;
			} else return null;
		}
		
		// The dpi is clamped to 10..1000 so the image can be neither empty nor huge; 72 dpi is
		// scale 1.
		if (dpi < 10) dpi = 10;
		if (dpi > 1000) dpi = 1000;
		int ww = 0;
		int hh = 0;
		double scale = ((double)dpi) / 72d;
		// A scale within about 1% of 1 keeps the unscaled size, so rounding cannot add a pixel. At
		// 144 dpi a 14x12 box becomes 28x24.
		if (scale < 1.01f && scale > 0.99f) {
			scale = 1;
			ww = offset.width;
			hh = offset.height;
		} else {
			ww = (int)OZ.roundToLong((double)offset.width * scale);
			hh = (int)OZ.roundToLong((double)offset.height * scale);
		}
		
		BufferedImage img = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D)img.getGraphics();
    	PageRenderer g2 = new PageRenderer(g2d, shape.document.settings.drawOptions, shape.document.getFontTable(), shape.document.getImageTable(), shape.document.settings.viewOptions, shape.document.getStyleTable(), dpi, 1, null, 3);
    	// A transparent control is painted on white, since the RGB image has no alpha channel.
    	g2.fillRect(0, 0, ww, hh, ((CellShape)shape).isTransparent() ? OZ.rgb(0xff, 0xff, 0xff) : shape.getBackgroundColor());
    	double left = 0.0;
    	double top = 0.0;
    	double width = shape.getWidth();
    	double height = shape.getHeight();
    	if (((CellShape)shape).getContainer() != null || (shape.document.usesInsets())) {
    		left += ((ShapeControl)shape).getMarginLeft3();
    		top += ((ShapeControl)shape).getMarginTop3();
    		width = width - ((ShapeControl)shape).getMarginLeft3() - ((ShapeControl)shape).getMarginRight2();
    		height = height - ((ShapeControl)shape).getMarginTop3() - ((ShapeControl)shape).getMarginBottom2();
    		// The border-size insets apply only for combo kinds that have a container or are not
    		// flat. Align 1 takes the full sizes and align 2 takes half; other aligns take none.
    		if (combo && (((CellShape)shape).getContainer() != null || !((CellShape)shape).isFlat())) {
    			switch (((ShapeControl)shape).getVerticalAlign()) {
    			case 1:
    				left += ((ShapeControl)shape).getFillColor().getSize();
    				top += ((ShapeControl)shape).getLineColor().getSize();
    				width -= ((ShapeControl)shape).getFillColor().getSize() + ((ShapeControl)shape).getTextColor().getSize();
    				height -= ((ShapeControl)shape).getLineColor().getSize() + ((ShapeControl)shape).getShadowColor().getSize();
    				break;
    			case 2:
    				left += ((ShapeControl)shape).getFillColor().getSize() / 2.0;
    				top += ((ShapeControl)shape).getLineColor().getSize() / 2.0;
    				width -= ((ShapeControl)shape).getFillColor().getSize() / 2.0 + ((ShapeControl)shape).getTextColor().getSize() / 2.0;
    				height -= ((ShapeControl)shape).getLineColor().getSize() / 2.0 + ((ShapeControl)shape).getShadowColor().getSize() / 2.0;
    				break;
    			}
    		}
    	}
    	if (shapekind == 53) {
    		if (((CheckBox)shape).getStyle() == 1) offset.y = ShapePainter.drawCheckLabelAligned((CheckBox)shape, g2, 0, 0, height, true, true);
    		else offset.y = ShapePainter.drawRadioLabelAligned((CheckBox)shape, g2, 0, 0, height, true, true);
    		// The painter returns a y inside the content area, so the top inset is added to make
    		// it relative to the shape.
    		offset.y += top;
    		switch (((CheckBox)shape).getAlignment3()) {
    		case 0:
    			offset.x = left + 1.5;
    			break;
    		case 1:
    			// Center alignment puts the box in the middle of what is left over: a width of 40
    			// and a box size of 10 give left + 15.
    			offset.x = left + (width - ((CheckBox)shape).getBoxSize()) / 2;
    			break;
    		case 2:
    			offset.x = (left + (width - ((CheckBox)shape).getBoxSize())) - 1.5;
    			break;
			case 3:
				if (((CheckBox)shape).getKind() == 2) {
	    			offset.x = left + 1.5;
				} else {
	    			switch (((CheckBox)shape).getHorizontalAlign()) {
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
	    				if (((CheckBox)shape).getTextDirection() >= 0) {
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
		    			// Case 4 places the box after the text, starting 1.5 plus the box size
		    			// back from the end of the text.
		    			offset.x = left - 1.5 - ((CheckBox)shape).getBoxSize() + textWidth;
					} else {
		    			switch (((CheckBox)shape).getHorizontalAlign()) {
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
		    				if (((CheckBox)shape).getTextDirection() >= 0) {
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
			if (((RadioButton)shape).getLayoutMode() == 0) offset.y = ShapePainter.drawRadioLabelAligned((RadioButton)shape, g2, 0, 0, height, true, true);
			else offset.y = ShapePainter.drawCheckLabelAligned((RadioButton)shape, g2, 0, 0, height, true, true);
			offset.y += top;
    		switch (((RadioButton)shape).getAlignment2()) {
    		case 0:
    			offset.x = left + 1.5;
    			break;
    		case 1:
    			offset.x = left + (width - ((RadioButton)shape).getFontSize()) / 2;
    			break;
    		case 2:
    			offset.x = (left + (width - ((RadioButton)shape).getFontSize())) - 1.5;
    			break;
			case 3:
				if (((RadioButton)shape).getKind() == 2) {
	    			offset.x = left + 1.5;
				} else {
	    			switch (((RadioButton)shape).getHorizontalAlign()) {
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
	    				if (((RadioButton)shape).getTextDirection() >= 0) {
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
		    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth;
					} else {
		    			switch (((RadioButton)shape).getHorizontalAlign()) {
		    			case 0:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth + (width - textWidth) / 2;
		    				break;
		    			case 1:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth;
		    				break;
		    			case 2:
		    			case 3:
			    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth + (width - textWidth);
		    				break;
		    			case 4:
		    				if (((RadioButton)shape).getTextDirection() >= 0) {
				    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth;
		    				} else {
				    			offset.x = left - 1.5 - ((RadioButton)shape).getFontSize() + textWidth + (width - textWidth);
		    				}
		    				break;
		    			}
					}
				}
    			break;
    		}
		} else if (shapekind == 55 || shapekind == 59) {
			// A flat control with no combo inset is moved right and up by 1.5 and made 3 taller.
			// The arrow is drawn at the origin, so this changes only the offset reported for it.
			if (!combo && ((CellShape)shape).isFlat()) {
				left += 1.5;
				top -= 1.5;
				height += 3.0;
			}
			ShapePainter.drawArrowButton((ShapeControl)shape, g2, 0, 0, width, height, true);
			if (shapekind == 55) {
				// For kind 55 the arrow sits at the left when clearLink() is 1; in every other
				// case it sits at the right edge, width minus icon width.
				if (((ChoiceShape)shape).clearLink() == 1) offset.x = left;
				else offset.x = left + width - offset.width;
			} else offset.x = left + width - offset.width;
			offset.y = top;
		} else if (shapekind == 60) {
			if (!combo && ((CellShape)shape).isFlat()) {
				left += 1.5;
				top -= 1.5;
				height += 3.0;
			}
			ShapePainter.drawArrowButtonPair((ShapeControl)shape, g2, 0, 0, width, height, true);
			offset.x = left + width - offset.width;
			offset.y = top;
		} else {
			offset.y = ShapePainter.layoutAndDrawBar((ShapeControl)shape, g2, 0, 0, height, ((ShapeControl)shape).getExtraWidth(), true, true);
			offset.y += top;

			switch (((CellShape)shape).getHorizontalAlign()) {
			case 0:
				// Alignment here uses the full shape width, not the inset content width used for
				// checkboxes and radio buttons.
				left += (shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width) / 2;
				break;
			case 1:
				break;
			case 2:
	    		left += shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width;
				break;
			case 3:
			case 4:
				if (((CellShape)shape).getTextDirection() >= 0) {
				} else {
		    		left += shape.getWidth() - ((CellShape)shape).dispatchBounds(g2, 17, false).width;
				}
				break;
			}
			
			offset.x = left + 1.5;
		}
		return img;
	}
    
    // Returns the color with the lowest channel sum; ties go to the lower green, then blue, then red value.
    public static int pickBestValue(CellShape shape) {
    	int values[] = new int[4];
    	values[0] = shape.getLeftBorderColor();
    	values[1] = shape.getTopBorderColor();
    	values[2] = shape.getRightBorderColor();
    	values[3] = shape.getBottomBorderColor();
    	
    	// Despite its name, maxIndex holds the index of the smallest sum.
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
		// Cells with the same groupId share one box. The box is created on first sight, appended
		// to the list once, and found again through the map by the decimal string of the id.
		ShapeBounds2 b = (ShapeBounds2)boundsMap.get(String.valueOf(cellBounds.groupId));
		if (b == null) {
			b = new ShapeBounds2(context);
			b.setShapeKind(56);
			b.index = cellBounds.groupId;
			b.setLayer(shape.getLayer());
			list.append(b);
			b.caption = (String)context.document.settings.captions.lookup(cellBounds.groupId);
		}
		int stype = shape.getShapeKind();
		// A single cell of kind 61, 63 or 64 makes the whole box unselectable, and later cells
		// never set it back.
		if (stype == 61 || stype == 63 || stype == 64) {
			b.selectable = false;
		}
		b.addShape(shape);
		b.textInfo.put(shape, cellBounds);
		// startY takes the column extent and startX the row extent; across repeated calls each
		// keeps the largest end (start plus span) seen.
		b.startY = OZ.maxInt(b.startY, cellBounds.column + cellBounds.columnSpan);
		b.startX = OZ.maxInt(b.startX, cellBounds.row + cellBounds.rowSpan);
		// When the high bits above the low 24 of the index are clear, the level is fixed at 1;
		// otherwise it follows the row extent reached so far.
		if ((b.index & ~0xffffff) == 0) b.level = 1;
		else b.level = b.startX;
		boundsMap.put(String.valueOf(cellBounds.groupId), b);
    	
    	// The border and fill maps are keyed by grid line, so a line shared by two cells keeps the
    	// coordinate of the cell added last.
    	b.borderInfo.put(cellBounds.row, (int)(OZ.roundScaled(shape.getTop())));
    	b.borderInfo.put(cellBounds.row + cellBounds.rowSpan, (int)(OZ.roundScaled(shape.getTop() + shape.getHeight())));
    	b.fillInfo.put(cellBounds.column, (int)(OZ.roundScaled(shape.getLeft())));
    	b.fillInfo.put(cellBounds.column + cellBounds.columnSpan, (int)(OZ.roundScaled(shape.getLeft() + shape.getWidth())));
    	
    	b.minColumn = (int)OZ.minLong(b.minColumn, OZ.roundToLong(shape.getTop() / 2.0));
    	// Tracks the vertical extent in half-units, rounded: a top of 25 gives 13 and a bottom of
    	// 60 gives 30, so overlap tests run on a coarser grid than the raw coordinates.
    	b.maxColumn = (int)OZ.maxLong(b.maxColumn, OZ.roundToLong((shape.getTop() + shape.getHeight()) / 2.0));
    	b.minRow = (int)OZ.minLong(b.minRow, OZ.roundToLong(shape.getLeft() / 2.0));
    	b.maxRow = (int)OZ.maxLong(b.maxRow, OZ.roundToLong((shape.getLeft() + shape.getWidth()) / 2.0));
    	b.startColumn = OZ.maxInt(b.startColumn, cellBounds.row + cellBounds.rowSpan);
    	b.startRow = OZ.maxInt(b.startRow, cellBounds.column + cellBounds.columnSpan);
    	b.minValue = OZ.minDouble(b.minValue, shape.getTop());
    	b.maxValue = OZ.maxDouble(b.maxValue, shape.getTop() + shape.getHeight());
	}
	
	public static boolean isFilledShape(CellShape cell) {
		int stype = cell.getShapeKind();
    	switch (stype) {
    	case 82:
    	case 57:
    		// Kinds 82 and 57 count as filled only when their label is null or empty.
    		if (OZ.isNullOrEmptyText(((ShapeControl)cell).getLabel2())) return true;
    	    return false;
    	case 53:
    	case 52:
    		return false;
    	case 60:
    	case 55:
    	case 59:
    		// Arrow controls count as filled only when canDrag() is true and the kind is 1 or 8.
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
		int stype = cell.getShapeKind();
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
    	ObjectList list = new ObjectList(ShapeBounds2.class);
    	for (Object key : boundsMap.keySet()) {
    		ShapeBounds2 b = (ShapeBounds2)boundsMap.get(key);
    		// A box with zero horizontal extent takes no part in overlap grouping and is never
    		// hidden here.
    		if (b.minRow == b.maxRow) continue;
    		list.add(b);
    	}

    	for (Object item : list) {
    		ShapeBounds2 b = (ShapeBounds2)item;
    		// A box already hidden by an earlier group is not used as a new seed, but it can still
    		// join a later group, since the scan below does not skip hidden boxes.
    		if (b.hidden) continue;

    		int minC = b.minColumn;
    		int maxC = b.maxColumn;
    		
    		IntObjectMap cluster = new IntObjectMap();
    		
    		ObjectList group = new ObjectList(ShapeBounds2.class);
    		group.insert(b);
    		while (true) {
	    		boolean eflag = true;
	    		for (Object j : list) {
	    			ShapeBounds2 bb = (ShapeBounds2)j;
	        		if (b == bb) continue;

	    			// The cluster map holds the indexes already in this group, so no box is
	    			// inserted twice while the range grows.
	    			if (cluster.containsKey(bb.index)) continue;
	    			
	    			// Ranges that only touch count as disjoint: [0,10] and [10,20] give xflag
	    			// true, so neither box joins the other's group.
	    			boolean xflag = minC >= bb.maxColumn || maxC <= bb.minColumn;
	                if (!xflag) {
	                	group.insert(bb);
	                	cluster.put(bb.index, bb);
	                	eflag = false;
	                	minC = OZ.minInt(minC, bb.minColumn);
	                	maxC = OZ.maxInt(maxC, bb.maxColumn);
	                	// Only one box joins per pass, and the scan restarts with the widened
	                	// range, so a box that missed the first range can still join once a later
	                	// member stretches it. Each pass re-scans the whole list, so growing a
	                	// group is quadratic in the number of boxes.
	                	break;
	            	}
	    		}

	    		if (eflag) {
	    			break;
	    		}
    		}
    		// A group of one means its seed overlaps nothing, so it stays visible.
    		if (group.count() > 1) {
    			for (int j = 0; j < group.size(); j++) {
    				((ShapeBounds2)group.get(j)).hidden = true;
    			}
    		}
    	}
	}
	
	public static void layoutBoxes(StringMap boundsMap, ObjectList list) {
		layoutBoxes(boundsMap, list, false, false);
	}
	
	public static void layoutBoxes(StringMap boundsMap, ObjectList list, boolean remove, boolean rowOption) {
		if (remove) {
			mergeSameColumn(boundsMap, list, false);
			ObjectList all = new ObjectList(ShapeBounds2.class);
			for (Object key : boundsMap.keySet()) {
				ShapeBounds2 b = (ShapeBounds2)boundsMap.get(key);
	    		if (b.minRow == b.maxRow) continue;
				all.add(b);
			}

			ObjectList slist = new ObjectList(ShapeBounds2.class);
			slist.addAll(all);
			for (Object o : slist) {
				ShapeBounds2 anchor = (ShapeBounds2)o;
				// An earlier anchor's merge may already have removed this box from the map; it is
				// skipped so a merged-away box never acts as an anchor.
				if (!boundsMap.containsKey(String.valueOf(anchor.index))) continue;

	    		int minC = anchor.minColumn;
	    		int maxC = anchor.maxColumn;
	    		
	    		IntObjectMap cluster = new IntObjectMap();
	    		
	    		ObjectList group = new ObjectList(ShapeBounds2.class);
	    		group.insert(anchor);
	    		while (true) {
		    		boolean eflag = true;
		    		for (Object j : all) {
		    			ShapeBounds2 bb = (ShapeBounds2)j;
		        		if (anchor == bb) continue;

		    			if (cluster.containsKey(bb.index)) continue;
		    			
		    			boolean xflag = minC >= bb.maxColumn || maxC <= bb.minColumn;
		                if (!xflag) {
		                	group.insert(bb);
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
	    			// removeOverlaps may shrink the group, so the size is checked again before
	    			// normalizing and merging.
	    			removeOverlaps(group);
		    		if (group.count() > 1) {
			    		normalizeShapes(group);
			    		
		    			for (int j = 0; j < group.size(); j++) {
		    				ShapeBounds2 b = (ShapeBounds2)group.get(j);
		    				// The anchor is kept; every other surviving group member is removed.
		    				if (anchor == b) continue;
		    				
		    				// The merged box leaves three places, the candidate list, the output
		    				// list and the map, so later anchors can no longer find or group it.
		    				// The output list is searched by identity, and only the first match is
		    				// removed.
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
		// Row merging runs last in both branches, after column merging and any overlap removal.
		mergeSameRow(boundsMap, list, rowOption);
	}
    
}
