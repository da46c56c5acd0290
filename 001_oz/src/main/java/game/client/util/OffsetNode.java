package game.client.util;

import app.core.IntList;
import app.core.IntPoint;
import app.core.IntRef;
import app.core.ObjectList;

// Recursive tree node of a multi-level key index.
// Children are kept in comparator order when the level has a comparator,
// otherwise in insertion order.
class OffsetNode {

    // Node's display/key name
    private String            name;
    /**
     * Supplies the comparator, the leaf flag, the key column (axisBase + index) and the list of
     * levels used to create child nodes.
     */
    private AxisLevel            level;
    // Offset relative to the parent, used for range-based lookups
    private int               offset;
    // Index supplied when the node was created
    private int               index;
    // Child nodes -- NamedValue at leaf levels, OffsetNode at intermediate levels
    private ObjectList children;

    public OffsetNode(String name, AxisLevel level, int index) {
        // A null name is stored as "", so getName().equals(...) in the lookups never meets a null.
        this.name     = (name == null ? "" : name);
        this.level    = level;
        this.offset   = 0;
        this.index    = index;
        this.children = new ObjectList(Object.class);
    }

    // Index of the leaf value equal to key, or -1.
    // Uses binary search when the level has a comparator and there are children;
    // otherwise searches linearly from the end.
    private int indexOf(String key) {
        // The virtual null marker is matched by plain equality before any comparator is used, so
        // its place in the sort order is never relied on.
        if (key.equals("^%OZ_VIRTUAL_NULL$#")) {
            // Search for the virtual null value specifically
            for (int i = children.size() - 1; i >= 0; i--) {
                NamedValue v = (NamedValue) children.get(i);
                if (v.name.equals("^%OZ_VIRTUAL_NULL$#"))
                    return i;
            }
        } else if (this.level.comparator == null || children.size() <= 0) {
            // Linear search from end
            for (int i = children.size() - 1; i >= 0; i--) {
                NamedValue v = (NamedValue) children.get(i);
                if (key.equals(v.name))
                    return i;
            }
        } else {
            // Binary search for a non-null key in a sorted level
            int lo  = 0;
            // hi is exclusive. The loop stops when mid stops moving. Example with 4 values and a
            // key above them all: mid 2, then 3, then 3 again, so it ends with -1.
            int hi  = children.size();
            int mid = (lo + hi) / 2;
            int prev;
            do {
                prev = mid;
                NamedValue v = (NamedValue) children.elementAt(mid);
                // Only valid if the children are kept in this comparator's order, which insert()
                // does.
                int cmp = this.level.comparator.compare(v.name, key);
                if (cmp == 0)
                    return mid;
                else if (cmp > 0)
                    hi = mid;
                else
                    lo = mid;
                mid = (lo + hi) / 2;
            } while (mid != prev);
            return -1;
        }
        return -1;
    }

    // Child lookup for branch (non-leaf) levels.
    // Uses binary search when the level has a comparator and there are children;
    // otherwise searches linearly from the end.
    private OffsetNode findChild(String key) {
        OffsetNode found = null;
        // An empty list falls through to the linear loop, which simply finds nothing.
        if (this.level.comparator == null || children.size() <= 0) {
            // Linear search from end
            for (int i = children.size() - 1; i >= 0; i--) {
                OffsetNode child = (OffsetNode) children.elementAt(i);
                if (child.getName().equals(key)) {
                    found = child;
                    break;
                }
            }
        } else {
            // Binary search for sorted level
            int lo  = 0;
            int hi  = children.size();
            int mid = (lo + hi) / 2;
            int prev;
            do {
                prev = mid;
                OffsetNode child = (OffsetNode) children.elementAt(mid);
                int cmp = this.level.comparator.compare(child.getName(), key);
                if (cmp == 0) {
                    found = child;
                    break;
                } else if (cmp > 0)
                    hi = mid;
                else
                    lo = mid;
                mid = (lo + hi) / 2;
            } while (mid != prev);
        }
        return found;
    }

    // End offset can be either the number of the direct children if the current
    // level node is a leaf node or the end of the offset of the last node of
    // current.
    private int endOffset() {
        int off;
        // At a leaf each value takes one offset. At a branch the span ends where the last child's
        // span ends. Example: last child at offset 3 holding 2 values gives 5.
        if (this.level.leaf)
            off = children.size();
        else if (children.size() > 0) {
            OffsetNode lastChild = (OffsetNode) children.get(children.size() - 1);
            // Recurses down the chain of last children, so the cost grows with depth.
            off = lastChild.offset + lastChild.endOffset();
        } else
            off = 0;
        return off;
    }

