/*
 * Script builtin stricmp: runs two arguments and pushes a Boolean that tells whether the two
 * strings are equal ignoring case. It does not push an ordering.
 */
package oz.script.builtin;

public class StrICmp extends Operation
{
  public StrICmp(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public StrICmp(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();

    Object w2 = null;
    Object w1 = null;
    w2 = this.context.stack.pop();
    w1 = this.context.stack.pop();

    // Both values must be Strings; for example ("Abc", "aBC") pushes true, while a number in
    // either position raises OzException naming that argument.
    if ((w1 instanceof String)) {
      if ((w2 instanceof String)) {
        Object result = Boolean.valueOf(((String)w1).equalsIgnoreCase((String)w2));

        this.context.stack.push(result);
      } else {
        throw new OzException(this.line, this.column, 2, this.context.name + ":stricmp: second argument must be string: ", w2, null, null);
      }
    }
    else throw new OzException(this.line, this.column, 2, this.context.name + ":stricmp: first argument must be string: ", w1, null, null);
  }
}
