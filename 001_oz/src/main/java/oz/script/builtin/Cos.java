/*
 * Pushes the cosine, in radians, of one script argument. Only a DoubleValue is accepted, so an
 * IntValue argument throws an OzException rather than being widened.
 */
package oz.script.builtin;

public class Cos extends Operation {
    public Cos(OzScriptContext context, int line) {
        super(context, line);
    }

    public Cos(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object r = context.stack.pop();

        if (r instanceof DoubleValue) {
            DoubleValue dr = (DoubleValue) r;
            context.stack.push(new DoubleValue(Math.cos(dr.getValue())));
        } else {
            throw new OzException(line, column, 2,
                    context.name + ":cos: argument type must be float",
                    r, null, null);
        }
    }
}
