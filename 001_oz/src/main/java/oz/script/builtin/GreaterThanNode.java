/*
 * Evaluates "left > right" on the value stack, pushing Boolean.TRUE or Boolean.FALSE for any mix
 * of int and double operands and raising an error for Boolean, string or any other operand type.
 */
package oz.script.builtin;

public class GreaterThanNode extends Operation {
	public GreaterThanNode(OzScriptContext context, int line) {
		super(context,line);
	}
	public GreaterThanNode(int line) {
		super(line);
	}
	@Override
	public void execute() {
		getArg(0).execute();
		getArg(1).execute();
		// Both children push before either is popped, so the right operand comes off first;
		// swapping these two pops would reverse the comparison.
		Object right = context.stack.pop();
		Object left = context.stack.pop();
		if(left instanceof IntValue) {
			if(right instanceof IntValue) {
				context.stack.push(
					(((IntValue)left).getValue()>((IntValue)right).getValue())?
					Boolean.TRUE : Boolean.FALSE);
				return;
			} else if(right instanceof DoubleValue) {
				// Java widens the int to double here, so comparing 3 with 2.5 yields true.
				context.stack.push(
					(((IntValue)left).getValue()>((DoubleValue)right).getValue())?
					Boolean.TRUE : Boolean.FALSE);
				return;
			} else if(right instanceof Boolean) {
				throw new OzException(line, column, 2, context.name+":size comarison between int and Boolean: "
					,left," > ",right );
			} else if(right instanceof String) {
				throw new OzException(line, column, 2, context.name+":size comarison between int and string: "
					,left," > ",right);
			}
		} else if(left instanceof DoubleValue) {
			if(right instanceof IntValue) {
				context.stack.push(
					(((DoubleValue)left).getValue()>((IntValue)right).getValue())?
					Boolean.TRUE : Boolean.FALSE);
				return;
			} else if(right instanceof DoubleValue) {
				context.stack.push(
					(((DoubleValue)left).getValue()>((DoubleValue)right).getValue())?
					Boolean.TRUE : Boolean.FALSE);
				return;
			} else if(right instanceof Boolean) {
				throw new OzException(line, column, 2, context.name+":size comarison between double and booean: "
					,left," > ",right);
			} else if(right instanceof String) {
				throw new OzException(line, column, 2, context.name+":size comarison between double and string: "
					,left," > ",right);
			}
		} else if(left instanceof Boolean) {
			// Boolean and string left operands are rejected whatever the right operand is.
			throw new OzException(line, column, 2, context.name+":Boolean is not size comparable: "
				,left," > ",right );
		} else if(left instanceof String) {
			throw new OzException(line, column, 2, context.name+":string is not size comparable: "
				,left," > ",right);
		}
		// Reached when left is an int or double but right is none of the four checked types, or
		// when left is any other type, including null.
		throw new OzException(line, column, 2, context.name+": illigal size comparison: "
			,left," > ",right);
	}
}
