package oz.b.writer;

/**
 * Writes the common header, then the x and y offsets in that order.
 */
public class MoveNode extends TypedCommand {

  public float dx, dy;

  public MoveNode() {
    this.typeCode = 82;
  }

  void setOffset(float x, float y) {
    this.dx = x;
    this.dy = y;
  }
  
  @Override
  public int write(ResourceCache h1, CommandBuffer cb) {
    int i = super.write(h1, cb);
    writeFloat(cb.getBuffer(), this.dx);
    writeFloat(cb.getBuffer(), this.dy);
    return i;
  }
}
