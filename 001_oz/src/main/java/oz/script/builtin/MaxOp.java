/*
 * Script max over two or more numeric arguments, each evaluated and popped one at a time. The
 * first argument's type decides the path: starting from a double always yields a DoubleValue, and
 * starting from an int yields an IntValue unless any later argument is a double.
 */
package oz.script.builtin;

public class MaxOp extends Operation
{
	public MaxOp(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public MaxOp(int typ)
	{
		super(typ);
	}

	@Override
	public void execute()
	{
		// Fewer than two arguments fail before anything is evaluated.
		if (args.size() < 2)
			throw new OzException(line, column, 2, context.name + ":max: too small arguments.");

		getArg(0).execute();
		Object x = context.stack.pop();

		if (x instanceof IntValue)
		{
			// Keeps an int maximum and a double maximum side by side so either can be pushed at
			// the end. For max(3, 2.5, 7) both reach 7 and dbl is set, so 7.0 is pushed, while
			// max(3, 5) pushes int 5.
			int xx = ((IntValue)x).intValue();
			double dxx = xx;
			boolean dbl = false;

			for (int ai = 1; ai < args.size(); ai++)
			{
				getArg(ai).execute();
				Object y = context.stack.pop();

				if (y instanceof IntValue)
				{
					if (xx < ((IntValue)y).intValue())
						xx = ((IntValue)y).intValue();
					if (dxx < ((IntValue)y).intValue())
						dxx = ((IntValue)y).intValue();
				}
				else if (y instanceof DoubleValue)
				{
					dbl = true;
					if (dxx < ((DoubleValue)y).doubleValue())
						dxx = ((DoubleValue)y).doubleValue();
				}
				else
				{
					throw new OzException(line, column, 2, context.name + 
						":max: arguments type must be int or double");
				}
			}
			if (dbl)
				context.stack.push(new DoubleValue(dxx));
			else
				context.stack.push(new IntValue(xx));
		}
		else if (x instanceof DoubleValue)
		{
			double xx = ((DoubleValue)x).doubleValue();

			for (int ai = 1; ai < args.size(); ai++)
			{
				getArg(ai).execute();
				Object y = context.stack.pop();

				if (y instanceof IntValue)
				{
					if (xx < ((IntValue)y).intValue())
						xx = ((IntValue)y).intValue();
				}
				else if (y instanceof DoubleValue)
				{
					if (xx < ((DoubleValue)y).doubleValue())
						xx = ((DoubleValue)y).doubleValue();
				}
				else
				{
					throw new OzException(line, column, 2, context.name + 
						":max: arguments type must be int or double");
				}
			}
			context.stack.push(new DoubleValue(xx));
		}

		else
			throw new OzException(line, column, 2, context.name + 
				":max: arguments type must be int or double");
	}
};
