package oz.export.hwpml;

import java.util.Iterator;

import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeBounds2;
import app.client.shape.ShapeComponent;
import oz.export.ExportUtil;
import oz.export.word.GeometryUtil;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.util.NumberUtil;

public class ShapeExporter2
{
	private ReportController viewerContext;
	private PageItem canvas;
	private oz.util.TextBuffer out;
	private ObjectList shapes;
	private ObjectList lines;
	private double originX, originY;
	private ExportContext context;
	private StringMap document;

	/**
	 * Merges group bounds2 into bounds1 and returns true on success. If both groups have the same
	 * row borders and column range, bounds2's shapes are simply added as further columns.
	 * Otherwise, when the vertical extents match or force is set, the rows of both groups are
	 * rebuilt from their shapes' rounded top and bottom edges. Returns false, with no change to
	 * bounds1, when bounds2 is disabled or a shape cannot be given a positive row span.
	 */
	private static boolean mergeShapes(ShapeBounds2 bounds1, ShapeBounds2 bounds2, boolean force)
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

		if(!bounds2.enabled)
		{
			return false;
		}
		else if(bounds1.borderInfo.size() == bounds2.borderInfo.size() && bounds1.minColumn == bounds2.minColumn && bounds1.maxColumn == bounds2.maxColumn)
		{
			hasHits = true;
			entries1 = bounds1.borderInfo.entries().iterator();
			entries2 = bounds2.borderInfo.entries().iterator();

			while(entries1.hasNext() && entries2.hasNext())
			{
				entry3 = (IndexEntry)entries1.next();
				entry4 = (IndexEntry)entries2.next();
				// Both iterators walk the same number of entries because the sizes were compared
				// first, so one key or value mismatch is enough to reject the fast path.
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
				shapes1 = bounds2.getShapes();

				length1 = shapes1.size();
				for(i = 0; i < length1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					bounds1.addShape(component);
					box1 = (ShapeBounds)bounds2.textInfo.get((CellShape)component);

					if(box1 == null)
					{
						box1 = new ShapeBounds();
					}
					else
					{
						box1 = new ShapeBounds(box1);
					}

					box1.groupIndex = bounds1.index;
					// Shifts bounds2's columns to the right of bounds1's existing ones, which end
					// at startRow.
					box1.column += bounds1.startRow;

					bounds1.startY = OZ.maxInt(bounds1.startY, box1.column + box1.columnSpan);

					bounds1.textInfo.put((CellShape)component, box1);

					bounds1.fillInfo.put(box1.column, (int)OZ.roundScaled(component.getX()));
					bounds1.fillInfo.put(box1.column + box1.columnSpan, (int)OZ.roundScaled(component.getX() + component.getWidth()));
				}

				bounds1.maxRow = bounds2.maxRow;
				bounds1.startRow += bounds2.startRow;
				return true;
			}
		}

