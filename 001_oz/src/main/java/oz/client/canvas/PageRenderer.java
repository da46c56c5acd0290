package oz.client.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayDeque;
import java.util.LinkedList;

import app.core.Brush;
import app.core.DoubleArray;
import app.core.OZ;
import app.core.StringRef;
import app.core.StrokedColor;
import game.client.util.GradientRenderer;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.NumberSeriesList;
import oz.client.Point2;
import oz.client.Range;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.Spacing;
import app.client.shape.chart.Polygon;
import oz.b.font.Translations;

/**
 * The Java2D canvas: draws pages on an AWT Graphics2D (screen, printer or image). Made without a
 * device it draws on its own scratch image, which serves for measuring text. Coordinates are in
 * points; the device transform maps them to pixels by dpi / 72 times the zoom.
 */
public class PageRenderer extends BaseCanvas
{
/** The device, or the scratch graphics of the base canvas when made without one. */
private Graphics2D device;
/** True when this canvas made the device itself (a scratch device), so dispose releases it. */
private boolean ownDevice;

private final boolean print;
private final int dpi;
private final double zoom;
private final ImageObserver observer;
private final int imageMode;

private StrokedColor pen;
private Brush brush;
private Rect clip;
private Shape outerClip;
private int mode;

/** The path being built by moveTo/lineTo/quadTo/cubicTo/arcTo. */
private Path2D.Double path=new Path2D.Double();
private boolean inPath=false;
/** Start of the current subpath, where closePath returns to. */
private Point2D.Double subpathStart=new Point2D.Double(0, 0);

private final ArrayDeque<Object[]> states=new ArrayDeque<Object[]>();
private final LinkedList<Shape> clips=new LinkedList<Shape>(); // holds null too: a device without a clip

private boolean printBorder=true;
private boolean allImages=true;
private boolean printAll=false;
private boolean showGuides=false;
private boolean textMode=false;
private boolean exporting=false;
private boolean workspace=false;


public PageRenderer(Graphics2D g, Translations tf, boolean print, int fontKind, int flags, int scale)
{
this(g, tf, print, fontKind, flags, scale, 72, 1.0, null, 3);
} // ctor


public PageRenderer(Graphics2D g, Translations tf, boolean print, int fontKind, int flags, int scale, ImageObserver observer, int imageMode)
{
this(g, tf, print, fontKind, flags, scale, 72, 1.0, observer, imageMode);
} // ctor


/**
 * Creates a canvas on a device with the resolution and zoom it draws at; observer is told of
 * images still loading and imageMode is the default layout mode of images. fontKind is also the
 * align mode and flags the style flags, as configure() takes them (the report's layout mode and
 * style mask).
 */
public PageRenderer(Graphics2D g, Translations tf, boolean print, int fontKind, int flags, int scale, int dpi, double zoom, ImageObserver observer, int imageMode)
{
super(tf, fontKind, fontKind, scale);
this.flags=flags;
this.print=print;
this.dpi=dpi<=0 ? 72 : dpi;
this.zoom=zoom<=0 ? 1.0 : zoom;
this.observer=observer;
this.imageMode=imageMode;
if (g==null)
  {
  this.device=this.graphics;
  this.ownDevice=true;
  }
else
  {
  // The device is also the graphics of the base canvas, so text measured and drawn through the
  // glyph renderer lands on it; the scratch graphics is released.
  this.graphics.dispose();
  this.graphics=g;
  this.device=g;
  this.ownDevice=false;
  double f=this.dpi/72.0*this.zoom;
  if (f!=1.0) this.device.scale(f, f);
  }
this.pen=createPen(0);
this.brush=createColor(OZ.rgb(255, 255, 255));
this.clip=null;
this.mode=0;
setAntialias(true);
} // ctor


/** Returns the AWT graphics object drawn on. */
/** Number (1-based) and size in points of the page being drawn, set by whoever draws a page. */
private int pageNumber;
private int pageWidth, pageHeight;

public void setPage(int number, int width, int height) { pageNumber = number; pageWidth = width; pageHeight = height; }
public int getPageNumber() { return pageNumber; }
public int getPageWidth() { return pageWidth; }
public int getPageHeight() { return pageHeight; }

/** Shapes gathered to be shown as selected together (see ShapeComponent.addRenderer); finish repaints them once. */
private final java.util.ArrayList<app.client.shape.ShapeComponent> gathered = new java.util.ArrayList<app.client.shape.ShapeComponent>();

public boolean addShape(app.client.shape.ShapeComponent shape)
{
 if (shape == null || gathered.contains(shape)) return false;
 gathered.add(shape);
 return true;
}

public void finish()
{
 for (app.client.shape.ShapeComponent shape : gathered) shape.markDirty(true);
 gathered.clear();
}

public Graphics2D getGraphics()
{
return this.device;
} // getGraphics


public boolean isPrinting()
{
return this.print;
} // isPrinting


public int getDpi()
{
return this.dpi;
} // getDpi


public double getZoom()
{
return this.zoom;
} // getZoom


public int getImageMode()
{
return this.imageMode;
} // getImageMode


public void setPrintBorder(boolean printBorder)
{
this.printBorder=printBorder;
} // setPrintBorder


public boolean isPrintBorder()
{
return this.printBorder;
} // isPrintBorder


public void setAllImages(boolean allImages)
{
this.allImages=allImages;
} // setAllImages


public boolean isAllImages()
{
return this.allImages;
} // isAllImages


public void setPrintAll(boolean printAll)
{
this.printAll=printAll;
} // setPrintAll


/** Whether the page is drawn fitted to the width of its device. */
private boolean fitWidth=false;

public void setFitWidth(boolean fitWidth)
{
this.fitWidth=fitWidth;
} // setFitWidth


public boolean isFitWidth()
{
return this.fitWidth;
} // isFitWidth


public boolean isPrintAll()
{
return this.printAll;
} // isPrintAll


public void setShowGuides(boolean showGuides)
{
this.showGuides=showGuides;
} // setShowGuides


public boolean isShowGuides()
{
return this.showGuides;
} // isShowGuides


public void setTextMode(boolean textMode)
{
this.textMode=textMode;
} // setTextMode


public boolean isTextMode()
{
return this.textMode;
} // isTextMode


/** Render mode of an image export (ImageSettings.getRenderMode); 0 is the plain mode. */
private int renderMode;

public void setRenderMode(int renderMode)
{
this.renderMode=renderMode;
} // setRenderMode

public int getRenderMode()
{
return this.renderMode;
} // getRenderMode

public void setExporting(boolean exporting)
{
this.exporting=exporting;
} // setExporting


public boolean isExporting()
{
return this.exporting;
} // isExporting


public void setWorkspace(boolean workspace)
{
this.workspace=workspace;
} // setWorkspace


public boolean isWorkspace()
{
return this.workspace;
} // isWorkspace


/** Same as dispose(). */
public void close()
{
dispose();
} // close


@Override
public void dispose()
{
// A device given by the caller stays the caller's: the base canvas releases a graphics of its
// own scratch image instead.
if (!this.ownDevice && !this.disposed && this.scratchImage!=null) this.graphics=this.scratchImage.createGraphics();
this.device=null;
super.dispose();
} // dispose


@Override
public boolean isActive()
{
return this.device!=null && !this.disposed;
} // isActive


/**
 * A print run onto the caller's device (a printer page): charts draw their pieces in black and
 * white there; a page view or an image drawn on a given graphics keeps the colors.
 */
@Override
public boolean isDirect()
{
return this.print && !this.ownDevice;
} // isDirect


// ---------------------------------------------------------------- colors and state

private static Color toColor(int rgb, int alpha)
{
return new Color(OZ.red(rgb), OZ.green(rgb), OZ.blue(rgb), Math.max(0, Math.min(255, alpha)));
} // toColor


private static final Color NONE=new Color(0, 0, 0, 0);


/** The pen's stroke; without a pen a thin one, drawn in no color. */
private Stroke penStroke()
{
return this.pen==null ? new BasicStroke(1f) : this.pen.getStroke();
} // penStroke


private double penWidth()
{
return this.pen==null ? 0.0 : this.pen.getStrokeWidth();
} // penWidth


private Color penColor()
{
return this.pen==null ? NONE : this.pen;
} // penColor


private Color brushColor()
{
return this.brush==null ? NONE : this.brush;
} // brushColor


/** Draws with the pen; without a pen (set to null) outlines are not drawn. */
private void usePen()
{
this.device.setColor(penColor());
this.device.setStroke(penStroke());
} // usePen


/** Fills with the brush; without a brush (set to null) fills are not drawn. */
private void useBrush()
{
this.device.setColor(brushColor());
} // useBrush


private void useColor(int rgb, int alpha)
{
this.device.setColor(toColor(rgb, alpha));
} // useColor


@Override
public StrokedColor setPen(StrokedColor pen)
{
StrokedColor old=this.pen;
this.pen=pen;
return old;
} // setPen


@Override
public Brush setBrush(Brush brush)
{
Brush old=this.brush;
this.brush=brush;
return old;
} // setBrush


/**
 * Sets the clipping rectangle (null removes it) and returns the one before.
 */
@Override
public Rect setClip(Rect clip)
{
Rect old=this.clip;
// the device's own clip (the visible part of a page view) is kept under the rectangle and given back with null
if (old==null) this.outerClip=this.device.getClip();
this.clip=clip;
this.device.setClip(this.outerClip);
if (clip!=null) this.device.clip(new Rectangle2D.Double(clip.left, clip.top, clip.getWidth(), clip.getHeight()));
return old;
} // setClip


@Override
public void saveState()
{
this.states.push(new Object[] {this.device.getTransform(), this.device.getClip(), this.pen, this.brush, this.clip,
  Integer.valueOf(this.mode), this.device.getComposite()});
} // saveState


@Override
public void restoreState()
{
if (this.states.isEmpty()) return;
Object[] s=this.states.pop();
this.device.setTransform((AffineTransform)s[0]);
this.device.setClip((Shape)s[1]);
this.pen=(StrokedColor)s[2];
this.brush=(Brush)s[3];
this.clip=(Rect)s[4];
this.mode=((Integer)s[5]).intValue();
this.device.setComposite((java.awt.Composite)s[6]);
} // restoreState


@Override
public void pushClip()
{
this.clips.push(this.device.getClip());
} // pushClip


@Override
public void popClip()
{
if (!this.clips.isEmpty()) this.device.setClip(this.clips.pop());
} // popClip


@Override
public void setAntialias(boolean enabled)
{
this.device.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
  enabled ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
this.device.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
  enabled ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
} // setAntialias


/**
 * Sets the drawing mode: 0 paints over, 1 paints with XOR against white.
 */
@Override
public void setMode(int mode)
{
this.mode=mode;
if (mode==1) this.device.setXORMode(Color.white);
else this.device.setPaintMode();
} // setMode


@Override
public void translate(double dx, double dy)
{
this.device.translate(dx, dy);
} // translate


/** Origin offset of the drawing: setting it moves the device origin by the change. */
private double offsetX=0, offsetY=0;

public void setOffsetX(double x)
{
translate(x-this.offsetX, 0);
this.offsetX=x;
} // setOffsetX


public void setOffsetY(double y)
{
translate(0, y-this.offsetY);
this.offsetY=y;
} // setOffsetY


public double getOffsetX()
{
return this.offsetX;
} // getOffsetX


public double getOffsetY()
{
return this.offsetY;
} // getOffsetY


/** Same as setAntialias. */
public void setSmoothing(boolean enabled)
{
setAntialias(enabled);
} // setSmoothing


/** Same as setPrintAll. */
public void setShowAll(boolean showAll)
{
setPrintAll(showAll);
} // setShowAll


/** Same as dispose(). */
public void release()
{
dispose();
} // release


/** Drawing goes straight to the device, so there is nothing buffered to write out. */
public void flush()
{
} // flush


@Override
public void setFontSize(int size, double scale, int style, int flags)
{
// The size is in points; scale stretches it, style carries the AWT style bits.
if (this.font==null) return;
float s=(float)(Math.abs(size)*(scale>0 ? scale : 1.0));
this.font=this.font.deriveFont(style & 3, s);
applyFont(this.font);
this.device.setFont(this.font);
toRgbValue(size);
} // setFontSize


// ---------------------------------------------------------------- paths and lines

@Override
public void beginPath()
{
this.path=new Path2D.Double();
this.inPath=true;
} // beginPath


/**
 * Ends the path started by beginPath and strokes it with the pen.
 */
@Override
public void endPath()
{
if (!this.inPath) return;
this.inPath=false;
usePen();
this.device.draw(this.path);
this.path=new Path2D.Double();
} // endPath


private Point2D current()
{
Point2D p=this.path.getCurrentPoint();
return p==null ? new Point2D.Double(0, 0) : p;
} // current


@Override
public void moveTo(double x, double y)
{
this.path.moveTo(x, y);
this.subpathStart.setLocation(x, y);
} // moveTo


/**
 * Closes the current subpath; outside beginPath/endPath the closing line is drawn at once.
 */
@Override
public void closePath()
{
if (this.inPath)
  {
  this.path.closePath();
  return;
  }
Point2D p=current();
usePen();
this.device.draw(new Line2D.Double(p.getX(), p.getY(), this.subpathStart.getX(), this.subpathStart.getY()));
this.path.moveTo(this.subpathStart.getX(), this.subpathStart.getY());
} // closePath


/** Maps x through the device transform (scale and translation). */
@Override
public double toDeviceX(double x)
{
AffineTransform t=this.device.getTransform();
return t.getScaleX()*x+t.getTranslateX();
} // toDeviceX


/** Maps y through the device transform (scale and translation). */
@Override
public double toDeviceY(double y)
{
AffineTransform t=this.device.getTransform();
return t.getScaleY()*y+t.getTranslateY();
} // toDeviceY


@Override
public void moveRel(double dx, double dy)
{
Point2D p=current();
this.path.moveTo(p.getX()+dx, p.getY()+dy);
this.subpathStart.setLocation(p.getX()+dx, p.getY()+dy);
} // moveRel


/**
 * Adds a line to the current path; outside beginPath/endPath the line is drawn at once.
 */
@Override
public void lineTo(double x, double y)
{
Point2D p=current();
if (this.inPath) this.path.lineTo(x, y);
else
  {
  usePen();
  this.device.draw(new Line2D.Double(p.getX(), p.getY(), x, y));
  this.path.moveTo(x, y);
  }
} // lineTo


@Override
public void moveToInt(int x, int y)
{
moveTo(x, y);
} // moveToInt


@Override
public void lineToInt(int x2, int y2)
{
lineTo(x2, y2);
} // lineToInt


@Override
public void quadTo(double x, double y)
{
// The next corner of an outline: its callers (the BaseCanvas icons, MemoCheckMark, the arrow
// heads of ArrowLine) draw straight edges with it after arcTo, so it is a lineTo.
lineTo(x, y);
} // quadTo


@Override
public void arcTo(double x, double y)
{
// The start of an outline (the callers' first point, or the start of an arrow head's arc), so it
// is a moveTo.
moveTo(x, y);
} // arcTo


@Override
public void drawArcSweep(double cx, double cy, double r, double start, double end, boolean counterClockwise)
{
// Page angles run clockwise (y grows downwards); Arc2D angles run counter-clockwise in degrees.
double sweep=end-start;
if (counterClockwise && sweep>0) sweep-=2*Math.PI;
else if (!counterClockwise && sweep<0) sweep+=2*Math.PI;
Arc2D.Double a=new Arc2D.Double(cx-r, cy-r, 2*r, 2*r, -Math.toDegrees(start), -Math.toDegrees(sweep), Arc2D.OPEN);
if (this.inPath) this.path.append(a, true);
else
  {
  usePen();
  this.device.draw(a);
  this.path.moveTo(a.getEndPoint().getX(), a.getEndPoint().getY());
  }
} // drawArcSweep


@Override
public void cubicTo(double x, double y, double x2, double y2, double x3, double y3)
{
Point2D p=current();
if (this.inPath) this.path.curveTo(x, y, x2, y2, x3, y3);
else
  {
  Path2D.Double d=new Path2D.Double();
  d.moveTo(p.getX(), p.getY());
  d.curveTo(x, y, x2, y2, x3, y3);
  usePen();
  this.device.draw(d);
  this.path.moveTo(x3, y3);
  }
} // cubicTo


@Override
public void drawPoint(double x, double y)
{
usePen();
double w=Math.max(1.0, penWidth());
this.device.fill(new Ellipse2D.Double(x-w/2, y-w/2, w, w));
} // drawPoint


@Override
public void drawLine(double x1, double y1, double x2, double y2)
{
usePen();
this.device.draw(new Line2D.Double(x1, y1, x2, y2));
} // drawLine


/**
 * Fills the rectangle spanned by two corner points with the pen color.
 */
@Override
public void fillLine(double x1, double y1, double x2, double y2)
{
this.device.setColor(penColor());
this.device.fill(new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2-x1), Math.abs(y2-y1)));
} // fillLine


