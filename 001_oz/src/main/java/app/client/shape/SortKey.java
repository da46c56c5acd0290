/*
 * Defines an order over entries and sorts them in place. Pinned entries come before all others and
 * are ordered by zOrder, then kind. Unpinned entries compare by the sum of the Spacing that kind
 * selects, then by kind, then by whether a label series or values exist, and finally by zOrder, y
 * and x. sortRange applies this order as a recursive partition sort over an inclusive index range
 * of an ObjectList.
 */
package app.client.shape;

import app.core.ObjectList;
import oz.client.NumberSeriesList;
import oz.client.Spacing;

public class SortKey {
    public int kind;
    public double x;
    public double y;
    public double width;
    public double height;
    public Spacing sumValue;
    public Spacing maxValue;
    public Spacing avgValue;
    public Spacing minValue;
    public NumberSeriesList label;
    public int rowIndex;
    public int zOrder;
    public boolean pinned;

    public SortKey() {
        // Default constructor
    }

    /**
     * Copies every field, so the Spacing and label objects are shared with the source.
     */
    public SortKey(SortKey other) {
        this.kind = other.kind;
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
        this.sumValue = other.sumValue;
        this.maxValue = other.maxValue;
        this.avgValue = other.avgValue;
        this.minValue = other.minValue;
        this.label = other.label;
        this.rowIndex = other.rowIndex;
        this.zOrder = other.zOrder;
        this.pinned = other.pinned;
    }

    private static int compareEntries(SortKey first, SortKey second) {
        // Between two pinned entries the smaller zOrder comes first, and on equal zOrder the
        // smaller kind does; equal kinds give -1.
        if (first.pinned) {
            if (second.pinned) {
                if (first.zOrder == second.zOrder) {
                    return (first.kind > second.kind) ? 1 : -1;
                }
                return (first.zOrder > second.zOrder) ? 1 : -1;
            }
            return -1;
        }
        if (second.pinned) {
            return 1;
        }

        Spacing firstVal;
        Spacing secondVal;

        // Kind picks which Spacing is compared: 1 sum, 2 avg, 3 max, 4 min. A kind outside 1 to 4
        // on either side makes the pair compare equal.
        switch (first.kind) {
            case 1:
                firstVal = first.sumValue;
                break;
            case 2:
                firstVal = first.avgValue;
                break;
            case 3:
                firstVal = first.maxValue;
                break;
            case 4:
                firstVal = first.minValue;
                break;
            default:
                return 0;
        }

        switch (second.kind) {
            case 1:
                secondVal = second.sumValue;
                break;
            case 2:
                secondVal = second.avgValue;
                break;
            case 3:
                secondVal = second.maxValue;
                break;
            case 4:
                secondVal = second.minValue;
                break;
            default:
                return 0;
        }

        // For example, sums 3.0 and 5.0 give -1 whatever the kinds; only equal sums fall through
        // to kind.
        double firstSum = firstVal.getSum();
        double secondSum = secondVal.getSum();
        if (firstSum > secondSum) {
            return 1;
        }
        if (firstSum < secondSum) {
            return -1;
        }
        if (first.kind > second.kind) {
            return 1;
        }
        if (first.kind < second.kind) {
            return -1;
        }
        // An entry whose label has a series sorts after one without. When neither has a series, an
        // entry whose Spacing has values sorts after one without. When both have a series, neither
        // check decides.
        if (first.label.getSeries() != null) {
            if (second.label.getSeries() == null) {
                return 1;
            }
        } else {
            if (second.label.getSeries() != null) {
                return -1;
            }
            if (firstVal.getValues() != null) {
                if (secondVal.getValues() == null) {
                    return 1;
                }
            } else if (secondVal.getValues() != null) {
                return -1;
            }
        }
        // Last come zOrder, then y, then x, all ascending, and equal x gives -1.
        if (first.zOrder == second.zOrder) {
            if (first.y == second.y) {
                return (first.x > second.x) ? 1 : -1;
            }
            return (first.y > second.y) ? 1 : -1;
        }
        return (first.zOrder > second.zOrder) ? 1 : -1;
    }

    public static void sortRange(ObjectList list, int low, int high) {
        int startLow = low;
        int startHigh = high;
        // high is inclusive, and a range of one entry or less is already sorted.
        if (low >= high) {
            return;
        }
        // The first entry is the pivot, and its slot becomes a hole. The hole is filled
        // alternately from the high end, skipping entries not below the pivot, and from the low
        // end, skipping entries below it, until the indexes meet where the pivot goes back.
        SortKey pivot = (SortKey) list.elementAt(low);
        SortKey pivotKey = pivot;
        while (low < high) {
            while (compareEntries((SortKey) list.elementAt(high), pivotKey) >= 0 && low < high) {
                high--;
            }
            if (low != high) {
                list.set(low, list.elementAt(high));
                low++;
            }
            while (compareEntries((SortKey) list.elementAt(low), pivotKey) < 0 && low < high) {
                low++;
            }
            if (low != high) {
                list.set(high, list.elementAt(low));
                high--;
            }
        }
        list.set(low, pivot);
        // Each side is sorted further only if its end entry, after partitioning, compares below
        // the pivot (left) or at or above it (right).
        if (compareEntries((SortKey) list.elementAt(startLow), pivotKey) < 0) {
            sortRange(list, startLow, low - 1);
        }
        if (compareEntries((SortKey) list.elementAt(startHigh), pivotKey) >= 0) {
            sortRange(list, low + 1, startHigh);
        }
    }
}
