/*
 * Pushes the lower-case form of a string argument, converted with String.toLowerCase() under the
 * default locale. Any non-string value, including numbers, throws an OzException.
 */
package oz.script.builtin;

public class StrLower extends Operation {
    public StrLower(OzScriptContext context, int line) {
        super(context, line);
    }

    public StrLower(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object str = context.stack.pop();
        if (str instanceof String) {
            String src = (String) str;
            context.stack.push(src.toLowerCase());
        } else {
            throw new OzException(line, column,
                    2,
                    context.name + ":strlower: argument must be string: ",
                    str, null, null);
        }
    }
}
