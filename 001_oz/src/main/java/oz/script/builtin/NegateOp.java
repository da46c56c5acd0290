package oz.script.builtin;

/**
 * A NegateOp takes one operand and negates it.  The operand
 * must be an integer or double.
 */
public class NegateOp
   extends Operation
{
    /** Constructs the operation with a specified context. */
    public NegateOp(OzScriptContext context, int index) {
        super(context, index);
    }
    
   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public NegateOp(int index) {
        super(index);
    }

   /** Executes. */     
    @Override
    public void execute( ) {
        Object operand;
        getArg (0).execute ();
        operand = context.stack.pop();        
        if( operand instanceof IntValue ){
            // Negating Integer.MIN_VALUE overflows and gives MIN_VALUE back.
            context.stack.push (new IntValue(-((IntValue) operand).getValue()));
        }
        else if( operand instanceof DoubleValue ){
            context.stack.push (new DoubleValue(-((DoubleValue) operand).getValue()));
        }
        else { 
            // Passes a null lhs so the message shows only "-" and the operand.
            throw new OzException(line, column, 2, context.name+":operand must be one of integer or double for unary operator '-': ", null, " - ", operand);
        }
    }
}
