/*
 * Script builtin atan: runs its one argument, pops the value it left on the context stack and
 * pushes Math.atan of it as a DoubleValue.
 */
package oz.script.builtin;

public class Atan extends Operation
{
  public Atan(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Atan(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    Object b = this.context.stack.pop();
    // Int and double are both accepted; for example IntValue 1 yields about 0.785, while other
    // types raise OzException.
    if ((b instanceof IntValue))
      this.context.stack.push(
        new DoubleValue(Math.atan(((IntValue)b).intValue())));
    else if ((b instanceof DoubleValue)) {
      this.context.stack.push(
        new DoubleValue(Math.atan(((DoubleValue)b).doubleValue())));
    }
    else
      throw new OzException(this.line, this.column, 2, this.context.name + ":atan: arguments type must be double or int", b, null, null);
  }
}
