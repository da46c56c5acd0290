/*
 * Executes each argument in turn and pushes nothing itself, leaving whatever the arguments push on
 * the stack.
 */
package oz.script.builtin;

public class EvaluateAll extends Operation
{
	public EvaluateAll(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public EvaluateAll(int typ)
	{
		super(typ);
	}

	@Override
	public void execute()
	{
		int n = argCount();
		for (int ai = 0; ai < n; ai++)
			getArg(ai).execute();
	}
};
