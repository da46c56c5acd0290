/*
 * Script builtin strlen: runs its argument and pushes the String's length, counted in UTF-16
 * chars, as an IntValue; any non-String, a number included, raises OzException.
 */
package oz.script.builtin;

public class StrLen extends Operation
{
  public StrLen(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public StrLen(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute() {
    getArg(0).execute();

    Object v = this.context.stack.pop();
    if ((v instanceof String))
      this.context.stack.push(new IntValue(((String)v).length()));
    else
      throw new OzException(this.line, this.column, 2, this.context.name + ":strlen: argument must be string: ", v, null, null);
  }
}
