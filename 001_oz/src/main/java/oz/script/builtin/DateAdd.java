/*
 * Shifts a script date by a whole number of days. The first argument must evaluate to a DateValue
 * and the second to an IntValue; a failed cast becomes an OzException that quotes the bad value. A
 * DateFormatter loaded with the date does the arithmetic, and whatever snapshotCalendar returns is
 * pushed as the result.
 */
package oz.script.builtin;

import oz.util.DateFormatter;
import oz.util.DateValue;

public class DateAdd extends Operation {
    public DateAdd(int line) {
        super(line);
    }

    public DateAdd(OzScriptContext context, int line) {
        super(context, line);
    }


    private int yearField = 0;
    private int monthField = 1;
    private int weekField = 2;
    private int dayField = 3;

    @Override
    public void execute() {
        DateValue dateValue = null;
        getArg(0).execute();
        Object r = context.stack.pop();
        try {
            dateValue = (DateValue) r;
        } catch (Throwable x) {
            throw new OzException(line, column, 2,
                    context.name + ": dateAdd: " +
                            "1th argument must be 'Date' type: '" + r + "'");
        }

        int value = 0;
        getArg(1).execute();
        r = context.stack.pop();
        try {
            value = ((IntValue) r).getValue();
        } catch (Throwable x) {
            throw new OzException(line, column, 2,
                    context.name + ": dateAdd: " +
                            "2th argument must be <day amount> integer: '" + r + "'");
        }

        // Example: for a date whose field 3 reads 10 and an amount of -3, this calls
        // setDayOfMonth(7).
        DateFormatter cal = new DateFormatter();
        cal.setDate(dateValue);
        // The amount is added to the day of the month (field 3), on a copy made through the
        // formatter, so the input date is left unchanged.
        cal.setDayOfMonth(cal.getFieldValue(3) + value);
        context.stack.push(cal.snapshotCalendar());
    }
}
