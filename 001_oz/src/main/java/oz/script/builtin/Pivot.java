/*
 * Script builtin pivot: runs four arguments in order and forwards them as four ints to
 * CrossTabCellSizer.pivot on the current shape. The first and third arguments may each be an
 * IntValue or a String, which gives four accepted type combinations; the second and fourth must be
 * IntValue. Nothing is pushed back onto the stack.
 */
package oz.script.builtin;

import app.client.shape.CrossTabCellSizer;

public class Pivot extends Operation
{
  public Pivot(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public Pivot(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    getArg(2).execute();
    getArg(3).execute();
    // Values are popped in reverse, so d is the fourth argument and a is the first.
    Object d = this.context.stack.pop();
    Object c = this.context.stack.pop();
    Object b = this.context.stack.pop();
    Object a = this.context.stack.pop();

    if (((a instanceof IntValue)) && ((b instanceof IntValue)) && 
      ((c instanceof IntValue)) && ((d instanceof IntValue))) {
      // The shape type is checked only after the argument types match, so wrong types are reported
      // before a wrong shape.
      if ((this.context.shape instanceof CrossTabCellSizer))
        ((CrossTabCellSizer)this.context.shape).pivot(
          ((IntValue)a).intValue(), 
          ((IntValue)b).intValue(), 
          ((IntValue)c).intValue(), 
          ((IntValue)d).intValue());
      else
        throw new OzException(this.line, this.column, 2, 
          this.context.name + ":Pivot: Pivot can be used only by Crosstab", d, null, null);
    }
    else if (((a instanceof String)) && ((b instanceof IntValue)) && 
      ((c instanceof IntValue)) && ((d instanceof IntValue))) {
      // A String in the first slot maps to 1 when it equals "x" in any case and to 0 otherwise, so
      // "X" gives 1 while "y" or "" gives 0.
      if ((this.context.shape instanceof CrossTabCellSizer))
        ((CrossTabCellSizer)this.context.shape).pivot(
          a.toString().equalsIgnoreCase("x") ? 1 : 0, 
          ((IntValue)b).intValue(), 
          ((IntValue)c).intValue(), 
          ((IntValue)d).intValue());
      else
        throw new OzException(this.line, this.column, 2, 
          this.context.name + ":Pivot: Pivot can be used only by Crosstab", d, null, null);
    }
    else if (((a instanceof IntValue)) && ((b instanceof IntValue)) && 
      ((c instanceof String)) && ((d instanceof IntValue))) {
      // The same mapping applies to a String third argument while the first argument stays an
      // integer.
      if ((this.context.shape instanceof CrossTabCellSizer))
        ((CrossTabCellSizer)this.context.shape).pivot(
          ((IntValue)a).intValue(), 
          ((IntValue)b).intValue(), 
          c.toString().equalsIgnoreCase("x") ? 1 : 0, 
          ((IntValue)d).intValue());
      else
        throw new OzException(this.line, this.column, 2, 
          this.context.name + ":Pivot: Pivot can be used only by Crosstab", d, null, null);
    }
    else if (((a instanceof String)) && ((b instanceof IntValue)) && 
      ((c instanceof String)) && ((d instanceof IntValue))) {
      // Both strings are converted; for example ("x", 2, "row", 5) calls pivot(1, 2, 0, 5).
      if ((this.context.shape instanceof CrossTabCellSizer))
        ((CrossTabCellSizer)this.context.shape).pivot(
          a.toString().equalsIgnoreCase("x") ? 1 : 0, 
          ((IntValue)b).intValue(), 
          c.toString().equalsIgnoreCase("x") ? 1 : 0, 
          ((IntValue)d).intValue());
      else
        throw new OzException(this.line, this.column, 2, 
          this.context.name + ":Pivot: Pivot can be used only by Crosstab", d, null, null);
    }
    else {
      // Any other mix ends here, such as a DoubleValue anywhere or a String in the second or
      // fourth slot. As in every error above, the fourth argument is attached.
      throw new OzException(this.line, this.column, 2, 
        this.context.name + ":Pivot: argument must be integer or string", d, null, null);
    }
  }
}
