/*
 * Implements the script's binary division operator. Both operands are evaluated in order, and each
 * leaves its value on the shared context stack. They are popped back right operand first. Two
 * integers, or an integer paired with a Boolean, give an integer quotient, while any double
 * operand gives a double. Booleans count as 1 for true and 0 for false, a zero divisor raises
 * BarcodeException, and every other combination raises OzException with the expression's position.
 */
package oz.script.builtin;

import app.core.BarcodeException;

public class Divide extends Operation
{
	public Divide(int l) { super(l); }
	public Divide(OzScriptContext x,int l) { super(x,l); }
    @Override
    public void execute() {
        // The left operand runs first, so its value lies below the right operand's value on the
        // stack.
        getArg(0).execute();
        getArg(1).execute();

        // Values are popped in reverse of evaluation order, so opr2 is the divisor and opr1 the
        // dividend.
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        //  演算タイプチェック
        if (opr1 instanceof IntValue) { // 整数値
            if (opr2 instanceof IntValue) {
                // 整数値除算
                if(((IntValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
                context.stack.push(new IntValue(((IntValue)opr1).getValue() / ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点除算
                if(((DoubleValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                // An integer divided by a double is promoted to a double, so 7 / 2.0 gives 3.5.
                // The zero check also catches -0.0, since -0.0 == 0 is true in Java.
                context.stack.push(new DoubleValue(((IntValue)opr1).getValue() / ((DoubleValue)opr2).getValue()));
                return; 
            } else if (opr2 instanceof Boolean) {
            	// A false divisor counts as 0 and is rejected here, so the division below always
            	// divides by 1 and returns the dividend unchanged: 5 / true gives 5.
            	if(!((Boolean)opr2).booleanValue()) {throw new BarcodeException("divide by zero !");}
            	
                // 整数値除算
                context.stack.push(new IntValue(((IntValue)opr1).getValue() / (((Boolean)opr2).booleanValue() ? 1 : 0)));
                return; 
            } else if (opr2 instanceof String) {
                // A string divisor is rejected here; a divisor of any other unhandled type leaves
                // this branch and reaches the final throw.
                throw new OzException(line, column,
                        2, context.name+":division with string! ",opr1,
                        " / ",opr2
                );
            }
        } else if (opr1 instanceof DoubleValue) { // 浮動小数点
            if (opr2 instanceof IntValue) {
                // 浮動小数点除算
                if(((IntValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                // A double dividend keeps double arithmetic even with an integer divisor, so 7.5 /
                // 2 gives 3.75.
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() / ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
                // 浮動小数点除算
                if(((DoubleValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() / ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
            	// As with an integer dividend, only true is allowed, so 2.5 / true gives 2.5.
            	if(!((Boolean)opr2).booleanValue()){throw new BarcodeException("divide by zero !");}
                // 浮動小数点除算
                context.stack.push(new DoubleValue(((DoubleValue)opr1).getValue() / (((Boolean)opr2).booleanValue() ? 1.0 : 0.0)));
                return;
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":division with string! ",opr1,
                        " / ",opr2
                );
            }
        } else if (opr1 instanceof Boolean) {
            // A Boolean dividend becomes 1 or 0 and is divided as an integer, so true / 2 gives 0
            // by truncation and false / 3 gives 0.
            if (opr2 instanceof IntValue) {
            	if(((IntValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                // 整数値除算
                context.stack.push(new IntValue((((Boolean)opr1).booleanValue() ? 1 : 0) / ((IntValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof DoubleValue) {
            	if(((DoubleValue)opr2).getValue() == 0) {throw new BarcodeException("divide by zero !");}
                // 浮動小数点除算
                context.stack.push(new DoubleValue((((Boolean)opr1).booleanValue() ? 1.0 : 0.0) / ((DoubleValue)opr2).getValue()));
                return;
            } else if (opr2 instanceof Boolean) {
                // Dividing one Boolean by another is rejected outright, unlike the mixed Boolean
                // and number cases above.
                throw new OzException(line, column,
                        2, context.name+":division between Boolean type: ",opr1,
                        " / ",opr2
                );
            } else if (opr2 instanceof String) {
                throw new OzException(line, column,
                        2, context.name+":division with string type: ",opr1,
                        " / ",opr2
                );
            }
        }else if(opr1 instanceof String){
            throw new OzException(line, column,
                    2, context.name+":division with string type: ",opr1,
                    " / ",opr2
            );
        }
        // This is reached by every pair not handled above, such as Null.NULL or any other value
        // type on either side.
        throw new OzException(line, column,
                2, context.name+":division invalid type: ",opr1,
                " / ",opr2
        );
    }
}
