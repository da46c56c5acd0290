/*
 * Formats a date argument as text. The argument is evaluated, popped and cast to DateValue, then
 * rendered with the format pattern through DateFormatter, or with toString when format is null.
 * Bad input is reported through OZ.SEND_ERROR, after which ignoreDateErrors decides between
 * pushing an empty string and throwing OzException.
 */
package oz.script.builtin;

import app.core.OZ;
import oz.util.DateFormatter;
import oz.util.DateValue;

public class FormatDate extends Operation
{
	public FormatDate(OzScriptContext x,int l) { super(x,l); }
	public FormatDate(int l) { super(l); }

    public String format = null;
    public String zone = null;

    @Override
    public void execute() {
        Object object;
        DateValue calendar = null;
        getArg(0).execute();
        object = context.stack.pop();
        try {
            // A non-date argument fails this cast and lands in the catch below; a null argument
            // passes the cast but fails at getTime, with the same result.
            calendar = (DateValue)object;
            // A zero time counts as a missing date only when the pattern contains a year part:
            // with "yyyy/MM/dd" the error path runs, while "HH:mm" goes on to format.
            if(calendar.getTime() == 0L && (format.length() >0) && (format.indexOf("yy") >=0) ) {
                OzException ire = new OzException(line, column,
                        2,
                        context.name+": formatDate: Date argument must be not null.");
                OZ.SEND_ERROR(ire.getMessage());
                if(!context.ignoreDateErrors) {
                    throw ire;
                }
                else {
                    context.stack.push("");
                    return;
                }
            }
        } catch (Throwable ex) {
            OzException ire = new OzException(line, column,
                    2,
                    context.name+": formatDate: 1th argument must be 'Date' type: '"+object+"'");
            OZ.SEND_ERROR(ire.getMessage());
            if(context.ignoreDateErrors)
            {
                context.stack.push("");
                return;
            }
            else
            {
                throw ire;
            }
        }
        if (format != null) {
            DateFormatter sd = new DateFormatter();
            sd.setDate(calendar);
            context.stack.push(sd.formatPattern(format));
        } else {
            context.stack.push(calendar.toString());
        }
    }
}
