/*
 * Turns the shapes of one report page into HWPML markup appended to a shared StringBuffer, and the
 * constructor does this at once by calling writeBody. writeBody keeps the printable shapes that
 * the settings show, lets ShapeExporter2 group bordered cells when saving as tables, then hands
 * each shape, by its type code, to a writer for text boxes, laid-out rich text, pictures, lines,
 * ellipses, quadrangles or tables. The font map, char-shape map, CharShape records, image IdTable,
 * box styles, bookmarks and counters come from the caller and grow as shapes are written, so
 * writeHeader lists only the fonts registered before it is called. writeBodyStart and writeTail
 * append fixed framing, and every position and size is scaled by 18.75 * 1.33396 before it is
 * written.
 */
package oz.export.hwpml;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import common.io.resource.ResourceHandle;
import app.core.DoubleArray;
import app.core.FileUtil;
import app.core.ObjectList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.ResourceLoader;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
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
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import app.client.shape.ToggleShape;
import oz.export.ExportUtil;
import oz.export.util.ShapeCheck;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.Han97Settings;
import oz.viewer.util.DataUri;
import oz.viewer.util.NumberUtil;
import app.core.BarcodeException;

public class HwpmlWriter
{
	/**
	 * Export options read for shape visibility, table grouping, internal and external link saving,
	 * and the DPI used when shapes are rendered to images.
	 */
	private Han97Settings settings;
	/**
	 * Shared counters: rows grows once for every shape the second pass of writeBody visits, cells
	 * for each text or rich-paragraph box, and tables is pre-incremented to name each written
	 * picture, so numbering carries on across pages that share this object.
	 */
	private Counters counters;
	private ObjectList pending;
	/**
	 * Maps a bookmark name, cut to 15 characters, to 1 once it has been seen; the BEGIN and END
	 * bookmark codes are emitted only while the name is absent, so each name is marked once per
	 * shared map.
	 */
	private StringMap bookmarks;
	/**
	 * Output buffer that every write method appends to; the header, tail and body start methods
	 * take their own buffer argument instead.
	 */
	private StringBuffer out;
	private ReportController document;
	private PageManager viewSettings;
	/**
	 * Font name to font id; ids are handed out as the current map size, so they run 0..n-1, which
	 * writeHeader relies on when it indexes an array of size fontIds.size() by id.
	 */
	private StringMap fontIds;
	/**
	 * Used here as the char-shape table: keys are "font,height,colour,bold,italic" strings and
	 * values the char-shape ids that getCharShapeId and writeDefaultStyles assign in order.
	 */
	private StringMap imageIds;
	/**
	 * Receives a CharShape record for every new char-shape key, in id order.
	 */
	private ObjectList records;
	/**
	 * Image registry: internPath and internAlt give ids for file paths and repository names, and
	 * addEntry stores rendered hex dumps whose ids writeImageData looks up again.
	 */
	private IdTable info;
	private boolean tableWritten;
	/**
	 * Box-style key string to style id, paired with shapeStyles, which receives the matching
	 * CellStyle objects in id order.
	 */
	private StringMap boxStyles;
	private ObjectList shapeStyles;
	/**
	 * Sum of the heights of the tables written for the current page; writeBody resets it to 0
	 * before its second pass.
	 */
	public double totalHeight;

	private StringMap extraMap;
	private ObjectList extraList;

	/**
	 * When true, the first page (counters.rows still 0) seeds three default fonts and char shapes
	 * before any shape is written.
	 */
	private boolean useDefaults;

	/**
	 * Stores the shared state and then writes the page body at once, so constructing the object
	 * appends markup to out and may add entries to the shared maps and lists as a side effect.
	 */
	public HwpmlWriter(ReportPage page, StringBuffer out, Han97Settings settings, ObjectList pending, StringMap bookmarks,
		StringMap fontIds, StringMap imageIds, IdTable info, ObjectList records, Counters counters,
		ReportController document, StringMap boxStyles, ObjectList shapeStyles, StringMap extraMap,
		ObjectList extraList, boolean useDefaults)
	{
		this.settings = settings;
		this.out = out;
		this.pending = pending;
		this.bookmarks = bookmarks;
		this.fontIds = fontIds;
		this.imageIds = imageIds;
		this.info = info;
		this.records = records;
		this.counters = counters;
		this.document = document;
		this.tableWritten = false;
		this.boxStyles = boxStyles;
		this.shapeStyles = shapeStyles;

		this.extraMap = extraMap;
		this.extraList = extraList;

		this.useDefaults = useDefaults;
		// Requires the document to have a current page; its PageManager supplies the composite
		// flag used when link and bookmark names are shortened.
		this.viewSettings = this.document.getCurrentPage().getPageManager();

		// A non-empty style list passed in from earlier pages marks a table as already written.
		if (this.shapeStyles.length() > 0)
		{
			this.tableWritten = true;
		}

		this.writeBody(page);
	}

	public void writeBody(ReportPage page)
	{
		// The renderer is built from the document settings and serves as the measuring canvas for
		// prefixes, text and line layout in the text writers.
		PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
		ShapeComponent s = null;
		int line = -1;
		int objectType;
		int i;

		// Shapes that survive the first pass, in the order they will be written.
		ObjectList listB = new ObjectList(ShapeComponent.class);

		// counters.rows is only 0 before any shape of the export has been visited, so the defaults
		// are seeded at most once while the counter object is shared.
		if (0 == this.counters.rows && this.useDefaults)
		{
			this.writeDefaultStyles();
		}

		ObjectList list = page.getItems();
		StringMap mapA = new StringMap();
		int totalCount = list.size();

		for (i = 0; i < totalCount; i++)
		{
			// The first pass drops no-print shapes and those ShapeExporter2.isShownIn rejects for
			// these settings.
			s = (ShapeComponent) list.get(i);
			if (!s.isNoPrint() && ShapeExporter2.isShownIn(s, this.settings))
			{
				// Primary class 7 shapes with a border style are grouped into mapA when saving as
				// table; such a cell is also kept on its own only when it is not a filled shape,
				// while cells without a border style or without table mode are always kept.
				if (ShapeTypes.classifyPrimary(s.getTypeCode()) == 7)
				{
					CellShape cell = (CellShape) s;
					ShapeBounds borderStyle = cell.getBorderStyle();

					if (borderStyle != null && this.settings.isSaveAsTable())
					{
						ShapeExporter2.addItem(mapA, listB, page, new ShapeBounds(borderStyle), (CellShape) s);
						if (!ShapeExporter2.isFilledShape(cell))
						{
							listB.add(s);
						}
					}
					else
					{
						listB.add(s);
					}
				}
				else
				{
					listB.add(s);
				}
			}
		}
		// The groups gathered in mapA are handed to layoutBoxes together with listB, and the
		// second pass reads listB as it leaves that call.
		ShapeExporter2.layoutBoxes(mapA, listB);
		this.totalHeight = 0;
		totalCount = listB.size();

		for (i = 0; i < totalCount; i++)
		{
			// Counted for every visited shape, including those whose writer emits nothing.
			this.counters.rows++;
			s = (ShapeComponent) listB.get(i);
			objectType = s.getTypeCode();

			// The secondary class chooses the branch: 7 for plain cells, 8 for control-like cells,
			// and any other value for drawing shapes selected by their exact type code.
			int objectType2 = ShapeTypes.classifySecondary(objectType);

			switch (objectType2)
			{
			case 7:
				CellShape cell = (CellShape) s;
				int kind = cell.getKind();

				// Cell kind 1 goes to the simple text box, kind 8 to the laid-out rich text box,
				// kind 2 to picture handling, and every other kind is rendered to an image.
				if (1 == kind)
				{
					this.counters.cells++;
					this.writeTextObject(renderer, cell, page);
				}
				else if (8 == kind)
				{
					this.counters.cells++;
					this.writeParagraphObject(renderer, cell, page);
				}
				else if (2 == kind)
				{
					this.writePictureObject(cell);
				}
				else
				{
					this.writeImage(s);
				}
				break;

			case 8:
				cell = (CellShape) s;

				// Types 82 and 57 with a non-empty label are written as pictures below, 82 through
				// writePictureObject and 57 through writeImage; without a label they join the
				// generic kind dispatch.
				boolean useImageA = false;
				boolean useImageB = false;

				if (objectType == 82)
				{
					if (!OZ.isNullOrEmptyText(((ShapeControl) cell).getLabel()))
					{
						useImageA = true;
					}
				}
				else if (objectType == 57)
				{
					if (!OZ.isNullOrEmptyText(((ShapeControl) cell).getLabel()))
					{
						useImageB = true;
					}
				}

				// These type codes reuse the plain-cell kind dispatch, and a control with positive
				// left padding also gets a small rendered outline image.
				if ((82 == objectType || 57 == objectType) && OZ.isNullOrEmptyText(((ShapeControl) cell).getLabel())
					|| 58 == objectType || 89 == objectType || 51 == objectType || 54 == objectType
					|| objectType == 87 || objectType == 88)
				{
					kind = cell.getKind();

					if (1 == kind)
					{
						this.counters.cells++;
						this.writeTextObject(renderer, cell, page);
					}
					else if (8 == kind)
					{
						this.counters.cells++;
						this.writeParagraphObject(renderer, cell, page);
					}
					else if (2 == kind)
					{
						this.writePictureObject(cell);
					}
					else
					{
						this.writeImage(s);
					}
					if (((ShapeControl) cell).getPaddingLeft() > 0.0)
					{
						this.writeOutlineImage(s);
					}
				}
				else if (52 == objectType || 53 == objectType || 59 == objectType || 60 == objectType)
				{
					// Types 52, 53, 59 and 60 become text boxes; a check box of style 2 or a radio
					// button of layout mode 2 adds a drawn ellipse only when checked or selected,
					// while the others add the rendered outline image.
					this.writeTextObject(renderer, cell, page);
					if (53 == objectType && ((CheckBox) cell).getStyle() == 2)
					{
						if (((CheckBox) cell).isChecked())
						{
							this.writeEllipse(cell, objectType);
						}
					}
					else if (52 == objectType && ((RadioButton) cell).getLayoutMode() == 2)
					{
						if (((RadioButton) cell).isSelected())
						{
							this.writeEllipse(cell, objectType);
						}
					}
					else
					{
						this.writeOutlineImage(s);
					}
				}
				else if (55 == objectType)
				{
					// Type 55 with kind 2 is a picture plus outline image; otherwise it goes
					// through writeControlObject, which may shrink its height for the text box.
					if (2 == cell.getKind())
					{
						this.writePictureObject(cell);
						this.writeOutlineImage(s);
					}
					else
					{
						this.writeControlObject(renderer, s, page);
					}
				}
				else if (useImageA)
				{
					// Only reached for labelled types 82 and 57, as the earlier branches did not
					// match.
					this.writePictureObject(cell);
				}
				else if (useImageB)
				{
					this.writeImage(s);
				}
				break;

			default:
				// Drawing shapes are matched in pairs of type codes: 23/83 quadrangles, 25/85
				// lines, 49/86 arrow lines, 24/84 ellipses, 56 tables, and anything else is
				// rendered to an image.
				if (objectType == 23 || objectType == 83)
				{
					this.writeQuadrangle((ArcShape) listB.get(i));
				}
				else if (objectType == 25 || objectType == 85)
				{
					this.writeLine((LineShape) listB.get(i));
				}
				else if (objectType == 49 || objectType == 86)
				{
					this.writeArrowLine((ArrowLine) listB.get(i));
				}
				else if (objectType == 24 || objectType == 84)
				{
					this.writeEllipseDefault((BoxShape) listB.get(i));
				}
				else if (objectType == 56)
				{
					this.writeTableObject(renderer, (ShapeRegion) listB.get(i), page);
				}
				else
				{
					this.writeImage(s);
				}
				break;
			}
		}
	}

	public void writeBodyStart(StringBuffer out)
	{
		// Opens the body and an empty first paragraph; the matching closing tags are left to the
		// caller.
		out.append("<BODY>\n");
		out.append("<P><TEXT></TEXT>\n");
	}

