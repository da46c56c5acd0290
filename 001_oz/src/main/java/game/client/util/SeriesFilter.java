/*
 * Filters a list of delimited string rows by exact column matches and lists the distinct values a
 * column takes among the rows that remain. queryFiltered narrows items one column at a time, then
 * optionally keeps rows whose value in one column is in an allowed set. queryColumn runs that
 * query and reduces the result with distinctColumn. When no filtering applies, the returned list
 * is items itself, not a copy.
 */
package game.client.util;

import app.core.ObjectList;

public class SeriesFilter {
    public ObjectList items;

    public SeriesFilter() {
        this.items = new ObjectList(DelimitedStringList.class);
    }

    /**
     * Keeps the first occurrence of each value in row order by linear search, so cost grows with
     * rows times distinct values. A null cell never matches an earlier entry, so each null is
     * appended.
     */
    private ObjectList distinctColumn(int column, ObjectList list) {
        ObjectList distinct = new ObjectList(String.class);
        boolean found = false;

        for(int i = 0; i < list.count(); ++i) {
            DelimitedStringList item = (DelimitedStringList)list.get(i);
            String value = item.getItem(column);
            String test = null;
            found = false;

            for(int j = 0; j < distinct.count(); ++j) {
                test = (String)distinct.get(j);
                if (test != null && test.equals(value)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                distinct.add(item.getItem(column));
            }
        }

        return distinct;
    }

    /**
     * A null filter skips row filtering and lists distinct values over all items. Example: rows
     * (A,x), (B,y), (A,z), filter (A, marker) and column 1 give x and z.
     */
    public ObjectList queryColumn(int column, StringRow filter, ObjectList valueFilter, int valueColumn) {
        if (filter == null) {
            return this.distinctColumn(column, this.items);
        } else {
            ObjectList list = null;
            if (valueFilter != null) {
                list = this.queryFiltered(filter, valueFilter, valueColumn);
            } else {
                list = this.query(filter);
            }

            ObjectList distinct = this.distinctColumn(column, list);
            if (list != this.items) {
                list = null;
            }

            return distinct;
        }
    }

    public ObjectList query(StringRow filter) {
        return this.queryFiltered(filter, null, 0);
    }

    /**
     * Example: filter (marker, y) keeps only rows whose second column is y. Filtering on markers
     * alone with no valueFilter returns items unchanged.
     */
    public ObjectList queryFiltered(StringRow filter, ObjectList valueFilter, int valueColumn) {
        String value = null;
        ObjectList list = this.items;

        int i;
        for(i = 0; i < filter.size(); ++i) {
            value = filter.getItem(i);
            // the virtual null marker leaves the column unfiltered
            if (!value.equals("^%OZ_VIRTUAL_NULL$#")) {
                ObjectList next = new ObjectList(DelimitedStringList.class);
                this.filterByValue(value, i, list, next);
                if (list != this.items) {
                    list = null;
                }

                list = next;
            }
        }

        if (valueFilter != null) {
            ObjectList filtered = new ObjectList(DelimitedStringList.class);
            this.filterByValues(valueFilter, valueColumn, list, filtered);
            if (list != this.items) {
                list = null;
            }

            list = filtered;
        }

        return list;
    }

    private void filterByValue(String value, int column, ObjectList list, ObjectList next) {
        for(int i = 0; i < list.count(); ++i) {
            DelimitedStringList item = (DelimitedStringList)list.get(i);
            if (item.getItem(column).equals(value)) {
                next.add(item);
            }
        }

    }

    /**
     * A row is added once, on its first match, even if several allowed values equal its cell.
     */
    private void filterByValues(ObjectList values, int column, ObjectList list, ObjectList next) {
        for(int i = 0; i < list.count(); ++i) {
            DelimitedStringList item = (DelimitedStringList)list.get(i);
            String check = item.getItem(column);

            for(int j = 0; j < values.count(); ++j) {
                if (check.equals(values.get(j))) {
                    next.add(item);
                    break;
                }
            }
        }

    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
