package oz.export.pdf;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A Java2D graphics context that draws into the current page of a PdfCanvas as vector content:
 * shapes become PDF paths, text becomes PDF text in the matching PDF font, pictures become image
 * objects (each picture written once). User space is in points from the page's top left corner.
 * Graphics made by create() share the page; each brings its own clip, colour, stroke and
 * transform into the content stream when it draws.
 */
public class PdfGraphics2D extends Graphics2D {

    /** What the content stream is set to now, shared by the graphics of one canvas. */
    static final class Emitted {
        Shape clip;
        boolean clipSet;
        int fill = -1, stroke = -1;
        int fillAlpha = 255, strokeAlpha = 255;
        double lineWidth = -1;
        int cap = -1, join = -1;
        float miter = -1;
        String dash = "";
        final IdentityHashMap<Image, Integer> images = new IdentityHashMap<Image, Integer>();
        final BufferedImage scratch = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        final Graphics2D metrics = scratch.createGraphics();

        void reset() {
            clip = null;
            clipSet = false;
            fill = stroke = -1;
            fillAlpha = strokeAlpha = 255;
            lineWidth = -1;
            cap = join = -1;
            miter = -1;
            dash = "";
        }
    }

    private final PdfCanvas canvas;
    private final Emitted emitted;
    private AffineTransform transform = new AffineTransform();
    private Color color = Color.BLACK;
    private Paint paint = Color.BLACK;
    private Color background = Color.WHITE;
    private Stroke stroke = new BasicStroke(1f);
    private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private Composite composite = AlphaComposite.SrcOver;
    /** The clip in device space, or null. */
    private Shape clip;
    private final RenderingHints hints = new RenderingHints(null);

    public PdfGraphics2D(PdfCanvas canvas) {
        this.canvas = canvas;
        this.emitted = new Emitted();
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    private PdfGraphics2D(PdfGraphics2D src) {
        this.canvas = src.canvas;
        this.emitted = src.emitted;
        this.transform = new AffineTransform(src.transform);
        this.color = src.color;
        this.paint = src.paint;
        this.background = src.background;
        this.stroke = src.stroke;
        this.font = src.font;
        this.composite = src.composite;
        this.clip = src.clip;
        this.hints.putAll(src.hints);
    }

    /** Restores the page's base state before the page ends, so the stream's q and Q match. */
    public void pageEnding() {
        if (emitted.clipSet && canvas.getPage() != null) {
            canvas.getPage().restoreState();
        }
        emitted.reset();
    }

    /** A new page starts with nothing set. */
    public void pageStarted() {
        emitted.reset();
    }

    public PdfCanvas getCanvas() {
        return canvas;
    }

    // ---- bringing the state into the content stream ----

    private double alphaFactor() {
        if (composite instanceof AlphaComposite) {
            return ((AlphaComposite) composite).getAlpha();
        }
        return 1.0;
    }

    private Color paintColor() {
        if (paint instanceof Color) {
            return (Color) paint;
        }
        if (paint instanceof GradientPaint) {
            Color a = ((GradientPaint) paint).getColor1(), b = ((GradientPaint) paint).getColor2();
            return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2,
                    (a.getAlpha() + b.getAlpha()) / 2);
        }
        return color;
    }

    private void syncClip() {
        AnnotSink page = canvas.getPage();
        boolean same = emitted.clipSet ? (clip != null && clip.equals(emitted.clip)) || clip == emitted.clip : clip == null;
        if (same) {
            return;
        }
        if (emitted.clipSet) {
            // back to the page's base state, then the new clip
            page.restoreState();
            page.saveState();
            emitted.reset();
        } else {
            page.saveState();
        }
        emitted.clipSet = true;
        emitted.clip = clip;
        if (clip != null) {
            emitPath(clip, null);
            PathIterator it = clip.getPathIterator(null);
            page.writeRaw(it.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "W* n" : "W n");
        }
    }

    private void syncFill() {
        syncClip();
        AnnotSink page = canvas.getPage();
        Color c = paintColor();
        int rgb = c.getRGB() & 0xffffff;
        if (emitted.fill != rgb) {
            page.setFillColor(c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0);
            emitted.fill = rgb;
        }
        syncAlpha((int) Math.round(c.getAlpha() * alphaFactor()), emitted.strokeAlpha);
    }

