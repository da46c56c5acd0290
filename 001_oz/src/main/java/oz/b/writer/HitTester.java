/*
 * Finds the first shape command whose four coordinates match a given box within 0.1 and marks it
 * inside its object's buffer. pushLayer sets the buffer a match writes to and popLayer releases
 * it; every other encode hook does nothing. A mark sets bit 7 of the command's first byte,
 * restores the buffer position and appends the command's offset to the caller's list. getHitCount
 * then reports 0 for no match, 1 for a mark and -1 for a match that was refused.
 */
package oz.b.writer;

import app.core.IntList;
import app.client.shape.ShapeComponent;

public final class HitTester extends RenderBase {

  private float hitX;
  private float hitY;
  private float hitW;
  private float hitH;
  /**
   * Set once per run: after the first match every later shape is ignored, whether that match was
   * marked or refused.
   */
  private int hitCount;
  private IntList hitBounds;
  private int targetId;
  private CommandBuffer targetEntry;
  private ShapeComponent shape;

  public HitTester(ShapeComponent s, ResourceCache h1, float px, float py, float x2, float y2, IntList ids) {
    super(h1);
    this.shape = s;
    this.hitX = px;
    this.hitY = py;
    this.hitW = x2;
    this.hitH = y2;
    this.hitBounds = ids;
    this.hitCount = 0;
    this.targetId = -1;
    // Starts as a buffer with id -1 that this code never registers in the cache.
    this.targetEntry = new CommandBuffer(this.targetId);
  }

  public int getHitCount() {
    return this.hitCount;
  }

  @Override
  protected void pushLayer(int p) {
    super.pushLayer(p);
    this.targetId = p;
    this.targetEntry = this.context.getObject(this.targetId);
  }

  @Override
  protected void popLayer(int i) {
    // Frees the buffer taken in pushLayer; without it acquire on this id would block.
    this.context.release(i);
    this.targetEntry = null;
    super.popLayer(i);
  }

  @Override
  protected void setClipping(boolean flag) {
  }

  @Override
  protected void encodeUnsupported(ParseEvent ai1) {
  }

  @Override
  protected void encodeShape(ParseEvent ai1) {
    if (this.hitCount != 0) {
      return;
    }

    if ((Math.abs(ai1.x1 - this.hitX) < 0.1D) && (Math.abs(ai1.y1 - this.hitY) < 0.1D) && (Math.abs(ai1.x2 - this.hitW) < 0.1D)
        && (Math.abs(ai1.y2 - this.hitH) < 0.1D)) {
      
      // The -1 stays when the shape component lacks this object and the formula option is on; the
      // match is then refused and nothing is marked.
      this.hitCount = -1;
      if ((!this.shape.containsObject(this.targetId)) &&
          (this.shape.document.getViewer().getOptions().getFormulaOptions().isEnabled(true))) {
        return;
      }

      this.hitCount = 1;

      int i = this.targetEntry.getBuffer().getPosition();

      // mark the matching command by setting the high bit of its first byte
      this.targetEntry.getBuffer().setPosition(ai1.opType);

      byte b1 = this.targetEntry.getBuffer().readSignedByte();

      this.targetEntry.getBuffer().setPosition(ai1.opType);
      // Example: a first byte of 0x05 becomes 0x85.
      this.targetEntry.getBuffer().writeByte(b1 | 0x80);
      this.targetEntry.getBuffer().setPosition(i);

      this.hitBounds.append(ai1.opType);
    }
  }

  @Override
  protected void encodeLineStyle(Style lineData) {
  }

  @Override
  protected void encodeStrokeWidth(int width) {
  }

  @Override
  protected void encodeFillStyle(Style lineData) {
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
