/*
 * Parses strings that begin with the ozdpi image prefix into a DPI and a payload; any other input
 * leaves data null, so hasData is false and dpi is 0.
 */
package oz.viewer.util;

import app.core.OZ;

public class DataUri {
    public final int dpi;
    private final String data;

    public DataUri(String src) {
        String payload = null;
        int parsedDpi = 0;
        if (DataUriPrefix.OZDPI.matches(src)) {
            String remainder = DataUriPrefix.OZDPI.stripPrefix(src);
            // Without ';', semi stays -1, so the whole remainder becomes the payload and dpi stays
            // 0. For "data:image/ozdpi,96;abc", dpi is 96 and data is "abc", and a negative DPI is
            // clamped to 0.
            int semi = remainder.indexOf(";");
            if (semi > -1) {
                String dpiStr = remainder.substring(0, semi);
                parsedDpi = Math.max(0, OZ.parseIntLenient(dpiStr));
            }
            payload = remainder.substring(semi + 1);
        }
        this.data = payload;
        this.dpi = parsedDpi;
    }

    public boolean hasData() {
        return this.data != null;
    }

    public String getData() {
        return getDataOrDefault("");
    }

    public String getDataOrDefault(String defaultValue) {
        return hasData() ? this.data : defaultValue;
    }
}
