package app.ozd;

import java.util.ArrayList;

/**
 * The names an OZD archive lists after its header: report ids, categories or report folders, in
 * file order.
 */
public class NameList {
    private final ArrayList<String> items = new ArrayList<String>();

    public void add(String name) {
        items.add(name);
    }

    public void append(String name) {
        items.add(name);
    }

    public String get(int index) {
        return items.get(index);
    }

    public String getName(int index) {
        return items.get(index);
    }

    public String getSection(int index) {
        return items.get(index);
    }

    public String getPath(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public int count() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
