/*
 * Pushes the natural logarithm of a DoubleValue argument: zero gives negative infinity and a
 * negative value gives NaN. Any other type, including IntValue, throws an OzException.
 */
package oz.script.builtin;

public class Log extends Operation {
    public Log(OzScriptContext context, int line) {
        super(context, line);
    }

    public Log(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object r = context.stack.pop();

        if (r instanceof DoubleValue) {
            DoubleValue dr = (DoubleValue) r;
            context.stack.push(new DoubleValue(Math.log(dr.getValue())));
        } else {
            throw new OzException(line, column, 2,
                    context.name + ":log: argument type must be float",
                    r, null, null);
        }
    }
}
