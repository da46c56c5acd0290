/*
 * Pushes, as an IntValue, the width of its string argument as measured by OZ.encodedWidth, and
 * raises an error for any non-string argument.
 */
package oz.script.builtin;

import app.core.OZ;

public class StrLenB extends Operation {
	public StrLenB(OzScriptContext context, int line) {
		super(context,line);
	}
	public StrLenB(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		Object arg = context.stack.pop();
		if(arg instanceof String) {
			int x = OZ.encodedWidth((String)arg);
			context.stack.push(new IntValue(x));
			return;
		}
		throw new OzException(line, column, 2, context.name+":strlen: argument must be string: "
			,arg,null, null);
	}
}