    private void syncStroke(BasicStroke bs) {
        syncClip();
        AnnotSink page = canvas.getPage();
        Color c = paintColor();
        int rgb = c.getRGB() & 0xffffff;
        if (emitted.stroke != rgb) {
            page.setStrokeColor(c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0);
            emitted.stroke = rgb;
        }
        syncAlpha(emitted.fillAlpha, (int) Math.round(c.getAlpha() * alphaFactor()));
        double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
        double width = bs.getLineWidth() * scale;
        if (width != emitted.lineWidth) {
            page.setLineWidth(width);
            emitted.lineWidth = width;
        }
        int cap = bs.getEndCap() == BasicStroke.CAP_BUTT ? 0 : bs.getEndCap() == BasicStroke.CAP_ROUND ? 1 : 2;
        if (cap != emitted.cap) {
            page.setLineCap(cap);
            emitted.cap = cap;
        }
        int join = bs.getLineJoin() == BasicStroke.JOIN_MITER ? 0 : bs.getLineJoin() == BasicStroke.JOIN_ROUND ? 1 : 2;
        if (join != emitted.join) {
            page.setLineJoin(join);
            emitted.join = join;
        }
        if (bs.getMiterLimit() != emitted.miter) {
            page.setMiterLimit(Math.max(1, bs.getMiterLimit()));
            emitted.miter = bs.getMiterLimit();
        }
        float[] d = bs.getDashArray();
        StringBuilder key = new StringBuilder();
        double[] pattern = null;
        if (d != null && d.length > 0) {
            pattern = new double[d.length];
            for (int i = 0; i < d.length; i++) {
                pattern[i] = d[i] * scale;
                key.append(pattern[i]).append(' ');
            }
            key.append(bs.getDashPhase() * scale);
        }
        if (!key.toString().equals(emitted.dash)) {
            page.setDash(pattern, bs.getDashPhase() * scale);
            emitted.dash = key.toString();
        }
    }

    private void syncAlpha(int fillAlpha, int strokeAlpha) {
        fillAlpha = Math.max(0, Math.min(255, fillAlpha));
        strokeAlpha = Math.max(0, Math.min(255, strokeAlpha));
        if (fillAlpha != emitted.fillAlpha || strokeAlpha != emitted.strokeAlpha) {
            canvas.getPage().setAlpha(fillAlpha / 255.0, strokeAlpha / 255.0);
            emitted.fillAlpha = fillAlpha;
            emitted.strokeAlpha = strokeAlpha;
        }
    }

    /** Writes the shape as a path, through the transform (null: already in device space). */
    private void emitPath(Shape s, AffineTransform at) {
        AnnotSink page = canvas.getPage();
        PathIterator it = s.getPathIterator(at);
        double[] c = new double[6];
        double lx = 0, ly = 0;
        while (!it.isDone()) {
            switch (it.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                page.moveTo(c[0], c[1]);
                lx = c[0];
                ly = c[1];
                break;
            case PathIterator.SEG_LINETO:
                page.lineTo(c[0], c[1]);
                lx = c[0];
                ly = c[1];
                break;
            case PathIterator.SEG_QUADTO:
                page.curveTo(lx + 2.0 / 3 * (c[0] - lx), ly + 2.0 / 3 * (c[1] - ly), c[2] + 2.0 / 3 * (c[0] - c[2]),
                        c[3] + 2.0 / 3 * (c[1] - c[3]), c[2], c[3]);
                lx = c[2];
                ly = c[3];
                break;
            case PathIterator.SEG_CUBICTO:
                page.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                lx = c[4];
                ly = c[5];
                break;
            case PathIterator.SEG_CLOSE:
                page.closePath();
                break;
            }
            it.next();
        }
    }

    // ---- drawing ----

    @Override
    public void fill(Shape s) {
        if (canvas.getPage() == null || s == null) {
            return;
        }
        syncFill();
        emitPath(s, transform);
        PathIterator it = s.getPathIterator(null);
        if (it.getWindingRule() == PathIterator.WIND_EVEN_ODD) {
            canvas.getPage().fillEvenOdd();
        } else {
            canvas.getPage().fill();
        }
    }

