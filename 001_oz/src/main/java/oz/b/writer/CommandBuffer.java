/*
 * Pairs a CachedMemoryStream, which record writers and readers share, with an object pool and an
 * index.
 */
package oz.b.writer;

import app.core.ObjectList;
import oz.export.stream.CachedMemoryStream;

public final class CommandBuffer
{

  private int index;
  private CachedMemoryStream buffer;
  private ObjectList pool;

  public CommandBuffer(int index)
  {
    this.pool = new ObjectList(Object.class);
    this.index = index;
    this.buffer = new CachedMemoryStream();
  }


  public CachedMemoryStream getBuffer()
  {
    return buffer;
  }


  /**
   * The copy gets the same bytes and position but a new, empty pool.
   */
  public CommandBuffer copy()
  {
    CommandBuffer state = new CommandBuffer(index);
    state.buffer.copyFrom(buffer, 0, buffer.getSize());
    state.buffer.setPosition(buffer.getPosition());
    return state;
  }


  /**
   * After release, getBuffer returns null, so the buffer must not be used again.
   */
  public void release()
  {
    pool.clear();
    buffer = null;
  }


}
