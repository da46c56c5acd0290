/*
 * Holds an ordered list of media items and turns pasted text into them. addText parses JSON arrays
 * or objects through ItemFactory, and otherwise treats the whole text as one source. Generated
 * file names come from uniqueName, which tries numbered candidates against existing names. toJson
 * serializes every item through describe, and each add marks the set as changed.
 */
package app.media.meta;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.ClientUtil;
import game.client.util.ValueFormatter;
import oz.locale.LocaleInfo;
import oz.util.DateValue;
import oz.util.TextBuffer;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

public class MediaSet {

    /**
     * Items are kept in insertion order; get and toJson walk them by index.
     */
    private ObjectList cache = new ObjectList(EvalResult.class);
    private ViewSettings settings;
    private boolean changed = false;

    public static long currentTime() {
        return new DateValue().getTime();
    }

    public static String dateStamp(ViewSettings settings, long timeValue) {
        // The month-first pattern is used only for the en_us locale. The pattern and time are
        // formatted with the zone from settings, or with the client default zone when settings is
        // null.
        String stamp = "date_yyyy-MM-dd-HHmmss";
        if (OZ.compareIgnoreCase(LocaleInfo.current(), "en_us") == 0) {
            stamp = "date_MM-dd-yyyy-HHmmss";
        }

        if (settings == null) {
            stamp = ValueFormatter.formatDouble(stamp, timeValue, ClientUtil.defaultTimeZone(), ClientUtil.defaultZoneOffset());
        }
        else {
            stamp = ValueFormatter.formatDouble(stamp, timeValue, settings.locale, settings.zoneOffset);
        }

        return stamp;
    }

    public static String imageName(ViewSettings settings, int type, long timeValue, int count) {
        String imgName = null, ext = null, stamp = null;

        stamp = MediaSet.dateStamp(settings, timeValue);
        ext = MediaInfo.extension(type);
        // count 0 gives img_<stamp> and count 1 gives img_<stamp>(2), so the first duplicate is
        // numbered 2. The extension is added only for known types.
        if (count > 0) {
            imgName = "img_" + stamp + "(" + OZ.toStringOf(count + 1) + ")";
        }
        else {
            imgName = "img_" + stamp;
        }

        if (!OZ.isNullOrEmpty(ext)) {
            imgName += "." + ext;
        }

        return imgName;
    }

    public static String pdfName(ViewSettings settings, long timeValue, int count) {
        String pdfName = null, stamp = null;

        stamp = MediaSet.dateStamp(settings, timeValue);
        // No extension is appended here; ItemFactory adds one later through setNameWithType.
        if (count > 0) {
            pdfName = "pdf_" + stamp + "(" + OZ.toStringOf(count + 1) + ")";
        }
        else {
            pdfName = "pdf_" + stamp;
        }

        return pdfName;
    }

    public static String unknownName(ViewSettings settings, long timeValue, int count) {
        // Ignores settings and time; count 0 gives Unknown_1.
        return "Unknown_" + OZ.toStringOf(count + 1);
    }