		if((bounds1.minColumn == bounds2.minColumn && bounds1.maxColumn == bounds2.maxColumn) || force)
		{
			index1 = new IndexedStrings();
			// The extents start at 0 rather than at the first shape, so a group lying wholly below
			// 0 still reports 0 as its minimum.
			min = 0;
			val1 = 0;
			max = 0;
			val2 = 0;
			shapes1 = bounds1.getShapes();

			length1 = shapes1.size();
			for(i = 0; i < length1; i++)
			{
				component = (ShapeComponent)shapes1.get(i);
				k = (int)OZ.roundScaled(component.getY());
				l = (int)OZ.roundScaled(component.getY() + component.getHeight());

				index1.put(k, 0);
				index1.put(l, 0);

				min = OZ.minInt(min, k);
				max = OZ.maxInt(max, l);
			}

			shapes2 = bounds2.getShapes();
			length2 = shapes2.size();
			for(i = 0; i < length2; i++)
			{
				component = (ShapeComponent)shapes2.get(i);

				k = (int)OZ.roundScaled(component.getY());
				l = (int)OZ.roundScaled(component.getY() + component.getHeight());

				index1.put(k, 0);
				index1.put(l, 0);

				val1 = OZ.minInt(val1, k);
				val2 = OZ.maxInt(val2, l);
			}

			// Both groups must span the same vertical range unless the merge is forced.
			if((min == val1 && max == val2) || force)
			{
				// number the row positions in ascending order
				i = 0;
				for(entry1 = index1.firstEntry(); entry1 != null;)
				{
					k = entry1.getKey();
					// The next entry is fetched before put, so rewriting the value cannot disturb
					// the walk.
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
					// An edge exactly 1 unit above the edge after it is treated as a rounding
					// duplicate and merged into that edge. Each later row number drops by one, so
					// for edges 10, 11 and 20 the numbers become 0 for 11 and 1 for 20.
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

				map1 = new StringMap();
				shapes1 = bounds1.getShapes();

				length1 = shapes1.size();
				for(i = 0; i < length1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					key1 = (int)OZ.roundScaled(component.getY());
					// ceilingEntry maps a removed edge onto the kept edge just above it.
					entry1 = index1.ceilingEntry(key1);
					if(entry1 == null)
					{
						return false;
					}
					key2 = ((Integer)entry1.getValue()).intValue();

					key3 = (int)OZ.roundScaled(component.getY() + component.getHeight());
					entry2 = index1.ceilingEntry(key3);
					if(entry2 == null)
					{
						return false;
					}
					key4 = ((Integer)entry2.getValue()).intValue() - key2;
					// A shape whose top and bottom fall on the same row would get a zero span, so
					// the whole merge is abandoned before bounds1 is changed.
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

					box1.row = key2;
					box1.rowSpan = key4;

					map1.put((CellShape)component, box1);
				}

				map2 = new StringMap();
				shapes1 = bounds2.getShapes();
				n1 = shapes1.size();

				for(i = 0; i < n1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					key1 = (int)OZ.roundScaled(component.getY());
					entry1 = index1.ceilingEntry(key1);

					if(entry1 == null)
					{
						return false;
					}

					key2 = ((Integer)entry1.getValue()).intValue();
					key3 = (int)OZ.roundScaled(component.getY() + component.getHeight());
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

					box1.row = key2;
					box1.rowSpan = key4;

					map2.put((CellShape)component, box1);
				}

				// bounds1's counters and cell map are rebuilt from scratch past this point. Every
				// check that can fail has already run, so bounds1 is never left half merged.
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
					bounds1.startY = OZ.maxInt(bounds1.startY, box1.column + box1.columnSpan);
					bounds1.startX = OZ.maxInt(bounds1.startX, box1.row + box1.rowSpan);
					bounds1.startRow = OZ.maxInt(bounds1.startRow, box1.column + box1.columnSpan);
					bounds1.startColumn = OZ.maxInt(bounds1.startColumn, box1.row + box1.rowSpan);
					bounds1.textInfo.put(cell, box1);
				}

				shapes1 = bounds1.getShapes();
				n1 = shapes1.size();
				bounds1.borderInfo.clear();

				for(i = 0; i < n1; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					box1 = (ShapeBounds)bounds1.textInfo.get((CellShape)component);
					if(box1 != null)
					{
						bounds1.borderInfo.put(box1.row, (int)OZ.roundScaled(component.getY()));
						bounds1.borderInfo.put(box1.row + box1.rowSpan, (int)OZ.roundScaled(component.getY() + component.getHeight()));
					}
				}

				Iterator iter2 = map2.keySet().iterator();
				// The column offset for bounds2 is taken once, after bounds1's cells are placed,
				// so bounds2's cells begin right after bounds1's last column.
				int startRow = bounds1.startRow;
				while(iter2.hasNext())
				{
					cell = (CellShape)iter2.next();
					box1 = (ShapeBounds)map2.get(cell);
					box1.groupIndex = bounds1.index;
					box1.column += startRow;
					bounds1.startY = OZ.maxInt(bounds1.startY, box1.column + box1.columnSpan);
					bounds1.startX = OZ.maxInt(bounds1.startX, box1.row + box1.rowSpan);
					bounds1.startRow = OZ.maxInt(bounds1.startRow, box1.column + box1.columnSpan);
					bounds1.startColumn = OZ.maxInt(bounds1.startColumn, box1.row + box1.rowSpan);
					bounds1.textInfo.put(cell, box1);
				}

				shapes1 = bounds2.getShapes();
				n2 = shapes1.size();

				for(i = 0; i < n2; i++)
				{
					component = (ShapeComponent)shapes1.get(i);
					bounds1.addShape(component);
					box1 = (ShapeBounds)bounds1.textInfo.get((CellShape)component);
					if(box1 != null)
					{
						bounds1.fillInfo.put(box1.column, (int)OZ.roundScaled(component.getX()));
						bounds1.fillInfo.put(box1.column + box1.columnSpan, (int)OZ.roundScaled(component.getX() + component.getWidth()));
						bounds1.borderInfo.put(box1.row, (int)OZ.roundScaled(component.getY()));
						bounds1.borderInfo.put(box1.row + box1.rowSpan, (int)OZ.roundScaled(component.getY() + component.getHeight()));
					}
				}

				bounds1.endX = OZ.minInt(bounds1.endX,bounds2.endX);
				bounds1.maxRow = OZ.maxInt(bounds1.maxRow, bounds2.maxRow);
				bounds1.minColumn = OZ.minInt(bounds1.minColumn, bounds2.minColumn);
				bounds1.maxColumn = OZ.maxInt(bounds1.maxColumn, bounds2.maxColumn);
				bounds1.minValue = OZ.minDouble(bounds1.minValue, bounds2.minValue);
				bounds1.maxValue = OZ.maxDouble(bounds1.maxValue, bounds2.maxValue);
				return true;
			}
		}

