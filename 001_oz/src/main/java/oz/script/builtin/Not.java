/*
 * Negates a Boolean operand for the script's '!' operator and throws OzException for any other
 * type, including Null.NULL.
 */
package oz.script.builtin;

public class Not extends Operation
{
	public Not(OzScriptContext x,int l) { super(x,l); }
	public Not(int l) { super(l); }
    @Override
    public void execute() {
        getArg(0).execute();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof Boolean) {
        	context.stack.push(Boolean.valueOf(!((Boolean)opr1).booleanValue()));
        }else{
			// The left operand slot is null because '!' takes only one operand.
			throw new OzException(line, column,
                    2, context.name+":operand must be Boolean type for '!': ",
                    null, " ! ", opr1 
            );     
        }
    }
}
