/*
 * Evaluates a short-circuit logical AND on the value stack: the left child runs first, a false
 * result pushes false without running the right child, and otherwise the right child's Boolean
 * result is pushed as is.
 */
package oz.script.builtin;

public class AndNode extends Operation {
	public AndNode(int line) {
		super(line);
	}
	public AndNode(OzScriptContext context, int line) {
		super(context,line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		Object op1 = context.stack.pop();
		Object op2;
		if(op1 instanceof Boolean) {
			if(((Boolean)op1).booleanValue()==false){
				context.stack.push(new Boolean(false));
				return;
			}
			getArg(1).execute();
			op2 = context.stack.pop();
			if(op2 instanceof Boolean) {
				context.stack.push(op2);
				return;
			}
			throw new OzException(line, column, 2
				, context.name+":operands must be Boolean for '&&': ",op1," && ",op2);
		}
		throw new OzException(line, column, 2
				, context.name+":operands must be Boolean for '&&': ",op1," && ","...");
	}
}
