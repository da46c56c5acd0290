/*
 * Script builtin setLinkServlet: runs two String arguments and passes them as type and name to
 * setServlet on link 1 of the current shape.
 */
package oz.script.builtin;

public class SetLinkServlet extends Operation
{
  public SetLinkServlet(OzScriptContext parser, int argCount)
  {
    super(parser, argCount);
  }

  public SetLinkServlet(int argCount)
  {
    super(argCount);
  }

  @Override
  public void execute()
  {
    getArg(0).execute();
    getArg(1).execute();
    Object attr2 = this.context.stack.pop();
    Object attr1 = this.context.stack.pop();
    // Checks run in argument order, so a bad first argument is reported even if the second is also
    // wrong; nothing is pushed on success.
    if ((attr1 instanceof String)) {
      String type = attr1.toString();
      if ((attr2 instanceof String)) {
        String name = attr2.toString();
        this.context.shape.getLink(1).setServlet(type, name);
      }
      else
      {
        throw new OzException(this.line, this.column, 2, this.context.name + ":setLinkServlet: last argument must be string");
      }
    }
    else
    {
      throw new OzException(this.line, this.column, 2, this.context.name + ":setLinkServlet: first argument must be string");
    }
  }
}
