package oz.webconsole.v1.monitoring.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats of the monitoring output, in the default locale.
 */
public final class I18N {

    private I18N() {
    }

    /**
     * Whole numbers with grouping, for example 1234567 as "1,234,567".
     */
    public static DecimalFormat createIntegerFormat() {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
    }
}
