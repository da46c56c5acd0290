package oz.script.builtin;

/**
 * A TrueOp takes no arguments which will return a TRUE for all
 * contexts.
 */
public class TrueOp extends Operation {
    /** Constructs an operation with the specified context. */
    public TrueOp(OzScriptContext context, int index) {
        super(context, index);
    }
    
   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public TrueOp(int index) {
        super(index);
    }

   /** Executes. */     
    @Override
    public void execute( ) {
        // Pushes exactly one value and consumes nothing.
        context.stack.push(Boolean.valueOf(true));
    }

}