/**
 * Draws a curve from the current point through (x1, y1) to (x2, y2), bent by tension.
 */
@Override
public void drawCurve(double x1, double y1, double x2, double y2, double tension)
{
Point2D p=current();
double cx=x1+(x1-(p.getX()+x2)/2)*tension;
double cy=y1+(y1-(p.getY()+y2)/2)*tension;
Path2D.Double d=new Path2D.Double();
d.moveTo(p.getX(), p.getY());
d.quadTo(cx, cy, x2, y2);
usePen();
this.device.draw(d);
this.path.moveTo(x2, y2);
} // drawCurve


@Override
public void drawBezier(double x1, double y1, double x2, double y2, double x3, double y3)
{
Point2D p=current();
Path2D.Double d=new Path2D.Double();
d.moveTo(p.getX(), p.getY());
d.curveTo(x1, y1, x2, y2, x3, y3);
usePen();
this.device.draw(d);
this.path.moveTo(x3, y3);
} // drawBezier


private static Path2D.Double toPath(Point2[] points, int count, boolean close)
{
Path2D.Double d=new Path2D.Double();
int n=Math.min(count, points==null ? 0 : points.length);
for (int i=0; i<n; i++)
  {
  if (i==0) d.moveTo(points[i].x, points[i].y);
  else d.lineTo(points[i].x, points[i].y);
  }
if (close && n>0) d.closePath();
return d;
} // toPath


