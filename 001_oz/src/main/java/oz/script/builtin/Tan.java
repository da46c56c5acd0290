/*
 * Pushes the tangent, in radians, of a DoubleValue argument as computed by Math.tan. An IntValue
 * or any other type throws an OzException instead of being converted.
 */
package oz.script.builtin;

public class Tan extends Operation {
    public Tan(OzScriptContext context, int line) {
        super(context, line);
    }

    public Tan(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object r = context.stack.pop();

        if (r instanceof DoubleValue) {
            DoubleValue dr = (DoubleValue) r;
            context.stack.push(new DoubleValue(Math.tan(dr.getValue())));
        } else
            throw new OzException(line, column, 2,
                    context.name + ":tan() must have double argument",
                    r, null, null);
    }
}
