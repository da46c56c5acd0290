/*
 * Renders parsed records onto a BaseCanvas given through setOutput, which must come before any
 * encode call. Style records set pens, brushes, fonts and colours; shape records draw lines,
 * rectangles, arcs, gradients, text and embedded paths. When a pen or brush is set, the value
 * returned by setPen or setBrush is parked in pendingFont or pendingImage. encodeFillMode hands it
 * back to the canvas once the shape flags call for it. An optional override alpha replaces each
 * colour's own alpha.
 */
package oz.b.writer;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.FontSpec;
import oz.client.canvas.BaseCanvas;
import app.client.shape.StrokedPathRenderer;
import game.client.util.GradientRenderer;

public final class GraphicsCommand extends RenderBase
{

  private BaseCanvas graphics;
  private StrokedColor pendingFont;
  private Brush pendingImage;
  /** alpha the page's pen highlight is drawn with; 0 keeps each colour's own alpha */
  private int alpha;

  public void setAlpha(int alpha) { this.alpha = alpha; }

  /**
   * An override above 255 is capped: setAlpha(300) makes every colour use alpha 255.
   */
  private int alphaOf(int color) { return alpha > 0 ? Math.min(alpha, 255) : OZ.alpha(color); }

  public GraphicsCommand(ResourceCache resources)
  {
    super(resources);
    this.graphics = null;
    this.pendingFont = null;
    this.pendingImage = null;
  }


  @Override
  public void setOutput(Object output)
  {
    this.graphics = (BaseCanvas)output;
  }


  /**
   * Passes the parked pen back to setPen and forgets it.
   */
  private void hasConflictingMasks()
  {
    graphics.setPen(pendingFont);
    pendingFont = null;
  }


  /**
   * Passes the parked brush back to setBrush and forgets it.
   */
  private void flushImage()
  {
    graphics.setBrush(pendingImage);
    pendingImage = null;
  }


  @Override
  protected void encodeBeginGroup(ParseEvent record)
  {
    // Group markers are not drawn; a non-null record only prints a trace.
    if (record == null) return;
    OZ.printTrace();
  }


  @Override
  protected void encodeEndGroup(ParseEvent record)
  {
    if (record == null) return;
    OZ.printTrace();
  }


  @Override
  protected void encodeArc(ParseEvent record)
  {
    // The bounds are truncated to int; the step fields come from a record read under code 97.
    GradientRenderer.drawGradient(graphics, (int) record.x1, (int) record.y1, (int) record.x2,
                                  (int) record.y2, record.xStep, record.yStep, record.stepCount);
  }


  @Override
  protected void encodeLineTo(ParseEvent record)
  {
    OZ.printTrace();
  }


  @Override
  protected void encodeSkipped(ParseEvent record)
  {
    OZ.printTrace();
  }


  @Override
  protected void encodeUnsupported(ParseEvent record)
  {
    OZ.printTrace();
  }


  @Override
  protected void encodeCurveTo(ParseEvent record)
  {
    // Draws the record's charCode as a one-character string at (x1, y1). A canvas without a font
    // first gets Dialog, style 0, size 10.
    selectFill(record.fillId);

    if (graphics.isStyleNull())
    {
      FontSpec style = new FontSpec("Dialog", 0, 10);
      graphics.setStyle(style);
    }


    // Rotated characters are not drawn, only traced.
    if (record.rotation == 0.0F)
    { graphics.drawTextFull(record.x1, record.y1, String.valueOf((char) record.charCode), 0D,
                               1, false, 0D, 0D); }
    else
    { OZ.printTrace(); }

  }


  @Override
  protected void encodeText(ParseEvent record)
  {
    selectFill(record.fillId);

    if (graphics.isStyleNull())
    {
      FontSpec style = new FontSpec("Dialog", 0, 10);
      graphics.setStyle(style);
    }


    // Same rule as encodeCurveTo: only unrotated text is drawn.
    if (record.rotation == 0.0F)
    { graphics.drawTextFull(record.x1, record.y1, record.text, 0D, 1, false, 0D, 0D); }
    else
    { OZ.printTrace(); }

  }


