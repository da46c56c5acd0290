/*
 * Type code paired with a string value. getType reports any negative code, including the default
 * -1, as 0, while write stores the raw code followed by the value.
 */
package oz.datamodule;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class TypedValue {

    private int type;

    private String value;

    public TypedValue() {
        type = -1;
        value = "";
    }

    public TypedValue(int aType, String v) {
        type = aType;
        value = v;
    }

    public TypedValue(TypedValue that) {
        type = that.type;
        value = that.value;
    }

    public int getType() {
        return type < 0 ? 0 : type;
    }

    public String getValue() {
        return value;
    }

    public void write(CJDataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeUTF2(value);
    }
}
