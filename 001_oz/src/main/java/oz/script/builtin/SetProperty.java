/*
 * Sets the property named by propertyName on the current shape to a string popped from the script
 * stack.
 */
package oz.script.builtin;

public class SetProperty extends Operation
{
	public String propertyName;

	public SetProperty(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	
	public SetProperty(int typ)
	{
		super(typ);
	}

	@Override
	public void execute()
	{
		getArg(0).execute();
		Object value = context.stack.pop();

		// A non-string result is passed to printValue and the next stack item is used instead,
		// which must itself be a string.
		if (!(value instanceof String)) {
			printValue(value);
			value = context.stack.pop();
		}

		if (value instanceof String)
		{
			context.shape.setProperty(propertyName, (String)value);
		}
		else
		{
			throw new OzException(line, column, 2, context.name + ":setprop: arguments must be string");
		}		
	}
};
