/*
 * Maps data module option names to integer codes and back. parseConstant turns a name into a code,
 * taking a zero result from OZ.compareIgnoreCase as a match; constantName turns a code back into
 * its name. For example, parseConstant("DM_BATCH_FETCH") gives 17, and constantName(17) gives that
 * name again. Both throw BarcodeException for anything outside the nine listed pairs, so neither
 * returns a default value.
 */
package oz.datamodule;

import app.core.BarcodeException;
import app.core.OZ;

public class DmConstants {

    /**
     * The codes form groups: 1 to 3 for the CLIENT names, 16 and 17 for the FETCH names, 32 and 33
     * for the SERVER names, 48 and 49 for the PER names. A name added here also needs its branch
     * in constantName.
     */
    public static int parseConstant(String constName) {
        int result = 0;
        if (OZ.compareIgnoreCase(constName, "DM_CLIENT_USE_MEMORY") == 0) {
            result = 2;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_CLIENT_USE_FILE") == 0) {
            result = 3;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_CLIENT_USE_NORMAL") == 0) {
            result = 1;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_SERVER_USE_MEMORY") == 0) {
            result = 32;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_SERVER_USE_FILE") == 0) {
            result = 33;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_CONCURRENT_FETCH") == 0) {
            result = 16;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_BATCH_FETCH") == 0) {
            result = 17;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_PER_DATASET") == 0) {
            result = 48;
        }
        else if (OZ.compareIgnoreCase(constName, "DM_PER_DATAMODULE") == 0) {
            result = 49;
        }
        else {
            throw new BarcodeException("Error: unknwon DM const string: '" + constName + "'");
        }
        return result;
    }

    public static String constantName(int chk) {
        if (chk == 2) {
            return "DM_CLIENT_USE_MEMORY";
        }
        if (chk == 3) {
            return "DM_CLIENT_USE_FILE";
        }
        if (chk == 1) {
            return "DM_CLIENT_USE_NORMAL";
        }
        if (chk == 32) {
            return "DM_SERVER_USE_MEMORY";
        }
        if (chk == 33) {
            return "DM_SERVER_USE_FILE";
        }
        if (chk == 16) {
            return "DM_CONCURRENT_FETCH";
        }
        if (chk == 17) {
            return "DM_BATCH_FETCH";
        }
        if (chk == 48) {
            return "DM_PER_DATASET";
        }
        if (chk == 49) {
            return "DM_PER_DATAMODULE";
        }
        throw new BarcodeException("Error: unknwon DM const: " + chk);
    }
}