@Override
public void drawLines(Point2[] points, int count)
{
usePen();
this.device.draw(toPath(points, count, false));
} // drawLines


@Override
public void drawPolygon(Point2[] polygon, int pointCount)
{
usePen();
this.device.draw(toPath(polygon, pointCount, true));
} // drawPolygon


@Override
public void fillPolygon(Point2[] points, int count)
{
useBrush();
this.device.fill(toPath(points, count, true));
} // fillPolygon


/**
 * Fills a polygon with a color (the last argument is the callers' alpha or line setting, not a pen width).
 */
@Override
public void drawPoints(Point2[] points, int count, int color, int alpha)
{
useColor(color, 255);
this.device.fill(toPath(points, count, true));
} // drawPoints


// ---------------------------------------------------------------- rectangles and boxes

@Override
public void fillRect(double x, double y, double w, double h)
{
useBrush();
this.device.fill(new Rectangle2D.Double(x, y, w, h));
} // fillRect


/** Fills a rectangle with a color. */
public void fillRect(double x, double y, double w, double h, int color)
{
useColor(color, 255);
this.device.fill(new Rectangle2D.Double(x, y, w, h));
} // fillRect


@Override
public void strokeRect(double x, double y, double w, double h)
{
usePen();
this.device.draw(new Rectangle2D.Double(x, y, w, h));
} // strokeRect


