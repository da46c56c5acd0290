/*
 * Implements the script's binary subtraction operator. Both operands are evaluated in order and
 * popped back from the context stack right operand first. Two integers, or an integer paired with
 * a Boolean, give an integer difference, while any double operand gives a double. Booleans count
 * as 1 for true and 0 for false, two Booleans or any string operand are rejected, and all other
 * types fall through to a final OzException.
 */
package oz.script.builtin;

public class Subtract extends Operation
{
	public Subtract(OzScriptContext x,int l) { super(x,l); }
	public Subtract(int l) { super(l); }
    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();

        // Values are popped in reverse of evaluation order, so the result is the first argument
        // minus the second; swapping these two pops would negate every result.
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();

        //  演算タイプチェック
        if (opr1 instanceof IntValue) { // 整数値
            // Integer minus integer stays an integer, and so does integer minus Boolean: 5 - true
            // gives 4 and 5 - false gives 5.
            if (opr2 instanceof IntValue) {
                // 整数値減算
                context.stack.push(new IntValue(((IntValue)opr1).getValue() - ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点減算
                context.stack.push(new DoubleValue(((IntValue)opr1).getValue() - ((DoubleValue)opr2).getValue()));
                return;     
            } else if (opr2 instanceof Boolean) {
                // 整数値減算
                context.stack.push(new IntValue(((IntValue)opr1).getValue() - (((Boolean)opr2).booleanValue() ? 1 : 0)));
                return; 
            } else if (opr2 instanceof String) {
                // A string right operand is rejected here; any other unhandled right operand
                // reaches the final throw.
                throw new OzException(line, column,
                        2, context.name+":substraction with string! ",opr1,
                        " - ",opr2
                );
            }
        } else if (opr1 instanceof DoubleValue) { // 浮動小数点
            // A double left operand always gives a double, so 2.5 - 1 gives 1.5.
            if (opr2 instanceof IntValue) {
                // 浮動小数点減算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() - ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点減算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() - ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // 浮動小数点減算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() - (((Boolean)opr2).booleanValue() ? 1.0 : 0.0)));
                return;
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":substraction with string! ",opr1,
                        " - ",opr2
                );
            }
        } else if (opr1 instanceof Boolean) {
            // A Boolean left operand becomes 1 or 0, so true - 3 gives -2 and false - 0.5 gives
            // -0.5.
            if (opr2 instanceof IntValue) {
                // 整数値減算
                context.stack.push(new IntValue((((Boolean)opr1).booleanValue() ? 1 : 0) - ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点減算
                context.stack.push(new DoubleValue((((Boolean)opr1).booleanValue() ? 1.0 : 0.0) - ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // Two Booleans are rejected, unlike a Boolean paired with a number.
                throw new OzException(line, column,
                        2, context.name+":substraction between Boolean type: ",opr1,
                        " - ",opr2
                );
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":substraction with string type: ",opr1,
                        " - ",opr2
                );
            }
        } else if (opr1 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":substraction with string type: ",opr1,
                        " - ",opr2
                );            
        }
        // This is reached for every combination not returned or thrown above, such as Null.NULL as
        // either operand.
        throw new OzException(line, column,
                2, context.name+":substraction invalid type:",opr1,
                " - ",opr2
        );
    }
}
