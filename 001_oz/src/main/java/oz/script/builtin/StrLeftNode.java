/*
 * Pushes the leading characters of a string, taking the string from the first child and the
 * character count from the second, through OZ.safeSubstring.
 */
package oz.script.builtin;

import app.core.OZ;

public class StrLeftNode extends Operation {
	public StrLeftNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public StrLeftNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		getArg(1).execute();
		Object arg2 = context.stack.pop();
		Object arg1 = context.stack.pop();
		if(arg1 instanceof String) {
			if(arg2 instanceof IntValue) {
				context.stack.push(OZ.safeSubstring((String)arg1,0,((IntValue)arg2).getValue()));
			} else {
				// Bad argument types are always reported through OZ.SEND_ERROR; with
				// continueOnError set, an empty string is pushed so evaluation goes on, otherwise
				// the exception is thrown.
				OzException e=new OzException(line, column, 2, context.name+":strleft: second arguement must be integer", arg2, null, null);
				OZ.SEND_ERROR(e.getMessage());
				if (context.continueOnError){
					context.stack.push("");
				}else
					throw e;
			}
		} else {
			OzException e=new OzException(line, column, 2, context.name+":strleft: first arguement must be string", arg1, null, null);
			OZ.SEND_ERROR(e.getMessage());
			if (context.continueOnError){
				context.stack.push("");
			}else
				throw e;
		}
	}
}