    // Insert values into the tree, walking down levels. At sorted levels,
    // inserts in the correct sorted position using binary search.
    // Increments addedCount when a new leaf value is added; later sibling
    // subtrees are shifted by that amount.
    public int insert(DelimitedStringList row, int nextIndex, IntRef counter, IntRef addedCount) {
        NamedValue v;
        OffsetNode child;
        int o = -1;

        // Value to be inserted at current level, key value of level
        // [0, 1, 2, ...]
        String key = row.getItem(this.level.axisBase + this.level.index);
        if (this.level.leaf) {
            if (this.level.comparator == null || children.size() <= 0) {
                // Linear search (non-sorted level or empty)
                for (int i = children.size() - 1; i >= 0; i--) {
                    v = (NamedValue) children.elementAt(i);
                    if (key.equals(v.name)) {
                        // Offsets here are in the parent's frame. Each level adds its own offset
                        // on the way back up.
                        o = this.offset + i;
                        break;
                    }
                }
                if (o < 0) {
                    // The caller shifts later sibling subtrees by the whole addedCount value, so
                    // it has to be 0 at the start of each row.
                    addedCount.value++;
                    children.add(new NamedValue(key, nextIndex));
                    o = this.offset + children.size() - 1;
                }
            } else {
                // Binary search with sorted insert (sorted leaf level)
                int lo  = 0;
                int hi  = children.size();
                int mid = (lo + hi) / 2;
                int cmp;
                int prev;
                do
                {
                    prev = mid;
                    v = (NamedValue) children.elementAt(mid);
                    cmp = this.level.comparator.compare(v.name, key);
                    if (cmp == 0) {
                        o = this.offset + mid;
                        break;
                    }
                    if (cmp > 0)
                        hi = mid;
                    else
                        lo = mid;
                    mid = (lo + hi) / 2;
                } while (mid != prev);

                if (o < 0) {
                    addedCount.value++;
                    // mid is the last value probed. If it sorts at or before the key, the new
                    // value goes after it. Example [a,c]: key d is appended, while key b stops at
                    // a and is inserted at 1, before c.
                    if (cmp <= 0)
                    {
                        if (mid + 1 >= children.size())
                        {
                            children.add(new NamedValue(key, nextIndex));
                            o = this.offset + children.size() - 1;
                        }
                        else
                            mid++;
                    }
                    if (o < 0)
                    {
                        // Inserting shifts later values up by one. Within a leaf, offsets are
                        // positions, so only the parents need to shift sibling subtrees.
                        children.insert(mid, new NamedValue(key, nextIndex));
                        o = this.offset + mid;
                    }
                }
            }
        } else if (this.level.comparator != null && children.size() > 0) {
            // Binary search with sorted insert (sorted branch level)
            int lo  = 0;
            int hi  = children.size();
            int mid = (lo + hi) / 2;
            int cmp;
            int prev;
            do
            {
                prev = mid;
                child = (OffsetNode) children.elementAt(mid);
                cmp = this.level.comparator.compare(child.getName(), key);
                if (cmp == 0) {
                    int o1 = child.insert(row, nextIndex, counter, addedCount);
                    // Every later sibling subtree starts after this one, so each is moved by the
                    // number of values added.
                    if (addedCount.value > 0) {
                        for (int i = children.size() - 1; i > mid; i--)
                            ((OffsetNode) children.elementAt(i)).offset += addedCount.value;
                    }
                    o = this.offset + o1;
                    break;
                }
                if (cmp > 0)
                    hi = mid;
                else
                    lo = mid;
                mid = (lo + hi) / 2;
            } while (mid != prev);

            if (o < 0)
            {
                // The new child uses the next level and keeps nextIndex as its index.
                child = new OffsetNode(key, (AxisLevel) this.level.levels.elementAt(this.level.index + 1), nextIndex);
                if (cmp <= 0)
                {
                    if (mid + 1 >= children.size())
                    {
                        // Append at end: new child starts right after the last subtree
                        child.offset = endOffset();
                        children.add(child);
                        // An appended child has no later siblings, so nothing needs shifting.
                        int o1 = child.insert(row, nextIndex, counter, addedCount);
                        o = this.offset + o1;
                    }
                    else
                    {
                        mid++;
                    }
                }
                if (o < 0)
                {
                    // Insert at position mid: the new subtree starts where the
                    // subtree it displaces started
                    child.offset = ((OffsetNode) children.elementAt(mid)).offset;
                    children.insert(mid, child);
                    int o1 = child.insert(row, nextIndex, counter, addedCount);
                    if (addedCount.value > 0) {
                        for (int i = children.size() - 1; i > mid; i--)
                            ((OffsetNode) children.elementAt(i)).offset += addedCount.value;
                    }
                    o = this.offset + o1;
                }
            }
        } else {
            // Non-sorted branch level or branch with no existing children: linear search
            child = null;
            for (int i = children.size() - 1; i >= 0; i--) {
                child = (OffsetNode) children.elementAt(i);
                if (child.getName().equals(key)) {
                    int o1 = child.insert(row, nextIndex, counter, addedCount);
                    if (addedCount.value > 0) {
                        for (int j = children.size() - 1; j > i; j--)
                            ((OffsetNode) children.elementAt(j)).offset += addedCount.value;
                    }
                    o = this.offset + o1;
                    break;
                }
                child = null;
            }
            if (child == null) {
                // A new child is appended last and starts at the current end of this span, so no
                // sibling moves.
                o = endOffset();
                child = new OffsetNode(key, (AxisLevel) this.level.levels.elementAt(this.level.index + 1), nextIndex);
                child.offset = o;
                children.add(child);
                o = this.offset + child.insert(row, nextIndex, counter, addedCount);
            }
        }

        return o;
    }

