/*
 * Pushes a new IntValue holding the value field, which defaults to 0, each time it executes.
 */
package oz.script.builtin;

public class IntConstant extends Operation {
    public IntConstant(OzScriptContext context, int line) {
        super(context, line);
    }

    public IntConstant(int line) {
        super(line);
    }

    public int value;


    @Override
    public void execute() {
        context.stack.push(new IntValue(value));
    }
}
