package oz.script.builtin;

/**
 * Addition node; opr1 + opr2 with the same type promotion rules as Subtract. When either operand is
 * a string, the other is printed and the two strings are joined.
 */
public class Add extends Operation
{
	public Add(OzScriptContext x,int l) { super(x,l); }
	public Add(int l) { super(l); }
    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();

        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();

        if (opr1 instanceof String || opr2 instanceof String) {
            printValue(opr1);
            printValue(opr2);
            Object s2 = context.stack.pop();
            Object s1 = context.stack.pop();
            context.stack.push(String.valueOf(s1) + String.valueOf(s2));
            return;
        }
        if ((opr1 instanceof IntValue || opr1 instanceof Boolean)
                && (opr2 instanceof IntValue || opr2 instanceof Boolean)
                && !(opr1 instanceof Boolean && opr2 instanceof Boolean)) {
            context.stack.push(new IntValue(intOf(opr1) + intOf(opr2)));
            return;
        }
        if ((opr1 instanceof IntValue || opr1 instanceof DoubleValue || opr1 instanceof Boolean)
                && (opr2 instanceof IntValue || opr2 instanceof DoubleValue || opr2 instanceof Boolean)
                && !(opr1 instanceof Boolean && opr2 instanceof Boolean)) {
            context.stack.push(new DoubleValue(doubleOf(opr1) + doubleOf(opr2)));
            return;
        }
        throw new OzException(line, column,
                2, context.name+":addition invalid type: ",opr1,
                " + ",opr2
        );
    }

    private static int intOf(Object v) {
        if (v instanceof Boolean) return ((Boolean)v).booleanValue() ? 1 : 0;
        return ((IntValue)v).getValue();
    }

    private static double doubleOf(Object v) {
        if (v instanceof Boolean) return ((Boolean)v).booleanValue() ? 1.0 : 0.0;
        if (v instanceof IntValue) return ((IntValue)v).getValue();
        return ((DoubleValue)v).getValue();
    }
}
