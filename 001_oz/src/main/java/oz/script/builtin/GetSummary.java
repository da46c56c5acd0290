/*
 * Looks up a cross-tab summary value. The key list starts with the summaryField name and continues
 * with every argument in order, each of which must evaluate to a String. The keys go to
 * CrossTabCell.getSummary, and the double result is pushed as a DoubleValue.
 */
package oz.script.builtin;

import app.core.ObjectList;
import app.client.shape.CrossTabCell;

public class GetSummary extends Operation {
    public String summaryField;

    public GetSummary(OzScriptContext context, int line) {
        super(context, line);
    }

    public GetSummary(int line) {
        super(line);
    }

    @Override
    public void execute() {
        ObjectList keys = new ObjectList(String.class);
        if (summaryField != null && summaryField.length() > 0) {
            keys.add(summaryField);
        } else {
            throw new OzException(line, column, 2, context.name + ":getSummary: argument 1st must be String");
        }

        for (int i = 0; i < argCount(); i++) {
            getArg(i).execute();
            Object r = context.stack.pop();
            if (!(r instanceof String)) {
                throw new OzException(line, column, 2, context.name + ":getSummary: argument must be String");
            }
            keys.add(r.toString());
        }

        // All arguments are evaluated before the shape type is checked, so a shape that is not a
        // CrossTabCell still runs them before throwing. With no arguments, summaryField is the
        // only key.
        if (context.shape instanceof CrossTabCell) {
            double result = ((CrossTabCell) context.shape).getSummary((String[]) keys.toArray());
            context.stack.push(new DoubleValue(result));
        } else {
            throw new OzException(line, column, 2, context.name + ":getSummary: this component is not CTValueShape");
        }
    }
}
