/*
 * Returns the last n characters of a string, taking the string and n from the script's two
 * arguments. Wrong argument types are reported through OZ.SEND_ERROR and then, depending on
 * ignoreStringErrors, either give an empty string or throw OzException.
 */
package oz.script.builtin;

import app.core.OZ;

public class StrRight extends Operation
{
	public StrRight(OzScriptContext x,int l) { super(x,l); }
	public StrRight(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof String) {
            if (opr2 instanceof IntValue) {
                String src = (String)opr1;
                int length = ((IntValue)opr2).getValue();
                // The start is the length minus n: for "abcdef" and 2 the call asks for 2
                // characters from index 4, giving "ef". Out-of-range values are left to
                // OZ.safeSubstring.
                context.stack.push(OZ.safeSubstring(src, src.length() - length, length));
                return;
            } else {
                OzException ire = new OzException(line, column,
                        2, context.name+":strright: second arguement must be integer",opr2,null,null);
                OZ.SEND_ERROR(ire.getMessage());
                if(context.ignoreStringErrors) {
                    context.stack.push("");
                    return;
                }
                else throw ire;
            }
        } else {
            OzException ire = new OzException(line, column,
                    2, context.name+":strright: first arguement must be string",opr1,null,null);
            OZ.SEND_ERROR(ire.getMessage());
            if(context.ignoreStringErrors) {
                context.stack.push("");
                return;
            }
            else throw ire;
        }
    }
}
