/*
 * Mutable name and value pair held as one ParamList entry.
 */
package oz.datamodule;

public class NameValue {

    public String name;

    public String value;

    public String getValue() {
        return value;
    }
}
