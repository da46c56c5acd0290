/*
 * Known data-URI prefixes, each tested and removed by a plain, case-sensitive start-of-string
 * comparison.
 */
package oz.viewer.util;

public enum DataUriPrefix {
    OZDPI("data:image/ozdpi,"),
    IMAGE("data:image/"),
    GZIP("data:application/x-gzip-compressed");

    public final String prefix;

    DataUriPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean matches(String value) {
        // Null is false, and the value must be strictly longer than the prefix, so the bare prefix
        // does not match.
        return value != null && value.length() > prefix.length() && value.startsWith(prefix);
    }

    public String stripPrefix(String value) {
        if (matches(value)) {
            return value.substring(prefix.length());
        }
        // Values that do not match come back unchanged.
        return value;
    }
}