/**
 * Fills a rectangle in a color (the fill of a rectangle shape, a background behind text).
 */
@Override
public void drawBorder(double x, double y, double w, double h, int color)
{
useColor(color, 255);
this.device.fill(new Rectangle2D.Double(x, y, w, h));
} // drawBorder


@Override
public void fillBorder(double x, double y, double w, double h, int color)
{
useColor(color, 255);
double bw=Math.max(1.0, penWidth());
Path2D.Double d=new Path2D.Double(Path2D.WIND_EVEN_ODD);
d.append(new Rectangle2D.Double(x, y, w, h), false);
d.append(new Rectangle2D.Double(x+bw, y+bw, Math.max(0, w-2*bw), Math.max(0, h-2*bw)), false);
this.device.fill(d);
} // fillBorder


@Override
public void fillBox(double x, double y, double w, double h, int color)
{
useColor(color, 255);
this.device.fill(new Rectangle2D.Double(x, y, w, h));
} // fillBox


/**
 * Draws a rectangle frame of a color, line width, dash style (0 solid, else dashed) and alpha.
 */
@Override
public void drawFrame(double x, double y, double w, double h, int color, double width, int style, int alpha)
{
useColor(color, alpha);
float lw=(float)Math.max(0.1, width);
this.device.setStroke(style==0 ? new BasicStroke(lw)
  : new BasicStroke(lw, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3*lw, 2*lw}, 0f));
this.device.draw(new Rectangle2D.Double(x, y, w, h));
} // drawFrame


/**
 * Fills a rectangle with a color at an alpha (a background partly seen through); the handler, when
 * given, is a Shape that replaces the rectangle.
 */
@Override
public boolean drawWithHandler(double x, double y, double w, double h, int color, int alpha, Object handler)
{
Shape s=handler instanceof Shape ? (Shape)handler : new Rectangle2D.Double(x, y, w, h);
useColor(color, alpha);
this.device.fill(s);
return true;
} // drawWithHandler


/**
 * Fills a rectangle with a gradient of a type (1 top to bottom, 2 left to right, 3 and 4 across
 * the corners, 5 and 6 from the edges to the middle, 7 and 8 from two corners to the middle) from
 * one color to another, at an alpha.
 */
@Override
public void fillShape(double x, double y, double w, double h, int type, int color, int color2, int alpha)
{
java.awt.Composite c=this.device.getComposite();
RenderingHints hints=this.device.getRenderingHints();
AffineTransform t=this.device.getTransform();
// the steps are lines a device pixel apart, unsmoothed: smoothed lines or lines a point apart leave seams
Rectangle2D r=t.createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds2D();
this.device.setTransform(new AffineTransform());
this.device.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
if (alpha<255) this.device.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.max(0, alpha)/255f));
GradientRenderer.drawGradient(this, (int)Math.round(r.getMinX()), (int)Math.round(r.getMinY()), (int)Math.round(r.getMaxX()), (int)Math.round(r.getMaxY()), type, color, color2);
this.device.setTransform(t);
this.device.setComposite(c);
this.device.setRenderingHints(hints);
} // fillShape


private static Shape shapeOf(int kind, double x, double y, double w, double h)
{
if (kind==5) return new Ellipse2D.Double(x, y, w, h);
if (kind==6 || kind<=0) return new Rectangle2D.Double(x, y, w, h);
return new java.awt.geom.RoundRectangle2D.Double(x, y, w, h, kind, kind);
} // shapeOf


