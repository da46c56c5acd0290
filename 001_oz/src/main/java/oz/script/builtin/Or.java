/*
 * Evaluates the script's '||' operator with short-circuiting: the right operand runs only when the
 * left one is false, and both must be Boolean.
 */
package oz.script.builtin;

public class Or extends Operation
{
	public Or(OzScriptContext x,int l) { super(x,l); }
	public Or(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof Boolean) {
        	// When the left side is true, the right operand is never executed, so its side effects
        	// are skipped and its type is never checked.
        	if(((Boolean)opr1).booleanValue()){ //|| の短絡演算子のためtrue なら即座にtrue
        		context.stack.push(new Boolean(true));
        		return;
        	}
            getArg(1).execute();
            Object opr2 = context.stack.pop();
            if (opr2 instanceof Boolean) {
            	context.stack.push(Boolean.valueOf(((Boolean)opr1).booleanValue() || ((Boolean)opr2).booleanValue()));
            }
            else {
                throw new OzException(line, column,
                        2, context.name+":operand must be Boolean type for '||': ",
                        opr1,
                        " || ",
                        opr2
                );
            }
        }
        else {
            // The right operand was not evaluated, so the message shows "..." on that side.
            throw new OzException(line, column,
                    2, context.name+":operand must be Boolean type for '||': ", opr1, " || ",
                    "..."
            );
        }
        return;
    }
}
