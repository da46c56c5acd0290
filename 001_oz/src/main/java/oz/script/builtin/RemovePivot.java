/*
 * Removes a pivot from the current crosstab shape, taking an axis and a position. The axis may be
 * an integer, passed as is, or a string: "x" in any case maps to 1 and every other string to 0, so
 * ("y", 2) calls removePivot(0, 2). The position must be an integer.
 */
package oz.script.builtin;

import app.client.shape.CrossTabCellSizer;

public class RemovePivot extends Operation
{

	public RemovePivot(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public RemovePivot(int typ)
	{
		super(typ);
	}
	@Override
	public void execute()
	{
		getArg(0).execute();
		getArg(1).execute();
		// The second argument is popped first into from, and which receives the first argument.
		Object from = context.stack.pop();
		Object which = context.stack.pop();
		if ((which instanceof IntValue) && (from instanceof IntValue))
		{
			if (context.shape instanceof CrossTabCellSizer)
				((CrossTabCellSizer)context.shape).removePivot(((IntValue)which).intValue(), ((IntValue)from).intValue());
			else
				throw new OzException(line, column, 2, context.name + ":removePivot: removePivot can be used only by Crosstab", from, null, null);
		}	
		else if ((which instanceof String) && (from instanceof IntValue))
		{
			if (context.shape instanceof CrossTabCellSizer)
				((CrossTabCellSizer)context.shape).removePivot(which.toString().equalsIgnoreCase("x") ? 1 : 0, ((IntValue)from).intValue());
			else
				throw new OzException(line, column, 2, context.name + ":removePivot: removePivot can be used only by Crosstab", from, null, null);
		}	
		else
		{
			throw new OzException(line, column, 2, context.name + ":removePivot: argument must be integer", from, null, null);
		}
	}
};
