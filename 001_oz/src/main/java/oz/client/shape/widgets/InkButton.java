/*
 * A signature-pad button placed on a page canvas. It records left-button drags as timed strokes
 * and draws each segment live. When a repaint or a focus loss happens, it folds the pending
 * strokes into a vector buffer and encodes that buffer back into the shape's label text. The mouse
 * handlers append points to the parallel lists strokes and strokeTimes, and a one-shot idle timer
 * is scheduled on release. commitStroke serializes those lists through serializeStrokes and pushes
 * the result with shape.updateText. paint redraws the stored image or raster overlay plus any
 * pending strokes. Two edge-to-edge swipes clear the pad, and non-editable instances just fire the
 * shape's click action.
 */
package oz.client.shape.widgets;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

import app.core.Bounds;
import app.core.FloatArray;
import app.core.IntPoint;
import app.core.MutableBoolean;
import app.core.ObjectList;
import app.core.OZ;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.ImageTask;
import oz.client.Point2;
import oz.client.canvas.PageRenderer;
import app.client.shape.ImageShape;
import app.client.shape.StrokedPathRenderer;
import oz.b.writer.BufferCommand;
import oz.b.writer.GraphicsState;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.form.ViewerUtil;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;

/**
 * The button listens to its own action, focus, mouse and motion events, so all ink state lives in
 * the fields below and is only touched on the Swing event thread.
 */
public class InkButton extends JButton implements java.awt.event.ActionListener, ComponentListener, FocusListener, MouseInputListener, Interactive {
  ImageShape shape;
  PageView viewer;
  public boolean editable = true;
  /**
   * Time in milliseconds of the last text update, press or onDragged notification; mouseDragged
   * compares against it to throttle onDragged.
   */
  private long lastTime = 0;
  private int lineWidth = 0;
  public BufferCommand image;
  public ImageTask overlay;
  /**
   * 1 while the left button is down on an editable pad, 0 after release, -1 after a commit or a
   * component hide/move; drags are ignored while it is negative.
   */
  public int drawState = 0;
  /**
   * Swipe gesture progress: -1 means no swipe in progress, 0 means a candidate first swipe, and 1
   * means one full swipe has been completed; reaching 2 clears the pad.
   */
  private int swipeState = 0;
  /**
   * Largest y, in unscaled units, of the previous swipe stroke; the next swipe must start below
   * it.
   */
  private double maxY = 0;
  private boolean dirty;
  /**
   * Each element is a LinkedList of Point2 in unscaled units, that is the mouse position divided
   * by the view scale.
   */
  private LinkedList strokes = new LinkedList();
  /**
   * Parallel to strokes: one LinkedList of Long millisecond timestamps per stroke, with one
   * timestamp per point, so both lists must always be appended and reset together.
   */
  private LinkedList strokeTimes = new LinkedList();

