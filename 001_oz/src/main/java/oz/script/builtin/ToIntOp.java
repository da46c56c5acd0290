package oz.script.builtin;

import app.core.OZ;

public class ToIntOp
   extends Operation
{
    /**
     * Constructs the operation of the specified type.  Note, 
     * this may not represent a valid script statement.
     */
    public ToIntOp(int index) {
        super(index);
    }

   /** Constructs an operation with the specified context. */
    public ToIntOp(OzScriptContext context, int index) {
        super(context, index);
    }

   /**
    * Pops the operand off the stack, converts it to an 
    * integer, and places the result on the stack.
    */
    @Override
    public void execute() {
        Object obj;

        getArg(0).execute();
        obj = context.stack.pop();
        // Boolean maps to 1 or 0.
        if (obj instanceof Boolean) {
            context.stack.push(new IntValue((((Boolean)obj).booleanValue())?1:0));
        } else if (obj instanceof IntValue) {
            context.stack.push(obj);
        } else if (obj instanceof DoubleValue) {
            // The double conversion is left to DoubleValue.intValue (truncation toward zero).
            context.stack.push(new IntValue(((DoubleValue)obj).intValue()));
        } else if (obj instanceof String) {
            try {
                double number = OZ.parseLooseDouble((String)obj);
                // Strings are parsed leniently and rounded, not truncated, for example "2.6" gives
                // 3.
                context.stack.push(new IntValue((new Double(OZ.roundToLong(number))).intValue()));
            } catch (NumberFormatException ex) {
                throw new OzException(line, column, 2, context.name+":illegal type conversion not a number representation: "+obj);
            }            
        } else {
            // Dates, null and any other type cannot be converted to int.
            throw new OzException(line, column, 2, context.name+":illegal type conversion 'unknown' to INT");
        }
    }
}
