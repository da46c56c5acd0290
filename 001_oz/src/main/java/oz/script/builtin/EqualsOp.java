/*
 * Compares two evaluated script values and pushes a Boolean. Argument 0 is evaluated first and
 * argument 1 second, so the right operand is on top and is popped first. The left operand's type
 * picks the branch: int and double compare numerically with each other, and Boolean, String and
 * DateValue compare only with their own type. Null.NULL on one side against a non-null value gives
 * false, and null against null gives true. Any other type pairing throws an OzException with
 * severity 2.
 */
package oz.script.builtin;

import oz.util.DateValue;

/**
 * A EqualsOp takes two arguments and returns true if they are
 * equal to each other; false otherwise.  Supported types
 * are: Boolean, double, int, String, Date and null.
 */
public class EqualsOp extends Operation {
    /**
     * Constructs the operation of the specified type.  Note, 
     * this may not represent a valid script statement.
     */
    public EqualsOp(int index) {
        super(index);
    }

   /** Constructs an operation with the specified context. */
    public EqualsOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /**
    * Does the equals algorithm.  The left operand is only popped
    * when the stack is not empty; otherwise it is treated as null.
    */
    @Override
    public void execute() {
        Object rhs;
        Object lhs;
    
        getArg(0).execute();
        getArg(1).execute();
        
        rhs = context.stack.pop();
        // The left operand defaults to Null.NULL, so when nothing remains below the right operand
        // it compares as null rather than failing on an empty pop.
        lhs = Null.NULL;
        if(context.stack.size()>0) {
            lhs = context.stack.pop();
        }
        
        if (lhs instanceof IntValue) {
            if (rhs instanceof IntValue) {
                context.stack.push (Boolean.valueOf (((IntValue) lhs).getValue() == ((IntValue) rhs).getValue()));
            } else if (rhs instanceof DoubleValue) {
                // The int is widened to double, so 3 and 3.0 compare equal (3.0 == 3.0 gives
                // true).
                context.stack.push (Boolean.valueOf (((IntValue) lhs).getValue() == ((DoubleValue) rhs).getValue()));
            } else if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (false));
            } else {
                // For example, an int compared with a Boolean ends here.
                throw new OzException(line, column, 2, context.name+":equality test is not allowed between int and 'Boolean,string,Date': ", lhs, " == ", rhs);
            }
        } else if (lhs instanceof DoubleValue) {
            if (rhs instanceof IntValue) {
                context.stack.push (Boolean.valueOf (((DoubleValue) lhs).getValue() == ((IntValue) rhs).getValue()));
            } else if (rhs instanceof DoubleValue) {
                context.stack.push (Boolean.valueOf (((DoubleValue) lhs).getValue() == ((DoubleValue) rhs).getValue()));
            } else if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (false));
            } else {
                throw new OzException(line, column, 2, context.name+":equality test is not allowed between double and 'Boolean,string,Date': ", lhs, " == ", rhs);
            }
        } else if (lhs instanceof Boolean) {
            if (rhs instanceof Boolean) {
                context.stack.push (Boolean.valueOf (((Boolean) lhs).booleanValue() == ((Boolean) rhs).booleanValue()));
            } else if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (false));
            } else {
                throw new OzException(line, column, 2, context.name+":equality test is not allowed between Boolean and non-Boolean", lhs, " == ", rhs);
            }
        } else if (lhs instanceof String) {
            if (rhs instanceof String) {
                // This is a case-sensitive content comparison, not reference identity, so "a" and
                // "A" give false.
                context.stack.push (Boolean.valueOf (((String) lhs).equals ((String) rhs)));
            } else if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (false));
            } else {
                throw new OzException(line, column, 2, context.name+":equality test is not allowed between string and non-string", lhs, " == ", rhs);
            }
        } else if (lhs instanceof DateValue) {
            if (rhs instanceof DateValue) {
                // The test is left to DateValue.equals, which receives the right operand as an
                // Object.
                context.stack.push (Boolean.valueOf (((DateValue) lhs).equals(rhs)));
            } else if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (false));
            } else {
                throw new OzException(line, column, 2, context.name+":equality test is not allowed between Date and non-Date", lhs, " == ", rhs);
            }
        } else if (lhs == Null.NULL) {
            if (rhs == Null.NULL) {
                context.stack.push (Boolean.valueOf (true));
            } else {
                context.stack.push (Boolean.valueOf (false));
            }
        } else {
            // This is reached when the left operand has an unsupported type, and it throws even
            // when the right operand is Null.NULL.
            throw new OzException(line, column, 2, context.name+":equality invalid type: ", lhs, " == ", rhs);
        }
    }
}
