package oz.script.builtin;

import app.core.StringMap;

/**
 * A named script variable. Declared with "global" it lives in the context's value map (shared by
 * the scripts of one document), otherwise in the script's own parameter map. With one child the
 * node assigns the child's value (and pushes nothing); without children it pushes the value.
 */
public class VariableNode extends Operation {
	public VariableNode(OzScriptContext context, int line) {
		super(context, line);
	}
	public VariableNode(int line) {
		super(line);
	}
	public String name;
	public boolean global;

	private StringMap scope() {
		if (global || (!context.params.containsKey(name) && context.valueMap.containsKey(name)))
			return context.valueMap;
		return context.params;
	}

	@Override
	public void execute() {
		if (argCount() > 0) {
			getArg(0).execute();
			Object value = context.stack.pop();
			scope().put(name, value);
			return;
		}
		StringMap scope = scope();
		if (!scope.containsKey(name)) {
			throw new OzException(line, column, 2, context.name+":undefined variable '"+name+"'");
		}
		context.stack.push(scope.get(name));
	}
}
