package oz.script.builtin;

/**
 *  A SetLinkEventOp takes two string arguments and passes
 *  them to the event setting of the component's link option.
 */
public class SetLinkEventOp extends Operation {
    /** Constructs an operation with the specified context. */
    public SetLinkEventOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public SetLinkEventOp(int index) {
        super(index);
    }

   /**
    * Pops the two string operands and sets them as the link event.
    */
     @Override
     public void execute() {
        Object rhs;
        Object lhs;
        
        // The second argument is on top of the stack, so it is popped first as rhs.
        getArg(0).execute();
        getArg(1).execute();
        
        rhs = context.stack.pop();
        lhs = context.stack.pop();
        
        if (lhs instanceof String) {
            String firstString = lhs.toString();
            if (rhs instanceof String) {
                String secondString = rhs.toString();
                // The link option is fetched with code 97 and given event values in argument
                // order.
                context.shape.getLink(97).setWindow(firstString,secondString);
            }
            else {
                throw new OzException(line, column, 2, context.name+":setLinkEvent: second argument must be string");
            }
        }
        else {
            throw new OzException(line, column, 2, context.name+":setLinkEvent: first argument must be string");
        }

    }
}
