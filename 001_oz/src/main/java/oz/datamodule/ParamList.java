/*
 * Ordered list of name and value entries, with a name-to-value map kept beside it. addEntry,
 * updateEntry, clear and both copying constructors change the list and the map together; lookup
 * reads only the map, and the other reads walk the list. addEntry does not check for an existing
 * name, so a repeated name gives several list entries while the map keeps the value added last.
 */
package oz.datamodule;

import java.util.Set;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;

public class ParamList {

    private ObjectList entries = new ObjectList(NameValue.class);

    private StringMap index = new StringMap();

    public ParamList() {
    }

    public ParamList(StringMap existing) {
        for (String key : (Set<String>) existing.keySet())
            addEntry(key, (String) existing.get(key));
    }

    public ParamList(ParamList existing) {
        for (int i = 0; i < existing.entries.size(); i++) {
            entries.append(existing.getEntry(i));
            index.put(existing.getEntry(i).name, existing.getEntry(i).value);
        }
    }

    /**
     * For entries a = 1 and b = 2 the text is a space, the count as OZ.toStringOf renders it, then
     * "{a = 1, b = 2} ". An empty list ends in "{}" with no trailing space.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        int sz = size();
        buff.append(" ");
        buff.append(OZ.toStringOf(Integer.valueOf(sz)));
        buff.append("{");
        for (int i = 0; i < sz - 1; i++) {
            buff.append(getEntry(i).name);
            buff.append(" = ");
            buff.append(getEntry(i).value);
            buff.append(", ");
        }
        if (sz != 0) {
            buff.append(getEntry(sz - 1).name);
            buff.append(" = ");
            buff.append(getEntry(sz - 1).value);
            buff.append("} ");
        }
        else {
            buff.append("}");
        }
        return buff.toString();
    }

    public void addEntry(String nam, String val) {
        NameValue entry = new NameValue();
        entry.name = nam;
        entry.value = val;
        entries.add(entry);
        index.put(nam, val);
    }

    public int size() {
        return entries.size();
    }

    public NameValue getEntry(int index) {
        return (NameValue) entries.get(index);
    }

    public void clear() {
        entries.clear();
        index.clear();
    }

    /**
     * Only the first entry whose name equals nam exactly is changed; with no such entry it returns
     * false and adds nothing.
     */
    public boolean updateEntry(String nam, String val) {
        int sz = size();
        for (int i = 0; i < sz; i++) {
            NameValue entry = getEntry(i);
            if (entry.name.equals(nam)) {
                entry.value = val;
                entries.set(i, entry);
                index.put(nam, val);
                return true;
            }
        }
        return false;
    }

    /**
     * Each incoming entry either overwrites a same-named entry or is appended. The result counts
     * only overwrites, so merging {a, c} into {a, b} returns 1 and leaves a, b, c.
     */
    public int merge(ParamList newParams) {
        int replaceCount = 0;
        int total = newParams.size();
        for (int i = 0; i < total; i++) {
            NameValue newEntry = newParams.getEntry(i);
            String oldName = newEntry.name;
            String newValue = newEntry.value;
            if (updateEntry(oldName, newValue)) {
                replaceCount++;
                continue;
            }
            addEntry(oldName, newValue);
        }
        return replaceCount;
    }

    public boolean lookup(String nam, StringRef hit) {
        if (index.containsKey(nam)) {
            hit.value = index.get(nam);
            return true;
        }
        return false;
    }

    /**
     * Returns the stored spelling of the first entry that OZ.compareIgnoreCase reports equal to
     * nam, or an empty string when none is.
     */
    public String findName(String nam) {
        int sz = entries.count();
        for (int i = 0; i < sz; i++) {
            NameValue entry = (NameValue) entries.at(i);
            int diff = OZ.compareIgnoreCase(entry.name, nam);
            if (diff == 0)
                return entry.name;
        }
        return "";
    }

    /**
     * Renames each entry to the spelling origList holds for it and leaves unmatched entries
     * unchanged. Only the list entries change; the map keeps its earlier keys.
     */
    public void translateNames(ParamList origList) {
        int size = entries.count();
        for (int i = 0; i < size; i++) {
            String origName = origList.findName(((NameValue) entries.at(i)).name);
            if (!OZ.isNullOrEmptyText(origName))
                ((NameValue) entries.at(i)).name = origName;
        }
    }
}
