package oz.viewer.controller;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.ObjectList;
import oz.client.Rect;

/**
 * Represents a single outline (bookmark) entry
 */
public class OutlineNode {
  public String title;
  public int index;
  public int left;
  public int top;
  public String label;
  public OutlineNode parent;
  public int order;
  public int key;
  public Rect destination;

  /**
   * Serialize this node to a data output stream
   */
  public void write(CJDataOutputStream currentline, int linea) throws IOException {
    currentline.writeUTF2(title);
    currentline.writeInt(index);
    currentline.writeInt(left);
    currentline.writeInt(top);
    currentline.writeUTF2(label);
    if (parent != null) {
      currentline.writeInt(parent.key);
    } else {
      currentline.writeInt(-1);
    }
    currentline.writeInt(order);
    currentline.writeInt(key);
  }

  /**
   * Deserialize this node from a data input stream
   */
  public void read(CJDataInputStream stream, int i, ObjectList nodes) throws IOException {
    title = stream.readUTF2();
    index = stream.readInt();
    left = stream.readInt();
    top = stream.readInt();
    label = stream.readUTF2();
    int j = stream.readInt();
    parent = null;
    // Find the parent node by key among the given nodes
    if (j != -1) {
      int count = nodes.size();
      for (int k = 0; k < count; k++) {
        // The first node with a matching key is used when keys are duplicated.
        if (((OutlineNode) nodes.get(k)).key == j) {
          parent = (OutlineNode) nodes.get(k);
          break;
        }
      }
    }
    order = stream.readInt();
    key = stream.readInt();
  }
}
