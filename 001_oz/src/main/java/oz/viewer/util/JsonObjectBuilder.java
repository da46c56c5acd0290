/*
 * Builds JSON object text by concatenation: each put appends a "key": value pair with a trailing
 * comma, and toJson strips the trailing commas and appends " }". Keys and string values are
 * inserted as given, while escapeJson is a separate helper for callers. addComponentInfo fills the
 * object with fields describing one shape component, and reset starts the text over.
 */
package oz.viewer.util;

import app.core.OZ;
import app.client.shape.CellShape;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.util.form.AttributeMap;
import oz.viewer.document.DocumentView;

public class JsonObjectBuilder {
    private String json = "";

    public JsonObjectBuilder() {
        this.json += "{  ";
    }

    public void reset() {
        this.json = "{  ";
    }

    /**
     * Mutates the stored text, so call it once per build or reset in between.
     */
    public String toJson() {
        while (this.json.length() > 0 && this.json.charAt(this.json.length() - 1) == ',') {
            this.json = OZ.safeSubstring(this.json, 0, this.json.length() - 1);
        }
        this.json += " }";
        return this.json;
    }

    public static String escapeJson(String input) {
        return AttributeMap.escape(input);
    }

    public void put(String key, Object value) {
        putValue(key, value, false);
    }

    /**
     * asBool affects only Integers, where any nonzero value becomes "true". Integer is tested
     * before Number so that the flag applies, Booleans become quoted strings, and unlisted types
     * add nothing.
     */
    public void putValue(String key, Object value, boolean asBool) {
        if (value instanceof Integer) {
            if (asBool) {
                int num = (Integer) value;
                this.json += "\"" + key + "\": \"" + (num != 0 ? "true" : "false") + "\",";
            } else {
                this.json += "\"" + key + "\": " + value + ",";
            }
        } else if (value instanceof Boolean) {
            boolean flag = (Boolean) value;
            this.json += "\"" + key + "\": \"" + (flag ? "true" : "false") + "\",";
        } else if (value instanceof String) {
            this.json += "\"" + key + "\": \"" + value + "\",";
        } else if (value instanceof Number) {
            this.json += "\"" + key + "\": " + value + ",";
        } else if (value instanceof JsonObjectBuilder) {
            this.json += "\"" + key + "\": " + ((JsonObjectBuilder) value).toJson() + ",";
        } else if (value instanceof JsonArrayBuilder) {
            String inner = ((JsonArrayBuilder) value).toJson();
            while (inner.length() > 0 && inner.charAt(0) == '{') {
                inner = OZ.substringFrom(inner, 1);
            }
            while (inner.length() > 0 && inner.charAt(inner.length() - 1) == '}') {
                inner = OZ.safeSubstring(inner, 0, inner.length() - 1);
            }
            // An empty key inserts the array text without a name.
            if (key.length() == 0) {
                this.json += inner + ",";
            } else {
                this.json += "\"" + key + "\": " + inner + ",";
            }
        }
    }

    /**
     * Page and component indexes are written 1-based. Shape type 80 is treated as a CellShape and
     * named from its kind in lower case.
     */
    public void addComponentInfo(ShapeComponent comp, int action, int mode) {
        DocumentView doc = comp.document.getDocumentView();
        put("reportname", doc.getFormatName());
        put("reportindex", Integer.valueOf(doc.getRenderMode2()));
        put("pageindex", Integer.valueOf(comp.page.getPageId() + 1));
        put("compindex", Integer.valueOf(comp.page.indexOfItem(comp) + 1));
        put("compname", comp.getName());
        if (comp.getShapeType() == 80) {
            CellShape cs = (CellShape) comp;
            put("comptype", ShapeBase.toObjectTypeName(cs.getKind()).toLowerCase());
        } else {
            put("comptype", ShapeTypes.typeName(comp.getShapeType()));
        }
        // undo_redo is written only when print settings exist: action 3 gives redo, 2 gives undo,
        // 1 gives queue, and any other value gives "".
        if (comp.document.getDocumentView().getPrintSettings() != null) {
            String ts = "";
            if (action == 3) {
                ts = "redo";
            } else if (action == 2) {
                ts = "undo";
            } else if (action == 1) {
                ts = "queue";
            }
            put("undo_redo", ts);
        }
        // mainscreen is added only for a nonzero mode, mapped through the document.
        if (mode != 0) {
            put("mainscreen", Integer.valueOf(comp.document.mapScreen(mode)));
        }
    }
}
