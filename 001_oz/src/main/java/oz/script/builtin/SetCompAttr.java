/*
 * Sets a user attribute on a named component found near the current shape. The first argument
 * names the component and the second supplies the value. The attribute itself is named by the
 * attrName field, set before execute. The component search is done with findChild, and the write
 * is delegated to SetUserAttr.setUserAttr.
 */
package oz.script.builtin;

import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.ChartComponent;
import app.client.shape.ShapeComponent;

public class SetCompAttr extends Operation {
    public ScriptValue parameters = new ScriptValue();
    public String attrName;

    public SetCompAttr(OzScriptContext ctx, int line) {
        super(ctx, line);
    }

    public SetCompAttr(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        // Arguments run in order, so the value (argument 1) is popped before the component name
        // (argument 0).
        Object attr = context.stack.pop();
        Object name = context.stack.pop();

        // A non-string value is passed to printValue and replaced by the next value down the
        // stack, which lies below the name already popped.
        if (!(attr instanceof String)) {
            printValue(attr);
            attr = context.stack.pop();
        }

        if (!(name instanceof String) || !(attr instanceof String)) {
            throw new OzException(line, column, 2, context.name + ":setcompattr: arguments must be string");
        }


        // This local holds the component name and shadows the attrName field; setUserAttr receives
        // the field as the attribute name.
        String attrName = name.toString();

        ShapeComponent targetComponent = null;
        // findChild runs on the shape itself when it is a BaseBand, BandShape or ChartComponent,
        // and on its parent otherwise. With no parent, no search is made.
        if (context.shape instanceof BaseBand)
            targetComponent = ((BaseBand) context.shape).findChild(attrName);
        else if (context.shape instanceof BandShape)
            targetComponent = ((BandShape) context.shape).findChild(attrName);
        else if (context.shape instanceof ChartComponent)
            targetComponent = ((ChartComponent) context.shape).findChild(attrName);
        else if (context.shape.getParent() != null)
            targetComponent = context.shape.getParent().findChild(attrName);

        if (targetComponent == null) {
            // When the search fails, the parent is matched by its own name. Any other name ends in
            // an OzException.
            if (context.shape.getParent() != null &&
                    attrName.equals(context.shape.getParent().getName())) {
                targetComponent = context.shape.getParent();
            } else {
                throw new OzException(
                        line, column, 2,
                        context.name + ":setcompattr: can't find component named '" + attrName + "'");
            }
        }

        SetUserAttr.setUserAttr(context, targetComponent, this.attrName, attr.toString(), line, column);
    }
}