    @Override
    public void draw(Shape s) {
        if (canvas.getPage() == null || s == null) {
            return;
        }
        boolean uniform = Math.abs(Math.abs(transform.getScaleX()) - Math.abs(transform.getScaleY())) < 1e-6
                && Math.abs(transform.getShearX() + transform.getShearY()) < 1e-6;
        if (stroke instanceof BasicStroke && uniform) {
            syncStroke((BasicStroke) stroke);
            emitPath(s, transform);
            canvas.getPage().stroke();
        } else {
            fill(stroke.createStrokedShape(s));
        }
    }

    @Override
    public void drawString(String str, float x, float y) {
        if (canvas.getPage() == null || str == null || str.length() == 0) {
            return;
        }
        syncFill();
        Point2D p = transform.transform(new Point2D.Double(x, y), null);
        double sx = Math.hypot(transform.getScaleX(), transform.getShearY());
        double sy = Math.hypot(transform.getShearX(), transform.getScaleY());
        double angle = -Math.toDegrees(Math.atan2(transform.getShearY(), transform.getScaleX()));
        double size = font.getSize2D() * sy;
        canvas.setFont(font.getFamily(), size, font.isBold(), font.isItalic());
        int scaleX = (int) Math.round(sy > 0 ? 100 * sx / sy : 100);
        canvas.setTextScale(scaleX);
        canvas.drawString(p.getX(), p.getY(), angle, -1, str);
        canvas.setTextScale(100);
        Map<TextAttribute, ?> attrs = font.getAttributes();
        boolean underline = TextAttribute.UNDERLINE_ON.equals(attrs.get(TextAttribute.UNDERLINE));
        boolean strike = TextAttribute.STRIKETHROUGH_ON.equals(attrs.get(TextAttribute.STRIKETHROUGH));
        if (underline || strike) {
            double w = getFontMetrics(font).getStringBounds(str, this).getWidth();
            Stroke saved = stroke;
            stroke = new BasicStroke(Math.max(0.5f, font.getSize2D() / 16f));
            if (underline) {
                draw(new Line2D.Double(x, y + font.getSize2D() * 0.12, x + w, y + font.getSize2D() * 0.12));
            }
            if (strike) {
                draw(new Line2D.Double(x, y - font.getSize2D() * 0.3, x + w, y - font.getSize2D() * 0.3));
            }
            stroke = saved;
        }
    }

