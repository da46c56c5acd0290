/*
 * Script builtin convertCharCode: runs its one argument and, if it is a String, pushes the text
 * that DataSetBase.decodeEntities returns for it.
 */
package oz.script.builtin;

import oz.client.data.DataSetBase;

public class ConvertCharCode extends Operation
{
  public ConvertCharCode(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public ConvertCharCode(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute() {
    String b = null; String a = "";
    getArg(0).execute();

    Object www = this.context.stack.pop();
    // There is no coercion: an IntValue or any other non-String argument raises OzException
    // instead of being converted to text.
    if ((www instanceof String)) {
      a = (String)www;
      b = DataSetBase.decodeEntities(a);
      this.context.stack.push(b);
    }
    else {
      throw new OzException(this.line, this.column, 2, this.context.name + ":convertCharCode: argument must be string: ", www, null, null);
    }
  }
}
