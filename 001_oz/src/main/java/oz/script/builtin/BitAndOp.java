package oz.script.builtin;

/**
 * A BitAndOp takes two arguments, and returns the logically bit
 * and'd result of the supplied arguments.
 */
public class BitAndOp extends Operation {
    /** Constructs an operation with the specified context. */
    public BitAndOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** Constructs an operation with the specified type. */
    public BitAndOp(int index) {
        super(index);
    }

   /**
    * Pops the two operands off the stack,  
    * AND's them together, and places the result on the stack.
    */
    @Override
    public void execute() {
        Object rhs;
        Object lhs;
           
        // Arguments run left to right, so the right operand is on top of the stack and is popped
        // first.
        getArg(0).execute();
        getArg(1).execute();
            
            rhs = context.stack.pop();
            lhs = context.stack.pop();
            
        // Only int operands are accepted; doubles are rejected rather than truncated.
        if(lhs instanceof IntValue && rhs instanceof IntValue){
            context.stack.push (new IntValue(((IntValue) lhs).getValue() & ((IntValue) rhs).getValue () ));
        } else {
            throw new OzException(line, column, 2, context.name+":Bitwise AND must got integer argument", lhs, " & ", rhs);
        }
    }
}