		return false;
	}

	public static ObjectList layoutShapes(ShapeBounds2 bounds, oz.client.Rect rect)
	{
		return layoutShapesFlagged(bounds, rect, false);
	}

	/**
	 * Fits the shapes of one group into a grid of rows and columns. It returns one list per row,
	 * in which a shape sits in every cell it spans, or null when the group has no columns, no rows
	 * or no shapes. On return startY holds the column count and startX the row count.
	 */
	public static ObjectList layoutShapesFlagged(ShapeBounds2 bounds, oz.client.Rect rect, boolean flag)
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

		// Starts the bounds inverted so the first shape's edges replace them through min and max.
		// If no shape is placed, the rect stays inverted.
		rect.set(2.147483647E09, 2.147483647E09, -2.147483647E09, -2.147483647E09);
		shapes = bounds.getShapes();

		length1 = bounds.startY;
		length2 = bounds.startX;
		n3 = shapes.size();

		if(length1 < 1 || length2 < 1 || n3 < 1)
		{
			return null;
		}

		// map every column and row position to the number of positions before it
		for(app.core.IntIterator iter = bounds.fillInfo.keys().intIterator(); iter.hasNext();)
		{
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

			// n1 keeps its value from the previous shape when the row is not a key, so the shift
			// is reused rather than reset to zero.
			if(bounds.borderInfo.containsKey(box.row))
			{
				n1 = (Integer)bounds.borderInfo.get(box.row);
			}

			if(box.rowSpan > 1)
			{
				entry = bounds.borderInfo.ceilingEntry(box.row + box.rowSpan);

				if(entry == null)
				{
					// A span end beyond the last key is shifted by the total key count, which is
					// the offset every position past the last key would get.
					a = box.row + box.rowSpan - val2;
				}
				else
				{
					// A span end that falls between keys takes the shift of the next key up,
					// reduced by the gap between that key and the span end.
					a = ((Integer)entry.getValue()).intValue() - (entry.getKey() - (box.row + box.rowSpan));
				}

				box.rowSpan -= a - n1;
			}

			box.row -= n1;

			if(bounds.fillInfo.containsKey(box.column))
			{
				n1 = (Integer)bounds.fillInfo.get(box.column);
			}

			if(box.columnSpan > 1)
			{
				entry = bounds.fillInfo.ceilingEntry(box.column + box.columnSpan);

				if(entry == null)
				{
					a = box.column + box.columnSpan - val1;
				}
				else
				{
					a = ((Integer)entry.getValue()).intValue() - (entry.getKey() - (box.column + box.columnSpan));
				}

				box.columnSpan -= a - n1;
			}

			box.column -= n1;
			bounds.textInfo.put(cell, box);

			rect.left = OZ.minDouble(rect.left, cell.getX());
			rect.top = OZ.minDouble(rect.top, cell.getY());

			if(flag)
			{
				rect.top = OZ.maxDouble(rect.top, bounds.minColumn);
			}

			rect.right = OZ.maxDouble(rect.right, cell.getX() + cell.getWidth());
			rect.bottom = OZ.maxDouble(rect.bottom, cell.getY() + cell.getHeight());

			n2 = OZ.maxInt(n2, box.column + box.columnSpan);
			rows = OZ.maxInt(rows, box.row + box.rowSpan);
		}

		if(n2 < 1 || rows < 1)
		{
			return null;
		}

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

			// Cells that fall outside the counted rows or columns are skipped, so a span that runs
			// past the grid is clipped rather than overflowing the row list.
			for(j = box.rowSpan - 1; j >= 0; j--)
			{
				if(box.row + j < rows)
				{
					for(n1 = box.columnSpan - 1; n1 >= 0; n1--)
					{
						if(box.column + n1 < n2)
						{
							((ObjectList)list.get(box.row + j)).set(box.column + n1, cell);
						}
					}
				}
			}
		}

		// The counts are overwritten here, so a second call reads the compacted counts instead of
		// the original extents.
		bounds.startY = n2;
		bounds.startX = rows;

		return list;
	}

	/**
	 * Converts the grid into column widths (arr1) and row heights (arr2) by taking the differences
	 * between consecutive grid-line coordinates. A null array skips that axis. Edges are read from
	 * list rows 0 to startX-1, so the list must have at least that many rows.
	 */
	public static void emitGridSteps(ShapeBounds2 bounds, ObjectList list, app.core.DoubleArray arr1, app.core.DoubleArray arr2)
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
						index1.put(box.column, cell.getX());
						index1.put(box.column + box.columnSpan, cell.getX() + cell.getWidth());
						index2.put(box.row, cell.getY());
						index2.put(box.row + box.rowSpan, cell.getY() + cell.getHeight());
					}
				}
			}
		}

		// emit the distances between consecutive column positions
		if(arr1 != null && index1.size() > 0)
		{
			double dval = 0.0;
			long lval = -1;
			for(IndexEntry entry = index1.firstEntry(); entry != null;)
			{
				double dbltemp = (Double)entry.getValue();
				entry = index1.nextEntry(entry);

				// The first entry only seeds dval, so n grid lines give n-1 sizes. For lines at 0,
				// 30 and 80 the sizes are 30 and 50.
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
		writeShapeDetail(canvas, cell, page, false);
	}

	/**
	 * Writes one cell as a rectangle drawing object. Coordinates are taken relative to originX and
	 * originY and multiplied by 100, then rounded.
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

		// Values are rounded to whole units before they reach the integer attributes.
		left = (int)OZ.roundToLong((cell.getX() - originX) * 100.0);
		top = (int)OZ.roundToLong((cell.getY() - originY) * 100.0);
		width = (int)OZ.roundToLong(cell.getWidth() * 100.0);
		height = (int)OZ.roundToLong(cell.getHeight() * 100.0);

		str1 = "<RECTANGLE Ratio=\"0\" X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.intToString((int)width);
		str1 += "\" Y1=\"0\" X2=\"";
		str1 += NumberUtil.intToString((int)width);
		str1 += "\" Y2=\"";
		str1 = str1 + NumberUtil.intToString((int)height);
		str1 += "\" X3=\"0\" Y3=\"";
		str1 = str1 + NumberUtil.intToString((int)height);
		str1 += "\">";

		out.append2(str1);
		out.append2(shapeObjectXmlOfKind((int)left, (int)top, (int)width, (int)height, 1000));
		out.append2("<DRAWINGOBJECT>");
		out.append2(shapeComponentXml((int)width, (int)height));

		// A cell with different borders on each side gets an invisible outline here, and its sides
		// are drawn afterwards as separate lines through num1.
		if(!cell.isBorderNone())
		{
			if(GeometryUtil.hasUniformBorder(cell))
			{
				val1 = cell.getBorder().getWidth();
				str2 = lineStyleString(cell.getBorderStyle(), cell.getBorderDash(), true);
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
			// Alpha is the reverse of transparency, so a transparency of 0 writes 255.
			alpha1 = 255 - cell.getTransparency();

			str4 = "<FILLBRUSH>\n";

			if(cell.isGradient())
			{
				color2 = ExportUtil.toBgr(cell.getGradientColor());
				cx = 0;
				cy = 0;
				angle = 90;
				index1 = color1;
				index2 = color2;
				str5 = "Linear";

				// Types above 65536 use the same layouts as the lower codes, mostly without
				// swapping the colors. Codes not listed keep a linear gradient at 90 degrees from
				// color1 to color2.
				switch(cell.getGradientType())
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
				str4 = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" + NumberUtil.intToString(color1);
				str4 += "\" HatchColor=\"0\" Alpha=\"";
				str4 += NumberUtil.intToString(alpha1);
				str4 += "\"/>";
			}

			str4 += "</FILLBRUSH>\n";
			out.append2(str4);
		}

		str5 = "<DRAWTEXT LastWidth=\"" + NumberUtil.intToString((int)width);
		str5 += "\">";
		out.append2(str5);
		out.append2(formatText(cell));

		writeText(c, cell, page, debug, false);

		// This closes the paragraph list opened by formatText and writeText along with the drawing
		// elements. The order of the output must match.
		out.append("</PARALIST></DRAWTEXT></DRAWINGOBJECT></RECTANGLE>\n");

		if(num1 != 0)
	    {
			writeLines(cell);
	    }
	}
}
