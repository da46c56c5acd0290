/*
 * Compares two string arguments for exact equality and pushes a Boolean. A non-string argument
 * throws OzException, and the first argument is checked first.
 */
package oz.script.builtin;

public class StrCmp extends Operation
{
	public StrCmp(OzScriptContext x,int l) { super(x,l); }
	public StrCmp(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof String) {
            if (opr2 instanceof String) {
                // Equality is case-sensitive, so "abc" and "ABC" give false; the result is a
                // Boolean, not an ordering number.
                context.stack.push(Boolean.valueOf(((String)opr1).equals((String)opr2)));
                return;
            } else {
                throw new OzException(line, column,
                        2, context.name+":strcmp: second argument must be string: ",opr2,null,null);
            }
        } else {
            throw new OzException(line, column,
                    2, context.name+":strcmp: first argument must be string: ",opr1,null,null);
        }
    }
}