	public void writeHeader(StringBuffer out, ReportPage page)
	{
		// The page layout supplies orientation, paper kind, bounds and margins for the HEAD block.
		PageItem layout = page.getLayout();

		out.append("<!DOCTYPE HWPML SYSTEM []>\n");
		out.append("<HWPML VER=\"HWPML1.1\" CODE=KS>\n");
		out.append("<HEAD>\n");

		double originX = layout.getBounds().left;
		double originY = layout.getBounds().top;

		if (layout.isVisible())
		{ // portrait
			out.append("<INFORMATION LANDSCAPE=0");
		}
		else
		{
			out.append("<INFORMATION LANDSCAPE=1");
		}

		// Non-paginated documents and displaced layouts always get a user-defined paper size
		// computed from the layout bounds, even when a named paper kind is set.
		boolean ozeRender = !page.document.isPaginated();
		boolean sizeChanged = layout.isDisplaced();
		int paperKind = layout.getKind();
		if (ozeRender || sizeChanged)
		{
			paperKind = 0;
		}

		if (paperKind == 0)
		{
			// Length and width swap with orientation; for example a bounds top of 842 in portrait
			// gives PAGELEN = round(842 * 25.01175) = 21060.
			out.append(" PAPER=USER PAGELEN=");
			if (layout.isVisible())
			{ // portrait
				out.append(NumberUtil.doubleToIntString((double) OZ.roundToLong(originY * 18.75 * 1.33396)) + " PAGEWID=");
				out.append(NumberUtil.doubleToIntString((double) OZ.roundToLong(originX * 18.75 * 1.33396)));
			}
			else
			{
				out.append(NumberUtil.doubleToIntString((double) OZ.roundToLong(originX * 18.75 * 1.33396)) + " PAGEWID=");
				out.append(NumberUtil.doubleToIntString((double) OZ.roundToLong(originY * 18.75 * 1.33396)));
			}
			out.append(">\n");
		}
		else if (paperKind == 1)
		{
			out.append(" PAPER=A4>\n");
		}
		else if (paperKind == 6)
		{
			out.append(" PAPER=LETTER>\n");
		}
		else if (paperKind == 4)
		{
			out.append(" PAPER=B5>\n");
		}
		else if (paperKind == 3)
		{
			out.append(" PAPER=B4>\n");
		}
		else if (paperKind == 8)
		{
			out.append(" PAPER=LEGAL>\n");
		}
		else if (paperKind == 2)
		{
			out.append(" PAPER=A3>\n");
		}

		out.append("<BORDER>\n");

		// Margins are scaled but not rounded first; a top margin of 20 becomes about 500, and
		// RIGHT, HEADER and FOOTER are written as 0.
		out.append("<PAPERMARGIN TOP=" + NumberUtil.doubleToIntString(layout.getMargins().top * 18.75 * 1.33396));
		out.append(" BOTTOM=" + NumberUtil.doubleToIntString(layout.getMargins().bottom * 18.75 * 1.33396));
		out.append(" LEFT=" + NumberUtil.doubleToIntString(layout.getMargins().left * 18.75 * 1.33396));
		out.append(" RIGHT=0 HEADER=0 FOOTER=0>\n");

		out.append("<MISCINFO>\n");
		out.append("<BACKGROUND>\n");
		out.append("</MISCINFO>\n");
		out.append("<SUMMATION>\n");
		out.append("<TITLE></TITLE>\n");
		out.append("<SUBJECT></SUBJECT>\n");
		out.append("<AUTHOR></AUTHOR>\n");
		out.append("<DAY></DAY>\n");
		out.append("</SUMMATION>\n");

		// Each of the seven language font groups repeats the same complete font list with the same
		// ids.
		String[] fontNames = { "KORFONT", "ENGFONT", "HANJAFONT", "JAPANFONT", "ETCFONT", "SPECIALFONT", "USERFONT" };
		out.append("<FONTLIST>\n");

		// Builds an id-indexed array of names; this assumes the ids in fontIds are distinct and
		// run 0..size-1, otherwise an index is out of range or a slot stays null.
		int totalCount = fontIds.size();
		String[] fonts = new String[totalCount];
		for (Map.Entry r : (Set<Map.Entry>) fontIds.entrySet())
		{
			fonts[((Integer) r.getValue()).intValue()] = (String) r.getKey();
		}
		for (int n = 0; n < fontNames.length; n++)
		{
			String name = fontNames[n];
			out.append("<" + name + " N=");
			out.append(fontIds.size() + ">\n");
			for (int i = 0; i < totalCount; i++)
			{
				String str = fonts[i];
				out.append("<FONT ID=" + NumberUtil.intToString(i) + ">" + str + "</FONT>\n");
			}
			out.append("</" + name + ">\n");
		}
		out.append("</FONTLIST>\n");

		StringBuffer sb = null;
		// Tab styles and the fixed style list close the HEAD block after the fonts.
		out.append(this.tabStyleList());
		this.writeStyleList(out);
		out.append("</HEAD>\n");
	}

	public void writeTail(StringBuffer out)
	{
		// The two INFOBLOCK sizes and hex payloads are fixed constants written unchanged for every
		// document.
		out.append("<TAIL>\n");
		out.append("<INFOBLOCK CODE=4 SIZE=398>\n");
		out.append("0000000047000000040000000100000000000000000000000000000000000000ffffffff0000ff00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000ff000000000001000000000000003200000000000000640000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000</INFOBLOCK>\n");
		out.append("<INFOBLOCK CODE=5 SIZE=476>\n");
		out.append("0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000</INFOBLOCK>\n");
		out.append("</TAIL>\n");
	}