  @Override
  protected void encodeEmbedded(ParseEvent record)
  {
    // This local CanvasPathSink shadows the canvas field, so the canvas is reached through
    // this.graphics in this method.
    CanvasPathSink graphics = new CanvasPathSink(this.graphics, 0.0F, 0.0F, 1.0F, 1.0F);

    // The filled branch is taken when there is no fill colour or the stroke width is not negative;
    // NaN counts as not negative. Anti-aliasing is on only for record kind 66.
    if (lineState.fillColor == 0 || !(lineState.strokeWidth < 0.0F))
    {
      this.graphics.setAntialias(record.argCount == 66);
      walkCommands(record.streamRef, graphics);
    }
    else
    {
      int alpha = alphaOf(lineState.strokeColor);
      int r = OZ.red(lineState.strokeColor);
      int g = OZ.green(lineState.strokeColor);
      int b = OZ.blue(lineState.strokeColor);
      // A negative width selects an outline: it is negated into a positive pen width, and the path
      // is stroked with filling off.
      GraphicsState state = new GraphicsState();
      state.setMode(1);
      StrokedPathRenderer renderer = new StrokedPathRenderer(state, graphics, 0.0F, 0.0F, 1.0F,
                                                             1.0F, -lineState.strokeWidth,
                                                             OZ.rgb(r, g, b), alpha);
      renderer.setFilling(false);
      walkCommands(record.streamRef, renderer);
      // beginPath is called after the walk has fed the whole stream to the renderer.
      renderer.beginPath();
    }
  }


  @Override
  protected void encodeShape(ParseEvent record)
  {
  }


  @Override
  protected void beginShape()
  {
  }


  @Override
  protected void endShape()
  {
  }


  @Override
  protected void setClipping(boolean state)
  {
  }


  @Override
  protected void encodeFillMode(ParseEvent record, boolean lastShape, boolean hasLabel)
  {
    // Kinds 69, 82 and 114 draw a line, corners with angle and sweep, or a rectangle from the
    // record's box. Any other kind restores the canvas state under the same condition that selects
    // encodeEmbedded's filled branch.
    switch (record.argCount)
    {
      case 69:

        graphics.drawLine(record.x1, record.y1, record.x2, record.y2);
        break;

      case 82:

        graphics.drawCorners(record.x1, record.y1, record.x2, record.y2, record.angle,
                               record.sweep);
        break;

      case 114:

        graphics.drawRect(record.x1, record.y1, record.x2, record.y2);
        break;

      default:

        if (lineState.fillColor == 0 || !(lineState.strokeWidth < 0.0F)) graphics.restoreState();
        break;
    }

    // The parked pen and brush are handed back only after the shape is drawn, and only when the
    // caller flags it.
    if (lastShape) hasConflictingMasks();
    if (hasLabel) flushImage();
  }


  @Override
  protected void encodeLineStyle(Style state)
  {
    if (state == null) return;
    int alpha = alphaOf(state.strokeColor);
    int r = OZ.red(state.strokeColor);
    int g = OZ.green(state.strokeColor);
    int b = OZ.blue(state.strokeColor);
    StrokedColor stroke;

    // When both style masks are zero, createDashedStrokeAlpha is used; any other value uses
    // createStrokeAlpha. The width is taken as its absolute value.
    if (state.textAlign == 0 && state.textFlags == 0)
    { stroke = graphics.createDashedStrokeAlpha(Math.abs(state.strokeWidth), OZ.rgb(r, g, b),
                                                alpha); }
    else
    { stroke = graphics.createStrokeAlpha(Math.abs(state.strokeWidth), OZ.rgb(r, g, b),
                                          alpha); }

    pendingFont = graphics.setPen(stroke);
  }


  @Override
  protected void encodeStrokeWidth(int color)
  {
    int alpha = alphaOf(color);
    int r = OZ.red(color);
    int g = OZ.green(color);
    int b = OZ.blue(color);
    // The value setBrush returns is parked until encodeFillMode hands it back.
    Brush fill = graphics.createColorWithAlpha(OZ.rgb(r, g, b), alpha);
    pendingImage = graphics.setBrush(fill);
  }


  @Override
  protected void encodeFillStyle(Style style)
  {
    // The font size is truncated to int, so 10.8 becomes 10.
    FontSpec state = new FontSpec(style.fontName, 0, (int) style.fontSize);
    if (style.bold) state = state.withBold(true);
    if (style.italic) state = state.withItalic(true);

    // A positive lineSpacing becomes an alpha in hundredths: 0.5 gives 50.
    if (style.lineSpacing > 0.0F)
    { state = state.withAlpha(OZ.roundToInt(style.lineSpacing * 100.0F)); }

    graphics.setStyle(state);
  }


  @Override
  protected void encodeFlags(int color)
  {
    int alpha = alphaOf(color);
    int r = OZ.red(color);
    int g = OZ.green(color);
    int b = OZ.blue(color);
    graphics.colorWithAlpha(OZ.rgb(r, g, b), alpha);
  }


}
