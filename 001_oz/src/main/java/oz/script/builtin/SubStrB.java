/*
 * Extracts a substring by byte offsets rather than character positions. The string is converted
 * with OZ.toBytes, and the chosen byte range is decoded back with OZ.decodeRange. The arguments
 * are the string, a start byte index and a byte length; type errors, and any failure during
 * extraction, throw OzException.
 */
package oz.script.builtin;

import app.core.OZ;

public class SubStrB extends Operation
{
	public SubStrB(OzScriptContext x,int l) { super(x,l); }
	public SubStrB(int l) { super(l); }

    @Override
    public void execute() {
        getArg(0).execute();
        getArg(1).execute();
        getArg(2).execute();
        Object opr3 = context.stack.pop();
        Object opr2 = context.stack.pop();
        Object opr1 = context.stack.pop();
        if (opr1 instanceof String) {
            if (opr2 instanceof IntValue) {
                if (opr3 instanceof IntValue) {
                    try {
                        String src = (String)opr1;
                        int stIdx = ((IntValue)opr2).getValue();
                        int len = ((IntValue)opr3).getValue();
                        byte[]  array = OZ.toBytes(src);
                        // The length is clamped to the bytes left after the start, so with 10
                        // bytes, start 7 and length 5 it becomes 3.
                        len = Math.min(array.length - stIdx, len);

                        // A start at or past the end, or a non-positive length, gives an empty
                        // string; for example, start 12 on 10 bytes gives a length of -2.
                        if (len > 0) {
                            String dst = OZ.decodeRange(array, stIdx, len);
                            context.stack.push(dst);
                        } else {
                            context.stack.push("");
                        }

                    } catch (Throwable e) {
                        // Any failure from the conversion or the decoding ends here with a single
                        // generic out-of-region message.
                        throw new OzException(
                                line, column, 2, context.name+":substr: out of string region, " 
                                + "check start & length arguemnt");
                    }
                } else {
                    throw new OzException(line, column,
                            2, context.name+":substr: third argument must be integer",opr3,null,null);
                }
            } else {
                throw new OzException(line, column,
                        2, context.name+":substr: second arguement must be integer",opr2,null,null);
            }
        } else {
            throw new OzException(line, column,
                    2, context.name+":substr: first arguement must be string",opr1,null,null);
        }
    }
}
