package oz.script.builtin;

/**
 * A NullOp takes no arguments which will return a NULL for all
 * contexts.
 */
public class NullOp extends Operation {
    /** Constructs an operation with the specified context. */
    public NullOp(OzScriptContext context, int index) {
        super(context, index);
    }
    
   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public NullOp(int index) {
        super(index);
    }

   /** Executes. */     
    @Override
    public void execute() {
        // Pushes the shared Null.NULL marker, which EqualsOp compares by reference.
        context.stack.push(Null.NULL);
    }

}