    public MediaSet(ViewSettings settings) {
        this.settings = settings;
        // A null settings is replaced with defaults, so getSettings never returns null.
        if (this.settings == null) {
            this.settings = new ViewSettings();
        }
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public int size() {
        return this.cache.size();
    }

    public int addText(final String src) {
        FormParser parser;
        FormNode parsedValue = null;
        FormArray parsedList = null;
        EvalResult newItem = null;
        ItemFactory factory = new ItemFactory(this);
        String firstChar = null;
        boolean addedItems = false, MAYBE_JSON = false;
        int result = 0, idx, listSize;

        // Returns 0 for null or empty text, 1 when array entries were added, 2 for a single
        // object, and 3 when the text was added as a raw source.
        if (OZ.isNullOrEmpty(src)) {
            return result;
        }

        // Only text whose first character after trimming leading whitespace is [ or { is tried as
        // JSON. Parse exceptions are swallowed and leave parsedValue null.
        firstChar = OZ.left(OZ.trimStart(src), 1);
        MAYBE_JSON = OZ.compareIgnoreCase(firstChar, "[") == 0 || OZ.compareIgnoreCase(firstChar, "{") == 0;

        // Parse source and add media info
        if (MAYBE_JSON) {
            try {
                parser = new FormParser(src);
                parsedValue = parser.parse();
            }
            catch (Throwable ignore) {
            }
            if (parsedValue != null) {
                if (parsedValue.kind() == 2) {
                    // List of source data
                    parsedList = (FormArray) parsedValue;
                    listSize = parsedList.size();
                    for (idx = 0; idx < listSize; ++idx) {
                        // Entries without a src key come back null and are skipped.
                        newItem = factory.fromParsed(parsedList.get(idx));
                        if (newItem != null) {
                            this.add(newItem);
                            addedItems = true;
                            result = 1;
                        }
                    }
                }
                else if (parsedValue.kind() == 1) {
                    // Single source data
                    newItem = factory.fromParsed(parsedValue);
                    if (newItem != null) {
                        this.add(newItem);
                        addedItems = true;
                        result = 2;
                    }
                    newItem = null;
                }
                parsedList = null;
                parsedValue = null;
                parser = null;
            }
        }

        // Try inserting src as URI
        if (!addedItems) {
            // Also reached when JSON parsed but no entry had src. For example, [{"filename":"a"}]
            // is stored whole as one raw item with result 3.
            newItem = factory.fromText(src);
            if (newItem != null) {
                this.add(newItem);
                result = 3;
            }
            factory = null;
        }

        return result;
    }

    public EvalResult get(int index) {
        EvalResult result = null;

        if (index >= 0 && index < this.size()) {
            // Out-of-range indexes return null rather than throwing.
            result = (EvalResult) this.cache.get(index);
        }

        return result;
    }

    public void setChanged(boolean dirty) {
        this.changed = dirty;
    }

    public String toJson(int flags) {
        String json = "";
        TextBuffer buf = null;
        String jsonItem = null;
        int idx, listSize;
        boolean first = true;

        if (!this.isEmpty()) {
            buf = new TextBuffer();

            buf.append("[");
            for (idx = 0, listSize = this.size(); idx < listSize; ++idx) {
                jsonItem = this.get(idx).describe(flags);
                if (jsonItem.length() > 0) {
                    if (first) {
                        first = false;
                    }
                    else {
                        buf.append(",");
                    }

                    buf.append(jsonItem);
                }
            }

            // A length of 1 means only [ was written because every describe returned empty; in
            // that case toJson returns an empty string instead of [].
            if (buf.getLength() > 1) {
                buf.append("]");
                json = buf.toString();
            }
        }

        return json;
    }

    public ViewSettings getSettings() {
        return this.settings;
    }

    public String uniqueName(ViewSettings settings, int type, long timeValue) {
        String name = "";

        int idx;
        // Tries candidates 0 to 999 and stops at the first free one. If all of them exist, the
        // last candidate tried is returned.
        for (idx = 0; idx < 1000; ++idx) {
            name = nameFor(settings, type, timeValue, idx);
            if (!nameExists(name)) {
                break;
            }
        }

        return name;
    }

    private String nameFor(ViewSettings settings, int type, long timeValue, int i) {
        // Type 3 gives pdf names, other non-negative types give image names, and -1, which
        // ItemFactory passes, gives Unknown_N names.
        if (type == 3) {
            return pdfName(settings, timeValue, i);
        }
        else if (type > -1) {
            return imageName(settings, type, timeValue, i);
        }

        return unknownName(settings, timeValue, i);
    }

    private boolean nameExists(String name) {
        boolean exists = false;
        int idx, listSize;

        if (!this.isEmpty()) {
            for (idx = 0, listSize = this.size(); idx < listSize; ++idx) {
                // Compared case-insensitively against each item's full file name, including any
                // extension.
                if (OZ.compareIgnoreCase(this.get(idx).getFileName(), name) == 0) {
                    exists = true;
                    break;
                }
            }
        }

        return exists;
    }

    protected void add(EvalResult newItem) {
        // null items are ignored and leave the changed flag untouched.
        if (newItem != null) {
            this.cache.add(newItem);
            this.setChanged(true);
        }
    }
}
