/*
 * Lets scripts read and change a date picker field wrapped in m_pComp as DateField. Every setter
 * updates the field and then calls markDirty with a bit mask, and several also call
 * document.checkEventAllowed first. GetMaxDate and GetMinDate pass the stored limit text through
 * ConvertMaxMinDate, which formats its result as MM/dd/yyyy.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.StringRef;
import app.client.shape.DateField;
import game.client.util.UserProfile;
import oz.util.DateFormatter;
import oz.util.DateValue;

public class OZCDateTimePickerCmd extends OZCOneICCmd {

    public OZCDateTimePickerCmd(Object owner) {
        super(owner);
    }

    public OZCDateTimePickerCmd() {
        super();
    }

    public String jsFunction_GetValueDate() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return "";
        return tf.getText();
    }

    public void jsFunction_SetValueDate(String value) {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return;

        value = OZ.requireText(value);
        tf.updateValue(value);
        tf.markDirty(true, (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3));
    }

    /**
     * Turns a stored limit string into MM/dd/yyyy text, using the document time zone for both
     * parsing and formatting. Empty text or TODAY (any case) resolves to the field's own text. If
     * that is also empty or TODAY, it uses the document start time; otherwise it uses the
     * createdTime of the profile from findNamedCell, or the start time when there is none. Other
     * input is tried with a time pattern, then date-only, then replaced by a new DateValue, so any
     * time part is dropped from the output. Callers must ensure m_pComp is not null.
     */
    private String ConvertMaxMinDate(String strValue) {
        DateField tf = (DateField) m_pComp;
        DateFormatter objDF = new DateFormatter();
        objDF.setTimeZone(tf.document.settings.timeZone);
        StringRef r = null;
        if (OZ.isNullOrEmptyText(strValue)
                || OZ.compareIgnoreCase(strValue, "TODAY") == 0) {
            // Not set.
            strValue = tf.getText();
            if (OZ.isNullOrEmptyText(strValue)
                    || OZ.compareIgnoreCase(strValue, "TODAY") == 0) {
                r = new StringRef(new DateValue(tf.document.settings
                        .getStartTime()));
            } else {
                UserProfile profile = tf.findNamedCell();
                if (profile == null)
                    r = new StringRef(new DateValue(tf.document.settings
                            .getStartTime()));
                else
                    r = new StringRef(new DateValue(profile.createdTime));
            }
        } else {
            // Try parsing with the mm/dd/yyyy hh:mm:ss format...
            try {
                r = new StringRef(new DateValue());
                objDF.parse(r, strValue, "MM/dd/yyyy HH:mm:ss");
            } catch (Exception ex) {
                r = null;
            }

            // A parse can fail by throwing or by leaving the value null; both cases move on to the
            // next pattern.
            if (r == null || r.value == null) {
                // Not parsed yet; try again with mm/dd/yyyy format...
                try {
                    r = new StringRef(new DateValue());
                    objDF.parse(r, strValue, "MM/dd/yyyy");
                } catch (Exception ex) {
                    r = null;
                }
            }

            if (r == null || r.value == null) {
                // Failed to parse; fall back to a default date.
                r = new StringRef(new DateValue());
            }
        }

        objDF.setDate((DateValue) r.value);
        return objDF.formatPattern("MM/dd/yyyy");
    }

    public String jsFunction_GetMaxDate() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return "";
        // The stored maximum is read from initDefaults and normalized to MM/dd/yyyy.
        String strDate = tf.initDefaults();
        return ConvertMaxMinDate(strDate);
    }

    public void jsFunction_SetMaxDate(String value) {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return;

        value = OZ.requireText(value);
        tf.setMaxDate(value);
        tf.markDirty(true, (1 << 4) | (1 << 16));
    }

    public String jsFunction_GetMinDate() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return "";
        // The stored minimum comes from clearLink and is normalized the same way as the maximum.
        String strDate = tf.clearLink();
        return ConvertMaxMinDate(strDate);

    }

    public void jsFunction_SetMinDate(String value) {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return;
        value = OZ.requireText(value);
        tf.setMinDate(value);
        tf.markDirty(true, (1 << 4) | (1 << 16));
    }

    public void jsFunction_SetPattern(String pattern) {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return;
        pattern = OZ.requireText(pattern);

        /* Reformat the current value based on the new pattern */
        tf.document.checkEventAllowed((1 << 8) | (1 << 9));
        String currentValueDate = tf.getText();
        // An empty or TODAY value has nothing to reformat, so only the pattern changes. Otherwise
        // the text is parsed while the old display format is still set, then formatted again after
        // the switch.
        if (OZ.isNullOrEmptyText(currentValueDate)
                || OZ.compareIgnoreCase(currentValueDate, "TODAY") == 0) {
            tf.setDisplayFormat(pattern);
        } else {
            DateValue dateValue = tf.parseDate(currentValueDate);
            tf.setDisplayFormat(pattern);
            tf.updateValue(tf.formatDate(dateValue));
        }

        tf.markDirty(true, (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4)
                | (1 << 16));
    }

    public double jsFunction_GetDateTime() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return 0.0;
        String strDate = tf.getText();
        // The result is the parsed date's getTime value, widened to double for the script.
        DateValue dateValue = tf.parseDate(strDate);
        return dateValue.getTime();
    }

    public void jsFunction_SetDateTime(double dateTime) {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return;

        tf.document.checkEventAllowed((1 << 8) | (1 << 9));
        // The cast to long truncates any fraction, so 1500.7 becomes 1500, before the value is
        // formatted with the current display format.
        tf.updateValue(tf.formatDate(new DateValue((long) dateTime)));
        tf.markDirty(true, (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4)
                | (1 << 16));
    }

    public String jsFunction_GetDisabledDates() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return "";
        // Disabled dates are kept in the field's start hint, and disabled weekdays in its end
        // hint.
        return tf.getStartHint();
    }

    public void jsFunction_SetDisabledDates(String strDisabledDates) {
        DateField tf = (DateField) m_pComp;
        if (m_pComp == null)
            return;

        ((DateField) m_pComp).document.checkEventAllowed((1 << 1)
                | (1 << 3) | (1 << 4) | (1 << 5) | (1 << 7) | (1 << 10) | (1 << 12));
        // The text is normalized after the document check and before it is stored.
        strDisabledDates = OZ.requireText(strDisabledDates);
        ((DateField) m_pComp).setStartHint(strDisabledDates);
        ((DateField) m_pComp).markDirty(true, (1 << 0) | (1 << 1) | (1 << 2)
                | (1 << 3) | (1 << 4) | (1 << 16));
    }

    public String jsFunction_GetDisabledDaysOfWeek() {
        DateField tf = (DateField) m_pComp;
        if (tf == null)
            return "";
        return tf.getEndHint();
    }

    public void jsFunction_SetDisabledDaysOfWeek(String strDisabledDaysOfWeek) {
        DateField tf = (DateField) m_pComp;
        if (m_pComp == null)
            return;

        ((DateField) m_pComp).document.checkEventAllowed((1 << 1)
                | (1 << 3) | (1 << 4) | (1 << 5) | (1 << 7) | (1 << 10) | (1 << 12));
        strDisabledDaysOfWeek = OZ.requireText(strDisabledDaysOfWeek);
        ((DateField) m_pComp).setEndHint(strDisabledDaysOfWeek);
        ((DateField) m_pComp).markDirty(true, (1 << 0) | (1 << 1)
                | (1 << 2) | (1 << 3) | (1 << 4) | (1 << 16));
    }

}
