package oz.script.builtin;

/**
 * A SinOp takes one double argument and returns the corresponding
 * sin value.
 */
public class SinOp extends Operation {
    /** Constructs an operation with the specified context. */
    public SinOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public SinOp(int index) {
        super(index);
    }

   /**
    * Pops the operands off the stack, takes the sin
    * value, and places the result as a double on the stack.
    */
   @Override
   public void execute() {
        Object operand;
        getArg(0).execute();
        operand = context.stack.pop();
        
        // Only doubles are accepted, so an int argument throws instead of being converted.
        if (operand instanceof DoubleValue) {
            
        // Math.sin takes radians.
        context.stack.push (new DoubleValue(
            (Math.sin(((DoubleValue) operand).getValue()))));
        
 
        } else {
            throw new OzException(line, column, 2, context.name+":sin() must be have double argument", operand, null, null);
        }
    }
}
