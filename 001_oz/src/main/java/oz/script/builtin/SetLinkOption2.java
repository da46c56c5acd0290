/*
 * Applies a string argument to the shape's border properties as the value of the option named by
 * the option field. A non-string argument throws, a null border makes the call do nothing, and
 * nothing is pushed.
 */
package oz.script.builtin;

import app.client.shape.ShapeProperties;

public class SetLinkOption2 extends Operation {
    public String option;

    public SetLinkOption2(OzScriptContext context, int line) {
        super(context, line);
    }

    public SetLinkOption2(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object n = context.stack.pop();
        String value;
        if (n instanceof String) {
            value = n.toString();
        } else {
            throw new OzException(line, column,
                    2, context.name + ":setLinkOption: second argument must be string");
        }

        ShapeProperties prop = context.shape.getBorder();
        if (prop != null) prop.applyOption(option, value);
    }
}
