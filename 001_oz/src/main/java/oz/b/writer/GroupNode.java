/*
 * Groups bounded commands: addChild stores each child and widens this node's bounds to cover it,
 * and write renders the children into a cache buffer of their own before writing this node's
 * header, an optional alternate node and the cache id into the outer buffer.
 */
package oz.b.writer;

import app.core.ObjectList;

public class GroupNode extends BoundedCommand {

  public BoundedCommand altNode;
  public ObjectList children = new ObjectList(BoundedCommand.class);
  public int cacheId;
  public boolean bypassed;

  public GroupNode() {
    altNode = null;
    cacheId = -1;
    bypassed = false;
  }

  @Override
  public int getType() {
    return 85;
  }

  public void addChild(BoundedCommand b1) {
    this.children.addElement(b1);
    include(b1.minX, b1.minY);
    include(b1.maxX, b1.maxY);
  }

  @Override
  public int write(ResourceCache h1, CommandBuffer cb) {
    // children are written into a buffer of their own, referenced by cacheId
    if (this.cacheId == -1) {
      this.cacheId = h1.allocateId();
    }
    // With clean true, acquire calls the buffer's release() before handing it over; null means the
    // id is unknown, and nothing is written.
    CommandBuffer cb1 = h1.acquire(this.cacheId, true);
    if (cb1 == null) {
      return 0;
    }
    renderChildren(h1, cb1);
    h1.release(this.cacheId);

    // When bypassed, the children still fill the cache buffer, but the outer buffer gets nothing
    // and its current position is returned.
    int i = cb.getBuffer().getPosition();
    if (!this.bypassed) {
      i = super.write(h1, cb);

      boolean f1 = this.altNode != null;
      writeInt(cb.getBuffer(), f1 ? 1 : 0);

      if (f1) {
        this.altNode.write(h1, cb);
      }

      writeLength(cb.getBuffer(), this.cacheId);
    }
    return i;
  }

  public int renderChildren(ResourceCache h1, CommandBuffer cb) {
    int i = cb.getBuffer().getPosition();

    for (int k = 0; k < this.children.size(); k = k + 1) {
      BoundedCommand b1 = (BoundedCommand) (BoundedCommand) this.children.get(k);

      b1.write(h1, cb);
    }
    return i;
  }
}
