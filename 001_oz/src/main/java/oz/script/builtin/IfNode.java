/*
 * Runs the condition child, then the second child when it yields true or an optional third child
 * when it yields false.
 */
package oz.script.builtin;

/**
 * Node Implementation for "if" statement.
 */
public class IfNode extends Operation {
	public IfNode(OzScriptContext context, int line) {
		super(context, line);
	}
	public IfNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		Object condition = null;
		// An empty stack leaves condition null, which fails the Boolean check and raises the
		// non-Boolean error.
		if(context.stack.size()>0) condition = context.stack.pop();
		if(condition instanceof Boolean) {
			if(((Boolean)condition).booleanValue()==true) {
				getArg(1).execute();
			} else {
				if(argCount()==3) {
					getArg(2).execute();
				} else if(argCount()!=2) {
					throw new OzException(line, column, 2, context.name+":if statement ... too many children ["+argCount()+"]");
				}
			}
		} else {
			throw new OzException(line, column, 2, context.name+":if(expr) -> 'expr' must be Boolean type");
		}
	}
}
