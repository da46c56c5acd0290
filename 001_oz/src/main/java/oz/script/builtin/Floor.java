/*
 * Script builtin floor: runs its one argument and pushes Math.floor of it as a DoubleValue; for
 * example 2.7 gives 2.0 and -2.3 gives -3.0.
 */
package oz.script.builtin;

public class Floor extends Operation
{
  public Floor(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Floor(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    Object a = this.context.stack.pop();
    // Only DoubleValue is accepted; an IntValue argument raises OzException.
    if ((a instanceof DoubleValue))
      this.context.stack.push(
        new DoubleValue(Math.floor(((DoubleValue)a).doubleValue())));
    else
      throw new OzException(this.line, this.column, 2, this.context.name + ":floor: argument type must be float", a, null, null);
  }
}
