/*
 * Builds JSON array text by string concatenation: the constructor opens "[ ", each add or putPair
 * appends one element plus a comma, and toJson trims the trailing commas and closes the bracket.
 * toJson changes the stored text, so it belongs once at the end of building.
 */
package oz.viewer.util;

import app.core.OZ;

public class JsonArrayBuilder {
    private String json = "";

    public JsonArrayBuilder() {
        this.json += "[ ";
    }

    /**
     * Value types other than Boolean, Number and JsonObjectBuilder are ignored.
     */
    public void putPair(Object key, Object val) {
        if (val instanceof Boolean) {
            boolean flag = ((Boolean) val).booleanValue();
            // With an Integer key and a true value, "true" is written only when the key is 1; a
            // false value writes the key number itself.
            if (key instanceof Integer) {
                if (flag) {
                    int n = (Integer) key;
                    this.json += (n == 1 ? "true" : "false") + ",";
                } else {
                    this.json += key + ",";
                }
            } else {
                // Other keys give a quoted "true"/"false" string, not a JSON boolean.
                this.json += "\"" + key + "\": \"" + (((Boolean) val) != false ? "true" : "false") + "\",";
            }
        } else if (val instanceof Number) {
            this.json += "\"" + key + "\": " + val + ",";
        } else if (val instanceof JsonObjectBuilder) {
            // An empty key inserts the object bare, as a plain array element.
            if (key.toString().length() == 0) {
                this.json += ((JsonObjectBuilder) val).toJson() + ",";
            } else {
                this.json += "\"" + key + "\": " + ((JsonObjectBuilder) val).toJson() + ",";
            }
        }
    }

    /**
     * Strings pass through escapeJson and Integers are written raw; every other type is skipped.
     */
    public void add(Object val) {
        if (val instanceof String) {
            this.json += JsonObjectBuilder.escapeJson(val.toString()) + ",";
        } else if (val instanceof Integer) {
            this.json += val + ",";
        }
    }

    public String toJson() {
        // Trailing ',' characters are removed, so the last element does not keep its comma
        // before " ]".
        while (this.json.length() > 0 && this.json.substring(this.json.length() - 1).equals(",")) {
            this.json = OZ.safeSubstring(this.json, 0, this.json.length() - 1);
        }
        this.json += " ]";
        return this.json;
    }
}