    // Walk the index path to find the global offset of the target row.
    // Returns -1 if any index is invalid.
    public int findOffset(IntValues keys) {
        OffsetNode child;

        int o = -1;
        int k = keys.getValue(this.level.axisBase + this.level.index);
        if (this.level.leaf) {
            if (k >= 0)
                o = this.offset + k;
        } else if (k >= 0 && this.children.count() > k) {
            child = (OffsetNode) this.children.elementAt(k);
            if (child != null) {
                o = child.findOffset(keys);
                // Any negative result from below is normalised to -1 before this level's offset is
                // added.
                if (o < 0)
                    o = -1;
                else
                    o = this.offset + o;
            }
        }

        return o;
    }

    // Locate the range of rows matching the key values; a virtual null key
    // matches this whole subtree.
    public IntPoint locate(ObjectList keys) {
        IntPoint p;

        OffsetNode child;
        IntPoint p2;
        String v = (String) keys.get(this.level.axisBase + this.level.index);
        if (v.equals("^%OZ_VIRTUAL_NULL$#")) {
            // x is the start and y the number of rows. For the whole subtree that is endOffset(),
            // and for a single value it is 1.
            p = new IntPoint(this.offset, endOffset());
        }
        else if (this.level.leaf) {
            int present = indexOf(v);
            p = (present >= 0 ? new IntPoint(this.offset + present, 1) : null);
        }
        else {
            child = findChild(v);
            if (child != null) {
                p2 = child.locate(keys);
                if (p2 != null)
                    p2.x = this.offset + p2.x;
                p = p2;
            }
            else
                p = null;
        }

        return p;
    }

    // Same as locate(), but the key values are child indexes; a negative
    // index matches this whole subtree.
    public IntPoint locateByIndex(IntList keys) {
        IntPoint p2;
        OffsetNode child;

        int k = keys.get(this.level.axisBase + this.level.index);
        IntPoint p;
        // Checked before the leaf test, so a negative index selects the whole span at leaf levels
        // too.
        if (k < 0) {
            p = new IntPoint(this.offset, endOffset());
        }
        else if (this.level.leaf) {
            p = (k >= 0 ? new IntPoint(this.offset + k, 1) : null);
        }
        else if (k >= 0 && this.children.count() > k) {
            child = (OffsetNode) this.children.elementAt(k);
            if (child != null) {
                p2 = child.locateByIndex(keys);
                if (p2 != null)
                    p2.x = this.offset + p2.x;
                p = p2;
            } else {
                p = null;
            }
        } else {
            p = null;
        }
        return p;
    }

    // Get original string value at a given position.
    public String valueAt(IntList keys, int N_axis) {
        NamedValue v2;
        OffsetNode child;

        // Returns "" when a position is out of range or no child matches.
        String rval2 = "";
        int k = keys.get(this.level.axisBase + this.level.index);
        int n = this.children.size();
        if (this.level.leaf) {
            if (k >= 0 && this.children.count() > k) {
                v2 = (NamedValue) this.children.elementAt(k);
                rval2 = v2.name;
            }
        } else if (this.level.axisBase + this.level.index == N_axis) {
            if (k >= 0 && this.children.count() > k) {
                child = (OffsetNode) this.children.elementAt(k);
                rval2 = child.getName();
            }
        } else if (k >= 0 && this.children.count() > k) {
            child = (OffsetNode) this.children.elementAt(k);
            if (child != null)
                rval2 = child.valueAt(keys, N_axis);
        }
        return rval2;
    }

