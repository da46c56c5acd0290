/*
 * Builds a tree of outline items and keeps every node in one flat list in creation order. Each
 * node is linked to its parent and to its previous and next sibling, and is added to its parent's
 * children. Callers go through add, which creates the node and then sets its title, action and
 * style. size and get read the flat list by position.
 */
package oz.export.pdf;

import app.core.ObjectList;

public class ActionWriterTree {
  private PdfObjectWriter writer;

  public ActionWriterTree(PdfObjectWriter writer) {
    this.writer = writer;
  }

  // Appends a new node after the last child of the given parent
  private OutlineItem createNode(OutlineItem parent) {
    OutlineItem node = new OutlineItem(this);
    OutlineItem parentNode = parent;
    node.parent = parentNode;
    node.next = null;
    OutlineItem prevSibling = null;
    // The last child is the first listed node with this parent and no next link; a null parent
    // chains top-level nodes the same way. The scan walks the whole list, so each add costs time
    // in proportion to the items already added.
    for (int i = 0; i < this.items.size(); ++i) {
      OutlineItem candidate = (OutlineItem)this.items.get(i);
      if (candidate.parent == parentNode && candidate.next == null) {
        prevSibling = candidate;
        break;
      }
    }

    if (prevSibling != null) {
      prevSibling.next = node;
    }

    node.prev = prevSibling;
    this.items.add(node);
    if (parentNode != null) {
      parentNode.children.add(node);
    }

    return node;
  }

  public ObjectList items = new ObjectList(OutlineItem.class);
  public int count = 0;

  public PdfObjectWriter getWriter() {
    return this.writer;
  }

  public void flush() {
  }

  public OutlineItem add(OutlineItem parent, String title, Action action, int style) {
    OutlineItem node = this.createNode(parent);
    node.setTitle(title);
    node.setAction(action);
    node.setStyle(style);
    return node;
  }

  public int size() {
    return this.items.getCount();
  }

  public OutlineItem get(int index) {
    return (OutlineItem)this.items.getItem(index);
  }
}
