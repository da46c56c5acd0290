/*
 * Returns the one-character string at a zero-based index of a string argument. Wrong argument
 * types throw OzException, while an out-of-range index is only reported and yields an empty
 * string.
 */
package oz.script.builtin;

import app.core.OZ;

public class GetChar extends Operation
{
	public GetChar(OzScriptContext x,int l) { super(x,l); }
	public GetChar(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof String) {
            if (opr2 instanceof IntValue) {
                String wsrc     = (String)opr1;
                final int len   = wsrc.length();
                final int pos   = ((IntValue)opr2).getValue();
                // Valid indexes run from 0 to length - 1: for "abc", index 2 gives "c", while
                // index 3 or -1 gives "" after the error is sent.
                if (pos < 0 || pos >= len) {
                    OZ.SEND_ERROR(context.name+"ERROR: getchar: index out of bound.");
                    context.stack.push("");
                    return;
                }
                context.stack.push(wsrc.substring(pos, pos + 1));
                return;
            } else {
                throw new OzException(line, column,
                        2, context.name+":getchar: second arguments must be integer",opr2,null,null);
            }
        } else {
            throw new OzException(line, column,
                2, context.name+":getchar: first arguments must be string",opr1,null,null);
        }
    }
}
