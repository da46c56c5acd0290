/*
 * Media item backed by a parsed JSON object, as produced by MediaSet.addText for entries with a
 * src key. String getters read the object on each call, while numeric fields are parsed once at
 * construction. File size and page list are decoded lazily from the src data URI when the object
 * lacks a filesize or pages key. flagsText returns the object's own serialization for the full
 * flags value.
 */
package app.media.meta;

import app.core.OZ;
import app.core.StringRef;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;

public class ParsedInfo extends JsonInfo {
    protected FormNode parsed = null;
    protected AttributeMap parsedObject = null;
    protected String cachedText = null;
    protected int size = 0;
    protected double latitude = 0, longitude = 0;
    protected long time = 0;
    protected PageSizes pageList = null;

    public ParsedInfo() {
        super();
    }

    public ParsedInfo(FormNode source) {
        this();

        this.parsed = source;
        this.parsedObject = null;
        if (source != null && source.kind() == 1) {
            // Only kind 1 nodes are kept as the attribute map; any other node leaves every getter
            // at its empty default.
            this.parsedObject = (AttributeMap) source;
        }
        this.cachedText = null;
        this.loadFields();
    }

    protected void loadFields() {
        // Fields are reset first so that missing keys yield zeros; a negative filesize is clamped
        // to 0.
        size = 0;
        latitude = 0;
        longitude = 0;
        time = 0;
        pageList = null;

        if (parsedObject != null) {
            FormNode value = null;

            // filesize
            value = parsedObject.get("filesize");
            if (value != null) {
                size = OZ.maxInt(0, OZ.parseIntLenient(value.text()));
            }

            // location_latitude
            value = parsedObject.get("location_latitude");
            if (value != null) {
                latitude = OZ.parseDoubleLenient(value.text());
            }

            // location_longitude
            value = parsedObject.get("location_longitude");
            if (value != null) {
                longitude = OZ.parseDoubleLenient(value.text());
            }

            // time
            value = parsedObject.get("time");
            if (value != null) {
                time = OZ.parseLongSafe(value.text());
            }

            // pages
            value = parsedObject.get("pages");
            if (value != null) {
                // The pages node is serialized back to text and reparsed into ParsedPageSizes;
                // fromString yields null when no pages parse.
                pageList = MediaInfo.fromString(value.serialize());
            }
        }
    }

    protected String stringField(String key) {
        FormNode value = null;

        if (parsedObject != null) {
            value = parsedObject.get(key);
            // Only kind 3 nodes count; a missing key or any other node kind yields an empty
            // string, never null.
            if (value != null && value.kind() == 3) {
                return value.text();
            }
        }

        return "";
    }

    @Override
    public int getFileSize() {
        StringRef actualSize = new StringRef(0);
        byte[] rawData = null;

        // Decodes only when size is still 0 and no filesize key exists, so an explicit filesize of
        // 0 is kept. The decoded byte count is then cached in size.
        if (size == 0 && parsedObject != null && !parsedObject.containsKey("filesize")) {
            rawData = MediaInfo.decodeDataUri(this.getSource(), actualSize);
            if (rawData != null) {
                size = (Integer) actualSize.value;
                rawData = null;
            }
        }

        return size;
    }

    @Override
    public String getSource() {
        return stringField("src");
    }

    @Override
    public String getFileName() {
        return stringField("filename");
    }

    @Override
    public String getFileType() {
        return stringField("filetype");
    }

    @Override
    public String getUserId() {
        return stringField("user_id");
    }

    @Override
    public String getUserName() {
        return stringField("user_name");
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public PageSizes getPageList() {
        StringRef actualSize = new StringRef(0);
        byte[] rawData = null;

        // Without a pages key, the src data is decoded and size is updated as a side effect. A
        // page list is built only if the header matches the pdf row; while the list stays null,
        // each later call decodes again.
        if (pageList == null && parsedObject != null && !parsedObject.containsKey("pages")) {
            rawData = MediaInfo.decodeDataUri(this.getSource(), actualSize);
            if (rawData != null) {
                size = (Integer) actualSize.value;
                if (MediaInfo.matchMagic(rawData, (Integer) actualSize.value) == 3) {
                    pageList = MediaInfo.fromBytes(rawData);
                }
                rawData = null;
            }
        }

        return pageList;
    }

    @Override
    public boolean hasSource() {
        // Checks only that the key exists, whatever its value.
        return parsedObject != null && parsedObject.containsKey("src");
    }

    @Override
    protected String flagsText(int flags) {
        if (flags != 0xFFFF) {
            return super.flagsText(flags);
        }

        if (cachedText != null) {
            return cachedText;
        }
        else if (parsedObject != null) {
            return parsedObject.serialize();
        }

        return "";
    }
}
