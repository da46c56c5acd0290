/*
 * Gathers point lists for shapes drawn while OZ.alpha of the current fill colour is not 255,
 * appending one list per shape to the caller's ObjectList. encodeStrokeWidth and encodeLineStyle
 * switch collecting from the line state or style, and encodeShape and encodeUnsupported pass each
 * command to collectPath. pushLayer and popLayer keep a stack of enclosing layer ids and buffers,
 * so leaving a nested layer returns to the right one. The other encode hooks do nothing.
 */
package oz.b.writer;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import java.util.ArrayList;

public final class PathCollector extends RenderBase {
  
  private ObjectList points;
  
  private int lastId;
  private CommandBuffer current;
  
  private final ArrayList<Integer> outerIds = new ArrayList<>();
  private final ArrayList<CommandBuffer> outerBuffers = new ArrayList<>();
  
  private boolean collecting;

  public PathCollector(ResourceCache h1, ObjectList bf1) {
    super(h1);
    this.points = bf1;
    this.lastId = -1;
    this.current = new CommandBuffer(this.lastId);
    this.collecting = false;
  }
  
  /**
   * Each list starts with a fixed marker point. Codes 66 and 68 walk the command's path stream and
   * keep only lists of three or more entries: a moveTo alone gives two entries and is dropped, a
   * moveTo and one lineTo give three and are kept. Code 114 stores its two corners; other codes
   * add nothing.
   */
  protected void collectPath(ParseEvent ai1) {
    if (!this.collecting) {
      return;
    }
    if ((ai1.argCount != 66) && (ai1.argCount != 68)) {
      if (ai1.argCount == 114) {
        ObjectList bf = new ObjectList(Point2.class);
        bf.add(new Point2(102.0, 314.0));
        bf.add(new Point2(ai1.x1, ai1.y1));
        bf.add(new Point2(ai1.x2, ai1.y2));
        this.points.add(bf);
      }
    } else {
      ObjectList bf = new ObjectList(Point2.class);
      bf.add(new Point2(101.0, 314.0));
      
      PointCollector ae = new PointCollector(bf);
      
      walkCommands(ai1.streamRef, ae);
      if (bf.size() < 3) {
        return;
      }
      this.points.add(bf);
    }
  }
  
  @Override
  protected void pushLayer(int id) {
    super.pushLayer(id);
    // Saves the enclosing layer for popLayer; the first push saves -1 and the starting buffer.
    this.outerIds.add(this.lastId);
    this.outerBuffers.add(this.current);
    this.lastId = id;
    this.current = this.context.getObject(id);
  }
  
  @Override
  protected void encodeFillStyle(Style lineData) {
  }
  
  @Override
  protected void popLayer(int nextShapeId) {
    // Releases the buffer fetched by pushLayer; the two must stay paired or later acquire calls
    // wait forever.
    this.context.release(this.lastId);
    this.current = null;
    if (!this.outerIds.isEmpty()) {
      this.lastId = this.outerIds.remove(this.outerIds.size() - 1);
      this.current = this.outerBuffers.remove(this.outerBuffers.size() - 1);
    }
   
    super.popLayer(nextShapeId);
  }
  
  @Override
  protected void setClipping(boolean f1) {
  }
  
  @Override
  protected void encodeUnsupported(ParseEvent ai1) {
    collectPath(ai1);
  }
  
  @Override
  protected void encodeShape(ParseEvent ai1) {
    collectPath(ai1);
  }
  
  @Override
  protected void encodeStrokeWidth(int width) {
    this.collecting = false;
    // collecting is cleared first, so an alpha of 255 leaves it off.
    if (OZ.alpha(this.lineState.fillColor) != 255) {
      this.collecting = true;
    }
  }
  
  @Override
  protected void encodeLineStyle(Style lineData) {
    this.collecting = false;
    // A null style leaves collecting off.
    if (lineData == null) {
      return;
    }
    if (OZ.alpha(lineData.fillColor) != 255) {
      this.collecting = true;
    }
  }
  
  @Override
  protected void encodeFlags(int nextShapeId) {
  }
  
  @Override
  protected void encodeFillMode(ParseEvent ai1, boolean f1, boolean f2) {
  }
  
  @Override
  protected void encodeEmbedded(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeBeginGroup(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeEndGroup(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeArc(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeSkipped(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeLineTo(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeCurveTo(ParseEvent ai1) {
  }
  
  @Override
  protected void encodeText(ParseEvent ai1) {
  }
  
  @Override
  public void setOutput(Object obj) {
  }
}