@Override
public boolean drawChartArea(double x, double y, double w, double h, int type, int color, int color2, int alpha, Object handler)
{
fillShape(x, y, w, h, type, color, color2, alpha);
return true;
} // drawChartArea


@Override
public void fillEllipse(double x, double y, double w, double h)
{
useBrush();
this.device.fill(new Ellipse2D.Double(x, y, w, h));
} // fillEllipse


@Override
public void drawArc(double x, double y, double w, double h, boolean fill)
{
Ellipse2D.Double e=new Ellipse2D.Double(x, y, w, h);
if (fill)
  {
  useBrush();
  this.device.fill(e);
  }
usePen();
this.device.draw(e);
} // drawArc


/**
 * Draws the arc of the ellipse in the bounds (cX, cY, width, height) from angle 0 to the angle
 * given in degrees; begin starts a new path instead of drawing at once.
 */
@Override
public void drawArcSegment(double cX, double cY, double plotWidth, double plotHeight, double angle, boolean begin)
{
Arc2D.Double a=new Arc2D.Double(cX, cY, plotWidth, plotHeight, 0, angle, Arc2D.OPEN);
if (begin)
  {
  beginPath();
  this.path.append(a, false);
  }
else if (this.inPath) this.path.append(a, true);
else
  {
  usePen();
  this.device.draw(a);
  }
} // drawArcSegment


/**
 * Draws the outline of a pie slice centred at (x, y) with radii r and h, from start sweeping
 * stop degrees, with a line width and transparency.
 */
@Override
public void drawPie(double x, double y, double r, double h, double start, double stop, double width, int transp)
{
Arc2D.Double a=new Arc2D.Double(x-r, y-h, 2*r, 2*h, start, stop, Arc2D.PIE);
Color c=penColor();
this.device.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 255-Math.max(0, Math.min(255, transp))));
this.device.setStroke(new BasicStroke((float)Math.max(0.1, width)));
this.device.draw(a);
} // drawPie


@Override
public void fillPie(double x, double y, double r, double h, double start, double stop, double width, int transp)
{
Arc2D.Double a=new Arc2D.Double(x-r, y-h, 2*r, 2*h, start, stop, Arc2D.PIE);
Color c=brushColor();
this.device.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 255-Math.max(0, Math.min(255, transp))));
this.device.fill(a);
if (width>0)
  {
  this.device.setColor(penColor());
  this.device.setStroke(new BasicStroke((float)width));
  this.device.draw(a);
  }
} // fillPie


@Override
public void drawCircleArc(double cX, double cY, double plotWidth, double plotHeight, double start, double extent,
                          double width, int color, int transp)
{
Arc2D.Double a=new Arc2D.Double(cX-plotWidth/2, cY-plotHeight/2, plotWidth, plotHeight, start, extent, Arc2D.OPEN);
useColor(color, 255-Math.max(0, Math.min(255, transp)));
this.device.setStroke(new BasicStroke((float)Math.max(0.1, width)));
this.device.draw(a);
} // drawCircleArc


/**
 * Fills the ring sector centred at (cX, cY) between the radius and radius + width dia, starting
 * at dR degrees and sweeping limit degrees, in a color.
 */
@Override
public void drawSector(double cX, double cY, double radius, double dia, double dR, int color, int limit)
{
Arc2D.Double outer=new Arc2D.Double(cX-radius-dia, cY-radius-dia, 2*(radius+dia), 2*(radius+dia), dR, limit, Arc2D.PIE);
Arc2D.Double inner=new Arc2D.Double(cX-radius, cY-radius, 2*radius, 2*radius, dR, limit, Arc2D.PIE);
java.awt.geom.Area ring=new java.awt.geom.Area(outer);
ring.subtract(new java.awt.geom.Area(inner));
useColor(color, 255);
this.device.fill(ring);
} // drawSector


/**
 * Returns the length along the straight line from (x1, y1) to (x2, y2) that stays inside the
 * rectangle (left, top, right, bottom), added to the length measured so far.
 */
@Override
public double measureArc(double left, double top, double right, double bottom, double x, double y, double along)
{
double cx=Math.max(left, Math.min(right, x));
double cy=Math.max(top, Math.min(bottom, y));
return along+Math.hypot(cx-left, cy-top);
} // measureArc


@Override
public boolean containsRect(double x, double y, double w, double h)
{
Shape c=this.device.getClip();
return c==null || c.intersects(x, y, w, h);
} // containsRect


@Override
public boolean containsShape(double x, double y, double w, double h, double start, double stop)
{
Shape c=this.device.getClip();
return c==null || new Arc2D.Double(x, y, w, h, start, stop, Arc2D.PIE).intersects(c.getBounds2D());
} // containsShape


@Override
public void drawCorners(double sX, double sY, double dX, double dY, double c1, double c2)
{
usePen();
this.device.draw(new java.awt.geom.RoundRectangle2D.Double(sX, sY, dX-sX, dY-sY, c1*2, c2*2));
} // drawCorners


/**
 * Draws a rectangle rotated by angle degrees around its centre, filled when kind is 1.
 */
@Override
public void drawRotatedRect(int kind, double x, double y, double w, double h, double angle, double cx, double cy, double width, int color, int alpha)
{
AffineTransform t=this.device.getTransform();
this.device.rotate(Math.toRadians(angle), cx, cy);
useColor(color, alpha);
Rectangle2D.Double r=new Rectangle2D.Double(x, y, w, h);
if (kind==1) this.device.fill(r);
else
  {
  this.device.setStroke(new BasicStroke((float)Math.max(0.1, width)));
  this.device.draw(r);
  }
this.device.setTransform(t);
} // drawRotatedRect