    // Append the number of values of every leaf-level node, in order.
    public void resetCounts(IntList counts) {
        // Appends without clearing counts. The order is depth-first, which matches the order of
        // leaf offsets.
        if (this.level.leaf) {
            counts.add(this.children.size());
        } else {
            int N = this.children.size();
            for (int i = 0; i < N; i++) {
                OffsetNode child = (OffsetNode) this.children.get(i);
                child.resetCounts(counts);
            }
        }
    }

    // Collect the values of the level at N_axis. Above that level only the
    // child matching the key value is followed.
    public void collectKeys(ObjectList keys, int N_axis, ObjectList names) {
        ObjectList c;
        OffsetNode child;

        String key;
        int n = this.children.size();
        if (this.level.leaf) {
            // names is resized to the value count and filled from position 0.
            names.setSize(n);
            for (int i = 0; i < n; i++) {
                NamedValue v = (NamedValue) this.children.elementAt(i);
                names.set(i, v.name);
            }
        } else if (this.level.axisBase + this.level.index == N_axis) {
            names.setSize(n);
            for (int i = 0; i < n; i++) {
                child = (OffsetNode) this.children.get(i);
                names.set(i, child.getName());
            }
        } else {
            c = null;
            // If no child matches the key, names is left untouched.
            key = (String) keys.get(this.level.axisBase + this.level.index);
            for (int i = 0; i < n; i++) {
                child = (OffsetNode) this.children.get(i);
                if (child.getName().equals(key)) {
                    child.collectKeys(keys, N_axis, names);
                    break;
                }
            }
        }
    }

    // Collect string values and their stored indexes.
    // If at N-axis, collects all children's names and indexes;
    // otherwise follows only the child matching the key value.
    public void collectKeysAndIndexes(ObjectList keys, int N_axis, ObjectList names, IntList indexes) {
        ObjectList c;
        OffsetNode child;

        String key;
        int n = this.children.size();
        if (this.level.leaf) {
            names.setSize(n);
            indexes.setSize(n);
            for (int i = 0; i < n; i++) {
                names.set(i, ((NamedValue) this.children.elementAt(i)).name);
                // The stored value is the nextIndex given when the value was first inserted.
                indexes.put(i, ((NamedValue) this.children.elementAt(i)).value);
            }
        } else if (this.level.axisBase + this.level.index == N_axis) {
            names.setSize(n);
            indexes.setSize(n);
            for (int i = 0; i < n; i++) {
                names.set(i, ((OffsetNode) this.children.get(i)).getName());
                // For branch nodes the index is the nextIndex of the row that created the node.
                indexes.put(i, ((OffsetNode) this.children.elementAt(i)).index);
            }
        } else {
            c = null;
            key = (String) keys.get(this.level.axisBase + this.level.index);
            for (int i = 0; i < n; i++) {
                child = (OffsetNode) this.children.get(i);
                if (child.getName().equals(key)) {
                    child.collectKeysAndIndexes(keys, N_axis, names, indexes);
                    break;
                }
            }
        }
    }

    // Collect string values and indexes using integer index navigation.
    public void collectByIndex(IntList keys, int N_axis, ObjectList names, IntList indexes) {
        ObjectList c;
        OffsetNode child;

        int columnId, k;
        int n = this.children.size();
        if (this.level.leaf) {
            names.setSize(n);
            indexes.setSize(n);
            for (int i = 0; i < n; i++) {
                names.set(i, ((NamedValue) this.children.elementAt(i)).name);
                indexes.put(i, ((NamedValue) this.children.elementAt(i)).value);
            }
        } else if (this.level.axisBase + this.level.index == N_axis) {
            names.setSize(n);
            indexes.setSize(n);
            for (int i = 0; i < n; i++) {
                names.set(i, ((OffsetNode) this.children.get(i)).getName());
                indexes.put(i, ((OffsetNode) this.children.elementAt(i)).index);
            }
        } else {
            k = this.level.axisBase + this.level.index;
            c = null;
            columnId = keys.get(k);
            // An out-of-range position leaves names and indexes untouched.
            if (columnId >= 0 && this.children.count() > columnId) {
                child = (OffsetNode) this.children.elementAt(columnId);
                if (child != null) {
                    child.collectByIndex(keys, N_axis, names, indexes);
                }
            }
        }
    }

    public String getName() {
        return this.name;
    }
}
