/*
 * Finds the first position of the second string argument within the first and pushes that position
 * as an IntValue.
 */
package oz.script.builtin;

public class StrStr extends Operation
{
	public StrStr(OzScriptContext x,int l) { super(x,l); }
	public StrStr(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof String && opr2 instanceof String) {
                // String.indexOf gives -1 when the text is absent and 0 for an empty search
                // string, so "hello" and "ll" give 2.
                context.stack.push(new IntValue(((String)opr1).indexOf((String)opr2)));
                return;
        } else {
            throw new OzException(line, column,
                                  2, context.name+":strstr: arguements must be string type",opr1,null,opr2);
        }
    }
}
