/*
 * Hands out integer ids from one shared counter: paths and alternate keys are interned in separate
 * maps, and manifest entries take the next number too, so ids from all three never collide. For
 * example, internPath("a") gives 1, internAlt("b") gives 2, addEntry gives 3, and internPath("a")
 * again returns 1.
 */
package oz.export.hwpml;

import app.core.ObjectList;
import app.core.StringMap;

public class IdTable {

    public IdTable() {
        pathIds = new StringMap();
        altIds = new StringMap();
        entries = new ObjectList(ManifestEntry.class);
        counter = 0;
    }

    public int internPath(final String path) {
        if (pathIds.containsKey(path)) {
            return (Integer) pathIds.get(path);
        }
        ++counter;
        final int n = counter;
        pathIds.put(path, n);
        return n;
    }

    public int internAlt(final String key) {
        if (altIds.containsKey(key)) {
            return (Integer) altIds.get(key);
        }
        ++counter;
        final int n = counter;
        altIds.put(key, n);
        return n;
    }

    /**
     * Stores the caller's number for a new key without touching counter; an existing key keeps its
     * first id.
     */
    public int putFixed(final String key, final int n) {
        if (altIds.containsKey(key)) {
            return (Integer) altIds.get(key);
        }
        final int n2 = n;
        altIds.put(key, n2);
        return n2;
    }

    /**
     * Each call appends a new entry, even for a repeated path, and returns its id.
     */
    public int addEntry(final String fullPath, final String mediaType) {
        ++counter;
        final ManifestEntry manifestEntry = new ManifestEntry();
        manifestEntry.fullPath = fullPath;
        manifestEntry.version = counter;
        manifestEntry.mediaType = mediaType;
        entries.append(manifestEntry);
        return counter;
    }

    public StringMap pathIds;

    public StringMap altIds;

    public ObjectList entries;

    public int counter;
}
