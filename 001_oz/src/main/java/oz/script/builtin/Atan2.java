/*
 * Script builtin atan2: runs two arguments in order, converts each from IntValue or DoubleValue to
 * double and pushes Math.atan2(first, second) as a DoubleValue.
 */
package oz.script.builtin;

public class Atan2 extends Operation
{
  public Atan2(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Atan2(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    // Values come off the stack in reverse order of evaluation: the second argument is on top, so
    // b is the x value and www, pushed first, is y.
    Object b = this.context.stack.pop();
    Object www = this.context.stack.pop();
    double a;
    double bb;
    if ((www instanceof IntValue))
      a = ((IntValue)www).intValue();
    else if ((www instanceof DoubleValue))
      a = ((DoubleValue)www).doubleValue();
    else {
      // Both type errors pass both operands and a comma separator to the exception, whichever
      // argument was wrong.
      throw new OzException(this.line, this.column, 2, this.context.name + ":atan2: arguments type must be double or int", www, ",", b);
    }

    if ((b instanceof IntValue))
      bb = ((IntValue)b).intValue();
    else if ((b instanceof DoubleValue))
      bb = ((DoubleValue)b).doubleValue();
    else {
      throw new OzException(this.line, this.column, 2, this.context.name + ":atan2: arguments type must be double or int", www, ",", b);
    }
    // For example atan2(1, 1) gives about 0.785 and atan2(1, 0) about 1.571, so the argument order
    // matters.
    this.context.stack.push(new DoubleValue(Math.atan2(a, bb)));
  }
}
