package oz.script.builtin;

/**
 * A BitOrOp takes two integer arguments and returns 
 * the logically bit or'd result of the supplied arguments.
 * That is, for each single bit, it will return a 1 if 
 * either argument has a bit turned on, or 0 otherwise.
 */
public class BitOrOp extends Operation {
    /** Constructs an operation with the specified context. */
    public BitOrOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public BitOrOp(int index) {
        super(index);
    }

   /**
    * Pops the two operands off the stack,  
    * OR's them together, and places the result on the stack.
    */
     @Override
     public void execute() {
        Object rhs;
        Object lhs;
           
        // Arguments run left to right, so rhs is popped before lhs.
        getArg(0).execute();
        getArg(1).execute();
            
        rhs = context.stack.pop();
        lhs = context.stack.pop();
               
        // Only two IntValues are accepted; any other operand type raises an error naming both
        // operands.
        if(lhs instanceof IntValue && rhs instanceof IntValue){
            context.stack.push (new IntValue(((IntValue) lhs).getValue() | ((IntValue) rhs).getValue () ));
        } else {
            throw new OzException(line, column, 2, context.name+":Bitwise OR must got integer argument", lhs, " | ", rhs);
        }
    }
}
