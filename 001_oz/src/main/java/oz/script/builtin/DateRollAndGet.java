/*
 * Builds a date from four integer script arguments (year, month 1–12, day and day amount) and
 * moves it by the amount through a CalendarEngine. It then pushes one field of the moved date as
 * an IntValue. The tagName field, which must be set before execute runs, chooses the field. Months
 * are turned into java.util.Calendar's zero-based constants on the way in and back into 1–12 on
 * the way out.
 */
package oz.script.builtin;

import java.util.Calendar;
import game.client.util.CalendarEngine;

public class DateRollAndGet extends Operation {
    public DateRollAndGet(int line) {
        super(line);
    }

    public DateRollAndGet(OzScriptContext context, int line) {
        super(context, line);
    }

    /**
     * These are positions in args and match the order in which the four script arguments are
     * evaluated.
     */
    int yearIndex = 0;
    int monthIndex = 1;
    int dayIndex = 2;
    int amountIndex = 3;
    /**
     * Only its length and its fourth character are read. Exactly three characters give the day of
     * month. Otherwise 'o', 'r' or 't' at index 3 selects day of week, year or month, and any
     * other fourth character leaves the pushed value at 0.
     */
    public String tagName;

    @Override
    public void execute() {
        int args[] = new int[4];

        // Each argument is executed and popped at once, so index i holds the i-th script argument.
        // The index in the error message counts from 0, so a bad year reports '0th'.
        for (int i = 0; i < 4; i++) {
            getArg(i).execute();
            Object v = context.stack.pop();
            try {
                args[i] = ((IntValue) v).getValue();
            } catch (Throwable x) {
                throw new OzException(line, column, 2,
                        context.name + ": dateRollAndGet: " + i + "th argument must be integer: '" + v + "'");
            }
        }

        // -- execute CalendarEngine
        CalendarEngine engine = new CalendarEngine();
        // Script months 1–12 become Calendar constants; for example, 3 becomes Calendar.MARCH,
        // whose value is 2. A value outside 1–12 matches no case and is passed to engine.set
        // unchanged.
        switch (args[monthIndex]) {
            case 1:
                args[monthIndex] = Calendar.JANUARY;
                break;
            case 2:
                args[monthIndex] = Calendar.FEBRUARY;
                break;
            case 3:
                args[monthIndex] = Calendar.MARCH;
                break;
            case 4:
                args[monthIndex] = Calendar.APRIL;
                break;
            case 5:
                args[monthIndex] = Calendar.MAY;
                break;
            case 6:
                args[monthIndex] = Calendar.JUNE;
                break;
            case 7:
                args[monthIndex] = Calendar.JULY;
                break;
            case 8:
                args[monthIndex] = Calendar.AUGUST;
                break;
            case 9:
                args[monthIndex] = Calendar.SEPTEMBER;
                break;
            case 10:
                args[monthIndex] = Calendar.OCTOBER;
                break;
            case 11:
                args[monthIndex] = Calendar.NOVEMBER;
                break;
            case 12:
                args[monthIndex] = Calendar.DECEMBER;
                break;
        }
        // Example: year Y, month 1 (Calendar.JANUARY), day 30 and amount 5 set the engine to day
        // 30, and the next step sets the DATE field to 35. How CalendarEngine normalises 35 is up
        // to that class.
        engine.set(args[yearIndex], args[monthIndex], args[dayIndex]);
        // The amount is added to the DATE field through setField.
        engine.setField(Calendar.DATE, engine.getField(Calendar.DATE) + args[amountIndex]);

        int r = 0;
        // tagName must be non-null here. With exactly three characters the day of month is
        // returned and charAt(3) is never read.
        if (tagName.length() == 3) {
            // -- day
            r = engine.getField(Calendar.DATE);
        } else {
            switch (tagName.charAt(3)) {
                case 'o':
                    // -- day of week
                    r = engine.getField(Calendar.DAY_OF_WEEK);
                    break;
                case 'r':
                    // -- year
                    r = engine.getField(Calendar.YEAR);
                    break;
                case 't':
                    // -- month
                    int month = engine.getField(Calendar.MONTH);
                    // Converts the zero-based Calendar month back to 1–12. A value that matches no
                    // constant leaves r at 0.
                    switch (month) {
                        case Calendar.JANUARY:
                            r = 1;
                            break;
                        case Calendar.FEBRUARY:
                            r = 2;
                            break;
                        case Calendar.MARCH:
                            r = 3;
                            break;
                        case Calendar.APRIL:
                            r = 4;
                            break;
                        case Calendar.MAY:
                            r = 5;
                            break;
                        case Calendar.JUNE:
                            r = 6;
                            break;
                        case Calendar.JULY:
                            r = 7;
                            break;
                        case Calendar.AUGUST:
                            r = 8;
                            break;
                        case Calendar.SEPTEMBER:
                            r = 9;
                            break;
                        case Calendar.OCTOBER:
                            r = 10;
                            break;
                        case Calendar.NOVEMBER:
                            r = 11;
                            break;
                        case Calendar.DECEMBER:
                            r = 12;
                            break;
                    }
                    break;
            }

        }
        // Exactly one IntValue is pushed whatever the tag, in place of the four popped arguments.
        context.stack.push(new IntValue(r));
    }
}
