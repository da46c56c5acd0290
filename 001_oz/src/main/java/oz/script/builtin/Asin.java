/*
 * Script builtin asin: runs its one argument, which leaves its value on the shared context stack,
 * then pops that value and pushes its arcsine as a DoubleValue.
 */
package oz.script.builtin;

public class Asin extends Operation
{
  public Asin(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Asin(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    Object b = this.context.stack.pop();
    // An IntValue is widened to double first; any other type, String included, raises OzException
    // carrying the popped value.
    if ((b instanceof IntValue))
      this.context.stack.push(
        new DoubleValue(Math.asin(((IntValue)b).intValue())));
    else if ((b instanceof DoubleValue)) {
      this.context.stack.push(
        new DoubleValue(Math.asin(((DoubleValue)b).doubleValue())));
    }
    else
      throw new OzException(this.line, this.column, 2, this.context.name + ":asin: arguments type must be double or int", b, null, null);
  }
}
