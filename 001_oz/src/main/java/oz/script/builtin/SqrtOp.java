package oz.script.builtin;

/**
 * A SqrtOp takes one integer or double argument and returns the corresponding
 * sqrt value.
 */
public class SqrtOp extends Operation {
    /**
     * Constructs the operation of the specified type.  Note, 
     * this may not represent a valid script statement.
     */
    public SqrtOp(int index) {
        super(index);
    }

   /** Constructs an operation with the specified context. */
    public SqrtOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /**
    * Pops the operands off the stack, finds it's square 
    * root, and places the result as a double on the stack.
    */
   @Override
   public void execute() {
        Object operand;
        getArg(0).execute();
        operand = context.stack.pop();
        
        // Int input is widened, and the result is always a double.
        if (operand instanceof IntValue) {
            // Negative input yields NaN rather than an error.
            context.stack.push (new DoubleValue(
                Math.sqrt(((IntValue) operand).getValue())));
        } else if (operand instanceof DoubleValue) {
            context.stack.push (new DoubleValue(                
                Math.sqrt(((DoubleValue) operand).getValue())));            
        } else {
            throw new OzException(line, column, 2, context.name+":sqrt: argument type must be float", operand, null, null);
        }              
    }
}
