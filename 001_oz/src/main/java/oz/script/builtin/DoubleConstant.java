package oz.script.builtin;

/**
 * Script literal that pushes its fixed value field as a DoubleValue on every run.
 */
public class DoubleConstant extends Operation {
    public DoubleConstant(OzScriptContext context, int line) {
        super(context, line);
    }

    public DoubleConstant(int line) {
        super(line);
    }

    public double value;

    @Override
    public void execute() {
        context.stack.push(new DoubleValue(value));
    }
}
