/*
 * Script operator that evaluates two operands and pushes Boolean true when they differ and false
 * when they match. Ints and doubles compare numerically across both types, while Booleans, strings
 * and DateValues compare only with their own type. A Null.NULL right operand against any of those
 * types, or a Null.NULL left operand against anything, yields true, and two Null.NULL values yield
 * false. Every other pairing throws an OzException carrying the line and column.
 */
package oz.script.builtin;

import oz.util.DateValue;

public class EqualityTest extends Operation
{
	public EqualityTest(OzScriptContext context, int typ)
	{
		super(context, typ);
	}
	public EqualityTest(int typ)
	{
		super(typ);
	}
	@Override
	public void execute()
	{		
		getArg(0).execute();
		getArg(1).execute();
		// The second operand was pushed last, so it is popped first into y, and x holds the first
		// argument.
		Object y = context.stack.pop();
		Object x = context.stack.pop();
		
		if (x instanceof IntValue)
		{
			// An int and a double compare as doubles: 2 against 2.0 gives 2 != 2.0, which is
			// false, so false is pushed.
			if (y instanceof IntValue) 
				context.stack.push(Boolean.valueOf(((IntValue)x).intValue() != ((IntValue)y).intValue()));
			else 
			if (y instanceof DoubleValue) 
				context.stack.push(Boolean.valueOf(((IntValue)x).intValue() != ((DoubleValue)y).doubleValue()));
			else
			if (y instanceof Boolean)
				throw new OzException(line, column, 2, context.name + 
					":equality test between int and Boolean: ", x, " != ", y);
			else
			if (y instanceof String)
				throw new OzException(line, column, 2, context.name + 
					":equality test between int and string: ", x, " != ", y);
			else
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(true));
			else
				throw new OzException(line, column, 2, context.name + 
					":equality test invalid type:", x, " != ", y);
		}
		else
		if (x instanceof DoubleValue)
		{
			if (y instanceof IntValue) 
				context.stack.push(Boolean.valueOf(((DoubleValue)x).doubleValue() != ((IntValue)y).intValue()));
			else 
			if (y instanceof DoubleValue) 
				context.stack.push(Boolean.valueOf(((DoubleValue)x).doubleValue() != ((DoubleValue)y).doubleValue()));
			else
			if (y instanceof Boolean)
				throw new OzException(line, column, 2, context.name + 
					":equality test between double and booean: ", x, " != ", y);
			else
			if (y instanceof String)
				throw new OzException(line, column, 2, context.name + 
					":equality test between double and string: ", x, " != ", y);
			else
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(true));
			else
				throw new OzException(line, column, 2, context.name + 
					":equality test invalid type:", x, " != ", y);
		}
		else
		if (x instanceof Boolean)
		{
			if (y instanceof Boolean)
				context.stack.push(Boolean.valueOf(((Boolean)x).booleanValue() != ((Boolean)y).booleanValue()));
			else
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(true));
			else
				throw new OzException(line, column, 2, context.name + 
					":equality test between Boolean and non-Boolean", x, " != ", y);
		}
		
		else
		if (x instanceof String)
		{
			// Strings compare through equals, so content and case both count.
			if (y instanceof String)
				context.stack.push(Boolean.valueOf(!(((String)x).equals(((String)y)))));
			else
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(true));
			else
				throw new OzException(line, column, 2, context.name + 
					":equality test between string and non-string", x, " != ", y);
		}
		
			
		else
		if (x instanceof DateValue)
		{
			// Dates are compared by DateValue's equals on the other operand.
			if (y instanceof DateValue)
				context.stack.push(Boolean.valueOf(!(((DateValue)x).equals(y))));
			else
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(true));
			else
				throw new OzException(line, column, 2, context.name + 
					":equality test is not allowed between Date and non-Date", x, " != ", y);
		}
		else
		if (x == Null.NULL)
			if (y == Null.NULL)
				context.stack.push(Boolean.valueOf(false));
			else
				context.stack.push(Boolean.valueOf(true));
		
		else
			throw new OzException(line, column, 2, context.name + 
				":equality test invalid type:", x, " != ", y);
	}
};
