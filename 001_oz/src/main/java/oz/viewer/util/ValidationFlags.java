/*
 * Holds the details of one failed validation and converts between comma-separated check names and
 * a bit mask of checks.
 */
package oz.viewer.util;

import app.core.OZ;
import oz.util.StringSplitter;

public class ValidationFlags {
    public String value = "";
    public int index = -1;
    public String message = "";
    public String pattern = "";
    /** where the failing field sits on its page */
    public oz.client.Rect bounds;

    /**
     * Null or empty text yields 1, Required alone. Names are trimmed and compared without case,
     * unknown names are ignored, and repeats are harmless because bits are ORed. "All" sets the
     * low 16 bits, which cover every single check bit but not VisibleOnly (0x10000) or EnableOnly
     * (0x20000). "Required, TooLong" gives 0x2001.
     */
    public static int parseValidationFlags(String text) {
        int result = 0;
        if (!OZ.isNullOrEmptyText(text)) {
            String[] parts = StringSplitter.split(",", text);
            for (int i = 0; i < parts.length; i++) {
                String trimmed = OZ.trim2(parts[i]);
                if (OZ.compareIgnoreCase(trimmed, "All") == 0) {
                    result |= 0xffff;
                } else if (OZ.compareIgnoreCase(trimmed, "VisibleOnly") == 0) {
                    result |= 0x10000;
                } else if (OZ.compareIgnoreCase(trimmed, "EnableOnly") == 0) {
                    result |= 0x20000;
                } else if (OZ.compareIgnoreCase(trimmed, "Required") == 0) {
                    result |= 1;
                } else if (OZ.compareIgnoreCase(trimmed, "OnCheckValidity") == 0) {
                    result |= 2;
                } else if (OZ.compareIgnoreCase(trimmed, "PatternMismatch") == 0) {
                    result |= 0x10;
                } else if (OZ.compareIgnoreCase(trimmed, "RangeUnderflow") == 0) {
                    result |= 0x100;
                } else if (OZ.compareIgnoreCase(trimmed, "RangeOverflow") == 0) {
                    result |= 0x200;
                } else if (OZ.compareIgnoreCase(trimmed, "StepMismatch") == 0) {
                    result |= 0x400;
                } else if (OZ.compareIgnoreCase(trimmed, "TooShort") == 0) {
                    result |= 0x1000;
                } else if (OZ.compareIgnoreCase(trimmed, "TooLong") == 0) {
                    result |= 0x2000;
                }
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Maps only single check bits back to names, the cases being the decimal forms of the masks
     * above. Combined masks, 0xffff and the VisibleOnly or EnableOnly bits all give "".
     */
    public static String validationFlagName(int id) {
        switch (id) {
            case 1:
                return "Required";
            case 2:
                return "OnCheckValidity";
            case 16:
                return "PatternMismatch";
            case 256:
                return "RangeUnderflow";
            case 512:
                return "RangeOverflow";
            case 1024:
                return "StepMismatch";
            case 4096:
                return "TooShort";
            case 8192:
                return "TooLong";
            default:
                return "";
        }
    }
}
