package oz.script.builtin;

/**
 * Script builtin that stores one evaluated value as the script result (context.result) and pushes nothing.
 */
public class SetVariable extends Operation {
    public SetVariable(OzScriptContext context, int line) {
        super(context, line);
    }

    public SetVariable(int line) {
        super(line);
    }

    @Override
    public void execute() {
        getArg(0).execute();
        Object xvalue = context.stack.pop();
        context.result = xvalue;
    }

}
