package oz.export.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import app.client.shape.chart.Polygon;
import app.core.BarcodeException;
import app.core.Brush;
import app.core.DoubleArray;
import app.core.OZ;
import app.core.StringMap;
import app.core.StringRef;
import app.core.StrokedColor;
import game.client.util.GradientRenderer;
import oz.b.font.Translations;
import oz.client.ImageTask;
import oz.client.NumberSeriesList;
import oz.client.Point2;
import oz.client.Range;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.Spacing;
import oz.client.cache2.RepositoryAgent;
import oz.client.canvas.BaseCanvas;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;

/**
 * The SVG canvas: instead of drawing, every call appends SVG elements (path, rect, ellipse, text,
 * image uses) to the page body. Images go once into the shared symbol map (body to id) that the
 * exporter writes into the defs. Coordinates are in points, like the other canvases.
 */
public class SvgCanvas extends BaseCanvas
{
	/** Writes text and numbers into the page body. */
	protected static class Out {
		private final TextBuffer tb;
		Out(TextBuffer tb) { this.tb = tb; }
		public void write(String s) { tb.append(s); }
		public void write(double d) { tb.append(num(d)); }
	}

	protected final TextBuffer tb;
	protected final Out out;
	protected final StringMap symbols;
	protected final ReportController controller;
	protected final RepositoryAgent agent;
	protected final int docId;
	protected final int layoutId;
	protected final double width;
	protected final double height;
	protected final int imageMode;
	protected String threadTag = "";
	protected boolean formatAll;
	protected boolean drawBorders;
	protected boolean showHeader;
	protected boolean showFooter;

	private StrokedColor pen;
	private Brush brush;
	private Rect clip;
	private int mode;
	/** Open group elements (transforms, clips); saveState/pushClip remember the depth. */
	private int groups;
	private final ArrayDeque<Object[]> states = new ArrayDeque<Object[]>();
	private final ArrayDeque<Integer> clips = new ArrayDeque<Integer>();
	/** Translation of the current group relative to the page, for toDeviceX/Y. */
	private double originX, originY;

	private StringBuilder path = new StringBuilder();
	private boolean inPath;
	private double curX, curY, startX, startY;

	public SvgCanvas(int docId, int layoutId, Translations tf, TextBuffer tb, double width, double height, int mode,
			ReportController controller, StringMap symbols, int fontKind, int flags, int scale, RepositoryAgent agent) {
		super(tf, fontKind, fontKind, scale);
		this.flags = flags;
		this.docId = docId;
		this.layoutId = layoutId;
		this.tb = tb;
		this.out = new Out(tb);
		this.width = width;
		this.height = height;
		this.imageMode = mode;
		this.controller = controller;
		this.symbols = symbols;
		this.agent = agent;
		this.pen = createPen(0);
		this.brush = createColor(OZ.rgb(255, 255, 255));
	}