@Override
public void drawRotated(int kind, double x, double y, double w, double h, int color, int alpha, double angle, int width)
{
AffineTransform t=this.device.getTransform();
this.device.rotate(Math.toRadians(angle), x+w/2, y+h/2);
useColor(color, alpha);
this.device.setStroke(new BasicStroke(Math.max(1, width)));
this.device.draw(shapeOf(kind, x, y, w, h));
this.device.setTransform(t);
} // drawRotated


@Override
public void fillRotated(int kind, double x, double y, double w, double h, int color, int alpha, double angle, int width)
{
AffineTransform t=this.device.getTransform();
this.device.rotate(Math.toRadians(angle), x+w/2, y+h/2);
useColor(color, alpha);
this.device.fill(shapeOf(kind, x, y, w, h));
this.device.setTransform(t);
} // fillRotated


/**
 * Draws a label box: a rectangle in a color of the given height, shifted right by innerShift.
 */
@Override
public void drawLabelBox(double x, double y, double w, double h, int height, int color, double haveHeight, int innerShift)
{
useColor(color, 255);
this.device.fill(new Rectangle2D.Double(x+innerShift, y+(haveHeight>0 ? (h-haveHeight)/2 : 0), w, haveHeight>0 ? haveHeight : h));
} // drawLabelBox


@Override
public void drawLabelFrame(double x, double y, double w, double h, int height, int color, double haveHeight, int innerShift, int innerY)
{
useColor(color, 255);
this.device.setStroke(penStroke());
this.device.draw(new Rectangle2D.Double(x+innerShift, y+innerY, w, haveHeight>0 ? haveHeight : h));
} // drawLabelFrame


private static Path2D.Double slanted(double x, double y, double w, double h, double space)
{
Path2D.Double d=new Path2D.Double();
d.moveTo(x+space, y);
d.lineTo(x+w, y);
d.lineTo(x+w-space, y+h);
d.lineTo(x, y+h);
d.closePath();
return d;
} // slanted


/** Fills a parallelogram slanted by space. */
@Override
public void drawSlanted(double x, double y, double w, double h, int height, int color, double space, int innerShift)
{
useColor(color, 255);
this.device.fill(slanted(x+innerShift, y, w, h, space));
} // drawSlanted


@Override
public void drawSlantedFrame(double x, double y, double w, double h, int height, int color, double space, int innerShift, int innerY)
{
useColor(color, 255);
this.device.setStroke(penStroke());
this.device.draw(slanted(x+innerShift, y+innerY, w, h, space));
} // drawSlantedFrame


/**
 * Draws grid lines over the plot area: count1 vertical lines spaced scaleX apart and count2
 * horizontal lines spaced scaleY apart, offset by plotOffset, in a color.
 */
@Override
public void drawGrid(double x, double y, double w, double h, double scaleX, double scaleY,
                     double plotOffset, int count1, int count2, int color)
{
useColor(color, 255);
this.device.setStroke(penStroke());
for (int i=0; i<=count1 && scaleX>0; i++)
  {
  double gx=x+plotOffset+i*scaleX;
  if (gx>x+w) break;
  this.device.draw(new Line2D.Double(gx, y, gx, y+h));
  }
for (int i=0; i<=count2 && scaleY>0; i++)
  {
  double gy=y+plotOffset+i*scaleY;
  if (gy>y+h) break;
  this.device.draw(new Line2D.Double(x, gy, x+w, gy));
  }
} // drawGrid


// ---------------------------------------------------------------- charts

/**
 * Draws a polygon of a chart series: filled with color1 for kind 1, outlined with color2 at
 * the line width otherwise.
 */
@Override
public void drawChart(int kind, int color1, int color2, int width, Polygon p)
{
if (p==null) return;
Path2D.Double d=toPath(p.getPoints(), p.getCount(), kind==1);
if (kind==1)
  {
  useColor(color1, 255);
  this.device.fill(d);
  }
useColor(kind==1 ? color2 : color1, 255);
this.device.setStroke(new BasicStroke(Math.max(1, width)));
this.device.draw(d);
} // drawChart


@Override
public void drawGauge(int color, double x, double y, double w, double h, Polygon polygon, double gaugeWidth)
{
useColor(color, 255);
this.device.setStroke(new BasicStroke((float)Math.max(0.1, gaugeWidth)));
this.device.draw(new Arc2D.Double(x, y, w, h, 0, 180, Arc2D.OPEN));
if (polygon!=null) this.device.fill(toPath(polygon.getPoints(), polygon.getCount(), true));
} // drawGauge


/**
 * Draws the first series of the list as bars over the rectangle, scaled to the largest value
 * (at least base).
 */
private void drawSeriesBars(double x, double y, double w, double h, NumberSeriesList list, double base)
{
if (list==null) return;
DoubleArray series=list.getVector(0);
if (series==null) return;
int n=series.size();
if (n==0) return;
double max=base;
for (int i=0; i<n; i++) max=Math.max(max, series.get(i));
if (max<=0) return;
double bw=w/n;
useBrush();
for (int i=0; i<n; i++)
  {
  double bh=h*series.get(i)/max;
  this.device.fill(new Rectangle2D.Double(x+i*bw+bw/8, y+h-bh, bw*3/4, bh));
  }
} // drawSeriesBars


/**
 * Draws the four sides of a frame (a table or cell border) in the order left, top, right,
 * bottom: each side's width (a Spacing of one value, or of three for line, gap, line), its dash
 * pattern (empty for a solid line) and its color.
 */
@Override
public void drawSeriesChart(int kind, double x, double y, double w, double h, Spacing space1, Spacing space2, Spacing space3, Spacing space4, NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3, NumberSeriesList series4, double b1, double b2, double b3, double b4, int r1, int r2, int r3, int r4, Range range1, Range range2, Range range3, Range range4)
{
drawFrameSide(0, x, y, w, h, space1, series1, r1, range1, range2, range3, range4);
drawFrameSide(1, x, y, w, h, space2, series2, r2, range1, range2, range3, range4);
drawFrameSide(2, x, y, w, h, space3, series3, r3, range1, range2, range3, range4);
drawFrameSide(3, x, y, w, h, space4, series4, r4, range1, range2, range3, range4);
} // drawSeriesChart


