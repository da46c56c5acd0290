package oz.script.builtin;

/**
 * A AbsOp takes one integer or double argument and returns the corresponding
 * absolute value.
 */
public class AbsOp extends Operation {
    /** Constructs an operation with the specified context. */
    public AbsOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public AbsOp(int index) {
        super(index);
    }

   /**
    * Pops the operands off the stack, finds it's absolute
    * value, and places the result on the stack.
    */
   @Override
   public void execute() {
        Object operand;
        getArg(0).execute();
        operand = context.stack.pop();
        
        // The operand keeps its type, so int stays int and double stays double.
        if (operand instanceof IntValue) {
            // Math.abs of Integer.MIN_VALUE is still negative.
            context.stack.push (new IntValue(
                Math.abs(((IntValue) operand).getValue())));
        } else if (operand instanceof DoubleValue) {
            context.stack.push (new DoubleValue(
                Math.abs(((DoubleValue) operand).getValue())));
        } else {
            throw new OzException(line, column, 2, context.name+":abs: arguments type must be double or int", operand, null, null);
        }              
    }
}