	public void setFormatAll(boolean formatAll) { this.formatAll = formatAll; }
	public void setDrawBorders(boolean drawBorders) { this.drawBorders = drawBorders; }
	public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }
	public void setShowFooter(boolean showFooter) { this.showFooter = showFooter; }
	public void setThreadTag(String threadTag) { this.threadTag = threadTag == null ? "" : threadTag; }

	/** Opens a hyperlink around what is drawn until endLink. */
	public void setLink(String url, String target) {
		out.write("<a xlink:href=\"" + escape(url) + "\"");
		if (!OZ.isNullOrEmptyText(target)) out.write(" target=\"" + escape(target) + "\"");
		out.write(">\n");
	}

	public void endLink() { out.write("</a>\n"); }

	/** Opens a group titled with the alternative text, closed by endAltText. */
	public void setAltText(String text) { out.write("<g><title>" + escape(text) + "</title>\n"); }

	public void endAltText() { out.write("</g>\n"); }

	@Override
	public void dispose() {
		closeGroups(0);
		super.dispose();
	}

	@Override
	public boolean isActive() { return !this.disposed; }

	// ------------------------------------------------------------ helpers

	static String num(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) return "0";
		long l = Math.round(d * 100);
		if (l % 100 == 0) return Long.toString(l / 100);
		return Double.toString(l / 100.0);
	}

	public static String escape(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				default: if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c);
			}
		}
		return b.toString();
	}

	static String color(int rgb) {
		return String.format("#%02x%02x%02x", OZ.red(rgb), OZ.green(rgb), OZ.blue(rgb));
	}

	private static String color(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static String opacity(String attr, int alpha) {
		alpha = Math.max(0, Math.min(255, alpha));
		return alpha >= 255 ? "" : " " + attr + "=\"" + num(alpha / 255.0) + "\"";
	}

	/** Fill attributes of a color, or none. */
	static String fill(int rgb, int alpha) { return " fill=\"" + color(rgb) + "\"" + opacity("fill-opacity", alpha); }

	private String brushFill() { return brush == null ? " fill=\"none\"" : " fill=\"" + color(brush) + "\"" + opacity("fill-opacity", brush.getAlpha()); }

	/** Stroke attributes of a color and a stroke (width, dashes, caps and joins). */
	private static String stroke(Color c, int alpha, Stroke s, double w) {
		StringBuilder b = new StringBuilder(" stroke=\"").append(color(c)).append("\" stroke-width=\"").append(num(w)).append('"');
		b.append(opacity("stroke-opacity", alpha));
		if (s instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke)s;
			float[] d = bs.getDashArray();
			if (d != null && d.length > 0) {
				b.append(" stroke-dasharray=\"");
				for (int i = 0; i < d.length; i++) b.append(i > 0 ? "," : "").append(num(d[i]));
				b.append('"');
			}
			if (bs.getEndCap() != BasicStroke.CAP_BUTT) b.append(bs.getEndCap() == BasicStroke.CAP_ROUND ? " stroke-linecap=\"round\"" : " stroke-linecap=\"square\"");
			if (bs.getLineJoin() != BasicStroke.JOIN_MITER) b.append(bs.getLineJoin() == BasicStroke.JOIN_ROUND ? " stroke-linejoin=\"round\"" : " stroke-linejoin=\"bevel\"");
		}
		return b.toString();
	}

	private String penStroke() {
		if (pen == null) return " stroke=\"none\"";
		return stroke(pen, pen.getAlpha(), pen.getStroke(), pen.getStrokeWidth());
	}

	private String penStrokeIn(int rgb, int alpha) {
		return stroke(new Color(OZ.red(rgb), OZ.green(rgb), OZ.blue(rgb)), alpha, pen == null ? null : pen.getStroke(), pen == null ? 1.0 : pen.getStrokeWidth());
	}

	private static String plainStroke(int rgb, int alpha, double w, boolean dashed) {
		String s = " stroke=\"" + color(rgb) + "\" stroke-width=\"" + num(Math.max(0.1, w)) + "\"" + opacity("stroke-opacity", alpha);
		return dashed ? s + " stroke-dasharray=\"" + num(3 * w) + "," + num(2 * w) + "\"" : s;
	}

	private void rect(double x, double y, double w, double h, String attrs) {
		out.write("<rect x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + num(Math.abs(w)) + "\" height=\"" + num(Math.abs(h)) + "\"" + attrs + edges() + "/>\n");
	}

	private void ellipse(double x, double y, double w, double h, String attrs) {
		out.write("<ellipse cx=\"" + num(x + w / 2) + "\" cy=\"" + num(y + h / 2) + "\" rx=\"" + num(Math.abs(w / 2)) + "\" ry=\"" + num(Math.abs(h / 2)) + "\"" + attrs + edges() + "/>\n");
	}

	private void line(double x1, double y1, double x2, double y2, String attrs) {
		out.write("<line x1=\"" + num(x1) + "\" y1=\"" + num(y1) + "\" x2=\"" + num(x2) + "\" y2=\"" + num(y2) + "\"" + attrs + edges() + "/>\n");
	}

	private void pathElement(String d, String attrs) {
		if (d.length() > 0) out.write("<path d=\"" + d + "\"" + attrs + edges() + "/>\n");
	}

	private static String points(Point2[] pts, int count, boolean close) {
		StringBuilder b = new StringBuilder();
		int n = Math.min(count, pts == null ? 0 : pts.length);
		for (int i = 0; i < n; i++) b.append(i == 0 ? "M" : " L").append(num(pts[i].x)).append(' ').append(num(pts[i].y));
		if (close && n > 0) b.append(" Z");
		return b.toString();
	}

	/** The path data of an AWT shape. */
	static String shapePath(Shape s) {
		StringBuilder b = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO: b.append(" M").append(num(c[0])).append(' ').append(num(c[1])); break;
				case PathIterator.SEG_LINETO: b.append(" L").append(num(c[0])).append(' ').append(num(c[1])); break;
				case PathIterator.SEG_QUADTO: b.append(" Q").append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(' ').append(num(c[3])); break;
				case PathIterator.SEG_CUBICTO: b.append(" C").append(num(c[0])).append(' ').append(num(c[1])).append(' ').append(num(c[2])).append(' ').append(num(c[3])).append(' ').append(num(c[4])).append(' ').append(num(c[5])); break;
				default: b.append(" Z");
			}
		}
		return b.length() > 0 ? b.substring(1) : "";
	}

	private static Shape shapeOf(int kind, double x, double y, double w, double h) {
		if (kind == 5) return new Ellipse2D.Double(x, y, w, h);
		if (kind == 6 || kind <= 0) return new Rectangle2D.Double(x, y, w, h);
		return new RoundRectangle2D.Double(x, y, w, h, kind, kind);
	}

	/** A document-wide unique element id; pages of one document are drawn by several canvases. */
	protected String nextId(String kind) {
		return kind + threadTag + "_" + docId + "_" + (layoutId < 0 ? "n" + (-layoutId) : Integer.toString(layoutId)) + "_" + IDS.incrementAndGet();
	}

	private static final AtomicInteger IDS = new AtomicInteger();

	private void openGroup(String attrs) {
		out.write("<g" + attrs + ">\n");
		groups++;
	}

	private void closeGroups(int depth) {
		while (groups > depth) {
			out.write("</g>\n");
			groups--;
		}
	}

	// ------------------------------------------------------------ state

	@Override
	public StrokedColor setPen(StrokedColor pen) {
		StrokedColor old = this.pen;
		this.pen = pen;
		return old;
	}

	@Override
	public Brush setBrush(Brush brush) {
		Brush old = this.brush;
		this.brush = brush;
		return old;
	}

	/** Sets the clipping rectangle (null removes it): a group clipped by a clipPath element. */
	@Override
	public Rect setClip(Rect clip) {
		Rect old = this.clip;
		int depth = states.isEmpty() ? 0 : ((Integer)states.peek()[4]).intValue();
		if (this.clip != null && clipDepth >= depth) closeGroups(clipDepth);
		this.clip = clip;
		if (clip != null) {
			clipDepth = groups;
			String id = nextId("clip");
			out.write("<clipPath id=\"" + id + "\">");
			rect(clip.left, clip.top, clip.getWidth(), clip.getHeight(), "");
			out.write("</clipPath>\n");
			openGroup(" clip-path=\"url(#" + id + ")\"");
		}
		return old;
	}

	private int clipDepth;

	@Override
	public void saveState() {
		states.push(new Object[] {pen, brush, clip, Integer.valueOf(mode), Integer.valueOf(groups), new double[] {originX, originY, clipDepth}});
	}

	@Override
	public void restoreState() {
		if (states.isEmpty()) return;
		Object[] s = states.pop();
		pen = (StrokedColor)s[0];
		brush = (Brush)s[1];
		clip = (Rect)s[2];
		mode = ((Integer)s[3]).intValue();
		closeGroups(((Integer)s[4]).intValue());
		double[] o = (double[])s[5];
		originX = o[0];
		originY = o[1];
		clipDepth = (int)o[2];
	}

	@Override
	public void pushClip() { clips.push(Integer.valueOf(groups)); }

	@Override
	public void popClip() {
		if (!clips.isEmpty()) closeGroups(clips.pop().intValue());
	}

	/** Without antialiasing, shapes are written with crisp edges. */
	@Override
	public void setAntialias(boolean enabled) { this.crisp = !enabled; }

	private boolean crisp;

	private String edges() { return crisp ? " shape-rendering=\"crispEdges\"" : ""; }

	/** 0 paints over, 1 paints inverted (difference blending against white). */
	@Override
	public void setMode(int mode) { this.mode = mode; }

	private String blend() { return mode == 1 ? " style=\"mix-blend-mode:difference\"" : ""; }

	@Override
	public void translate(double dx, double dy) {
		originX += dx;
		originY += dy;
		openGroup(" transform=\"translate(" + num(dx) + "," + num(dy) + ")\"");
	}

	@Override
	public double toDeviceX(double x) { return x + originX; }

	@Override
	public double toDeviceY(double y) { return y + originY; }

	@Override
	public void setFontSize(int size, double scale, int style, int flags) {
		if (this.style == null) return;
		double s = Math.abs(size) * (scale > 0 ? scale : 1.0);
		setStyle(this.style.withSize((int)Math.round(s)).withStyle(style));
	}

	@Override
	public boolean containsRect(double x, double y, double w, double h) {
		return clip == null || new Rectangle2D.Double(clip.left, clip.top, clip.getWidth(), clip.getHeight()).intersects(x, y, w, h);
	}

	@Override
	public boolean containsShape(double x, double y, double w, double h, double start, double stop) {
		return clip == null || new Arc2D.Double(x, y, w, h, start, stop, Arc2D.PIE).intersects(clip.left, clip.top, clip.getWidth(), clip.getHeight());
	}

	// ------------------------------------------------------------ paths

	@Override
	public void beginPath() {
		path = new StringBuilder();
		inPath = true;
	}

	@Override
	public void endPath() {
		if (!inPath) return;
		inPath = false;
		pathElement(path.toString().trim(), " fill=\"none\"" + penStroke() + blend());
		path = new StringBuilder();
	}

	private void seg(String s) { path.append(' ').append(s); }

	@Override
	public void moveTo(double x, double y) {
		if (inPath) seg("M" + num(x) + " " + num(y));
		curX = startX = x;
		curY = startY = y;
	}

	@Override
	public void moveRel(double dx, double dy) { moveTo(curX + dx, curY + dy); }

	@Override
	public void moveToInt(int x, int y) { moveTo(x, y); }

	@Override
	public void lineTo(double x, double y) {
		if (inPath) seg("L" + num(x) + " " + num(y));
		else line(curX, curY, x, y, penStroke());
		curX = x;
		curY = y;
	}

	@Override
	public void lineToInt(int x2, int y2) { lineTo(x2, y2); }

	@Override
	public void closePath() {
		if (inPath) seg("Z");
		else line(curX, curY, startX, startY, penStroke());
		curX = startX;
		curY = startY;
	}

	@Override
	public void quadTo(double x, double y) {
		// the next corner of an outline: its callers (the BaseCanvas icons, MemoCheckMark, the arrow
		// heads of ArrowLine) draw straight edges with it after arcTo, as PageRenderer reads it
		lineTo(x, y);
	}

	@Override
	public void arcTo(double x, double y) {
		// the start of an outline (the callers' first point), as PageRenderer reads it
		moveTo(x, y);
	}

	@Override
	public void cubicTo(double x, double y, double x2, double y2, double x3, double y3) {
		String d = "C" + num(x) + " " + num(y) + " " + num(x2) + " " + num(y2) + " " + num(x3) + " " + num(y3);
		if (inPath) seg(d);
		else pathElement("M" + num(curX) + " " + num(curY) + " " + d, " fill=\"none\"" + penStroke());
		curX = x3;
		curY = y3;
	}

	@Override
	public void drawArcSweep(double cx, double cy, double r, double start, double end, boolean counterClockwise) {
		double sweep = end - start;
		if (counterClockwise && sweep > 0) sweep -= 2 * Math.PI;
		else if (!counterClockwise && sweep < 0) sweep += 2 * Math.PI;
		Arc2D.Double a = new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, -Math.toDegrees(start), -Math.toDegrees(sweep), Arc2D.OPEN);
		String d = shapePath(a);
		if (inPath) seg(path.length() > 0 ? d.replaceFirst("^M", "L") : d);
		else pathElement(d, " fill=\"none\"" + penStroke());
		curX = a.getEndPoint().getX();
		curY = a.getEndPoint().getY();
	}

	@Override
	public void drawArcSegment(double cX, double cY, double plotWidth, double plotHeight, double angle, boolean begin) {
		String d = shapePath(new Arc2D.Double(cX, cY, plotWidth, plotHeight, 0, angle, Arc2D.OPEN));
		if (begin) {
			beginPath();
			seg(d);
		}
		else if (inPath) seg(d.replaceFirst("^M", "L"));
		else pathElement(d, " fill=\"none\"" + penStroke());
	}

	@Override
	public void drawPoint(double x, double y) {
		double w = Math.max(1.0, pen == null ? 0 : pen.getStrokeWidth());
		ellipse(x - w / 2, y - w / 2, w, w, pen == null ? " fill=\"none\"" : fill(pen.getRGB(), pen.getAlpha()));
	}

	@Override
	public void drawLine(double x1, double y1, double x2, double y2) { line(x1, y1, x2, y2, penStroke()); }

	/** Fills the rectangle spanned by two corner points with the pen color. */
	@Override
	public void fillLine(double x1, double y1, double x2, double y2) {
		rect(Math.min(x1, x2), Math.min(y1, y2), x2 - x1, y2 - y1, pen == null ? " fill=\"none\"" : fill(pen.getRGB(), pen.getAlpha()));
	}

	@Override
	public void drawCurve(double x1, double y1, double x2, double y2, double tension) {
		double cx = x1 + (x1 - (curX + x2) / 2) * tension;
		double cy = y1 + (y1 - (curY + y2) / 2) * tension;
		pathElement("M" + num(curX) + " " + num(curY) + " Q" + num(cx) + " " + num(cy) + " " + num(x2) + " " + num(y2), " fill=\"none\"" + penStroke());
		curX = x2;
		curY = y2;
	}

	@Override
	public void drawBezier(double x1, double y1, double x2, double y2, double x3, double y3) {
		pathElement("M" + num(curX) + " " + num(curY) + " C" + num(x1) + " " + num(y1) + " " + num(x2) + " " + num(y2) + " " + num(x3) + " " + num(y3), " fill=\"none\"" + penStroke());
		curX = x3;
		curY = y3;
	}

	@Override
	public void drawLines(Point2[] points, int count) { pathElement(points(points, count, false), " fill=\"none\"" + penStroke()); }

	@Override
	public void drawPolygon(Point2[] polygon, int pointCount) { pathElement(points(polygon, pointCount, true), " fill=\"none\"" + penStroke()); }

	@Override
	public void fillPolygon(Point2[] points, int count) { pathElement(points(points, count, true), brushFill()); }

	/** Fills a polygon with a color (the last argument is the callers' alpha or line setting, not a pen width). */
	@Override
	public void drawPoints(Point2[] points, int count, int color, int alpha) {
		pathElement(points(points, count, true), fill(color, 255));
	}

	// ------------------------------------------------------------ rectangles and boxes

	@Override
	public void fillRect(double x, double y, double w, double h) { rect(x, y, w, h, brushFill() + blend()); }

	/** Fills a rectangle with a color. */
	public void fillRect(double x, double y, double w, double h, int color) { rect(x, y, w, h, fill(color, 255)); }

	@Override
	public void strokeRect(double x, double y, double w, double h) { rect(x, y, w, h, " fill=\"none\"" + penStroke()); }

	@Override
	public void drawBorder(double x, double y, double w, double h, int color) { rect(x, y, w, h, fill(color, 255)); }

	@Override
	public void fillBorder(double x, double y, double w, double h, int color) {
		double bw = Math.max(1.0, pen == null ? 0 : pen.getStrokeWidth());
		Area a = new Area(new Rectangle2D.Double(x, y, w, h));
		a.subtract(new Area(new Rectangle2D.Double(x + bw, y + bw, Math.max(0, w - 2 * bw), Math.max(0, h - 2 * bw))));
		pathElement(shapePath(a), fill(color, 255) + " fill-rule=\"evenodd\"");
	}

	@Override
	public void fillBox(double x, double y, double w, double h, int color) { rect(x, y, w, h, fill(color, 255)); }

	@Override
	public void drawFrame(double x, double y, double w, double h, int color, double width, int style, int alpha) {
		rect(x, y, w, h, " fill=\"none\"" + plainStroke(color, alpha, width, style != 0));
	}

	@Override
	public boolean drawWithHandler(double x, double y, double w, double h, int color, int alpha, Object handler) {
		Shape s = handler instanceof Shape ? (Shape)handler : new Rectangle2D.Double(x, y, w, h);
		pathElement(shapePath(s), fill(color, alpha));
		return true;
	}

	/** Fills a rectangle with a gradient of a type from one color to another, at an alpha: lines of the steps' colors. */
	@Override
	public void fillShape(double x, double y, double w, double h, int type, int color, int color2, int alpha) {
		int depth = groups;
		openGroup(" shape-rendering=\"crispEdges\"" + opacity("opacity", alpha));
		GradientRenderer.drawGradient(this, (int)x, (int)y, (int)(x + w), (int)(y + h), type, color, color2);
		closeGroups(depth);
	}

	@Override
	public boolean drawChartArea(double x, double y, double w, double h, int type, int color, int color2, int alpha, Object handler) {
		fillShape(x, y, w, h, type, color, color2, alpha);
		return true;
	}

	@Override
	public void fillEllipse(double x, double y, double w, double h) { ellipse(x, y, w, h, brushFill()); }

	@Override
	public void drawArc(double x, double y, double w, double h, boolean fill) { ellipse(x, y, w, h, (fill ? brushFill() : " fill=\"none\"") + penStroke()); }

	@Override
	public void drawPie(double x, double y, double r, double h, double start, double stop, double width, int transp) {
		Color c = pen == null ? Color.black : pen;
		pathElement(shapePath(new Arc2D.Double(x - r, y - h, 2 * r, 2 * h, start, stop, Arc2D.PIE)), " fill=\"none\"" + stroke(c, 255 - Math.max(0, Math.min(255, transp)), null, Math.max(0.1, width)));
	}

	@Override
	public void fillPie(double x, double y, double r, double h, double start, double stop, double width, int transp) {
		String s = brush == null ? " fill=\"none\"" : fill(brush.getRGB(), 255 - Math.max(0, Math.min(255, transp)));
		if (width > 0 && pen != null) s += stroke(pen, pen.getAlpha(), null, width);
		pathElement(shapePath(new Arc2D.Double(x - r, y - h, 2 * r, 2 * h, start, stop, Arc2D.PIE)), s);
	}

	@Override
	public void drawCircleArc(double cX, double cY, double plotWidth, double plotHeight, double start, double extent, double width, int color, int transp) {
		Arc2D.Double a = new Arc2D.Double(cX - plotWidth / 2, cY - plotHeight / 2, plotWidth, plotHeight, start, extent, Arc2D.OPEN);
		pathElement(shapePath(a), " fill=\"none\"" + plainStroke(color, 255 - Math.max(0, Math.min(255, transp)), width, false));
	}

	@Override
	public void drawSector(double cX, double cY, double radius, double dia, double dR, int color, int limit) {
		Area ring = new Area(new Arc2D.Double(cX - radius - dia, cY - radius - dia, 2 * (radius + dia), 2 * (radius + dia), dR, limit, Arc2D.PIE));
		ring.subtract(new Area(new Arc2D.Double(cX - radius, cY - radius, 2 * radius, 2 * radius, dR, limit, Arc2D.PIE)));
		pathElement(shapePath(ring), fill(color, 255));
	}

	@Override
	public double measureArc(double left, double top, double right, double bottom, double x, double y, double along) {
		double cx = Math.max(left, Math.min(right, x));
		double cy = Math.max(top, Math.min(bottom, y));
		return along + Math.hypot(cx - left, cy - top);
	}

	@Override
	public void drawCorners(double sX, double sY, double dX, double dY, double c1, double c2) {
		rect(sX, sY, dX - sX, dY - sY, " rx=\"" + num(c1) + "\" ry=\"" + num(c2) + "\" fill=\"none\"" + penStroke());
	}

	private static String rotate(double angle, double cx, double cy) {
		return " transform=\"rotate(" + num(angle) + " " + num(cx) + " " + num(cy) + ")\"";
	}

	@Override
	public void drawRotatedRect(int kind, double x, double y, double w, double h, double angle, double cx, double cy, double width, int color, int alpha) {
		rect(x, y, w, h, (kind == 1 ? fill(color, alpha) : " fill=\"none\"" + plainStroke(color, alpha, width, false)) + rotate(angle, cx, cy));
	}

	@Override
	public void drawRotated(int kind, double x, double y, double w, double h, int color, int alpha, double angle, int width) {
		pathElement(shapePath(shapeOf(kind, x, y, w, h)), " fill=\"none\"" + plainStroke(color, alpha, Math.max(1, width), false) + rotate(angle, x + w / 2, y + h / 2));
	}

	@Override
	public void fillRotated(int kind, double x, double y, double w, double h, int color, int alpha, double angle, int width) {
		pathElement(shapePath(shapeOf(kind, x, y, w, h)), fill(color, alpha) + rotate(angle, x + w / 2, y + h / 2));
	}

	@Override
	public void drawLabelBox(double x, double y, double w, double h, int height, int color, double haveHeight, int innerShift) {
		rect(x + innerShift, y + (haveHeight > 0 ? (h - haveHeight) / 2 : 0), w, haveHeight > 0 ? haveHeight : h, fill(color, 255));
	}

	@Override
	public void drawLabelFrame(double x, double y, double w, double h, int height, int color, double haveHeight, int innerShift, int innerY) {
		rect(x + innerShift, y + innerY, w, haveHeight > 0 ? haveHeight : h, " fill=\"none\"" + penStrokeIn(color, 255));
	}

	private static String slanted(double x, double y, double w, double h, double space) {
		return "M" + num(x + space) + " " + num(y) + " L" + num(x + w) + " " + num(y) + " L" + num(x + w - space) + " " + num(y + h) + " L" + num(x) + " " + num(y + h) + " Z";
	}

	@Override
	public void drawSlanted(double x, double y, double w, double h, int height, int color, double space, int innerShift) {
		pathElement(slanted(x + innerShift, y, w, h, space), fill(color, 255));
	}

	@Override
	public void drawSlantedFrame(double x, double y, double w, double h, int height, int color, double space, int innerShift, int innerY) {
		pathElement(slanted(x + innerShift, y + innerY, w, h, space), " fill=\"none\"" + penStrokeIn(color, 255));
	}

	@Override
	public void drawGrid(double x, double y, double w, double h, double scaleX, double scaleY, double plotOffset, int count1, int count2, int color) {
		StringBuilder d = new StringBuilder();
		for (int i = 0; i <= count1 && scaleX > 0; i++) {
			double gx = x + plotOffset + i * scaleX;
			if (gx > x + w) break;
			d.append(" M").append(num(gx)).append(' ').append(num(y)).append(" V").append(num(y + h));
		}
		for (int i = 0; i <= count2 && scaleY > 0; i++) {
			double gy = y + plotOffset + i * scaleY;
			if (gy > y + h) break;
			d.append(" M").append(num(x)).append(' ').append(num(gy)).append(" H").append(num(x + w));
		}
		pathElement(d.toString().trim(), " fill=\"none\"" + penStrokeIn(color, 255));
	}

	// ------------------------------------------------------------ charts

	@Override
	public void drawChart(int kind, int color1, int color2, int width, Polygon p) {
		if (p == null) return;
		String d = points(p.getPoints(), p.getCount(), kind == 1);
		pathElement(d, (kind == 1 ? fill(color1, 255) : " fill=\"none\"") + plainStroke(kind == 1 ? color2 : color1, 255, Math.max(1, width), false));
	}

	@Override
	public void drawGauge(int color, double x, double y, double w, double h, Polygon polygon, double gaugeWidth) {
		pathElement(shapePath(new Arc2D.Double(x, y, w, h, 0, 180, Arc2D.OPEN)), " fill=\"none\"" + plainStroke(color, 255, gaugeWidth, false));
		if (polygon != null) pathElement(points(polygon.getPoints(), polygon.getCount(), true), fill(color, 255));
	}

	/** The first series of the list as bars over the rectangle, scaled to the largest value (at least base). */
	private void drawSeriesBars(double x, double y, double w, double h, NumberSeriesList list, double base, String fill) {
		DoubleArray series = list == null ? null : list.getVector(0);
		if (series == null || series.size() == 0) return;
		int n = series.size();
		double max = base;
		for (int i = 0; i < n; i++) max = Math.max(max, series.get(i));
		if (max <= 0) return;
		double bw = w / n;
		for (int i = 0; i < n; i++) {
			double bh = h * series.get(i) / max;
			rect(x + i * bw + bw / 8, y + h - bh, bw * 3 / 4, bh, fill);
		}
	}

	/** The four sides of a frame (left, top, right, bottom): widths, dash patterns and colors. */
	@Override
	public void drawSeriesChart(int kind, double x, double y, double w, double h, Spacing space1, Spacing space2, Spacing space3, Spacing space4, NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3, NumberSeriesList series4, double b1, double b2, double b3, double b4, int r1, int r2, int r3, int r4, Range range1, Range range2, Range range3, Range range4) {
		drawFrameSide(0, x, y, w, h, space1, series1, r1, range1, range2, range3, range4);
		drawFrameSide(1, x, y, w, h, space2, series2, r2, range1, range2, range3, range4);
		drawFrameSide(2, x, y, w, h, space3, series3, r3, range1, range2, range3, range4);
		drawFrameSide(3, x, y, w, h, space4, series4, r4, range1, range2, range3, range4);
	}

	/** One side of a frame; with a corner range rounded, the side runs from its corner's arc (cornerPath). */
	private void drawFrameSide(int side, double x, double y, double w, double h, Spacing width, NumberSeriesList dash, int color,
			Range lr, Range tr, Range rr, Range br) {
		if (width == null) return;
		DoubleArray parts = width.getValues();
		int n = parts == null ? 1 : (parts.length() + 1) / 2;
		double[] lines = new double[n];
		double[] offsets = new double[n];
		if (parts == null) lines[0] = width.getSum();
		else {
			double at = 0;
			for (int i = 0; i < n; i++) {
				offsets[i] = at;
				lines[i] = parts.get(i * 2);
				at += lines[i] + (i * 2 + 1 < parts.length() ? parts.get(i * 2 + 1) : 0);
			}
		}
		DoubleArray d = dash == null ? null : dash.getVector(0);
		String pattern = "";
		if (d != null && d.length() > 0) {
			StringBuilder b = new StringBuilder(" stroke-dasharray=\"");
			for (int i = 0; i < d.length(); i++) b.append(i > 0 ? "," : "").append(num(Math.max(0.1, d.get(i))));
			pattern = b.append('"').toString();
		}
		for (int i = 0; i < lines.length; i++) {
			double lw = lines[i];
			if (!(lw > 0)) continue;
			double o = offsets[i] + lw / 2;
			String s = " stroke=\"" + color(color) + "\" stroke-width=\"" + num(lw) + "\"" + pattern;
			if (isRound(lr, tr, rr, br)) pathElement(shapePath(cornerPath(side, x + o, y + o, w - 2 * o, h - 2 * o, lr, tr, rr, br)), " fill=\"none\"" + s);
			else switch (side) {
				case 0: line(x + o, y, x + o, y + h, s); break;
				case 1: line(x, y + o, x + w, y + o, s); break;
				case 2: line(x + w - o, y, x + w - o, y + h, s); break;
				default: line(x, y + h - o, x + w, y + h - o, s); break;
			}
		}
	}

	/** Clips to the box as BaseCanvas does, and within it to the box's outline with its round corners. */
	@Override
	public boolean clipToShape(StringRef saved, int type, double x, double y, double w, double h, int c1, int c2, int c3, int c4,
			Spacing left, Spacing top, Spacing right, Spacing bottom, Range lr, Range tr, Range rr, Range br) {
		super.clipToShape(saved, type, x, y, w, h, c1, c2, c3, c4, left, top, right, bottom, lr, tr, rr, br);
		String id = nextId("clip");
		out.write("<clipPath id=\"" + id + "\">");
		pathElement(shapePath(cornerPath(-1, x, y, w, h, lr, tr, rr, br)), "");
		out.write("</clipPath>\n");
		openGroup(" clip-path=\"url(#" + id + ")\"");
		return true;
	}

	@Override
	public boolean drawBarChart(StringRef name, int kind, double x, double y, double w, double h, Spacing space1, Spacing space2, Spacing space3, Spacing space4,
			NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3, NumberSeriesList series4, Range range1, Range range2, Range range3, Range range4) {
		drawSeriesBars(x, y, w, h, series1, 0, brushFill());
		return true;
	}

	@Override
	public void drawSpacedBars(int kind, double x, double y, double w, double h, Spacing spacing1, Spacing spacing2, Spacing spacing3, Spacing spacing4, NumberSeriesList series, double value, int color) {
		drawSeriesBars(x, y, w, h, series, value, fill(color, 255));
	}

	/** An AWT shape is written as a path outlined with the pen, an image as an image. */
	@Override
	public void drawObject(Object obj) {
		if (obj instanceof Shape) pathElement(shapePath((Shape)obj), " fill=\"none\"" + penStroke());
		else if (obj instanceof BufferedImage) {
			BufferedImage img = (BufferedImage)obj;
			writeImage(img, null, "", 0, 0, img.getWidth(), img.getHeight(), 0, 0, img.getWidth(), img.getHeight());
		}
	}

	// ------------------------------------------------------------ text

	protected String fontAttrs() {
		if (style == null) return "";
		StringBuilder b = new StringBuilder(" font-family=\"").append(escape(style.getFamily())).append("\" font-size=\"").append(num(style.getSize())).append('"');
		if (style.isBold()) b.append(" font-weight=\"bold\"");
		if (style.isItalic()) b.append(" font-style=\"italic\"");
		return b.toString();
	}

	/**
	 * Writes one laid-out text run as TextLayout.drawStyledText passes it (as PageRenderer draws
	 * it): rotated by angle degrees around (x, y), y the baseline, charSpacing after each character;
	 * the other arguments are already applied by the layout.
	 */
	@Override
	public boolean drawCellText(int angle, double x, double y, String s, double charSpacing, int writingMode, boolean italic, double lineHeight, double fullExtent, int direction, double width) {
		if (s == null || style == null) return false;
		if (writingMode == 2) {
			// upright characters down a column lineHeight wide, each in a cell of 3/4 of the line height (as TextLayout measures it)
			for (int i = 0; i < s.length(); i++)
				drawCellText(angle, x + (lineHeight - measureString(s.substring(i, i + 1))) / 2, y + i * ((int) getLineHeightValue() * 3 / 4 + charSpacing), s.substring(i, i + 1), 0.0, 1, italic, lineHeight, fullExtent, direction, width);
			return true;
		}
		if (writingMode >= 3 && writingMode <= 5) {
			// a column lineHeight wide from x, its top y less the ascent: turned clockwise reading down (3, 4),
			// counter-clockwise reading up (5)
			double top = y - ascent;
			x += writingMode == 5 ? ascent : lineHeight - ascent;
			y = writingMode == 5 ? top + measureString(s) + charSpacing * (s.length() - 1) : top;
			angle = writingMode == 5 ? 90 : -90;
		}
		out.write("<text x=\"" + num(x) + "\" y=\"" + num(y) + "\" xml:space=\"preserve\"" + fontAttrs());
		out.write(fill(rgb, alpha));
		if (charSpacing != 0) out.write(" letter-spacing=\"" + num(charSpacing) + "\"");
		if (angle != 0) out.write(rotate(-angle, x, y));
		out.write(">" + escape(s) + "</text>\n");
		return true;
	}

	@Override
	public boolean drawTextBoxed(int kind, double x, double y, String s, boolean boxed, double h, int color, boolean fill, double padding) {
		if (s == null || style == null) return false;
		double w = measureString(s) + 2 * padding;
		if (fill) rect(x - padding, y, w, h, fill(color, 255));
		drawCellText(0, x, y + ascent, s, 0.0, 1, false, 0.0, 0.0, 1, -1D);
		if (boxed) rect(x - padding, y, w, h, " fill=\"none\"" + penStroke());
		return true;
	}

	/** This canvas wraps text within its box; text writers may not. */
	public boolean isTextWrapped() { return true; }

	// ------------------------------------------------------------ images

	static String dataUri(BufferedImage img) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			if (!ImageIO.write(img, "png", bo)) return "";
			return "data:image/png;base64," + Base64.getEncoder().encodeToString(bo.toByteArray());
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Writes the source area of an image into the target rectangle. The image goes once into the
	 * symbols (same image, same id) and is placed by a use element.
	 */
	protected void writeImage(BufferedImage img, ScaledImage scaled, String name, double x, double y, double w, double h, int srcX, int srcY, int srcW, int srcH) {
		String uri = scaled != null ? scaled.toDataUri() : img == null ? "" : dataUri(img);
		if (uri.length() == 0) {
			// In "all" mode an image that cannot be written stops the export.
			if (formatAll) throw new BarcodeException("SVG: image " + (name == null ? "" : name) + " cannot be written");
			return;
		}
		int iw = scaled != null ? scaled.getWidth() : img.getWidth();
		int ih = scaled != null ? scaled.getHeight() : img.getHeight();
		String body = " viewBox=\"0 0 " + iw + " " + ih + "\" preserveAspectRatio=\"none\"><image width=\"" + iw + "\" height=\"" + ih + "\" xlink:href=\"" + uri + "\"/></symbol>";
		String id = (String)symbols.get(body);
		if (id == null) {
			id = nextId("svg_img_");
			symbols.put(body, id);
		}
		String title = OZ.isNullOrEmptyText(name) ? "" : "<title>" + escape(name) + "</title>";
		if (srcX == 0 && srcY == 0 && srcW == iw && srcH == ih)
			out.write("<use xlink:href=\"#" + id + "\" x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + num(w) + "\" height=\"" + num(h) + "\">" + title + "</use>\n");
		else
			out.write("<svg x=\"" + num(x) + "\" y=\"" + num(y) + "\" width=\"" + num(w) + "\" height=\"" + num(h) + "\" viewBox=\"" + srcX + " " + srcY + " " + srcW + " " + srcH
				+ "\" preserveAspectRatio=\"none\">" + title + "<use xlink:href=\"#" + id + "\" width=\"" + iw + "\" height=\"" + ih + "\"/></svg>\n");
	}

	/** Draws the source area of a decoded image into the target rectangle. */
	public void drawBitmapAt(ScaledImage image, String name, int x, int y, int w, int h, int srcX, int srcY, int srcW, int srcH) {
		if (image == null || image.getImage() == null) {
			writeImage(null, null, name, x, y, w, h, srcX, srcY, srcW, srcH);
			return;
		}
		writeImage(image.getImage(), image, name, x, y, w, h, srcX, srcY, srcW, srcH);
	}

	@Override
	public void drawImagePart(ImageTask image, String name, int x, int y, int w, int h, int srcX, int srcY, int srcW, int srcH) {
		writeImage(image == null ? null : image.getImage(), null, name, x, y, w, h, srcX, srcY, srcW, srcH);
	}

	/**
	 * Fills r with a color (the chart's bars and series areas call it so) at an alpha, 0 taken as
	 * opaque as ChartRenderer takes it; without fill only the outline is drawn.
	 */
	@Override
	public void drawImage(Rect r, int color, int alpha, boolean fill) {
		if (r == null) return;
		int a = alpha >= 1 && alpha <= 255 ? alpha : 255;
		rect(r.left, r.top, r.getWidth(), r.getHeight(), fill ? fill(color, a) : " fill=\"none\"" + penStrokeIn(color, a));
	}

	/** Draws an image into a rectangle by a layout mode; mode -1 uses the image mode of this canvas. */
	@Override
	public void drawScaledImage(ScaledImage image, double x, double y, double w, double h, int mode) {
		if (image == null || image.getImage() == null) return;
		int iwp = image.getWidth(), ihp = image.getHeight();
		int m = mode < 0 ? this.imageMode : mode;
		if (m == 2 || m == 3) writeImage(image.getImage(), image, "", x, y, w, h, 0, 0, iwp, ihp);
		else {
			double iw = image.getScaledWidth(), ih = image.getScaledHeight();
			if (m == 1) writeImage(image.getImage(), image, "", x + (w - iw) / 2, y + (h - ih) / 2, iw, ih, 0, 0, iwp, ihp);
			else {
				double f = (m == 0 || m == 4) ? 1.0 : Math.min(w / iw, h / ih);
				writeImage(image.getImage(), image, "", x, y, iw * f, ih * f, 0, 0, iwp, ihp);
			}
		}
	}
}