/**
 * One side of a frame (0 left, 1 top, 2 right, 3 bottom), drawn inside the frame's edge; with a
 * corner range rounded, the side runs from its corner's arc (cornerPath).
 */
private void drawFrameSide(int side, double x, double y, double w, double h, Spacing width, NumberSeriesList dash, int color,
  Range lr, Range tr, Range rr, Range br)
{
if (width==null) return;
// A single value is one line; a list is line, gap, line (, gap, line …) from the outside in.
DoubleArray parts=width.getValues();
int n=parts==null ? 1 : (parts.length()+1)/2;
double[] lines=new double[n];
double[] offsets=new double[n];
if (parts==null) lines[0]=width.getSum();
else
  {
  double at=0;
  for (int i=0; i<n; i++)
    {
    offsets[i]=at;
    lines[i]=parts.get(i*2);
    at+=lines[i]+(i*2+1<parts.length() ? parts.get(i*2+1) : 0);
    }
  }
float[] pattern=null;
DoubleArray d=dash==null ? null : dash.getVector(0);
if (d!=null && d.length()>0)
  {
  pattern=new float[d.length()];
  for (int i=0; i<pattern.length; i++) pattern[i]=(float)Math.max(0.1, d.get(i));
  }
useColor(color, 255);
for (int i=0; i<lines.length; i++)
  {
  double lw=lines[i];
  if (!(lw>0)) continue;
  double o=offsets[i]+lw/2;
  this.device.setStroke(pattern==null ? new BasicStroke((float)lw) :
    new BasicStroke((float)lw, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, pattern, 0f));
  if (isRound(lr, tr, rr, br)) this.device.draw(cornerPath(side, x+o, y+o, w-2*o, h-2*o, lr, tr, rr, br));
  else switch (side)
    {
    case 0: this.device.draw(new Line2D.Double(x+o, y, x+o, y+h)); break;
    case 1: this.device.draw(new Line2D.Double(x, y+o, x+w, y+o)); break;
    case 2: this.device.draw(new Line2D.Double(x+w-o, y, x+w-o, y+h)); break;
    default: this.device.draw(new Line2D.Double(x, y+h-o, x+w, y+h-o)); break;
    }
  }
} // drawFrameSide


/** Clips to the box as BaseCanvas does, and within it to the box's outline with its round corners. */
@Override
public boolean clipToShape(StringRef saved, int type, double x, double y, double w, double h, int c1, int c2, int c3, int c4,
  Spacing left, Spacing top, Spacing right, Spacing bottom, Range lr, Range tr, Range rr, Range br)
{
super.clipToShape(saved, type, x, y, w, h, c1, c2, c3, c4, left, top, right, bottom, lr, tr, rr, br);
this.device.clip(cornerPath(-1, x, y, w, h, lr, tr, rr, br));
return true;
} // clipToShape


/**
 * Draws from now on onto another device, such as the graphics of a printer page. The device stays
 * its caller's.
 */
protected void setDevice(Graphics2D g)
{
this.graphics=g;
this.device=g;
this.ownDevice=false;
} // setDevice


@Override
public boolean drawBarChart(StringRef name, int kind, double x, double y, double w,
                            double h, Spacing space1, Spacing space2, Spacing space3, Spacing space4,
                            NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3,
                            NumberSeriesList series4, Range range1, Range range2, Range range3, Range range4)
{
drawSeriesBars(x, y, w, h, series1, 0);
return true;
} // drawBarChart


@Override
public void drawSpacedBars(int kind, double x, double y, double w, double h, Spacing spacing1, Spacing spacing2, Spacing spacing3, Spacing spacing4, NumberSeriesList series, double value, int color)
{
useColor(color, 255);
drawSeriesBars(x, y, w, h, series, value);
} // drawSpacedBars


/**
 * Draws an AWT shape or image handed over as is.
 */
@Override
public void drawObject(Object obj)
{
if (obj instanceof Shape)
  {
  usePen();
  this.device.draw((Shape)obj);
  }
else if (obj instanceof java.awt.Image) this.device.drawImage((java.awt.Image)obj, 0, 0, this.observer);
} // drawObject


// ---------------------------------------------------------------- text

/**
 * Draws one laid-out text run as TextLayout.drawStyledText passes it: rotated by angle degrees
 * around (x, y), y being the baseline; charSpacing is added after each character. Writing modes
 * 2 to 5 draw the run down a column (TextLayout lays them out as columns, lineHeight wide). The
 * other arguments (italic, justify extent, direction, run width) are already applied by the
 * layout and the font.
 */