  public InkButton(ImageShape imageShape, PageView pageView, Bounds bounds) {
    shape = imageShape;
    viewer = pageView;
    // Mode 5 makes the pad read-only, which also selects the plain cursor below and the
    // button-like paint path.
    if (shape.resolveMode(shape.document.getPageCountRaw()) == 5)
      editable = false;
    addActionListener(this);
    addFocusListener(this);
    // This listener is registered before this object's own mouse listener, so it is notified of
    // each event first.
    addMouseListener(new ContextMenuMouseListener(pageView, this, imageShape));
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseListener(new InkButtonHoverListener(this));
    setText(shape.getFontFamily());
    setBounds(new java.awt.Rectangle(bounds.left, bounds.top, bounds.width(), bounds.height()));
    setVerticalAlignment(verticalAlignment());
    setHorizontalAlignment(horizontalAlignment());
    setForeground(new java.awt.Color(shape.getFontColor()));
    updateStyle();
    setVisible(true);
    // loadImage fills image or overlay from the label text, so it must run after the shape
    // reference is set.
    loadImage();
    Cursor cursor = null;
    if (editable)
      cursor = ViewerUtil.loadCursor("_signpen.gif", viewer.canvas);
    if (cursor != null)
      setCursor(cursor);
    else
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Index 0 puts the button first in the canvas's child order, which Swing paints last, so it
    // lies above other children.
    viewer.canvas.add(this, 0);
    dirty = false;
  }
  public void setText(String text) {
    // Label text is routed through ShapeButton.toHtml so the shape's font settings reach the Swing
    // label.
    super.setText(ShapeButton.toHtml(text, shape));
  }
  public ImageShape getShape() {
    return shape;
  }
  public boolean contains(int x, int y) {
    // A disabled pad reports no hit at any point, so Swing does not route mouse events to it.
    if (!isEnabled())
      return false;
    return super.contains(x, y);
  }
  public void actionPerformed(ActionEvent event) {
    // Editable pads fire clickAction from mouseReleased instead, so the action event is only used
    // in read-only mode.
    if (!editable)
      shape.clickAction(shape.document.getPageCountRaw());
  }
  private int verticalAlignment() {
    // The vertical alignment is picked from the shape's border-width value: 1 and 4 give TOP, 2
    // gives BOTTOM, and 0, 3 and every other value give CENTER.
    int m = shape.getBorderWidth();
    if (m == 0)
      return SwingConstants.CENTER;
    if (m == 1)
      return SwingConstants.TOP;
    if (m == 2)
      return SwingConstants.BOTTOM;
    if (m == 3)
      return SwingConstants.CENTER;
    if (m == 4)
      return SwingConstants.TOP;
    return SwingConstants.CENTER;
  }
  private int horizontalAlignment() {
    // The horizontal alignment is picked the same way from the charset value: 1 and 4 give LEFT, 2
    // gives RIGHT, and anything else gives CENTER.
    int m = shape.getCharset();
    if (m == 0)
      return SwingConstants.CENTER;
    if (m == 1)
      return SwingConstants.LEFT;
    if (m == 2)
      return SwingConstants.RIGHT;
    if (m == 3)
      return SwingConstants.CENTER;
    if (m == 4)
      return SwingConstants.LEFT;
    return SwingConstants.CENTER;
  }
  public void loadImage() {
    // Both images and the dirty flag are reset first, so an empty label leaves the pad blank.
    image = null;
    overlay = null;
    dirty = false;
    updateStyle();
    if (OZ.isNullOrEmptyText(shape.getLabel2()))
      return;
    String data = shape.getLabel2();
    // A label with the "data:image/ozvs;" prefix is first unwrapped by extractSignInfo, and the
    // unwrapped text is then tested against the other prefixes.
    if (data.length() > 16 && (data.substring(0, 16).equals("data:image/ozvs;")))
      data = ImageShape.extractSignInfo(data);
    // Each prefix test also requires more than 16 characters, so a bare prefix falls through to
    // the raster branch.
    if (data.length() > 16 && (data.substring(0, 16).equals("data:image/ozvp;"))) {
      image = ImageShape.parseData(data, new StringRef(""));
    } else if (data.length() > 16 && (data.substring(0, 16).equals("data:image/ozpt;"))) {
    } else {
      // Text with the OZDPI data-URI prefix has its payload extracted before it is handed to the
      // painter; any other text is passed to the painter as it is.
      if (DataUriPrefix.OZDPI.matches(data))
        overlay = shape.getPainter().createTask(shape.document, new DataUri(data).getData(), shape.getImageDpi());
      else
        overlay = shape.getPainter().createTask(shape.document, shape.getLabel2(), shape.getImageDpi());
    }
  }
  public void paint(java.awt.Graphics newGraphics) {
    // In paginated read-only mode the button draws nothing until it has focus or the pointer is
    // over it. Until then it is only made fully transparent.
    if (shape.document.isPaginated() && !editable) {//non-interactive modes
      if (!isHovered()) {
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        return;
      } else {
        updateStyle();
      }
    }
    // This is the read-only, empty-label path. It renders the shape itself with no overlay or
    // image, then lets JButton paint its text and border on top.
    if (OZ.isNullOrEmptyText(shape.getLabel2()) && !editable) {
      if (shape.isRendered()) {
          java.awt.Graphics2D graphics = (java.awt.Graphics2D)newGraphics;
          Object n1 = graphics.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
          DocumentView model = viewer.getModel();
          // applyFormBinding returns state that the finally block hands back to
          // restoreFormBinding, so the shape is restored even if rendering throws.
          Object[] overlay = shape.applyFormBinding(shape.document.isDetached() && shape.isEnabledFor(shape.document.getPageCountRaw()), shape.canShowTo(shape.document.getPageCountRaw()));
          try {
            // The renderer zoom factor is view zoom percent / 100 times the layout scale; for
            // example, zoom 150 and layout scale 0.5 give 0.75.
            PageRenderer renderer = new PageRenderer(graphics, shape.document.settings.properties, shape.document.isRoot(), shape.document.getDepth(), shape.document.settings.styleMask, shape.document.getRowHeight(),
                model.getResolution(), (float)model.getZoom() / 100.f * shape.page.getLayout().getScale(), null, 3);
            boolean nullOrEmpty = OZ.isNullOrEmptyText(shape.getLabel2());
            // Without the form flag the box is pre-filled: with the shape's fill color when the
            // label is empty, otherwise with white.
            if (!Environment.s_beForm) {
              if (nullOrEmpty) {
                int width = shape.getFillColor();
                renderer.fillBox(-shape.getX(), -shape.getY(), shape.getScaleX(), shape.getScaleY(), width);
              } else {
                int rgb = shape.getFillColor();
                renderer.fillBox(-shape.getX(), -shape.getY(), shape.getScaleX(), shape.getScaleY(), OZ.rgb(255, 255, 255));
              }
            }
            // With no border style on an unpaginated document the shape is drawn at the origin;
            // otherwise it is shifted by -X, -Y into button coordinates, matching the offset used
            // in serializeStrokes.
            if (shape.getBorderStyle() == null && !shape.document.isPaginated())
              shape.paintContent(renderer, isEnabled(), 0, 0, null, false, null, true);
            else
              shape.paintContent(renderer, isEnabled(), -shape.getX(), -shape.getY(), null, false, null, true);
          } finally {
            if (overlay != null)
              shape.restoreFormBinding(overlay);
          }
          graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, n1);
      }
      super.paint(newGraphics);
    } else {//sketch in pane
      // An editable pad on a paginated document paints nothing here.
      if (shape.document.isPaginated() && editable)
        return;
      //commit
      commitStroke(false);
      //paint
      java.awt.Graphics2D graphics = (java.awt.Graphics2D)newGraphics;
      Object n1 = graphics.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
      if (shape.document.isRoot())
        graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
      else
        graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
      DocumentView model = viewer.getModel();
      Object[] overlay = shape.applyFormBinding(shape.document.isDetached() && shape.isEnabledFor(shape.document.getPageCountRaw()), shape.canShowTo(shape.document.getPageCountRaw()));
      try {
        PageRenderer renderer = new PageRenderer(graphics, shape.document.settings.properties, shape.document.isRoot(), shape.document.getDepth(), shape.document.settings.styleMask, shape.document.getRowHeight(),
            model.getResolution(), (float)model.getZoom() / 100.f * shape.page.getLayout().getScale(), null, 3);
        boolean nullOrEmpty = OZ.isNullOrEmptyText(shape.getLabel2());
        if (!Environment.s_beForm) {
          if (nullOrEmpty) {
            int width = shape.getFillColor();
            renderer.fillBox(-shape.getX(), -shape.getY(), shape.getScaleX(), shape.getScaleY(), width);
          } else {
            int rgb = shape.getFillColor();
            renderer.fillBox(-shape.getX(), -shape.getY(), shape.getScaleX(), shape.getScaleY(), OZ.rgb(255, 255, 255));
          }
        }
        if (shape.getBorderStyle() == null && !shape.document.isPaginated())
          shape.paintContent(renderer, isEnabled(), 0, 0, this.overlay, false, image, (drawState == 1));
        else
          shape.paintContent(renderer, isEnabled(), -shape.getX(), -shape.getY(), this.overlay, false, image, (drawState == 1));
      } finally {
        if (overlay != null)
          shape.restoreFormBinding(overlay);
      }
      //draw strokes in progress
      if (drawState > 0) {
        // Converts unscaled stroke units to pixels: zoom/100 × layout scale × resolution/72; for
        // example 100, 1.0 and 96 give about 1.333.
        double scale = model.getZoom() / 100.0 * shape.page.getLayout().getScale() * model.getResolution() / 72.0;
        graphics.setColor(new java.awt.Color(shape.getSignColor()));
        Iterator i1 = strokes.iterator();
        int width = 0;//solid
        // The stroke style comes from the stored image's sub-command mode if an image exists,
        // otherwise from lineWidth; values 1 through 15 select the tapered outline, values above
        // 16 the curved outline, and 0, negatives or exactly 16 a solid stroke.
        if (image != null) {
          GraphicsState state = image.getSubCommand();
          if (state == null)
            width = 0;//solid
          else
            width = state.getMode();
        } else {
          width = lineWidth;
        }

        if (width > 0 && width < 0x0010) {//tapered outline
          Iterator i2 = strokeTimes.iterator();
          double strokeWidth0 = shape.getScaleFactor();
          while (i1.hasNext() && i2.hasNext()) {
            LinkedList stroke = (LinkedList)i1.next();
            LinkedList times = (LinkedList)i2.next();
            // Strokes with a single point are skipped here and again when serializing;
            // getFirst()==getLast() compares references, so only a one-element list matches.
            if (stroke.isEmpty() || stroke.getFirst() == stroke.getLast())
              continue;
            //init data
            int count = stroke.size();
            FloatArray points1X = new FloatArray();
            FloatArray points1Y = new FloatArray();
            FloatArray points2X = new FloatArray();
            FloatArray points2Y = new FloatArray();
            ObjectList time = new ObjectList(Long.class);
            Iterator i11 = stroke.iterator();
            Iterator i22 = times.iterator();
            // points1 gets the first point, then the midpoint of each consecutive pair. points2
            // gets the first point, then each preceding raw point, which serves as a control. For
            // a stroke A,B,C: points1 = A, mid(A,B), mid(B,C) and points2 = A, A, B, so both
            // arrays have count entries.
            Point2 a11 = (Point2)i11.next();
            long time0 = (Long)i22.next();
            Point2 b1 = a11;
            points1X.addReturnIndex((float)a11.x);
            points1Y.addReturnIndex((float)a11.y);
            points2X.addReturnIndex((float)a11.x);
            points2Y.addReturnIndex((float)a11.y);
            time.add(time0);
            while(i11.hasNext()) {//vertices
              Point2 b2 = (Point2)i11.next();
              long time2 = (Long)i22.next();
              points1X.addReturnIndex((float)((b1.x + b2.x) / 2));
              points1Y.addReturnIndex((float)((b1.y + b2.y) / 2));
              points2X.addReturnIndex((float)b1.x);
              points2Y.addReturnIndex((float)b1.y);
              time.add(time2);
              b1 = b2;
            }
            //compute widths
            FloatArray widths = new FloatArray();
            // A low nibble of 1 gives every vertex a fixed half-width of scaleFactor × 0.5. For
            // example, mode 17 (0x11) is a constant-width curve, and mode 2 tapers by point
            // timing.
            if ((width & 0xF) == 1) {//constant width
              for (int a2 = 0; a2 < count; a2++)
                widths.addReturnIndex((float)strokeWidth0 * 0.5f);
            } else {//width from timing
              StrokedPathRenderer.computeTaperWidths((float)strokeWidth0, widths, points1X, points1Y, time);
            }
            //paint
            int vertexCount = count * 2 + 3 * 2;
            float [] pa1 = new float[vertexCount];
            float [] pa2 = new float[vertexCount];
            float [] pa3 = new float[vertexCount];
            float [] pa4 = new float[vertexCount];
            StrokedPathRenderer.buildOutline(count - 1, points1X, points1Y, points2X, points2Y, widths, pa1, pa2, pa3, pa4);
            //draw (linear)
            java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
            path.moveTo((float)(pa3[0] * scale), (float)(pa4[0] * scale));
            for (int a2 = 1; a2 < 1 * 2 + count * 2 + 4; a2++)
              path.quadTo((float)(pa1[a2] * scale), (float)(pa2[a2] * scale), (float)(pa3[a2] * scale), (float)(pa4[a2] * scale));
            path.quadTo((float)(pa1[0] * scale), (float)(pa2[0] * scale), (float)(pa3[0] * scale), (float)(pa4[0] * scale));
            path.closePath();
            //draw (rounded caps)
            for (int a2 = 0; a2 <= count - 1; a2++) {
              float radius = (float)(widths.elementAt(a2) * scale);
              float cx = (float)(points1X.elementAt(a2) * scale);
              float cy = (float)(points1Y.elementAt(a2) * scale);
              float ellipse = 0.4142F;
              float sine = 0.7071F;
              path.moveTo(cx, cy - radius);
              path.quadTo(cx + radius * ellipse, cy - radius, cx + radius * sine, cy - radius * sine);
              path.quadTo(cx + radius, cy - radius * ellipse, cx + radius, cy);
              path.quadTo(cx + radius, cy + radius * ellipse, cx + radius * sine, cy + radius * sine);
              path.quadTo(cx + radius * ellipse, cy + radius, cx, cy + radius);
              path.quadTo(cx - radius * ellipse, cy + radius, cx - radius * sine, cy + radius * sine);
              path.quadTo(cx - radius, cy + radius * ellipse, cx - radius, cy);
              path.quadTo(cx - radius, cy - radius * ellipse, cx - radius * sine, cy - radius * sine);
              path.quadTo(cx - radius * ellipse, cy - radius, cx, cy - radius);
              path.closePath();
            }
            //paint
            graphics.fill(path);
          }
        } else if (width > 0 && width > 0x0010) {//tapered curve outline
          Iterator i2 = strokeTimes.iterator();
          double strokeWidth0 = shape.getScaleFactor();
          while (i1.hasNext() && i2.hasNext()) {
            LinkedList stroke = (LinkedList)i1.next();
            LinkedList times = (LinkedList)i2.next();
            if (stroke.isEmpty() || stroke.getFirst() == stroke.getLast())
              continue;
            //init data
            int count = stroke.size();
            FloatArray points1X = new FloatArray();
            FloatArray points1Y = new FloatArray();
            FloatArray points2X = new FloatArray();
            FloatArray points2Y = new FloatArray();
            ObjectList time = new ObjectList(Long.class);
            Iterator i11 = stroke.iterator();
            Iterator i22 = times.iterator();
            Point2 a11 = (Point2)i11.next();
            long time0 = (Long)i22.next();
            Point2 b1 = a11;
            points1X.addReturnIndex((float)a11.x);
            points1Y.addReturnIndex((float)a11.y);
            points2X.addReturnIndex((float)a11.x);
            points2Y.addReturnIndex((float)a11.y);
            time.add(time0);
            while(i11.hasNext()) {//vertices
              Point2 b2 = (Point2)i11.next();
              long time2 = (Long)i22.next();
              points1X.addReturnIndex((float)((b1.x + b2.x) / 2));
              points1Y.addReturnIndex((float)((b1.y + b2.y) / 2));
              points2X.addReturnIndex((float)b1.x);
              points2Y.addReturnIndex((float)b1.y);
              time.add(time2);
              b1 = b2;
            }
            //compute widths
            FloatArray widths = new FloatArray();
            if ((width & 0xF) == 1) {//constant width
              for (int a2 = 0; a2 < count; a2++)
                widths.addReturnIndex((float)strokeWidth0 * 0.5f);
            } else {//width from timing
              StrokedPathRenderer.computeTaperWidths((float)strokeWidth0, widths, points1X, points1Y, time);
            }
            //build
            FloatArray path = new FloatArray();
            // The outline buffer, as read here, holds records of four floats. The first 16 floats
            // are the start cap, then come los side records, then 16 more floats for the end cap,
            // so los = (size - 32) / 4; for example, size 48 gives los 4.
            StrokedPathRenderer.buildCurveOutline(5, count - 1, points1X, points1Y, points2X, points2Y, widths, path);
            //draw (curved)
            java.awt.geom.GeneralPath gpath = new java.awt.geom.GeneralPath();
            int los = (path.size() - 32) / 4;
            gpath.moveTo((float)(path.elementAt(16) * scale), (float)(path.elementAt(16 + 1) * scale));
            float xx = (float)(path.elementAt(16) * scale);
            float yy = (float)(path.elementAt(16 + 1) * scale);
            for (int a2 = 1; a2 < los; a2++) {
              float x = (float)(path.elementAt(16 + a2 * 4) * scale);
              float y = (float)(path.elementAt(16 + a2 * 4 + 1) * scale);
              // Consecutive identical pixel positions are skipped so the path gets no zero-length
              // line segments.
              if (xx != x || yy != y) {//skip repeated points
                gpath.lineTo(x, y);
                xx = x;
                yy = y;
              }
            }
            // Four quadratic arcs follow the end-cap records, each using floats +2/+3 as the
            // control point and floats +0/+1 as the end point.
            for (int a2 = los; a2 < los + 4; a2++)
              gpath.quadTo((float)(path.elementAt(16 + a2 * 4 + 2) * scale), (float)(path.elementAt(16 + a2 * 4 + 3) * scale), (float)(path.elementAt(16 + a2 * 4) * scale), (float)(path.elementAt(16 + a2 * 4 + 1) * scale));
            // The return pass starts from the last end-cap point, offset 16 + (los+3)×4, then
            // walks the second pair of each side record backwards.
            xx = (float)(path.elementAt(28 + los * 4) * scale);
            yy = (float)(path.elementAt(28 + los * 4 + 1) * scale);
            for (int a2 = los - 1; a2 >= 0; a2--) {
              float x = (float)(path.elementAt(16 + a2 * 4 + 2) * scale);
              float y = (float)(path.elementAt(16 + a2 * 4 + 3) * scale);
              if (xx != x || yy != y) {//skip repeated points
                gpath.lineTo(x, y);
                xx = x;
                yy = y;
              }
            }
            // The first 16 floats close the outline around the start cap.
            for (int a2 = 0; a2 < 4; a2++)
              gpath.quadTo((float)(path.elementAt(a2 * 4 + 2) * scale), (float)(path.elementAt(a2 * 4 + 3) * scale), (float)(path.elementAt(a2 * 4) * scale), (float)(path.elementAt(a2 * 4 + 1) * scale));
            gpath.closePath();
            //draw (rounded caps)
            for (int a2 = 0; a2 <= count - 1; a2++) {
              float radius = (float)(widths.elementAt(a2) * scale);
              float cx = (float)(points1X.elementAt(a2) * scale);
              float cy = (float)(points1Y.elementAt(a2) * scale);
              float ellipse = 0.4142F;
              float sine = 0.7071F;
              gpath.moveTo(cx, cy - radius);
              gpath.quadTo(cx + radius * ellipse, cy - radius, cx + radius * sine, cy - radius * sine);
              gpath.quadTo(cx + radius, cy - radius * ellipse, cx + radius, cy);
              gpath.quadTo(cx + radius, cy + radius * ellipse, cx + radius * sine, cy +  radius * sine);
              gpath.quadTo(cx + radius * ellipse, cy + radius, cx, cy + radius);
              gpath.quadTo(cx - radius * ellipse, cy + radius, cx - radius * sine, cy + radius * sine);
              gpath.quadTo(cx - radius, cy + radius * ellipse, cx - radius, cy);
              gpath.quadTo(cx - radius, cy - radius * ellipse, cx - radius * sine, cy - radius * sine);
              gpath.quadTo(cx - radius * ellipse, cy - radius, cx, cy - radius);
              gpath.closePath();
            }
            //paint
            graphics.fill(gpath);
          }
        } else {//solid
            // The solid stroke width is scaleFactor × view scale, rounded to a whole pixel.
            graphics.setStroke(new BasicStroke(OZ.roundToLong(shape.getScaleFactor() * scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
          while (i1.hasNext()) {
            LinkedList stroke = (LinkedList)i1.next();
            if (stroke.isEmpty() || stroke.getFirst() == stroke.getLast())
              continue;
            java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
            Iterator i11 = stroke.iterator();
            Point2 a11 = (Point2)i11.next();
            Point2 b1 = a11;
            path.moveTo((float)(a11.x * scale), (float)(a11.y * scale));
            while(i11.hasNext()) {
              Point2 b2 = (Point2)i11.next();
              // Each previous point is used as the control, and the curve ends at the midpoint to
              // the next point, so the path stops halfway along the last segment.
              path.quadTo((float)(b1.x * scale), (float)(b1.y * scale), (float)((b1.x + b2.x) / 2 * scale), (float)((b1.y + b2.y) / 2 * scale));
              b1 = b2;
            }
            graphics.draw(path);
          }
        }
      }
      graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, n1);
    }
  }
  public void commitStroke(boolean async) {
    // Committing is refused mid-stroke; otherwise any pending idle timer is cancelled before the
    // rest of the checks.
    if (drawState > 0)
      return;
    if (idleTimer != null) {
      idleTimer.stop();
      idleTimer = null;
    }
    if (!editable)
      return;
    if (strokes.isEmpty())
      return;
    // Setting -1 here makes later drags ignored until the next press resets drawState to 1.
    drawState = -1;
    // A batch holding only one empty stroke is discarded without touching the shape text.
    if (strokes.getFirst() == strokes.getLast() && ((LinkedList)strokes.getFirst()).isEmpty()) {
      strokes = new LinkedList();
      strokeTimes = new LinkedList();
      return;
    }
    overlay = null;
    // A stored image with no sub-command, or with a non-negative mode, is rescaled to the box
    // aspect and new strokes are appended to it; otherwise a fresh buffer is started with the
    // document settings, lineWidth and the form's pen thickness.
    if (image != null && (image.getSubCommand() == null || image.getSubCommand().getMode() >= 0))
      image = ImageShape.scaleToAspect(image, (float)shape.getScaleX(), (float)shape.getScaleY());
    else {
      image = new BufferCommand(false);
      image.setParams(68);
      shape.document.applyTo(image);
      if (lineWidth > 0) {
        if (image.getSubCommand() == null)
          image.newSubCommand();
        image.getSubCommand().setMode(lineWidth);
      }
      DocumentView vw = viewer.getModel();
      if ((float) vw.peekPendingResult().getFormOptions().getSignPadPenThickness() > 0) {
        if (image.getSubCommand() == null)
          image.newSubCommand();
        image.getSubCommand().setMiterLimit((float) vw.peekPendingResult().getFormOptions().getSignPadPenThickness());
      }
    }
    MutableBoolean flag = new MutableBoolean(false);
    // Pending strokes are cleared whether or not serialization produced output, so each point is
    // committed at most once.
    String newText = serializeStrokes(image, flag);
    strokes = new LinkedList();
    strokeTimes = new LinkedList();
    // The flag is true whenever points were written, even if the round-trip check turned the text
    // into an empty string, so the shape text can be cleared this way.
    if (flag.value) {
      shape.updateText(newText, shape.document.getPageCountRaw());
      lastTime = System.currentTimeMillis();
    }
    if (async && !shape.document.isPaginated())
      repaint();
  }
  private Timer idleTimer;
  private void scheduleCommit() {
    if (idleTimer != null) {
      idleTimer.stop();
      idleTimer = null;
    }
    if (!editable)
      return;
    if (strokes.isEmpty())
      return;
    if (strokes.getFirst() == strokes.getLast() && ((LinkedList)strokes.getFirst()).isEmpty()) {
      strokes = new LinkedList();
      strokeTimes = new LinkedList();
      return;
    }
    // One-shot 1000 ms timer. Each press of a non-left button or each left release restarts it,
    // and commitStroke cancels it.
    idleTimer = new Timer(1000, new ActionTarget(this));
    idleTimer.setRepeats(false);
    idleTimer.start();
  }
  private String serializeStrokes(BufferCommand ink, MutableBoolean result) {
    float const1 = 0;
    float const2 = 0;
    // This is the inverse of the paint offset: when the shape was drawn shifted by -X, -Y, the
    // stroke points get X, Y added back before normalizing.
    if (shape.getBorderStyle() != null || shape.document.isPaginated()) {
      const1 = (float)shape.getX();
      const2 = (float)shape.getY();
    }
    double divideX = shape.getScaleX();
    double divideY = shape.getScaleY();
    String newText = "";
    result.value = false;

    // Coordinates are stored as fractions of the box size; for example, x 50 in a box 200 wide
    // becomes 0.25. A zero width or height writes nothing and leaves the flag false.
    if (!(divideX == 0 || divideY == 0)) {
      int mode = ink.getParams();
      // Buffers created in this class set params to 68, so they take the timed branch.
      boolean timed = (mode > 0);

      Iterator i1 = strokes.iterator();
      Iterator i2 = strokeTimes.iterator();

      byte[] buffer = null;
      if (timed)
        buffer = new byte[8];

      while (i1.hasNext() && i2.hasNext()) {
        LinkedList stroke = (LinkedList)i1.next();
        LinkedList times = (LinkedList)i2.next();
        if (stroke.isEmpty() || stroke.getFirst() == stroke.getLast())
          continue;
        Iterator i11 = stroke.iterator();

        if (timed) {
          //first point: seconds, then millisecond offset packed with a 12-bit value
          Iterator i22 = times.iterator();
          Point2 a1 = (Point2)i11.next();
          long time0 = (Long)i22.next();
          long measure0 = time0 / 1000 * 1000;
          int measure = (int)(time0 / 1000);
          buffer[0] = (byte)((measure >>> 24) & 0xFF);
          buffer[1] = (byte)((measure >>> 16) & 0xFF);
          buffer[2] = (byte)((measure >>> 8) & 0xFF);
          buffer[3] = (byte)((measure >>> 0) & 0xFF);
          measure = (int)(time0 - measure0);
          buffer[4] = (byte)((measure >>> 12) & 0xFF);
          buffer[5] = (byte)((measure >>> 4) & 0xFF);
          buffer[6] = (byte)(((measure << 4) & 0xF0) | (0x7FF >>> 8) & 0xF);
          buffer[7] = (byte)((0x7FF >>> 0) & 0xFF);
          ink.writeSprite((float)((const1 + a1.x) / divideX), (float)((const2 + a1.y) / divideY), buffer);
          while(i11.hasNext() && i22.hasNext()) {
            a1 = (Point2)i11.next();
            // Later points store their millisecond offset from the first point's whole second, in
            // the same 20-bit layout. For example, 1235100 ms gives offset 1100, i.e. bytes 0x00,
            // 0x44, 0xC7, 0xFF. Offsets beyond 20 bits lose their high bits.
            measure = (int)((Long)i22.next() - measure0);
            buffer[0] = (byte)((measure >>> 12) & 0xFF);
            buffer[1] = (byte)((measure >>> 4) & 0xFF);
            buffer[2] = (byte)(((measure << 4) & 0xF0) | (0x7FF >>> 8) & 0xF);
            buffer[3] = (byte)((0x7FF >>> 0) & 0xFF);
            ink.writeTile((float)((const1 + a1.x) / divideX), (float)((const2 + a1.y) / divideY), buffer);
          }
        } else {
          Point2 a1 = (Point2)i11.next();
          // Untimed strokes use the same start/continue calls with no payload.
          ink.writeSprite((float)((const1 + a1.x) / divideX), (float)((const2 + a1.y) / divideY), null);
          while(i11.hasNext()) {
            a1 = (Point2)i11.next();
            ink.writeTile((float)((const1 + a1.x) / divideX), (float)((const2 + a1.y) / divideY), null);
          }
        }
      }

      if (ink.buffer.getSize() > 0) {
        // The aspect ratio passed on is width / height, and the miter limit carries the pen
        // thickness when a sub-command exists.
        newText = ImageShape.encodeData(ink, (float)(divideX / divideY), true, "", ((ink.getSubCommand() != null) ? ink.getSubCommand().getMiterLimit() : 0));
        // The encoded text is parsed again, and any output that decodes to an empty buffer is
        // replaced by "".
        BufferCommand image2 = ImageShape.parseData(newText, new StringRef(""));
        if (image2 == null || image2.buffer.getSize() == 0)
          newText = "";
        result.value = true;
      }
    }
    return newText;
  }
  public String getRecognizedText() {
    // Read-only pads and pads with nothing pending report the stored label as it is.
    if (!editable)
      return shape.getLabel2();
    if (strokes.isEmpty())
      return shape.getLabel2();
    if (strokes.getFirst() == strokes.getLast() && ((LinkedList)strokes.getFirst()).isEmpty())
      return shape.getLabel2();
    BufferCommand ink = null;
    // This mirrors commitStroke but leaves the pending strokes and the stored image untouched. If
    // scaleToAspect returned the same instance, a copy is made so serialization does not write
    // into image.
    if (image != null && (image.getSubCommand() == null || image.getSubCommand().getMode() >= 0)) {
      ink = ImageShape.scaleToAspect(image, (float)shape.getScaleX(), (float)shape.getScaleY());
      if (ink == image)
        ink = image.copy();
    } else {
      ink = new BufferCommand(false);
      ink.setParams(68);
      shape.document.applyTo(ink);
      if (lineWidth > 0) {
        if (ink.getSubCommand() == null)
          ink.newSubCommand();
        ink.getSubCommand().setMode(lineWidth);
      }
    }
    MutableBoolean flag = new MutableBoolean(false);
    String result = serializeStrokes(ink, flag);
    // The result falls back to the label when nothing could be serialized, for example when the
    // box has zero size.
    if (flag.value)
      return result;
    return shape.getLabel2();
  }
  public void mouseClicked(java.awt.event.MouseEvent event) {}
  public void mouseEntered(java.awt.event.MouseEvent event) {}
  public void mouseExited(java.awt.event.MouseEvent event) {}
  private int pressX;
  private int pressY;
  private int lastX;
  private int lastY;
  /**
   * currentStroke and currentTimes are the last elements appended to strokes and strokeTimes by
   * mousePressed, and the drag handlers extend them.
   */
  private LinkedList currentStroke;
  private LinkedList currentTimes;
  public void mousePressed(java.awt.event.MouseEvent event) {
    if (!isEnabled())
      return;
    if (!editable)
      return;
    // Any non-left press only schedules a commit of what is already drawn.
    if (!SwingUtilities.isLeftMouseButton(event)) {
      scheduleCommit();
      return;
    }
    IntPoint point = new IntPoint(event.getPoint());
    pressX = point.x;
    pressY = point.y;
    lastX = pressX;
    lastY = pressY;
    drawState = 1;
    DocumentView vw = viewer.getModel();
    // This scale maps mouse pixels to unscaled units; it has the same formula as in paint.
    double scale = (vw.getZoom() / 100.0 * shape.page.getLayout().getScale() * vw.getResolution()) / 72.0;
    //init swipes
    bandTop = 0;
    bandBottom = 0;
    // A swipe can only start in the left strip (wider of 10 px or 20% of the width) and the middle
    // 60% of the height. For example, on a 200×100 pad that is x < 40 and 20 < y < 80.
    if (pressX < OZ.maxDouble(10, getWidth() * 0.2) && pressY > getHeight() * 0.2 && pressY < getHeight() * 0.8) {
      if (swipeState > 0) {
        // A second swipe must start at least 10% of the height below the previous swipe's lowest
        // point. Its band is then clipped so it cannot rise above that line.
        if (maxY * scale + getHeight() * 0.1 < pressY) {
          bandTop = OZ.maxInt((int)(pressY - getHeight() * 0.1), (int)(maxY * scale + getHeight() * 0.1));
          bandBottom = (int)(pressY + getHeight() *0.1);
        } else {
          swipeState = 0;
        }
      } else {
        swipeState = 0;
      }
    } else {
      swipeState = -1;
    }
    if (swipeState == 0) {
      // A first swipe is allowed to wander 10% of the height above or below the press point.
      bandTop = pressY - (int)(getHeight() * 0.1);
      bandBottom = pressY + (int)(getHeight() * 0.1);
    }
    // The form option sets the minimum gap, in milliseconds, between onDragged notifications while
    // drawing; 0 or less turns them off.
    pauseLimit = vw.peekPendingResult().getFormOptions().getSignPadTriggerEventInterval();
    currentStroke = new LinkedList();
    strokes.addLast(currentStroke);
    currentStroke.addLast(new Point2(pressX / scale, pressY / scale));
    currentTimes = new LinkedList();
    strokeTimes.addLast(currentTimes);
    long now = System.currentTimeMillis();
    currentTimes.addLast(now);
    lastTime = now;
  }
  public void mouseReleased(java.awt.event.MouseEvent event) {
    if (!isEnabled())
      return;
    if (!editable)
      return;
    if (!SwingUtilities.isLeftMouseButton(event))
      return;
    // The click action fires on every left release of an editable pad, before checking whether the
    // stroke was cancelled.
    shape.clickAction(shape.document.getPageCountRaw());
    if (drawState < 0) {
      swipeState = -1;
      return;
    }
    if (!isEnabled())
      return;
    int x = event.getPoint().x;
    int y = event.getPoint().y;
    DocumentView vw = viewer.getModel();
    double scale = (vw.getZoom() / 100.0 * shape.page.getLayout().getScale() * vw.getResolution()) / 72.0;
    // The swipe check runs before the final segment is drawn, so pressX still holds the last drag
    // position.
    if (handleSwipe(x, y, scale, true))
      return;
    // A press and release at the same pixel with no drag in between adds a second, identical
    // point. That keeps the stroke from being skipped as single-point, and a dot of diameter
    // scaleFactor × scale is painted at once.
    if (x == pressX && y == pressY) {//single tap draws a dot
      if (currentStroke.getFirst() == currentStroke.getLast()) {
        currentStroke.addLast(new Point2(x / scale, y / scale));
        long now = System.currentTimeMillis();
        currentTimes.addLast(now);
        Graphics2D graphics = (Graphics2D)getGraphics();
        Object n1 = graphics.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
        if (shape.document.isRoot())
          graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        else
          graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setColor(new java.awt.Color(shape.getSignColor()));
        float radius = (float)(shape.getScaleFactor() * scale / 2);
        graphics.fill(new java.awt.geom.Ellipse2D.Float(x - radius, y - radius, x + radius - (x - radius), y + radius - (y - radius)));
        graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, n1);
        graphics.dispose();
      }
      drawState = 0;
      scheduleCommit();
      return;
    }
    // The release point closes the smoothed curve, then an idle commit is scheduled.
    drawSegment(x, y, scale);
    drawState = 0;
    scheduleCommit();
  }
  public void mouseDragged(java.awt.event.MouseEvent event) {
    if (!isEnabled())
      return;
    if (!editable)
      return;
    if (!SwingUtilities.isLeftMouseButton(event))
      return;
    if (drawState < 0) {
      swipeState = -1;
      return;
    }
    int x = event.getPoint().x;
    int y = event.getPoint().y;
    DocumentView vw = viewer.getModel();
    double scale = (vw.getZoom() / 100.0 * shape.page.getLayout().getScale() * vw.getResolution()) / 72.0;
    if (handleSwipe(x, y, scale, false))
      return;
    // A move that returns exactly to the last recorded position adds no point.
    if (x == pressX && y == pressY)
      return;
    boolean first = (currentStroke.getFirst() == currentStroke.getLast());
    currentStroke.addLast(new Point2(x / scale, y / scale));
    long now = System.currentTimeMillis();
    currentTimes.addLast(now);
    // onDragged is throttled: with a limit of 500 ms and lastTime set at the press, it fires on
    // the first drag event more than 500 ms later, and that event then resets lastTime.
    if (pauseLimit > 0 && now - lastTime > pauseLimit) {
      lastTime = now;
      shape.onDragged(shape.document.getPageCountRaw());
    }
    // On the first new point of the first stroke in a batch, a negative-mode image and any raster
    // overlay are dropped. The pad repaints so the new ink starts on a cleared box; commitStroke
    // does nothing during that repaint because drawState is 1.
    if (first && strokes.getFirst() == strokes.getLast()) {
      boolean n2 = false;
      if (image != null && image.getSubCommand() != null && image.getSubCommand().getMode() < 0) {
        image = null;
        n2 = true;
      }
      if (overlay != null) {
        overlay = null;
        n2 = true;
      }
      if (OZ.isNullOrEmptyText(shape.getLabel2()))
        n2 = true;
      if (n2)
        repaint();
    }
    drawSegment(x, y, scale);
  }
  private void drawSegment(int ax, int ay, double scale) {
    Graphics2D graphics = (Graphics2D)getGraphics();
    Object n1 = graphics.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
    if (shape.document.isRoot())
      graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
    else
      graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
    graphics.setColor(new java.awt.Color(shape.getSignColor()));
    java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
    DocumentView vw = viewer.getModel();
    // The pen width defaults to scaleFactor × scale, rounded. The form thickness overrides it, but
    // once an image exists its miter limit (or 0 without a sub-command) is used instead; for
    // example, thickness 1.2 at scale 1.5 gives 2.
    float width = OZ.roundToLong(shape.getScaleFactor() * scale);
    float thickness = (float) vw.peekPendingResult().getFormOptions().getSignPadPenThickness();
    if (image != null) {
      if (image.getSubCommand() == null) {
        thickness = 0;
      } else {
        thickness = image.getSubCommand().getMiterLimit();
      }
    }
    if (thickness > 0) {
      width = OZ.roundToLong(thickness * scale);
    }
    // This is midpoint smoothing: the curve runs from the midpoint of the previous two points,
    // through the last point as control, to the midpoint with the new point. The fields then shift
    // by one point.
    path.moveTo((lastX + pressX) / 2.0f, (lastY + pressY) / 2.0f);
    path.quadTo(pressX, pressY, (ax + pressX) / 2.0f, (ay + pressY) / 2.0f);
    graphics.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    graphics.draw(path);
    graphics.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, n1);
    graphics.dispose();
    lastX = pressX;
    lastY = pressY;
    pressX = ax;
    pressY = ay;
  }
  private int bandTop = 0;
  private int bandBottom = 0;
  // Two consecutive swipes from the left edge to the right edge clear the content.
  private boolean handleSwipe(int ax, int ay, double scale, boolean newGesture) {
    // On each drag, moving left by more than 3 px cancels the swipe, and leaving the vertical band
    // cancels it too.
    if (swipeState >= 0) {//swipes
      if (ay < bandTop || ay > bandBottom) {
        swipeState = -1;
      } else {
        if (newGesture) {
          // On release, a swipe only counts if it ends in the right strip, for example x > 160 on
          // a 200-wide pad. The second counted swipe clears the text, the strokes and both images.
          if (pressX > getWidth() - OZ.maxDouble(10, getWidth() * 0.2)) {
            swipeState += 1;
            if (swipeState == 2) {
              shape.updateText("", shape.document.getPageCountRaw());
              lastTime = System.currentTimeMillis();
              strokes = new LinkedList();
              strokeTimes = new LinkedList();
              image = null;
              overlay = null;
              swipeState = -1;
              drawState = 0;
              if (shape.document.isPaginated())
                viewer.canvas.repaint();
              repaint();
              return true;
            }
            // The lowest point of the counted swipe is remembered so mousePressed can require the
            // next swipe to start below it.
            maxY = 0;
            ListIterator i = currentStroke.listIterator(0);
            while (i.hasNext()) {
              Point2 c = (Point2)i.next();
              if (c.y > maxY)
                maxY = c.y;
            }
          } else {
            swipeState = -1;
          }
        } else if (pressX - 3 > ax) {
          swipeState = -1;
        }
      }
    }
    return false;
  }
  private int pauseLimit = 0;
  public void mouseMoved(java.awt.event.MouseEvent event) {}
  public void componentHidden(ComponentEvent componentEvent) {
    // A hidden or moved component cancels the current stroke and queues a commit of the existing
    // ones.
    drawState = -1;
    scheduleCommit();
  }
  public void componentMoved(ComponentEvent componentEvent) {
    drawState = -1;
    scheduleCommit();
  }
  public void componentResized(ComponentEvent componentEvent) {}
  public void componentShown(ComponentEvent componentEvent) {}
  public void updateStyle() {
    // Only an empty, unrendered, read-only pad gets the normal opaque button look; every other
    // case is transparent so the canvas ink shows through.
    if (!editable && !shape.isRendered() && OZ.isNullOrEmptyText(shape.getLabel2())) {
      setOpaque(true);
      setContentAreaFilled(true);
      setBorderPainted(true);
      setFocusPainted(true);
    } else {
      setOpaque(false);
      setContentAreaFilled(false);
      setBorderPainted(false);
      setFocusPainted(false);
    }
  }
  public void focusGained(FocusEvent focusEvent) {
    shape.dispatchFocus(shape.document.getPageCountRaw());
    if (shape.document.isPaginated())
      viewer.canvas.repaint();
  }
  public void focusLost(FocusEvent focusEvent) {
    // Pending strokes are committed before the kill-focus dispatch, so the shape text is up to
    // date when it runs.
    commitStroke(false);
    shape.dispatchKillFocus(shape.document.getPageCountRaw());
    if (shape.document.isPaginated())
      viewer.canvas.repaint();
  }
  public boolean isHovered() {
    // getMousePosition(true) also counts the pointer over child components.
    return hasFocus() || getMousePosition(true) != null;
  }
  public boolean isEmpty() {
    return false;
  }
  public boolean isDirty() {
    return dirty;
  }
}
