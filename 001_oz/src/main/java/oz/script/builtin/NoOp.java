/*
 * Builtin that runs only its first argument and leaves whatever that argument pushed on the
 * context stack.
 */
package oz.script.builtin;

public class NoOp extends Operation
{
  public NoOp(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public NoOp(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute() {
    getArg(0).execute();
  }
}