    @Override
    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        StringBuilder sb = new StringBuilder();
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
            sb.append(c);
        }
        drawString(sb.toString(), x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        fill(g.getOutline(x, y));
    }

    // ---- images ----

    private static BufferedImage toBuffered(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        int w = img.getWidth(null), h = img.getHeight(null);
        if (w <= 0 || h <= 0) {
            return null;
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Draws the picture into the user-space box x, y, w, h. */
    private boolean placeImage(Image img, double x, double y, double w, double h) {
        if (canvas.getPage() == null || img == null) {
            return true;
        }
        BufferedImage bi = toBuffered(img);
        if (bi == null) {
            return false;
        }
        syncClip();
        syncAlpha((int) Math.round(255 * alphaFactor()), (int) Math.round(255 * alphaFactor()));
        Integer id = emitted.images.get(img);
        if (id == null) {
            id = canvas.placeImage(bi, 0, 0, 0, 0, 1, 0, 0);
            emitted.images.put(img, id);
        }
        if (id < 0) {
            return true;
        }
        Point2D p0 = transform.transform(new Point2D.Double(x, y), null);
        Point2D px = transform.deltaTransform(new Point2D.Double(w, 0), null);
        Point2D py = transform.deltaTransform(new Point2D.Double(0, h), null);
        double dw = Math.hypot(px.getX(), px.getY());
        double dh = Math.hypot(py.getX(), py.getY());
        double angle = -Math.toDegrees(Math.atan2(px.getY(), px.getX()));
        canvas.placeData(id, 0, p0.getX(), p0.getY(), dw, dh, angle);
        return true;
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        if (img == null) {
            return true;
        }
        AffineTransform saved = transform;
        transform = new AffineTransform(transform);
        if (xform != null) {
            transform.concatenate(xform);
        }
        boolean r = placeImage(img, 0, 0, img.getWidth(obs), img.getHeight(obs));
        transform = saved;
        return r;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        BufferedImage result = op != null ? op.filter(img, null) : img;
        placeImage(result, x, y, result.getWidth(), result.getHeight());
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage bi;
        if (img instanceof BufferedImage) {
            bi = (BufferedImage) img;
        } else {
            bi = new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
        }
        drawImage(bi, xform, null);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return img == null || placeImage(img, x, y, img.getWidth(observer), img.getHeight(observer));
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return placeImage(img, x, y, width, height);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return img == null || drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if (bgcolor != null) {
            Paint saved = paint;
            setPaint(bgcolor);
            fill(new Rectangle2D.Double(x, y, width, height));
            setPaint(saved);
        }
        return placeImage(img, x, y, width, height);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        BufferedImage bi = img == null ? null : toBuffered(img);
        if (bi == null) {
            return true;
        }
        int x = Math.max(0, Math.min(sx1, sx2)), y = Math.max(0, Math.min(sy1, sy2));
        int w = Math.min(bi.getWidth() - x, Math.abs(sx2 - sx1)), h = Math.min(bi.getHeight() - y, Math.abs(sy2 - sy1));
        if (w <= 0 || h <= 0) {
            return true;
        }
        BufferedImage part = bi.getSubimage(x, y, w, h);
        return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bgcolor, observer);
    }

    // ---- shapes through the primitives ----

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        draw(new Line2D.Double(x1, y1, x2, y2));
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        fill(new Rectangle2D.Double(x, y, width, height));
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        Paint saved = paint;
        setPaint(background);
        fillRect(x, y, width, height);
        setPaint(saved);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new Ellipse2D.Double(x, y, width, height));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new Ellipse2D.Double(x, y, width, height));
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    private static Path2D poly(int[] xs, int[] ys, int n, boolean close) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                p.moveTo(xs[i], ys[i]);
            } else {
                p.lineTo(xs[i], ys[i]);
            }
        }
        if (close && n > 0) {
            p.closePath();
        }
        return p;
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        draw(poly(xPoints, yPoints, nPoints, false));
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        draw(poly(xPoints, yPoints, nPoints, true));
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(poly(xPoints, yPoints, nPoints, true));
    }

    /** Pixels already on a page cannot be copied in a PDF; nothing is drawn. */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        Shape shape = onStroke ? stroke.createStrokedShape(s) : s;
        return transform.createTransformedShape(shape).intersects(rect);
    }

    // ---- state ----

    @Override
    public Graphics create() {
        return new PdfGraphics2D(this);
    }

    @Override
    public void dispose() {
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return emitted.metrics.getDeviceConfiguration();
    }

    @Override
    public void setComposite(Composite comp) {
        composite = comp;
    }

    @Override
    public Composite getComposite() {
        return composite;
    }

    @Override
    public void setPaint(Paint paint) {
        if (paint == null) {
            return;
        }
        this.paint = paint;
        if (paint instanceof Color) {
            color = (Color) paint;
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setStroke(Stroke s) {
        stroke = s;
    }

    @Override
    public Stroke getStroke() {
        return stroke;
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        hints.put(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    @Override
    public void setRenderingHints(Map<?, ?> map) {
        hints.clear();
        hints.putAll(map);
    }

    @Override
    public void addRenderingHints(Map<?, ?> map) {
        hints.putAll(map);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return (RenderingHints) hints.clone();
    }

    @Override
    public void translate(int x, int y) {
        transform.translate(x, y);
    }

    @Override
    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        transform.rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
    }

    @Override
    public void setTransform(AffineTransform tx) {
        transform = new AffineTransform(tx);
    }

    @Override
    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    @Override
    public void setBackground(Color color) {
        background = color;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    @Override
    public void setPaintMode() {
        composite = AlphaComposite.SrcOver;
    }

    /** Exclusive-or drawing has no PDF counterpart; drawing goes on in the current colour. */
    @Override
    public void setXORMode(Color c1) {
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return emitted.metrics.getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return new FontRenderContext(null, true, true);
    }

    // ---- clip ----

    @Override
    public void clip(Shape s) {
        if (s == null) {
            clip = null;
            return;
        }
        Shape device = transform.createTransformedShape(s);
        if (clip == null) {
            clip = device;
        } else {
            Area a = new Area(clip);
            a.intersect(new Area(device));
            clip = a;
        }
    }

    @Override
    public void setClip(Shape s) {
        clip = s == null ? null : transform.createTransformedShape(s);
    }

    @Override
    public Shape getClip() {
        if (clip == null) {
            return null;
        }
        try {
            return transform.createInverse().createTransformedShape(clip);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    @Override
    public Rectangle getClipBounds() {
        Shape c = getClip();
        return c == null ? null : c.getBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }
}
