package oz.export.hwpml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an HWPML (2.x) document in memory and writes it on save. Lengths come in report units
 * (1/72 inch) and are written in HWP units (1/7200 inch). Side codes are 1 left, 2 right, 3 top
 * and 4 bottom. begin/end enclose one section (one page setup); each beginSection opens the
 * paragraph that anchors the shapes of one report page.
 */
public class HwpWriter {
	private static final String[] LINE_TYPES = { "None", "Solid", "Dash", "Dot", "DashDot", "DashDotDot", "LongDash", "Circle",
			"DoubleSlim", "SlimThick", "ThickSlim", "SlimThickSlim" };
	private static final String[] BORDER_WIDTHS = { "0.1mm", "0.12mm", "0.15mm", "0.2mm", "0.25mm", "0.3mm", "0.4mm", "0.5mm",
			"0.6mm", "0.7mm", "1.0mm", "1.5mm", "2.0mm", "3.0mm", "4.0mm", "5.0mm" };
	private static final String[] ALIGNS = { "Justify", "Left", "Right", "Center", "Distribute", "DistributeSpace" };
	private static final String[] VERT_ALIGNS = { "Top", "Center", "Bottom" };
	private static final String[] WRAPS = { "Square", "TopAndBottom", "BehindText", "InFrontOfText" };
	private static final String[] VERT_REL = { "Paper", "Page", "Para" };
	private static final String[] HORZ_REL = { "Paper", "Page", "Column", "Para" };
	private static final String[] NUMBERING = { "None", "Figure", "Table", "Equation" };
	private static final String[] LINE_WRAPS = { "Break", "Squeeze", "Keep" };
	private static final String[] ARROWS = { "Normal", "Arrow", "Spear", "ConcaveArrow", "EmptyDiamond", "EmptyCircle", "EmptyBox",
			"FilledDiamond", "FilledCircle", "FilledBox" };
	private static final String[] ARROW_SIZES = { "SmallSmall", "SmallMedium", "SmallLarge", "MediumSmall", "MediumMedium",
			"MediumLarge", "LargeSmall", "LargeMedium", "LargeLarge" };
	private static final String[] IMAGE_MODES = { "Tile", "TileHorzTop", "TileHorzBottom", "TileVertLeft", "TileVertRight", "Total",
			"Center", "CenterTop", "CenterBottom", "LeftCenter", "LeftTop", "LeftBottom", "RightCenter", "RightTop", "RightBottom", "Zoom" };
	private static final String[] AUTONUM_TYPES = { "Page", "Footnote", "Endnote", "Picture", "Table", "Equation", "TotalPage" };
	private static final String[] LANGS = { "Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User" };
	/** Paper codes of setPaperSize: width and height in HWP units. */
	private static final int[][] PAPERS = { { 59528, 84188 }, { 61200, 79200 }, { 61200, 100800 }, { 59528, 84188 }, { 84188, 119055 },
			{ 72852, 103180 }, { 59528, 84188 }, { 59528, 84188 }, { 59528, 84188 }, { 59528, 84188 }, { 59528, 84188 }, { 59528, 84188 },
			{ 51591, 72852 }, { 41954, 59528 } };

	/** One XML element; children are nodes or text strings. */
	static final class Node {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final ArrayList<Object> kids = new ArrayList<Object>();

		Node(String name) {
			this.name = name;
		}

		Node set(String key, Object value) {
			attrs.put(key, String.valueOf(value));
			return this;
		}

		Node add(Object kid) {
			kids.add(kid);
			return kid instanceof Node ? (Node) kid : this;
		}

		/** The first child of that name, created at the end when missing. */
		Node child(String childName) {
			for (Object k : kids)
				if (k instanceof Node && ((Node) k).name.equals(childName))
					return (Node) k;
			return add(new Node(childName));
		}

		void remove(String childName) {
			for (int i = kids.size() - 1; i >= 0; i--)
				if (kids.get(i) instanceof Node && ((Node) kids.get(i)).name.equals(childName))
					kids.remove(i);
		}

		void write(StringBuilder sb) {
			sb.append('<').append(name);
			for (Map.Entry<String, String> e : attrs.entrySet())
				sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			if (kids.isEmpty()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Object k : kids) {
				if (k instanceof Node)
					((Node) k).write(sb);
				else
					sb.append(escape((String) k));
			}
			sb.append("</").append(name).append(">\n");
		}
	}

	private final ArrayList<String> fonts = new ArrayList<String>();
	private final ArrayList<Node> borderFills = new ArrayList<Node>();
	private final ArrayList<Node> charShapes = new ArrayList<Node>();
	private final ArrayList<Node> paraShapes = new ArrayList<Node>();
	private final ArrayList<Node> binItems = new ArrayList<Node>();
	private final ArrayList<byte[]> binData = new ArrayList<byte[]>();
	private final ArrayList<Node> sections = new ArrayList<Node>();