	private void writeTextObject(BaseCanvas canvas, CellShape cell, ReportPage page)
	{
		int j;
		double originX = 0;
		double originY = 0;
		// The origin is 0, so positions are absolute page coordinates; a left of 40 gives round(40
		// * 25.01175) = 1000.
		double xPos = OZ.roundToLong((cell.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((cell.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(cell.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(cell.getHeight() * 18.75 * 1.33396);
		String spanPrefix = "";
		// Holds the cell text colour, later passed to writeParagraph as the colour of the text
		// run; it is replaced by getSpanLength(true) when a prefix exists.
		int spanLength = cell.getTextColor();

		// Text selection: without a prefix the text comes from ShapeExporter2.getShapeText when
		// the mapped fit mode is neither 1 nor 3 and the charset is 4, else from getText; with a
		// prefix, that same mode swaps it for getSuffix2. Any Throwable leaves the last value
		// assigned, possibly the empty string.
		try
		{
			spanPrefix = cell.getPrefix(canvas);
			if (OZ.isNullOrEmptyText(spanPrefix))
			{
				if (cell.getMappedFitMode() != 1 && cell.getMappedFitMode() != 3 && cell.getCharset() == 4)
				{
					spanPrefix = ShapeExporter2.getShapeText(cell);
				}
				else
				{
					spanPrefix = cell.getText(canvas);
				}
			}
			else
			{
				if (cell.getMappedFitMode() != 1 && cell.getMappedFitMode() != 3 && cell.getCharset() == 4)
				{
					spanPrefix = cell.getSuffix2();
				}
				spanLength = cell.getSpanLength(true);
			}
		}
		catch (Throwable ign)
		{
		}
		String raw = spanPrefix;
		String space = raw;

		// Escaped once here; writeParagraph also counts newlines in this escaped text to split
		// paragraphs and compute the top margin.
		String formattedText = TextUtil.escapeXml(space);
		ShapeProperties dataUnused = null;

		this.out.append("<CTRLCODE ID=IMAGE>\n");
		// prepareBorder(0, 0) supplies the link data; kind 33 is written as an internal link and
		// kinds 17 and 18 as external URLs, each only when the matching save option is on and the
		// target is non-empty.
		dataUnused = cell.prepareBorder(0.0, 0.0);
		if (dataUnused != null)
		{
			j = dataUnused.getKind();
			if (j == 33)
			{
				String linkTarget = dataUnused.getUrl();
				if (this.settings.isSaveLinkToc() && !OZ.isNullOrEmptyText(linkTarget))
				{
					// On composite pages everything up to the first slash is dropped and remaining
					// slashes become underscores, so "sub/ch1/a" becomes HID "ch1_a".
					if (this.viewSettings.getPageSettings(false).isComposite())
					{
						j = linkTarget.indexOf('/');
						if (j >= 0)
						{
							linkTarget = linkTarget.substring(j + 1);
						}
					}
					String id = OZ.replaceChars(linkTarget, '/', '_');
					this.out.append("<HYPERINFO HYPERTYPE=0 HID=\"");
					this.out.append(id + "\">");
				}
			}
			else if (j == 17 || j == 18)
			{
				String linkTarget = dataUnused.getUrlString();
				if (this.settings.isSaveLinkUrl() && !OZ.isNullOrEmptyText(linkTarget))
				{
					this.out.append("<HYPERINFO HYPERTYPE=2 HREF=\"" + linkTarget + "\" HID=\"[HTML]\">\n");
				}
			}
		}

		this.out.append("<DRAWOBJECT>\n");

		String thickness = "";
		boolean requireDrawTableHeadMargin = false;
		double minLineWidth = 0;

		// Border choice: printable cells get none; when all four sides have width the box outline
		// carries the border at the thinnest side width; otherwise requireDrawTableHeadMargin is
		// set and each side is drawn later as its own line.
		if (cell.isPrintable())
		{
			requireDrawTableHeadMargin = false;
		}
		else
		{
			if (cell.getTopSpacing().getSum() > 0 && cell.getRightSpacing().getSum() > 0 && cell.getBottomSpacing().getSum() > 0
				&& cell.getLeftSpacing().getSum() > 0)
			{
				requireDrawTableHeadMargin = false;

				// Thinnest of the four sides; widths 1, 2, 1 and 0.5 give 0.5.
				minLineWidth = OZ.minDouble(cell.getTopSpacing().getSum(), cell.getRightSpacing().getSum());
				minLineWidth = OZ.minDouble(minLineWidth, cell.getBottomSpacing().getSum());
				minLineWidth = OZ.minDouble(minLineWidth, cell.getLeftSpacing().getSum());
				String lineThick = thickness + NumberUtil.doubleToFloatString(minLineWidth * 18.75 * 1.33396);
			}
			else
			{
				requireDrawTableHeadMargin = true;
			}
		}
		// The offset stays -37 unless half the scaled line width is larger; width 4 gives 4 *
		// 25.01175 / 2 = 50.02, so the offset becomes -50, while width 2 gives 25.01 and keeps
		// -37.
		double offsetX = -37;
		double offsetY = -37;
		if (offsetX > -(minLineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
		}

		double borderX = (cell.getPaddingLeft()) * 18.75 * 1.33396;

		double borderY = (cell.getPaddingRight()) * 18.75 * 1.33396;
		// The end extents add the scaled left padding and the offset to the size; yLimit is built
		// the same way from ySize.
		double xLimit = xSize + borderX + offsetX;
		double yLimit = ySize + borderX + offsetX;

		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");

		this.out.append("<DRAWTEXTBOX>\n");

		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));

		// Split borders and printable cells make the box line transparent; otherwise the line
		// colour is ShapeExporter2.pickBestValue converted to BGR.
		if (requireDrawTableHeadMargin || cell.isPrintable())
		{
			this.out.append(" LINECOLOR=268435456"); // transparent
		}
		else
		{
			int colorString = ExportUtil.toBgr(ShapeExporter2.pickBestValue(cell));
			this.out.append(" LINECOLOR=" + NumberUtil.intToString(colorString));
		}
		// Thickness is written only when the box outline itself carries the border.
		if (!requireDrawTableHeadMargin && !cell.isPrintable())
		{
			this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(minLineWidth * 18.75 * 1.33396));
		}

		int faceColor = 0;

		if (cell.isTransparent())
		{
			faceColor = 0x10000000;
			this.out.append(" FACECOLOR=268435456"); // 268435456 : transparent
		}
		else
		{
			faceColor = ExportUtil.toBgr(cell.getFillColor());
			this.out.append(" FACECOLOR=" + NumberUtil.intToString(faceColor));
		}

		this.out.append(" LEFTMARGIN=" + NumberUtil.intToString(0));
		this.out.append(" RIGHTMARGIN=" + NumberUtil.intToString(0));

		// Type 54 cells with vertical alignment 0 and text containing a newline get ETC=131088
		// instead of 131072.
		if (54 == cell.getTypeCode() && cell.getVerticalAlignment() == 0 && formattedText.indexOf("\n") > -1)
		{
			this.out.append(" ETC=131088 LINKINFO=0>\n");
		}
		else
		{
			this.out.append(" ETC=131072 LINKINFO=0>\n");
		}

		// The rotation centre is fixed at 1095/540, while the parallelogram values follow the box
		// size.
		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");

		this.out.append("</DRAWCOMMONINFO>\n");

		// multiLine is false, so paragraphProps derives the top margin from the line count of the
		// text.
		this.writeParagraph(cell, page, formattedText, false, spanLength);

		this.out.append("</DRAWTEXTBOX>\n");
		this.out.append("</DRAWOBJECT>\n");

		// Anchors the object to the paper at the scaled page position, with the same width and
		// height as the drawing.
		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
		// Separate side lines follow as their own controls after this one is closed.
		if (requireDrawTableHeadMargin)
		{
			this.writeBorderLines(cell);
		}
	}

	private void writeParagraphObject(BaseCanvas canvas, CellShape cell, ReportPage page)
	{
		int j;
		double originX = 0;
		double originY = 0;
		double xPos = OZ.roundToLong((cell.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((cell.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(cell.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(cell.getHeight() * 18.75 * 1.33396);

		// Text for margin computation only; any Throwable leaves it empty.
		String line = "";

		try
		{
			line = line + cell.getText(canvas);
		}
		catch (Throwable ign)
		{
		}

		this.out.append("<CTRLCODE ID=IMAGE>\n");
		// Same link handling as writeTextObject: kind 33 internal, kinds 17 and 18 external, each
		// gated by its save option.
		ShapeProperties data = cell.prepareBorder(0.0, 0.0);

		if (data != null)
		{
			j = data.getKind();
			if (j == 33)
			{
				String linkTarget = data.getUrl();
				if (this.settings.isSaveLinkToc() && !OZ.isNullOrEmptyText(linkTarget))
				{
					if (this.viewSettings.getPageSettings(false).isComposite())
					{
						j = linkTarget.indexOf('/');
						if (j >= 0)
						{
							linkTarget = linkTarget.substring(j + 1);
						}
					}
					String id = OZ.replaceChars(linkTarget, '/', '_');
					this.out.append("<HYPERINFO HYPERTYPE=0 HID=\"");
					this.out.append(id + "\">");
				}
			}
			else if (j == 17 || j == 18)
			{
				String linkTarget = data.getUrlString();
				if (this.settings.isSaveLinkUrl() && !OZ.isNullOrEmptyText(linkTarget))
				{
					this.out.append("<HYPERINFO HYPERTYPE=2 HREF=\"" + linkTarget + "\" HID=\"[HTML]\">\n");
				}
			}
		}

		this.out.append("<DRAWOBJECT>\n");

		String thickness = "";
		boolean requireDrawTableHeadMargin = false;
		double minLineWidth = 0;

		// Same border decision and offsets as writeTextObject; here the ETC value is always
		// 131072.
		if (cell.isPrintable())
		{
			requireDrawTableHeadMargin = false;
		}
		else
		{
			if (cell.getTopSpacing().getSum() > 0 && cell.getRightSpacing().getSum() > 0 && cell.getBottomSpacing().getSum() > 0
				&& cell.getLeftSpacing().getSum() > 0)
			{
				requireDrawTableHeadMargin = false;

				minLineWidth = OZ.minDouble(cell.getTopSpacing().getSum(), cell.getRightSpacing().getSum());
				minLineWidth = OZ.minDouble(minLineWidth, cell.getBottomSpacing().getSum());
				minLineWidth = OZ.minDouble(minLineWidth, cell.getLeftSpacing().getSum());
				String lineThick = thickness + NumberUtil.doubleToFloatString(minLineWidth * 18.75 * 1.33396);
			}
			else
			{
				requireDrawTableHeadMargin = true;
			}
		}
		double offsetX = -37;
		double offsetY = -37;
		if (offsetX > -(minLineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
		}

		double borderX = (cell.getPaddingLeft()) * 18.75 * 1.33396;
		double borderY = (cell.getPaddingRight()) * 18.75 * 1.33396;
		double xLimit = xSize + borderX + offsetX;
		double yLimit = ySize + borderX + offsetX;

		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");
		this.out.append("<DRAWTEXTBOX>\n");

		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));

		if (requireDrawTableHeadMargin || cell.isPrintable())
		{
			this.out.append(" LINECOLOR=268435456"); // transparent
		}
		else
		{
			int colorString = ExportUtil.toBgr(ShapeExporter2.pickBestValue(cell));
			this.out.append(" LINECOLOR=" + NumberUtil.intToString(colorString));
		}
		if (!requireDrawTableHeadMargin && !cell.isPrintable())
		{
			this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(minLineWidth * 18.75 * 1.33396));
		}

		int faceColor = 0;

		if (cell.isTransparent())
		{
			faceColor = 0x10000000;
			this.out.append(" FACECOLOR=268435456"); // 268435456 : transparent
		}
		else
		{
			faceColor = ExportUtil.toBgr(cell.getFillColor());
			this.out.append(" FACECOLOR=" + NumberUtil.intToString(faceColor));
		}

		this.out.append(" LEFTMARGIN=" + NumberUtil.intToString(0));
		this.out.append(" RIGHTMARGIN=" + NumberUtil.intToString(0));

		this.out.append(" ETC=131072 LINKINFO=0>\n");

		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("</DRAWCOMMONINFO>\n");

		// Lays the cell text out into rows with the measuring canvas; a null layout writes an
		// empty text box.
		SpacedBox layouts = cell.layoutLine(canvas);
		int totalCount = layouts != null ? layouts.childCount() : 0;
		boolean multiLine = false;

		// In this mode all rows share one paragraph: <P> opens before row 0 and </P> closes after
		// the last row; otherwise each row is its own paragraph, so three rows give three <P>
		// blocks.
		if (cell.getMappedFitMode() != 1 && cell.getMappedFitMode() != 3 && cell.getCharset() == 4)
		{
			multiLine = true;
		}

		for (int layoutIndex = 0; layoutIndex < totalCount; layoutIndex++)
		{
			// Only InlineRow children produce markup; other layout children are skipped.
			if (layouts.getChild(layoutIndex) instanceof InlineRow)
			{

				InlineRow linebox = (InlineRow) layouts.getChild(layoutIndex);
				int styleID = linebox.getTextAlign();
				String s = "";
				// Row indent becomes groups of four spaces before the first text node: insets.left
				// 65 gives 65 / 30 = 2 groups, 8 spaces.
				int paraindent = (int) (linebox.getInsets().left / 30.0);
				for (int ix = 0; ix < paraindent; ix++)
				{
					s += "    ";

				}
				if (layoutIndex == 0 || !multiLine)
				{
					this.out.append("<P>");
				}
				this.out.append("<PSTYLE LMARGIN=");
				// The padding is truncated before scaling, so 3.7 becomes 3 and then 3 * 125 / 5 =
				// 75.
				int lmargin = (int) cell.getPaddingLeft() * 125 / 5;
				this.out.append(NumberUtil.intToString(lmargin) + " RMARGIN=");
				int rmargin = (int) cell.getPaddingRight() * 125 / 5;

				this.out.append(NumberUtil.intToString(rmargin));

				this.out.append(" LSPACE=");

				int bl = 13;
				double ftotal = cell.getFontSize();
				// Line spacing as a percentage of font size: size 10 with spacing 2 gives (2 + 13)
				// / 10 * 100 = 150, and size 12 with spacing 0 gives 15 / 12 * 100 = 125.
				double hproportion = (cell.getLineSpacing() + (int) (bl - (10.0 - ftotal))) / ftotal * 100.0;

				this.out.append(NumberUtil.doubleToIntString(hproportion));
				// A non-zero top margin is written only for row 0 and only when the cell text is
				// non-empty; alignment follows the row text align value.
				String props = this.paragraphPropsAligned(cell, line, styleID, layoutIndex == 0);
				String bmName = null;
				int bookmarkUsed = 0;
				String bookmarkBuf = "";
				// The bookmark name is shortened like link targets and cut to 15 characters; the
				// first row records it in the shared map, so BEGIN and END wrap only that row and
				// later rows or cells with the same name emit no codes.
				if (cell.getBookmarkIndex() > -1)
				{
					bmName = page.document.getBookmarks().getName(cell.getBookmarkKey());
					if (this.viewSettings.getPageSettings(false).isComposite())
					{
						int index = bmName.indexOf('/');
						if (index >= 0)
						{
							bmName = bmName.substring(index + 1);
						}
					}
					bookmarkBuf = OZ.left(bmName, 15);
					if (this.bookmarks.containsKey(bookmarkBuf))
					{
						bookmarkUsed = ((Integer) this.bookmarks.get(bookmarkBuf)).intValue();
					}
					else
					{
						this.bookmarks.put(bookmarkBuf, 1);
					}

					if (!OZ.isNullOrEmptyText(bookmarkBuf) && bookmarkUsed == 0)
					{
						bookmarkBuf = OZ.replaceChars(bookmarkBuf, '/', '_');
						props += "<TEXT></TEXT>\n<CTRLCODE ID=BOOKMARK>\n";
						props += "<CODE SIZE=34 TYPE=BEGIN>";
						props += bookmarkBuf;
						props += "</CODE>\n</CTRLCODE>\n";
					}
				}
				props += "<TEXT>";
				this.out.append(props);
				// Registers the cell-level char shape, which also adds the cell font to fontIds
				// when missing, so a text node in that font finds an id in the lookup below.
				int aY = cell.getTextColor();
				int lineCount = linebox.childCount();

				for (j = 0; j < lineCount; j++)
				{
					if (linebox.getChild(j).isText())
					{
						TextNode textnode = (TextNode) linebox.getChild(j);
						String text2 = textnode.getText();
						this.getCharShapeId(cell, aY);
						// Node sizes are scaled without rounding first; 10 becomes about 250.
						double ptFontSize = textnode.getStyle().getSize();
						String fontFamily = textnode.getStyle().getFontFamily();
						if (cell.document.settings.properties != null)
						{
							fontFamily = cell.document.settings.properties.translate(fontFamily, true);
						}
						String fontName = FontSpec.resolveFontName(fontFamily, false);

						this.out.append("<CHAR SIZE=" + NumberUtil.doubleToIntString(ptFontSize * 18.75 * 1.33396));
						this.out.append(" SPACE=");

						// A non-zero cell opacity value is written as SPACE, otherwise -5.
						if (cell.getOpacity() != 0.0)
						{
							this.out.append(NumberUtil.doubleToIntString(cell.getOpacity()));
						}
						else
						{
							this.out.append(NumberUtil.intToString(-5));
						}
						this.out.append(" RATIO=");

						// RATIO is clamped to 50..200, so 30 becomes 50 and 250 becomes 200.
						int zoomRatio = cell.getFontStyle();
						if (zoomRatio < 50)
						{
							zoomRatio = 50;
						}
						if (zoomRatio > 200)
						{
							zoomRatio = 200;
						}
						this.out.append(NumberUtil.intToString(zoomRatio));

						int t = textnode.getStyle().getTextColor();
						// Node colours are reduced to the nearest of the eight named colours.
						this.out.append(" COLOR=" + this.colorName(t) + ">");

						String fKey = OZ.trimStart(fontName);
						int fontID = -1;
						// FONTID is opened only for a registered font, and fontID records this so
						// the matching close tag is added.
						if (fontIds.containsKey(fKey))
						{
							fontID = ((Integer) fontIds.get(fKey)).intValue();
							this.out.append("<FONTID KOR=");
							this.out.append(NumberUtil.intToString(fontID));
							this.out.append(" ENG=");
							this.out.append(NumberUtil.intToString(fontID));
							this.out.append(" HANJA=");
							this.out.append(NumberUtil.intToString(fontID));
							this.out.append(" JAPAN=");
							this.out.append(NumberUtil.intToString(fontID));
							this.out.append(" SPECIAL=");
							this.out.append(NumberUtil.intToString(fontID));
							this.out.append(">");
						}
						String fontProps = "";
						// The indent spaces go only before the first child of the row.
						if (j == 0 && !OZ.isNullOrEmptyText(s))
						{
							fontProps += s;
						}
						if (textnode.getStyle().isItalic())
						{
							fontProps += "<I>";
						}
						if (textnode.getStyle().isBold())
						{
							fontProps += "<B>";
						}
						boolean uLine = textnode.getStyle().isUnderline();
						if (uLine)
						{
							fontProps += "<U>";
						}
						boolean isSuperscript = false;
						boolean isSubscript = false;
						// The first variant decides the script: true writes SUP, false writes SUB.
						if (textnode.getStyle().getVariants().length() > 0)
						{
							if (((Boolean) textnode.getStyle().getVariants().getAt(0)).booleanValue())
							{
								fontProps += "<SUP>";
								isSuperscript = true;
							}
							else
							{
								fontProps += "<SUB>";
								isSubscript = true;
							}
						}
						this.out.append(fontProps);
						this.out.append(TextUtil.escapeXml(text2));
						fontProps = "";
						// Closing tags are appended in reverse order of the opening tags so the
						// nesting matches.
						if (isSuperscript)
						{
							fontProps += "</SUP>";
						}
						if (isSubscript)
						{
							fontProps += "</SUB>";
						}
						if (uLine)
						{
							fontProps += "</U>";
						}
						if (textnode.getStyle().isBold())
						{
							fontProps += "</B>";
						}
						if (textnode.getStyle().isItalic())
						{
							fontProps += "</I>";
						}
						if (fontID > -1)
						{
							fontProps += "</FONTID>";
						}

						fontProps += "</CHAR>";
						this.out.append(fontProps);
					}
				}

				this.out.append("</TEXT>\n");
				// END follows the row text and matches the BEGIN written in the same row.
				if (!OZ.isNullOrEmptyText(bookmarkBuf) && bookmarkUsed == 0)
				{
					String buf = "";
					buf += "<CTRLCODE ID=BOOKMARK>\n<CODE SIZE=34 TYPE=END>";
					buf += bookmarkBuf;
					buf += "</CODE>\n</CTRLCODE>\n";
					this.out.append(buf);
				}
				if (layoutIndex == totalCount - 1 || !multiLine)
				{
					this.out.append("</P>\n");
				}
			}
		}

		this.out.append("</DRAWTEXTBOX>\n");
		this.out.append("</DRAWOBJECT>\n");

		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
		if (requireDrawTableHeadMargin)
		{
			this.writeBorderLines(cell);
		}
	}

	/**
	 * Writes one separate line per side with positive width; the Rect passed on has exactly one
	 * field set to 1 naming that side, so widths 1, 0, 0 and 0 write only a top line.
	 */
	private void writeBorderLines(CellShape cell)
	{
		Rect rect = new Rect(0, 0, 0, 0);
		if (cell.getTopSpacing().getSum() > 0)
		{
			rect = new Rect(0, 1, 0, 0);
			this.writeBorderLine(cell, cell.getTopSpacing().getSum(), rect);
		}
		if (cell.getRightSpacing().getSum() > 0)
		{
			rect = new Rect(0, 0, 1, 0);
			this.writeBorderLine(cell, cell.getRightSpacing().getSum(), rect);
		}
		if (cell.getBottomSpacing().getSum() > 0)
		{
			rect = new Rect(0, 0, 0, 1);
			this.writeBorderLine(cell, cell.getBottomSpacing().getSum(), rect);
		}
		if (cell.getLeftSpacing().getSum() > 0)
		{
			rect = new Rect(1, 0, 0, 0);
			this.writeBorderLine(cell, cell.getLeftSpacing().getSum(), rect);
		}
	}

	/**
	 * Draws one border side of a cell as a line control positioned on that edge.
	 */
	private void writeBorderLine(CellShape cell, double lineWidth, Rect rect)
	{
		double originX = 0;
		double originY = 0;
		double xPos = OZ.roundToLong((cell.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((cell.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(cell.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(cell.getHeight() * 18.75 * 1.33396);
		this.out.append("<CTRLCODE ID=IMAGE>\n");
		this.out.append("<DRAWOBJECT>\n");
		double originalLineWidth = lineWidth;
		double offsetX = -37;
		double offsetY = -37;
		if (offsetX > -(lineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (lineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (lineWidth * 18.75 * 1.33396 / 2);
		}
		// Header extents use the full cell size before one dimension is collapsed.
		double xLimit = xSize + offsetX;
		double yLimit = ySize + offsetX;
		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");
		// Top and bottom sides collapse the height to 1 for a horizontal line; left and right
		// collapse the width to 1.
		if (rect.top == 1 || rect.bottom == 1)
		{
			ySize = 1;
			this.out.append("<DRAWLINE LINEINFO=0>\n");
		}
		else
		{
			xSize = 1;
			this.out.append("<DRAWLINE LINEINFO=0>\n");
		}
		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));
		int colorString = ExportUtil.toBgr(ShapeExporter2.pickBestValue(cell));
		this.out.append(" LINECOLOR=" + NumberUtil.intToString(colorString));
		// Thickness uses the side width passed in, not the collapsed size.
		this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(originalLineWidth * 18.75 * 1.33396));
		this.out.append(" ETC=131072 LINKINFO=0>\n");
		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("</DRAWCOMMONINFO>\n");
		this.out.append("</DRAWLINE>\n");
		this.out.append("</DRAWOBJECT>\n");
		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=");
		// Left and top lines start at the cell origin, the right line moves by the cell width and
		// the bottom line by its height; a cell at left 40 and width 100 puts its right line at
		// 1000 + 2501 = 3501.
		if (rect.left == 1 || rect.top == 1)
		{
			this.out.append(NumberUtil.doubleToIntString(xPos));
			this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		}
		else if (rect.right == 1)
		{
			this.out.append(NumberUtil.doubleToIntString(xPos + OZ.roundToLong(cell.getWidth() * 18.75 * 1.33396)));
			this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		}
		else if (rect.bottom == 1)
		{
			this.out.append(NumberUtil.doubleToIntString(xPos));
			this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos + OZ.roundToLong(cell.getHeight() * 18.75 * 1.33396)));
		}
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
	}

	/**
	 * Returns the char-shape id for the cell font, size, colour, bold and italic, creating font
	 * and char-shape ids when new; callers here use it to register those entries.
	 */
	private int getCharShapeId(CellShape cell, int color)
	{
		int pHeight = cell.getFontSize();
		FontSpec fFont = cell.getBrush();
		String fontFamily = fFont.getFamily();
		if (cell.document.settings.properties != null)
		{
			fontFamily = cell.document.settings.properties.translate(fFont.getFamily(), true);
		}
		// The font name is start-trimmed so the key matches lookups that also use trimStart.
		String fontName = OZ.trimStart(FontSpec.resolveFontName(fontFamily, fFont.isAntialiased()));
		int xColor = ExportUtil.toBgr(color);
		boolean bold = false;
		boolean italic = false;
		if (cell.getFont().isBold())
		{
			bold = true;
		}
		if (cell.getFont().isItalic())
		{
			italic = true;
		}
		// Height is the unscaled cell font size and colour is BGR, so a key reads like
		// "name,10,0,1,0" for bold black text.
		String str = fontName + ",";
		str += NumberUtil.intToString(pHeight);
		str += ",";
		str += NumberUtil.intToString(xColor);
		str += ",";
		str += NumberUtil.intToString(bold ? 1 : 0); // BOLD
		str += ",";
		str += NumberUtil.intToString(italic ? 1 : 0); // ITALIC
		// Character shapes are keyed by font, height, BGR colour, bold and italic. A new font
		// first takes the next font id, and a new key takes the next id in imageIds, which is also
		// pushed to records as a CharShape.
		if (fontIds.containsKey(fontName))
		{
			int fontID = ((Integer) fontIds.get(fontName)).intValue();
			if (imageIds.containsKey(str))
			{
				return ((Integer) imageIds.get(str)).intValue();
			}
			else
			{
				// New ids equal the current map size, keeping them dense while the map only grows.
				int id = imageIds.size();
				imageIds.put(str, id);
				CharShape elm = new CharShape(id, fontID, fontName, pHeight, xColor, bold, italic);
				records.push(elm);
				return id;
			}
		}
		else
		{
			int fontID = fontIds.size();
			fontIds.put(fontName, fontID);
			int id = imageIds.size();
			imageIds.put(str, id);
			CharShape elm = new CharShape(id, fontID, fontName, pHeight, xColor, bold, italic);
			records.push(elm);
			return id;
		}
	}

	/**
	 * Passes empty text, so the top margin is always 0 and only alignment varies.
	 */
	private String emptyParagraphProps(CellShape cell)
	{
		String tmargin = this.paragraphProps(cell, "");
		return tmargin;
	}

	/**
	 * Builds the paragraph style tail: a top margin centring or bottom-aligning the text and an
	 * alignment chosen from the cell charset.
	 */
	private String paragraphProps(CellShape cell, String formattedText)
	{
		int lineCount = 1;
		String begin = " TMARGIN=";
		int z = -1;
		// Counts lines as newlines plus one; "a\nb" gives 2.
		while ((z = formattedText.indexOf("\n", z + 1)) != -1)
		{
			lineCount++;
		}
		int factor = 0;
		// Alignment 1 puts no margin, 0 takes half the leftover height and any other value the
		// whole leftover; if toAlphaValue returned 12 for one line in a cell 30 high, alignment 0
		// gives (30 - 12) / 2 * 25.01175 = 225.
		if (cell.getVerticalAlignment() == 1)
		{
			factor = 0;
		}
		else
		{
			if (cell.getVerticalAlignment() == 0)
			{
				factor = (int) ((cell.getHeight() - BaseCanvas.toAlphaValue(cell.getFontSize()) * lineCount) / 2.0 * 18.75 * 1.33396);
			}
			else
			{
				factor = (int) ((cell.getHeight() - BaseCanvas.toAlphaValue(cell.getFontSize()) * (lineCount)) * 18.75 * 1.33396);
			}
		}
		// Extra margin in steps of 125 per 5 units after integer division: a difference of 7 gives
		// 7 / 5 * 125 = 125, and 4 gives 0.
		int fontSize = (int) (cell.getLineWidth2() - cell.getLineHeight());
		fontSize = (fontSize != 0) ? fontSize / 5 * 125 : 0;
		if (OZ.isNullOrEmptyText(formattedText))
		{
			begin += NumberUtil.intToString(0);
		}
		else
		{
			begin += NumberUtil.intToString(factor + fontSize);
		}
		// Charset 1 is LEFT, 0 and 3 CENTER, 2 RIGHT; charset 4 and any unmatched value write no
		// ALIGN.
		if (cell.getCharset() != 4)
		{
			begin += " ALIGN=";
			if (cell.getCharset() == 1)
			{
				begin += "LEFT";
			}
			else if (cell.getCharset() == 0)
			{
				begin += "CENTER";
			}
			else if (cell.getCharset() == 2)
			{
				begin += "RIGHT";
			}
			else if (cell.getCharset() == 3)
			{
				begin += "CENTER";
			}
		}

		begin += ">\n";
		return begin;
	}

	/**
	 * Passes multiLine false, so the top margin is always 0.
	 */
	private String paragraphPropsAligned(CellShape cell, String formattedText, int alignValue)
	{
		return this.paragraphPropsAligned(cell, formattedText, alignValue, false);
	}

	private String paragraphPropsAligned(CellShape cell, String formattedText, int alignValue, boolean multiLine)
	{
		int lineCount = 1;
		String begin = " TMARGIN=";
		int z = -1;
		// Lines are counted only in multiLine mode, and only that mode with non-empty text writes
		// a non-zero top margin.
		while (multiLine && (z = formattedText.indexOf("\n", z + 1)) != -1)
		{
			lineCount++;
		}
		int factor = 0;
		if (cell.getVerticalAlignment() == 1)
		{
			factor = 0;
		}
		else
		{
			if (cell.getVerticalAlignment() == 0)
			{
				factor = (int) ((cell.getHeight() - BaseCanvas.toAlphaValue(cell.getFontSize()) * lineCount) / 2.0 * 18.75 * 1.33396);
			}
			else
			{
				factor = (int) ((cell.getHeight() - BaseCanvas.toAlphaValue(cell.getFontSize()) * (lineCount)) * 18.75 * 1.33396);
			}
		}
		int fontSize = (int) (cell.getLineWidth2() - cell.getLineHeight());
		fontSize = (fontSize != 0) ? fontSize / 5 * 125 : 0;
		if (!OZ.isNullOrEmptyText(formattedText) && multiLine)
		{
			begin += NumberUtil.intToString(factor + fontSize);
		}
		else
		{
			begin += NumberUtil.intToString(0);
		}
		// Same mapping as paragraphProps, but taken from the row text align value instead of the
		// charset.
		if (alignValue != 4)
		{
			begin += " ALIGN=";
			if (alignValue == 1)
			{
				begin += "LEFT";
			}
			else if (alignValue == 0)
			{
				begin += "CENTER";
			}
			else if (alignValue == 2)
			{
				begin += "RIGHT";
			}
			else if (alignValue == 3)
			{
				begin += "CENTER";
			}
		}

		begin += ">\n";
		return begin;
	}

	/**
	 * Writes an ArcShape as a quadrangle drawing with its own line width, BGR line colour and
	 * fill, using the same offset rule as the text boxes.
	 */
	private void writeQuadrangle(ArcShape ellipe)
	{
		double originX = 0;
		double originY = 0;
		double xPos = OZ.roundToLong((ellipe.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((ellipe.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(ellipe.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(ellipe.getHeight() * 18.75 * 1.33396);

		this.out.append("<CTRLCODE ID=IMAGE>\n");
		this.out.append("<DRAWOBJECT>\n");

		double offsetX = -37;
		double offsetY = -37;
		double minLineWidth = ellipe.getLineWidth();
		if (offsetX > -(minLineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
		}

		double xLimit = xSize + offsetX;
		double yLimit = ySize + offsetX;

		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");

		this.out.append("<DRAWQUADRANGLE>\n");

		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));

		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));

		int colorString = ExportUtil.toBgr(ellipe.getLineColor());
		this.out.append(" LINECOLOR=" + NumberUtil.intToString(colorString));

		this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(minLineWidth * 18.75 * 1.33396));

		int faceColor = 0;

		if (ellipe.isTransparent())
		{
			faceColor = 0x10000000;
			this.out.append(" FACECOLOR=268435456"); // 268435456 : transparent
		}
		else
		{
			faceColor = ExportUtil.toBgr(ellipe.getFillColor());
			this.out.append(" FACECOLOR=" + NumberUtil.intToString(faceColor));
		}

		this.out.append(" ETC=131072 LINKINFO=0>\n");
		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("</DRAWCOMMONINFO>\n");
		this.out.append("</DRAWQUADRANGLE>\n");

		this.out.append("</DRAWOBJECT>\n");

		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
	}

	/**
	 * Writes a line drawing whose tag and size depend on the line type and, for arrow lines, the
	 * start arrow value.
	 */
	private void writeLine(LineShape line)
	{
		double originX = 0;
		double originY = 0;
		double xPos = OZ.roundToLong((line.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((line.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(line.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(line.getHeight() * 18.75 * 1.33396);

		this.out.append("<CTRLCODE ID=IMAGE>\n");
		this.out.append("<DRAWOBJECT>\n");
		double offsetX = -37;
		double offsetY = -37;
		double minLineWidth = line.getLineWidth();
		if (offsetX > -(minLineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
		}

		double xLimit = xSize + offsetX;
		double yLimit = ySize + offsetX;

		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");
		// Plain lines keep style 1; only an ArrowLine replaces it with its start arrow value.
		int lineStyle = 1;
		if (line instanceof ArrowLine)
		{
			lineStyle = ((ArrowLine) line).getStartArrow();
		}
		// Type 1 collapses the height to 1 and type 2 the width to 1, while types 3 and 4 keep
		// both; with style 2 they give LINEINFO 1, 2, 1 and 3, otherwise 0, 0, 2 and 0.
		switch ((line.getLineType()))
		{
		case 1:
			ySize = 1;
			if (lineStyle == 2)
			{
				this.out.append("<DRAWLINE LINEINFO=1>\n");
			}
			else
			{
				this.out.append("<DRAWLINE LINEINFO=0>\n");
			}
			break;
		case 2:
			xSize = 1;
			if (lineStyle == 2)
			{
				this.out.append("<DRAWLINE LINEINFO=2>\n");
			}
			else
			{
				this.out.append("<DRAWLINE LINEINFO=0>\n");
			}
			break;
		case 3:
			if (lineStyle == 2)
			{
				this.out.append("<DRAWLINE LINEINFO=1>\n");
			}
			else
			{
				this.out.append("<DRAWLINE LINEINFO=2>\n");
			}
			break;
		case 4:
			if (lineStyle == 2)
			{
				this.out.append("<DRAWLINE LINEINFO=3>\n");
			}
			else
			{
				this.out.append("<DRAWLINE LINEINFO=0>\n");
			}
			break;
		default:
			break;
		}
		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));
		if (line instanceof ArrowLine)
		{
			// Style index 1 gives MLINEKIND=1, 2-3 give 2 and 4-6 give 3; a start arrow value of 3
			// adds ELINDKIND with the same number.
			switch ((((ArrowLine) line).getStyleIndex()))
			{
			case 1:
				this.out.append(" MLINEKIND=1");
				if (lineStyle == 3)
				{
					this.out.append(" ELINDKIND=1");
				}
				break;
			case 2:
			case 3:
				this.out.append(" MLINEKIND=2");
				if (lineStyle == 3)
				{
					this.out.append(" ELINDKIND=2");
				}
				break;
			case 4:
			case 5:
			case 6:
				this.out.append(" MLINEKIND=3");
				if (lineStyle == 3)
				{
					this.out.append(" ELINDKIND=3");
				}
				break;
			default:
				break;
			}
		}
		// SLINEKIND=1 is added only when both offset and length are positive.
		if (line.getOffset() > 0 && line.getLength() > 0)
		{
			this.out.append(" SLINEKIND=1");
		}

		int colorString = ExportUtil.toBgr(line.getLineColor());
		this.out.append(" LINECOLOR=" + NumberUtil.intToString(colorString));

		this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(minLineWidth * 18.75 * 1.33396));
		this.out.append(" ETC=131072 LINKINFO=0>\n");
		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");

		this.out.append("</DRAWCOMMONINFO>\n");
		this.out.append("</DRAWLINE>\n");

		this.out.append("</DRAWOBJECT>\n");

		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
	}

	private void writeArrowLine(ArrowLine line)
	{
		// Arrow lines share the line writer, which reads their arrow settings itself.
		this.writeLine(line);
	}

	private void writeEllipseDefault(ShapeComponent ellipe)
	{
		// Kind 24 selects the BoxShape line width, colour and fill path of writeEllipse.
		this.writeEllipse(ellipe, 24);
	}

	private void writeEllipse(ShapeComponent ellipe, int kind)
	{
		double originX = 0;
		double originY = 0;
		double xPos, yPos, xSize, ySize;

		// Check boxes and radio buttons draw a smaller mark inside the shape: 3.75 in from each
		// side, so a 20-wide box at left 100 gives XPOS round(103.75 * 25.01175) = 2595 and width
		// round(12.5 * 25.01175) = 313.
		if (kind != 53 && kind != 52)
		{
			xPos = OZ.roundToLong((ellipe.getLeft() - originX) * 18.75 * 1.33396);
			yPos = OZ.roundToLong((ellipe.getTop() - originY) * 18.75 * 1.33396);
			xSize = OZ.roundToLong(ellipe.getWidth() * 18.75 * 1.33396);
			ySize = OZ.roundToLong(ellipe.getHeight() * 18.75 * 1.33396);
		}
		else
		{
			xPos = OZ.roundToLong((ellipe.getLeft() - originX + 3 + 0.75) * 18.75 * 1.33396);
			yPos = OZ.roundToLong((ellipe.getTop() - originY + 3 + 0.75) * 18.75 * 1.33396);
			xSize = OZ.roundToLong((ellipe.getWidth() - 3 - 3 - 1.5) * 18.75 * 1.33396);
			ySize = OZ.roundToLong((ellipe.getHeight() - 3 - 3 - 1.5) * 18.75 * 1.33396);
		}

		this.out.append("<CTRLCODE ID=IMAGE>\n");
		this.out.append("<DRAWOBJECT>\n");

		double minLineWidth = 0;
		double offsetX = -37;
		double offsetY = -37;
		int lineColor = 0;
		// Marks use a fixed width of 1.5 with the check or text colour, while other ellipses cast
		// to BoxShape for width and colour.
		if (kind == 53)
		{
			minLineWidth = 1.5;
			lineColor = ExportUtil.toBgr(((CheckBox) ellipe).getCheckColor());
		}
		else if (kind == 52)
		{
			minLineWidth = 1.5;
			lineColor = ExportUtil.toBgr(((RadioButton) ellipe).getTextColor2());
		}
		else
		{
			minLineWidth = ((BoxShape) ellipe).getLineWidth();
			lineColor = ExportUtil.toBgr(((BoxShape) ellipe).getLineColor());
		}

		if (offsetX > -(minLineWidth * 18.75 * 1.33396 / 2))
		{
			offsetX = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
			offsetY = -(int) (minLineWidth * 18.75 * 1.33396 / 2);
		}

		double xLimit = xSize + offsetX;
		double yLimit = ySize + offsetX;

		this.out.append("<DRAWHEADER OBJECTNUM=1 SX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" SY=" + NumberUtil.doubleToIntString(offsetY));
		this.out.append(" EX=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" EY=" + NumberUtil.doubleToIntString(yLimit) + ">\n");

		this.out.append("<DRAWELLIPSE>");
		this.out.append("<DRAWCOMMONINFO WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize));
		this.out.append(" OCCUPYX=" + NumberUtil.doubleToIntString(offsetX));
		this.out.append(" OCCUPYY=" + NumberUtil.doubleToIntString(offsetY));

		this.out.append(" XSIZE=" + NumberUtil.doubleToIntString(xLimit));
		this.out.append(" YSIZE=" + NumberUtil.doubleToIntString(yLimit));

		this.out.append(" LINECOLOR=" + NumberUtil.intToString(lineColor));
		this.out.append(" LINETHICK=" + NumberUtil.doubleToIntString(minLineWidth * 18.75 * 1.33396));

		int faceColor = -1;

		// Marks and transparent shapes get the transparent face; other ellipses use their fill
		// colour in BGR.
		if (kind != 53 && kind != 52 && !ellipe.isTransparent())
		{
			faceColor = ExportUtil.toBgr(ellipe.getFillColor());
			this.out.append(" FACECOLOR=" + NumberUtil.intToString(faceColor));
		}
		else
		{
			faceColor = 0x10000000;
			this.out.append(" FACECOLOR=268435456"); // 268435456 : transparent
		}

		this.out.append(" ETC=131072 LINKINFO=0>\n");
		this.out.append("<DRAWROTATION CENTERX=1095 CENTERY=540 PARALL3=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL5=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" PARALL6=" + NumberUtil.doubleToIntString(ySize) + ">\n");

		this.out.append("</DRAWCOMMONINFO>\n");
		this.out.append("</DRAWELLIPSE>\n");

		this.out.append("</DRAWOBJECT>\n");

		this.out.append("<DATA TYPE=3 OPTION=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
	}

	private void writePictureObject(CellShape cell)
	{
		// Type 82 takes its image source from getLabel2 instead of the text; the value is trimmed
		// before parsing.
		String value = cell.getText();
		if (cell.getTypeCode() == 82)
		{
			value = ((ShapeControl) cell).getLabel2();
		}

		value = OZ.trim2(value);
		DataUri uri = new DataUri(value);
		// A data URI with a non-zero dpi is rendered by registerImage; other data URIs continue
		// with their payload as the value.
		if (uri.hasData())
		{
			if (uri.dpi != 0)
			{
				int imageIndex = this.registerImage(cell);
				this.writeImageRef(cell, imageIndex);
				return;
			}
			else
			{
				value = uri.getData();
			}
		}

		// Repository lookup runs only in client mode 0, without feature 3, for a negative scale
		// and fit mode 2. In every other case the shape is rendered as an image.
		if (!this.document.getClient().matchesMode(3) && this.document.getClient().getMode() == 0 && cell.getScale() < 0.0
			&& cell.getFitMode() == 2)
		{
			// An empty source in this mode writes nothing.
			if (OZ.isNullOrEmptyText(value))
			{
				return;
			}

			RepositoryAgent repository = cell.document.getClientContext();
			if (repository != null)
			{

				ResourcePath mc = new ResourcePath();
				StringRef arn = new StringRef(value);

				// resolveSource may rewrite the name through the StringRef and fills mc; connector
				// items are forced to mode 3 so they take the repository-loading branch.
				int aliasMode = repository.resolveSource(arn, mc);
				value = (String) arn.value;

				if (repository.isConnectorItem(value))
				{
					aliasMode = 3;
				}

				// Mode 6 joins mime and path, mode 4 keeps the value, and modes 2 and 5 use the
				// alias, blanked when no such file exists.
				if (aliasMode == 6)
				{
					value = mc.mime + mc.getPath();
				}
				else if (aliasMode == 4)
				{
				}
				else if (aliasMode == 2)
				{
					value = mc.alias;
					if (!FileUtil.fileExists(value))
					{
						value = "";
					}
				}
				else if (aliasMode == 5)
				{
					value = mc.alias;
					if (!FileUtil.fileExists(value))
					{
						value = "";
					}
				}
				else
				{
					// Remaining modes load bytes from the repository; a failure stops the export
					// when the invalid-image option is "all" and otherwise falls back to rendering
					// the shape.
					OZByteArray bytes = null;
					StringRef sn$ = new StringRef(value);
					StringRef bytes$ = new StringRef(bytes);
					try
					{
						repository.loadItem(sn$, bytes$, false);
						value = (String) sn$.value;
						bytes = (OZByteArray) bytes$.value;
					}
					catch (IOException e)
					{
						if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
						{
							cell.document.getViewer().setImageErrorShown(true);
							cell.document.getViewer().setImageErrorDetail(e.getMessage());
							throw new BarcodeException(e.getMessage());
						}
						bytes = null;
					}

					// Loaded bytes are not kept; the name is interned and writeImageData mode 1
					// loads them again when writing the dump.
					if (bytes != null)
					{
						this.writeImageData(cell, this.info.internAlt(value), 1);
					}
					else
					{
						this.writeImage(cell);
					}
					return;
				}

				// Modes 6, 4, 2 and 5 end here: the file is opened to prove it loads, closed in
				// finally, and its path interned for writeImageData mode 0; any Throwable renders
				// the shape instead.
				ResourceHandle stream = null;

				int imageNumber = 0;
				try
				{
					stream = ResourceLoader.loadFile(value);
					imageNumber = this.info.internPath(value);
					this.writeImageData(cell, imageNumber, 0);
				}
				catch (Throwable e)
				{
					this.writeImage(cell);
					return;
				}
				finally
				{
					if (stream != null)
					{
						stream.close();
					}
				}

				return;
			}
		}
		// Any case outside repository mode, or without a client context, renders the shape to an
		// image.
		this.writeImage(cell);
	}

	private void writeImageRef(ShapeComponent cell, int imageIndex)
	{
		// Mode 2 reads the hex dump from the rendered entries stored by addEntry.
		writeImageData(cell, imageIndex, 2);
	}

	/**
	 * Writes an embedded picture; mode 0 reads it from a file path, mode 1 from the repository and otherwise from the
	 * already rendered entries.
	 */
	private void writeImageData(ShapeComponent cell, int imageIndex, int mode)
	{
		// A negative index, as registerImage returns on a tolerated failure, writes nothing.
		if (imageIndex < 0)
		{
			return;
		}

		double originX = 0;
		double originY = 0;
		double xPos = OZ.roundToLong((cell.getLeft() - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((cell.getTop() - originY) * 18.75 * 1.33396);
		double xSize = OZ.roundToLong(cell.getWidth() * 18.75 * 1.33396);
		double ySize = OZ.roundToLong(cell.getHeight() * 18.75 * 1.33396);

		this.out.append("<CTRLCODE ID=IMAGE>");
		this.out.append("<DATA NAME=");

		// Pictures are named from the shared counter, so the first is "1.jpg", the next "2.jpg",
		// across pages.
		this.out.append(OZ.toStringOf(Integer.valueOf(++this.counters.tables)) + ".jpg");
		this.out.append(" TYPE=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
		this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");

		String byteBuf = "";

		// The labelled block lets each branch stop at the first id match; no match leaves an empty
		// dump with SIZE=0.
		search: if (mode == 0)
		{
			String path;
			Map.Entry r;
			int id;
			for (Iterator localIterator = this.info.pathIds.entrySet().iterator(); localIterator.hasNext();)
			{
				r = (Map.Entry) localIterator.next();
				path = (String) r.getKey();
				id = ((Integer) r.getValue()).intValue();
				if (imageIndex == id)
				{
					byteBuf = this.hexFromPath(path);
					break search;
				}
			}
		}
		else if (mode == 1)
		{
			// Repository bytes are reloaded by name; a failed load or missing context leaves the
			// dump empty.
			RepositoryAgent repository = cell.document.getClientContext();
			String arn;
			Map.Entry r;
			int id;
			for (Iterator localIterator = this.info.altIds.entrySet().iterator(); localIterator.hasNext();)
			{
				r = (Map.Entry) localIterator.next();
				arn = (String) r.getKey();
				id = ((Integer) r.getValue()).intValue();
				if (imageIndex == id)
				{
					byteBuf = "";
					if (repository != null)
					{

						OZByteArray bytes = null;
						StringRef arn$ = new StringRef(arn);
						StringRef bytes$ = new StringRef(bytes);
						try
						{
							repository.loadItem(arn$, bytes$, false);
							arn = (String) arn$.value;
							bytes = (OZByteArray) bytes$.value;
						}
						catch (IOException e)
						{
							bytes = null;
						}

						if (bytes != null)
						{
							byteBuf = this.toHex(bytes.array(), bytes.size());
							bytes = null;
						}
					}
					break search;
				}
			}
		}
		else
		{
			// The entry whose version equals the index supplies its fullPath as the dump text.
			for (int i = 0; i < this.info.entries.size(); i++)
			{
				ManifestEntry pp = (ManifestEntry) this.info.entries.get(i);
				if (pp.version == imageIndex)
				{
					byteBuf = pp.fullPath;
					break search;
				}
			}
		}
		// SIZE counts hex characters, twice the byte count: 1,000 bytes give SIZE=2000.
		this.out.append("<IMAGEDUMP SIZE=" + NumberUtil.intToString(byteBuf.length()) + ">\n");
		this.out.append(byteBuf);
		this.out.append("</IMAGEDUMP>\n");
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
	}

	/**
	 * Renders the shape at the settings DPI, hex-encodes it and registers it, returning the new
	 * entry id.
	 */
	private int registerImage(ShapeComponent cell)
	{

		// Type 57 shapes that are transparent or have zero left offset, and are printable or
		// text-free, render as png with the flag passed on; all others render as jpg.
		boolean isTextAscii = cell.getTypeCode() == 57 && (cell.isTransparent() || ((CellShape) cell).getLeftOffset() == 0)
			&& (((CellShape) cell).isPrintable() || ShapeCheck.isTextFree((CellShape) cell));
		String ext = isTextAscii ? "png" : "jpg";
		boolean saveGraphics = false;
		// Only primary class 7 cells of kind 11 ask the renderer to save graphics.
		if ((ShapeTypes.classifyPrimary(cell.getTypeCode()) == 7))
		{
			saveGraphics = (((CellShape) cell).getKind() == 11);
		}
		try
		{
			byte[] bytes = ShapeExporter2.renderBytes(cell, this.settings.getDpi(), false, false, isTextAscii, saveGraphics);
			String byteBuf = this.toHex(bytes, bytes.length);
			int imageIndex = this.info.addEntry(byteBuf, ext);
			return imageIndex;
		}
		catch (Throwable e)
		{
			// In error mode "all" a render failure stops the export; otherwise it returns -1 and the
			// shape is skipped.
			if (OZ.compareIgnoreCase(cell.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
			{
				throw new BarcodeException(e.getMessage());
			}
			else
			{
				return -1;
			}
		}
	}

	private void writeImage(ShapeComponent cell)
	{
		// Negative ids from a failed render reach writeImageData, which then writes nothing.
		int imageIndex = this.registerImage(cell);
		this.writeImageRef(cell, imageIndex);
	}

	private void writeControlObject(BaseCanvas canvas, ShapeComponent s, ReportPage page)
	{
		double height = ((CellShape) s).getHeight();
		// When bit 1 of the document flags is clear, the text box is written with height font size
		// + 4 (10 gives 14) and the original height is restored afterwards.
		if ((s.document.settings.flags & 1) == 0)
		{
			double enlarged = ((CellShape) s).getFontSize() + 4.0;
			((CellShape) s).setHeight(enlarged);
		}
		this.writeTextObject(canvas, (CellShape) s, page);
		((CellShape) s).setHeight(height);
		// The rendered outline image follows the text box.
		this.writeOutlineImage(s);
	}

	private void writeOutlineImage(ShapeComponent cell)
	{
		// Renders a 12 by 12 icon for the shape; its position is read from uPoints after rendering
		// and, unlike other positions, is scaled without rounding, so 12 becomes 300.14.
		IconPlacement uPoints = new IconPlacement(0.0, 0.0, 12, 12);
		byte[] bytes = ShapeExporter2.renderBytes(cell, uPoints, this.settings.getDpi());
		// A null render writes nothing.
		if (bytes != null)
		{
			String byteBuf = this.toHex(bytes, bytes.length);
			int imageIndex = this.info.addEntry(byteBuf, "jpg");
			double originX = 0;
			double originY = 0;
			double xPos = (cell.getLeft() - originX + uPoints.x) * 18.75 * 1.33396;
			double yPos = (cell.getTop() - originY + uPoints.y) * 18.75 * 1.33396;
			double xSize = uPoints.width * 18.75 * 1.33396;
			double ySize = uPoints.height * 18.75 * 1.33396;
			if (imageIndex < 0)
			{
				return;
			}
			this.out.append("<CTRLCODE ID=IMAGE>");
			this.out.append("<DATA NAME=");
			this.out.append(OZ.toStringOf(Integer.valueOf(++this.counters.tables)) + ".jpg");
			this.out.append(" TYPE=2 ANCHOR=PAPER TXTFLOW=ARRANGED XPOS=" + NumberUtil.doubleToIntString(xPos));
			this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
			this.out.append(" WIDTH=" + NumberUtil.doubleToIntString(xSize));
			this.out.append(" HEIGHT=" + NumberUtil.doubleToIntString(ySize) + ">\n");
			this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0>\n");
			String byteBuf2 = "";
			// The dump is taken from info.entries.peek(), and an empty entry list writes SIZE=0.
			if (this.info.entries.size() > 0)
			{
				byteBuf2 = ((ManifestEntry) this.info.entries.peek()).fullPath;
			}
			this.out.append("<IMAGEDUMP SIZE=" + NumberUtil.intToString(byteBuf2.length()) + ">\n");
			this.out.append(byteBuf2);
			this.out.append("</IMAGEDUMP>\n");
			this.out.append("<CAPTION>\n");
			this.out.append("<P></P>\n");
			this.out.append("</CAPTION>\n");
			this.out.append("</CTRLCODE>\n");
		}
	}

	/**
	 * Picks the named colour nearest by summed absolute RGB difference; for (200, 30, 30) RED
	 * scores 55 + 30 + 30 = 115, beating PURPLE at 200 and BLACK at 260.
	 */
	private String colorName(int color)
	{
		String[] names = { "BLACK", "RED", "GREEN", "YELLOW", "PURPLE", "BLUE", "AQUA", "WHITE" };
		int[] colorValues = { OZ.rgb(0, 0, 0), OZ.rgb(255, 0, 0), OZ.rgb(0, 128, 0), OZ.rgb(255, 255, 0),
			OZ.rgb(128, 0, 128), OZ.rgb(0, 0, 255), OZ.rgb(0, 255, 255), OZ.rgb(255, 255, 255) };
		int r1 = OZ.red(color);
		int g1 = OZ.green(color);
		int b1 = OZ.blue(color);

		// The search starts at WHITE with a bound taken from the white entry, and the strict
		// comparison keeps the earlier entry on ties.
		int index = 7;
		double diff = ExportUtil.toBgr(colorValues[7]);

		for (int i = 0; i < 8; i++)
		{

			int r2 = OZ.red(colorValues[i]);
			int g2 = OZ.green(colorValues[i]);
			int b2 = OZ.blue(colorValues[i]);
			double d = Math.abs(r1 - r2) + Math.abs(g1 - g2) + Math.abs(b1 - b2);
			if (Math.abs(d) < Math.abs(diff))
			{
				diff = d;
				index = i;
			}

		}

		return names[index];
	}

	/**
	 * Returns the hex dump of a resource, or an empty string when reading fails for any reason.
	 */
	private String hexFromPath(String path)
	{
		try
		{
			OZByteArray bytes = OZ.readResourceBytes(path);
			return this.toHex(bytes.array(), bytes.size());
		}
		catch (Throwable e)
		{
			return "";
		}
	}

	/**
	 * Writes two uppercase hex digits per byte for the first count bytes: 0x0A and 0xFF give
	 * "0AFF".
	 */
	private String toHex(byte[] a, int count)
	{
		StringBuffer sb = new StringBuffer(count * 2);
		char[] hex = "0123456789ABCDEF".toCharArray();
		int b;
		for (int i = 0; i < count; i++)
		{
			b = a[i] & 0xFF;
			sb.append(hex[b >>> 4]);
			sb.append(hex[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Clears the char-shape map, then seeds three fonts with ids 0, 1 and 2 and three matching
	 * char shapes of size 10 in black; fontIds is not cleared, so these put calls overwrite any
	 * existing ids for those names.
	 */
	private void writeDefaultStyles()
	{

		this.imageIds.clear();

		this.fontIds.put("신명조", 0);
		this.fontIds.put("중고딕", 1);
		this.fontIds.put("견고딕", 2);
		int fontSize = 10;

		int colorValue = ExportUtil.toBgr(OZ.rgb(0, 0, 0));

		// Keys follow the getCharShapeId format with bold and italic 0, so later lookups of the
		// same font, size and colour reuse ids 0 to 2.
		this.imageIds.put("신명조," + NumberUtil.intToString(fontSize) + "," + NumberUtil.intToString(colorValue) + ",0,0", 0);
		this.imageIds.put("중고딕," + NumberUtil.intToString(fontSize) + "," + NumberUtil.intToString(colorValue) + ",0,0", 1);
		this.imageIds.put("견고딕," + NumberUtil.intToString(fontSize) + "," + NumberUtil.intToString(colorValue) + ",0,0", 2);

		this.records.push(new CharShape(0, 0, "신명조", fontSize, colorValue));
		this.records.push(new CharShape(1, 0, "중고딕", fontSize, colorValue));
		this.records.push(new CharShape(2, 0, "견고딕", fontSize, colorValue));
	}

	/**
	 * Two tab styles of 31 stops spaced 1000 apart, the first starting at 0 and the second at
	 * 1000.
	 */
	private String tabStyleList()
	{
		String buf = "";

		buf += "<TABSTYLELIST>\n";
		buf += "<TABSTYLE ID=0 COUNT=31 START=0 GAP=1000></TABSTYLE>\n";
		buf += "<TABSTYLE ID=1 COUNT=31 START=1000 GAP=1000></TABSTYLE>\n";
		buf += "</TABSTYLELIST>\n";

		return buf;
	}

	/**
	 * Writes a fixed list of sixteen styles, ids 0 to 15; ids 10 and 15 define their own tab stops
	 * and the other fourteen refer to tab style 1.
	 */
	private void writeStyleList(StringBuffer out)
	{
		out.append("<STYLELIST>\n");
		out.append("<STYLE ID=0 NAME=\"바탕글\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=1 NAME=\"본문\">\n");
		out.append("<CSTYLE RATIO=95 SPACE=251>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=438 RMARGIN=438 LSPACE=165 PSPACE=106 TMARGIN=106 WORDSPACE=20>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=2 NAME=\"개요 1\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=186 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=3 NAME=\"개요 2\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=436 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=4 NAME=\"개요 3\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=686 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=5 NAME=\"개요 4\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=936 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=6 NAME=\"개요 5\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=1186 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=7 NAME=\"개요 6\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=1436 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=8 NAME=\"개요 7\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=1686 INDENT=-186>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=9 NAME=\"쪽 번호\">\n");
		out.append("<CSTYLE>\n");
		out.append("<FONTID KOR=2 ENG=2 HANJA=1 JAPAN=1>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=10 NAME=\"머리말\">\n");
		out.append("<CSTYLE SIZE=225>\n");
		out.append("<FONTID KOR=1 ENG=1 HANJA=1 JAPAN=1>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE RMARGIN=250 LSPACE=150 ALIGN=RIGHT>\n");
		out.append("<TABSTYLE COUNT=31 START=1008 GAP=1008><TAB NO=12 POS=13104></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=11 NAME=\"각주\">\n");
		out.append("<CSTYLE SIZE=237>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE LMARGIN=330 INDENT=-330 LSPACE=130>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=12 NAME=\"그림캡션\">\n");
		out.append("<CSTYLE SIZE=225>\n");
		out.append("<FONTID KOR=1 ENG=1 HANJA=1 JAPAN=1>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=13 NAME=\"표캡션\">\n");
		out.append("<CSTYLE SIZE=225>\n");
		out.append("<FONTID KOR=1 ENG=1 HANJA=1 JAPAN=1>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=14 NAME=\"수식캡션\">\n");
		out.append("<CSTYLE SIZE=225>\n");
		out.append("<FONTID KOR=1 ENG=1 HANJA=1 JAPAN=1>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE ID=1></TABSTYLE></STYLE>\n");
		out.append("<STYLE ID=15 NAME=\"찾아보기\">\n");
		out.append("<CSTYLE SIZE=225>\n");
		out.append("<FONTID>\n");
		out.append("</CSTYLE>\n");
		out.append("<PSTYLE>\n");
		out.append("<TABSTYLE COUNT=2 START=402 GAP=1000><TAB NO=2 POS=4662 DOTLEADER=TRUE></TABSTYLE></STYLE>\n");
		out.append("</STYLELIST>\n");
	}

	private void writeTableObject(BaseCanvas canvas, ShapeRegion shape, ReportPage page)
	{
		ObjectList list = null;

		shape.getChildren();

		Rect rect = new Rect();
		// layoutShapes returns the grid as a list of row lists and fills rect with the table
		// bounds; a null grid writes nothing.
		list = ShapeExporter2.layoutShapes(shape, rect);
		if (list == null)
		{
			return;
		}

		// The column count is read from startY and the row count from startX.
		int cols = shape.startY;
		int rows = shape.startX;

		// A fixed box style with 13 on each side is registered once under this key.
		String key = "13,13,13,13,0,0";

		if (this.boxStyles.containsKey(key))
		{
			((Integer) this.boxStyles.get(key)).intValue();
		}
		else
		{
			int id = this.boxStyles.size();
			this.boxStyles.put(key, id);
			CellStyle style = new CellStyle(id, 13.0, 13.0, 13.0, 13.0, 0, 0, 0, 0, 0, false, false);
			this.shapeStyles.push(style);
		}

		String refID = "";

		double originX = 0;
		double originY = 0;

		// The table sits at the scaled rect position, and cell positions below are relative to
		// that rect.
		double xPos = OZ.roundToLong((rect.left - originX) * 18.75 * 1.33396);
		double yPos = OZ.roundToLong((rect.top - originY) * 18.75 * 1.33396);

		// Table heights add up per page in totalHeight.
		this.totalHeight += rect.getHeight();

		this.out.append("<CTRLCODE ID=BOX>\n");
		this.out.append("<BOX TYPE=TABLE ANCHOR=PAPER XPOS=");
		this.out.append(refID + NumberUtil.doubleToIntString(xPos));
		this.out.append(" YPOS=" + NumberUtil.doubleToIntString(yPos));
		this.out.append(" MAXCOL=" + cols + ">\n");

		this.out.append("<MARGIN OUTLEFT=0 OUTRIGHT=0 OUTTOP=0 OUTBOTTOM=0 INLEFT=0 INRIGHT=0 INTOP=0 INBOTTOM=0>\n");

		DoubleArray columnSize = null;
		DoubleArray rowSize = null;

		ShapeBounds pos = null;
		for (int row = 0; row < rows; row++)
		{
			this.out.append("<TR>\n");
			for (int col = 0; col < cols; col++)
			{
				// An empty grid slot becomes a borderless placeholder cell sized from grid steps
				// computed once per table; with columns 30, 40 and 50, column 2 starts at x = 70,
				// written as 1751.
				CellShape table2d = (CellShape) ((ObjectList) list.get(row)).getAt(col);
				if (table2d == null)
				{
					if (columnSize == null)
					{
						columnSize = new DoubleArray();
						rowSize = new DoubleArray();
						ShapeExporter2.emitGridSteps(shape, list, columnSize, rowSize);
					}
					double x = 0;
					for (int i = 0; i < col; i++)
					{
						x += columnSize.getAt(i);
					}
					double y = 0;
					for (int i = 0; i < row; i++)
					{
						y += rowSize.getAt(i);
					}
					double xPos2 = OZ.roundToLong((x - originX) * 18.75 * 1.33396);
					double yPos2 = OZ.roundToLong((y - originY) * 18.75 * 1.33396);
					double xSize2 = OZ.roundToLong(columnSize.getAt(col) * 18.75 * 1.33396);
					double ySize2 = OZ.roundToLong(rowSize.getAt(row) * 18.75 * 1.33396);

					this.out.append("<CELL HPOSX=" + NumberUtil.doubleToIntString(xPos2));
					this.out.append(" HPOSY=" + NumberUtil.doubleToIntString(yPos2));
					this.out.append(" HWIDTH=" + NumberUtil.doubleToIntString(xSize2));
					this.out.append(" HHEIGHT=" + NumberUtil.doubleToIntString(ySize2));
					this.out.append(" LLINE=0 RLINE=0 TLINE=0 BLINE=0");

					this.out.append(">\n");
					this.out.append("</CELL>\n");
				}
				else
				{
					// A shape without recorded bounds in textInfo gets a fresh ShapeBounds; the
					// cell is written only in slots where its recorded left and top are at least
					// the slot column and row.
					pos = null;
					if (shape.textInfo.containsKey(table2d))
					{
						pos = (ShapeBounds) shape.textInfo.get(table2d);
					}
					else
					{
						pos = new ShapeBounds();
					}
					if (pos.left >= col && pos.top >= row)
					{
						// Registers the cell border style in boxStyles and shapeStyles.
						this.getBorderStyleId(table2d);
						double xPos3 = OZ.roundToLong((table2d.getLeft() - rect.left - originX) * 18.75 * 1.33396);
						double yPos3 = OZ.roundToLong((table2d.getTop() - rect.top - originY) * 18.75 * 1.33396);
						double xSize2 = OZ.roundToLong(table2d.getWidth() * 18.75 * 1.33396);
						double ySize2 = OZ.roundToLong(table2d.getHeight() * 18.75 * 1.33396);

						this.out.append("<CELL HPOSX=" + NumberUtil.doubleToIntString(xPos3));
						this.out.append(" HPOSY=" + NumberUtil.doubleToIntString(yPos3));
						this.out.append(" HWIDTH=" + NumberUtil.doubleToIntString(xSize2));
						this.out.append(" HHEIGHT=" + NumberUtil.doubleToIntString(ySize2));
						if (table2d.isPrintable())
						{
							this.out.append(" LLINE=0 RLINE=0 TLINE=0 BLINE=0");
						}
						else
						{
							// Each side width maps to a line type: above 1 gives 2, above 0 gives
							// 1, otherwise 0, so 0.5 gives 1 and 1.5 gives 2.
							int borderType = 0;
							if (table2d.getLeftSpacing().getSum() > 1.0)
							{
								borderType = 2;
							}
							else if (table2d.getLeftSpacing().getSum() > 0.0)
							{
								borderType = 1;
							}
							else
							{
								borderType = 0;
							}

							this.out.append(" LLINE=" + borderType);

							if (table2d.getRightSpacing().getSum() > 1.0)
							{
								borderType = 2;
							}
							else if (table2d.getRightSpacing().getSum() > 0.0)
							{
								borderType = 1;
							}
							else
							{
								borderType = 0;
							}

							this.out.append(" RLINE=" + borderType);

							if (table2d.getTopSpacing().getSum() > 1.0)
							{
								borderType = 2;
							}
							else if (table2d.getTopSpacing().getSum() > 0.0)
							{
								borderType = 1;
							}
							else
							{
								borderType = 0;
							}

							this.out.append(" TLINE=" + borderType);

							if (table2d.getBottomSpacing().getSum() > 1.0)
							{
								borderType = 2;
							}
							else if (table2d.getBottomSpacing().getSum() > 0.0)
							{
								borderType = 1;
							}
							else
							{
								borderType = 0;
							}

							this.out.append(" BLINE=" + borderType);
						}
						this.out.append(" SHADE=100");

						// The fill colour is reduced to the nearest of the eight named colours.
						this.out.append(" COLOR=" + this.colorName(table2d.getFillColor()));
						// MULTLINE=FALSE is written when the mapped fit mode is neither 1 nor 3
						// and the charset is not 4.
						if (table2d.getMappedFitMode() != 1 && table2d.getMappedFitMode() != 3 && table2d.getCharset() != 4)
						{
							out.append(" MULTLINE=FALSE");
						}
						out.append(">\n");

						// Kind 8 cells write laid-out rich text; others write text only when
						// ShapeExporter2 reports them filled, and in charset 4 mode newlines are
						// removed first.
						if (table2d.getKind() == 8)
						{
							this.writeRichParagraph(table2d, page);
						}
						else
						{
							String formattedText = "";
							int j = table2d.getTextColor();
							if (ShapeExporter2.isFilledShape(table2d))
							{
								String TypeChecker = table2d.getPrefix(canvas);

								if (OZ.isNullOrEmptyText(TypeChecker))
								{
									TypeChecker = table2d.getText(canvas);
								}
								else
								{
									j = table2d.getSpanLength(true);
								}
								if (table2d.getMappedFitMode() != 1 && table2d.getMappedFitMode() != 3 && table2d.getCharset() == 4)
								{
									TypeChecker = OZ.replaceText(TypeChecker, "\n", "");
								}
								formattedText = TextUtil.escapeXml(TypeChecker);
							}

							// multiLine true makes writeParagraph use a zero top margin and, for
							// empty text, the cell height as the size when under 10.
							this.writeParagraph(table2d, page, formattedText, true, j);
						}

						this.out.append("</CELL>\n");
					}
				}
			}
		}
		this.out.append("<CAPTION>\n");
		this.out.append("<P></P>\n");
		this.out.append("</CAPTION>\n");
		this.out.append("</CTRLCODE>\n");
		if (list != null)
		{
			// The grid list is cleared once the table is written.
			list.clear();
			list = null;
		}
		this.tableWritten = true;
	}

	/**
	 * Builds a style from side widths scaled by 1.33396, BGR fill and border colours, the toggle
	 * divide-line property and transparency, and returns its id, reusing one already registered
	 * under the same formatted key.
	 */
	private int getBorderStyleId(CellShape cell)
	{
		boolean hideLines = false;
		double left = cell.getLeftSpacing().getSum() * 1.33396;
		double top = cell.getTopSpacing().getSum() * 1.33396;
		double right = cell.getRightSpacing().getSum() * 1.33396;
		double bottom = cell.getBottomSpacing().getSum() * 1.33396;
		int fillColor = ExportUtil.toBgr(cell.getFillColor());
		int borderColorTop = ExportUtil.toBgr(cell.getTopBorderColor());
		int borderColorRight = ExportUtil.toBgr(cell.getRightBorderColor());
		int borderColorBottom = ExportUtil.toBgr(cell.getBottomBorderColor());
		int borderColorLeft = ExportUtil.toBgr(cell.getLeftBorderColor());
		boolean isTranslucent = cell.isTransparent();

		String style = "";

		if (cell instanceof ToggleShape)
		{
			Object prop = ((ToggleShape) cell).getProperty("SHOWDEVIDELINE");
			if (prop != null && prop instanceof Boolean)
			{
				hideLines = ((Boolean) prop).booleanValue();
			}
		}

		// Printable cells register zero widths on all sides.
		if (cell.isPrintable())
		{
			bottom = 0;
			right = 0;
			top = 0;
			left = 0;
		}

		style = String.format("%fmm,%fmm,%fmm,%fmm,%d,%d,%d,%d", left, top, right, bottom, fillColor, borderColorTop, borderColorRight, borderColorBottom,
			borderColorLeft, hideLines, isTranslucent);

		if (this.boxStyles.containsKey(style))
		{
			return ((Integer) this.boxStyles.get(style)).intValue();
		}
		else
		{
			// New ids equal the current map size, and the CellStyle is pushed so shapeStyles stays
			// in id order.
			int id = this.boxStyles.size();
			this.boxStyles.put(style, id);
			CellStyle uStyle = new CellStyle(id, left, top, right, bottom, fillColor, borderColorTop, borderColorRight, borderColorBottom, borderColorLeft,
				hideLines, isTranslucent);
			this.shapeStyles.push(uStyle);
			return id;
		}
	}

	/**
	 * Writes one paragraph, or one per line when the text has newlines, with margins adjusted for
	 * the control type and a single CHAR run styled from the cell.
	 */
	private void writeParagraph(CellShape cell, ReportPage page, String formattedText, boolean multiLine, int spanLength)
	{
		String formattedText2 = "<P>" + "<PSTYLE LMARGIN=";
		int lmargin = (int) cell.getPaddingLeft();
		int rmargin = (int) cell.getPaddingRight();
		int objectType = cell.getTypeCode();
		// Margin adjustments by type: 59/60 right-aligned and not draggable add 12 on the right; a
		// check box of style other than 2 or a radio button of layout mode other than 2 adds its
		// box size + 2 on its aligned side; a non-draggable 55 adds 12 on the matching side; other
		// control types add a positive left padding.
		if ((objectType == 59 || objectType == 60) && cell.getCharset() == 2 && !((ShapeControl) cell).canDrag())
		{
			rmargin += 12;
		}
		else if (objectType == 53 && ((CheckBox) cell).getStyle() != 2)
		{
			if (((CheckBox) cell).isLeftAligned())
			{
				lmargin = (int) (lmargin + (((CheckBox) cell).getBoxSize() + 2.0));
			}
			else if (((CheckBox) cell).isRightAligned())
			{
				rmargin = (int) (rmargin + (((CheckBox) cell).getBoxSize() + 2.0));
			}
		}
		else if (objectType == 52 && ((RadioButton) cell).getLayoutMode() != 2)
		{
			if (((RadioButton) cell).isFirstAlign())
			{
				lmargin = (int) (lmargin + (((RadioButton) cell).getBoxSize() + 2.0));
			}
			else if (((RadioButton) cell).isSecondAlign())
			{
				rmargin = (int) (rmargin + (((RadioButton) cell).getBoxSize() + 2.0));
			}
		}
		else if (objectType == 55 && !((ShapeControl) cell).canDrag())
		{
			if (((ChoiceShape) cell).getOrientation() == 2 && cell.getCharset() == 2)
			{
				rmargin += 12;
			}
			else if (((ChoiceShape) cell).getOrientation() == 1 && cell.getCharset() == 1)
			{
				lmargin += 12;
			}
		}
		else if (ShapeTypes.isControlType(objectType))
		{
			double outLeft = ((ShapeControl) cell).getPaddingLeft();
			if (outLeft > 0)
			{
				lmargin = (int) (lmargin + outLeft);
			}
		}

		// Scaling by 125 / 5 after integer truncation: padding 2 plus a left check box of size 10
		// gives 14, written as 350.
		lmargin = lmargin * 125 / 5;
		rmargin = rmargin * 125 / 5;

		formattedText2 += NumberUtil.intToString(lmargin) + " RMARGIN=";
		formattedText2 += NumberUtil.intToString(rmargin);
		formattedText2 += " LSPACE=";

		int bl = 13;
		double ftotal = cell.getFontSize();
		// Same spacing formula as the rich writers; size 10 with spacing 2 gives 150.
		double hproportion = (cell.getLineSpacing() + (int) (bl - (10.0 - ftotal))) / ftotal * 100.0;

		formattedText2 += NumberUtil.doubleToIntString(hproportion);
		// multiLine callers always get a zero top margin; others get one derived from the text
		// line count.
		if (multiLine)
		{
			formattedText2 += this.emptyParagraphProps(cell);
		}
		else
		{
			formattedText2 += this.paragraphProps(cell, formattedText);
		}

		int bookmarkUsed = 0;

		String bookmarkBuf = "";
		// Bookmark handling matches writeParagraphObject: the first use of a 15-character name
		// writes BEGIN here and END after the text.
		if (cell.getBookmarkIndex() > -1)
		{
			String bmName = page.document.getBookmarks().getName(cell.getBookmarkKey());
			if (this.viewSettings.getPageSettings(false).isComposite())
			{
				int j = bmName.indexOf('/');
				if (j >= 0)
				{
					bmName = bmName.substring(j + 1);
				}
			}
			bookmarkBuf = OZ.left(bmName, 15);
			if (this.bookmarks.containsKey(bookmarkBuf))
			{
				bookmarkUsed = ((Integer) this.bookmarks.get(bookmarkBuf)).intValue();
			}
			else
			{
				this.bookmarks.put(bookmarkBuf, 1);
			}
			if (!OZ.isNullOrEmptyText(bookmarkBuf) && bookmarkUsed == 0)
			{
				bookmarkBuf = OZ.replaceChars(bookmarkBuf, '/', '_');
				formattedText2 += "<TEXT></TEXT>\n<CTRLCODE ID=BOOKMARK>\n";
				formattedText2 += "<CODE SIZE=34 TYPE=BEGIN>";
				formattedText2 += bookmarkBuf;
				formattedText2 += "</CODE>\n</CTRLCODE>\n";
			}
		}
		formattedText2 += "<TEXT>";
		// Registers the cell font and char shape before the CHAR run is written.
		this.getCharShapeId(cell, spanLength);

		formattedText2 += "<CHAR SIZE=";
		// For an empty multiLine cell, a height under 10 is used as SIZE unscaled, so height 6
		// writes SIZE=6; other cases write the scaled font size, 10 giving about 250.
		if (multiLine && OZ.isNullOrEmptyText(formattedText))
		{
			if (cell.getHeight() < 10.0)
			{
				formattedText2 += NumberUtil.doubleToIntString(cell.getHeight());
			}
			else
			{
				formattedText2 += NumberUtil.doubleToIntString(ftotal * 18.75 * 1.33396);
			}
		}
		else
		{
			formattedText2 += NumberUtil.doubleToIntString(ftotal * 18.75 * 1.33396);
		}
		formattedText2 += " SPACE=";

		if (cell.getOpacity() != 0.0)
		{
			formattedText2 += NumberUtil.doubleToIntString(cell.getOpacity());
		}
		else
		{
			formattedText2 += NumberUtil.intToString(-5);
		}
		formattedText2 += " RATIO=";
		// RATIO is clamped to 50..200.
		int zoomRatio = cell.getFontStyle();
		if (zoomRatio < 50)
		{
			zoomRatio = 50;
		}
		if (zoomRatio > 200)
		{
			zoomRatio = 200;
		}
		formattedText2 += NumberUtil.intToString(zoomRatio);
		formattedText2 += " COLOR=";
		// spanLength holds the text colour here and is reduced to one of the eight named colours.
		formattedText2 += this.colorName(spanLength);
		formattedText2 += ">";

		FontSpec font = cell.getBrush();
		String fontFamily2 = font.getFamily();
		if (cell.document.settings.properties != null)
		{
			fontFamily2 = cell.document.settings.properties.translate(font.getFamily(), true);
		}
		String fontFamily = OZ.trimStart(FontSpec.resolveFontName(fontFamily2, font.isAntialiased()));
		int i2 = -1;
		if (this.fontIds.containsKey(fontFamily))
		{

			i2 = ((Integer) this.fontIds.get(fontFamily)).intValue();
			formattedText2 += "<FONTID KOR=";
			formattedText2 += NumberUtil.intToString(i2);
			formattedText2 += " ENG=";
			formattedText2 += NumberUtil.intToString(i2);
			formattedText2 += " HANJA=";
			formattedText2 += NumberUtil.intToString(i2);
			formattedText2 += " JAPAN=";
			formattedText2 += NumberUtil.intToString(i2);
			formattedText2 += " SPECIAL=";
			formattedText2 += NumberUtil.intToString(i2);
			formattedText2 += ">";

		}
		// weight comes from the bold flag of the cell font: 1 for bold, 0 otherwise.
		int weight = cell.getFont().isBold() ? 1 : 0;
		if (weight == 1)
		{
			formattedText2 += "<B>";
		}
		else if (weight == 2)
		{
			formattedText2 += "<I>";
		}
		else if (weight == 3)
		{
			formattedText2 += "<I><B>";
		}
		// Cell emphasis is written as underline.
		boolean uLine = cell.isEmphasis();
		if (uLine)
		{
			formattedText2 += "<U>";
		}

		// Fill mode 4 wraps the text in O tags and mode 2 in S tags.
		int fltype = cell.getFillMode();
		if (fltype == 4)
		{
			formattedText2 += "<O>";
		}
		else if (fltype == 2)
		{
			formattedText2 += "<S>";
		}

		this.out.append(formattedText2);
		// Closing tags are built in reverse order of the opening tags, then the bookmark END and
		// the paragraph close.
		String closing = "";
		if (fltype == 4)
		{
			closing += "</O>";
		}
		else if (fltype == 2)
		{
			closing += "</S>";
		}

		if (uLine)
		{
			closing += "</U>";
		}

		if (weight == 1)
		{
			closing += "</B>";
		}
		else if (weight == 2)
		{
			closing += "</I>";
		}
		else if (weight == 3)
		{
			closing += "</B></I>";
		}

		if (i2 > -1)
		{
			closing += "</FONTID>";
		}

		closing += "</CHAR></TEXT>\n";
		if (!OZ.isNullOrEmptyText(bookmarkBuf) && (bookmarkUsed == 0))
		{
			String buf = closing + "<CTRLCODE ID=BOOKMARK>\n<CODE SIZE=34 TYPE=END>";
			closing = buf + bookmarkBuf + "</CODE>\n</CTRLCODE>";
		}
		closing += "</P>\n";
		// For "A\nB" the newline is replaced by the closing tags plus a reopened paragraph with a
		// zero top margin, so A and B end up in two paragraphs that share one style.
		if (formattedText.contains("\n"))
		{
			// every further line repeats the paragraph opening with a zero top margin
			String separator = closing + formattedText2;
			int index = separator.indexOf("TMARGIN=");
			if (index >= 0)
			{
				// The TMARGIN value ends at the next space or at the closing '>' of the tag.
				int end = separator.indexOf(" ", index + 1);
				int close = separator.indexOf(">", index + 1);
				if (end < 0 || (close >= 0 && close < end))
				{
					end = close;
				}
				separator = separator.replace(separator.substring(index, end), "TMARGIN=0");
			}
			formattedText = OZ.replaceText(formattedText, "\n", separator);
		}
		this.out.append(formattedText);
		this.out.append(closing);

	}

	/**
	 * Writes laid-out rich text of a table cell row by row, like writeParagraphObject but without
	 * a drawing wrapper and with its own measuring renderer.
	 */
	private void writeRichParagraph(CellShape cell, ReportPage page)
	{
		PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());

		SpacedBox layouts = cell.layoutLine(renderer);

		int lineCount = 0;
		if (layouts != null)
		{
			lineCount = layouts.childCount();
		}

		boolean multiLine = false;

		// Same shared-paragraph mode as writeParagraphObject: one paragraph spans all rows when
		// the mapped fit mode is neither 1 nor 3 and the charset is 4.
		if (cell.getMappedFitMode() != 1 && cell.getMappedFitMode() != 3 && cell.getCharset() == 4)
		{
			multiLine = true;
		}

		String formattedText = "";
		// Only Exception is caught here, so the text stays empty when getText fails.
		try
		{
			String buf = "";
			buf += cell.getText(renderer);
			formattedText = buf;

		}
		catch (java.lang.Exception ign)
		{
		}

		TextNode textnode;

		for (int layoutIndex = 0; layoutIndex < lineCount; layoutIndex++)
		{
			if (layouts.getChild(layoutIndex) instanceof InlineRow)
			{

				InlineRow linebox = (InlineRow) layouts.getChild(layoutIndex);
				int styleID = linebox.getTextAlign();
				String s = "";
				int paraindent = (int) (linebox.getInsets().left / 30.0);
				for (int ix = 0; ix < paraindent; ix++)
				{
					s += "    ";

				}
				if (layoutIndex == 0 || !multiLine)
				{
					this.out.append("<P>");
				}
				this.out.append("<PSTYLE LMARGIN=");
				int lmargin = (int) cell.getPaddingLeft() * 125 / 5;
				this.out.append(NumberUtil.intToString(lmargin) + " RMARGIN=");
				int rmargin = (int) cell.getPaddingRight() * 125 / 5;

				this.out.append(NumberUtil.intToString(rmargin));

				this.out.append(" LSPACE=");

				int bl = 13;
				float ftotal = cell.getFontSize();
				double hproportion = (cell.getLineSpacing() + (int) (bl - (10.0F - ftotal))) / ftotal * 100.0;

				this.out.append(NumberUtil.doubleToIntString(hproportion));
				String formattedText2;
				// The three-argument overload always writes a zero top margin.
				formattedText2 = this.paragraphPropsAligned(cell, formattedText, styleID);

				int bookmarkUsed = 0;

				String bookmarkBuf = "";
				if (cell.getBookmarkIndex() > -1)
				{
					String bmName = page.document.getBookmarks().getName(cell.getBookmarkKey());
					if (this.viewSettings.getPageSettings(false).isComposite())
					{
						int j = bmName.indexOf('/');
						if (j >= 0)
						{
							bmName = bmName.substring(j + 1);
						}
					}
					bookmarkBuf = OZ.left(bmName, 15);

					// The shortened name is recorded in the shared map when absent.
					if (!this.bookmarks.containsKey(bookmarkBuf))
					{
						this.bookmarks.put(bookmarkBuf, 1);
					}
					if (bookmarkBuf.length() != 0 && bookmarkUsed == 0)
					{
						bookmarkBuf = bookmarkBuf.replace('/', '_');
						String buf = "";
						buf += formattedText2;
						buf += "<TEXT></TEXT>\n<CTRLCODE ID=BOOKMARK>\n";
						buf += "<CODE SIZE=34 TYPE=BEGIN>";
						buf += bookmarkBuf;
						buf += "</CODE>\n</CTRLCODE>\n";
						formattedText2 = buf;
					}
				}
				String buf = "";
				buf += formattedText2;
				buf += "<TEXT>";
				formattedText2 = buf;
				this.out.append(formattedText2);
				// The cell text colour registers the cell char shape for each text node.
				int spanLength = cell.getTextColor();

				int j, lineCount2 = linebox.childCount();
				for (j = 0; j < lineCount2; j++)
				{
					if (linebox.getChild(j).isText())
					{
						textnode = (TextNode) linebox.getChild(j);
						String text2 = textnode.getText();

						this.getCharShapeId(cell, spanLength);
						float ptFontSize = textnode.getStyle().getSize();
						FontSpec font = cell.getBrush();
						String fontFamily = textnode.getStyle().getFontFamily();
						if (cell.document.settings.properties != null)
						{
							fontFamily = cell.document.settings.properties.translate(fontFamily, true);
						}
						// The font name resolves with the antialias flag of the cell brush and is
						// trimmed at both ends before lookup.
						String fontName = FontSpec.resolveFontName(fontFamily, font.isAntialiased());

						// Unlike writeParagraphObject, this CHAR tag carries SIZE, SPACE and COLOR
						// but no RATIO.
						formattedText2 = "<CHAR SIZE=" + NumberUtil.doubleToIntString(ptFontSize * 18.75 * 1.33396);
						formattedText2 += " SPACE=";

						if ((float) cell.getOpacity() != 0.0F)
						{
							formattedText2 += NumberUtil.doubleToIntString(cell.getOpacity());
						}
						else
						{
							formattedText2 += NumberUtil.intToString(-5);
						}

						int t = textnode.getStyle().getTextColor();
						formattedText2 += " COLOR=";
						formattedText2 += this.colorName(t);
						formattedText2 += ">";

						String fKey = fontName;
						fKey = fKey.trim();
						int fontID = -1;
						if (this.fontIds.containsKey(fKey))
						{
							fontID = ((Integer) this.fontIds.get(fKey)).intValue();
							formattedText2 += "<FONTID KOR=";
							formattedText2 += NumberUtil.intToString(fontID);
							formattedText2 += " ENG=";
							formattedText2 += NumberUtil.intToString(fontID);
							formattedText2 += " HANJA=";
							formattedText2 += NumberUtil.intToString(fontID);
							formattedText2 += " JAPAN=";
							formattedText2 += NumberUtil.intToString(fontID);
							formattedText2 += " SPECIAL=";
							formattedText2 += NumberUtil.intToString(fontID);
							formattedText2 += ">";
						}
						this.out.append(formattedText2);
						formattedText2 = "";
						// Indent spaces go only before the first child of the row, as in
						// writeParagraphObject.
						if (j == 0 && s.length() != 0)
						{
							formattedText2 += s;
						}
						if (textnode.getStyle().isItalic())
						{
							formattedText2 += "<I>";
						}
						if (textnode.getStyle().isBold())
						{
							formattedText2 += "<B>";
						}
						boolean uLine = textnode.getStyle().isUnderline();
						if (uLine)
						{
							formattedText2 += "<U>";
						}
						boolean isSuperscript = false;
						boolean isSubscript = false;
						if (textnode.getStyle().getVariants().length() > 0)
						{
							if (((Boolean) textnode.getStyle().getVariants().getAt(0)).booleanValue())
							{
								formattedText2 += "<SUP>";
								isSuperscript = true;
							}
							else
							{
								formattedText2 += "<SUB>";
								isSubscript = true;
							}
						}
						this.out.append(formattedText2);
						this.out.append(TextUtil.escapeXml(text2));
						formattedText2 = "";
						if (isSuperscript)
						{
							formattedText2 += "</SUP>";
						}
						if (isSubscript)
						{
							formattedText2 += "</SUB>";
						}
						if (uLine)
						{
							formattedText2 += "</U>";
						}
						if (textnode.getStyle().isBold())
						{
							formattedText2 += "</B>";
						}
						if (textnode.getStyle().isItalic())
						{
							formattedText2 += "</I>";
						}
						if (fontID > -1)
						{
							formattedText2 += "</FONTID>";
						}

						formattedText2 += "</CHAR>";
						this.out.append(formattedText2);
					}
				}

				// Each row text is closed, and a bookmark END follows it when this row wrote a
				// BEGIN.
				this.out.append("</TEXT>\n");
				if (bookmarkBuf.length() != 0 && (bookmarkUsed == 0))
				{
					buf = "";
					buf += "<CTRLCODE ID=BOOKMARK>\n<CODE SIZE=34 TYPE=END>";
					buf += bookmarkBuf;
					buf += "</CODE>\n</CTRLCODE>\n";
					this.out.append(buf);
				}
				// In shared mode only the last row closes the paragraph; otherwise every row does.
				if (layoutIndex == lineCount - 1 || !multiLine)
				{
					this.out.append("</P>\n");
				}
			}
		}
	}

}
