/*
 * Returns one part of a date, or a rounded dataset value, chosen by a string tag given as the
 * single argument. A fresh DateFormatter is loaded with the dataset's date when the dataset has
 * one; otherwise it is used as constructed. The tag is dispatched first on its leading character
 * and then by full string comparison. Each match pushes one value and returns, and any tag that
 * matches nothing falls through to the closing 'unknown tag' OzException.
 */
package oz.script.builtin;

import oz.util.DateFormatter;
import oz.util.DateValue;

public class GetSystem extends Operation {
    public GetSystem(OzScriptContext context, int line) {
        super(context, line);
    }

    public GetSystem(int line) {
        super(line);
    }


    @Override
    public void execute() {
        getArg(0).execute();
        // Any value is accepted and converted with toString, so an IntValue 5 becomes the tag "5"
        // and ends in the unknown-tag error. An empty tag throws StringIndexOutOfBoundsException
        // at charAt(0) instead.
        String dateTag = context.stack.pop().toString();

        DateFormatter dateFormatter = new DateFormatter();
        // context.dataSet may be null here. The date is read only when the dataset exists and
        // hasDate reports true.
        if (context.dataSet != null && context.dataSet.hasDate())
            dateFormatter.setDate(new DateValue(context.dataSet.getDate()));

        int result = -1;
        switch (dateTag.charAt(0)) {
            case 'd':
                // Tags that start with 'd' are split by length. Exactly three characters can only
                // match "day" (formatter field 3). Any other length reads the sixth character, so
                // such a tag needs at least six characters, and only "dayofweek" (field 4)
                // matches.
                if (dateTag.length() == 3) {
                    if (dateTag.equals("day")) {
                        result = dateFormatter.getFieldValue(3);
                        context.stack.push(new IntValue(result));
                        return;
                    }
                } else {
                    switch (dateTag.charAt(5)) {
                        case 'w':
                            if (dateTag.equals("dayofweek")) {
                                result = dateFormatter.getFieldValue(4);
                                context.stack.push(new IntValue(result));
                                return;
                            }
                    }
                }
                break;
            case 'h':
                // hour, minute and second read formatter fields 5, 6 and 7 respectively.
                if (dateTag.equals("hour")) {
                    result = dateFormatter.getFieldValue(5);
                    context.stack.push(new IntValue(result));
                    return;
                }
                break;
            case 's':
                if (dateTag.equals("second")) {
                    result = dateFormatter.getFieldValue(7);
                    context.stack.push(new IntValue(result));
                    return;
                }
                break;
            case 'm':
                // The second character separates "minute" ('i') from "month" ('o'). Any other tag
                // starting with 'm' breaks out to the unknown-tag error.
                switch (dateTag.charAt(1)) {
                    case 'i':
                        if (dateTag.equals("minute")) {
                            result = dateFormatter.getFieldValue(6);
                            context.stack.push(new IntValue(result));
                            return;
                        }
                        break;
                    case 'o':
                        if (dateTag.equals("month")) {
                            // Field 2 is the month counted from 1; the switch takes it from 0, so March yields 3.
                            switch (dateFormatter.getFieldValue(java.util.Calendar.MONTH) - 1) {
                                case java.util.Calendar.JANUARY:
                                    result = 1;
                                    break;
                                case java.util.Calendar.FEBRUARY:
                                    result = 2;
                                    break;
                                case java.util.Calendar.MARCH:
                                    result = 3;
                                    break;
                                case java.util.Calendar.APRIL:
                                    result = 4;
                                    break;
                                case java.util.Calendar.MAY:
                                    result = 5;
                                    break;
                                case java.util.Calendar.JUNE:
                                    result = 6;
                                    break;
                                case java.util.Calendar.JULY:
                                    result = 7;
                                    break;
                                case java.util.Calendar.AUGUST:
                                    result = 8;
                                    break;
                                case java.util.Calendar.SEPTEMBER:
                                    result = 9;
                                    break;
                                case java.util.Calendar.OCTOBER:
                                    result = 10;
                                    break;
                                case java.util.Calendar.NOVEMBER:
                                    result = 11;
                                    break;
                                case java.util.Calendar.DECEMBER:
                                    result = 12;
                                    break;
                            }

                            // If the month value fits none of the cases, result stays -1 and -1 is
                            // pushed.
                            context.stack.push(new IntValue(result));
                            return;
                        }
                        break;
                }
                break;
            case 'y':
                if (dateTag.equals("year")) {
                    // Calendar.YEAR has the value 1, so this reads formatter field 1.
                    result = dateFormatter.getFieldValue(java.util.Calendar.YEAR);
                    context.stack.push(new IntValue(result));
                    return;
                }
                break;
            case 'e':
                // empty_space is the only tag that pushes a DoubleValue: the dataset value at the
                // current element's index, rounded to a whole number. Without a current element it
                // pushes 0.0. Both context.shape and context.dataSet must be non-null for this
                // tag.
                if (dateTag.equals("empty_space")) {
                    long space = 0;
                    if (context.shape.getCurrentElement() != null) {
                        space = Math.round(context.dataSet.getValue(context.shape.getCurrentElement().getIndex()));
                    }
                    context.stack.push(new DoubleValue(space));
                    return;
                }
                break;
        }

        throw new OzException(line, column, 2, context.name + ": getsystem: unknown tag: '" + dateTag + "'");
    }
}
