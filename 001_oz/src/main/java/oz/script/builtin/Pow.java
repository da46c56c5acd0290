/*
 * Script builtin pow: runs the base and then the exponent, converts each from IntValue or
 * DoubleValue to double, and pushes Math.pow(base, exponent) as a DoubleValue, so the result is a
 * double even for integer inputs.
 */
package oz.script.builtin;

public class Pow extends Operation
{
  public Pow(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Pow(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    // The exponent is on top of the stack, so it is popped before the base.
    Object b = this.context.stack.pop();
    Object www = this.context.stack.pop();
    double a;
    if ((www instanceof IntValue))
      a = ((IntValue)www).intValue();
    else if ((www instanceof DoubleValue))
      a = ((DoubleValue)www).doubleValue();
    else {
      throw new OzException(this.line, this.column, 2, this.context.name + ":pow: arguments type must be double or int", www, " ^ ", b);
    }
    double bb;
    if ((b instanceof IntValue))
      bb = ((IntValue)b).intValue();
    else if ((b instanceof DoubleValue))
      bb = ((DoubleValue)b).doubleValue();
    else {
      throw new OzException(this.line, this.column, 2, this.context.name + ":pow: arguments type must be double or int", www, " ^ ", b);
    }
    // For example pow(2, 10) pushes 1024.0 and pow(4, 0.5) pushes 2.0.
    this.context.stack.push(new DoubleValue(Math.pow(a, bb)));
  }
}
