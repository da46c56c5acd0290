/*
 * Mutable holder with public fields: start and end offset lists, name, caption and value lists,
 * flags, dirty and hidden markers, and four integers.
 */
package oz.client.data;

import app.core.BooleanArray;
import app.core.IntList;
import app.core.ObjectList;

public final class PageState {
  public IntList startOffsets = new IntList(), endOffsets = new IntList();
  public boolean dirty, needSD;
  public ObjectList names = new ObjectList(String.class),
      captions = new ObjectList(String.class),
      values = new ObjectList(String.class);
  public boolean hidden;
  public int dw, dh, dl, dt;
  public BooleanArray flags = new BooleanArray();
}
