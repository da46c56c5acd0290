package game.client.util;

import app.core.ObjectList;

/**
 * One key level of a cross-table axis (see CrossTabData and OffsetNode): its place on the axis, where
 * the axis starts within a full key, the order its keys are kept in, and the axis's list of levels.
 */
class AxisLevel {
    /** Position of this level on its axis, from 0. */
    public int index;
    /** Index of the axis's first level within a full key: 0 for rows, the split index for columns. */
    public int axisBase;
    /** True for the axis's last level, whose nodes hold the values themselves. */
    public boolean leaf;
    /** Order of the keys on this level; null keeps them in the order they come. */
    public KeyComparator comparator;
    /** All levels of the axis, this one included, in order. */
    public ObjectList levels;

    public AxisLevel(int index, int axisBase, int count) {
        this.index = index;
        this.axisBase = axisBase;
        this.leaf = index == count - 1;
    }
}
