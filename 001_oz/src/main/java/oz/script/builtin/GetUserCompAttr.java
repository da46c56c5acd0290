/*
 * Resolves a component from the string name given as the one argument and pushes that component's
 * user attribute, named by the attribute field. The search depends on the current shape: a band's
 * children, a chart's labels, or otherwise the shape's siblings through its parent. If nothing
 * matches, the parent itself is used when the name is its own.
 */
package oz.script.builtin;

import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.ChartComponent;
import app.client.shape.ShapeComponent;

public class GetUserCompAttr extends Operation
{
	public String attribute;
	public GetUserCompAttr(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public GetUserCompAttr(int typ)
	{
		super(typ);
	}
	@Override
	public void execute()
	{
		getArg(0).execute();

		Object nameOfts = context.stack.pop();

		Object value = null;
		if (nameOfts instanceof String)
		{
			String name = (String)nameOfts;
			ShapeComponent comp = null;
			try
			{
				if (context.shape instanceof BaseBand)
				{
					comp = ((BaseBand)context.shape).findChild(name);
				}
				else if (context.shape instanceof BandShape)
				{
					comp = ((BandShape)context.shape).findChild(name);
				}
				else if (context.shape instanceof ChartComponent) {
					comp = ((ChartComponent)context.shape).findLabel(name);
				}
				else if (context.shape.getParent() != null) {
					comp = context.shape.getParent().findChild(name);
				}
				else
				{
					throw new OzException(line, column, 2, 
						context.name + ":getusercompattr: getusercompattr must be called only in Bands or Labels.");
				}
				
			}
			catch (Throwable t)
			{
				// Any failure during lookup, including the bands-or-labels error thrown just
				// above, is rethrown as a new OzException that keeps only the message.
				throw new OzException(line, column, 2, t.getMessage());
			}
			if (comp == null)
			{
				if (context.shape.getParent() != null && 
					name.equals(context.shape.getParent().getName()))
					comp = context.shape.getParent();
				else
					throw new OzException(line, column, 2, 
						context.name + ":getusercompattr: can't find component named '" + name + "'");
			}
			try
			{
				value = SetUserAttr.getUserAttr(context, comp, this.attribute, line, column);
				context.stack.push(value);
			}
			catch (OzException t) {
				throw t;		
			}
			catch (Throwable t) {
				throw new OzException(line, column, 2, comp.getName()+": Unknown Exception '" + comp.getName() +"'.");
			}
		}
		else 
		{
			throw new OzException(line, column, 2, context.name + ":getusercompattr: arguments must be string");
		}		
	}
};
