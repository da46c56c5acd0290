package oz.script.builtin;

/**
 *  A SetLinkRepositoryOp takes two string arguments and passes
 *  them to the repository setting of the component's link option.
 */
public class SetLinkRepositoryOp extends Operation {
    /** Constructs an operation with the specified context. */
    public SetLinkRepositoryOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public SetLinkRepositoryOp(int index) {
        super(index);
    }

   /**
    * Pops the two string operands and sets them as the link repository.
    */
     @Override
     public void execute() {
        Object rhs;
        Object lhs;
        
        // The first argument is pushed first, so the second argument is popped as rhs.
        getArg(0).execute();
        getArg(1).execute();
        
        rhs = context.stack.pop();
        lhs = context.stack.pop();
        
        // Both operands must be strings. The first argument is checked before the second.
        if (lhs instanceof String) {
            String firstString = lhs.toString();
            if (rhs instanceof String) {
                String secondString = rhs.toString();
                // The link option is fetched with the fixed code 129 and given repository values
                // in argument order.
                context.shape.getLink(129).setUrlAndContent(firstString,secondString);
            }
            else {
                throw new OzException(line, column, 2, context.name+":setLinkRepository: second argument must be string");
            }
        }
        else {
            throw new OzException(line, column, 2, context.name+":setLinkRepository: first argument must be string");
        }

    }
}
