package oz.script.builtin;

import java.security.SecureRandom;

/**
 * Script builtin that pushes a random double.
 */
public class RandomOp extends Operation {
    public RandomOp(OzScriptContext context, int line) {
        super(context, line);
    }

    public RandomOp(int line) {
        super(line);
    }

    @Override
    public void execute() {
        double range = 0.0;

        getArg(0).execute();
        Object r = context.stack.pop();

        // The argument must be an int or a double, or the call fails; the range read here scales
        // the result.
        if (r instanceof IntValue) {
            range = ((IntValue) r).getValue();
        } else if (r instanceof DoubleValue) {
            range = ((DoubleValue) r).getValue();
        } else {
            throw new OzException(
                    line, column,
                    2,
                    context.name + ":random: arguments type must be double or int",
                    r, null, null);
        }

        // The result is in [0, range).
        double result = new SecureRandom().nextDouble() * range;

        context.stack.push(new DoubleValue(result));
    }
}
