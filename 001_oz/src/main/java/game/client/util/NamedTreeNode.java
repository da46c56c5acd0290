/*
 * Holds a named n-ary tree in which a node with a null child list is a leaf, while an empty but
 * non-null list makes it a branch with no children. Nodes link both ways: addChild and the stream
 * reader set each child's parent, and removeChild clears it and drops the list once it empties.
 * Trees are built by hand, deep-copied, or read and written recursively as a name followed by a
 * child count, with -1 marking a leaf. Query methods walk these links to report depth, height,
 * leaf counts, level slices, flattened orders and separator-joined paths, and compact pads shorter
 * branches with empty-named children.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.ObjectList;

// Simple n-ary tree node based on ObjectList children.
public class NamedTreeNode {

    private String               name;
    /**
     * Null only for a root; isRoot, depth and getPath rely on that.
     */
    private NamedTreeNode            parent;
    /**
     * Scratch field that each getPath call overwrites.
     */
    private String               fullPath;
    /**
     * Null marks a leaf; removeChild restores null when the last child goes.
     */
    private ObjectList children;

    public NamedTreeNode() {
        this.name     = "";
        this.fullPath = "";
        this.parent   = null;
        this.children = null;
    }

    public NamedTreeNode(String name) {
        this.name     = name;
        this.fullPath = "";
        this.parent   = null;
        this.children = null;
    }

    // Copy constructor: deep copies the tree using copy constructors
    public NamedTreeNode(NamedTreeNode tree2) {
        this.parent = null;
        this.name   = tree2.name;

        if (tree2.children != null) {
            // The list is created before the loop so that a source with an empty, non-null list is
            // copied as a branch rather than a leaf; addChild then sets each copy's parent.
            this.children = new ObjectList(NamedTreeNode.class);
            for (int i = 0; i < tree2.children.count(); i++) {
                NamedTreeNode chld = (NamedTreeNode) tree2.children.get(i);
                addChild(new NamedTreeNode(chld));
            }
        } else
            this.children = null;
    }

    // Deserialize from stream: reads name, then recursively reads children.
    // count_ = -1 means leaf; 0..N means that many children follow.
    public NamedTreeNode(CJDataInputStream da, int v) throws IOException {
        this.parent   = null;
        this.children = null;
        this.fullPath = "";

        this.name = da.readUTF2();
        int count_ = da.readInt();
        if (count_ < 0)
            return;

        // A count of zero still allocates the list, so the node reads back as a branch with no
        // children, matching what write produced.
        this.children = new ObjectList(NamedTreeNode.class);
        for (int i = 0; i < count_; i++) {
            NamedTreeNode tree2 = new NamedTreeNode(da, v);
            tree2.parent = this;
            this.children.append(tree2);
        }
    }

    // Serialize to stream using custom format
    public void write(CJDataOutputStream da, int v) throws IOException {
        da.writeUTF2(this.name);

        // Writing -1 for a null list keeps the loop below from running and lets the reader rebuild
        // the leaf exactly.
        int count_ = (this.children == null ? -1 : this.children.size());
        da.writeInt(count_);
        for (int i = 0; i < count_; i++) {
            NamedTreeNode child = (NamedTreeNode) this.children.elementAt(i);
            child.write(da, v);
        }
    }

    public String getName() {
        return this.name;
    }

    public boolean isRoot() {
        return (this.parent == null);
    }

    public boolean isLeaf() {
        return (this.children == null);
    }

    // Copy this node and its parent chain up to (but not including) the root,
    // then attach the copy to the copied parent chain.
    public NamedTreeNode copyPath() {
        // Example: for root, A, B, calling B.copyPath makes a copy of B, then A.copyPath makes a
        // copy of A, and root.copyPath returns null, so the copy of B hangs under a parentless
        // copy of A and the root itself is never copied; a root returns null.
        NamedTreeNode rval = null;

        if (this.parent != null) {
            rval = new NamedTreeNode(this.name);
            NamedTreeNode n2 = this.parent.copyPath();
            if (n2 != null)
                n2.addChild(rval);
        }

        return rval;
    }

    // Navigate to leftmost leaf descendant (first child recursively)
    public NamedTreeNode firstLeaf() {
        // A branch with an empty list stops the descent and is returned as if it were a leaf.
        NamedTreeNode o = null;
        if (this.children == null)
            o = this;
        else if (0 < this.children.count())
            o = ((NamedTreeNode) this.children.elementAt(0)).firstLeaf();
        else
            o = this;
        return o;
    }

    public NamedTreeNode getParent() {
        return this.parent;
    }

    // Walk up to root counting depth
    public int depth() {
        // A root gives 0, and its children give 1.
        int d = 0;
        NamedTreeNode n = this.parent;
        while (n != null) {
            n = n.parent;
            d++;
        }
        return d;
    }

    public int childCount() {
        int count_ = 0;
        if (this.children != null)
            count_ = this.children.count();
        return count_;
    }

    public void removeFromParent() {
        if (this.parent == null)
            return;
        this.parent.removeChild(this);
    }

    // Remove a specific child by identity (==)
    public NamedTreeNode removeChild(NamedTreeNode child) {
        // On a leaf there is nothing to remove, but the child's parent link is still cleared.
        if (this.children == null) {
            child.parent = null;
            return child;
        }

        int N = this.children.count();
        for (int i = 0; i < N; i++) {
            if (this.children.elementAt(i) == child) {
                this.children.removeAt(i);
                break;
            }
        }
        // Emptying the list sets it back to null so isLeaf reports true again; a child that was
        // not found still has its parent cleared below.
        if (this.children.count() < 1)
            this.children = null;
        child.parent = null;
        return child;
    }

    public NamedTreeNode addChild(NamedTreeNode child) {
        // Only the parent link is replaced, so a child still listed under another node must be
        // detached first with removeFromParent.
        if (this.children == null)
            this.children = new ObjectList(NamedTreeNode.class);
        this.children.add(child);
        child.parent = this;
        return child;
    }

    public NamedTreeNode addNamedChild(String name_) {
        return addChild(new NamedTreeNode(name_));
    }

    public NamedTreeNode getChild(int index) {
        NamedTreeNode o = null;
        // Leaves return null without consulting the index.
        if (this.children != null)
        {
            o = (NamedTreeNode) this.children.elementAt(index);
        }
        return o;
    }

    public void compact() {
        // Height 1 means a single level, so there is nothing to pad.
        int d_ = height();
        if (d_ < 2)
            return;
        // Example: a root with leaf A and branch B, C has height 3; ensureDepth(3) recurses with 2
        // into A and B, giving A an empty-named child so both branches end at depth 2.
        ensureDepth(d_);
    }

    public int countLeaves() {
        int n = 0;
        // A branch whose list is empty contributes 0.
        if (this.children == null)
            n = 1;
        else
        {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode child = (NamedTreeNode) this.children.elementAt(i);
                n += child.countLeaves();
            }
        }
        return n;
    }

    // Recursively compute the height of the tree (max root-to-leaf depth)
    public int height() {
        // A leaf counts 1 and a branch adds 1 to its tallest child, so an empty child list yields
        // 0 + 1 = 1.
        int d = (this.children == null ? 1 : 0);
        if (this.children != null)
        {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                d = OZ.maxInt(d, n.height());
            }
            d += 1;
        }
        return d;
    }

    // Collect all nodes at the given depth below the root (1 = root's children);
    // returns null for depth 0.
    public ObjectList nodesAtDepth(int d) {
        if (d == 0)
            return null;

        ObjectList m_ret = new ObjectList(NamedTreeNode.class);
        // d is measured from the root, so it is turned into a distance below this node. Example: a
        // node at depth 1 asked for d = 3 collects at level 2, its grandchildren, and a d at or
        // above this node's own depth finds nothing.
        collectAtDepth(m_ret, d - depth());

        return m_ret;
    }

    // Collect all descendants in forward or reverse DFS order
    public ObjectList flatten(boolean reverse) {
        // This node itself is excluded. Example: for children A (with A1, A2) and B, forward gives
        // A, A1, A2, B and reverse gives B, A, A2, A1, each node still ahead of its descendants.
        ObjectList m_ret = new ObjectList(NamedTreeNode.class);
        if (this.children == null)
            return m_ret;

        if (reverse) {
            for (int i = this.children.count() - 1; i >= 0; i--) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.collectAll(m_ret, reverse);
            }
        } else {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.collectAll(m_ret, reverse);
            }
        }
        return m_ret;
    }

    // Build full path by walking up to root, joining names with "#%$oz*&^" separator
    public String getPath() {
        NamedTreeNode path = this;
        // The root's name is left out of the path: for root, A, B the result is A, the separator,
        // then B; a node directly under the root, or the root itself, returns only its own name.
        String rval = path.name;
        fullPath = rval;
        if (this.parent != null && !this.parent.isRoot()) {
            path = this.parent;
            while (path != null) {
                if (path.isRoot())
                    break;
                fullPath = path.name + "#%$oz*&^" + fullPath;
                path = path.parent;
            }
            rval = fullPath;
        }
        return rval;
    }

    // Recursively collect nodes at exactly 'level' steps below this node
    private void collectAtDepth(ObjectList m_ret, int level) {
        if (this.children == null)
            return;

        // Level 1 means the direct children are the target set.
        if (level == 1) {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                m_ret.add(n);
            }
        } else {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.collectAtDepth(m_ret, level - 1);
            }
        }
    }

    // Recursively collect all nodes in DFS order (pre-order)
    private void collectAll(ObjectList m_ret, boolean reverse) {
        m_ret.add(this);

        if (this.children == null)
            return;

        if (reverse) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.collectAll(m_ret, reverse);
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.collectAll(m_ret, reverse);
            }
        }
    }

    // Ensure the tree has at least 'depth' levels by adding "" children
    private void ensureDepth(int depth) {
        // A leaf above the bottom gets an empty-named child, and because the recursion then
        // descends into it, a chain grows until depth reaches 2.
        if (this.children == null)
            addNamedChild("");
        if (depth > 2) {
            for (int i = 0; i < this.children.count(); i++) {
                NamedTreeNode n = (NamedTreeNode) this.children.elementAt(i);
                n.ensureDepth(depth - 1);
            }
        }
    }
}