	private Node section, pageDef, pageMargin, firstText, pageParagraph, pageText, target, headerList;
	private Node shape, table, cell, textList, paragraph;
	private Node borderFill, charShape, paraShape, binItem;
	private ArrayList<Node> rows;
	private StringBuilder paraText;
	private ArrayList<Object[]> segments;
	private ArrayList<int[]> charRefs;
	private String pendingFont;
	private boolean saveFlag;

	public HwpWriter() {
		fonts.add("\uad74\ub9bc");
		beginBorderFill();
		setFillType(0);
		endBorderFill();
		beginCharShape();
		endCharShape();
		beginParaShape();
		endParaShape();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c >= 0x20 || c == '\t') sb.append(c);
		}
		return sb.toString();
	}

	private static int hwp(double v) {
		return (int) Math.round(v * 100.0D);
	}

	private static String pick(String[] names, int index) {
		return names[index < 0 || index >= names.length ? 0 : index];
	}

	private static String side(int side) {
		return side == 1 ? "Left" : side == 2 ? "Right" : side == 3 ? "Top" : "Bottom";
	}

	private static Node paraList() {
		return new Node("PARALIST").set("LineWrap", "Break").set("VertAlign", "Top").set("TextDirection", 0).set("LinkListID", 0)
				.set("LinkListIDNext", 0);
	}

	private static Node emptyParagraph() {
		Node p = new Node("P").set("ParaShape", 0).set("Style", 0);
		p.add(new Node("TEXT").set("CharShape", 0));
		return p;
	}

	// ------------------------------------------------------------ sections and pages

	public void begin() {
		section = new Node("SECTION").set("Id", sections.size());
		sections.add(section);
		Node p = section.add(new Node("P").set("ParaShape", 0).set("Style", 0));
		firstText = p.add(new Node("TEXT").set("CharShape", 0));
		Node secDef = firstText.add(new Node("SECDEF").set("TextDirection", 0).set("SpaceColumns", 1134).set("TabStop", 8000)
				.set("OutlineShape", 1));
		secDef.add(new Node("STARTNUMBER").set("PageStartsOn", "Both").set("Page", 0).set("Figure", 0).set("Table", 0).set("Equation", 0));
		pageDef = secDef.add(new Node("PAGEDEF").set("Landscape", 0).set("Width", PAPERS[0][0]).set("Height", PAPERS[0][1])
				.set("GutterType", "LeftOnly"));
		pageMargin = pageDef.add(new Node("PAGEMARGIN").set("Left", 8504).set("Right", 8504).set("Top", 5668).set("Bottom", 4252)
				.set("Header", 0).set("Footer", 0).set("Gutter", 0));
		firstText.add(new Node("COLDEF").set("Type", "Newspaper").set("Count", 1).set("Layout", "Left").set("SameSize", "true")
				.set("SameGap", 0));
		pageParagraph = p;
		pageText = null;
		target = firstText;
	}

	public void end() {
		section = null;
		target = pageText = null;
	}

	public void setOrientation(int landscape) {
		pageDef.set("Landscape", landscape);
	}

	public void setPaperSize(int code) {
		int[] size = PAPERS[code < 0 || code >= PAPERS.length ? 0 : code];
		pageDef.set("Width", size[0]).set("Height", size[1]);
	}

	public void setPaperWidth(double width) {
		pageDef.set("Width", hwp(width));
	}

	public void setPaperHeight(double height) {
		pageDef.set("Height", hwp(height));
	}

	public void setMargin(int side, double value) {
		pageMargin.set(side(side), hwp(value));
	}

	public void setHeaderMargin(double value) {
		pageMargin.set("Header", hwp(value));
	}

	public void setFooterMargin(double value) {
		pageMargin.set("Footer", hwp(value));
	}

	public void setHeaderHeight(double value) {
		setHeaderMargin(value);
	}

	public void setFooterHeight(double value) {
		setFooterMargin(value);
	}

	/** Starts the paragraph holding one page; the first page of a section uses the section's own. */
	public void beginSection(String name) {
		if (section == null) begin();
		if (pageText == null && firstText != null && target == firstText) {
			pageText = firstText;
		} else {
			pageParagraph = section.add(new Node("P").set("ParaShape", 0).set("Style", 0));
			pageText = pageParagraph.add(new Node("TEXT").set("CharShape", 0));
		}
		target = pageText;
		headerList = null;
	}

	public void beginPage() {
		if (pageText != firstText)
			pageParagraph.set("PageBreak", "true");
	}

	public void endBody() {
		target = pageText;
	}

	private void beginBand(String name, int type) {
		Node band = pageText.add(new Node(name).set("ApplyPageType", type == 1 ? "Even" : type == 2 ? "Odd" : "Both"));
		headerList = band;
	}

	public void beginHeader(int type) {
		beginBand("HEADER", type);
	}

	public void endHeader() {
		headerList = null;
	}

	public void beginFooter(int type) {
		beginBand("FOOTER", type);
	}

	public void endFooter() {
		headerList = null;
	}

	/** Watermark shapes lie behind the text of a header band of their own page. */
	public void beginWatermark(int type) {
		beginBand("HEADER", type);
	}

	public void endWatermark() {
		headerList = null;
	}

	public void beginSubList(String name) {
		Node list = headerList.add(paraList());
		Node p = list.add(new Node("P").set("ParaShape", 0).set("Style", 0));
		target = p.add(new Node("TEXT").set("CharShape", 0));
	}

	public void endSubList() {
		target = pageText;
	}

	// ------------------------------------------------------------ drawing objects

	private Node beginObject(String name, double x, double y, double w, double h) {
		Node obj = target.add(new Node(name));
		Node so = obj.add(new Node("SHAPEOBJECT").set("InstId", 0).set("ZOrder", 1).set("NumberingType", "Figure")
				.set("TextWrap", "Square").set("TextFlow", "BothSides").set("Lock", "false"));
		so.add(new Node("SIZE").set("Width", hwp(w)).set("Height", hwp(h)).set("WidthRelTo", "Absolute").set("HeightRelTo", "Absolute")
				.set("Protect", "false"));
		so.add(new Node("POSITION").set("TreatAsChar", "false").set("AffectLSpacing", "false").set("FlowWithText", "false")
				.set("AllowOverlap", "false").set("HoldAnchorAndSO", "false").set("VertRelTo", "Paper").set("HorzRelTo", "Paper")
				.set("VertAlign", "Top").set("HorzAlign", "Left").set("VertOffset", hwp(y)).set("HorzOffset", hwp(x)));
		so.add(new Node("OUTSIDEMARGIN").set("Left", 0).set("Right", 0).set("Top", 0).set("Bottom", 0));
		shape = obj;
		return obj;
	}

	/** Drawing objects (not tables) carry a shape component and a line. */
	private Node beginDrawing(String name, double x, double y, double w, double h) {
		Node obj = beginObject(name, x, y, w, h);
		Node holder = "PICTURE".equals(name) ? obj : obj.add(new Node("DRAWINGOBJECT"));
		Node comp = holder.add(new Node("SHAPECOMPONENT").set("XPos", 0).set("YPos", 0).set("GroupLevel", 0).set("OriWidth", hwp(w))
				.set("OriHeight", hwp(h)).set("CurWidth", hwp(w)).set("CurHeight", hwp(h)).set("HorzFlip", "false").set("VertFlip", "false"));
		comp.add(new Node("ROTATIONINFO").set("Angle", 0).set("CenterX", hwp(w) / 2).set("CenterY", hwp(h) / 2));
		Node info = comp.add(new Node("RENDERINGINFO"));
		for (String m : new String[] { "TRANSMATRIX", "SCAMATRIX", "ROTMATRIX" })
			info.add(new Node(m).set("E1", "1.00").set("E2", "0.00").set("E3", "0.00").set("E4", "0.00").set("E5", "1.00").set("E6", "0.00"));
		holder.add(new Node("LINESHAPE").set("Color", 0).set("Width", 33).set("Style", "Solid").set("EndCap", "Flat")
				.set("HeadStyle", "Normal").set("TailStyle", "Normal").set("HeadSize", "MediumMedium").set("TailSize", "MediumMedium"));
		return obj;
	}

	private Node holder() {
		return "PICTURE".equals(shape.name) ? shape : shape.child("DRAWINGOBJECT");
	}

	private Node shapeObject() {
		return shape == null ? null : shape.child("SHAPEOBJECT");
	}

	private Node position() {
		return shapeObject().child("POSITION");
	}

	public void beginRectangle(double x, double y, double w, double h) {
		Node r = beginDrawing("RECTANGLE", x, y, w, h);
		r.set("Ratio", 0).set("X0", 0).set("Y0", 0).set("X1", hwp(w)).set("Y1", 0).set("X2", hwp(w)).set("Y2", hwp(h)).set("X3", 0)
				.set("Y3", hwp(h));
		Node text = holder().add(new Node("DRAWTEXT").set("LastWidth", hwp(w)).set("Name", "").set("Editable", "false"));
		text.add(new Node("TEXTMARGIN").set("Left", 0).set("Right", 0).set("Top", 0).set("Bottom", 0));
		textList = text.add(paraList());
	}

	public void endRectangle() {
		if (textList != null && textList.kids.isEmpty())
			textList.add(emptyParagraph());
		shape = null;
		textList = null;
	}

	/** A plain box without text, used for the marks of check boxes and radio buttons. */
	public void beginBox(double x, double y, double w, double h) {
		beginDrawing("RECTANGLE", x, y, w, h).set("Ratio", 0).set("X0", 0).set("Y0", 0).set("X1", hwp(w)).set("Y1", 0).set("X2", hwp(w))
				.set("Y2", hwp(h)).set("X3", 0).set("Y3", hwp(h));
	}

	public void endBox() {
		shape = null;
	}

	public void addLine(double x1, double y1, double x2, double y2) {
		double x = Math.min(x1, x2), y = Math.min(y1, y2);
		Node line = beginDrawing("LINE", x, y, Math.abs(x2 - x1), Math.abs(y2 - y1));
		line.set("StartX", hwp(x1 - x)).set("StartY", hwp(y1 - y)).set("EndX", hwp(x2 - x)).set("EndY", hwp(y2 - y))
				.set("IsReverseHV", "false");
	}

	public void endLine() {
		shape = null;
	}

	public void beginPicture(int x, int y, int w, int h, int binItemId) {
		Node pic = beginDrawing("PICTURE", x, y, w, h).set("Reverse", "false");
		pic.child("LINESHAPE").set("Style", "None").set("Width", 0);
		pic.add(new Node("IMAGERECT").set("X0", 0).set("Y0", 0).set("X1", hwp(w)).set("Y1", 0).set("X2", hwp(w)).set("Y2", hwp(h))
				.set("X3", 0).set("Y3", hwp(h)));
		pic.add(new Node("IMAGECLIP").set("Left", 0).set("Top", 0).set("Right", hwp(w)).set("Bottom", hwp(h)));
		pic.add(new Node("INSIDEMARGIN").set("Left", 0).set("Right", 0).set("Top", 0).set("Bottom", 0));
		pic.add(new Node("IMAGE").set("Bright", 0).set("Contrast", 0).set("Effect", "RealPic").set("BinItem", binItemId));
	}

	public void endPicture() {
		shape = null;
	}

	public void setImageClip(int side, double value) {
		shape.child("IMAGECLIP").set(side(side), hwp(value));
	}

	public void setLineType(int type) {
		holder().child("LINESHAPE").set("Style", pick(LINE_TYPES, type));
	}

	public void setLineColor(int color) {
		holder().child("LINESHAPE").set("Color", color);
	}

	public void setLineWidth(double width) {
		holder().child("LINESHAPE").set("Width", hwp(width));
	}

	public void setPictureLineType(int type) {
		setLineType(type);
	}

	public void setPictureLineColor(int color) {
		setLineColor(color);
	}

	public void setPictureBorderWidth(double width) {
		setLineWidth(width);
	}

	public void setStartArrowStyle(int style) {
		if (style >= 0) holder().child("LINESHAPE").set("HeadStyle", pick(ARROWS, style));
	}

	public void setEndArrowStyle(int style) {
		if (style >= 0) holder().child("LINESHAPE").set("TailStyle", pick(ARROWS, style));
	}

	public void setStartArrowSize(int size) {
		holder().child("LINESHAPE").set("HeadSize", pick(ARROW_SIZES, size));
	}

	public void setEndArrowSize(int size) {
		holder().child("LINESHAPE").set("TailSize", pick(ARROW_SIZES, size));
	}

	public void setFillColor(int color) {
		Node h = holder();
		Node fill = null;
		for (Object k : h.kids)
			if (((Node) k).name.equals("FILLBRUSH")) fill = (Node) k;
		if (fill == null) {
			fill = new Node("FILLBRUSH");
			int at = h.kids.size();
			for (int i = 0; i < h.kids.size(); i++)
				if (((Node) h.kids.get(i)).name.equals("DRAWTEXT")) at = i;
			h.kids.add(at, fill);
		}
		Node brush = fill.child("WINDOWBRUSH");
		brush.set("FaceColor", color).set("HatchColor", 0).set("Alpha", 0);
	}

	public void setNoFill(int mode) {
		holder().remove("FILLBRUSH");
	}

	public void setRotation(int angle) {
		if (!"TABLE".equals(shape.name))
			holder().child("SHAPECOMPONENT").child("ROTATIONINFO").set("Angle", angle);
	}

	public void setShapeId(int id) {
		shapeObject().set("InstId", id);
	}

	public void setAnchorType(int type) {
		shapeObject().set("NumberingType", pick(NUMBERING, type));
	}

	public void setVertRelTo(int rel) {
		position().set("VertRelTo", pick(VERT_REL, rel));
	}

	public void setHorzRelTo(int rel) {
		position().set("HorzRelTo", pick(HORZ_REL, rel));
	}

	public void setInline() {
		position().set("TreatAsChar", "true");
	}

	public void setProtect() {
		shapeObject().child("SIZE").set("Protect", "true");
	}

	public void setFlowWithText() {
		position().set("FlowWithText", "true");
	}

	public void setAllowOverlap() {
		position().set("AllowOverlap", "true");
	}

	/** Outside margin of the open object; side 0 sets all four sides. */
	public void setOffset(int side, double value) {
		Node m = shapeObject().child("OUTSIDEMARGIN");
		for (int s = 1; s <= 4; s++)
			if (side == 0 || side == s)
				m.set(side(s), hwp(value));
	}

	public void setWrapStyle(int style) {
		if (shape != null)
			shapeObject().set("TextWrap", pick(WRAPS, style));
	}

	public void setTextMargin(int side, double value) {
		holder().child("DRAWTEXT").child("TEXTMARGIN").set(side(side), hwp(value));
	}

	public void setVerticalAlign(int align) {
		if (textList != null) textList.set("VertAlign", pick(VERT_ALIGNS, align));
	}

	public void setTextDirection(int direction) {
		if (textList != null) textList.set("TextDirection", direction);
	}

	// ------------------------------------------------------------ tables

	public void beginTable(double x, double y, double w, double h, int rowCount, int colCount) {
		table = beginObject("TABLE", x, y, w, h);
		table.set("PageBreak", "Cell").set("RepeatHeader", "true").set("RowCount", rowCount).set("ColCount", colCount)
				.set("CellSpacing", 0).set("BorderFill", 1);
		table.add(new Node("INSIDEMARGIN").set("Left", 0).set("Right", 0).set("Top", 0).set("Bottom", 0));
		rows = new ArrayList<Node>();
		for (int i = 0; i < rowCount; i++)
			rows.add(table.add(new Node("ROW")));
	}

	public void setCellSpacing(int kind, double value) {
		table.set("CellSpacing", hwp(value));
	}

	public void beginCell(int row, int col) {
		cell = rows.get(row).add(new Node("CELL").set("Name", "").set("ColAddr", col).set("RowAddr", row).set("ColSpan", 1)
				.set("RowSpan", 1).set("Width", 0).set("Height", 0).set("Header", "false").set("HasMargin", "false").set("Protect", "false")
				.set("Editable", "false").set("Dirty", "false").set("BorderFill", 1));
		cell.add(new Node("CELLMARGIN").set("Left", 0).set("Right", 0).set("Top", 0).set("Bottom", 0));
		cell.add(paraList().set("VertAlign", "Center"));
	}

	public void setCellSize(int width, int height) {
		cell.set("Width", hwp(width)).set("Height", hwp(height));
	}

	public void setColSpan(int span) {
		cell.set("ColSpan", span);
	}

	public void setRowSpan(int span) {
		cell.set("RowSpan", span);
	}

	public void setBorderFillRef(int id) {
		cell.set("BorderFill", id);
	}

	public void setCellLayout(int layout) {
		cell.child("PARALIST").set("LineWrap", pick(LINE_WRAPS, layout));
	}

	public void setCellMargin(int side, double value) {
		cell.set("HasMargin", "true").child("CELLMARGIN").set(side(side), hwp(value));
	}

	public void setCellVerticalAlign(int align) {
		cell.child("PARALIST").set("VertAlign", pick(VERT_ALIGNS, align));
	}

	public void setCellTextDirection(int direction) {
		if (cell != null) cell.child("PARALIST").set("TextDirection", direction);
	}

	public void endCell() {
		Node list = cell.child("PARALIST");
		if (list.kids.isEmpty())
			list.add(emptyParagraph());
		cell = null;
	}

	public void endTable() {
		for (int i = rows.size() - 1; i >= 0; i--)
			if (rows.get(i).kids.isEmpty())
				table.kids.remove(rows.get(i));
		table = null;
		shape = null;
		rows = null;
	}

	// ------------------------------------------------------------ paragraphs

	private void openParagraph(Node list, String text) {
		paragraph = list.add(new Node("P").set("ParaShape", 0).set("Style", 0));
		paraText = new StringBuilder();
		segments = new ArrayList<Object[]>();
		charRefs = new ArrayList<int[]>();
		addText(text);
	}

	public void beginParagraph(String text) {
		openParagraph(textList != null ? textList : target, text);
	}

	public void beginCellParagraph(String text) {
		openParagraph(cell.child("PARALIST"), text);
	}

	public void setParaShapeRef(int id) {
		if (paragraph != null) paragraph.set("ParaShape", id);
	}

	public void addText(String text) {
		if (paragraph == null || text == null || text.length() == 0) return;
		segments.add(new Object[] { Integer.valueOf(paraText.length()), text, null });
		paraText.append(text);
	}

	public void addLinkedText(String link, String text) {
		if (paragraph == null || text == null || text.length() == 0) return;
		segments.add(new Object[] { Integer.valueOf(paraText.length()), text, link });
		paraText.append(text);
	}

	/** An automatic number (0 page, 6 total pages) at the current text position. */
	public void addAutoNumber(int type, int format) {
		if (paragraph == null) return;
		Node n = new Node("AUTONUM").set("Number", 1).set("NumberType", pick(AUTONUM_TYPES, type));
		n.add(new Node("AUTONUMFORMAT").set("Type", format == 0 ? "Digit" : "RomanCapital").set("Superscript", "false"));
		segments.add(new Object[] { Integer.valueOf(paraText.length()), n, null });
	}

	/** The character shape used from text position pos on. */
	public void addCharShapeRef(int pos, int id) {
		if (charRefs != null) charRefs.add(new int[] { pos, id });
	}

	private int charShapeAt(int pos) {
		int id = 0, best = -1;
		for (int[] r : charRefs)
			if (r[0] <= pos && r[0] >= best) {
				best = r[0];
				id = r[1];
			}
		return id;
	}

	/** Splits the collected text into TEXT runs at the character shape positions. */
	private void closeParagraph() {
		if (paragraph == null) return;
		Node run = null;
		int runShape = -1;
		for (Object[] seg : segments) {
			int start = ((Integer) seg[0]).intValue();
			if (seg[1] instanceof Node) {
				int id = charShapeAt(start);
				if (run == null || id != runShape) run = paragraph.add(new Node("TEXT").set("CharShape", runShape = id));
				run.add(seg[1]);
				continue;
			}
			String text = (String) seg[1];
			int pos = 0;
			while (pos < text.length()) {
				int id = charShapeAt(start + pos);
				int next = text.length();
				for (int[] r : charRefs)
					if (r[0] > start + pos && r[0] - start < next) next = r[0] - start;
				if (run == null || id != runShape) run = paragraph.add(new Node("TEXT").set("CharShape", runShape = id));
				String piece = text.substring(pos, next);
				if (seg[2] != null) {
					run.add(new Node("FIELDBEGIN").set("Type", "Hyperlink").set("Name", "").set("Editable", "false").set("Dirty", "false")
							.set("Property", 0).set("Command", seg[2] + ";1;0;0;"));
					run.add(new Node("CHAR").add(piece));
					run.add(new Node("FIELDEND").set("Type", "Hyperlink").set("Editable", "false").set("Property", 0));
				} else {
					run.add(new Node("CHAR").add(piece));
				}
				pos = next;
			}
		}
		if (run == null) paragraph.add(new Node("TEXT").set("CharShape", charRefs.isEmpty() ? 0 : charShapeAt(0)));
		paragraph = null;
	}

	public void endParagraph() {
		closeParagraph();
	}

	public void endCellParagraph() {
		closeParagraph();
	}

	public void addEmptyParagraph(int count) {
		for (int i = 0; i < count; i++)
			(textList != null ? textList : target).add(emptyParagraph());
	}

	public void addEmptyCellParagraph(int count) {
		for (int i = 0; i < count; i++)
			cell.child("PARALIST").add(emptyParagraph());
	}

	// ------------------------------------------------------------ border fills

	public void beginBorderFill() {
		borderFill = new Node("BORDERFILL").set("ThreeD", "false").set("Shadow", "false").set("Slash", 0).set("BackSlash", 0)
				.set("CrookedSlash", 0).set("CounterSlash", 0).set("CounterBackSlash", 0).set("BreakCellSeparateLine", 0);
		for (int s = 1; s <= 4; s++)
			borderFill.add(new Node(side(s).toUpperCase() + "BORDER").set("Type", "None").set("Width", BORDER_WIDTHS[0]).set("Color", 0));
		borderFill.add(new Node("DIAGONAL").set("Type", "Solid").set("Width", BORDER_WIDTHS[0]).set("Color", 0));
		borderFill.add(new Node("FILLBRUSH")).add(new Node("WINDOWBRUSH").set("FaceColor", 4294967295L).set("HatchColor", 0).set("Alpha", 0));
	}

	public void setBorderType(int side, int type) {
		borderFill.child(side(side).toUpperCase() + "BORDER").set("Type", pick(LINE_TYPES, type));
	}

	public void setBorderWidth(int side, int code) {
		Node b = borderFill.child(side(side).toUpperCase() + "BORDER").set("Width", pick(BORDER_WIDTHS, code));
		if ("None".equals(b.attrs.get("Type")))
			b.set("Type", "Solid");
	}

	public void setBorderColor(int side, int color) {
		borderFill.child(side(side).toUpperCase() + "BORDER").set("Color", color);
	}

	/** 0 no fill, 1 a plain colour, 3 an image. */
	public void setFillType(int type) {
		borderFill.remove("FILLBRUSH");
		if (type == 1)
			borderFill.add(new Node("FILLBRUSH")).add(new Node("WINDOWBRUSH").set("FaceColor", 4294967295L).set("HatchColor", 0).set("Alpha", 0));
		else if (type == 3)
			borderFill.add(new Node("FILLBRUSH")).add(new Node("IMAGEBRUSH").set("Mode", "Total"))
					.add(new Node("IMAGE").set("Bright", 0).set("Contrast", 0).set("Effect", "RealPic").set("BinItem", 0));
	}

	public void setFillImageRef(int binItemId) {
		borderFill.child("FILLBRUSH").child("IMAGEBRUSH").child("IMAGE").set("BinItem", binItemId);
	}

	public void setFillImageMode(int mode) {
		borderFill.child("FILLBRUSH").child("IMAGEBRUSH").set("Mode", pick(IMAGE_MODES, mode));
	}

	/** Flag 8 draws a diagonal from the top left, flag 64 a shadow. */
	public void setDiagonal(int flags, int color) {
		if ((flags & 8) != 0) borderFill.set("BackSlash", 2);
		if ((flags & 64) != 0) borderFill.set("Shadow", "true");
		borderFill.child("DIAGONAL").set("Color", color);
	}

	public void setFaceColor(int color) {
		for (Object k : borderFill.child("FILLBRUSH").kids)
			if (((Node) k).name.equals("WINDOWBRUSH"))
				((Node) k).set("FaceColor", color);
	}

	/** Returns the id (from 1) of the border fill. */
	public int endBorderFill() {
		borderFill.set("Id", borderFills.size() + 1);
		borderFills.add(borderFill);
		return borderFills.size();
	}

	// ------------------------------------------------------------ fonts and character shapes

	public void addFont(String name) {
		pendingFont = name;
	}

	/** Returns the index of the font added last. */
	public int endFont() {
		int i = fonts.indexOf(pendingFont);
		if (i < 0) {
			fonts.add(pendingFont);
			i = fonts.size() - 1;
		}
		return i;
	}

	public void beginCharShape() {
		charShape = new Node("CHARSHAPE").set("Height", 1000).set("TextColor", 0).set("ShadeColor", 4294967295L).set("UseFontSpace", "false")
				.set("UseKerning", "false").set("SymMark", 0).set("BorderFillId", 0);
		for (String n : new String[] { "FONTID", "RATIO", "CHARSPACING", "RELSIZE", "CHAROFFSET" }) {
			Node c = charShape.add(new Node(n));
			for (String lang : LANGS)
				c.set(lang, n.equals("RATIO") || n.equals("RELSIZE") ? 100 : 0);
		}
	}

	private void setAllLangs(String element, int value) {
		Node c = charShape.child(element);
		for (String lang : LANGS)
			c.set(lang, value);
	}

	public void setFontRef(int font) {
		setAllLangs("FONTID", font);
	}

	public void setFontSize(double size) {
		charShape.set("Height", hwp(size));
	}

	public void setSpacing(int spacing) {
		setAllLangs("CHARSPACING", spacing);
	}

	public void setRatio(int ratio) {
		setAllLangs("RATIO", ratio);
	}

	public void setTextColor(int color) {
		charShape.set("TextColor", color);
	}

	public void setBold() {
		charShape.child("BOLD");
	}

	public void setItalic() {
		charShape.child("ITALIC");
	}

	public void setUnderline(int type) {
		charShape.child("UNDERLINE").set("Type", type == 2 ? "Top" : "Bottom").set("Shape", "Solid").set("Color", 0);
	}

	public void setDoubleUnderline() {
		charShape.child("UNDERLINE").set("Type", "Bottom").set("Shape", "DoubleSlim").set("Color", 0);
	}

	public void setStrikeOut() {
		charShape.child("STRIKEOUT").set("Type", "Continuous").set("Shape", "Solid").set("Color", 0);
	}

	public void setShadow() {
		charShape.child("SHADOW").set("Type", "Drop").set("Color", 11711154).set("OffsetX", 10).set("OffsetY", 10);
	}

	/** Returns the id (from 0) of the character shape. */
	public int endCharShape() {
		charShape.set("Id", charShapes.size());
		charShapes.add(charShape);
		return charShapes.size() - 1;
	}

	// ------------------------------------------------------------ paragraph shapes

	public void beginParaShape() {
		paraShape = new Node("PARASHAPE").set("Align", "Justify").set("VerAlign", "Baseline").set("HeadingType", "None").set("Level", 0)
				.set("TabDef", 0).set("BreakLatinWord", "KeepWord").set("BreakNonLatinWord", "true").set("Condense", 0)
				.set("WidowOrphan", "false").set("KeepWithNext", "false").set("KeepLines", "false").set("PageBreakBefore", "false")
				.set("FontLineHeight", "false").set("SnapToGrid", "true").set("LineWrap", "Break").set("AutoSpaceEAsianEng", "false")
				.set("AutoSpaceEAsianNum", "false");
		paraShape.add(new Node("PARAMARGIN").set("Indent", 0).set("Left", 0).set("Right", 0).set("Prev", 0).set("Next", 0)
				.set("LineSpacingType", "Percent").set("LineSpacing", 160));
	}

	public void setAlignment(int align) {
		paraShape.set("Align", pick(ALIGNS, align));
	}

	/** Type 0 percent, 1 fixed, 2 between lines, 3 at least; lengths are in report units. */
	public void setLineSpacing(int type, double value) {
		String[] types = { "Percent", "Fixed", "BetweenLines", "AtLeast" };
		paraShape.child("PARAMARGIN").set("LineSpacingType", pick(types, type)).set("LineSpacing", type == 0 ? (int) value : hwp(value));
	}

	public void setLeftMargin(double value) {
		paraShape.child("PARAMARGIN").set("Left", hwp(value));
	}

	public void setRightMargin(double value) {
		paraShape.child("PARAMARGIN").set("Right", hwp(value));
	}

	public void setLineGap(double value) {
		paraShape.child("PARAMARGIN").set("Next", hwp(value));
	}

	public void setBreakLatinWord(int mode) {
		paraShape.set("BreakLatinWord", mode == 1 ? "Hyphenation" : mode == 2 ? "BreakWord" : "KeepWord");
	}

	public void setBreakNonLatinWord(int mode) {
		paraShape.set("BreakNonLatinWord", mode != 0 ? "true" : "false");
	}

	/** Returns the id (from 0) of the paragraph shape. */
	public int endParaShape() {
		paraShape.set("Id", paraShapes.size());
		paraShapes.add(paraShape);
		return paraShapes.size() - 1;
	}

	// ------------------------------------------------------------ binary data

	public void beginBinary() {
		binItem = new Node("BINITEM").set("Type", "Embedding");
	}

	public void setBinaryCompress(int compress) {
		binItem.set("Compress", compress != 0 ? "true" : "false");
	}

	public void writeBinary(String format, byte[] data, int offset, int length) {
		binItem.set("Format", format);
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		binData.add(copy);
	}

	/** Returns the id (from 1) of the embedded item. */
	public int endBinary() {
		binItem.set("BinData", binItems.size() + 1);
		binItems.add(binItem);
		binItem.attrs.remove("Compress");
		return binItems.size();
	}

	// ------------------------------------------------------------ output

	public void setSaveFlag(boolean flag) {
		saveFlag = flag;
	}

	public void saveFile(String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			save(out);
		} finally {
			out.close();
		}
	}

	/** Writes the document when it has been marked for saving; the mark is then cleared. */
	public void save(OutputStream out) throws IOException {
		if (!saveFlag) return;
		saveFlag = false;
		Node root = new Node("HWPML").set("Version", "2.8").set("SubVersion", "8.0.0.0").set("Style", "embed");
		Node head = root.add(new Node("HEAD").set("SecCnt", sections.size()));
		head.add(new Node("DOCSETTING")).add(new Node("BEGINNUMBER").set("Page", 1).set("Footnote", 1).set("Endnote", 1)
				.set("Picture", 1).set("Table", 1).set("Equation", 1));
		Node map = head.add(new Node("MAPPINGTABLE"));
		if (!binItems.isEmpty()) {
			Node list = map.add(new Node("BINDATALIST").set("Count", binItems.size()));
			for (Node n : binItems) list.add(n);
		}
		Node faces = map.add(new Node("FACENAMELIST"));
		for (String lang : LANGS) {
			Node face = faces.add(new Node("FONTFACE").set("Lang", lang).set("Count", fonts.size()));
			for (int i = 0; i < fonts.size(); i++)
				face.add(new Node("FONT").set("Id", i).set("Type", "ttf").set("Name", fonts.get(i)));
		}
		addList(map, "BORDERFILLLIST", borderFills);
		addList(map, "CHARSHAPELIST", charShapes);
		map.add(new Node("TABDEFLIST").set("Count", 1)).add(new Node("TABDEF").set("Id", 0).set("AutoTabLeft", "false").set("AutoTabRight", "false"));
		addList(map, "PARASHAPELIST", paraShapes);
		map.add(new Node("STYLELIST").set("Count", 1)).add(new Node("STYLE").set("Id", 0).set("Type", "Para").set("Name", "\ubc14\ud0d5\uae00")
				.set("EngName", "Normal").set("ParaShape", 0).set("CharShape", 0).set("NextStyle", 0).set("LangId", 1042).set("LockForm", 0));
		Node body = root.add(new Node("BODY"));
		for (Node s : sections) body.add(s);
		if (!binData.isEmpty()) {
			Node storage = root.add(new Node("TAIL")).add(new Node("BINDATASTORAGE"));
			for (int i = 0; i < binData.size(); i++) {
				byte[] data = binData.get(i);
				storage.add(new Node("BINDATA").set("Id", i + 1).set("Size", data.length).set("Encoding", "Base64").set("Compress", "false"))
						.add(Base64.getEncoder().encodeToString(data));
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n");
		root.write(sb);
		out.write(sb.toString().getBytes("UTF-8"));
		out.flush();
	}

	private static void addList(Node map, String name, ArrayList<Node> items) {
		Node list = map.add(new Node(name).set("Count", items.size()));
		for (Node n : items) list.add(n);
	}
}
