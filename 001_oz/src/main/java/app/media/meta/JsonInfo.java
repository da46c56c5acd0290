/*
 * Serializes a media item's getters into a JSON-style attribute map, where each bit of the flags
 * word selects one key. The bits are 1 src, 2 pages, 4 filetype, 8 filename, 16 filesize, 32
 * user_id, 64 user_name, 128 and 256 the location pair, and 512 time. Subclasses supply the values
 * through the MediaInfo getters.
 */
package app.media.meta;

import app.core.OZ;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

public class JsonInfo extends MediaInfo {
    @Override
    protected String flagsText(int flags) {
        AttributeMap map = new AttributeMap();
        String str = null, json = null;
        int num = 0;

        if ((flags & 1) != 0) {
            map.put("src", new AttributeValue(this.getSource()));
        }

        PageSizes pageList = this.getPageList();
        FormParser parser = null;
        FormNode node = null;
        if (pageList != null) {
            if ((flags & 2) != 0) {
                // The page list's JSON text is parsed back into a node so it nests as an array
                // rather than as a quoted string. A parse failure or an empty array just leaves
                // pages out.
                json = pageList.toJson();
                try {
                    parser = new FormParser(json);
                    node = parser.parse();
                    if (node != null && node.kind() == 2) {
                        if (((FormArray) node).size() > 0) {
                            map.put("pages", node);
                        }
                    }
                }
                catch (Throwable ignore) {
                }
            }
        }

        if ((flags & 4) != 0) {
            str = this.getFileType();
            map.put("filetype", new AttributeValue(str));
        }
        if ((flags & 8) != 0) {
            str = this.getFileName();
            map.put("filename", new AttributeValue(str));
        }
        if ((flags & 16) != 0) {
            num = this.getFileSize();
            map.put("filesize", new AttributeValue(OZ.toStringOf(num)));
        }
        str = this.getUserId();
        // User fields are written only when non-empty and location fields only when non-zero. So
        // flags 32|128 on an item with an empty user id and latitude 0 add nothing.
        if (!OZ.isNullOrEmpty(str) && (flags & 32) != 0) {
            map.put("user_id", new AttributeValue(str));
        }
        str = this.getUserName();
        if (!OZ.isNullOrEmpty(str) && (flags & 64) != 0) {
            map.put("user_name", new AttributeValue(str));
        }
        double d = this.getLatitude();
        if (d != 0 && (flags & 128) != 0) {
            map.put("location_latitude", new AttributeValue(OZ.toStringOf(d)));
        }
        d = this.getLongitude();
        if (d != 0 && (flags & 256) != 0) {
            map.put("location_longitude", new AttributeValue(OZ.toStringOf(d)));
        }
        if((flags & 512) != 0) {
            long time = this.getTime();
            map.put("time", new AttributeValue(OZ.toStringOf(time)));
        }

        return map.serialize();
    }
}
