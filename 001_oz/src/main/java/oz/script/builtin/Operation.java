package oz.script.builtin;

import app.core.OZ;
import app.core.ObjectList;

/**
 * Base class for evaluable script operations.
 */
public class Operation implements ScriptTokens, ScriptElement {
   /** The next operation, set through addChild. */
   protected ScriptElement next;

   /** Child arguments, set through insertChild. */
   protected ObjectList args;

   /** The type code passed at construction. */
    protected int index;

   /** It is context object which is running script. */
    protected OzScriptContext context;
    
    /** Source position used in error messages. */
    public int line;
    /**
     * Column of the source position; set together with line and passed to every OzException.
     */
    public int column;
    public int extra;
    
   /** Constructs an operation with the specified type. */
    public Operation (int index) {
        this.index = index;
    }

   /** Constructs an operation which has specified context and type. */
    public Operation (OzScriptContext context, int index) {
        // Delegates so the type code is stored the same way as for the context-free constructor.
        this (index);
        this.context = context;
    }

   /** 
    * Empty implementation of the begin() method; only meant to be
    * sub-classed.
    */
    public void begin() {
    }

   /** 
    * Empty implementation of the end() method; only meant to be
    * sub-classed.
    */
    public void end() {
    }

   /** 
    * Sets the next operation.
    */
    public void addChild (ScriptElement next) {
        this.next = next;
    }

   /**
    * Inserts argument 
    * @param  index  It can hold index of argument for script function or expression.
    */    
    public void insertChild (ScriptElement child, int index) {
        if (args == null) {
            // Initial capacity index+1 so that the slot at index exists before set is called.
            args = new ObjectList (ScriptElement.class, index+1);
        } else if (index >= args.size()) {
            // Grows the list when index lies past the current size, so arguments may be inserted
            // out of order.
            args.ensureCapacity(index + 1);
        }
        args.set(index, child);
    }
    
   /** 
    * It returns the argument at the specified index for script function or expression.
    */
    public ScriptElement getArg (int index) {
        return (ScriptElement)(args.get(index));
    }
    
   /** 
    * It returns count of arguments for script function or expression.
    */
    public int argCount() {
        // An operation that never received insertChild reports zero arguments rather than failing
        // on the null list.
        return (args == null)? 0: args.size();
    }

   /** 
    * Executes the operation; subclasses must override this.
    */
    public void execute() {
        // Reaching the base implementation means a subclass did not override execute, so it always
        // fails with severity 1.
        throw new OzException(line, column, 1, "code bug... it can't be occur");
    }

    /** Pushes the string form of the specified value onto the stack. */
    public void printValue (Object value) {
        if (value instanceof Boolean) {
            context.stack.push (new String ((((Boolean) value).booleanValue ())? "true" : "false"));
        } else if (value instanceof IntValue) {
            context.stack.push (new String (String.valueOf (((IntValue) value).getValue ())));
        } else if (value instanceof DoubleValue) {
            // Doubles are formatted first and then adjusted according to compatMode.
            String s = OZ.doubleToString (((DoubleValue) value).getValue());

            if (!context.compatMode) {
                // Outside compatMode a whole number keeps a ".0" suffix, for example 3 prints as
                // "3.0".
                if (s.indexOf (".") == -1) {
                    s += ".0";
                }
            }
                
            else{
                // In compatMode a trailing ".0" is stripped, so "3.0" prints as "3". The length
                // check keeps a bare ".0" unchanged.
                if(s.length()>2&&s.substring(s.length()-2).equals(".0"))
                   s = s.substring(0,s.length()-2);
            }
            
            context.stack.push (s);
        }  else if (value instanceof oz.util.DateValue) {
            // A time of 0 is treated as a null date, which cannot be converted to a string.
            if (((oz.util.DateValue)value).getTime() == 0L) {
                OzException OzExp = new OzException(line, column, 2, context.name+": cast to String: Date argument must be not null.");
                // The error is reported before the ignoreErrors check, so it is sent even when
                // execution continues.
                OZ.SEND_ERROR( OzExp.GetErrorMessageSuper() );
                if (context.ignoreErrors) {
                    // With ignoreErrors set, an empty string stands in for the null date so that
                    // the stack keeps one result.
                    context.stack.push("");
                } else {
                    throw OzExp;
                }
            } else  {
                context.stack.push( ((oz.util.DateValue)value).toString ());
            }
        } else if (value instanceof String) {
            // Values of any other type push nothing, so the stack ends up one entry short for
            // those.
            context.stack.push(value);
        }
    }
}
