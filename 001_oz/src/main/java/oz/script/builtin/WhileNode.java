package oz.script.builtin;

/**
 * Node for the "while" statement: runs its body (second child) as long as the condition (first
 * child) leaves true on the stack.
 */
public class WhileNode extends Operation {
	public WhileNode(OzScriptContext context, int line) {
		super(context, line);
	}
	public WhileNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		while (true) {
			getArg(0).execute();
			Object condition = null;
			if(context.stack.size()>0) condition = context.stack.pop();
			if(!(condition instanceof Boolean)) {
				throw new OzException(line, column, 2, context.name+":while(expr) -> 'expr' must be Boolean type");
			}
			if(!((Boolean)condition).booleanValue()) return;
			getArg(1).execute();
		}
	}
}
