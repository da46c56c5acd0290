/*
 * Hit-tests parsed records against a rectangle instead of drawing them. Embedded and shape records
 * that intersect the rectangle and pass the page-view check are marked in the current layer's
 * CommandBuffer. The mark sets bit 128 of the byte at the record's start offset, and that offset
 * is appended to the sink list. pushLayer and popLayer swap which buffer is marked, and the other
 * render hooks are no-ops.
 */
package oz.b.writer;

import app.core.IntList;
import app.client.shape.ShapeDocument;

public final class ShapeCommand extends RenderBase
{

  private float x, y;
  private float width, height;
  private IntList sink;
  private int index;
  private CommandBuffer buffer;
  private ShapeDocument shape;

  public ShapeCommand(ShapeDocument shape, ResourceCache resources, float x, float y, float width,
                             float height, IntList sink)
  {
    super(resources);
    this.shape = shape;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.sink = sink;
    this.index = -1;
    // This buffer is used until the first pushLayer replaces it.
    this.buffer = new CommandBuffer(index);
  }


  protected void writeCommand(ParseEvent record)
  {
    // record.opType holds the offset that readRecord recorded at the record's first byte.
    if (!Intersections.commandHitsRect(x, y, width, height, record)) return;
    // A record is skipped when canViewPage rejects lineWidth while the formula option reports
    // enabled.
    if (!shape.canViewPage(lineWidth) && shape.getViewer().getOptions().getFormulaOptions().isEnabled(true)) return;

    // Set the high bit (0x80) of the record's op byte, then restore the write position
    int offset = buffer.getBuffer().getPosition();
    buffer.getBuffer().setPosition(record.opType);
    byte flag = buffer.getBuffer().readSignedByte();
    buffer.getBuffer().setPosition(record.opType);
    // The OR keeps the existing bits, so marking a record twice leaves the same byte.
    buffer.getBuffer().writeByte(flag | 128);
    buffer.getBuffer().setPosition(offset);
    sink.append(record.opType);
  }


  @Override
  protected void pushLayer(int layer)
  {
    super.pushLayer(layer);
    index = layer;
    // The buffer is fetched after super.pushLayer, using the new layer's index.
    buffer = context.getObject(index);
  }


  @Override
  protected void popLayer(int layer)
  {
    // Releases the object of this layer; buffer stays null until the next pushLayer.
    context.release(layer);
    buffer = null;
    super.popLayer(layer);
  }


  @Override
  protected void setClipping(boolean state)
  {
  }


  @Override
  protected void encodeEmbedded(ParseEvent record)
  {
    writeCommand(record);
  }


  @Override
  protected void encodeShape(ParseEvent record)
  {
    writeCommand(record);
  }


  @Override
  protected void encodeLineStyle(Style style)
  {
  }


  @Override
  protected void encodeStrokeWidth(int color)
  {
  }


  @Override
  protected void encodeFillStyle(Style style)
  {
  }


  @Override
  protected void encodeFlags(int color)
  {
  }


  @Override
  protected void encodeFillMode(ParseEvent record, boolean lastShape, boolean hasLabel)
  {
  }


  @Override
  protected void encodeBeginGroup(ParseEvent record)
  {
  }


  @Override
  protected void encodeEndGroup(ParseEvent record)
  {
  }


  @Override
  protected void encodeArc(ParseEvent record)
  {
  }


  @Override
  protected void encodeLineTo(ParseEvent record)
  {
  }


  @Override
  protected void encodeSkipped(ParseEvent record)
  {
  }


  @Override
  protected void encodeUnsupported(ParseEvent record)
  {
  }


  @Override
  protected void encodeCurveTo(ParseEvent record)
  {
  }


  @Override
  protected void encodeText(ParseEvent record)
  {
  }


  @Override
  public void setOutput(Object output)
  {
  }


}
