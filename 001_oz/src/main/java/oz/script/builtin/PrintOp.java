package oz.script.builtin;

/** Converts its argument to a string on the stack. */
public class PrintOp extends Operation {    

    /** 
    * Constructs an operation with the specified type.
    */
    public PrintOp (int index) { super(index); }

   /** Constructs an operation which has specified context and type. */
    public PrintOp(OzScriptContext context, int index) {
        super(context, index);
    }

    @Override
    public void execute() {
        getArg (0).execute ();
        Object printObj = context.stack.pop();
        // printValue pushes nothing for unsupported types, so the popped operand is not replaced
        // then.
        printValue(printObj);
    }
}
