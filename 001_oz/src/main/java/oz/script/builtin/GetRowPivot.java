/*
 * Script builtin getRowPivot: runs its one argument and, when it is an IntValue and the current
 * shape is a CrossTabCell, pushes that cell's getRowPivot result for the number.
 */
package oz.script.builtin;

import app.client.shape.CrossTabCell;

public class GetRowPivot extends Operation
{
  public GetRowPivot(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public GetRowPivot(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    Object a = this.context.stack.pop();

    // Both checks must pass; a non-integer argument or a shape of any other type raises
    // OzException and pushes nothing.
    if ((a instanceof IntValue)) {
      int number = ((IntValue)a).intValue();
      if ((this.context.shape instanceof CrossTabCell))
        this.context.stack.push(
          ((CrossTabCell)this.context.shape).getRowPivot(number));
      else
        throw new OzException(
          this.line, this.column, 2, this.context.name + ":getRowPivot: this component is not CTValueShape");
    }
    else
    {
      throw new OzException(
        this.line, this.column, 2, this.context.name + ":getRowPivot: arguments must be integer");
    }
  }
}
