/*
 * Pushes, as an IntValue, one field of a DateValue argument, chosen by datePart. datePart stays -1
 * unless set before execute, and a non-date argument becomes an OzException that quotes it.
 */
package oz.script.builtin;

import oz.util.DateValue;

public class GetDate extends Operation {
    public GetDate(int line) {
        super(line);
    }

    public GetDate(OzScriptContext context, int line) {
        super(context, line);
    }

    public int datePart = -1;

    @Override
    public void execute() {
        DateValue dateValue = null;
        getArg(0).execute();
        Object r = context.stack.pop();
        try {
            dateValue = (DateValue) r;
        } catch (Throwable x) {
            throw new OzException(line, column, 2,
                    context.name + ": getDate: 1th argument must be 'Date' type: '" + r + "'");
        }
        context.stack.push(new IntValue(dateValue.getField(datePart)));
    }
}
