package oz.script.builtin;

import app.core.OZ;

/**
 * A StrShift takes a string argument X and an integer argument Y and 
 * returns X with Y characters removed from the right end.  
 * If Y is negative, returns X with -Y characters removed
 * from the left end.
 */
public class StrShift extends Operation {
    /** Constructs an operation with the specified context. */
    public StrShift(OzScriptContext context, int index) {
        super(context, index);
    }

  /** 
    * Constructs an operation with the specified type.  This
    * may not represent a valid operation.  
    */
    public StrShift(int index) {
        super(index);
    }

   /**
    * Pops the operands off the stack,  
    * eliminates Y characters from the end of X 
    * and places the result back on the stack.
    */
    @Override
    public void execute() {
        Object operand1;
        Object operand2;
        
        getArg(0).execute();
        getArg(1).execute();
            
        operand2 = context.stack.pop();
        operand1 = context.stack.pop();
        
        if(operand1 instanceof String ){
            if(operand2 instanceof IntValue){
                String line = (String) operand1;
                int stripOut = ((IntValue) operand2).getValue();
                
                // A positive Y drops characters from the end. For example "abcdef" with 2 gives
                // "abcd".
                if (stripOut > 0) {
                    context.stack.push (OZ.safeSubstring(line,0,line.length()-stripOut));
                } else {
                    // Zero or a negative Y drops -Y characters from the start; for example
                    // "abcdef" with -2 gives "cdef". Out-of-range bounds are left to
                    // safeSubstring.
                    context.stack.push (OZ.safeSubstring(line,-stripOut , line.length()+stripOut));
                }
            } else {
                // Here line refers to the field, since the local String line is out of scope in
                // this branch.
                throw new OzException(line, column, 2, context.name+":strleft: second arguement must be integer", operand2, null, null);
            }
        } else {
            throw new OzException(line, column, 2, context.name+":strleft: first arguement must be string", operand1, null, null);
        }
    }
}
