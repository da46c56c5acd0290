/*
 * Keeps command buffers by integer id and guards each with an in-use mark: acquire waits until the
 * id is free and marks it, and release clears the mark. allocateId and allocateTempId create
 * buffers under two separate counters. The remaining methods run a walker over the cached commands
 * for hit testing, erasing, path collection or collision checks, and copy builds a duplicate with
 * copied buffers and streams.
 */
package oz.b.writer;

import app.core.IntList;
import app.core.IntObjectMap;
import app.core.MapEntry;
import app.core.EntryIterator;
import app.core.ObjectList;
import app.client.shape.ShapeComponent;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.MemoryStreamView;

public final class ResourceCache {

  private int lastId, nextTempId;

  private boolean locked;

  private double scale;
  
  private int currentId;

  /**
   * Id to the stream of a buffer currently held; the presence of the key is the lock.
   */
  private IntObjectMap inUse = new IntObjectMap();
  private IntObjectMap objects = new IntObjectMap();
  
  protected void setLocked(boolean f1) {
    synchronized (this) {
      this.locked = f1;
    }
  }
  
  public ResourceCache() {
    locked = false;
    currentId = -1;
    lastId = 0;
    // Temporary ids count up from this value and regular ids from 0, so the first temp id is
    // 1073741825 and the first regular id is 1.
    nextTempId = 1073741824;
  }

  public ResourceCache copy() {
    ResourceCache h1 = new ResourceCache();
    h1.lastId = lastId;
    h1.nextTempId = nextTempId;
    h1.locked = locked;
    h1.scale = scale;
    h1.currentId = currentId;
    EntryIterator it1 = inUse.entries().iterator();
    while (it1.hasNext()) {
      MapEntry e = it1.next();
      int id = e.getKey();
      CachedMemoryStream s1 = (CachedMemoryStream) e.getValue();
      if (s1 != null) {
        CachedMemoryStream s2 = new CachedMemoryStream();
        s2.copyFrom(s1, 0, s1.getSize());
        s2.setPosition(s1.getPosition());
        s1 = s2;
      }
      h1.inUse.put(id, s1);
    }

    EntryIterator it2 = objects.entries().iterator();
    while (it2.hasNext()) {
      MapEntry e = it2.next();
      int id = e.getKey();
      CommandBuffer cb = (CommandBuffer) e.getValue();
      if (cb != null) {
        cb = cb.copy();
      }
      h1.objects.put(id, cb);
    }
    return h1;
  }
  
  public void setCurrentId(int i) {
    currentId = i;
  }
  
  public int getCurrentId() {
    return currentId;
  }
  
  /**
   * Also marks the id as held, so a release(id) must follow.
   */
  public CommandBuffer getObject(int id) {
    return acquire(id, false);
  }
  
  /**
   * Returns null for an unknown id. Otherwise it polls in 10 ms waits until the id is free,
   * because release sends no notify; an interrupt is ignored and the wait goes on. A second
   * acquire of a held id, even from the same thread, waits until release(id) is called.
   */
  public CommandBuffer acquire(int id, boolean clean) {
    if (!this.objects.containsKey(id)) {
      return null;
    }
    CommandBuffer cb = (CommandBuffer)this.objects.get(id);
    // wait until no one else holds the buffer
    while (true) {
      synchronized (this) {
        if (this.inUse.containsKey(id)) {
          try {
            this.wait(10L);
          } catch (InterruptedException ie) {
          }
          continue;
        }
        
        if (clean) {
          cb.release();
        }
        this.inUse.put(id, cb.getBuffer());
      }
      
      return cb;
    }
  }
    
  public void release(int id) {
    synchronized (this) {
      this.inUse.remove(id);
    }
  }
    
  public synchronized int allocateId() {
    int id = ++lastId;
    CommandBuffer cb = new CommandBuffer(id);
    this.objects.put(id, cb);
    return id;
  }
  
  public synchronized int allocateTempId() {
    int id = ++nextTempId;
    CommandBuffer cb = new CommandBuffer(id);
    objects.put(id, cb);
    return id;
  }
    
  public BaseStream openStream(int nodeId) {
    BaseStream bs;

    // A view over the whole buffer, from 0 to its size, taken without marking the id held; null
    // for an unknown id.
    if (this.objects.containsKey(nodeId)) {
      CommandBuffer cb = (CommandBuffer)this.objects.get(nodeId);
      CachedMemoryStream s1 = cb.getBuffer();
      bs = new MemoryStreamView(s1, 0, s1.getSize());
    } else {
      bs = null;
      
    }
    return bs;
  }
    
  public void scheduleFill(ShapeComponent ai, float cx, float cy, float cw, float ch, IntList bf) {    
    new ShapeCommand(ai.document, this, cx, cy, cw, ch, bf).writeDocument();
  }
  
  /**
   * Marks the records hitting the rectangle (two corners) as erased; returns how many were marked.
   */
  public int eraseRect(ShapeComponent ai, float x0, float y0, float x1, float y1, IntList ids) {
    int before = ids.size();
    scheduleFill(ai, x0, y0, x1, y1, ids);
    return ids.size() - before;
  }

  public void scheduleQueue(ObjectList ready) {
    new PathCollector(this, ready).writeDocument();
  }
  
  public int hitTest(ShapeComponent ai, float px, float py, float x2, float y2, IntList ids) {
    // Rounded to two places before HitTester compares them with its 0.1 tolerance.
    px = BoundedCommand.roundTo(px, 2);
    py = BoundedCommand.roundTo(py, 2);
    x2 = BoundedCommand.roundTo(x2, 2);
    y2 = BoundedCommand.roundTo(y2, 2);
    HitTester aj1 = new HitTester(ai, this, px, py, x2, y2, ids);
    aj1.writeDocument();
    return aj1.getHitCount();
  }
  
  public int checkCollision(ShapeComponent ai, IntList ids) {
    ShapeRecord xs = new ShapeRecord(ai.document, this, ids);
    xs.writeDocument();
    // 1 when the record was skipped and processed, -1 when skipped only, 0 otherwise.
    if (xs.getSkipped()) {
      if (xs.getProcessed()) {
        return 1;
      }
      return -1;
    }
    return 0;
  }
}
