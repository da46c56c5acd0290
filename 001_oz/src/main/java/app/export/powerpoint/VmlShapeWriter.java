/*
 * Turns the shapes of one report page into VML markup appended to a shared text buffer, with
 * equals signs in attributes written in quoted-printable form as =3D. The constructor stores its
 * collaborators and at once calls writeShapes. writeShapes drops hidden shapes, lets
 * ShapeExporter2 group table cells, and sends each remaining shape, by its type code and kind, to
 * a writer for text shapes, text boxes, table groups, rectangles, ovals, lines, small control
 * pictures or images. The field shapePrefix holds the id of the shape being written, and
 * forceBitmap tells writeImageShape whether a border stroke may be added; writeShapes sets both
 * for each shape. Cell images pass through resolveImage or registerImage into writeImageShape,
 * which names them in the caller's imageMap, caches their measured sizes in imageSizes and emits
 * crop attributes.
 */
package app.export.powerpoint;

import common.io.resource.ResourceHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import app.core.BarcodeException;
import common.io.vfs.VirtualFile;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.DoubleArray;
import app.core.StringRef;
import app.core.StringMap;
import app.core.IntRef;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.FontSpec;
import oz.client.ScaledImage;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import app.client.shape.ArrowLine;
import app.client.shape.LineShape;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeComponent;
import app.client.shape.ChoiceShape;
import app.client.shape.ShapeRegion;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.CheckBox;
import app.client.shape.ArcShape;
import app.client.shape.CellShape;
import app.client.shape.ShapeControl;
import app.client.shape.BoxShape;
import app.client.shape.ShapeTypes;
import oz.export.ExportUtil;
import oz.export.hwpml.ManifestEntry;
import oz.export.hwpml.IconPlacement;
import oz.export.hwpml.IdTable;
import app.export.powerpoint.PptExporter;
import oz.export.hwpml.ShapeExporter2;
import oz.util.Base64Encoder2;
import oz.export.word.GeometryUtil;
import oz.util.TextBuffer;
import oz.util.ResourceLoader;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.viewer.util.NumberUtil;
import oz.viewer.util.DataUri;
import oz.viewer.layout.PageManager;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.PptSettings;

/**
 * Holds the state for writing one page; the page passed to the constructor is fully written during
 * construction.
 */
public class VmlShapeWriter
{

	/**
	 * Export settings consulted for the save-as-table switch, the render dpi and, through
	 * ShapeExporter2.isShownIn, for which shapes belong in this export.
	 */
	private PptSettings document;
	private PageManager pageView;
	/**
	 * Destination of the markup; writers append finished fragments here, and writeImageShape
	 * appends here only when it is given no buffer of its own.
	 */
	private TextBuffer output;
	/**
	 * Supplies the client whose mode decides in resolveImage whether the repository is tried, and
	 * which decodes image bytes when an image has to be measured.
	 */
	private ReportController session;

	/**
	 * Shared with the caller: maps output image names such as image_0_3.jpg to base64 data or to
	 * an image-store path, so a name already present is not read again.
	 */
	private StringMap imageMap;
	/**
	 * Caches image sizes in points by image name, so crop attributes for a repeated image need no
	 * second decode.
	 */
	private StringMap imageSizes;
	/**
	 * Next number for pictures named image%d.jpg by writePicture; it starts at the map's current
	 * size and rises by one for each stored picture.
	 */
	private int imageCounter;
	/**
	 * Number of shapes left after filtering and grouping; it stays -1 until writeShapes has run.
	 */
	private int shapeCount;

	private boolean dirty;

	/**
	 * Collects base64 image entries and the path and URL id tables that writeImageShape searches
	 * to turn an id back into its source.
	 */
	private IdTable imageStore;

	/**
	 * Unit suffix appended to absolute lengths; coordinates inside a table group are bare numbers
	 * scaled by 8 instead.
	 */
	private String unit;
	
	private boolean pending;
	/**
	 * Id of the shape being written: _x0000_s followed by its 1-based position in the filtered
	 * list. Text divs, border lines and group child ids are built from it.
	 */
	private String shapePrefix;
	
	/**
	 * Set before a shape falls back to a bitmap, so that writeImageShape adds no border stroke to
	 * it; writeShapes clears it before each shape.
	 */
	private boolean forceBitmap = false;

	/**
	 * Copies the collaborators into fields and writes the page at once, so the output buffer holds
	 * the page's markup when construction returns. imageCounter is set before writeShapes runs
	 * because writePicture reads it.
	 */
	VmlShapeWriter(PptSettings document, ReportPage page, TextBuffer output, PageManager pageView, IdTable imageStore, ReportController session, StringMap imageMap, StringMap imageSizes)
	{
		this.document = document;
		this.output = output;
		this.pageView = pageView;
		this.imageStore = imageStore;

		dirty = false;
		this.imageMap = imageMap;
		this.imageSizes = imageSizes;
		
		pending = false;
		
		shapePrefix = "";
		
		this.session = session;
		
		unit = "pt";
		
		shapeCount = -1;
		
		// Both branches give the map size; with three names already present, the first new picture
		// becomes image3.jpg.
		imageCounter = imageMap.size() > 0 ? imageMap.size() : 0;

		writeShapes(page);
	}

	/**
	 * Works in two passes. The first keeps visible shapes that are shown in this export and, when
	 * save-as-table is on, passes cells that have a border style to ShapeExporter2 for grouping.
	 * The second walks the filtered list, sets shapePrefix and forceBitmap for each shape, and
	 * dispatches on the secondary type class: 7 for cells, 8 for controls and 2 for drawn shapes.
	 * Type 56 is written as a table group, and any other shape as a rendered bitmap.
	 */
	void writeShapes(ReportPage page)
	{
		// This one canvas, built from the page's document settings, is shared by the text writers
		// below for their text and prefix lookups.
		PageRenderer baseContext = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());

		// Create another shape list which 
		// may contain group shapes and CellShape for text 
		ObjectList filteredList = null;
		CellShape cell;
		int shapeType;
		ShapeComponent shape = null;

		filteredList = new ObjectList(ShapeComponent.class);
		
		ObjectList shapes = page.getItems();
		
		// Filled by ShapeExporter2.addItem for grouped cells, then passed together with the
		// filtered list to ShapeExporter2.layoutBoxes before the second pass.
		StringMap groups = new StringMap();
		int count = shapes.size();

		// Filter shape, remove invisible shape.
		for (int i = 0; i < count; i++)
		{
			shape = (ShapeComponent)shapes.get(i);
			
			// A hidden shape, or one that isShownIn rejects for these settings, produces no
			// markup.
			if (!shape.isVisible())
			{
				continue;
			}
			
			if (!ShapeExporter2.isShownIn(shape, document))
			{
				continue;
			}

			// Only cells with a merge area, and only when save-as-table is on, are grouped into a
			// table group. Their own shape is kept only if it neither fills nor shows an image.
			if (ShapeTypes.classifyPrimary(shape.getTypeCode()) == 7)
			{
				cell = (CellShape)shape;

				ShapeBounds cellBounds = cell.getBorderStyle();
				
				// A cell without a border style, or any cell while save-as-table is off, goes
				// through as an ordinary shape.
				if (cellBounds == null || !document.isSaveAsTable())
				{
					filteredList.add(shape);
					continue;
				}

				ShapeExporter2.addItem(groups, filteredList, page, cellBounds, (CellShape)shape);

				// A grouped cell is also kept as a shape of its own unless isFilledShape is true
				// for it or its kind is 2, the kind the second pass writes as an image.
				if (!ShapeExporter2.isFilledShape(cell) && cell.getKind() != 2)
				{
					filteredList.add(shape);
				}

			}
			else
			{
				filteredList.add(shape);
			}
			
		}

		ShapeExporter2.layoutBoxes(groups, filteredList);

		// Counts the text shapes written so far. writeTextShape and writeTextBox emit the shared
		// _x0000_t202 shapetype only while this is 0 and return it increased by one, so the
		// shapetype is written once, ahead of the page's first text shape.
		int x = 0, y = 0;
		count = filteredList.size();
		shapeCount = count;

