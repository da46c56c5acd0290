/*
 * Takes a string key and a string value and appends them to the current shape's border properties
 * through appendParamIfNotEmpty. The value is popped first because it was pushed last. A shape
 * without border properties ignores the call, and non-string arguments throw.
 */
package oz.script.builtin;

import app.client.shape.ShapeProperties;

public class SetLinkOption extends Operation
{
	public SetLinkOption(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public SetLinkOption(int typ)
	{
		super(typ);
	}

	@Override
	public void execute()
	{
		getArg(0).execute();
		getArg(1).execute();
		Object value = context.stack.pop();
		Object key = context.stack.pop();

		if( key instanceof String )
		{
			String sKey = key.toString();
			if( value instanceof String )
			{
				String sValue = value.toString();

				ShapeProperties properties = context.shape.getBorder();
				if (properties != null)
					properties.appendParamIfNotEmpty(sKey, sValue);
			}
			else
				throw new OzException(line, column, 2, context.name + ":setLinkOption: second argument must be string");
		}
		else
			throw new OzException(line, column, 2, context.name + ":setLinkOption: first argument must be string");
	}
};
