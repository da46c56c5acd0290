package app.client.shape;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import app.client.shape.chart.ChartElement;

/**
 * Members a text shape needs beyond ChartElement: copying, both stream layouts, grouping, tags,
 * naming and position within bounds.
 */
public interface ChartTextShape extends ChartElement 
{
  public ChartTextShape duplicate();
  /**
   * The copy is bound to the given context and chart container rather than the original's.
   */
  public ChartTextShape duplicateFor(ShapeContext offContext, ChartContainer cc);
  
  public boolean applySelection(boolean forceApplyStyle);

  public void writeTo(CJDataOutputStream out, int version) throws IOException;
  public void writeTo(CJDataOutputStream out, IntObjectMap map, int version) throws IOException;
  
  public void setLayerIndex(int index);
  
  public int getGroupId();
  public void setGroupId(int value);
  public void setTagName(String value);
  public boolean hasTag(String value);
  public String getName();
  public void setName(String value);
  public String getDescription();
  public void setDescription(String value);
  public Point2 getHitTarget(BaseCanvas canvas, int modifiers);


  public double getOffsetX();
  public double getOffsetY();
  public double getBoundsWidth();
  public double getBoundsHeight();

  public void setX(double value);
  public void setY(double value);
  public void setLeft(double left);
  public void setTop(double top);
  
  public void setAlignment(int value);

  // size, text and drawing, as the chart painters use them on the label templates' copies
  public ChartTextShape copy();
  public void setText(String text);
  public String getText();
  public double getWidth();
  public double getHeight();
  public void setWidth(double width);
  public void setHeight(double height);
  public void setAutoWrap(boolean autoWrap);
  public void setFormat(String format);
  public void setFormatPattern(String pattern);
  public int getKind();
  public void paint(BaseCanvas canvas);
  public ChartElement hitTest(double x, double y);
  public double getLeft();
  public double getTop();
  public double getX();
  public double getY();
  public String getDataType();
  /**
   * Sizes the shape to its content; sizeFlags 1 and 2 let the width and the height change, 16
   * and 32 let them shrink as well. The returned point is how much the size changed.
   */
  public Point2 getOffset(BaseCanvas canvas, int sizeFlags);

  // placement and content members used by the chart labels
  public void setRotation(int degrees);
  public int getAlignment();
  public void setRichText(String html);
  public void setCaption(String caption);
  public void attach(ShapeDocument document, int sizeFlags);
  public void setData(String data);
  public void setVisible(boolean visible);
  public ChartTextShape reset();
  public void appendText(String text);
  public double getAnchorY();
  public void setColorAlpha(int color, int alpha);
  public void drawText(BaseCanvas canvas);
  /** Takes over the chart's label style (LABEL_STYLE). */
  public void applyStyle(int labelStyle);
 
}