		for (int i = 0; i < count; i++)
		{
			// Cleared for each shape because the fallback branches set it and writeImageShape
			// reads it for the current shape.
			forceBitmap = false;
			
			shape = (ShapeComponent)filteredList.get(i);

			shapeType = shape.getTypeCode();
			
			// The first shape gets _x0000_s1 and the tenth gets _x0000_s10.
			shapePrefix = String.format("_x0000_s%d", i + 1);

			int category = ShapeTypes.classifySecondary(shapeType);
			if (category == 7) // Table cell
			{
				// A cell dispatches on its kind: 1 goes to writeTextShape, 8 to writeTextBox for
				// laid-out rich text, 2 to resolveImage, and any other kind to a bitmap written
				// without a stroke.
				CellShape p = (CellShape)filteredList.get(i);
				int type = p.getKind();
				if (1 == type)
				{
					x = writeTextShape(baseContext, p, x, page);
				}
				else if (8 == type)
				{
					x = writeTextBox(baseContext, p, x, page);
				}
				else if (2 == type)
				{
					resolveImage(shape, 4, null, false);
				}
				else
				{
					forceBitmap = true;
					writeFallback(shape);
				}
			}
			else if (category == 8) // Control
			{
				CellShape p = (CellShape)filteredList.get(i);
				boolean isText = false;
				boolean isList = false;
				// A type 82 control with a label is written as an image; resolveImage then takes
				// the path from getLabel2 rather than from the cell text.
				if (shapeType == 82 && !OZ.isNullOrEmptyText(((ShapeControl)p).getLabel()))
				{
					isList = true;
				}

				// Because && binds tighter than ||, this reads: type 82 or 57 with an empty label,
				// or any of the types 58, 89, 51, 54, 87 and 88.
				if ((shapeType == 82 || shapeType == 57) && OZ.isNullOrEmptyText(((ShapeControl)p).getLabel()) //
						|| shapeType == 58 //
						|| shapeType == 89 //
						|| shapeType == 51 //
						|| shapeType == 54 //
						|| shapeType == 87 //
						|| shapeType == 88)
				{
					isText = true;
				}
				else
				{
					isText = false;
				}

				if (isText)
				{
					// Same kind dispatch as for plain cells.
					int type = p.getKind();
					if (1 == type)
					{						
						x = writeTextShape(baseContext, p,  x, page);						
					}
					else if (8 == type)
					{						
						x = writeTextBox(baseContext, p,  x, page);						
					}
					else if (2 == type)
					{
						resolveImage(shape, 4, null, false);
					} 
					else
					{
						forceBitmap = true;
						writeFallback(shape);
					}
					
					// create picture for button of combo-box
					if (((ShapeControl)p).getExtraWidth() > 0.0)
					{						
						// A positive extra width also adds a small picture rendered from the
						// control by writePicture.
						writePicture(shape);
					}
				}
				else if (shapeType == 52 || shapeType == 53 || shapeType == 59 || shapeType == 60)
				{
					// Types 52, 53, 59 and 60 get their text from the kind dispatch, followed by a
					// rendered picture from writePicture.
					int type = p.getKind();
					if (1 == type)
					{
						x = writeTextShape(baseContext, p, x, page);
					}
					else if (8 == type)
					{
						x = writeTextBox(baseContext, p, x, page);
					}
					else if (2 == type)
					{
						resolveImage(shape, 4, null, false);
					}
					else
					{
						forceBitmap = true;
						writeFallback(shape);
					}

					writePicture(shape);
				}
				else if (shapeType == 55)
				{
					// A type 55 control of kind 2 becomes an image plus a picture; other kinds go
					// through writeShape, which also adds the picture.
					if (2 == p.getKind())
					{
						resolveImage(shape, 4, null, false);
						writePicture(shape);
					}
					else
					{
						x = writeShape(baseContext, shape, x, page);
					}
				}
				else if (isList)
				{
					// A labelled type 82 list is written as an image.
					resolveImage(shape, 4, null, false);
				}
				else
				{
					// Any other control falls back to a bitmap written without a border stroke.
					forceBitmap = true;
					writeFallback(shape);
				}
			}
			else if (category == 2 && shapeType != 90) // Shape
			{
				// Types 23 and 83 are drawn as rectangles, 24 and 84 as ovals, and 25, 49, 85 and
				// 86 as lines; other type codes in this class produce no markup.
				switch (shapeType)
				{
					case 23:
					case 83:
						writeRect((ArcShape)filteredList.get(i));
						break;
					case 24:
					case 84:
						writeOval((BoxShape)filteredList.get(i));
						break;

					case 25:
					case 49:
					case 85:
					case 86:
						writeLine((LineShape)filteredList.get(i));
						break;
					default:
						break;
				}
			}
			else if (shapeType == 56)
			{
				// Type 56 is a table group, written as one VML group by writeGroup.
				writeGroup(baseContext, (ShapeRegion)filteredList.get(i), page);
			}
			else
			{
				// Any other shape becomes a rendered bitmap. forceBitmap stays false here, so
				// writeImageShape may still add a border stroke.
				writeFallback(shape);
			}
		}

	}

	// Writes a table group as a VML group of cell rects and border lines, followed by the text divs.
	private void writeGroup(BaseCanvas canvas, ShapeRegion groupShape, ReportPage page)
	{
		// The group header is built here but written first, at the end, ahead of the cell rects
		// and border lines.
		TextBuffer groupContainer = new TextBuffer();

		groupShape.getChildren();
		Rect groupBounds = new Rect();
		// Each entry of layoutData is one row, itself a list of cells indexed by column, and
		// groupBounds supplies the group's position and size used below. A null result means
		// nothing is written for the group.
		ObjectList layoutData = ShapeExporter2.layoutShapes(groupShape, groupBounds);
		if (layoutData == null)
		{
			return;
		}

		// The loops below take the column count from startY and the row count from startX.
		int totalMinimumCol = groupShape.startY;
		int totalMinimumRow = groupShape.startX;
		
		DoubleArray heights = new DoubleArray();
		DoubleArray widths = new DoubleArray();

		// Fills widths with one value per column and heights with one per row; the empty-slot case
		// sums them to locate a slot.
		ShapeExporter2.emitGridSteps(groupShape, layoutData, widths, heights);

		int i, sz;

		// row heights for o:tablelimits
		TextBuffer rowsInfoBuffer = new TextBuffer();
		// Builds the o:tablelimits list of row heights in row order, each followed by pt and a
		// space.
		for (i = 0; i < totalMinimumRow; i++)
		{
			rowsInfoBuffer.appendFloat(heights.get(i));
			rowsInfoBuffer.append("pt ");
		}

		float groupX = (float)groupBounds.left;
		float groupY = (float)groupBounds.top;
		float groupWidth = (float)groupBounds.getWidth();
		float groupHeight = (float)groupBounds.getHeight();

		// The group is positioned in whole points, while coordorigin and coordsize below are the
		// same rounded values times 8, so child coordinates are eighths of a point on the page. A
		// group at left 10.4 with width 99.6 gets left 10pt, width 100pt, origin x 80 and size
		// 800.
		groupContainer.append(String.format("<v:group id=3D\"%s\"", shapePrefix));

		String cls = " style=3D'position:absolute";

		cls += ";left:";
		cls += NumberUtil.floatToString((float)OZ.roundToInt(groupX)) + unit;
		cls += ";top:";
		cls += NumberUtil.floatToString((float)OZ.roundToInt(groupY)) + unit;
		cls += ";width:";
		cls += NumberUtil.floatToString((float)OZ.roundToInt(groupWidth)) + unit;
		cls += ";height:";
		cls += NumberUtil.floatToString((float)OZ.roundToInt(groupHeight)) + unit;

		groupContainer.append(cls);
		groupContainer.append(String.format("' coordorigin=3D\"%d,%d\" coordsize=3D\"%d,%d\" o:tableproperties=3D\"1\" o:tablelimits=3D\"%s\">\n" //
				, OZ.roundToInt(groupX) * 8, OZ.roundToInt(groupY) * 8, OZ.roundToInt(groupWidth) * 8, OZ.roundToInt(groupHeight) * 8, rowsInfoBuffer.toString()));

		// textbox holds the cell rects with their textboxes, style holds the border lines, and
		// textStyle holds the text divs. They are written in that order, with the divs placed
		// after the group is closed.
		TextBuffer textbox = new TextBuffer();
		TextBuffer style = new TextBuffer();
		TextBuffer textStyle = new TextBuffer();

		CellShape cell;
		String strocolor;

		// record each Temp Shape name, like _x0000_s1025_ts1
		String tmpShapeName;

		String tsPrefix = "_ts";
		String lineBaseInfo = "_Line";

		String borderBaseStyle = "position:absolute";
		
		String defTextRect = "";
		String defLineRect = "";
		String defTextContentRect = "";

		// coordinates inside the group are scaled by 8
		final int defaultContentSet = 8;

		// Number used in border line ids; it grows by four for each written cell, one for each
		// side.
		int known_horizontal_x = 0;
		// Number used in cell rect ids; empty slots and written cells both take the next value.
		int counter_TS = 0;
		
		for (int r = 0; r < totalMinimumRow; r++)
		{
			for (int c = 0; c < totalMinimumCol; c++)
			{
				cell = (CellShape)((ObjectList)layoutData.get(r)).getAt(c);
				// A grid slot with no cell gets an unstroked, unfilled rect covering the slot and
				// a placeholder div, so that the slot still has a shape.
				if (cell == null)
				{
					tmpShapeName = shapePrefix + tsPrefix + NumberUtil.intToString(counter_TS++);
					
					// The slot's offset is the sum of the widths of earlier columns and the
					// heights of earlier rows; with widths 30, 40 and 50, the slot in column 2
					// starts 70 points right of the group's left edge.
					double w = 0.0;
					double h = 0.0;

					// calculate the table rect
					for (int col = 0; col < c; col++)
					{
						w += widths.get(col);
					}

					for (int row = 0; row < r; row++)
					{
						h += heights.get(row);
					}

					// innerRight holds the left edge and innerLeft the right edge, both in eighths
					// of a point. Continuing the example with the group at left 10, innerRight is
					// 640, innerLeft is 1040 and the written width is 400.
					int innerRight = (int)OZ.round(w + groupBounds.left) * defaultContentSet;
					int innerTop = (int)OZ.round(h + groupBounds.top) * defaultContentSet;
					int innerLeft = (int)OZ.round(w + groupBounds.left + widths.get(c)) * defaultContentSet;
					int innerBottom = (int)OZ.round(h + groupBounds.top + heights.get(r)) * defaultContentSet;

					defTextRect = String.format("<v:rect id=3D\"%s\" style=3D'%s", tmpShapeName, borderBaseStyle);
					defTextRect += ";left:" + NumberUtil.intToString(innerRight);
					defTextRect += ";top:" + NumberUtil.intToString(innerTop);
					defTextRect += ";width:" + NumberUtil.intToString(innerLeft - innerRight);
					defTextRect += ";height:" + NumberUtil.intToString(innerBottom - innerTop);

					defTextRect += ";mso-wrap-style:square' stroked=3D\"f\" filled=3D\"f\">\n<v:textbox>\n</v:rect>\n";
					textbox.append(defTextRect);

					// The placeholder holds a non-breaking space at 1pt, in a font whose name is
					// given as numeric character references.
					defTextContentRect = String.format("<div v:shape=3D\"%s\" style=3D'mso-margin-left-alt:0;position:absolute;'>\n<span style=3D'font-family:&#71;&#117;&#108;&#105;&#109;;font-size:1.000000pt;color:#000000'>&nbsp;</span></div>\n", tmpShapeName);

					textStyle.append(defTextContentRect);

					continue;
				}

				// The cell's textInfo entry gives the column and row that are compared with c and
				// r below; when there is no entry, a new ShapeBounds stands in for the test.
				ShapeBounds cellRect = (ShapeBounds)groupShape.textInfo.get(cell);
				if (cellRect == null)
				{
					cellRect = new ShapeBounds();
				}

				// only the top-left position of a merged cell is written
				if (cellRect.left < c || cellRect.top < r)
				{
					continue;
				}

				tmpShapeName = shapePrefix + tsPrefix + NumberUtil.intToString(counter_TS++);

				// Cell edges are rounded to whole points on the page and then scaled by 8,
				// matching the group's coordorigin; a left of 12.6 becomes 13 and then 104.
				int left = (int)OZ.round(cell.getLeft()) * defaultContentSet;
				int top = (int)OZ.round(cell.getTop()) * defaultContentSet;
				int right = (int)OZ.round(cell.getLeft() + cell.getWidth()) * defaultContentSet;
				int bottom = (int)OZ.round(cell.getTop() + cell.getHeight()) * defaultContentSet;

				defTextRect = String.format("<v:rect id=3D\"%s\" style=3D'%s", tmpShapeName, borderBaseStyle);
				defTextRect += ";left:" + NumberUtil.intToString(left);
				defTextRect += ";top:" + NumberUtil.intToString(top);
				defTextRect += ";width:" + NumberUtil.intToString(right - left);
				defTextRect += ";height:" + NumberUtil.intToString(bottom - top);

				// Vertical align 0 anchors the text in the middle, 2 at the bottom, and 1 or any
				// other value at the top.
				switch (cell.getVerticalAlign())
				{
					case 0:
						defTextRect += ";mso-wrap-style:square;v-text-anchor:middle";
						break;
					case 1:
						defTextRect += ";mso-wrap-style:square;v-text-anchor:top";
						break;
					case 2:
						defTextRect += ";mso-wrap-style:square;v-text-anchor:bottom";
						break;

					default:
						defTextRect += ";mso-wrap-style:square;v-text-anchor:top";
						break;
				}

				defTextRect += "' stroked=3D\"f";

				// A transparent cell that is not an image stays unfilled; otherwise the rect is
				// filled with the background color.
				strocolor = ExportUtil.toHexColor(cell.getBackgroundColor());
				// deal with filled shape
				if ((cell.isTransparent() && cell.getKind() != 2))
				{
					defTextRect += "\" filled=3D\"f";
					textbox.append(defTextRect + "\">\n");
				}
				else
				{
					textbox.append(defTextRect);
					defTextRect = "\" fillcolor=3D\"" + strocolor;
					textbox.append(defTextRect + "\">\n");
				}

				// Draw Background
				int transparentValue = (int)OZ.round(cell.getLeftOffset() * 0.392);
				// The opacity percent is getLeftOffset times 0.392, rounded. An offset of 128
				// gives 50.176, so 50 and an opacity of 0.500000. Values of 0 and 100 add no
				// opacity, but an image cell still gets a v:fill so that its picture can fill the
				// rect.
				if ((transparentValue != 0 && transparentValue != 100) || cell.getKind() == 2)
				{
					String imageName = "";
					textbox.append("<v:fill");
					if (cell.getKind() == 2)
					{
						// With nameOnly set, resolveImage only registers the image and returns its
						// name, which becomes the source of the frame fill.
						imageName = resolveImage(cell, 4, null, true);
						textbox.append(String.format(" src=3D\"%s\" type=3D\"frame\"", imageName));
					}

					if (transparentValue != 0 && transparentValue != 100)
					{
						textbox.append(String.format(" opacity=3D\"%f\"", transparentValue / 100.0f));
					}

					textbox.append("/>\n");
				}

				String text = "";
				int fontColor = cell.getTextColor();

				// Text is read only for filled shapes; other cells keep an empty string and get a
				// placeholder div. When a prefix exists, a justified cell (alignment 4,
				// orientation other than 1 and 3) uses getSuffix2 instead, and the font color
				// comes from getSpanLength. An exception leaves whatever text was last assigned.
				try
				{
					// deal with filled shape
					if (ShapeExporter2.isFilledShape(cell))
					{
						text = cell.getPrefix(canvas);
						if (OZ.isNullOrEmptyText(text))
						{
							if (cell.getOrientation() != 1 && cell.getOrientation() != 3 && cell.getHorizontalAlignment() == 4)
							{
								text = ShapeExporter2.getShapeText(cell);
							}
							else
							{
								text = cell.getText(canvas);
							}
						}
						else
						{
							if (cell.getOrientation() != 1 && cell.getOrientation() != 3 && cell.getHorizontalAlignment() == 4)
							{
								text = cell.getSuffix2();
							}

							fontColor = cell.getSpanLength(true);
						}

					}
				}
				catch (Exception ex)
				{
				}

				// Orientations 1, 3, 4 and 5 lay the text out rotated; 2, 6 and any other value
				// keep it horizontal.
				int orientation = cell.getOrientation();
				boolean forceRotation = false;
				switch (orientation)
				{
					case 1:
					case 3:
						forceRotation = true;
						break;
					case 2:
						forceRotation = false;
						break;
					case 4:
						forceRotation = true;
						break;
					case 5:
						forceRotation = true;
						break;
					case 6:
						forceRotation = false;
						break;
					default:
						forceRotation = false;
				}
				
				// Once the line-spacing value reaches 10, it is cut to 90 percent when the font is
				// under 10 points and to 85 percent otherwise. With spacing 12 and font size 10 it
				// becomes 10.2, and lineSpanCalibration is 10.2 + 10 + 2.5 = 22.7; the result is
				// kept at 1 or more.
				float aFontSize = OZ.toFloat(cell.getLineSpacing());
				float shapeFontSize = cell.getFontSize();

				if (aFontSize >= 10.0f)
				{
					aFontSize = shapeFontSize < 10.0f ? aFontSize *= 0.900f : (aFontSize *= 0.850f);
				}

				float lineSpanCalibration = (float)(aFontSize + shapeFontSize + 2.5);

				if (lineSpanCalibration < 1.0f)
				{
					lineSpanCalibration = 1.0f;
				}

				// deal with the paddings
				float paddingLeft = (float)cell.getPaddingLeft();
				float paddingTop = (float)cell.getPaddingTop();
				// Right padding starts at zero here rather than at the cell's right padding; only
				// the rotation step below adds to it.
				float paddingRight = 0.0f;
				float paddingBottom = (float)cell.getPaddingBottom();
				float paddingTempCal = 0.0f;

				// The line count from countLines lets the rotation step estimate how wide the
				// stacked text is.
				int lineCount = countLines(text);

				// Rotated text stacks its lines across the width, so the free width is turned into
				// padding. Centered, two lines at size 10 with calibration 22.7 need 20 + 12.7 +
				// 13.62 = 46.32 points. In a 100 point cell 53.68 is free, and half of it, 26.84,
				// goes to the left padding for orientation 5 and to the right padding otherwise.
				if (forceRotation)
				{
					if (cell.getHorizontalAlignment() == 0)
					{												
						float value = (float)(cell.getWidth() - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration * 3.0f / 5.0f));

						if (value > 0.0f)
						{
							if (orientation == 5)
							{									
								paddingLeft += value / 2.0f;
							}
							else
							{									
								paddingRight += value / 2.0f;
							}
						}
					}
					else if (cell.getHorizontalAlignment() == 1)
					{						
						if (orientation == 1 || orientation == 3 || orientation == 4)
						{
							// This branch measures against the cell width, like the other
							// branches.
							float value = (float)(cell.getWidth() - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f));
							
							if (value > 0.0f)
							{
								paddingRight += value;
							}
						}
					}
					else if (cell.getHorizontalAlignment() == 2)
					{			
						// For right alignment the whole free width becomes padding, measured with
						// a third of the calibration as slack.
						float value = (float)(cell.getWidth() - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f));

						if (value > 0.0f)
						{								
							if (orientation != 1 && orientation != 3 && orientation != 4 && orientation != 5)
							{									
								paddingRight += value;
							}
							else
							{									
								paddingLeft += value;
							}															
						}
					}
				}

				// Orientation 5 flows bottom to top, 3 flows vertical ideographic, 4 flows
				// vertical and 6 flows horizontal ideographic; 1, 2 and other values add no
				// layout-flow.
				String attr = "<v:textbox";

				if (orientation == 5)
				{
					attr += " style=\"layout-flow:vertical;mso-layout-flow-alt:bottom-to-top\"";
				}
				else if (orientation == 3)
				{
					attr += " style=\"layout-flow:vertical-ideographic\"";
				}
				else if (orientation == 4)
				{
					attr += " style=\"layout-flow:vertical\"";
				}
				else if (orientation == 6)
				{
					attr += " style=\"layout-flow:horizontal-ideographic\"";
				}

				// The inset lists the left, top, right and bottom padding in whole points.
				attr += " inset=3D\"";
				attr += NumberUtil.doubleToIntString((double)paddingLeft) + unit + "," + NumberUtil.doubleToIntString((double)paddingTop) + unit + ",";
				attr += NumberUtil.doubleToIntString((double)paddingRight) + unit + "," + NumberUtil.doubleToIntString((double)paddingBottom) + unit;
				textbox.append(attr + "\">\n");

				textbox.append("</v:rect>\n");

				// left border
				float leftWidth = (float)cell.getLeftSpacing().getSum();
				// Four border lines are written for each cell, along its edges, in the same
				// eighth-point coordinates; a side of width 0 is still written but marked
				// unstroked. The colors come from getDiagonalColor for the left, getOutlineColor
				// for the top, getHighlightColor for the right and getShadeColor for the bottom,
				// the same pairing drawBorders uses.
				defLineRect = shapePrefix + tsPrefix + lineBaseInfo + known_horizontal_x;
				style.append(String.format("<v:line id=3D\"%s\" style=3D'%s'", defLineRect, borderBaseStyle));
				defLineRect = String.format(" from=3D\"%d,%d\" to=3D\"%d,%d\"", left, top, left, bottom);
				strocolor = ExportUtil.toHexColor(cell.getDiagonalColor());
				defLineRect += " strokecolor=3D\"" + strocolor;
				if (leftWidth == 0.0f)
				{
					defLineRect += "\" stroked=3D\"f";
				}
				defLineRect += "\" strokeweight=3D\"" + NumberUtil.floatToString(leftWidth) + unit;
				style.append(defLineRect + "\"/>\n");
				known_horizontal_x++;

				// top border
				float topWidth = (float)cell.getTopSpacing().getSum();
				defLineRect = shapePrefix + tsPrefix + lineBaseInfo + known_horizontal_x;
				style.append(String.format("<v:line id=3D\"%s\" style=3D'%s'", defLineRect, borderBaseStyle));
				defLineRect = String.format(" from=3D\"%d,%d\" to=3D\"%d,%d\"", left, top, right, top);
				strocolor = ExportUtil.toHexColor(cell.getOutlineColor());
				defLineRect += " strokecolor=3D\"" + strocolor;
				if (topWidth == 0.0f)
				{
					defLineRect += "\" stroked=3D\"f";
				}
				defLineRect += "\" strokeweight=3D\"" + NumberUtil.floatToString(topWidth) + unit;
				style.append(defLineRect + "\"/>\n");
				known_horizontal_x++;

				// right border
				float rightWidth = (float)cell.getRightSpacing().getSum();
				defLineRect = shapePrefix + tsPrefix + lineBaseInfo + known_horizontal_x;
				style.append(String.format("<v:line id=3D\"%s\" style=3D'%s'", defLineRect, borderBaseStyle));
				defLineRect = String.format(" from=3D\"%d,%d\" to=3D\"%d,%d\"", right, top, right, bottom);
				strocolor = ExportUtil.toHexColor(cell.getHighlightColor());
				defLineRect += " strokecolor=3D\"" + strocolor;
				if (rightWidth == 0.0f)
				{
					defLineRect += "\" stroked=3D\"f";
				}
				defLineRect += "\" strokeweight=3D\"" + NumberUtil.floatToString(rightWidth) + unit;
				style.append(defLineRect + "\"/>\n");
				known_horizontal_x++;

				// bottom border
				float bottomWidth = (float)cell.getBottomSpacing().getSum();
				defLineRect = shapePrefix + tsPrefix + lineBaseInfo + known_horizontal_x;
				style.append(String.format("<v:line id=3D\"%s\" style=3D'%s'", defLineRect, borderBaseStyle));
				defLineRect = String.format(" from=3D\"%d,%d\" to=3D\"%d,%d\"", left, bottom, right, bottom);
				strocolor = ExportUtil.toHexColor(cell.getShadeColor());
				defLineRect += " strokecolor=3D\"" + strocolor;
				if (bottomWidth == 0.0f)
				{
					defLineRect += "\" stroked=3D\"f";
				}
				defLineRect += "\" strokeweight=3D\"" + NumberUtil.floatToString(bottomWidth) + unit;
				style.append(defLineRect + "\"/>\n");
				known_horizontal_x++;

				// The font family is translated through the document's properties when they are
				// present, resolved for boldness, and then written as numeric character
				// references.
				FontSpec font = cell.getFont();
				String fontName = font.getFamily();
				if (cell.document.settings.properties != null)
				{
					fontName = cell.document.settings.properties.translate(font.getFamily(), true);
				}
				fontName = encodeEntities(FontSpec.resolveFontName(fontName, font.isBold()));

				strocolor = ExportUtil.toHexColor(fontColor);

				if (OZ.isNullOrEmptyText(text))
				{
					textStyle.append(String.format("<div v:shape=3D\"%s\" style=3D'mso-margin-left-alt:0;position:absolute;'>\n<span style=3D'font-family:&#71;&#117;&#108;&#105;&#109;;font-size:1.000000pt;color:#000000'>&nbsp;</span></div>\n", tmpShapeName));
				}
				else
				{
					String align = "";
					IntRef position = new IntRef(0);
					// A kind 8 cell is laid out by writeTextRuns, with one div for each laid-out
					// row; other cells write one div for each text line.
					if (cell.getKind() == 8)
					{
						new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
						writeTextRuns(page, cell, textStyle, tmpShapeName, fontName, strocolor, shapeFontSize);
					}
					else
					{
						// nextToken splits the text at newlines and advances position; the loop
						// ends when it yields an empty string.
						String line = OZ.nextToken(text, '\n', position);
						boolean firstItem = true;

						while (line.length() > 0)
						{
							String run = resolveRun(cell, encodeEntities(line));
							
							// Alignment 4 leaves align at its previous value, which is empty for
							// the first line. Rotated text is centered; otherwise 1 is left, 0 is
							// center, 2 is right, and other values are distribute-justified.
							if (cell.getHorizontalAlignment() != 4)
							{
								if (forceRotation)
								{
									align = "center";
								}
								else if (cell.getHorizontalAlignment() == 1)
								{
									align = "left";
								}
								else if (cell.getHorizontalAlignment() == 0)
								{
									align = "center";
								}
								else if (cell.getHorizontalAlignment() == 2)
								{
									align = "right";
								}
								else
								{
									align = "justify;text-justify:distribute-all-lines";
								}
							}
							
							textStyle.append(String.format("<div v:shape=3D\"%s\" style=3D'text-align:%s;mso-margin-left-alt:0;position:absolute;'>\n", tmpShapeName, align));
							textStyle.append(String.format("<span style=3D'font-family:%s;font-size:%fpt;color:%s'>%s</span></div>\n", fontName, shapeFontSize, strocolor, run));
							
							firstItem = false;
							line = OZ.nextToken(text, '\n', position);
						}
					}
				}
			}
		}

		// Written order: group header, cell rects, border lines, group close, then the text divs
		// that refer to the rects by id.
		output.append(groupContainer.toString());
		output.append(textbox.toString());
		output.append(style.toString());
		output.append("</v:group>\n");
		output.append(textStyle.toString());

		textbox = null;
		style = null;
		textStyle = null;
		groupContainer = null;
		
		// Once the markup is written, the rows are cleared and the list is compacted.
		if (layoutData != null)
		{
			for (i = 0, sz = layoutData.length(); i < sz; i++)
			{
				layoutData.set(i, null);
			}
			layoutData.compact();
			layoutData = null;
		}
	}

	/**
	 * Lays out the cell on a fresh page canvas and writes one absolutely positioned div for each
	 * InlineRow child, tied to shapeName; other child types and non-text row children are skipped.
	 * Each text node becomes a span in the cell's font and color at its own size. When its script
	 * flags list is not empty, the first flag chooses superscript (true) or subscript (false) at
	 * 63 percent of the size, so a 10 point run is written at 6.3. A row alignment of 4 reuses the
	 * previous row's value.
	 */
	private void writeTextRuns(ReportPage page, CellShape p, TextBuffer out, String shapeName, String fontName, String strocolor, float shapeFontSize)
	{
		SpacedBox contents = p.layoutLine(new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight()));
		if (contents != null)
		{
			int i;
			String tmp = "";
			int value = 0;
			int count = contents.childCount();
			String align = "";

			for (i = 0; i < count; i++)
			{
				if (contents.getChild(i) instanceof InlineRow)
				{
					InlineRow title = (InlineRow)contents.getChild(i);

					value = title.getTextAlign();

					if (value != 4)
					{
						if (value == 1)
						{
							align = "left";
						}
						else if (value == 0)
						{
							align = "center";
						}
						else if (value == 2)
						{
							align = "right";
						}
						else
						{
							align = "justify;text-justify:distribute-all-lines";
						}
					}
					
					out.append(String.format("<div v:shape=3D\"%s\" style=3D'text-align:%s;mso-margin-left-alt:0;position:absolute;'>\n", shapeName, align));
					
					int j;
					int count1 = title.childCount();
					String text1;
					String tmp2;
					float size;
					for (j = 0; j < count1; j++)
					{
						if (title.getChild(j).isText())
						{
							TextNode tr = (TextNode)title.getChild(j);
							size = tr.getStyle().getSize();
							
							text1 = encodeEntities(tr.getText());

							if (tr.getStyle().getScriptFlags().length() > 0)
							{
								// A true first flag raises the run; false lowers it.
								if ((Boolean)tr.getStyle().getScriptFlags().getAt(0))
								{
									tmp2 = "<span style=3D'font-family:%s;color:%s;font-size:%spt;top:-.45em;mso-text-raise:30%%'>%s</span>";
									tmp = String.format(tmp2, fontName, strocolor, size * 0.63, text1);
								}
								else
								{
									tmp2 = "<span style=3D'font-family:%s;color:%s;font-size:%fpt;top:37em; mso-text-raise:-25%%'>%s</span>";
									tmp = String.format(tmp2, fontName, strocolor, size * 0.63, text1);
								}
								
							}
							else
							{
								tmp2 = "<span style=3D'font-family:%s;font-size:%fpt;color:%s; mso-text-raise:0%%'>%s</span>";
								tmp = String.format(tmp2, fontName, size, strocolor, text1);
							}
							
							out.append(tmp);

						}
					}

					out.append("</div>");
				}
			}
			
		}
	}

	/**
	 * Writes a text cell or control as one _x0000_t202 VML shape with fill, stroke and textbox
	 * inset, followed by one div for each text line, tied to shapePrefix. Padding grows to place
	 * the text: controls make room for their box or button, rotated text is aligned across the
	 * width, and horizontal text is aligned vertically. Returns x plus one; when the borders
	 * cannot share one stroke, drawBorders writes them after the shape.
	 */
	int writeTextShape(BaseCanvas canvas, CellShape p, int x, ReportPage page)
	{
		TextBuffer entry = new TextBuffer();

		float left = 0f;
		float top = 0f;
		float w = 0f;
		float h = 0f;

		left = (float)p.getLeft();
		top = (float)p.getTop();
		w = (float)p.getWidth();
		h = (float)p.getHeight();

		// Only the first text shape on the page defines the shared shapetype.
		if (x == 0)
		{
			entry.append("<v:shapetype id=3D\"_x0000_t202\" path=3D\"m,l,21600r21600,l21600,xe\"/>\n");
		}
		int shapeType = p.getTypeCode();
		
		entry.append(String.format("<v:shape id=3D\"%s\"", shapePrefix));

		// Position and size are in points, measured from the page vertically and from the margin
		// horizontally.
		String cls = " type=3D\"_x0000_t202\" style=3D\"position:absolute;mso-position-vertical-relative:page;mso-position-horizontal-relative:margin";

		cls += ";left:";
		cls += NumberUtil.floatToString(left) + unit;
		cls += ";top:";
		cls += NumberUtil.floatToString(top) + unit;
		cls += ";width:";
		cls += NumberUtil.floatToString(w) + unit;
		cls += ";height:";
		cls += NumberUtil.floatToString(h) + unit;

		int orientation = p.getOrientation();
		boolean forceRotation = false;
		switch (orientation)
		{
			case 1:
			case 3:
				forceRotation = true;
				break;
			case 2:
				forceRotation = false;
				break;
			case 4:
				forceRotation = true;
				break;
			case 5:
				forceRotation = true;
				break;
			case 6:
				forceRotation = false;
				break;
			default:
				forceRotation = false;
		}

		// Justified text (alignment 4 outside orientations 1 and 3) wraps inside the shape; other
		// text is set not to wrap.
		cls += (p.getOrientation() != 1 && p.getOrientation() != 3 && p.getHorizontalAlignment() == 4) ? ";mso-wrap-style:square" : ";mso-wrap-style:none";

		String strocolor = ExportUtil.toHexColor(p.getBackgroundColor());

		// For a transparent shape the unfilled flag joins the pending attribute string. Otherwise
		// that string is written out and a new one starts with the fill color, so the style
		// reaches the entry on both paths.
		if (p.isTransparent())
		{
			cls += "\" filled=3D\"f";
		}
		else
		{
			entry.append(cls);
			cls = "\" fillcolor=3D\"" + strocolor;
		}
		strocolor = ExportUtil.toHexColor(ShapeExporter2.pickBestValue(p));
		cls += "\" strokecolor=3D\"" + strocolor;

		// borders that cannot be drawn as one stroke are written as separate lines
		boolean isSmaller = false;
		float strokeWidth = 0;
		// isPrintable turns the outline off. Otherwise one stroke is used only when all four sides
		// have width, with the largest side as its weight: sides of 1, 2, 1 and 1 give a 2pt
		// stroke.
		if (p.isPrintable())
		{
			cls += "\" stroked=3D\"f";
		}
		else
		{
			if (p.getTopSpacing().getSum() > 0.0 && p.getRightSpacing().getSum() > 0.0 && p.getBottomSpacing().getSum() > 0.0 && p.getLeftSpacing().getSum() > 0.0)
			{
				strokeWidth = OZ.max(OZ.max(OZ.max((float)p.getTopSpacing().getSum(), (float)p.getRightSpacing().getSum()), (float)p.getBottomSpacing().getSum()), (float)p.getLeftSpacing().getSum());
				cls += "\" strokeweight=3D\"";
				cls += NumberUtil.doubleToIntString((double)strokeWidth) + unit;
			}
			else
			{
				cls += "\" stroked=3D\"f";
				isSmaller = true;
			}
		}

		entry.append(cls + "\">\n");

		// Opacity is computed as in writeGroup: an offset of 128 gives 50 and an opacity of
		// 0.500000.
		int transparentValue = (int)OZ.round(p.getLeftOffset() * .392);
		if (transparentValue != 0 && transparentValue != 100)
		{
			entry.append(String.format("<v:fill opacity=3D\"%f\"/>\n", transparentValue / 100.0f));
		}

		int fontColor = p.getTextColor();
		// Without a prefix, the text comes from getShapeText for justified shapes or from getText
		// otherwise, and an exception leaves it as it was. With a prefix, justified shapes switch
		// to getSuffix2, and the font color comes from getSpanLength.
		String text = p.getPrefix(canvas);
		if (OZ.isNullOrEmptyText(text))
		{
			try
			{
				if (p.getOrientation() != 1 && p.getOrientation() != 3 && p.getHorizontalAlignment() == 4)
				{
					text = ShapeExporter2.getShapeText(p);
				}
				else
				{
					text = p.getText(canvas);
				}

			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			if (p.getOrientation() != 1 && p.getOrientation() != 3 && p.getHorizontalAlignment() == 4)
			{
				text = p.getSuffix2();
			}

			fontColor = p.getSpanLength(true);
		}

		// Same calibration as in writeGroup: spacing 12 with font size 10 gives 22.7.
		float aFontSize = OZ.toFloat(p.getLineSpacing());
		float shapeFontSize = p.getFontSize();

		// deal with the fonts size
		if (aFontSize >= 10.0f)
		{
			aFontSize = shapeFontSize < 10.0f ? aFontSize *= 0.900f : (aFontSize *= 0.850f);
		}

		float lineSpanCalibration = (float)(aFontSize + shapeFontSize + 2.5);

		if (lineSpanCalibration < 1.0f)
		{
			lineSpanCalibration = 1.0f;
		}

		float paddingLeft = (float)p.getPaddingLeft();
		float paddingTop = (float)p.getPaddingTop();
		float paddingRight = (float)p.getPaddingRight();
		float paddingBottom = (float)p.getPaddingBottom();

		// A type 59 or 60 control that is aligned right and cannot be dragged gets 12 more points
		// of right padding; every other shape goes through the control adjustments below.
		if ((shapeType != 59 && shapeType != 60) || p.getHorizontalAlignment() != 2 || ((ShapeControl)p).canDrag())
		{
			// leave room between the button image and the label
			if (shapeType == 52 && ((RadioButton)p).getLayoutMode() != 2)
			{
				// A radio button not in layout mode 2 reserves 110 percent of its box size on the
				// side where the box sits, plus 2 points for boxes under 10: an 8 point box adds
				// 8.8 + 2 = 10.8.
				if (((RadioButton)p).isFirstAlign())
				{
					paddingLeft += ((RadioButton)p).getBoxSize() * 1.10;
					paddingLeft = (((RadioButton)p).getBoxSize() < 10.0) ? paddingLeft + 2 : paddingLeft;
				}
				else if (((RadioButton)p).isSecondAlign())
				{
					paddingRight += ((RadioButton)p).getBoxSize() * 1.10;
					paddingRight = (((RadioButton)p).getBoxSize() < 10.0) ? paddingRight + 2 : paddingRight;
				}
			}
			else if (shapeType == 53 && ((CheckBox)p).getStyle() != 2)
			{
				// A check box not in style 2 reserves room the same way, on the left or on the
				// right.
				if (((CheckBox)p).isLeftAligned())
				{
					paddingLeft += ((CheckBox)p).getBoxSize() * 1.10;
					paddingLeft = (((CheckBox)p).getBoxSize() < 10.0) ? paddingLeft + 2 : paddingLeft;
				}
				else if (((CheckBox)p).isRightAligned())
				{
					paddingRight += ((CheckBox)p).getBoxSize() * 1.10;
					paddingRight = (((CheckBox)p).getBoxSize() < 10.0) ? paddingRight + 2 : paddingRight;
				}
			}
			else if (shapeType == 55 && !((ShapeControl)p).canDrag())
			{
				// A choice that cannot be dragged reserves 12 points on the right for orientation
				// 2 with right alignment, or on the left for orientation 1 with left alignment.
				if (((ChoiceShape)p).getOrientation() == 2 && p.getHorizontalAlignment() == 2)
				{
					paddingRight += 12;
				}
				else if (((ChoiceShape)p).getOrientation() == 1 && p.getHorizontalAlignment() == 1)
				{
					paddingLeft += 12;
				}
			}
			else if (ShapeTypes.isControlType(shapeType))
			{
				// Other control types reserve 110 percent of their extra width on the left, plus 2
				// when the width is under 10.
				double cellPadding = ((ShapeControl)p).getExtraWidth();

				if (cellPadding > 0.0)
				{
					paddingLeft += (cellPadding * 1.10);
					paddingLeft = (cellPadding < 10.0) ? paddingLeft + 2 : paddingLeft;
				}
			}

		}
		else
		{
			paddingRight = paddingRight + 12;
		}

		int lineCount = 0;
		lineCount = countLines(text);

		// Rotated text uses the same free-width rules as in writeGroup, measured against the shape
		// width and added to the shape's own padding.
		if (forceRotation)
		{
			if (p.getHorizontalAlignment() == 0)
			{						
				float value = w - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration * 3.0f / 5.0f);

				if (value > 0.0f)
				{
					if (orientation == 5)
					{
						paddingLeft += value / 2.0f;
					}
					else
					{
						paddingRight += value / 2.0f;
					}
				}
			}
			else if (p.getHorizontalAlignment() == 1)
			{						
				if (orientation == 1 || orientation == 3 || orientation == 4)
				{
					float value = w - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

					if (value > 0.0f)
					{
						paddingRight += value;
					}

				}
			}
			else if (p.getHorizontalAlignment() == 2)
			{					
				float value = w - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

				if (value > 0.0f)
				{								
					if (orientation != 1 && orientation != 3 && orientation != 4 && orientation != 5)
					{									
						paddingRight += value;
					}
					else
					{									
						paddingLeft += value;
					}

				}								
					
			}
			
		}
		else if (p.getVerticalAlign() == 0)
		{						
			// Horizontal text that is centered vertically gets half the free height as top
			// padding. With height 50 and one line at size 10 and calibration 22.7, the text uses
			// 10 + 7.57 = 17.57, so 16.2 points are added.
			float value = h - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

			if (value > 0.0f)
			{							
				paddingTop += value / 2.0f;							
			}
		}
		else if (p.getVerticalAlign() != 1 && p.getVerticalAlign() == 2)
		{							
			// Bottom-aligned text gets all of the free height as top padding.
			float value = h - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

			if (value > 0.0f)
			{
				paddingTop += value;
			}

		}

		// PPT only can deal with align
		if (p.getOrientation() == 5)
		{
			// Depending on the orientation and the underline and strikeout flags, the text goes
			// through zero, one or two passes of PptExporter.reorderAtDelimiter at newlines, each
			// followed by OZ.reverse. For example, orientation 5 with underline on and strikeout
			// off takes both passes.
			if (p.isUnderline())
			{
				text = PptExporter.reorderAtDelimiter(text, "\n");
				text = OZ.reverse(text);
			}

			if (!p.isStrikeout())
			{
				text = PptExporter.reorderAtDelimiter(OZ.reverse(text), "\n");
				text = OZ.reverse(text);
			}
		}
		else if (p.getOrientation() != 2 && p.getOrientation() != 6)
		{
			if (!p.isUnderline())
			{
				text = PptExporter.reorderAtDelimiter(text, "\n");
				text = OZ.reverse(text);
			}

			if (p.isStrikeout())
			{
				text = PptExporter.reorderAtDelimiter(OZ.reverse(text), "\n");
				text = OZ.reverse(text);
			}
		}
		else
		{
			if (!p.isStrikeout())
			{
				text = PptExporter.reorderAtDelimiter(text, "\n");
				text = OZ.reverse(text);
			}

			if (!p.isUnderline())
			{
				text = PptExporter.reorderAtDelimiter(OZ.reverse(text), "\n");
				text = OZ.reverse(text);
			}
		}

		// Orientation 5 writes a bottom-to-top vertical flow rotated 270, 4 a vertical flow
		// rotated 90, 6 a horizontal ideographic flow, and 1 and 3 a plain 90 degree rotation; 2
		// and other values add no style.
		String attr = "<v:textbox";

		if (orientation == 5) // rotated 270 degree
		{
			attr += " style=\"layout-flow:vertical;mso-layout-flow-alt:bottom-to-top;mso-rotate:270;mso-rotate-with-shape:t;ayout-flow:vertical\"";
		}
		else if (orientation != 1 && orientation != 3)
		{
			if (orientation == 4)
			{
				attr += " style=\"layout-flow:vertical;mso-rotate:90;ayout-flow:vertical\"";
			}
			else if (orientation == 6)
			{	
				attr += " style=\"layout-flow:horizontal-ideographic\"";
			}
		}
		else
		{ // rotated 90 degree
			attr += " style=3D\"mso-rotate:90\"";
		}

		attr += " inset=3D\"";
		attr += NumberUtil.doubleToIntString((double)paddingLeft) + unit + "," + NumberUtil.doubleToIntString((double)paddingTop) + unit + ",";
		attr += NumberUtil.doubleToIntString((double)paddingRight) + unit + "," + NumberUtil.doubleToIntString((double)paddingBottom) + unit;
		entry.append(attr + "\">\n");

		entry.append("</v:shape>\n");

		String value2 = "";
		FontSpec font = p.getFont();
		
		String fontName = font.getFamily();
		if (p.document.settings.properties != null)
		{
			fontName = p.document.settings.properties.translate(font.getFamily(), true);
		}
		fontName = encodeEntities(FontSpec.resolveFontName(fontName, font.isBold()));

		strocolor = ExportUtil.toHexColor(fontColor);

		String align = "";
		IntRef position = new IntRef(0);
		// One div is written for each text line, up to the first empty token from nextToken.
		String line = OZ.nextToken(text, '\n', position);
		boolean firstItem = true;

		while (line.length() > 0)
		{
			String run = resolveRun(p, encodeEntities(line));

			// Alignment 4 keeps the previous value. Rotated text is centered; otherwise 1 is left,
			// 0 is center, 2 is right, and other values are distribute-justified.
			if (p.getHorizontalAlignment() != 4)
			{
				if (forceRotation)
				{
					align = "center";
				}
				else if (p.getHorizontalAlignment() != 4)
				{
					if (p.getHorizontalAlignment() == 1)
					{
						align = "left";
					}
					else if (p.getHorizontalAlignment() == 0)
					{
						align = "center";
					}
					else if (p.getHorizontalAlignment() == 2)
					{
						align = "right";
					}
					else
					{
						align = "justify;text-justify:distribute-all-lines";
					}
				}
			}

			// With positive line spacing, the first line gets -96 and later lines get
			// (int)(spacing + 12) times 8: spacing 3.5 gives 15 times 8, so -120.
			if (p.getLineSpacing() > 0.0)
			{
				value2 = String.format("<div v:shape=3D\"%s\" class=3DO style=3D'mso-line-spacing:\"-%d 0 0\"; text-align:%s'>\n", shapePrefix, (firstItem ? 12 * 8 : (int)(p.getLineSpacing() + 12.0) * 8), align);
			}
			else
			{
				value2 = String.format("<div v:shape=3D\"%s\" class=3DO style=3D'text-align:%s'>\n", shapePrefix, align);
			}

			entry.append(value2);

			value2 = String.format("<span style=3D'font-family:%s;font-size:%fpt;color:%s'>%s</span></div>\n", fontName, shapeFontSize, strocolor, run);
			entry.append(value2);
			firstItem = false;

			line = OZ.nextToken(text, '\n', position);
		}

		// The shape is appended before drawBorders runs, so its border lines follow it in the
		// output.
		output.append(entry.toString());
		x++;
		entry = null;

		if (isSmaller)
		{
			drawBorders(p);
		}

		dirty = false;
		return x;
	}

	/**
	 * Writes a cell as a _x0000_t202 VML shape whose content comes from the cell's own line
	 * layout: one inner div for each laid-out row, inside an outer div tied to shapePrefix. Unlike
	 * writeTextShape, there is no rotation or control padding, and the text is set not to wrap.
	 * When all four borders have width, the stroke weight is the smallest of them, so sides of 1,
	 * 2, 1 and 1 give 1pt. Returns x plus one.
	 */
	int writeTextBox(BaseCanvas canvas, CellShape p, int x, ReportPage page)
	{

		TextBuffer entry = new TextBuffer();

		float left = 0f;
		float top = 0f;
		float w = 0f;
		float h = 0f;

		int value = 0;

		left = (float)p.getLeft();
		top = (float)p.getTop();
		w = (float)p.getWidth();
		h = (float)p.getHeight();

		if (x == 0)
		{
			entry.append("<v:shapetype id=3D\"_x0000_t202\" path=3D\"m,l,21600r21600,l21600,xe\"/>\n");
		}

		entry.append(String.format("<v:shape id=3D\"%s\"", shapePrefix));

		String cls = " type=3D\"_x0000_t202\" style=3D\"position:absolute;mso-position-vertical-relative:page;mso-position-horizontal-relative:margin";

		cls += ";left:";
		cls += NumberUtil.floatToString(left) + unit;
		cls += ";top:";
		cls += NumberUtil.floatToString(top) + unit;
		cls += ";width:";
		cls += NumberUtil.floatToString(w) + unit;
		cls += ";height:";
		cls += NumberUtil.floatToString(h) + unit;

		cls += ";mso-wrap-style:none";

		String strocolor = ExportUtil.toHexColor(p.getBackgroundColor());

		if (p.isTransparent())
		{
			cls += "\" filled=3D\"f";
		}
		else
		{
			entry.append(cls);
			cls = "\" fillcolor=3D\"" + strocolor;
		}

		strocolor = ExportUtil.toHexColor(ShapeExporter2.pickBestValue(p));
		cls += "\" strokecolor=3D\"" + strocolor;

		// borders that cannot be drawn as one stroke are written as separate lines
		boolean isSmaller = false;
		float strokeWidth = 0;

		if (p.isPrintable())
		{
			cls += "\" stroked=3D\"f";
		}
		else
		{
			if (p.getTopSpacing().getSum() > 0.0 && p.getRightSpacing().getSum() > 0.0 && p.getBottomSpacing().getSum() > 0.0 && p.getLeftSpacing().getSum() > 0.0)
			{
				strokeWidth = OZ.min(OZ.min(OZ.min((float)p.getTopSpacing().getSum(), (float)p.getRightSpacing().getSum()), (float)p.getBottomSpacing().getSum()), (float)p.getLeftSpacing().getSum());
				cls += "\" strokeweight=3D\"";
				cls += NumberUtil.doubleToIntString((double)strokeWidth) + unit;
			}
			else
			{
				cls += "\" stroked=3D\"f";
				isSmaller = true;
			}
		}

		entry.append(cls + "\">\n");

		int transparentValue = (int)OZ.round(p.getLeftOffset() * .392);

		if (transparentValue != 0 && transparentValue != 100)
		{
			entry.append(String.format("<v:fill opacity=3D\"%f\"/>\n", transparentValue / 100.0f));
		}

		// Plain text is read here only to count lines for vertical placement; an exception leaves
		// it empty.
		String text = "";
		try
		{
			text = p.getText(canvas);
		}
		catch (Exception ex)
		{
		}

		float aFontSize = OZ.toFloat(p.getLineSpacing());
		float shapeFontSize = p.getFontSize();

		// deal with the fonts size
		if (aFontSize >= 10.0f)
		{
			aFontSize = shapeFontSize < 10.0f ? aFontSize *= 0.900f : (aFontSize *= 0.850f);
		}

		float lineSpanCalibration = (float)(aFontSize + shapeFontSize + 2.5);

		if (lineSpanCalibration < 1.0f)
		{
			lineSpanCalibration = 1.0f;
		}

		float paddingLeft = (float)p.getPaddingLeft();
		float paddingTop = (float)p.getPaddingTop();
		float paddingRight = (float)p.getPaddingRight();
		float paddingBottom = (float)p.getPaddingBottom();		

		int lineCount = 0;
		lineCount = countLines(text);

		// Vertical centering and bottom alignment add free height to the top padding, as in
		// writeTextShape.
		if (p.getVerticalAlign() == 0)
		{					
			float gap = h - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

			if (gap > 0.0f)
			{						
				paddingTop += gap / 2.0f;						
			}

		}
		else if (p.getVerticalAlign() != 1 && p.getVerticalAlign() == 2)
		{						
			float gap = h - (lineCount * shapeFontSize + (lineCount - 1) * (lineSpanCalibration - shapeFontSize) + lineSpanCalibration / 3.0f);

			if (gap > 0.0f)
			{
				paddingTop += gap;
			}

		}

		String attr = "<v:textbox";

		attr += " inset=3D\"";
		attr += NumberUtil.doubleToIntString((double)paddingLeft) + unit + "," + NumberUtil.doubleToIntString((double)paddingTop) + unit + ",";
		attr += NumberUtil.doubleToIntString((double)paddingRight) + unit + "," + NumberUtil.doubleToIntString((double)paddingBottom) + unit;
		entry.append(attr + "\">\n");

		entry.append("</v:shape>\n");

		String value2 = "";
		String align = "";
		FontSpec font = p.getFont();		
		
		String fontName = font.getFamily();
		if (p.document.settings.properties != null)
		{
			fontName = p.document.settings.properties.translate(font.getFamily(), true);
		}
		encodeEntities(FontSpec.resolveFontName(fontName, font.isBold()));
		ExportUtil.toHexColor(p.getFontColor());

		// With no layout the count is 0, and only the empty outer div is written.
		SpacedBox contents = p.layoutLine(canvas);
		int count = (contents != null) ? contents.childCount() : 0;

		boolean justified = false;
		if (p.getOrientation() != 1 && p.getOrientation() != 3 && p.getHorizontalAlignment() == 4)
		{
			justified = true;
		}

		entry.append(String.format("<div v:shape=3D\"%s\" class=3DO>\n", shapePrefix));

		InlineRow title;
		String tmp = "", tmp2;

		for (int row = 0; row < count; row++)
		{
			if (contents.getChild(row) instanceof InlineRow)
			{

				title = (InlineRow)contents.getChild(row);

				value = title.getTextAlign();

				if (value != 4)
				{
					if (value == 1)
					{
						align = "left";
					}
					else if (value == 0)
					{
						align = "center";
					}
					else if (value == 2)
					{
						align = "right";
					}
					else
					{
						align = "justify;text-justify:distribute-all-lines";
					}
				}

				// Line spacing is applied per row: the first row gets -96 and later rows get
				// (int)(spacing + 12) times 8.
				if (p.getLineSpacing() > 0.0)
				{
					value2 = String.format("<div style=3D'mso-line-spacing:\"-%d 0 0\"; text-align:%s'>\n", (row == 0 ? 12 * 8 : (int)(p.getLineSpacing() + 12.0) * 8), align);
				}
				else
				{
					value2 = String.format("<div style=3D'text-align:%s'>\n", align);
				}

				entry.append(value2);

				int k;
				int count1 = title.childCount();
				String text1;
				float size;
				for (k = 0; k < count1; k++)
				{
					if (title.getChild(k).isText())
					{
						TextNode tr = (TextNode)title.getChild(k);
						text1 = encodeEntities(tr.getText());
						size = tr.getStyle().getSize();

						// Each run uses its own font, translated through the document's properties
						// when they are present and resolved without boldness, since bold is
						// written as a b tag.
						String runFont = tr.getStyle().getFontName();
						if (p.document.settings.properties != null)
						{
							runFont = p.document.settings.properties.translate(runFont, true);
						}
						String runFontName = encodeEntities(FontSpec.resolveFontName(runFont, false));

						// The run's bold, italic and underline become b, i and u tags around the
						// encoded text.
						String tmpString = "";
						if (tr.getStyle().isBold())
						{
							tmpString += "<b>";
						}

						if (tr.getStyle().isItalic())
						{
							tmpString += "<i>";
						}

						if (tr.getStyle().isUnderline())
						{
							tmpString += "<u>";
						}
						
						boolean isSuper = false;
						boolean isSub = false;

						// A non-empty script flags list marks the run as superscript when its
						// first flag is true and as subscript otherwise; both are written at 37
						// percent instead of at the run size.
						if (tr.getStyle().getScriptFlags().length() > 0)
						{
							if ((Boolean)tr.getStyle().getScriptFlags().getAt(0))
							{
								isSuper = true;
							}
							else
							{
								isSub = true;
							}

						}
						tmpString += text1;
						if (tr.getStyle().isBold())
						{
							tmpString += "</b>";
						}

						if (tr.getStyle().isItalic())
						{
							tmpString += "</i>";
						}

						if (tr.getStyle().isUnderline())
						{
							tmpString += "</u>";
						}

						// Color comes from the run's style rather than from the cell.
						strocolor = ExportUtil.toHexColor(tr.getStyle().getColor());
						if (isSuper)
						{
							tmp2 = "<span style=3D'font-family:%s;font-size:37%%;color:%s;top:-.45em;mso-text-raise:30%%'>%s</span>";
							tmp = String.format(tmp2, runFontName, strocolor, tmpString);
						}
						else if (isSub)
						{
							tmp2 = "<span style=3D'font-family:%s;font-size:37%%;color:%s;top:37em;mso-text-raise:-25%%'>%s</span>";
							tmp = String.format(tmp2, runFontName, strocolor, tmpString);
						}
						else
						{
							tmp2 = "<span style=3D'font-family:%s;font-size:%fpt;color:%s; mso-text-raise:0%%'>%s</span>";
							tmp = String.format(tmp2, runFontName, size, strocolor, tmpString);
						}
						
						entry.append(tmp);
					}
				}

				entry.append("</div>\n");

			}
		}
		entry.append("</div>\n");
		output.append(entry.toString());
		x++;
		entry = null;

		if (isSmaller)
		{
			drawBorders(p);
		}

		dirty = false;
		return x;
	}

	/**
	 * Counts newline characters and adds one: an empty string gives 1, and a string with one
	 * newline gives 2, whether the newline sits between words or at the end.
	 */
	int countLines(String string)
	{
		int count = 0;
		for (int i = 0; i < string.length(); i++)
		{
			if (string.charAt(i) == '\n')
			{
				count++;
			}
		}
		return count == 0 ? 1 : (count + 1);

	}

	/**
	 * Writes one line for each side whose border width is positive, in the order top, right,
	 * bottom, left. The Rect argument carries 1.0 in the one field that writeBorderLine tests for
	 * that side. Colors pair as in writeGroup: outline for the top, highlight for the right, shade
	 * for the bottom and diagonal for the left.
	 */
	void drawBorders(CellShape p)
	{
		Rect bounds = new Rect(0.0, 0.0, 0.0, 0.0);
		
		if (p.getTopSpacing().getSum() > 0.0)
		{
			this.writeBorderLine(p, (float)p.getTopSpacing().getSum(), new Rect(0.0, 1.0, 0.0, 0.0), p.getOutlineColor());
		}

		if (p.getRightSpacing().getSum() > 0.0)
		{
			this.writeBorderLine(p, (float)p.getRightSpacing().getSum(), new Rect(0.0, 0.0, 1.0, 0.0), p.getHighlightColor());
		}

		if (p.getBottomSpacing().getSum() > 0.0)
		{
			this.writeBorderLine(p, (float)p.getBottomSpacing().getSum(), new Rect(0.0, 0.0, 0.0, 1.0), p.getShadeColor());
		}

		if (p.getLeftSpacing().getSum() > 0.0)
		{
			this.writeBorderLine(p, (float)p.getLeftSpacing().getSum(), new Rect(1.0, 0.0, 0.0, 0.0), p.getDiagonalColor());
		}

		bounds = null;
	}

	/**
	 * Writes one v:line along a side of the shape in page points, with the given weight rounded to
	 * whole points and the given color, and reuses shapePrefix as its id. For a shape at left 10,
	 * top 20 and width 100, the top line runs from 10pt,20pt to 110pt,20pt. If no field of e is
	 * 1.0, no from or to is written.
	 */
	void writeBorderLine(CellShape p, float bw, Rect e, int bc)
	{
		float left = (float)p.getLeft();
		float top = (float)p.getTop();
		float w = (float)p.getWidth();
		float h = (float)p.getHeight();

		String content = String.format("<v:line id=3D\"%s\" style=3D'position:absolute", shapePrefix);

		// The side is chosen by the first field equal to 1.0, tested in the order top, bottom,
		// left, right.
		if (e.top == 1.0)
		{ // Top

			content += "; flip:y'";

			content += " from=3D\"";
			content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
			content += "\" to=3D\"";
			content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top) + unit;
		}
		else if (e.bottom == 1.0)
		{ // Bottom

			content += "; flip:y'";

			content += " from=3D\"";
			content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top + h) + unit;
			content += "\" to=3D\"";
			content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top + h) + unit;
		}
		else if (e.left == 1.0)
		{ // Left

			content += "; flip:y'";

			content += " from=3D\"";
			content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
			content += "\" to=3D\"";
			content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top + h) + unit;
		}
		else if (e.right == 1.0)
		{ // Right

			content += "; flip:y'";

			content += " from=3D\"";
			content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top) + unit;
			content += "\" to=3D\"";
			content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top + h) + unit;
		}

		output.append(content);
		content = "\" strokeweight=3D\"" + NumberUtil.doubleToIntString((double)bw) + unit;

		String strocolor = ExportUtil.toHexColor(bc);

		content += "\" strokecolor=3D\"" + strocolor;

		content += "\">\n";
		output.append(content);
		output.append("</v:line>\n");
	}

	/**
	 * Writes the shape as an absolutely positioned v:oval in points, filled with its background
	 * unless it is transparent, and outlined with the BoxShape's line color and width; a width of
	 * zero turns the outline off.
	 */
	void writeOval(ShapeComponent p)
	{
		TextBuffer entry = new TextBuffer();

		float left = (float)p.getLeft();
		float top = (float)p.getTop();
		float w = (float)p.getWidth();
		float h = (float)p.getHeight();

		String value = String.format("<v:oval id=3D\"%s\" style=3D'position:absolute", shapePrefix);

		value += ";left:";
		value += NumberUtil.floatToString(left) + unit;
		value += ";top:";
		value += NumberUtil.floatToString(top) + unit;
		value += ";width:";
		value += NumberUtil.floatToString(w) + unit;
		value += ";height:";
		value += NumberUtil.floatToString(h) + unit;

		// fill with the background color
		String strocolor = ExportUtil.toHexColor(p.getBackgroundColor());

		// deal with filled shape
		if (p.isTransparent())
		{
			value += "' filled=3D\"f";
		}
		else
		{
			entry.append(value);
			value = "' fillcolor=3D\"" + strocolor;
		}

		// On both fill paths the pending string continues with the stroke color, so the fill and
		// stroke attributes end up in one tag.
		strocolor = ExportUtil.toHexColor(((BoxShape)p).getLineColor());
		value += "\" strokecolor=3D\"" + strocolor;

		float strokeWidth = (float)((BoxShape)p).getLineWidth();
		if (strokeWidth == 0.0f)
		{
			value += "\" stroked=3D\"f";
		}
		else
		{
			value += "\" strokeweight=3D\"";
			value += NumberUtil.doubleToIntString((double)strokeWidth) + unit;
		}

		entry.append(value + "\">\n");

		entry.append("</v:oval>\n");
		output.append(entry.toString());

		entry = null;
	}

	/**
	 * Writes a v:rect, or a v:roundrect when the corner radius is not zero, in points, with fill
	 * and outline handled as in writeOval.
	 */
	void writeRect(ArcShape p)
	{
		TextBuffer entry = new TextBuffer();

		float left = (float)p.getLeft();
		float top = (float)p.getTop();
		float w = (float)p.getWidth();
		float h = (float)p.getHeight();

		String value = "";
		if (p.getCornerRadius() == 0.)
		{
			value = String.format("<v:rect id=3D\"%s\" style=3D'position:absolute", shapePrefix);
		}
		else // round rectangular
		{
			value = String.format("<v:roundrect id=3D\"%s\" style=3D'position:absolute", shapePrefix);
		}

		value += ";left:";
		value += NumberUtil.floatToString(left) + unit;
		value += ";top:";
		value += NumberUtil.floatToString(top) + unit;
		value += ";width:";
		value += NumberUtil.floatToString(w) + unit;
		value += ";height:";
		value += NumberUtil.floatToString(h) + unit + "'";

		if (p.getCornerRadius() != 0.) // round rectangular
		{
			float radiusValue = 0.0f;
			// arcsize is half the corner radius divided by the shorter side: radius 10 on an 80 by
			// 40 shape gives 5 / 40 = 0.125.
			if (w <= h)
			{
				radiusValue = (float)(p.getCornerRadius() / 2.) / w;
			}
			else
			{
				radiusValue = (float)(p.getCornerRadius() / 2.) / h;
			}

			value += "arcsize=\"";
			value += NumberUtil.floatToString(radiusValue) + "\"";
		}

		// deal with filled shape
		if (p.isTransparent())
		{
			value += "filled=3D\"f";
		}
		else
		{
			entry.append(value);

			String strocolor = ExportUtil.toHexColor(p.getBackgroundColor());

			value = "fillcolor=3D\"" + strocolor;
		}

		String strocolor = ExportUtil.toHexColor(p.getLineColor());
		value += "\" strokecolor=3D\"" + strocolor;

		float strokeWidth = (float)p.getLineWidth();

		if (strokeWidth == 0.0f)
		{
			value += "\" stroked=3D\"f";
		}
		else
		{
			value += "\" strokeweight=3D\"";
			value += NumberUtil.doubleToIntString((double)strokeWidth) + unit;
		}

		entry.append(value + "\">\n");

		if (p.getCornerRadius() == 0.)
		{
			entry.append("</v:rect>\n");
		}
		else // round rectangular
		{
			entry.append("</v:roundrect>\n");
		}

		output.append(entry.toString());

		entry = null;
	}

	/**
	 * Writes a v:line whose end points follow the line type, then a v:stroke element for arrows or
	 * dashes.
	 */
	void writeLine(LineShape p)
	{
		TextBuffer entry = new TextBuffer();

		float left = (float)p.getLeft();
		float top = (float)p.getTop();
		float w = (float)p.getWidth();
		float h = (float)p.getHeight();

		String content = String.format("<v:line id=3D\"%s\" style=3D'position:absolute", shapePrefix);

		int type = p.getLineType();

		// Type 1 runs along the top edge, 2 down the left edge, 3 from the bottom-right corner to
		// the top-left, and 4 from the top-left corner to the bottom-right; other types get no end
		// points.
		switch (type)
		{
			case 1:
				content += "; flip:y'";

				content += " from=3D\"";
				content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
				content += "\" to=3D\"";
				content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top) + unit;
				break;

			case 2:
				content += "; flip:y'";

				content += " from=3D\"";
				content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
				content += "\" to=3D\"";
				content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top + h) + unit;

				break;

			case 3:
				content += "; flip:y'";

				content += " from=3D\"";
				content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top + h) + unit;
				content += "\" to=3D\"";
				content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
				break;

			case 4:
				content += "'";

				content += " from=3D\"";
				content += NumberUtil.floatToString(left) + unit + "," + NumberUtil.floatToString(top) + unit;
				content += "\" to=3D\"";
				content += NumberUtil.floatToString(left + w) + unit + "," + NumberUtil.floatToString(top + h) + unit;
				break;

			default:
				break;
		}

		entry.append(content);

		// The weight is written in whole points; the color is the line color.
		float strokeWidth = (float)p.getLineWidth();

		float lineWidth = strokeWidth;

		content = "\" strokeweight=3D\"" + NumberUtil.doubleToIntString((double)lineWidth) + unit;

		String strocolor = ExportUtil.toHexColor(p.getLineColor());

		content += "\" strokecolor=3D\"" + strocolor;

		entry.append(content + "\">\n");
		content = "<v:stroke";

		if (p instanceof ArrowLine)
		{
			// Arrow heads are written only when the arrow size is at least 1 after truncation. The
			// style name comes from getStartArrow: 1 is block, 2 classic, 3 open, 4 diamond, 5 or
			// 6 oval, and any other value gives an empty name.
			if ((int)((ArrowLine)p).getArrowSize() > 0)
			{
				String arrowName = "";
				switch (((ArrowLine)p).getStartArrow())
				{
					case 1:
						arrowName = "block";
						break;
					case 2:
						arrowName = "classic";
						break;
					case 3:
						arrowName = "open";
						break;
					case 4:
						arrowName = "diamond";
						break;
					case 5:
					case 6:
						arrowName = "oval";
						break;
					default:
						break;
				}

				// getEndArrow picks which end carries the head: 1 the end, 2 the start, and any
				// other value both.
				int arrowDirection = ((ArrowLine)p).getEndArrow();

				// lines drawn backwards swap the arrow ends
				if (type == 2 || type == 3)
				{

					// For a type 3 line, end arrow 1 becomes 2, and the head is written as
					// startarrow.
					if (arrowDirection == 1)
					{
						arrowDirection = 2;
					}
					else if (arrowDirection == 2)
					{
						arrowDirection = 1;
					}
				}

				// the settlement of dash-line for VML
				if (p.getLength() > 0.0 && p.getOffset() > 0.0)
				{
					content += " dashstyle=\"dash\"";
				}

				if (arrowDirection == 1)
				{
					content += " endarrow=3D\"";
					content += arrowName;
				}
				else if (arrowDirection == 2)
				{
					content += " startarrow=3D\"";
					content += arrowName;
				}
				else
				{
					content += " startarrow=3D\"";
					content += arrowName;
					content += "\"";

					content += " endarrow=3D\"";
					content += arrowName;
				}

			}

		}
		else
		{
			// the settlement of dash-line for VML
			if (p.getStyleIndex() == 1)
			{
				// Style index 1 gives a dotted 1 1 dash with round caps; otherwise a positive
				// length and offset give a plain dash.
				content += " dashstyle=3D\"1 1\" endcap=3D\"round";
			}
			else if (p.getLength() > 0.0 && p.getOffset() > 0.0)
			{
				content += " dashstyle=\"dash";
			}
		}

		// A closing quote is added only when an attribute was appended, so a bare stroke becomes
		// an empty element.
		content += content.equals("<v:stroke") ? "/>\n" : "\"/>\n";

		entry.append(content);
		entry.append("</v:line>\n");

		output.append(entry.toString());

		entry = null;
	}

	/**
	 * Used for type 55 controls that are not images. When bit 1 of the document flags is clear,
	 * the height is set to the font size plus 4 while writeTextShape runs, so size 9 gives 13
	 * points; the original height is restored before writePicture renders the control. Returns
	 * writeTextShape's result.
	 */
	int writeShape(BaseCanvas p0, ShapeComponent shape, int x, ReportPage page)
	{
		double h = ((CellShape)shape).getHeight();

		// Set up the shape's height here.
		if ((shape.document.settings.flags & 1) == 0)
		{
			float height = (float)(double)((CellShape)shape).getFontSize() + 4.0f;
			((CellShape)shape).setHeight(height);
		}

		int tmpShapeIndex = writeTextShape(p0, (CellShape)shape, x, page);

		((CellShape)shape).setHeight(h);
		
		writePicture(shape);
		
		return tmpShapeIndex;
		
	}

	/**
	 * Renders the shape into a 12 by 12 point bitmap at the export dpi, stores it in imageStore as
	 * base64 jpg data, and writes an absolutely positioned picture named image%d.jpg at the
	 * shape's position plus the placement offset. An empty or null render writes nothing and
	 * leaves imageCounter unchanged. A transparent shape keys its background color out of the
	 * picture.
	 */
	void writePicture(ShapeComponent p)
	{
		IconPlacement contentsBounds = new IconPlacement(0.0, 0.0, 12, 12);
		byte[] img = ShapeExporter2.renderBytes(p, contentsBounds, document.getDpi());
		
		if (img == null || img.length <= 0)
		{
			return;
		}
		// saving picture data
		String content = Base64Encoder2.encode(img);				
		imageStore.addEntry(content, "jpg");

		float left = (float)(p.getLeft() + contentsBounds.x);
		float top = (float)(p.getTop() + contentsBounds.y);
		float w = contentsBounds.width;
		float h = contentsBounds.height;

		// the picture just stored is the last entry
		String imgRef = "";
		for (ManifestEntry e : (Iterable<ManifestEntry>)imageStore.entries)
		{
			imgRef = e.fullPath;
		}

		String imageName = String.format("image%d.jpg", imageCounter++);

		// The name maps to the stored entry's full path, not to the image data.
		imageMap.put(imageName, imgRef);

		TextBuffer tmp = new TextBuffer();

		content = "<v:shape type=3D\"#_x0000_t75\" style=3D\"position:absolute;mso-position-vertical-relative:page;mso-position-horizontal-relative:margin";

		content += ";left:";
		content += NumberUtil.floatToString(left) + unit;
		content += ";top:";
		content += NumberUtil.floatToString(top) + unit;
		content += ";width:";
		content += NumberUtil.floatToString(w) + unit;
		content += ";height:";
		content += NumberUtil.floatToString(h) + unit;

		tmp.append(content + "\">\n");

		content = "<v:imagedata src=3D\"" + imageName;
		if ((CellShape)p != null && ((CellShape)p).isTransparent())
		{
			content += "\" chromakey=\"" + ExportUtil.toHexColor(p.getBackgroundColor());
		}
		tmp.append(content + "\"/>\n");

		tmp.append("</v:shape>\n");

		output.append(tmp.toString());
		tmp = null;
	}

	/**
	 * Renders the shape as a bitmap and writes it absolutely positioned with source type 2; when
	 * rendering fails, registerImage returns -1 and writeImageShape writes nothing.
	 */
	void writeFallback(ShapeComponent shape)
	{
		boolean dynamicImage = false;
		
		int type = 0;
		
		int	documentId = registerImage(shape);
		type = 2;
		writeImageShape(shape, documentId, type, 4, null, dynamicImage);
	}

	// Writes the image of a shape, taken from its file, its repository URL or a rendered bitmap.
	String resolveImage(ShapeComponent p, int placement, TextBuffer out, boolean nameOnly)
	{
		CellShape cell = (CellShape)p;
		// The path starts from the cell text and is normalized and expanded before any test.
		StringRef path = new StringRef(cell.getText());
		// For type 82 controls, the picked image path is used.
		if (cell.getTypeCode() == 82)
		{
			path.value = ((ShapeControl)cell).getLabel2();
		}
		path.value = OZ.normalizePath((String)path.value);
		path.value = OZ.expandPath((String)path.value);

		// A data URI with a dpi other than 0 is rendered as a bitmap. Dpi 0 replaces the path with
		// the URI's value and continues.
		DataUri uri = new DataUri((String)path.value);
		if (uri.hasData())
		{
			if (uri.dpi != 0)
			{
				return writeImageShape(p, registerImage(p), 2, placement, out, nameOnly);
			}
			path.value = uri.getData();
		}

		// The repository is tried only when the client is not in mode 3, is in mode 0, and the
		// cell has an image offset of 0 or more or a layout other than 3; otherwise the shape is
		// rendered as a bitmap at the end.
		if (!session.getClient().matchesMode(3) && session.getClient().getMode() == 0 && (cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 3))
		{
			// An empty path writes nothing and returns an empty name.
			if (OZ.isNullOrEmptyText((String)path.value))
			{
				return "";
			}

			RepositoryAgent agent = p.document.getClientContext();
			if (agent != null)
			{
				ResourcePath resource = new ResourcePath();
				int result = agent.resolve(path, resource);
				// A connector item is treated as result 3, which takes the download branch below.
				if (agent.isConnectorItem((String)path.value))
				{
					result = 3;
				}

				// Result 6 rebuilds the path from the mime prefix and path. Result 4 keeps the path
				// as is. Result 2 uses the local copy, blanked if the file is missing.
				if (result == 6)
				{
					path.value = resource.mime + resource.getPath();
				}
				else if (result != 4)
				{
					if (result == 2)
					{
						path.value = resource.localPath;
						if (!new VirtualFile((String)path.value).exists())
						{
							path.value = "";
						}
					}
					else
					{
						// Results other than 2, 4, 5 and 6 test the image by downloading it. An
						// IOException is swallowed unless the export option for invalid images is
						// all, in which case the error is recorded on the viewer and
						// BarcodeException is thrown.
						if (result != 5)
						{
							StringRef data = new StringRef(null);
							try
							{
								agent.download(path, data, false);
							}
							catch (IOException e)
							{
								if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
								{
									cell.document.getViewer().setImageErrorShown(true);
									cell.document.getViewer().setImageErrorDetail(e.getMessage());
									throw new BarcodeException(e.getMessage());
								}
							}

							String imageName;
							// The downloaded data is discarded here; writeImageShape downloads the
							// URL again under its alternate id. When there is no data, the shape
							// falls back to a rendered bitmap.
							if (data.value != null)
							{
								((OZByteArray)data.value).clear();
								data.value = null;
								imageName = writeImageShape(p, imageStore.internAlt((String)path.value), 1, placement, out, nameOnly);
							}
							else
							{
								imageName = writeImageShape(p, registerImage(p), 2, placement, out, nameOnly);
							}
							return imageName;
						}

						// Result 5 uses the local copy, blanked when the file is missing, as
						// result 2 does.
						path.value = resource.localPath;
						if (!new VirtualFile((String)path.value).exists())
						{
							path.value = "";
						}
					}
				}

				// The path is opened and closed to test that it can be read. A readable file is
				// written by path under its intern id; an unreadable one falls through to the
				// bitmap.
				ResourceHandle handle = null;
				boolean readable;
				try
				{
					handle = ResourceLoader.loadFile((String)path.value);
					readable = true;
				}
				catch (Throwable e)
				{
					readable = false;
				}
				finally
				{
					if (handle != null)
					{
						handle.close();
					}
				}

				if (readable)
				{
					return writeImageShape(p, imageStore.internPath((String)path.value), 0, placement, out, nameOnly);
				}
			}
		}

		return writeImageShape(p, registerImage(p), 2, placement, out, nameOnly);
	}

	/**
	 * Renders the shape at the export dpi and stores it as base64 in imageStore, returning the
	 * entry id from addEntry, or -1 when nothing was rendered or rendering threw. When the export
	 * option for invalid images is all, a failure throws BarcodeException instead.
	 */
	int registerImage(ShapeComponent p)
	{
		int documentId = 0;
		
		// PNG is used only for a type 57 shape that is transparent or has a zero left offset, and
		// is also printable or has a uniform border; other shapes render as jpg.
		boolean transparent = p.getTypeCode() == 57 && (p.isTransparent() || ((CellShape)p).getLeftOffset() == 0) && (((CellShape)p).isPrintable() || GeometryUtil.hasUniformBorder((CellShape)p));
		String imageType = transparent ? "png" : "jpg";
		boolean isSVG = false;
		// Cells of kind 11 render as SVG.
		if ((ShapeTypes.classifyPrimary(p.getTypeCode()) == 7))
		{
			isSVG = ((CellShape)p).getKind() == 11;
		}

		try
		{
			byte[] imgData = ShapeExporter2.renderBytes(p, document.getDpi(), false, false, transparent, isSVG);
			
			if (imgData != null && imgData.length > 0)
			{
				String dataString = Base64Encoder2.encode(imgData);
				
				documentId = imageStore.addEntry(dataString, imageType);
			}
			else
			{
				documentId = -1;
			}
		}
		catch (Throwable t)
		{
			if (OZ.compareIgnoreCase(p.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
			{
				throw new BarcodeException(t.getMessage());
			}
			documentId = -1;
		}
		
		return documentId;
	}

	// sourceType: 0 = file path, 1 = repository URL, 2 = rendered bitmap
	String writeImageShape(ShapeComponent p, int imageId, int sourceType, int placement, TextBuffer out, boolean nameOnly)
	{
		// A negative id, such as one from a failed render, writes nothing and returns an empty
		// name.
		if (imageId < 0)
		{
			return "";
		}

		CellShape cell = null;
		if (p instanceof CellShape)
		{
			cell = (CellShape)p;
		}

		double imageWidth = 0.0;
		double imageHeight = 0.0;
		String imageName = "";

		// Each branch finds the image name for the id and puts it into imageMap the first time it
		// is seen. A break out of lookup leaves the name empty, and the shape is still written
		// with an empty source.
		lookup:
		{
			// Source 0 searches pathIds for the path with this id and names it image_0_<id>.jpg;
			// the file is read and its base64 data stored the first time the name is seen.
			if (sourceType == 0)
			{
				Iterator iterator = imageStore.pathIds.keySet().iterator();
				String path;
				int id;
				do
				{
					if (!iterator.hasNext())
					{
						break lookup;
					}
					path = (String)iterator.next();
					id = (Integer)imageStore.pathIds.get(path);
				}
				while (id != imageId);

				imageName = String.format("image_0_%d.jpg", id);
				if (!imageMap.containsKey(imageName))
				{
					ResourceHandle handle = null;
					try
					{
						handle = ResourceLoader.loadFile(path);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						handle.writeTo(stream);
						byte[] bs = stream.toByteArray();
						if (cell != null)
						{
							Rect margin = cell.getPadding();
							// The image is measured only when cropping may apply: an image offset
							// of 0 or more, a layout other than 2, or any padding that is not
							// zero.
							if (cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 2 || margin.left != 0.0 || margin.right != 0.0 || margin.top != 0.0 || margin.bottom != 0.0)
							{
								if (imageSizes.containsKey(imageName))
								{
									Dimensions size = (Dimensions)imageSizes.get(imageName);
									imageWidth = size.width;
									imageHeight = size.height;
								}
								else
								{
									ScaledImage image = cell.getFrame();
									if (image == null)
									{
										image = session.getClient().decodeImage(bs, 3, cell.getImageDpi(), cell.getFetchLimit());
									}
									if (image == null)
									{
										return "";
									}
									// Pixel sizes become points at 72 per 96, truncated: 200 by
									// 150 pixels give 150 by 112 points. A failed decode returns
									// an empty name without storing any data.
									imageWidth = image != null ? (int)(image.getWidth() * 72 / 96.0) : -1.0;
									imageHeight = image != null ? (int)(image.getHeight() * 72 / 96.0) : -1.0;
									imageSizes.put(imageName, new Dimensions(imageWidth, imageHeight));
								}
							}
						}
						// Read or decode errors are swallowed, which leaves the name unmapped.
						String data = Base64Encoder2.encode(bs);
						imageMap.put(imageName, data);
					}
					catch (Throwable e)
					{
					}
					finally
					{
						if (handle != null)
						{
							handle.close();
						}
					}
				}
				else
				{
					imageMap.get(imageName);
					// A name already seen reuses its cached size.
					if (cell != null)
					{
						Rect margin = cell.getPadding();
						if ((cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 2 || margin.left != 0.0 || margin.right != 0.0 || margin.top != 0.0 || margin.bottom != 0.0) && imageSizes.containsKey(imageName))
						{
							Dimensions size = (Dimensions)imageSizes.get(imageName);
							imageWidth = size.width;
							imageHeight = size.height;
						}
					}
				}
			}
			else if (sourceType == 1)
			{
				// Source 1 searches altIds for the URL with this id, names it image_1_<id>.jpg and
				// downloads it once; a failed or missing download stores an empty string under the
				// name.
				RepositoryAgent agent = p.document.getClientContext();
				Iterator iterator = imageStore.altIds.keySet().iterator();
				StringRef url;
				int id;
				do
				{
					if (!iterator.hasNext())
					{
						break lookup;
					}
					url = new StringRef((String)iterator.next());
					id = (Integer)imageStore.altIds.get(url.value);
				}
				while (id != imageId);

				imageName = String.format("image_1_%d.jpg", id);
				if (!imageMap.containsKey(imageName))
				{
					String data = "";
					if (agent != null)
					{
						StringRef downloaded = new StringRef(null);
						try
						{
							try
							{
								agent.download(url, downloaded, false);
							}
							catch (Throwable e)
							{
							}

							if (downloaded.value != null)
							{
								if (cell != null)
								{
									Rect margin = cell.getPadding();
									if (cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 2 || margin.left != 0.0 || margin.right != 0.0 || margin.top != 0.0 || margin.bottom != 0.0)
									{
										if (imageSizes.containsKey(imageName))
										{
											Dimensions size = (Dimensions)imageSizes.get(imageName);
											imageWidth = size.width;
											imageHeight = size.height;
										}
										else
										{
											ScaledImage image = cell.getFrame();
											if (image == null)
											{
												image = session.getClient().decodeImage(((OZByteArray)downloaded.value).toArray(), 3, cell.getImageDpi(), cell.getFetchLimit());
											}
											// Here a failed decode records sizes of -1, which skip
											// the crop step.
											imageWidth = image != null ? (int)(image.getWidth() * 72 / 96.0) : -1.0;
											imageHeight = image != null ? (int)(image.getHeight() * 72 / 96.0) : -1.0;
											imageSizes.put(imageName, new Dimensions(imageWidth, imageHeight));
										}
									}
								}
								data = Base64Encoder2.encode(((OZByteArray)downloaded.value).toArray());
								((OZByteArray)downloaded.value).clear();
								downloaded.value = null;
							}
						}
						catch (IOException e)
						{
						}
					}
					imageMap.put(imageName, data);
				}
				else
				{
					imageMap.get(imageName);
					if (cell != null)
					{
						Rect margin = cell.getPadding();
						if ((cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 2 || margin.left != 0.0 || margin.right != 0.0 || margin.top != 0.0 || margin.bottom != 0.0) && imageSizes.containsKey(imageName))
						{
							Dimensions size = (Dimensions)imageSizes.get(imageName);
							imageWidth = size.width;
							imageHeight = size.height;
						}
					}
				}
			}
			else
			{
				// Source 2 finds the store entry whose version equals the id and maps
				// image_2_<id>.jpg to its full path.
				for (ManifestEntry entry : (Iterable<ManifestEntry>)imageStore.entries)
				{
					if (entry.version == imageId)
					{
						imageName = String.format("image_2_%d.jpg", imageId);
						if (!imageMap.containsKey(imageName))
						{
							imageMap.put(imageName, entry.fullPath);
							break;
						}
						imageMap.get(imageName);
						break;
					}
				}
			}
		}

		// With nameOnly, the image is registered but no markup is written.
		if (nameOnly)
		{
			return imageName;
		}

		// Markup goes to the caller's buffer when one is given; otherwise it goes to a local
		// buffer that is appended to output at the end.
		TextBuffer target = out;
		if (out == null)
		{
			target = new TextBuffer();
		}

		float left = (float)p.getLeft();
		float top = (float)p.getTop();
		float w = (float)p.getWidth();
		float h = (float)p.getHeight();

		boolean hasStroke = false;
		float strokeWidth = 0.0f;
		// A stroke is added only for a shape that has a placement other than 0, is not a forced
		// bitmap, is a cell with an image offset of 0 or more or a layout other than 3, is not
		// printable, and has width on all four sides; its weight is the largest side.
		if (placement != 0 && !forceBitmap && cell != null && (cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 3) && !cell.isPrintable() && cell.getTopSpacing().getSum() > 0.0
				&& cell.getRightSpacing().getSum() > 0.0 && cell.getBottomSpacing().getSum() > 0.0 && cell.getLeftSpacing().getSum() > 0.0)
		{
			strokeWidth = OZ.max(OZ.max(OZ.max((float)cell.getTopSpacing().getSum(), (float)cell.getRightSpacing().getSum()), (float)cell.getBottomSpacing().getSum()), (float)cell.getLeftSpacing().getSum());
			hasStroke = true;
		}

		String content = "";
		// Placement 0 writes an inline picture without position, at 95 percent of the height, so
		// 40 points become 38. Placement 4 writes it absolutely positioned like the other shapes.
		// Other placements start from an empty string.
		if (placement == 0)
		{
			content = "<v:shape type=3D\"#_x0000_t75\" style=3D\"width:" + NumberUtil.floatToString(w);
			content += unit;
			content += ";height:";
			content += "";
			content += NumberUtil.doubleToFloatString(h * 0.95);
			content += unit;
			content += ";mso-position-vertical:absolute\" o:preferrelative=\"f";
		}
		else if (placement == 4)
		{
			content = "<v:shape type=3D\"#_x0000_t75\" style=3D\"position:absolute;mso-position-vertical-relative:page;mso-position-horizontal-relative:margin";
			content += ";left:";
			content += NumberUtil.floatToString(left) + unit;
			content += ";top:";
			content += NumberUtil.floatToString(top) + unit;
			content += ";width:";
			content += NumberUtil.floatToString(w) + unit;
			content += ";height:";
			content += NumberUtil.floatToString(h) + unit;
			if (hasStroke)
			{
				content += "\" stroked=3D\"t\" strokeweight=3D\"";
				content += NumberUtil.doubleToIntString((double)strokeWidth) + unit;
			}
		}

		// An opaque cell fills the picture's frame with its background; a transparent cell keys
		// that color out of the image instead.
		if (cell != null && !cell.isTransparent())
		{
			content += "\" filled=3D\"t\" fillcolor=3D\"";
			content += ExportUtil.toHexColor(cell.getBackgroundColor());
		}
		target.append(content + "\">\n");

		String imageData = "<v:imagedata src=3D\"" + imageName;
		if (cell != null && cell.isTransparent())
		{
			imageData += "\" chromakey=\"" + ExportUtil.toHexColor(cell.getBackgroundColor());
		}

		// crop values are fractions of the image size in 1/65536 units
		if (cell != null && sourceType != 2)
		{
			// Crops apply only to file or URL images with known positive sizes, under the same
			// offset, layout and padding test used for measuring.
			Rect margin = cell.getPadding();
			if (imageWidth > 0.0 && imageHeight > 0.0 && w > 0.0f && h > 0.0f
					&& (cell.getImageOffset() >= 0.0 || cell.getImageLayout() != 2 || margin.left != 0.0 || margin.right != 0.0 || margin.top != 0.0 || margin.bottom != 0.0))
			{
				String crop = "";
				double offset = cell.getImageOffset();
				int layout = cell.getImageLayout();
				// A non-negative offset forces layout 0 and shifts the image up by that many
				// points; otherwise the offset is 0.
				if (offset >= 0.0)
				{
					layout = 0;
				}
				else
				{
					offset = 0.0;
				}

				// Layout 2 stretches the image to the padded box, and each margin gives a
				// negative, outward crop: padding 5 on both sides of a 100 point shape gives 65536
				// * -5 / 90, about -3641, on each side.
				if (layout == 2)
				{
					double innerWidth = w - margin.left - margin.right;
					if (innerWidth != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / innerWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / innerWidth)) + "f";
					}
					double innerHeight = h - margin.top - margin.bottom;
					if (innerHeight != 0.0)
					{
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / innerHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / innerHeight)) + "f";
					}
				}
				else if (layout == 0)
				{
					// Layout 0 pins the image's top-left corner and crops the rest: a 200 point
					// wide image in a 100 point shape with no padding gives cropright 65536 * 100
					// / 200 = 32768, half the width.
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.left) / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (offset - margin.top) / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h - offset + margin.top) / imageHeight)) + "f";
				}
				else if (layout == 1)
				{
					// Layout 1 centers the image and splits the overflow evenly between opposite
					// sides.
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right - margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w - margin.right + margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom - margin.top) / 2.0 / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h - margin.bottom + margin.top) / 2.0 / imageHeight)) + "f";
				}
				else if (layout == 5)
				{
					// Layout 5 scales the image to the padded width and pins its top.
					double innerWidth = w - margin.left - margin.right;
					if (innerWidth != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / innerWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / innerWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (-margin.top * imageWidth / innerWidth) / imageHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h - margin.top) * imageWidth / innerWidth) / imageHeight)) + "f";
					}
				}
				else if (layout == 15)
				{
					// Layout 15 scales the image to the padded width and centers it vertically.
					double innerWidth = w - margin.left - margin.right;
					if (innerWidth != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / innerWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / innerWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h - margin.bottom + margin.top) * imageWidth / innerWidth) / 2.0 / imageHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h + margin.bottom - margin.top) * imageWidth / innerWidth) / 2.0 / imageHeight)) + "f";
					}
				}
				else if (layout == 6)
				{
					// Layout 6 scales the image to the padded height and pins its left side.
					double innerHeight = h - margin.top - margin.bottom;
					if (innerHeight != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (-margin.left * imageHeight / innerHeight) / imageWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w - margin.left) * imageHeight / innerHeight) / imageWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / innerHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / innerHeight)) + "f";
					}
				}
				else if (layout == 16)
				{
					// Layout 16 scales the image to the padded height and centers it horizontally.
					double innerHeight = h - margin.top - margin.bottom;
					if (innerHeight != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w - margin.right + margin.left) * imageHeight / innerHeight) / 2.0 / imageWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w + margin.right - margin.left) * imageHeight / innerHeight) / 2.0 / imageWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / innerHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / innerHeight)) + "f";
					}
				}
				else if (layout == 7)
				{
					double innerWidth = w - margin.left - margin.right;
					double innerHeight = h - margin.top - margin.bottom;
					// Layout 7 scales by the smaller of the width and height ratios, pinned to the
					// top when fitted by width or to the left when fitted by height; layout 17
					// below does the same, centered.
					if (innerWidth / imageWidth < innerHeight / imageHeight)
					{
						if (innerWidth != 0.0)
						{
							crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / innerWidth)) + "f";
							crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / innerWidth)) + "f";
							crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (-margin.top * imageWidth / innerWidth) / imageHeight)) + "f";
							crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h - margin.top) * imageWidth / innerWidth) / imageHeight)) + "f";
						}
					}
					else if (innerHeight != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (-margin.left * imageHeight / innerHeight) / imageWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w - margin.left) * imageHeight / innerHeight) / imageWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / innerHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / innerHeight)) + "f";
					}
				}
				else if (layout == 17)
				{
					double innerWidth = w - margin.left - margin.right;
					double innerHeight = h - margin.top - margin.bottom;
					if (innerWidth / imageWidth < innerHeight / imageHeight)
					{
						if (innerWidth != 0.0)
						{
							crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / innerWidth)) + "f";
							crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / innerWidth)) + "f";
							crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h - margin.bottom + margin.top) * imageWidth / innerWidth) / 2.0 / imageHeight)) + "f";
							crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - (h + margin.bottom - margin.top) * imageWidth / innerWidth) / 2.0 / imageHeight)) + "f";
						}
					}
					else if (innerHeight != 0.0)
					{
						crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w - margin.right + margin.left) * imageHeight / innerHeight) / 2.0 / imageWidth)) + "f";
						crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - (w + margin.right - margin.left) * imageHeight / innerHeight) / 2.0 / imageWidth)) + "f";
						crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / innerHeight)) + "f";
						crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / innerHeight)) + "f";
					}
				}
				else if (layout == 8)
				{
					// Layouts 8 to 14 keep the natural size and pin one point of the image: 8 top
					// center, 9 top right, 10 middle left, 11 middle right, 12 bottom left, 13
					// bottom center and 14 bottom right. Other layouts get no crop.
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right - margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w - margin.right + margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.top) / imageHeight)) + "f";
				}
				else if (layout == 9)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right) / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.top / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.top) / imageHeight)) + "f";
				}
				else if (layout == 10)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.left) / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom - margin.top) / 2.0 / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h - margin.bottom + margin.top) / 2.0 / imageHeight)) + "f";
				}
				else if (layout == 11)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right) / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom - margin.top) / 2.0 / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h - margin.bottom + margin.top) / 2.0 / imageHeight)) + "f";
				}
				else if (layout == 12)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.left / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.left) / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom) / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / imageHeight)) + "f";
				}
				else if (layout == 13)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right - margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w - margin.right + margin.left) / 2.0 / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom) / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / imageHeight)) + "f";
				}
				else if (layout == 14)
				{
					crop += "\" cropleft=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageWidth - w + margin.right) / imageWidth)) + "f";
					crop += "\" cropright=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.right / imageWidth)) + "f";
					crop += "\" croptop=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * (imageHeight - h + margin.bottom) / imageHeight)) + "f";
					crop += "\" cropbottom=3D\"" + OZ.formatNumber(Double.valueOf(65536.0 * -margin.bottom / imageHeight)) + "f";
				}
				imageData = imageData + crop;
			}
		}

		target.append(imageData + "\"/>\n");
		target.append("</v:shape>\n");
		if (out == null)
		{
			output.append(target.toString());
		}
		if (out == null)
		{
			target = null;
		}
		return imageName;
	}
	
	/**
	 * Wraps the encoded line in b, i and u tags for the font's bold and italic flags and for the
	 * cell's emphasis flag.
	 */
	String resolveRun(CellShape p, String text)
	{
		String tmpString = "";
		if (p.getFont().isBold())
		{
			tmpString += "<b>";
		}

		if (p.getFont().isItalic())
		{
			tmpString += "<i>";
		}

		if (p.isEmphasis())
		{
			tmpString += "<u>";
		}
		tmpString += text;
		if (p.getFont().isBold())
		{
			tmpString += "</b>";
		}

		if (p.getFont().isItalic())
		{
			tmpString += "</i>";
		}

		if (p.isEmphasis())
		{
			tmpString += "</u>";
		}
		
		return tmpString;
	}

	// Writes every character as a numeric character reference.
	public static String encodeEntities(String str)
	{
		// Each UTF-16 unit is written as its decimal code, so Ab becomes &#65;&#98;, and a
		// character outside the basic plane becomes two references.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			buffer.append(String.format("&#%d;", (int)ch));
		}
		return buffer.toString();
	}

}
