/*
 * Evaluates one argument, which must be a string, and pushes the session global stored under the
 * context's parentName followed by that string; with parentName "rpt." and tag "total" the key is
 * "rpt.total". A missing key throws, and a stored null is pushed before its exception is thrown.
 */
package oz.script.builtin;

import app.core.SessionState;

public class GetGlobal extends Operation
{
	public GetGlobal(int typ)
	{
		super(typ);
	}
	public GetGlobal(OzScriptContext context, int typ)
	{
		super(context, typ);
	}

	@Override
	public void execute()
	{
		getArg(0).execute();
		Object tag = context.stack.pop();
		if (tag instanceof String)
		{
			if (SessionState.current().globals.containsKey(context.parentName + tag))
				tag = SessionState.current().globals.get(context.parentName + tag);
			else
				throw new OzException(line, column, 2, "getglobal: unregistered global tag: ", tag, null, null);
			context.stack.push(tag);
			if (tag == null)
				throw new OzException(line, column, 2, "getglobal: unregistered global tag: ", tag, null, null);
		}
		else 
		{
			throw new OzException(line, column, 2, context.name + ":getglobal: argument must be string: ", tag, null, null);
		}
	}
};
