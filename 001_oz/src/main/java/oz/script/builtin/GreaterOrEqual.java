/*
 * Script '>=' operator over two numeric operands, pushing a java.lang.Boolean. Both arguments are
 * evaluated left to right and popped in reverse, so the comparison is first argument >= second
 * argument. IntValue and DoubleValue operands may be mixed. A Boolean or String on either side, or
 * any other operand type, ends in an OzException that carries both values and the operator.
 */
package oz.script.builtin;

public class GreaterOrEqual extends Operation {
    public GreaterOrEqual(int line) {
        super(line);
    }

    public GreaterOrEqual(OzScriptContext context, int line) {
        super(context, line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        // The second argument is on top of the stack, so it is popped first into v2.
        Object v2 = context.stack.pop();
        Object v1 = context.stack.pop();

        // A result is pushed only when v1 and v2 are each an IntValue or a DoubleValue. An
        // IntValue or DoubleValue v1 paired with a v2 of any other type, such as null, skips every
        // inner branch and falls through to the final throw.
        if (v1 instanceof IntValue) {
            if (v2 instanceof IntValue) {
                context.stack.push(Boolean.valueOf(((IntValue) v1).getValue() >= ((IntValue) v2).getValue()));
                return;
            } else if (v2 instanceof DoubleValue) {
                // The int widens to double; for example, 3 >= 2.5 compares 3.0 with 2.5 and pushes
                // true.
                context.stack.push(Boolean.valueOf(((IntValue) v1).getValue() >= ((DoubleValue) v2).getValue()));
                return;
            } else if (v2 instanceof Boolean) {
                throw new OzException(
                        line, column,
                        2,
                        context.name + ":size comarison between int and Boolean: ",
                        v1, " >= ", v2);
            } else if (v2 instanceof String) {
                throw new OzException(
                        line, column,
                        2,
                        context.name + ":size comarison between int and string: ",
                        v1, " >= ", v2);
            }
        } else if (v1 instanceof DoubleValue) {
            if (v2 instanceof IntValue) {
                context.stack.push(Boolean.valueOf(((DoubleValue) v1).getValue() >= ((IntValue) v2).getValue()));
                return;
            } else if (v2 instanceof DoubleValue) {
                context.stack.push(Boolean.valueOf(((DoubleValue) v1).getValue() >= ((DoubleValue) v2).getValue()));
                return;
            } else if (v2 instanceof Boolean) {
                throw new OzException(
                        line, column,
                        2,
                        context.name + ":size comarison between double and booean: ",
                        v1, " >= ", v2);
            } else if (v2 instanceof String) {
                throw new OzException(
                        line, column,
                        2,
                        context.name + ":size comarison between double and string: ",
                        v1, " >= ", v2);
            }
        } else if (v1 instanceof Boolean) {
            throw new OzException(
                    line, column,
                    2,
                    context.name + ":Boolean is not size comparable: ",
                    v1, " >= ", v2);
        } else if (v1 instanceof String) {
            throw new OzException(
                    line, column,
                    2,
                    context.name + ":string is not size comparable: ",
                    v1, " >= ", v2);
        }

        // -- else. strange cond
        throw new OzException(
                line, column,
                2,
                context.name + ": illigal size comparison: ",
                v1, " >= ", v2);
    }
}
