/*
 * Implements the script's binary multiplication operator. Both operands are evaluated in order and
 * popped back from the context stack right operand first. Two integers, or an integer paired with
 * a Boolean, give an integer product, while any double operand gives a double. Booleans count as 1
 * for true and 0 for false, two Booleans or any string operand are rejected, and all other types
 * fall through to a final OzException.
 */
package oz.script.builtin;

public class Multiply extends Operation
{
	public Multiply(OzScriptContext x,int l) { super(x,l); }
	public Multiply(int l) { super(l); }
    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();

        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        //  演算タイプチェック
        if (opr1 instanceof IntValue) { // 整数値
            // Integer times integer stays an integer, and so does an integer times a Boolean: 6 *
            // true gives 6 and 6 * false gives 0.
            if (opr2 instanceof IntValue) {
                // 整数値乗算
                context.stack.push(new IntValue(((IntValue)opr1).getValue() * ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点乗算
                context.stack.push(new DoubleValue(((IntValue)opr1).getValue() * ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // 整数値乗算
                context.stack.push(new IntValue(((IntValue)opr1).getValue() * (((Boolean)opr2).booleanValue() ? 1 : 0)));
                return;
            } else if (opr2 instanceof String) {
                // A string right operand is rejected here; a right operand of any other unhandled
                // type reaches the final throw instead.
                throw new OzException(line, column,
                        2, context.name+":mutiplication with string! ",opr1,
                        " * ",opr2
                );
            }
        } else if (opr1 instanceof DoubleValue) { // 浮動小数点
            // A double left operand always yields a double, so 2.5 * 2 gives 5.0 and 2.5 * false
            // gives 0.0.
            if (opr2 instanceof IntValue) {
                // 浮動小数点乗算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() * ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点乗算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() * ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // 浮動小数点乗算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() * (((Boolean)opr2).booleanValue() ? 1.0 : 0.0)));
                return;
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":multiplication with string! ",opr1,
                        " * ",opr2
                );
            }
        } else if (opr1 instanceof Boolean) {
            // A Boolean left operand becomes 1 or 0 and takes the other operand's type, so true *
            // 4 gives 4 and true * 1.5 gives 1.5.
            if (opr2 instanceof IntValue) {
                // 整数値乗算
                context.stack.push(new IntValue((((Boolean)opr1).booleanValue() ? 1 : 0) * ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点乗算
                context.stack.push(new DoubleValue((((Boolean)opr1).booleanValue() ? 1.0 : 0.0) * ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // Two Booleans are not multiplied, even though each one alone counts as a number.
                throw new OzException(line, column,
                        2, context.name+":multiplication between Boolean type: ",opr1,
                        " * ",opr2
                );
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":multiplication with string type: ",opr1,
                        " * ",opr2
                );
            }
        } else if (opr1 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":mutiplication with string type: ",opr1,
                        " * ",opr2
                );
        }
        // This is reached for every combination not returned or thrown above, such as Null.NULL as
        // either operand.
        throw new OzException(line, column,
                2, context.name+":mutiplication invalid type: ",opr1,
                " * ",opr2
        );
    }
}