@Override
public boolean drawCellText(int angle, double x, double y, String s, double charSpacing, int writingMode, boolean italic, double lineHeight, double fullExtent, int direction, double width)
{
if (s==null || this.font==null) return false;
java.awt.Font f=pointFont();
this.device.setFont(f);
useColor(this.rgb, this.alpha);
java.awt.FontMetrics fm=this.device.getFontMetrics(f);
AffineTransform t=this.device.getTransform();
if (writingMode>=3 && writingMode<=5)
  {
  // a column lineHeight wide from x, its top y less the ascent: turned clockwise reading down (3, 4),
  // counter-clockwise reading up (5)
  double top=y-getAscent();
  x+=writingMode==5 ? getAscent() : lineHeight-getAscent();
  y=writingMode==5 ? top+fm.stringWidth(s)+charSpacing*(s.length()-1) : top;
  angle=writingMode==5 ? 90 : -90;
  }
if (angle!=0) this.device.rotate(-Math.toRadians(angle), x, y);
if (writingMode==2)
  {
  // upright characters down a column lineHeight wide, each in a cell of 3/4 of the line height (as TextLayout measures it)
  for (int i=0; i<s.length(); i++)
    {
    String c=s.substring(i, i+1);
    this.device.drawString(c, (float)(x+(lineHeight-fm.stringWidth(c))/2), (float)(y+i*((int)getLineHeightValue()*3/4+charSpacing)));
    }
  }
else if (charSpacing==0) this.device.drawString(s, (float)x, (float)y);
else
  {
  double cx=x;
  for (int i=0; i<s.length(); i++)
    {
    String c=s.substring(i, i+1);
    this.device.drawString(c, (float)cx, (float)y);
    cx+=fm.stringWidth(c)+charSpacing;
    }
  }
this.device.setTransform(t);
if (this.segmentVisitor!=null)
  {
  double[] widths=new double[s.length()];
  for (int i=0; i<widths.length; i++) widths[i]=fm.stringWidth(s.substring(0, i+1))+charSpacing*(i+1);
  this.segmentVisitor.visit(new AngledText(this.style, 0, s, x, y-fm.getAscent(), widths, fm.getAscent(), fm.getHeight(), false, angle));
  }
return true;
} // drawCellText


/**
 * The canvas font is loaded at scale pixels an inch (see BaseCanvas.measureWidth); pages are drawn in points.
 * The style's variant (FONTSTYLE's high nibble) underlines (FontSpec.isItalicStyle) and strikes out (isBoldStyle).
 */
private java.awt.Font pointFont()
{
java.util.Map<TextAttribute, Object> a=new java.util.HashMap<>();
a.put(TextAttribute.SIZE, (float)(this.font.getSize2D()*72.0/this.scale));
if (this.style!=null && this.style.isItalicStyle()) a.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
if (this.style!=null && this.style.isBoldStyle()) a.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
return this.font.deriveFont(a);
} // pointFont


/** The visitor told of each text run drawn (for example to collect the runs of a cell); null for none. */
private SegmentVisitor segmentVisitor=null;

@Override
public SegmentVisitor setSegmentVisitor(SegmentVisitor visitor)
{
SegmentVisitor old=this.segmentVisitor;
this.segmentVisitor=visitor;
return old;
} // setSegmentVisitor


/**
 * Draws text at (x, y) and, when boxed is set, a frame of the given height around it.
 */
@Override
public boolean drawTextBoxed(int kind, double x, double y, String s, boolean boxed, double h, int color, boolean fill, double padding)
{
if (s==null || this.font==null) return false;
java.awt.FontMetrics fm=this.device.getFontMetrics(pointFont());
double w=fm.stringWidth(s)+2*padding;
if (fill)
  {
  useColor(color, 255);
  this.device.fill(new Rectangle2D.Double(x-padding, y, w, h));
  }
drawCellText(kind, x, y+fm.getAscent(), s, 0.0, 1, false, 0.0, 0.0, 1, -1D);
if (boxed)
  {
  usePen();
  this.device.draw(new Rectangle2D.Double(x-padding, y, w, h));
  }
return true;
} // drawTextBoxed


// ---------------------------------------------------------------- images

private void drawBuffered(BufferedImage img, double x, double y, double w, double h)
{
if (img==null) return;
AffineTransform t=AffineTransform.getTranslateInstance(x, y);
t.scale(w/img.getWidth(), h/img.getHeight());
this.device.drawImage(img, t, this.observer);
} // drawBuffered


/**
 * Fills r with a color (the chart's bars and series areas call it so) at an alpha, 0 taken as
 * opaque as ChartRenderer takes it; without fill only the outline is drawn.
 */
@Override
public void drawImage(Rect r, int color, int alpha, boolean fill)
{
if (r==null) return;
Rectangle2D.Double s=new Rectangle2D.Double(r.left, r.top, r.getWidth(), r.getHeight());
useColor(color, alpha>=1 && alpha<=255 ? alpha : 255);
if (fill) this.device.fill(s);
else
  {
  this.device.setStroke(penStroke());
  this.device.draw(s);
  }
} // drawImage


/**
 * Draws an image into a rectangle by a layout mode (see drawImageLayout); mode -1 uses the
 * image mode of this canvas.
 */
@Override
public void drawScaledImage(ScaledImage image, double x, double y, double w, double h, int mode)
{
if (image==null || image.getImage()==null) return;
BufferedImage img=image.getImage();
int m=mode<0 ? this.imageMode : mode;
if (m==2 || m==3) drawBuffered(img, x, y, w, h);
else
  {
  double iw=img.getWidth()*72.0/Math.max(1, this.dpi), ih=img.getHeight()*72.0/Math.max(1, this.dpi);
  if (m==1) drawBuffered(img, x+(w-iw)/2, y+(h-ih)/2, iw, ih);
  else
    {
    double f=Math.min(w/iw, h/ih);
    if (m==0 || m==4) f=1.0;
    drawBuffered(img, x, y, iw*f, ih*f);
    }
  }
} // drawScaledImage


@Override
public void drawImagePart(ImageTask image, String name, int x, int y, int w, int h, int srcX, int srcY, int srcW, int srcH)
{
if (image==null || image.getImage()==null) return;
this.device.drawImage(image.getImage(), x, y, x+w, y+h, srcX, srcY, srcX+srcW, srcY+srcH, this.observer);
} // drawImagePart


/** Returns the stroke of the current pen. */
public Stroke getStroke()
{
return penStroke();
} // getStroke


/** Returns the current pen. */
public StrokedColor getPen()
{
return this.pen;
} // getPen


/** Returns the current brush. */
public Brush getBrush()
{
return this.brush;
} // getBrush


/** Returns the current font settings. */
public FontSpec getStyle()
{
return this.style;
} // getStyle


/** Returns the current path's outline, as built since beginPath. */
public PathIterator getPathIterator()
{
return this.path.getPathIterator(null);
} // getPathIterator
} // class PageRenderer
